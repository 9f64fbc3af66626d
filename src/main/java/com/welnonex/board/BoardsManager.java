/*
 * Keeps an in-memory map of message boards, both ring boards and chats, backed by the SQLite
 * tables Board and Board_Post, and coordinates sending posts with merging server updates. An
 * outgoing post is added to its board, stored locally with SENDING status and then sent through
 * the service; for media posts a second upload follows once the first send succeeds, and any error
 * marks the post FAILED in memory and in the DB. Server sync has two stages:
 * updateBoardsListFromServer records each board's server timestamp and asks for boards whose local
 * timestamp lags, and updateBoardPostsFromServer stores the returned posts, rebuilds the in-memory
 * tail from the DB and recomputes counts. Changes reach the UI through notifyOnBoardChange, which
 * refreshes the recents entry before it calls the board's own listeners.
 */
package com.welnonex.board;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;

import com.welnonex.WelnonexApplication;
import com.welnonex.board.Board.BoardType;
import com.welnonex.board.Post.PostStatus;
import com.welnonex.board.media.MediaRepository;
import com.welnonex.board.media.item.MediaItem;
import com.welnonex.board.media.item.PostImage;
import com.welnonex.communication.ErrorData;
import com.welnonex.communication.pojos.BoardSettings;
import com.welnonex.communication.pojos.EntityUser;
import com.welnonex.communication.pojos.Pojo;
import com.welnonex.communication.pojos.RingInfo;
import com.welnonex.communication.pojos.board.GetBoardInfoResponse;
import com.welnonex.communication.pojos.board.PostEntry;
import com.welnonex.communication.pojos.getmetadata.GetAllBoardsChangesResponse;
import com.welnonex.communication.pojos.getmetadata.ShortBoardEntry;
import com.welnonex.db.MySQLiteHelper;
import com.welnonex.db.OfflineDataManager;
import com.welnonex.library.R;
import com.welnonex.logic.infrastructure.Logger;
import com.welnonex.logic.infrastructure.Logger.LogLevel;
import com.welnonex.managers.EntityUsersManager;
import com.welnonex.managers.EntityUsersManager.EntityType;
import com.welnonex.recents.RecentItem.RecentEventType;
import com.welnonex.ring.EntityUsers;
import com.welnonex.service.WelnonexBackgroundTask;
import com.welnonex.service.WelnonexService;
import com.welnonex.service.callbacks.IOnDataObjectReady;
import com.welnonex.utils.SoundsManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.ConcurrentHashMap;

public class BoardsManager {
	
	/**
	 * Listeners told about unread-count changes; every access synchronizes on this list, so an add
	 * or remove from another thread waits until a running notification loop ends.
	 */
	private ArrayList<BoardsUpdateListener> _boardsUpdateListeners = new ArrayList<BoardsUpdateListener>();
	
	/**
	 * Keyed by Board.calcBoardUniqueId(type, id). It is filled from the Board table in the
	 * constructor and grows lazily through getBoard.
	 */
	private ConcurrentHashMap<String,Board> _boards = null;
	
	/**
	 * Negative sentinel, so it cannot be mistaken for a real unread count, which is never below
	 * zero.
	 */
	public static int NO_SUCH_BOARD = -1;
	
	
	private WelnonexService _welnonexService;
	/**
	 * Cached by getMyUserId; 0 means the current user's uid has not been parsed yet.
	 */
	private long _myUserId;
	private MediaRepository _boardsMediaRepository;
	private SQLiteDatabase _database;
	
	/**
	 * Column order is a contract: dbCursorToBoard reads these seven columns by position, so any
	 * reordering here must be matched there.
	 */
	final String[] BOARD_TABLE_FIELDS = { "id",
			"board_type", "last_update",
			"last_update_local", "send_by_email",
			"notify_on_new_messages",
			"play_sound_on_notification" };
	
	
	/**
	 * Same positional contract with dbCursorToBoardPost, which reads these nine columns by index
	 * in exactly this order.
	 */
	final String[] BOARDPOST_TABLE_FIELDS = { "board_id",
			"board_type", "id",
			"timestamp",
			"client_id", "sender_id",
			"type", "post_data",
			"status" };

	public BoardsManager(WelnonexService welnonexService) {
		_welnonexService = welnonexService;
		// The database and media repository must be set before dbGetBoards and
		// initializeBoardCounts run, since both query _database.
		_database = _welnonexService.offlineDataManager().getDatabase();
		_boardsMediaRepository = _welnonexService.mediaRepository();
		_boards = dbGetBoards();
		initializeBoardCounts();
	}
	
	/**
	 * Only the in-memory map is cleared; Board and Board_Post rows stay, and getBoard or a fresh
	 * load can rebuild boards later.
	 */
	public void cleanup(){
		_boards = new ConcurrentHashMap<String,Board>();
	}

	public long getChatForUser(int otherUserId) {
		return _welnonexService.entityUsersManager().getEntityWithUser(otherUserId,EntityType.CHAT);
	}
	
	public Collection<Board> getAllBoards(){
		return _boards.values();
	}
	
	/**
	 * Sums the cached per-board counts rather than querying the DB, so it is only as fresh as the
	 * last recalculation.
	 */
	public int getAllUnreadCount(){
		int allUnreadCount = 0;
		for (Board board : _boards.values()) {
			allUnreadCount += board.getUnreadCount();
		}
		return allUnreadCount;
	}

	/**
	 * Two passes that each run one COUNT query per board, so N boards cost 2N queries at
	 * construction time.
	 */
	private void initializeBoardCounts() {
		for (Board board : _boards.values()) {
			board.setUnreadCount(calculateUnReadCountForBoard(board));
		}
		for (Board board : _boards.values()) {
			board.setPostsCount(calculatePostsCountForBoard(board));
		}
	}

	/**
	 * Parses the uid string once and caches it; Long.parseLong throws NumberFormatException if the
	 * uid is not numeric.
	 */
	long getMyUserId() {
		if (_myUserId == 0){
			_myUserId = Long.parseLong(_welnonexService.getCurrentUser().uid);
		}
		return _myUserId;
	}

	public int getNewMessageCountForBoard(BoardType boardType, long boardId) {
		Board board = getBoard(boardType,boardId);
		if (board != null){
			return board.getUnreadCount();
		}
		return NO_SUCH_BOARD;
	}

