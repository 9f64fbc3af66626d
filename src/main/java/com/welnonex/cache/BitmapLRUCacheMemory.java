/*
 * Keeps bitmaps by key in a support-library LruCache whose capacity is counted in bytes, about a
 * tenth of the app's per-process memory class. Entries are evicted least recently used first and
 * are not recycled here.
 */
package com.welnonex.cache;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.welnonex.logic.infrastructure.Logger;

import java.util.Map;
import java.util.Set;

public class BitmapLRUCacheMemory {
    private LruCache<String, Bitmap> mMemoryCache;
	
	// Use 10% of the available memory for this memory cache.
    private static final float fractionOfAvailableMemoryToUse = 0.1f;
	
	public BitmapLRUCacheMemory(Context context) {
		final ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
	    final int memClass = am.getMemoryClass();
	    // Example: a memory class of 64 MB gives round(67108864 × 0.1) = 6710886 bytes, the same
	    // unit that sizeOf reports.
	    final int cacheSize = Math.round((1024 * 1024 * memClass) * fractionOfAvailableMemoryToUse);
		mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
	        @Override
	        protected int sizeOf(String key, Bitmap bitmap) {
	        	// Counts each bitmap by its pixel buffer, row stride times height, so a 100×100
	        	// ARGB_8888 bitmap weighs 400 × 100 = 40000 bytes.
	        	return bitmap.getRowBytes() * bitmap.getHeight();
	        }
	    };				
	}
		
	public void putBitmap(String key, Bitmap bitmap) {
		mMemoryCache.put(key, bitmap);
	}
	
	public Bitmap getBitmap(String key) {		
		return mMemoryCache.get(key);
	}	
	
	public void DEBUG_PRINT_CACHE(){
		Map<String, Bitmap> snapshot = mMemoryCache.snapshot();
		Set<String> keys = snapshot.keySet();
		if(keys != null && keys.size() > 0){
			Logger.log(Logger.LogLevel.DEBUG, "BitmapLRUCacheMemory: DEBUG_PRINT_CACHE: *********************************");
			for (String key : keys) {
				Logger.log(Logger.LogLevel.DEBUG, "BitmapLRUCacheMemory: key: " + key);
			}
			Logger.log(Logger.LogLevel.DEBUG, "ObjectsCache: DEBUG_PRINT_CACHE: *********************************");
		}
	}
}
