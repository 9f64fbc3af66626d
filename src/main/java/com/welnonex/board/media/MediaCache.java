/*
 * Holds media objects in one in-memory map keyed by item key, with or without a size-name suffix;
 * the sized add skips FULL entries.
 */
package com.welnonex.board.media;

import com.welnonex.board.media.item.MediaItem;

import java.util.HashMap;

public class MediaCache {

	private HashMap<String, Object>	_cache	= new HashMap<String, Object>();

	/**
	 * Joins key and size name with an underscore, so key abc with THUMBNAIL becomes abc_THUMBNAIL.
	 */
	private String compoundKey(String key, MediaRepository.MediaSize size) {
		return key + "_" + size.name();
	}

	public void add(MediaItem item, MediaRepository.MediaSize size, Object media) {
		if (size == MediaRepository.MediaSize.FULL) {
			return;
		}

		_cache.put(compoundKey(item.key(), size), media);
	}

	/**
	 * Unsized entries use the bare key, so they never collide with sized ones.
	 */
	public void add(MediaItem item, Object media) {
		_cache.put(item.key(), media);
	}

	public void remove(MediaItem item, MediaRepository.MediaSize size) {
		_cache.remove(compoundKey(item.key(), size));

	}

	public void remove(MediaItem item) {
		_cache.remove(item.key());
	}

	public void clearAll() {
		_cache.clear();
	}

	public Object get(MediaItem item, MediaRepository.MediaSize size) {
		return _cache.get(compoundKey(item.key(), size));
	}

	public Object get(MediaItem item) {
		return _cache.get(item.key());
	}
}