	/**
	 * Get-or-create: an unknown type/id pair yields a new Board that is put in the map but not
	 * written to the Board table here, which is why callers check existsInDb before deciding
	 * between insert and update.
	 */
	public Board getBoard(BoardType boardType, long boardId) {
		String uniqueId = Board.calcBoardUniqueId(boardType, boardId);
		Board board = _boards.get(uniqueId);
		if (board == null){
			board = new Board(boardType, boardId,this);
			addBoard(board);
		}
		return board;
	}

	public Board addBoard(Board board) {
		// put replaces any earlier board that has the same unique id.
		_boards.put(board.getBoardUniqueId(), board);
		return board;
	}

	/**
	 * getBoard may create a board just to delete it. DB rows go first, then the map entry, then
	 * the recents entry.
	 */
	public void deleteRingBoard(long ringId) {
		Logger.log(LogLevel.DEBUG,"Deleting Ring Board " + ringId);
		Board board = getBoard(BoardType.RING,ringId);
		dbDeleteBoard(board);
		_boards.remove(board.getBoardUniqueId());
		_welnonexService.recentsManager().removeBoardEvent(RecentEventType.BOARD,ringId);
		Logger.log(LogLevel.DEBUG,"Done deleting Ring Board " + ringId);
	}

	/**
	 * Ring boards are titled from the ring info, with "?" when no ring info is known; chats use
	 * the other user's first name, which comes from EntityUsers.UNKNOWN when no other user is
	 * found.
	 */
	public String getTitleForBoard(Board board) {
		String title;
		if (board.getBoardType() == BoardType.RING){
			RingInfo ringInfo = _welnonexService.ringsManager().getRingInfo(board.getBoardId());
			String ringTitle = "?";
			if (ringInfo != null){
				ringTitle = ringInfo.getTitleForUser();
			}
			title = String.format(WelnonexApplication.getApplication().getResources().getString(R.string.mb_board_title),
					ringTitle);
		} else {
			title = String.format(WelnonexApplication.getApplication().getResources().getString(R.string.chat_title),
					otherUserForChat(board).userNameFirst);
		}
		
		
		return title;
	}

	/**
	 * Returns the first listed user whose id differs from mine; if the list is empty or holds only
	 * me, EntityUsers.UNKNOWN is returned.
	 */
	public EntityUser otherUserForChat(Board chatBoard) {
		EntityUsers chatUsers = _welnonexService.entityUsersManager().getUsersForEntity(chatBoard.getBoardId(),EntityType.CHAT);
		for (EntityUser entityUser : chatUsers.getRingUsersList()) {
			if (entityUser.userId != getMyUserId()){
				return entityUser;
			}
		}
		return EntityUsers.UNKNOWN;
	}

	/**
	 * The DB update runs first so that the recount at the end, which queries the DB, sees the READ
	 * statuses; memory is aligned next, then both board and count listeners are told.
	 */
	protected void markAllAsRead(final Board board) {
		WelnonexBackgroundTask backgroundTask = new WelnonexBackgroundTask(new Runnable() {
			
			@Override
			public void run() {
				dbMarkAllAsRead(board);
				for (Post post : board.getPosts()) {
					 if (post.getStatus() == PostStatus.UNREAD){
						 post.markAsRead();
					 }
				}
				board.setUnreadCount(calculateUnReadCountForBoard(board));
				notifyOnBoardChange(board);
				notifyAllBoardsListenersOnNewMessagesCountChange(board);
			}
		}, _welnonexService, "markAllBoardMessagesAsRead");
		
		backgroundTask.start();
	}

	public void post(Board board, String text) {
		Post post = createNewPost(board, text);
		submitPost(board, post);
	}

	/**
	 * Builds the local, not yet sent post. clientId is the wall-clock time in milliseconds and
	 * later serves as the lookup key (client_id plus my sender id) for updating, reloading and
	 * deleting this pending row.
	 */
	private Post createNewPost(Board board, String text) {
		EntityUser postWriter = null;
		if (board.getBoardType() == BoardType.RING){
			EntityUsers ringUsers = _welnonexService.ringsManager().getRing(board.getBoardId()).getRingUsers();
			ringUsers.getUserByUserId(getMyUserId());
		}
		
		// Falls back to a local writer that has my user id and the "me" string resource as first
		// name.
		if (postWriter == null){
			postWriter = new EntityUser();
			postWriter.userId = getMyUserId();
			postWriter.userNameFirst =  WelnonexApplication.getApplication().getResources().getString(R.string.me);
		}
		
		long clientId = System.currentTimeMillis();
		// Placeholder id built from the board's loading counter plus its reference timestamp, e.g.
		// counter 3 and reference 1000 give 1003.
		long serverId = board.getLoadingPostCounter() + board.getLoadingPostReferenceTimestamp();
		Post post = new Post(serverId, text, postWriter, 0, clientId, PostStatus.SENDING);
		return post;
	}

	/**
	 * Order: add to memory, persist as SENDING, refresh UI, then send; the send result arrives
	 * later through the callbacks in doSendPost.
	 */
	private void submitPost(final Board board, final Post post) {
		board.addPost(post);
		dbInsertLoadingPost(board,post);
		notifyOnBoardChange(board);
		
		doSendPost(board,post);
	}

	/**
	 * The image is stored under the placeholder post id before submitting, and the bitmap is
	 * recycled right afterwards, so callers must not use it once this returns.
	 */
	public void postImage(Board board, Bitmap originalImage) {
		Post post = createNewPost(board,"");
		PostImage postImage = _boardsMediaRepository.storeImage(String.valueOf(post.getId()),originalImage);
		originalImage.recycle();
		post.setMedia(postImage);
		submitPost(board, post);
	}

	public void postImage(Board board, String imagePath) {
		Post post = createNewPost(board,"");
		PostImage postImage = _boardsMediaRepository.storeImage(String.valueOf(post.getId()),imagePath);
		post.setMedia(postImage);
		submitPost(board, post);
		
	}
	
	/**
	 * First send step. On success a media post is re-read from Board_Post by its client timestamp,
	 * its stored media is renamed to that row's id, and the media upload starts; a text post just
	 * plays the sent sound.
	 */
	private void doSendPost(final Board board, final Post post) {
		

		_welnonexService.sendPost(board, post, new IOnDataObjectReady() {
			@Override
			public void onErrorResponse(ErrorData errorDto) {
				markPostAsFailed(board, post);
			}

			@Override
			public void onDataObjectReady(Pojo pojoDto) {
				if (post.hasMedia()){
					Post newPost = reloadPost(board,post);
					MediaItem mediaForPost = post.getMedia();
					
					mediaForPost = _boardsMediaRepository.renameMedia(mediaForPost,String.valueOf(newPost.getId()));
					post.setMedia(mediaForPost);
					newPost.setMedia(mediaForPost);
					
					doSendPostMedia(board,newPost);
				} else {
					playSendingSound();
				}
			}
		});
		
	}
	
