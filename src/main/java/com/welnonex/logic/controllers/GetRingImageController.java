/*
 * Fetches ring images from the server, stores them through ImageResourcesManager and reports the
 * outcome to a RingsRequestListener; it also serves images, or their paths, that were stored
 * earlier. sendGetRingImageRequest takes the response straight from the request call and saves the
 * bitmap before it reports success. So a success callback only follows a save that returned true.
 * getCachedImage and getImagePath read only local storage and do nothing when the listener is
 * null.
 */
package com.welnonex.logic.controllers;

import android.graphics.Bitmap;

import com.welnonex.communication.ErrorData;
import com.welnonex.communication.ErrorData.ErrorCode;
import com.welnonex.communication.pojos.User;
import com.welnonex.communication.requests.GetRingImageRequest;
import com.welnonex.communication.requests.GetRingImageRequest.GetRingImageRequestResponse;
import com.welnonex.communication.requests.GetRingImageRequest.ImageSize;
import com.welnonex.db.SharedPreffsManager;
import com.welnonex.logic.infrastructure.Logger;
import com.welnonex.managers.ImageResourcesManager;
import com.welnonex.service.callbacks.RingsRequestListener;

import java.io.File;

public class GetRingImageController {
	
	SharedPreffsManager _sharedPreffsManager ;
	
	//notifies listener upon - image index, result code or null
	public void sendGetRingImageRequest (int ringId , int imgIdx , ImageSize imageSize , RingsRequestListener listener , ImageResourcesManager imageResourcesManager ,User user) {
		
		// Without a user there is no device id, uid or token to send, so no request is attempted.
		if (user == null)
		{
			listener.onRingRequestError( new ErrorData (ErrorCode.INVALID_GENERAL_INTERNAL_ERROR ));	
		}else{
			GetRingImageRequest getRingImageRequest = new GetRingImageRequest();
			// The user supplies the credentials, and ringId, imgIdx and imageSize pick which image
			// to fetch.
			GetRingImageRequestResponse requestResponse = getRingImageRequest.sendGetRingImageRequest(user.devID,
					user.uid, user.devToken, ringId, imgIdx, imageSize);
			
			// A null response counts as an internal error, which is distinct from a connection
			// failure flagged on a non-null response.
			if (requestResponse == null) {
				if (listener != null)
					listener.onRingRequestError( new ErrorData (ErrorCode.INVALID_GENERAL_INTERNAL_ERROR ));
			}else{
				
				//connection error
				if (requestResponse.getIsConnectionError()){
					listener.onRingRequestError( new ErrorData (ErrorCode.RINGIMAGE_CONNECTION_ERROR ));
				}
				else{
					//request succeed or error on other level
					Bitmap bitmapReceived = requestResponse.getBitmap();
					// A response that is not a connection error but carries no bitmap maps to
					// GOT_NULL_OBJECT_CODE.
					if (bitmapReceived == null) {
						if (listener != null)
							listener.onRingRequestError( new ErrorData (ErrorCode.GOT_NULL_OBJECT_CODE ));
					}else{
						// The image must be saved before success is reported, so a missing
						// ImageResourcesManager counts as a save failure even though the bitmap
						// was downloaded.
						if (imageResourcesManager == null) {
							if (listener != null) {
								listener.onRingRequestError( new ErrorData (ErrorCode.RINGIMAGE_SAVING_TO_FS_ERROR ));
							}
						} else if (imageResourcesManager != null) {
							// The bitmap is saved under the same ringId, imgIdx and imageSize key
							// that getBitmap and getBitmapPath take, so the cached lookups below
							// can find it.
							boolean succeededSavingImageToSDCared = imageResourcesManager.saveBitmap(ringId,imgIdx,imageSize,bitmapReceived );
							if (succeededSavingImageToSDCared == false) {
								if (listener != null)
									listener.onRingRequestError( new ErrorData (ErrorCode.RINGIMAGE_SAVING_TO_FS_ERROR ));
							}
							else {
								// Success hands back the bitmap in memory, the path for the same
								// key, and imgIdx so the listener can match the result to its
								// request.
								listener.onRingRequestSuccess( bitmapReceived, imageResourcesManager.getBitmapPath(ringId, imgIdx, imageSize) ,imgIdx);
							}
						}	
					}
				}
			}

		}

		
	
	}
	
	
	/**
	 * Reads a stored image with no network call, and does nothing at all when listener is null.
	 */
	public void getCachedImage(int ringId, int imgIdx, ImageSize imageSize, RingsRequestListener listener,
			ImageResourcesManager imageResourcesManager) {

		if (listener != null) {
			if (imageResourcesManager == null)
				listener.onRingRequestError(new ErrorData(ErrorCode.RINGIMAGE_SAVING_TO_FS_ERROR));
			else if (imageResourcesManager != null) {
				
				// A null here means nothing came back for that key, which is reported as
				// GOT_NULL_OBJECT_CODE.
				Bitmap bitmapSaved = imageResourcesManager.getBitmap(ringId, imgIdx, imageSize);
				if (bitmapSaved == null)
					listener.onRingRequestError(new ErrorData(ErrorCode.GOT_NULL_OBJECT_CODE));
				else
					listener.onRingRequestSuccess(bitmapSaved, imageResourcesManager.getBitmapPath(ringId, imgIdx, imageSize), imgIdx);

			}
		}

	}

	
	/**
	 * Get full file path where the image was saved
	 */
	
	public void getImagePath(int ringId, int imgIdx, ImageSize imageSize, RingsRequestListener listener,
			ImageResourcesManager imageResourcesManager) {

		if (listener != null) {
			if (imageResourcesManager == null)
				listener.onRingRequestError(new ErrorData(ErrorCode.RINGIMAGE_SAVING_TO_FS_ERROR));
			else if (imageResourcesManager != null) {
				
				// Only the path is computed here, and existence is checked next so that a missing
				// file becomes RINGIMAGE_NOT_IN_FS rather than a success with a dead path.
				String bitmapFile = imageResourcesManager.getBitmapPath(ringId, imgIdx, imageSize);
				boolean fileExists = false;
				
				// If the File check throws, for example because new File(null) throws
				// NullPointerException, the exception is logged and fileExists stays false, so the
				// caller gets the not-in-file-system error.
				try
				{
					File file = new File(bitmapFile);
					fileExists = file.exists();
				}catch(Exception e){
					Logger.w(e, "Unable to test if file " + bitmapFile + " exists");
				    //some other unexpected exception
				}
				
				// The bitmap argument is null on success because the file is not decoded here, so
				// listeners must use the path.
				if (fileExists)
					listener.onRingRequestSuccess(null, imageResourcesManager.getBitmapPath(ringId, imgIdx, imageSize), imgIdx);
				else 
					listener.onRingRequestError(new ErrorData(ErrorCode.RINGIMAGE_NOT_IN_FS, "Ring image " + imgIdx + " does not exists in the file system"));
			}
		}

	}

	

}
