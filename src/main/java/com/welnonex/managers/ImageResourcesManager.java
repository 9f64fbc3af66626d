/*
 * Keeps ring images in two layers: a memory bitmap LRU cache in front of a file system store, both
 * addressed by one string key built from ring id, type and image size. saveBitmap writes to both
 * layers, getBitmap reads memory first and goes to disk only on a miss, and getBitmapPath asks the
 * file store alone.
 */
package com.welnonex.managers;

import android.content.Context;
import android.graphics.Bitmap;

import com.welnonex.cache.BitmapLRUCacheMemory;
import com.welnonex.communication.requests.GetRingImageRequest;
import com.welnonex.filesystem.FileSystemManager;

public class ImageResourcesManager {

	/**
	 * Key layout is ringId_type_sizeOrdinal, so ring 7, type 2 and the second ImageSize give
	 * "7_2_1"; because the enum ordinal is used, reordering ImageSize changes the keys of images
	 * already saved.
	 */
	String RING_KEY_FORMAT = "%s_%s_%s";

	FileSystemManager _fileSystemManager;

	BitmapLRUCacheMemory _bitmapLRUCacheMemory;

	public ImageResourcesManager(Context context, boolean isSaveToInternalStorage, boolean isSaveToExternalStorage, boolean defaultGetFromExternalStorage, boolean isOverrideExistingImages) {
		_fileSystemManager = new FileSystemManager(context, isSaveToInternalStorage, isSaveToExternalStorage, defaultGetFromExternalStorage, isOverrideExistingImages);
		_bitmapLRUCacheMemory = new BitmapLRUCacheMemory(context);
	}

	public boolean saveBitmap(int ringId, int type, GetRingImageRequest.ImageSize imageSize, Bitmap b) {
		String key = String.format(RING_KEY_FORMAT, ringId, type, imageSize.ordinal());
		_bitmapLRUCacheMemory.putBitmap(key, b);
		// The return value reports only the file save; the memory put above happens whatever the
		// disk outcome.
		return _fileSystemManager.saveBitmap(key, b);
	}

	public Bitmap getBitmap(int ringId, int type, GetRingImageRequest.ImageSize imageSize) {
		String key = String.format(RING_KEY_FORMAT, ringId, type, imageSize.ordinal());
		Bitmap bitmapResult = _bitmapLRUCacheMemory.getBitmap(key);
		if(bitmapResult == null) {
			// A bitmap found on disk is returned as is and is not put into the memory cache here.
			bitmapResult = _fileSystemManager.getBitmap(key);
		}
		return bitmapResult;
	}

	public String getBitmapPath(int ringId, int type, GetRingImageRequest.ImageSize imageSize) {
		String bitmapPath = null;
		if(_fileSystemManager != null) {
			String key = String.format(RING_KEY_FORMAT, ringId, type, imageSize.ordinal());
			bitmapPath = _fileSystemManager.getBitmapPath(key);
		}
		return bitmapPath;
	}

}