	/**
	 * Second step for media posts; a failure here marks the post FAILED through the same
	 * client-timestamp key.
	 */
	private void doSendPostMedia(final Board board, final Post post) {
		
		_welnonexService.sendPostMedia(board, post, new IOnDataObjectReady() {
			
			@Override
			public void onErrorResponse(ErrorData errorDto) {
				markPostAsFailed(board, post);
				
			}
			
			@Override
			public void onDataObjectReady(Pojo pojoDto) {
				playSendingSound();
			}
		});
	}

	/**
	 * Puts the post back into its sending state, rewrites its row with SENDING status through
	 * insert-or-replace, refreshes the UI and sends again.
	 */
	public void retryPost(Board board, Post post) {
		post.retrySending();
		dbInsertLoadingPost(board,post);
		notifyOnBoardChange(board);
		doSendPost(board,post);
	}

	/**
	 * The DB delete only matches rows sent by me with this client timestamp. Unread and post
	 * counts are not recalculated here.
	 */
	public void deletePost(Board board, Post post) {
		dbDeleteLoadingPost(board,post.getClientTimestamp());
		board.getPosts().remove(post);
		notifyOnBoardChange(board);
	}
	
	/**
	 * DB first, then the in-memory status, then listeners, so a redraw sees the FAILED state.
	 */
	private void markPostAsFailed(Board board, Post post) {
		dbMarkLoadingPostAsFailed(board,post.getClientTimestamp());
		post.failedSending();
		notifyOnBoardChange(board);
	}

	/**
	 * Local DB and board settings change only after the server confirms; on error nothing local
	 * changes, and the caller's listener gets the server result either way.
	 */
	public void updateBoardSettings(final Board board, final BoardSettings newSettings, final IOnDataObjectReady updateDoneListener) {
		_welnonexService.updateBoardSettings(board, newSettings, new IOnDataObjectReady() {
			
			@Override
			public void onErrorResponse(ErrorData errorDto) {
				updateDoneListener.onErrorResponse(errorDto);
			}
			
			@Override
			public void onDataObjectReady(Pojo pojoDto) {
				dbUpdateBoardSettings(board,newSettings);
				board.setSettings(newSettings);
				updateDoneListener.onDataObjectReady(pojoDto);
			}
		});
	}
	
	public void saveLastUpdateTime(long lastUpdateTime){
		_welnonexService.sharedPreferences().saveBoardsLastUpdateTime(lastUpdateTime);
	}

	public long getLastUpdateTime() {
		return _welnonexService.sharedPreferences().getBoardsLastUpdateTime();
	}

	/**
	 * For each entry in the change list, ring boards are skipped when isContactBox() is true.
	 * Known boards only move their server timestamp forward, and new boards are inserted with it.
	 * Afterwards the global last-update time is saved and an update is requested for boards whose
	 * local time lags, e.g. local 500 and server 800.
	 */
	public void updateBoardsListFromServer(GetAllBoardsChangesResponse allBoardsChanges) {
		for (ShortBoardEntry shortBoardEntry : allBoardsChanges.boardsList) {
			if (WelnonexApplication.isContactBox()){
				if (Board.BoardType.fromNumber(shortBoardEntry.type) == BoardType.RING){
					Logger.log(LogLevel.DEBUG, "Skipping Ring board #" + shortBoardEntry.ringId);
					continue;
				}
			}
			Board board = getBoard(Board.BoardType.fromNumber(shortBoardEntry.type),shortBoardEntry.ringId);
			// Only a strictly newer server time is written, so a repeated or older change list
			// leaves the stored value alone.
			if (board.existsInDb()){
				if (board.getLastUpdateServer() < shortBoardEntry.lastupdate){
					dbUpdateBoardLastUpdateServer(board,shortBoardEntry.lastupdate);
					board.setLastUpdateServer(shortBoardEntry.lastupdate);
				}
			} else {
				board.setLastUpdateServer(shortBoardEntry.lastupdate);
				dbInsertBoard(board);
			}
			Logger.log(LogLevel.DEBUG, "Loading Chat board #" + shortBoardEntry.ringId);
		}
		saveLastUpdateTime(allBoardsChanges.lastupdate);
		_welnonexService.updateBoards(boardsToUpdate(),null);
	}
	
	/**
	 * Applies one board's full server response: board row, posts, settings, users, local timestamp
	 * and counts, then notifies both listener kinds.
	 */
	public void updateBoardPostsFromServer(GetBoardInfoResponse boardResponse) {
		Board board = getBoard(BoardType.fromNumber(boardResponse.type),boardResponse.ringId);
		if (!board.existsInDb()){
			board.setLastUpdateServer(boardResponse.lastupdate);
			dbInsertBoard(board);
		} else if (board.getLastUpdateServer() < boardResponse.lastupdate){
			dbUpdateBoardLastUpdateServer(board,boardResponse.lastupdate);
			board.setLastUpdateServer(boardResponse.lastupdate);
		}
		
		// For my own posts the pending row keyed by client timestamp is deleted first, so the
		// server's copy replaces it instead of sitting beside it.
		for (PostEntry postEntry : boardResponse.posts) {
			if (postEntry.senderId == getMyUserId()){
				dbDeleteLoadingPost(board,postEntry.clientTimestamp);
			}
			dbInsertOrReplacePost(board,postEntry);
		}
		
		// Only runs when posts were already loaded into memory by readBoardPosts. Walking from the
		// end, posts newer than the sync timestamp are dropped until the first older one, which
		// relies on ascending order; e.g. sync 100 with timestamps 90, 110, 120 removes 120 and
		// 110 and stops at 90. Those posts are then re-added from DB rows newer than the sync
		// timestamp, without DELETED ones.
		if (board.getPosts() != null){
			try {
				if (board.getPostsCount() > 0){
					for (int i = (board.getPostsCount()-1); i >= 0 ; i--) {
						Post post = board.getPostAt(i);
						if (post.getTimestamp() > board.getServerSyncTimestamp()){
							board.removePostAt(i);
						} else {
							break;
						}
					}
				}
			} catch (Exception e) {
				Logger.e(e,"**** FAILED TO DELETE A POST **** ");
			}
			ArrayList<Post> newBoardPosts = dbGetPostsSince(board,board.getServerSyncTimestamp());
			for (Post post : newBoardPosts) {
				board.addPost(post);
			}
		}
		
		if (boardResponse.settings != null){
			dbUpdateBoardSettings(board,boardResponse.settings);
			board.setSettings(boardResponse.settings);
		}

		EntityUsersManager entityUsersManager = _welnonexService.entityUsersManager();
		entityUsersManager.updateBoardUsersFromServer(boardResponse);

		// Set last so boardsToUpdate stops listing this board once the local time equals the
		// server time.
		dbUpdateBoardLastUpdateLocal(board,boardResponse.lastupdate);
		board.setLastUpdateLocal(boardResponse.lastupdate);
		
		// Both counts are re-queried from the DB after the writes above, so they include the posts
		// just stored.
		int unReadCountForRing = calculateUnReadCountForBoard(board);
		board.setUnreadCount(unReadCountForRing);
		
		int postCountForRing = calculatePostsCountForBoard(board);
		board.setPostsCount(postCountForRing);
		
		notifyOnBoardChange(board);
		notifyAllBoardsListenersOnNewMessagesCountChange(board);
	}

