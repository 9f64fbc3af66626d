package com.welnonex.board;

import android.graphics.Bitmap;

import com.welnonex.communication.pojos.BoardSettings;
import com.welnonex.logic.infrastructure.Logger;
import com.welnonex.service.callbacks.IOnDataObjectReady;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * The <code>Board</code> class is responsible of managing the posts and status of the
 * community board it represent.
 */
public class Board {
	/**
	 * The board's identity is this id together with _boardType, never the id alone; see
	 * calcBoardUniqueId.
	 */
	private long _boardId;
	private BoardType _boardType;
	long _lastUpdateLocal;
	/**
	 * Starts at NEVER, which existsInDb reads as "no database record yet"; any other value,
	 * including 0, counts as stored.
	 */
	long _lastUpdateServer = Board.NEVER;

	int _unreadCount;
	private BoardsManager _boardsManager;
	private ArrayList<BoardUpdateListener> _boardUpdateListeners = new ArrayList<BoardUpdateListener>();
	private BoardSettings _settings;
	/**
	 * Stays null until setPosts is called; getPostsCount falls back to _postCount while it is
	 * null, and addPost, getPostAt and removePostAt assume it has been set.
	 */
	private ArrayList<Post> _posts = null;
	/**
	 * Older posts are loaded relative to this value, so it starts ten years ahead to make the
	 * first load include everything up to now.
	 */
	private long _loadingPostReferenceTimestamp = 0;
	private int _loadingPostCounter = 0;
	private long _serverSyncTimestamp = 0;
	public static final long NEVER = -1;
	/**
	 * Holds the count known before the posts are loaded; UNKNOWN (-1) until setPostsCount is
	 * called.
	 */
	int _postCount = UNKNOWN;
	public static final int UNKNOWN = -1;

	/**
	 * Create a new Board object for managing the posts and status of a community board.
	 * <p>
	 * 
	 * @param boardType The {@link BoardType} type of the board and identifier
	 * @param id The board id, used in combination with the board type as the unique identifier for the board.
	 * @param boardsManager The {@link BoardsManager} that is responsible of managing all boards.
	 */
	Board(BoardType boardType, long id, BoardsManager boardsManager) {
		_boardsManager = boardsManager;
		_boardId = id;
		_boardType = boardType;
		_settings = new BoardSettings();
		_lastUpdateLocal = 0;

		// Initialize the timestamp for loading past posts. Set far into the future.
		Calendar sometimeInTheFuture = Calendar.getInstance();
		sometimeInTheFuture.add(Calendar.YEAR, 10);
		_loadingPostReferenceTimestamp = sometimeInTheFuture.getTimeInMillis();
	}

	public boolean isPublic() {
		return false;
	}

	public int getUnreadCount() {
		return _unreadCount;
	}

	protected void setUnreadCount(int value) {
		_unreadCount = value;
	}

	protected void setPostsCount(int postCount) {
		_postCount = postCount;
	}

	/**
	 * Get the "high watermark" of the posts that we synced with the server. This is the timestamp which served as the
	 * latest point of time from which we synced posts with the server.
	 * <p>
	 * 
	 * @return The "high watermark" of the posts that we synced with the server.
	 */
	protected long getServerSyncTimestamp() {
		return _serverSyncTimestamp;
	}

	/**
	 * Set the "high watermark" of the posts that we synced with the server. This is the timestamp which served as the
	 * latest point of time from which we synced posts with the server.
	 * <p>
	 * 
	 * @param serverSyncTimestamp The timestamp to use as the "high watermark" of the posts that we synced with the
	 *            server.
	 */
	protected void setServerSyncTimestamp(long serverSyncTimestamp) {
		this._serverSyncTimestamp = serverSyncTimestamp;
	}

	/**
	 * Get the timestamp used as the "low watermark" for loading more posts on demand (e.g. when user scroll down the
	 * post feed we should load more posts that are older than this timestamp.
	 * <p>
	 * 
	 * @return The timestamp used as the "low watermark" for loading more posts on demand (e.g. when user scroll down the
	 *         post feed we should load more posts that are older than this timestamp.
	 */
	protected long getLoadingPostReferenceTimestamp() {
		return _loadingPostReferenceTimestamp;
	}

