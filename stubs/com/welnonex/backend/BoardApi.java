// Stand-in replacement for the app's backend server, which can't be had: board/* calls (ring boards, 1:1 chats, posts and their images).
package com.welnonex.backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * A ring's board (type 0, id = ring id) is open to the ring's members; a chat (type 1) to its two
 * users. Every board answer is the board's posts changed after the "lastupdate" the app sent, with
 * the board's version as the new lastupdate.
 */
public class BoardApi
{
	private final Store _s;

	public BoardApi(Store store)
	{
		_s = store;
	}

	/** board/getBoardInfo (POST {type, ringId, lastupdate}). */
	public Reply getBoardInfo(Call c)
	{
		JsonNode body = c.json();
		long uid = c.user()._uid;
		Store.Board board = _s.boardFor(body.path("type").asInt(), body.path("ringId").asLong(), uid);
		return Reply.json(_s.boardJson(board, uid, body.path("lastupdate").asLong()));
	}

	/**
	 * board/sendPost (POST {ringId, clientTimestamp, lastupdate, type, chatType, data}). A text post
	 * (type 1) is alive at once; an image post (type 2) waits for its content (status 2). The same
	 * client timestamp from the same sender is the same post (a retry).
	 */
	public Reply sendPost(Call c)
	{
		JsonNode body = c.json();
		long uid = c.user()._uid;
		Store.Board board = _s.boardFor(body.path("chatType").asInt(), body.path("ringId").asLong(), uid);
		int type = body.path("type").asInt();
		String text = Store.text(body, "data");
		long clientTimestamp = body.path("clientTimestamp").asLong();
		if(type != 1 && type != 2)
			throw new ApiError(ApiError.MISSING_PARAM, "Unknown post type " + type);
		if(type == 1 && (text == null || text.trim().isEmpty()))
			throw new ApiError(ApiError.MISSING_PARAM, "The post is empty");
		Store.Post post = null;
		for(Store.Post existing : board._posts)
			if(existing._sender == uid && existing._clientTimestamp == clientTimestamp && clientTimestamp != 0)
				post = existing;
		if(post == null)
		{
			long now = _s.tick();
			post = new Store.Post();
			post._id = _s.nextId();
			post._board = board;
			post._sender = uid;
			post._created = now;
			post._clientTimestamp = clientTimestamp;
			post._type = type;
			post._text = type == 1 ? text : (text == null ? "" : text);
			post._status = type == 2 ? 2 : 0;
			post._version = now;
			board._posts.add(post);
			_s._posts.put(post._id, post);
			board._version = now;
		}
		return Reply.json(_s.boardJson(board, uid, body.path("lastupdate").asLong()));
	}

	/** board/uploadContent (POST raw image; Q: postId, type, lastupdate): the image of the sender's image post. */
	public Reply uploadContent(Call c)
	{
		long uid = c.user()._uid;
		Store.Post post = _s._posts.get(c.longParam("postId"));
		if(post == null || !_s.canAccess(post._board, uid))
			throw new ApiError(ApiError.MISSING_PARAM, "Unknown post " + c.param("postId"));
		if(post._sender != uid)
			throw new ApiError(ApiError.NO_PERMISSION, "Only the sender can upload a post's content");
		if(c.body().length == 0)
			throw new ApiError(ApiError.MISSING_PARAM, "The content is empty");
		long now = _s.tick();
		post._content = c.body();
		post._status = 0;
		post._version = now;
		post._board._version = now;
		return Reply.json(_s.boardJson(post._board, uid, c.longParam("lastupdate", 0)));
	}

	/** board/getPostContent (GET, Q: uid, devid, token, postId): the post's image, 200 only when there is one. */
	public Reply getPostContent(Call c)
	{
		Store.Post post = _s._posts.get(c.longParam("postId"));
		if(post == null || !_s.canAccess(post._board, c.user()._uid))
			return Reply.status(403);
		if(post._content == null)
			return Reply.status(404);
		return Reply.image(post._content);
	}

	/** board/updateBoardSettings (POST {boardSettings, type, ringId}): this user's settings of the board. */
	public Reply updateBoardSettings(Call c)
	{
		JsonNode body = c.json();
		long uid = c.user()._uid;
		Store.Board board = _s.boardFor(body.path("type").asInt(), body.path("ringId").asLong(), uid);
		JsonNode wanted = body.get("boardSettings");
		if(wanted == null || !wanted.isObject())
			throw new ApiError(ApiError.MISSING_PARAM, "Missing boardSettings");
		ObjectNode settings = _s.boardSettings(board, uid);
		for(String name : new String[] { "sendByEmail", "notifyUserOnNewMessages", "playSoundOnNotification" })
			if(wanted.has(name))
				settings.put(name, wanted.get(name).asBoolean());
		board._settings.put(uid, settings);
		ObjectNode o = Store.JSON.createObjectNode();
		o.put("status", "OK");
		return Reply.json(o);
	}

	/**
	 * board/createChat (POST {type:1, members:[{userId, recId}]}): the 1:1 chat with that user (the
	 * contact's user when userId is 0), made if the two have none yet.
	 */
	public Reply createChat(Call c)
	{
		JsonNode body = c.json();
		long uid = c.user()._uid;
		JsonNode member = body.path("members").path(0);
		if(member.isMissingNode())
			throw new ApiError(ApiError.MISSING_PARAM, "Missing chat member");
		long other = member.path("userId").asLong();
		if(other == 0)
		{
			Store.Rec rec = _s._recs.get(member.path("recId").asInt());
			other = rec == null ? 0 : rec._userId;
		}
		if(other == uid || _s.liveUser(other) == null)
			throw new ApiError(ApiError.NO_PERMISSION, "This contact can't chat");
		Store.Board chat = _s.chatBetween(uid, other);
		if(chat == null)
		{
			chat = new Store.Board();
			chat._type = Store.BOARD_CHAT;
			chat._id = _s.nextId();
			chat._chatUsers = new long[] { uid, other };
			chat._version = _s.tick();
			_s._boards.put(Store.boardKey(Store.BOARD_CHAT, chat._id), chat);
		}
		return Reply.json(_s.boardJson(chat, uid, 0));
	}
}