	/**
	 * Pushes the board's newest post into recents, taking it from memory when posts are loaded and
	 * from the DB otherwise.
	 */
	private void updateRecents(Board board) {
		
		RecentEventType recentType = board.getBoardType() == BoardType.CHAT ? RecentEventType.CHAT : RecentEventType.BOARD;
		
		Post lastPost = null;
		if (board.getPosts() != null && board.getPostsCount() > 0){
			lastPost = board.getPostAt(board.getPostsCount()-1);
		} else {
			lastPost = dbGetLastPostForBoard(board);
		}
		
		if (lastPost != null){
			String postLine = createPostLineForRecent(lastPost);
			long postTimestamp = lastPost.getTimestamp();
			// Posts in any status other than READ or UNREAD use their client timestamp instead of
			// the post timestamp.
			if (!(lastPost.getStatus() == PostStatus.READ || lastPost.getStatus() == PostStatus.UNREAD)){
				postTimestamp = lastPost.getClientTimestamp();
			}
			_welnonexService.recentsManager().setLastBoardEvent(recentType,
				board.getBoardId(),
				board.getBoardTitle(),
				postLine,
				postTimestamp,
				board.getUnreadCount());
		}
	}

	/**
	 * Image posts show a fixed string instead of text, and a non-blank first name is prefixed with
	 * a colon, e.g. name "Me" and text "hi" give "Me:hi".
	 */
	private String createPostLineForRecent(Post lastPost) {
		String postLine;
		// type 2 is an image post
		if (lastPost.getType() == PostEntry.TYPE_IMAGE){
			postLine = WelnonexApplication.getApplication().getString(R.string.recents_chat_image);
		} else {
			postLine = lastPost.getText();
		}
		
		String postWriterName = lastPost.getSender().userNameFirst;
		if (postWriterName != null && postWriterName.trim().length() > 0){
			postLine = postWriterName + ":" + postLine;
		}
		return postLine;
	}

	/**
	 * Strict less-than: a board whose local time equals its server time counts as up to date and
	 * is left out.
	 */
	public ArrayList<Board> boardsToUpdate() {
		ArrayList<Board> ringsToUpdate = new ArrayList<Board>();
		Collection<Board> boards = _boards.values();
		for (Board board : boards) {
			if (board.getLastUpdateLocal() < board.getLastUpdateServer()){
				ringsToUpdate.add(board);
			}
		}
		return ringsToUpdate;
	}

	/**
	 * Looks the post up by client timestamp and my user id; returns null when no row matches.
	 */
	private Post reloadPost(Board board, Post post) {
		return dbGetMySpecificPost(board,post.getClientTimestamp());
	}

	/**
	 * Called once media has loaded, so the post shows it and the board redraws.
	 */
	public void contentLoaded(Board board, Post loadedPost, MediaItem media) {
		loadedPost.setMedia(media);
		notifyOnBoardChange(board);
	}

	/**
	 * Recents are refreshed before the board's listeners run, so both show the same last post.
	 */
	private void notifyOnBoardChange(Board board) {
		updateRecents(board);
		board.notifyAllBoardListeners();
	}

