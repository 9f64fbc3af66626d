/*
 * Image kind of media item: it reports type IMAGE and, given a new key, produces another image
 * item with that key.
 */
package com.welnonex.board.media.item;

import com.welnonex.board.media.MediaRepository;

public class PostImage extends MediaItem {

	public PostImage(String key) {
		super(key);
	}
	
	@Override
	public MediaRepository.BoardContentMediaType type() {
		return MediaRepository.BoardContentMediaType.IMAGE;
	}

	@Override
	public MediaItem createAnotherOneLikeMe(String key) {
		return new PostImage(key);		
	}
}
