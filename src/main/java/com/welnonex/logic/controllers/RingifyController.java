package com.welnonex.logic.controllers;

import android.graphics.Bitmap;

import com.welnonex.cache.ObjectsCache;
import com.welnonex.communication.CommunicationManager;
import com.welnonex.communication.ErrorData;
import com.welnonex.communication.Request;
import com.welnonex.communication.RequestsQueue;
import com.welnonex.communication.pojos.RingInfo;
import com.welnonex.communication.pojos.RingMetadata;
import com.welnonex.communication.pojos.User;
import com.welnonex.communication.pojos.ringify.RingifySetMetaDataResponse;
import com.welnonex.communication.pojos.ringify.RingifySetMetaDataToSend;
import com.welnonex.communication.pojos.ringify.RingifyUploadImageOrInstructionsResponse;
import com.welnonex.communication.requests.ringify.RingifyInstructionsRequest;
import com.welnonex.communication.requests.ringify.RingifySetMetaDataRequest;
import com.welnonex.communication.requests.ringify.RingifyUploadImageRequest;
import com.welnonex.logic.infrastructure.Logger;
import com.welnonex.ring.RingsManager;
import com.welnonex.service.WelnonexService;
import com.welnonex.service.callbacks.IOnDataObjectReady;
import com.welnonex.service.callbacks.IOnRingifyReady;

import java.util.ArrayList;
import java.util.List;

/**
 * Controller for ringify operations: setting the ring metadata, uploading the ring images
 *  and requesting ringify instructions
 *
 */
public class RingifyController extends SynchController {
	
	private static final String SUCCESS_RESPONSE = "OK";
	
	/**
	 * An upload result with this value is reported through onDuplicatedImage, and uploading moves
	 * on to the next image.
	 */
	private static final String DUPLICATE = "Duplicate"; //For upload duplicate images 
	
	//Default compress format in which images will be compressed
	private final static Bitmap.CompressFormat COMPRESS_FORMAT = Bitmap.CompressFormat.JPEG;

	public RingifyController(WelnonexService welnonexService){
		_welnonexService = welnonexService;
	}

	
	