	/**
	 * Reads columns by position in BOARD_TABLE_FIELDS order; the three settings are stored as
	 * integers and any nonzero value is read as true.
	 */
	private Board dbCursorToBoard(Cursor cursor) {
		boolean settingSendByEmailValue;
		boolean settingNotifyOnNewMessagesValue;
		boolean settingPlaySoundOnNewMessagesValue;
		long boardUserId;
		int boardTypeInt;
		long boardLastUpdateValue;
		long boardLastUpdateLocalValue;

		int cursorIndex = 0;
		
		boardUserId = cursor.getLong(cursorIndex++);
		boardTypeInt = cursor.getInt(cursorIndex++);
		boardLastUpdateValue = cursor.getLong(cursorIndex++);
		boardLastUpdateLocalValue = cursor.getLong(cursorIndex++);
		
		settingSendByEmailValue = cursor.getInt(cursorIndex++) != 0;
		settingNotifyOnNewMessagesValue = cursor.getInt(cursorIndex++) != 0;
		settingPlaySoundOnNewMessagesValue = cursor.getInt(cursorIndex++) != 0;
		
		BoardSettings boardSettings = new BoardSettings();
		boardSettings.sendByEmail = settingSendByEmailValue;
		boardSettings.notifyUserOnNewMessages = settingNotifyOnNewMessagesValue;
		boardSettings.playSoundOnNotification = settingPlaySoundOnNewMessagesValue;
		
		Board board = new Board(BoardType.fromNumber(boardTypeInt),boardUserId,this);
		board.setLastUpdateLocal(boardLastUpdateLocalValue);
		board.setLastUpdateServer(boardLastUpdateValue);
		board.setSettings(boardSettings);
		
		return board;

	}
	
	
	/**
	 * Loads every row of the Board table. If a read fails midway, the boards collected so far are
	 * still returned, and the cursor is closed in the finally block either way.
	 */
	private ConcurrentHashMap<String,Board> dbGetBoards() {
		ConcurrentHashMap<String,Board> boards = new ConcurrentHashMap<String,Board>();

		Cursor cursor = null;
		try {

			cursor = _database.query("Board", BOARD_TABLE_FIELDS, null, null, null, null, null,
					null);

			if (cursor != null && cursor.moveToFirst()) {
				do {
					Board board = dbCursorToBoard(cursor);
					boards.put(board.getBoardUniqueId(), board);
				} while (cursor.moveToNext());
			}

		} catch (Exception ex) {
			Logger.e(ex, "Failed to dbGetBoards");
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return boards;
	}

	/**
	 * Returns false when insert reports ERROR_INSERT or throws; both cases are logged and nothing
	 * is retried.
	 */
	public boolean dbInsertBoard(Board board) {
		boolean dbInsertSuccess = true;
		try {
			ContentValues values = new ContentValues();
			values.put("id", board.getBoardId());
			values.put("board_type", board.getBoardType().asNumber());
			values.put("last_update", board.getLastUpdateServer());
			values.put("last_update_local", board.getLastUpdateLocal());
			
			values.put("send_by_email", board.getSettingSendByEmail());
			values.put("notify_on_new_messages", board.getSettingNotifyOnNewMessages());
			values.put("play_sound_on_notification", board.getSettingPlaySoundOnNewMessages());

			long returnedResponse = _database.insert("Board",
					null, values);
			if (OfflineDataManager.ERROR_INSERT.longValue() == returnedResponse) {
				dbInsertSuccess = false;
				Logger.log(LogLevel.ERROR, "Failed to insert board into DB (ERROR_INSERT). boardID:"
						+ board.getBoardUniqueId());
			}

		} catch (Exception ex) {
			dbInsertSuccess = false;
			Logger.e(ex, "Failed to insert board into DB. boardID:" + board.getBoardUniqueId());
		} 

		return dbInsertSuccess;
	}
	
	/**
	 * Success means exactly one row matched the board's id and type; 0 means the board was never
	 * inserted.
	 */
	public boolean dbUpdateBoardSettings(Board board, BoardSettings settings) {
		boolean dbUpdateSuccess = true;
		try {
			ContentValues values = new ContentValues();
			values.put("send_by_email", settings.sendByEmail);
			values.put("notify_on_new_messages", settings.notifyUserOnNewMessages);
			values.put("play_sound_on_notification", settings.playSoundOnNotification);

			long recordsUpdated = _database.update(
					"Board",
					values,
					"id =  ?  AND board_type =  ? ", new String[] {
							Long.toString(board.getBoardId()), Integer.toString(board.getBoardType().asNumber()) });
			if (recordsUpdated != 1) {
				dbUpdateSuccess = false;
				Logger.log(LogLevel.ERROR, "Updating settings - should effect a single entry, but affected "
						+ recordsUpdated + " on board :" + board.getBoardUniqueId());
			}

		} catch (Exception ex) {
			dbUpdateSuccess = false;
			Logger.e(ex, "Failed to Update settings - on board :" + board.getBoardUniqueId());
		} 

		return dbUpdateSuccess;
	}
	
	/**
	 * Same one-row contract as the settings update, writing only the server-side last_update
	 * column.
	 */
	public boolean dbUpdateBoardLastUpdateServer(Board board, long newLastUpdateServer) {
		boolean dbUpdateSuccess = true;
		try {
			ContentValues values = new ContentValues();
			values.put("last_update", newLastUpdateServer);

			long recordsUpdated = _database.update(
					"Board",
					values,
					"id =  ?  AND board_type =  ? ", new String[] {
							Long.toString(board.getBoardId()), Integer.toString(board.getBoardType().asNumber()) });
			if (recordsUpdated != 1) {
				dbUpdateSuccess = false;
				Logger.log(LogLevel.ERROR, "Updating lastUpdateServer- should effect a single entry, but affected "
						+ recordsUpdated + " on board :" + board.getBoardUniqueId());
			}

		} catch (Exception ex) {
			dbUpdateSuccess = false;
			Logger.e(ex, "Failed to Update lastUpdateServer - on board :" + board.getBoardUniqueId());
		} 

		return dbUpdateSuccess;
	}
	
	/**
	 * Same one-row contract, writing only last_update_local, which boardsToUpdate compares against
	 * last_update.
	 */
	public boolean dbUpdateBoardLastUpdateLocal(Board board, long newLastUpdateLocal) {
		boolean dbUpdateSuccess = true;
		try {
			ContentValues values = new ContentValues();
			values.put("last_update_local", newLastUpdateLocal);

			long recordsUpdated = _database.update(
					"Board",
					values,
					"id =  ?  AND board_type =  ? ", new String[] {
							Long.toString(board.getBoardId()), Integer.toString(board.getBoardType().asNumber()) });
			if (recordsUpdated != 1) {
				dbUpdateSuccess = false;
				Logger.log(LogLevel.ERROR, "Updating lastUpdateLocal- should effect a single entry, but affected "
						+ recordsUpdated + " on board :" + board.getBoardUniqueId());
			}

		} catch (Exception ex) {
			dbUpdateSuccess = false;
			Logger.e(ex, "Failed to Update lastUpdateLocal - on board :" + board.getBoardUniqueId());
		} 

		return dbUpdateSuccess;
	}

	/**
	 * Lazy load: runs only while posts are null, so later calls do nothing. The unread count is
	 * refreshed, posts are loaded in timestamp order, the sync timestamp is set from the stored
	 * posts, and pending posts that are too old are failed.
	 */
	void readBoardPosts(final Board board){
		if (board.getPosts() == null){
			int unReadCountForRing = calculateUnReadCountForBoard(board);
			board.setUnreadCount(unReadCountForRing);
			board.setPosts(dbGetPostsForBoard(board));
			board.setServerSyncTimestamp(calculateLastServerTimestamp(board));
			markLoadingAsFailed(board);
		}
	}

	/**
	 * Sending posts whose client timestamp is over 30 seconds old become FAILED, e.g. at now
	 * 100000 the cutoff is 70000 and a post sent at 60000 fails. A send still running at that
	 * point is marked too.
	 */
	private void markLoadingAsFailed(Board board) {
		long thirtySecondsAgo = System.currentTimeMillis() - (30 * 1000);
		for (Post post : board.getPosts()) {
			if ((post.getStatus() == PostStatus.SENDING) ||
					(post.getStatus() == PostStatus.SENDING_MEDIA)){
				if (post.getClientTimestamp() < thirtySecondsAgo){
					post.failedSending();
					dbMarkLoadingPostAsFailed(board,post.getClientTimestamp());
				}
			}
		}
	}

	/**
	 * COUNT of this board's UNREAD rows; returns 0 when the query throws or gives no cursor.
	 */
	private int calculateUnReadCountForBoard(Board board) {
		int unreadMessages = 0;

		Cursor cursor = null;

		try {

			cursor = _database.query(
					"Board_Post",
					new String[] { MySQLiteHelper.COUNT("id") },
					"board_id =  ?  AND board_type =  ?  AND status =  ? " , new String[]{
							Long.toString(board.getBoardId()),
							Integer.toString(board.getBoardType().asNumber()), 
							Integer.toString(PostStatus.UNREAD.asNumber())}, null, null, null, null);

		if (cursor != null) {
				if (cursor.moveToFirst()) {
					unreadMessages = cursor.getInt(0);
				}

				cursor.close();
			}

		} catch (Exception ex) {
			Logger.e(ex, "Failed to calculateUnReadCountForRing - on board :" + board.getBoardUniqueId());
		} 

		return unreadMessages;
	}
	
	/**
	 * COUNT of all this board's rows, whatever their status, so DELETED rows are counted too.
	 */
	private int calculatePostsCountForBoard(Board board) {
		int postsCount = 0;

		Cursor cursor = null;

		try {

			cursor = _database.query(
					"Board_Post",
					new String[] { MySQLiteHelper.COUNT("id") },
					"board_id =  ?  AND board_type =  ? " , new String[]{
							Long.toString(board.getBoardId()),
							Integer.toString(board.getBoardType().asNumber())}, null, null, null, null);

		if (cursor != null) {
				if (cursor.moveToFirst()) {
					postsCount = cursor.getInt(0);
				}

				cursor.close();
			}

		} catch (Exception ex) {
			Logger.e(ex, "Failed to calculatePostsCountForRing for board:" + board.getBoardUniqueId());
		} 

		return postsCount;
	}
	
	/**
	 * MAX timestamp over rows whose status number is greater than SENDING's, so the result depends
	 * on how PostStatus numbers its values.
	 */
	private long calculateLastServerTimestamp(Board board) {
		long lastServerTimestamp = 0;

		Cursor cursor = null;

		try {

			cursor = _database.query(
					"Board_Post",
					new String[] { MySQLiteHelper.MAX("timestamp") },
					"board_id =  ?  AND board_type =  ?  AND status > " + Integer.toString(PostStatus.SENDING.asNumber()), new String[]{
							Long.toString(board.getBoardId()),
							Integer.toString(board.getBoardType().asNumber())}, null, null, null, null);

		if (cursor != null) {
				if (cursor.moveToFirst()) {
					lastServerTimestamp = cursor.getLong(0);
				}

				cursor.close();
			}

		} catch (Exception ex) {
			Logger.e(ex, "Failed to calculateLastServerTimestamp for board:" + board.getBoardUniqueId());
		} 

		return lastServerTimestamp;
	}
	
	/**
	 * Strictly newer rows in ascending timestamp order, leaving out DELETED ones; on failure the
	 * rows read so far are returned.
	 */
	private ArrayList<Post> dbGetPostsSince(Board board, long sinceTimestamp) {
		ArrayList<Post> boardPosts = new ArrayList<Post>();

		Cursor cursor = null;

		try {

			cursor = _database.query(
					"Board_Post",
					BOARDPOST_TABLE_FIELDS,
					"board_id =  ?  AND board_type =  ?  AND timestamp >  ? ",
					new String[] { 
							Long.toString(board.getBoardId()),
							Integer.toString(board.getBoardType().asNumber()), 
							Long.toString(sinceTimestamp)}, null,
					null, "timestamp", null);

			if (cursor != null && cursor.moveToFirst()) {
				do {
					Post boardPost = dbCursorToBoardPost(cursor);
					if (boardPost.getStatus() != PostStatus.DELETED){
						boardPosts.add(boardPost);
					}
				} while (cursor.moveToNext());
			}

			cursor.close();
		} catch (Exception ex) {
			Logger.e(ex, "Failed to dbGetPostsSince for board:" + board.getBoardUniqueId());
		} 

		return boardPosts;
	}
	
	/**
	 * A count other than one is logged; if several rows match, the loop leaves the last one as the
	 * result.
	 */
	private Post dbGetMySpecificPost(Board board, long clientId) {
		Post boardPost = null;

		Cursor cursor = null;

		try {

			cursor = _database.query(
					"Board_Post",
					BOARDPOST_TABLE_FIELDS,
					"board_id =  ?  AND board_type =  ?  AND client_id =  ?  AND sender_id =  ? " ,
					new String[] { 
							Long.toString(board.getBoardId()),
							Integer.toString(board.getBoardType().asNumber()), 
							Long.toString(clientId),
							Long.toString(getMyUserId())}, 
							null,
							null, 
							null, 
							null);

			if (cursor != null){
				if(cursor.getCount() != 1){
					Logger.log(LogLevel.ERROR, "dbGetMySpecificPost for board " + board.getBoardUniqueId() +
							" and client timestamp " + clientId + " should find one entry but found:"
							+ cursor.getCount());
				}
				if (cursor.moveToFirst()) {
					do {
						boardPost = dbCursorToBoardPost(cursor);
					} while (cursor.moveToNext());
				}
			} else {
				Logger.log(LogLevel.ERROR, "dbGetMySpecificPost for board " + board.getBoardUniqueId() +
						" and client timestamp " + clientId + " should find one entry but found none");
			}

			cursor.close();
		} catch (Exception ex) {
			Logger.e(ex, "Failed to dbGetSpecificPosts for board:" + board.getBoardUniqueId());
		} 

		return boardPost;
	}
	
	/**
	 * Newest row by timestamp with limit 1; unlike the list queries it does not skip DELETED rows,
	 * and it returns null for an empty board.
	 */
	private Post dbGetLastPostForBoard(Board board) {
		Post boardPost = null;

		Cursor cursor = null;

		try {

			cursor = _database.query(
					"Board_Post",
					BOARDPOST_TABLE_FIELDS,
					"board_id =  ?  AND board_type =  ? ",
					new String[] { 
							Long.toString(board.getBoardId()),
							Integer.toString(board.getBoardType().asNumber())}, null,
					null, "timestamp DESC ", "1");

			if (cursor != null){
				if(cursor.getCount() != 1){
					Logger.log(LogLevel.WARNING, "dbGetLastPost for board " + board.getBoardUniqueId() + 
							" should find one entry but found:" + cursor.getCount());
				}
				if (cursor.moveToFirst()) {
					do {
						boardPost = dbCursorToBoardPost(cursor);
					} while (cursor.moveToNext());
				}
			} else {
				Logger.log(LogLevel.ERROR, "dbGetLastPost for board " + board.getBoardUniqueId() + 
						"should find one entry but found none");
			}

			cursor.close();
		} catch (Exception ex) {
			Logger.e(ex, "Failed to dbGetLastPost for board:" + board.getBoardUniqueId());
		} 

		return boardPost;
	}
	
	/**
	 * Every non-DELETED post of the board in ascending timestamp order, the order the trimming
	 * loop in updateBoardPostsFromServer relies on.
	 */
	private ArrayList<Post> dbGetPostsForBoard(Board board) {
		ArrayList<Post> boardPosts = new ArrayList<Post>();

		Cursor cursor = null;

		try {

			cursor = _database.query(
					"Board_Post",
					BOARDPOST_TABLE_FIELDS,
					"board_id =  ?  AND board_type =  ? ",
					new String[] { 
							Long.toString(board.getBoardId()),
							Integer.toString(board.getBoardType().asNumber())},
					null, null, "timestamp", null);

			if (cursor != null && cursor.moveToFirst()) {
				do {
					Post boardPost = dbCursorToBoardPost(cursor);
					if (boardPost.getStatus() != PostStatus.DELETED){
						boardPosts.add(boardPost);
					}
				} while (cursor.moveToNext());
			}

			cursor.close();
		} catch (Exception ex) {
			Logger.e(ex, "Failed to dbGetPostsForBoard for board:" + board.getBoardUniqueId());
		} 

		return boardPosts;
	}
	
	/**
	 * Writes a local pending post with SENDING status whatever its in-memory state; the type
	 * column is set from hasMedia.
	 */
	private boolean dbInsertLoadingPost(Board board, Post boardPost) {
		boolean dbInsertSuccess = true;
		try {
			ContentValues values = new ContentValues();
			
			values.put("board_id", board.getBoardId());
			values.put("board_type", board.getBoardType().asNumber());
			values.put("id", boardPost.getId());
			values.put("timestamp", boardPost.getTimestamp());
			values.put("client_id", boardPost.getClientTimestamp());
			values.put("sender_id", boardPost.getSender().userId);
			// post type: 2 = image, 1 = text
			if (boardPost.hasMedia()){
				values.put("type", 2);
			} else {
				values.put("type", 1);
			}
			values.put("post_data", boardPost.getText());
			values.put("status", PostStatus.SENDING.asNumber());
			
			// CONFLICT_REPLACE lets retryPost write a post again without a separate delete.
			long returnedResponse = _database.insertWithOnConflict("Board_Post",
					null, values, SQLiteDatabase.CONFLICT_REPLACE);
			if (OfflineDataManager.ERROR_INSERT.longValue() == returnedResponse) {
				dbInsertSuccess = false;
				Logger.log(LogLevel.ERROR, "Failed to insert LOADING board post into DB (ERROR_INSERT). postId :"
						+ boardPost.getId());
			}

		} catch (Exception ex) {
			dbInsertSuccess = false;
			Logger.e(ex, "Failed to insert LOADING board post into DB. postId:" + boardPost.getId());
		} 

		return dbInsertSuccess;
	}
	
	/**
	 * Stores one server post. Returns false without writing when another user's post has server
	 * status 2; otherwise the row is inserted or replaced.
	 */
	private boolean dbInsertOrReplacePost(Board board, PostEntry boardPost) {
		boolean dbInsertSuccess = true;
		try {
			
			String postData = boardPost.data.text;
			// only text (1) and image (2) posts are supported
			if (boardPost.type != PostEntry.TYPE_TEXT && boardPost.type != PostEntry.TYPE_IMAGE){
				// Unsupported types keep any text they have and get the unsupported-content string
				// appended.
				if (postData == null) { postData = ""; }
				postData += WelnonexApplication.getApplication().getResources().getString(R.string.mb_post_unsupported_content);
			}
			
			ContentValues values = new ContentValues();
			
			values.put("board_id", board.getBoardId());
			values.put("board_type", board.getBoardType().asNumber());
			values.put("id", boardPost.id);
			values.put("timestamp", boardPost.createTimestamp);
			values.put("client_id", boardPost.clientTimestamp);
			values.put("sender_id", boardPost.senderId);
			values.put("type", boardPost.type);
			values.put("post_data", postData);
			
			// server status: 1 = deleted, 2 = content still pending
			if (boardPost.status == 1){
				values.put("status", Post.PostStatus.DELETED.asNumber());
			} else {
				// Status mapping: others' posts become UNREAD; mine become SENDING_MEDIA while
				// content is pending, otherwise READ.
				if (boardPost.senderId != getMyUserId()){
					if (boardPost.status == 2){
						return false;
					}
					values.put("status", Post.PostStatus.UNREAD.asNumber());
				} else {
					if (boardPost.status == 2){
						values.put("status", Post.PostStatus.SENDING_MEDIA.asNumber());
					} else {
						values.put("status", Post.PostStatus.READ.asNumber());
					}
				}
			}
			
			long returnedResponse = _database.insertWithOnConflict("Board_Post",
					null, values, SQLiteDatabase.CONFLICT_REPLACE);
			if (OfflineDataManager.ERROR_INSERT.longValue() == returnedResponse) {
				dbInsertSuccess = false;
				Logger.log(LogLevel.ERROR, "Failed to insert board post into DB (ERROR_INSERT). postId :"
						+ boardPost.id);
			}

		} catch (Exception ex) {
			dbInsertSuccess = false;
			Logger.e(ex, "Failed to insert board post into DB. postId:" + boardPost.id);
		} 

		return dbInsertSuccess;
	}

	/**
	 * Only this board's UNREAD rows change; the number of rows changed is not checked, so the
	 * result is true even when none matched.
	 */
	private boolean dbMarkAllAsRead(Board board) {
		boolean dbUpdateSuccess = true;
		try {
			ContentValues values = new ContentValues();
			values.put("status", Post.PostStatus.READ.asNumber());

			_database.update(
					"Board_Post",
					values,
					"board_id =  ?  AND board_type =  ?  AND status = " + Integer.toString(PostStatus.UNREAD.asNumber()), 
						new String[] {
							Long.toString(board.getBoardId()),
							Integer.toString(board.getBoardType().asNumber())});

		} catch (Exception ex) {
			dbUpdateSuccess = false;
			Logger.e(ex, "Failed to mark all as Read. board :" + board.getBoardUniqueId());
		} 

		return dbUpdateSuccess;
	
	}
	
	/**
	 * Key is the client timestamp plus my sender id, the same key that dbDeleteLoadingPost and
	 * dbGetMySpecificPost use.
	 */
	private boolean dbMarkLoadingPostAsFailed(Board board, long clientTimestamp) {
		boolean dbUpdateSuccess = true;
		try {
			ContentValues values = new ContentValues();
			values.put("status", Post.PostStatus.FAILED.asNumber());

			_database.update(
					"Board_Post",
					values,
					"board_id =  ?  AND board_type =  ?  AND client_id =  ?  AND sender_id =  ? ", 
					new String[] {
							Long.toString(board.getBoardId()),
							Integer.toString(board.getBoardType().asNumber()), 
							Long.toString(clientTimestamp),
							Long.toString(getMyUserId())});

		} catch (Exception ex) {
			dbUpdateSuccess = false;
			Logger.e(ex, "Failed to update loading to failed in DB . clientTimeStamp :" + clientTimestamp);
		} 

		return dbUpdateSuccess;
	
	}
	
	/**
	 * Returns true whether or not a row matched; false only when the delete throws.
	 */
	private boolean dbDeleteLoadingPost(Board board, long clientTimestamp) {
		boolean dbDeleteSuccess = true;
		try {

			_database.delete(
					"Board_Post",
					"board_id =  ?  AND board_type =  ?  AND client_id =  ?  AND sender_id =  ? ", 
					new String[] {
							Long.toString(board.getBoardId()),
							Integer.toString(board.getBoardType().asNumber()), 
							Long.toString(clientTimestamp),
							Long.toString(getMyUserId())});

		} catch (Exception ex) {
			dbDeleteSuccess = false;
			Logger.e(ex, "Failed to delete loading post from DB . clientTimeStamp :" + clientTimestamp);
		} 

		return dbDeleteSuccess;
	}

	/**
	 * Two separate deletes, so a failure deleting the board row still lets its posts be deleted.
	 */
	private void dbDeleteBoard(Board board) {
		try {

			_database.delete(
					"Board",
					"id =  ?  AND board_type =  ? " , 
					new String[]{
							Long.toString(board.getBoardId()),
							Integer.toString(board.getBoardType().asNumber())});

		} catch (Exception ex) {
			Logger.e(ex, "Failed to delete loading board from DB . Board:"
					+ board.getBoardUniqueId());
		} 
		
		try {

			_database.delete(
					"Board_Post",
					"board_id =  ?  AND board_type =  ? ", 
					new String[]{
							Long.toString(board.getBoardId()),
							Integer.toString(board.getBoardType().asNumber())});

		} catch (Exception ex) {
			Logger.e(ex, "Failed to delete posts from DB . Board:"
					+ board.getBoardUniqueId());
		} 
	
	}

	/**
	 * Reads columns by position in BOARDPOST_TABLE_FIELDS order. Image posts get a PostImage named
	 * by the post id, and the writer is looked up per row through postWriter.
	 */
	private Post dbCursorToBoardPost(Cursor cursor) {
		int cursorIndex = 0;
		
		long boardId = cursor.getLong(cursorIndex++);
		int boardTypeValue = cursor.getInt(cursorIndex++);
		long id = cursor.getLong(cursorIndex++);
		long timestamp = cursor.getLong(cursorIndex++);
		long clientId = cursor.getLong(cursorIndex++);
		long senderId = cursor.getLong(cursorIndex++);
		int postTypeValue = cursor.getInt(cursorIndex++);
		String data = cursor.getString(cursorIndex++);
		int statusValue = cursor.getInt(cursorIndex++);
		
		MediaItem postImage = null;
		// image post; media is stored under the post id
		if (postTypeValue == PostEntry.TYPE_IMAGE){
			postImage = new PostImage(String.valueOf(id));
		}
		
		Post post = new Post(timestamp, data, postImage, 
				postWriter(BoardType.fromNumber(boardTypeValue),boardId,senderId), id, clientId, PostStatus.fromNumber(statusValue));

		return post;

	}

	public EntityUsers getUsersForBoard(BoardType boardType, long boardId) {
		// Ring boards map to the RING entity type and every other board type to CHAT.
		EntityType usersEntityType = boardType == BoardType.RING ? EntityType.RING : EntityType.CHAT;
		EntityUsers entityUsers = _welnonexService.entityUsersManager().
				getUsersForEntity(boardId, usersEntityType);
		return entityUsers;
	}
	
	/**
	 * Resolves a sender from the board's users; when not found, user id 1 maps to
	 * EntityUsers.SYSTEM and any other id to EntityUsers.UNKNOWN.
	 */
	private EntityUser postWriter(BoardType boardType, long boardId, long userId) {
		EntityUser postWriter = null;
		EntityUsers entityUsers = getUsersForBoard(boardType, boardId);
		if (entityUsers != null){
			postWriter = entityUsers.getUserByUserId(userId);
		}
		if (postWriter == null){
			if (userId == 1){
				postWriter = EntityUsers.SYSTEM;
			} else {	
				postWriter = EntityUsers.UNKNOWN;
			}
		}
		return postWriter;
	}

	public void addBoardsListener(BoardsUpdateListener boardsListener){
		synchronized (_boardsUpdateListeners) {
			_boardsUpdateListeners.add(boardsListener);
		}
	}

	public void removeBoardsListener(BoardsUpdateListener updateFragmentUiListener) {
		synchronized (_boardsUpdateListeners) {
			_boardsUpdateListeners.remove(updateFragmentUiListener);
		}
	}

	/**
	 * Callbacks run while the list lock is held, so a listener must not add or remove listeners
	 * from inside its callback, since that changes the list during iteration.
	 */
	public void notifyAllBoardsListenersOnNewMessagesCountChange(Board board) {
		synchronized (_boardsUpdateListeners) {
			for (BoardsUpdateListener boardsUpdateListener : _boardsUpdateListeners) {
				boardsUpdateListener.onBoardNewMessagesCountChanged(board.getBoardType(),board.getBoardId());
			}
		}
	}
	
	/**
	 * Refreshes recents and board listeners for every board; count listeners are not called here.
	 */
	public void notifyAllBoardsListeners() {
		for (Board b : _boards.values()) {
			notifyOnBoardChange(b);
		}
	}
	
	/**
	 * Played once a send fully succeeds: after the first step for text posts, after the media
	 * upload for media posts.
	 */
	private void playSendingSound() {
		WelnonexApplication.getSoundsManager().playSound(SoundsManager.INCOMING_BOARD_MESSAGE);
	}
}