	/**
	 * Check if the current board as a record in the database.
	 * <p>
	 * 
	 * @return True if the board exists in the database.
	 */
	protected boolean existsInDb() {
		// True once any server update time other than NEVER (-1) has been set, so a timestamp of 0
		// also counts as existing.
		return _lastUpdateServer != NEVER;
	}

	/**
	 * Get a running unique counter that serves as a counter for loading posts on demand.
	 * <p>
	 * 
	 * @return A running unique counter that serves as a counter for loading posts on demand.
	 */
	protected int getLoadingPostCounter() {
		// Post-increment: the first call returns 0, then 1, 2 and so on, so each caller gets a
		// different value. Not synchronized, so two threads calling at once may receive the same
		// number.
		return _loadingPostCounter++;
	}

	void setSettings(BoardSettings settings) {
		_settings = settings;
	}

	public long getLastUpdateServer() {
		return _lastUpdateServer;
	}

	void setLastUpdateServer(long lastUpdateServer) {
		this._lastUpdateServer = lastUpdateServer;
	}

	public long getLastUpdateLocal() {
		return _lastUpdateLocal;
	}

	void setLastUpdateLocal(long lastUpdateLocal) {
		_lastUpdateLocal = lastUpdateLocal;
	}

	public long getBoardId() {
		return _boardId;
	}

	public BoardType getBoardType() {
		return _boardType;
	}

	/**
	 * Returns a unique identifier for the board in the form of boardId-boardType e.g. 123-0 (ring) or 456-1 (chat).
	 * <p>
	 * 
	 * @return A unique identifier for the board in the form of boardId-boardType e.g. 123-0 (ring) or 456-1 (chat).
	 */
	public String getBoardUniqueId() {
		return calcBoardUniqueId(getBoardType(), getBoardId());
	}

	/**
	 * Returns a unique identifier for a board in the form of boardId-boardType e.g. 123-0 (ring) or 456-1 (chat)
	 * without requiring an instance of a Board object to perform a static function.
	 * <p>
	 * 
	 * @param boardType A {@link BoardType} value to represent the board type.
	 * @param boardId The id of the board.
	 * @return A unique identifier for the board in the form of boardId-boardType e.g. 123-0 (ring) or 456-1 (chat).
	 */
	public static String calcBoardUniqueId(BoardType boardType, long boardId) {
		// Id first, then the type number, so board 123 of type RING gives "123-0" and the same id
		// as CHAT gives "123-1". A null boardType throws NullPointerException.
		return boardId + "-" + boardType.asNumber();
	}

	/**
	 * Get the board title.
	 * <p>
	 * 
	 * @return The localized board title (e.g. "Chat" or "Board").
	 */
	public String getBoardTitle() {
		return _boardsManager.getTitleForBoard(this);
	}

	/**
	 * Start loading board posts.
	 */
	public void loadPosts() {
		_boardsManager.readBoardPosts(this);
	}

	/**
	 * Set the list of loaded posts.
	 * <p>
	 * 
	 * @param posts The new posts list
	 */
	synchronized void setPosts(ArrayList<Post> posts) {
		this._posts = posts;
	}

	/**
	 * Get the initialized posts list.
	 * <p>
	 * 
	 * @return The initialized posts list.
	 */
	ArrayList<Post> getPosts() {
		return _posts;
	}

	/**
	 * Validate a dudify post index (e.g. for debugging a case where post at position 5 exists while there are less than
	 * 5 items in the posts list).
	 * <p>
	 * 
	 * @param index The index to check.
	 * @return True if the post index exist.
	 */
	private boolean verifyIndexExists(int index) {
		boolean isValid = true;
		int size = _posts.size();
		if (index >= size) {
			Logger.log(Logger.LogLevel.ERROR, "***** SHOULD NOT HAPPEN !!! Post index " + index
					+ " does not exist. Size=" + size + " in \n"
					+ Logger.stackTraceAsString(Thread.currentThread().getStackTrace()));
			isValid = false;
		}
		return isValid;
	}

