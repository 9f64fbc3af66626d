package com.welnonex.board;

import com.welnonex.board.media.item.MediaItem;
import com.welnonex.communication.pojos.EntityUser;

/**
 * A <code>Post</code> object represent a single user communication on a {@link Board}.
 */
public class Post {
	private long serverId;
	private long clientTimestamp;
	private long timestamp;
	private String text;
	private PostStatus status;
	private EntityUser sender;
	private MediaItem media;

	Post(long timestamp, String text, MediaItem media, EntityUser sender, long id, long clientTimestamp,
			PostStatus status) {
		this.timestamp = timestamp;
		this.text = text;
		this.sender = sender;
		this.clientTimestamp = clientTimestamp;
		this.media = media;
		serverId = id;
		this.status = status;
	}

	/**
	 * Same as the full constructor but with no media, so getType returns 1 (text) for such a post.
	 */
	Post(long timestamp, String text, EntityUser sender, long id, long clientTimestamp, PostStatus status) {
		this(timestamp, text, null, sender, id, clientTimestamp, status);
	}

	/**
	 * Get the timestamp of the post.
	 * <p>
	 * 
	 * @return The timestamp of the post.
	 */
	public long getTimestamp() {
		return timestamp;
	}

	/**
	 * Get the {@link String} text of the post.
	 * <p>
	 * 
	 * @return The {@link String} text of the post.
	 */
	public String getText() {
		return text;
	}

	/**
	 * Get the sender's user profile information object.
	 * 
	 * @return The sender's user profile information object.
	 */
	public EntityUser getSender() {
		return sender;
	}

	public PostStatus getStatus() {
		return status;
	}

	/**
	 * Get the client timestamp.
	 * <p>
	 * 
	 * @return The client timestamp.
	 */
	public long getClientTimestamp() {
		return clientTimestamp;
	}

	/**
	 * Update the post with its server id after it has been received by the server.
	 * <p>
	 * 
	 * @param serverId The server id of the post, to update the post with this id.
	 */
	void doneSending(long serverId) {
		// Posts with media move to SENDING_MEDIA, since the attachment still has to be sent;
		// text-only posts count as fully done and become READ.
		if (!hasMedia()) {
			status = PostStatus.READ;
		}
		else {
			status = PostStatus.SENDING_MEDIA;
		}
		this.serverId = serverId;
	}

	/**
	 * updated the status of failing to send the post to the server.
	 */
	void failedSending() {

		status = PostStatus.FAILED;
	}

	/**
	 * Update the status of the post to pending, for retying send the post.
	 */
	void retrySending() {
		status = PostStatus.SENDING;
	}

	/**
	 * Mark the post as read.
	 */
	void markAsRead() {
		status = PostStatus.READ;
	}

	void setMedia(MediaItem media) {
		this.media = media;
	}

	/**
	 * Get the post unique id. Represent the database id for this post.
	 * 
	 * @return The post unique id.
	 */
	public long getId() {
		// Before the server assigns an id (serverId 0), the negated client timestamp is used
		// instead, so local ids are negative and cannot clash with server ids. For example,
		// clientTimestamp 1700 gives id -1700.
		return serverId == 0 ? -clientTimestamp : serverId;
	}

	public MediaItem getMedia() {
		return media;
	}

	public boolean hasMedia() {
		return media != null;
	}

	/**
	 * Get the type of the post: text or media content
	 * 
	 * @return 2 for a media post, 1 for a text post.
	 */
	public int getType() {
		return hasMedia() ? 2 : 1;
	}

	public enum PostStatus {
		/**
		 * The stored numbers do not follow declaration order and DELETED is -1, so persist values
		 * with asNumber rather than ordinal().
		 */
		READ(1), UNREAD(0), SENDING(2), FAILED(3), SENDING_MEDIA(4), LOADING_MEDIA(5), DELETED(-1);

		private int _status;

		PostStatus(int status) {
			_status = status;
		}

		public int asNumber() {
			return _status;
		}

		public static PostStatus fromNumber(int status) {
			for (PostStatus pt : PostStatus.values()) {
				if (pt._status == status)
					return pt;
			}
			// Unknown numbers give null, not an exception.
			return null;
		}
	}
}