	/**
	 * Perform ringify of a ring.
	 * 
	 * The operation is performed synchronously
	 * 1st stage: set ringify metadata
	 * 
	 * 2nd stage: Send the bitmaps of the ring one by one - if the images paths are not null
	 * 
	 * @param ringifySetMetaDataToSend
	 * 					Contains basic data for the ring (title, notes and so on)
	 * 
	 * @param bitmapsPathsInInternalMemoryToUpload
	 * 					The array contains paths in the phone's internal memory which contain the bitmaps in the ring we wish to upload
	 * 					Note that we will assume that this parameter will be null if we don't have images to upload
	 * 
	 * @param compressFormat
	 * 					The format in which the bitmap will be compressed to 
	 * 					If null - we use JPEG as default
	 * 
	 * @param listener
	 * 					Listener that will receive the result data upon success or error information
	 * 
	 * @param objectsCache - the object cache in which we save created and updated objects
	 * 
	 * @param user - user-related data
	 * 
	 * 
	 */
	public void ringify(final RingifySetMetaDataToSend ringifySetMetaDataToSend, final String[] bitmapsPathsInInternalMemoryToUpload, final Bitmap.CompressFormat compressFormat, final IOnRingifyReady listener,
			final ObjectsCache objectsCache, final User user){
		// Set before input validation, so it changes even when the call fails straight away.
		_objectsCache = objectsCache;
		if ((user == null) || (ringifySetMetaDataToSend == null)){
			//This will happen if wrong input data was passed to the function, thus the returned error code is not specific
			notifyListenersOfErrorResponse(new ErrorData(ErrorData.ErrorCode.INVALID_GENERAL_INTERNAL_ERROR));
			return;					
		}
		if (listener != null){
			List<IOnDataObjectReady> ringifyControllerCallback = new ArrayList<IOnDataObjectReady>();
			ringifyControllerCallback.add(listener);
			_callbacks = ringifyControllerCallback;					
		}
		//Send the set meta data request and on favorable response - add the created ring for the user
		RingifySetMetaDataRequest ringifySetMetaDataRequest = new RingifySetMetaDataRequest(user.devID,
				user.uid,
				user.devToken,
				ringifySetMetaDataToSend);
		// Blocks the calling thread until the server responds or the request fails.
		Request.ResponseObjectToController setMetaDataRequestResponse = RequestsQueue.sendSynchPojoRequest(ringifySetMetaDataRequest);
		if (setMetaDataRequestResponse == null){
			notifyListenersOfErrorResponse(new ErrorData(ErrorData.ErrorCode.INVALID_GENERAL_INTERNAL_ERROR));
			return;				
		}
		if (setMetaDataRequestResponse.getResponseType().equals(CommunicationManager.ResponseObjectFromServer.RESPONSE_TYPE.CONNECTION_ERROR)){
			notifyListenersOfErrorResponse(new ErrorData(ErrorData.ErrorCode.CONNECTION_ERROR));
			return;				
		}
		if (setMetaDataRequestResponse.getResponseType().equals(CommunicationManager.ResponseObjectFromServer.RESPONSE_TYPE.JSON_RESPONSE_PARSE_ERROR)){
			notifyListenersOfErrorResponse(new ErrorData(ErrorData.ErrorCode.INVALID_GENERAL_INTERNAL_ERROR));
			return;				
		}
		if (setMetaDataRequestResponse.getResponseType().equals(CommunicationManager.ResponseObjectFromServer.RESPONSE_TYPE.KNOWN_ERROR_FROM_SERVER)){
			notifyListenersOfErrorResponse(setMetaDataRequestResponse.getErrorData());
			return;				
		}		
		// Any other response type falls through, and the listener is never notified.
		if (setMetaDataRequestResponse.getResponseType().equals(CommunicationManager.ResponseObjectFromServer.RESPONSE_TYPE.OK)){
			//Success - adding the ring to the ring manager
			RingifySetMetaDataResponse ringifySetMetaDataResponse = (RingifySetMetaDataResponse) setMetaDataRequestResponse.getPojo();
			RingInfo ringInfo = new RingInfo();
			ringInfo.id = ringifySetMetaDataResponse.ringid;
			ringInfo.title = ringifySetMetaDataToSend.title;
			ringInfo.info = ringifySetMetaDataToSend.notes;
			ringInfo.imagesnum = ringifySetMetaDataToSend.imagesnum;
			// The status follows the declared imagesnum, not the length of the path array, so the
			// two can disagree.
			if (ringifySetMetaDataToSend.imagesnum == 0){
				//No images to upload - the ring gets the initial ring status
				ringInfo.status = _welnonexService.sharedPreferences().getInitialRingStatus();
			}
			else{
				//Mark the ring as being uploaded until the uploading is fully completed
				ringInfo.status = RingMetadata.RingStatus.BEING_LOADED.asNumber();
			}
			ringInfo.canshare = RingMetadata.NOT_IN_RING;
			RingsManager.getInstance().addRing(ringInfo);
			
			
			//If we don't have images to upload -notify the listener that the ring metadata is ready
			if ((listener != null) && (bitmapsPathsInInternalMemoryToUpload == null)){
				listener.onMetaDataReady();
			}
			
			//Continue to upload the images one by one
			if ((bitmapsPathsInInternalMemoryToUpload != null) && (ringifySetMetaDataResponse != null)){
				// The loop index i is sent as the image's position and reported back to the
				// listener.
				for (int i = 0; i < bitmapsPathsInInternalMemoryToUpload.length; i++){
					String compressFormatString = null;
					if (compressFormat == null){
						compressFormatString = COMPRESS_FORMAT.toString();
					}
					else{
						compressFormatString = compressFormat.toString();
					}
				
					RingifyUploadImageRequest ringifyUploadImageRequest = new RingifyUploadImageRequest(user.devID,
							user.uid,
							user.devToken,
							bitmapsPathsInInternalMemoryToUpload[i],
							compressFormatString, 
							RingifyUploadImageOrInstructionsResponse.class,
							ringifySetMetaDataResponse.ringinputid,
							i);
					// Any failed upload returns at once, leaving the cached ring in BEING_LOADED.
					Request.ResponseObjectToController uploadImageRequestResponse = RequestsQueue.sendSynchBitmapRequest(ringifyUploadImageRequest);
					if (uploadImageRequestResponse == null){
						notifyListenersOfErrorResponse(new ErrorData(ErrorData.ErrorCode.INVALID_GENERAL_INTERNAL_ERROR));
						return;					
					}
					if (uploadImageRequestResponse.getResponseType().equals(CommunicationManager.ResponseObjectFromServer.RESPONSE_TYPE.CONNECTION_ERROR)){
						//We had some connection error on data sending - notify the listener and return from the function  
						notifyListenersOfErrorResponse(new ErrorData(ErrorData.ErrorCode.CONNECTION_ERROR));
						return;
					}
					if (uploadImageRequestResponse.getResponseType().equals(CommunicationManager.ResponseObjectFromServer.RESPONSE_TYPE.JSON_RESPONSE_PARSE_ERROR)){
						//The response could not be parsed - thus this is an internal error  
						notifyListenersOfErrorResponse(new ErrorData(ErrorData.ErrorCode.INVALID_GENERAL_INTERNAL_ERROR));
						return;
					}
					// KNOWN_ERROR_FROM_SERVER and results other than OK or Duplicate notify the
					// listener and return from the function.
					if (uploadImageRequestResponse.getResponseType().equals(CommunicationManager.ResponseObjectFromServer.RESPONSE_TYPE.KNOWN_ERROR_FROM_SERVER)){
						notifyListenersOfErrorResponse(uploadImageRequestResponse.getErrorData());
						return;
					}
					if (uploadImageRequestResponse.getResponseType().equals(CommunicationManager.ResponseObjectFromServer.RESPONSE_TYPE.OK)){
						RingifyUploadImageOrInstructionsResponse ringifyUploadImageInstructionsResponse = (RingifyUploadImageOrInstructionsResponse) uploadImageRequestResponse.getPojo();
						//Success - continue to next image and notify on partial result success
						if (ringifyUploadImageInstructionsResponse.result.equals(SUCCESS_RESPONSE)){
							if (listener != null){
								listener.onImageUploaded(i);
							}
						}
						//This was a duplicate image - continue to the next image
						else if (ringifyUploadImageInstructionsResponse.result.equals(DUPLICATE)){
							if (listener != null){
								listener.onDuplicatedImage(i); //Notify about duplicated image 
							}
						}
						else{
							notifyListenersOfErrorResponse(new ErrorData(ErrorData.ErrorCode.INVALID_GENERAL_INTERNAL_ERROR));
							return;
						}
					}
				} //end for
			
				Logger.d("LOR", "Adding the ring being ringified");
				//All images were sent - mark the ring as being ringified
				ringInfo.status = RingMetadata.RingStatus.BEING_RINGIFIED.asNumber();
				// Reached only when no upload in the loop returned early.
				RingsManager.getInstance().updateRing(ringInfo);
			}
			// Listeners get the metadata response both with and without images.
			notifyListenersOfInfoRecevied(ringifySetMetaDataResponse);
		} 
	}
	
	
	/**
	 * Gets ringify instructions synchronously 
	 * 
	 * @param email - the email to send with the ringify instructions request
	 * @param listener - listener that will receive the response or error messages if failed
	 * @param user - user-related data
	 * 
	 * 
	 */
	public void ringifyInstructionsRequest(final String email, final IOnDataObjectReady listener, final User user){
		// Both the user and the email are needed to build the request.
		if ((user == null) || (email == null)){
			//This indicates must have been due to wrong data sent from the caller
			notifyListenersOfErrorResponse(new ErrorData(ErrorData.ErrorCode.INVALID_GENERAL_INTERNAL_ERROR));
			return;					
		}
		if (listener != null){
			List<IOnDataObjectReady> ringifyControllerCallback = new ArrayList<IOnDataObjectReady>();
			ringifyControllerCallback.add(listener);
			_callbacks = ringifyControllerCallback;					
		}
		RingifyInstructionsRequest ringifyInstructionsRequest = new RingifyInstructionsRequest(user.devID,
				user.uid,
				user.devToken,
				email);
		Request.ResponseObjectToController ringifyInstructionsResponse = RequestsQueue.sendSynchPojoRequest(ringifyInstructionsRequest);
		// Blocks the calling thread until the request completes; a null response is passed through
		// unchanged.
		notifyListenerAboutResponseFromServer(ringifyInstructionsResponse);
	}	
}