	/**
	 * Get a post at a specific index (not type safe and should be used with caution).
	 * <p>
	 * 
	 * @param index The index the post is currently at.
	 * @return The post at the requested index.
	 */
	public synchronized Post getPostAt(int index) {
		// An index at or past the end is logged and yields null rather than throwing, so callers
		// must handle a null post.
		return verifyIndexExists(index) ? _posts.get(index) : null;
	}

	/**
	 * Remove a post at a specific index (not type safe and should be used with caution).
	 * <p>
	 * 
	 * @param index The index the post is currently at.
	 */
	synchronized void removePostAt(int index) {
		// An index past the end is logged and ignored, so the list is left unchanged.
		if (verifyIndexExists(index)) {
			_posts.remove(index);
		}
	}

	/**
	 * Add a post at the end of the list.
	 * <p>
	 * 
	 * @param post The post to add at the end of the list.
	 */
	synchronized void addPost(Post post) {
		_posts.add(post);
	}

	/**
	 * Get the amount of posts that the board currently has
	 * <p>
	 * 
	 * @return The amount of posts that the board currently has.
	 */
	public int getPostsCount() {
		// Once the list is loaded, its real size takes precedence over the stored count, which may
		// still be UNKNOWN (-1).
		return _posts != null ? _posts.size() : _postCount;
	}

	/**
	 * Mark all unread posts as read.
	 */
	public void markAllAsRead() {
		_boardsManager.markAllAsRead(this);
	}

	/**
	 * Post a new post to the community board represented by the current board.
	 * <p>
	 * 
	 * @param text The text of the post.
	 */
	public void post(String text) {
		_boardsManager.post(this, text);
	}

	/**
	 * Post a new image story to the community board represented by the current board.
	 * 
	 * @param imagePath A path to the image file on the user's device (e.g.
	 *            /storage/emulated/0/DCIM/Camera/IMG_20130805_240033.jpg or
	 *            content://com.android.gallery.provider/external/images/media@489.
	 */
	public void postImage(String imagePath) {
		_boardsManager.postImage(this, imagePath);
	}

	/**
	 * Post a new image story to the community board represented by the current board.
	 * <p>
	 * 
	 * @param image The image to add to the new post.
	 */
	public void postImage(Bitmap image) {
		_boardsManager.postImage(this, image);
	}

	/**
	 * Retried to send a post that failing to send earlier. This will start the sending process of the post to the
	 * server again.
	 * <p>
	 * 
	 * @param post The post to retry sending.
	 */
	public void retryPost(Post post) {
		_boardsManager.retryPost(this, post);
	}

	/**
	 * Delete a post. If a post was already sent to the server it would be deleted from the server, otherwise, it would
	 * be just deleted from the device.
	 * <p>
	 * 
	 * @param post The post to delete.
	 */
	public void deletePost(Post post) {
		_boardsManager.deletePost(this, post);
	}

	/**
	 * Check if the current user enabled the setting to send the message by email.
	 * <p>
	 * 
	 * @return True if the setting of sending messages by email is enabled.
	 */
	public boolean getSettingSendByEmail() {
		return _settings.sendByEmail;
	}

	/**
	 * Check if the current user enabled the setting to notify him on new messages.
	 * <p>
	 * 
	 * @return True if the setting of notifying user on new messages is enabled.
	 */
	public boolean getSettingNotifyOnNewMessages() {
		return _settings.notifyUserOnNewMessages;
	}

	/**
	 * Check if the current user enabled the setting to play sound on new messages.
	 * <p>
	 * 
	 * @return True if the setting of playing sound on new messages is enabled.
	 */
	public boolean getSettingPlaySoundOnNewMessages() {
		return _settings.playSoundOnNotification;
	}

	/**
	 * Update the setting of sending messages by email.
	 * <p>
	 * 
	 * @param newSetting True to enabled send messages by email setting. False otherwise.
	 * @param listener The callback listener to notify when the setting is updated.
	 */
	public void setSettingSendByEmail(boolean newSetting, IOnDataObjectReady listener) {
		// The edit is made on a clone so that _settings itself only changes if the boards manager
		// applies the new settings; the same holds for the other two setters.
		BoardSettings copyOfSettings = _settings.clone();
		copyOfSettings.sendByEmail = newSetting;
		updateSettings(copyOfSettings, listener);
	}

