package com.welnonex.board.media.item;

import com.welnonex.board.media.MediaRepository;

public abstract class MediaItem {
	private String _key;

	protected MediaItem(String key){
		_key = key;		
	}
	
	public String key(){
		return _key;
	}
	
	/**
	 * This overloads rather than overrides Object.equals, so hash-based collections and contains()
	 * still use identity; a null argument throws.
	 */
	public boolean equals(MediaItem o){
		return o.key().equals(key());
	}
	
	/**
	 * Returns a new media item that represents the same kind of media but with a different key.
	 * @param key Unique key of the media
	 * @return The new created media-derived instance
	 */
	public abstract MediaItem createAnotherOneLikeMe(String key);
	
	public abstract MediaRepository.BoardContentMediaType type();
}
