/*
 * Keeps at most five bitmaps by key, evicting the least recently used one and recycling its pixels
 * on eviction or in cleanCache. The backing map keeps insertion order, so getBitmap marks a hit as
 * recent by removing and re-adding it. The public methods except the debug printer synchronize on
 * the cache object.
 */
package com.welnonex.cache;

import android.graphics.Bitmap;

import com.welnonex.logic.infrastructure.Logger;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class BitmapLRUCache {
	
    private static final int MAX_ENTRIES = 5;
	private LinkedHashMap<String, Bitmap>  _cache; 
	
	
	public BitmapLRUCache() {
		_cache = new LinkedHashMap<String, Bitmap>() {
			
			private static final long serialVersionUID = 1L;

			@Override
			protected synchronized boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest){
				boolean removeEldestEntry = false;
				// The check runs after each insert, so a sixth put evicts the oldest entry and
				// recycles its bitmap; a bitmap handed out earlier can no longer be drawn once it
				// has been evicted.
				if (size() > MAX_ENTRIES)
				{
					try {
						String removeKey = eldest.getKey();
						if(removeKey != null){
							Bitmap removeValue = super.remove(removeKey);
							if(removeValue != null){
								removeValue.recycle();
							}
						}
					} catch (Exception e) {
						Logger.log(Logger.LogLevel.DEBUG, "Cache: Exception: " + e.getMessage());
					}
									
					removeEldestEntry = true;
				}
				return removeEldestEntry;
			}
		};		
	}
		
	public synchronized Bitmap putBitmap(String key, Bitmap bitmap) {
		return _cache.put(key, bitmap);
	}
	
	public synchronized Bitmap getBitmap(String key) {		
		if (!_cache.containsKey(key)) {
			return null;
		}				
		//We "touch" the entry so that it will move to the end of the queue
		Bitmap value = _cache.remove(key); 
		_cache.put(key, value);
		return value;
	}
	
	/**
	 * Recycles every cached bitmap before clearing, so any bitmap previously returned by getBitmap
	 * becomes unusable.
	 */
	public synchronized void cleanCache() {
		for (Bitmap bitmap : _cache.values()) {
			if(bitmap != null){
				bitmap.recycle();
			}							
		}
		_cache.clear();
	}
	
	public void DEBUG_PRINT_CACHE(){
		Collection<String> keys = _cache.keySet();
		if(keys != null && keys.size() > 0){
			Logger.log(Logger.LogLevel.DEBUG, "BitmapLRUCache: DEBUG_PRINT_CACHE: *********************************");
			for (String key : keys) {
				Logger.log(Logger.LogLevel.DEBUG, "BitmapLRUCache: key: " + key);
			}
			Logger.log(Logger.LogLevel.DEBUG, "BitmapLRUCache: DEBUG_PRINT_CACHE: *********************************");
		}
	}

}