	/**
	 * Update the setting of notifying user on new messages.
	 * <p>
	 * 
	 * @param newSetting True to enabled notify user on new messages setting. False otherwise.
	 * @param listener The callback listener to notify when the setting is updated.
	 */
	public void setSettingNotifyOnNewMessages(boolean newSetting, IOnDataObjectReady listener) {
		BoardSettings copyOfSettings = _settings.clone();
		copyOfSettings.notifyUserOnNewMessages = newSetting;
		updateSettings(copyOfSettings, listener);
	}

	/**
	 * Update the setting of playing sound on new messages.
	 * <p>
	 * 
	 * @param newSetting True to enabled play sound on new messages setting. False otherwise.
	 * @param listener The callback listener to notify when the setting is updated.
	 */
	public void setSettingPlaySoundOnNewMessages(boolean newSetting, IOnDataObjectReady listener) {
		BoardSettings copyOfSettings = _settings.clone();
		copyOfSettings.playSoundOnNotification = newSetting;
		updateSettings(copyOfSettings, listener);
	}

	/**
	 * Update the new board settings in the boards manager.
	 * <p>
	 * 
	 * @param newSettings The {@link BoardSettings} values to update.
	 * @param listener The callback listener to notify when the settings has updated.
	 */
	private void updateSettings(BoardSettings newSettings, IOnDataObjectReady listener) {
		_boardsManager.updateBoardSettings(this, newSettings, listener);
	}

	/**
	 * Add a new board updates listener to track the board updates.
	 * <p>
	 * 
	 * @param listener An instance of {@link BoardUpdateListener} to add as a listener.
	 */
	public void addBoardListener(BoardUpdateListener listener) {
		synchronized (_boardUpdateListeners) {
			_boardUpdateListeners.add(listener);
		}
	}

	/**
	 * Remove a board updates listener.
	 * <p>
	 * 
	 * @param listener The {@link BoardUpdateListener} to remove from the listeners list.
	 */
	public void removeBoardListener(BoardUpdateListener listener) {
		synchronized (_boardUpdateListeners) {
			_boardUpdateListeners.remove(listener);
		}
	}

	/**
	 * Notify all board listeners that a board event has occurred.
	 */
	public void notifyAllBoardListeners() {
		// Listeners run while the list lock is held, so a listener that adds or removes a listener
		// from inside onBoardChanged throws ConcurrentModificationException.
		synchronized (_boardUpdateListeners) {
			for (BoardUpdateListener listener : _boardUpdateListeners) {
				listener.onBoardChanged();
			}
		}
	}

	/**
	 * The <code>BoardType</code> enumeration is an representation of the type of board that the <code>Board</code>
	 * represents.
	 */
	public enum BoardType {
		/**
		 * The CHAT is <code>BoardType</code> represents a private communication between one sender and one recipient.
		 * 
		 */
		CHAT(1),
		/**
		 * The RING is <code>BoardType</code> is a community board. It is similar of free public communication channels.
		 * 
		 */
		RING(0);

		private int _type;

		/**
		 * Construct a new <code>BoardType</code> with an integer representation of that type.
		 * <p>
		 * 
		 * @param type the integer to represent this type.
		 */
		BoardType(int type) {
			_type = type;
		}

		/**
		 * Returns the <code>BoardType</code> as an integer.
		 * <p>
		 * 
		 * @return the <code>BoardType</code> as an integer.
		 */
		public int asNumber() {
			return _type;
		}

		/**
		 * Returns an instance of <code>BoardType</code> corresponding to the integer given.
		 * <p>
		 * 
		 * @param type the integer to convert to <code>BoardType</code>
		 * @return an instance of <code>BoardType</code> corresponding to the integer given.
		 */
		public static BoardType fromNumber(int type) {
			for (BoardType bt : BoardType.values()) {
				if (bt._type == type)
					return bt;
			}
			// Unknown numbers give null, not an exception, so callers must check the result.
			return null;
		}
	}
}
