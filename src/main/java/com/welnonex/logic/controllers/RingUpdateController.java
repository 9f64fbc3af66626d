package com.welnonex.logic.controllers;

import com.welnonex.cache.ObjectsCache;
import com.welnonex.communication.ControllerRequestData;
import com.welnonex.communication.ErrorData;
import com.welnonex.communication.RequestsQueue;
import com.welnonex.communication.pojos.Pojo;
import com.welnonex.communication.pojos.RingInfo;
import com.welnonex.communication.pojos.User;
import com.welnonex.communication.pojos.ringupdate.ResultResponse;
import com.welnonex.communication.pojos.ringupdate.UpdateRingToSend;
import com.welnonex.communication.requests.DeleteRingRequest;
import com.welnonex.communication.requests.UpdateRingRequest;
import com.welnonex.logic.infrastructure.Logger;
import com.welnonex.service.WelnonexService;
import com.welnonex.service.callbacks.IOnDataObjectReady;

import java.util.ArrayList;
import java.util.List;

/**
 * Controller for performing requests for updating items in an existing ring
 *
 */
public class RingUpdateController extends AsynchController {
	
	/**
	 * Compared case-insensitively against the status field of the server response; any other
	 * status skips the local cache change but still reaches the listeners.
	 */
	private static final String SUCCESS_RESPONSE = "OK";
	
	public RingUpdateController(WelnonexService welnonexService){
		setWelnonexService(welnonexService);
	}
	
	/**
	 * The annotation sits before the Javadoc, so the Javadoc is not attached to the method.
	 */
	@Override
	/**
	 * Received response for the request from server - inform listeners about the result
	 */
	public void dataReady(Pojo resultPojoFromRequest, ControllerRequestData requestDataSent){
		// Without the request data the cache cannot be updated, so listeners get an internal error
		// and never see the server result.
		if (requestDataSent == null){
			onErrorResponse(new ErrorData(ErrorData.ErrorCode.INVALID_GENERAL_INTERNAL_ERROR));
			return;
		}
		ControllerRequestData.RequestType requestTypeSent = requestDataSent.getRequestType();
		if (requestTypeSent == null){
			onErrorResponse(new ErrorData(ErrorData.ErrorCode.INVALID_GENERAL_INTERNAL_ERROR));
			return;
		}
		// A null result pojo reaches no listener at all, neither as data nor as an error.
		if (resultPojoFromRequest != null){
			// The cast throws ClassCastException if the server returns any other pojo type; the
			// null check on the next line can never be false here.
			ResultResponse deleteAndUpdateRingResponse = (ResultResponse) resultPojoFromRequest;
			// With no objects cache set, every request type skips the local update and goes
			// straight to the listeners.
			if ((deleteAndUpdateRingResponse != null) && (_objectsCache != null)){
				//If this was a delete ring request - delete the ring locally
				if (requestTypeSent.equals(ControllerRequestData.RequestType.DELETE_RING)){
					// Only UpdateRingRequestData carries the ring id needed for the local delete.
					if (!UpdateRingRequestData.class.isAssignableFrom(requestDataSent.getClass())){
						onErrorResponse(new ErrorData(ErrorData.ErrorCode.INVALID_GENERAL_INTERNAL_ERROR));
						return;
					}
					//Success - saving the changes in the client cache
					if (deleteAndUpdateRingResponse.status.equalsIgnoreCase(SUCCESS_RESPONSE)){
						try{
							// The ring id is a String; a non-numeric id makes Integer.valueOf
							// throw NumberFormatException, which is caught below and reported as a
							// failed cache save.
							_welnonexService.ringsManager().deleteRing(Integer.valueOf(((UpdateRingRequestData)requestDataSent)._ringId));
						} 
						 catch (Exception e) 
						{
							// After a failed local delete the listener gets only this error, never
							// the server's success result.
							onErrorResponse(new ErrorData(ErrorData.ErrorCode.DELETE_RING_FAILED_SAVING_TO_DB_CACHE));
							Logger.catchAll(e);
							return;							
						}
					}
				}
				//This was an update ring request
				else if (requestTypeSent.equals(ControllerRequestData.RequestType.UPDATE_RING)){
					// Only UpdateRingRequestData carries the UpdateRingToSend used to update the
					// cached ring.
					if (!UpdateRingRequestData.class.isAssignableFrom(requestDataSent.getClass())){
						onErrorResponse(new ErrorData(ErrorData.ErrorCode.INVALID_GENERAL_INTERNAL_ERROR));
						return;
					}
					//Success - saving the changes in the client cache 
					if (deleteAndUpdateRingResponse.status.equalsIgnoreCase(SUCCESS_RESPONSE)){
						try{
							UpdateRingRequestData updateRingRequestData = (UpdateRingRequestData) requestDataSent;
							// A request built without an UpdateRingToSend, such as the delete
							// constructor, has nothing to apply locally.
							if ((updateRingRequestData == null) || (updateRingRequestData._updateRingToSend == null)){
								onErrorResponse(new ErrorData(ErrorData.ErrorCode.INVALID_GENERAL_INTERNAL_ERROR));
								return;
							}
							// All five fields are passed through as sent, including nulls for
							// fields the caller left unset.
							_welnonexService.ringsManager().updateRingData(updateRingRequestData._updateRingToSend.ringid,
									updateRingRequestData._updateRingToSend.publicname,
									updateRingRequestData._updateRingToSend.privatename,
									updateRingRequestData._updateRingToSend.notes,
									updateRingRequestData._updateRingToSend.status);
						} catch (ObjectsCache.FailedSingleTransactionException e) {
							// The same error code as a failed delete is reported for a failed
							// update.
							onErrorResponse(new ErrorData(ErrorData.ErrorCode.DELETE_RING_FAILED_SAVING_TO_DB_CACHE));
                            Logger.catchAll(e);
							return;
						}
					}
				}
				//This was an update ring settings request
				else if (requestTypeSent.equals(ControllerRequestData.RequestType.UPDATE_RING_SETTINGS)){
					if (!UpdateRingRequestData.class.isAssignableFrom(requestDataSent.getClass())){
						onErrorResponse(new ErrorData(ErrorData.ErrorCode.INVALID_GENERAL_INTERNAL_ERROR));
						return;
					}
					//Success - saving the changes in the client cache 
					if (deleteAndUpdateRingResponse.status.equalsIgnoreCase(SUCCESS_RESPONSE)){
						try{
							UpdateRingRequestData updateRingRequestData = (UpdateRingRequestData) requestDataSent;
							if ((updateRingRequestData == null) || (updateRingRequestData._updateRingToSend == null)){
								onErrorResponse(new ErrorData(ErrorData.ErrorCode.INVALID_GENERAL_INTERNAL_ERROR));
								return;
							}
							UpdateRingToSend originalRequest = updateRingRequestData._updateRingToSend;
							// The permissions are passed as strings and stay null when the caller
							// passed RingInfo.SETTING_NOT_SET.
							_welnonexService.ringsManager().updateRingSettings(originalRequest.ringid, originalRequest.ringEditPermission,
									originalRequest.ringSharePermission);
						} catch (ObjectsCache.FailedSingleTransactionException e) {
							onErrorResponse(new ErrorData(ErrorData.ErrorCode.DELETE_RING_FAILED_SAVING_TO_DB_CACHE));
                            Logger.catchAll(e);
							return;
						}
					}
				}	
				//This was an update ring request for remove user from a ring
				else if (requestTypeSent.equals(ControllerRequestData.RequestType.UPDATE_RING_REMOVE_USER)){
					if (!UpdateRingRequestData.class.isAssignableFrom(requestDataSent.getClass())){
						onErrorResponse(new ErrorData(ErrorData.ErrorCode.INVALID_GENERAL_INTERNAL_ERROR));
						return;
					}
					//Success - saving the changes in the client cache 
					if (deleteAndUpdateRingResponse.status.equalsIgnoreCase(SUCCESS_RESPONSE)){
						try{
							UpdateRingRequestData updateRingRequestData = (UpdateRingRequestData) requestDataSent;
							if ((updateRingRequestData == null) || (updateRingRequestData._updateRingToSend == null)){
								onErrorResponse(new ErrorData(ErrorData.ErrorCode.INVALID_GENERAL_INTERNAL_ERROR));
								return;
							}
							UpdateRingToSend originalRequest = updateRingRequestData._updateRingToSend;
							// removeUsers always holds exactly one id when it comes from
							// sendUpdateRingRemoveUserRequest.
							_welnonexService.ringsManager().removeRingUsers(originalRequest.ringid, originalRequest.removeUsers);
						} catch (ObjectsCache.FailedSingleTransactionException e) {
							onErrorResponse(new ErrorData(ErrorData.ErrorCode.DELETE_RING_FAILED_SAVING_TO_DB_CACHE));
                            Logger.catchAll(e);
							return;
						}
					}
				}	
			}
			// Reached for successful, non-OK and unrecognised request types alike, once no earlier
			// step has returned.
			super.dataReady(resultPojoFromRequest);
		}
	}
	
	/**
	 * Ask to delete a ring from the system <br>
	 * This operation is asynchronous and upon finish the listener will be called
	 * 
	 * @param ringID - ring ID to delete
	 * 
	 * @param listener - listener to return the result to
	 * 
	 * @param user - user-related data
	 * 
	 * @param objectsCache - the object cache in which we save created and updated objects
	 * 
	 * 
	 */
	public void sendDeleteRingRequest(final String ringID, final ObjectsCache objectsCache, final IOnDataObjectReady listener, final User user){
		// The request needs the user's device id, uid and token; without them nothing is sent.
		if (user == null){
			//This indicates must have been due to wrong data sent from the caller 
			notifyListenersOfErrorResponse(new ErrorData(ErrorData.ErrorCode.INVALID_GENERAL_INTERNAL_ERROR));
			return;				
		}
		// A new listener replaces all previous callbacks. With a null listener, the callbacks from
		// an earlier request stay in place.
		if (listener != null){
			List<IOnDataObjectReady> ringUpdateControllerCallback = new ArrayList<IOnDataObjectReady>();
			ringUpdateControllerCallback.add(listener);
			_callbacks = ringUpdateControllerCallback;					
		}
		// Stored on the controller, so the latest request's cache is the one dataReady writes to.
		_objectsCache = objectsCache;
		DeleteRingRequest deleteRingRequest = new DeleteRingRequest(user.devID,
				user.uid,
				user.devToken,
				ringID);
		// Only the ring id is kept for the reply, because dataReady deletes by id.
		RequestsQueue.sendAsynchPojoRequest(deleteRingRequest, null, this, new UpdateRingRequestData(ringID, ControllerRequestData.RequestType.DELETE_RING));					
	}
	
	
	/**
	 * Ask to update a ring data <br>
	 * This operation is asynchronous and upon finish the listener will be called
	 * 
	 * @param ringID - ring ID to update
	 * 
	 * @param publicName - public name for the ring
	 * 
	 * @param privateName - private name for the ring
	 *               
	 * @param notes - notes for the ring			          
	 * 
	 * @param status - status for the ring to be set to
	 * 
	 * @param listener - listener to return the result to
	 * 
	 * @param user - user-related data
	 * 
	 * @param objectsCache - the object cache in which we save created and updated objects
	 * 
	 * 
	 */
	public void sendUpdateRingRequest(final String ringID, final String publicName, final String privateName,
			 final String notes, final String status, final ObjectsCache objectsCache, final IOnDataObjectReady listener, final User user){
		if (user == null){
			//This indicates must have been due to wrong data sent from the caller 
			notifyListenersOfErrorResponse(new ErrorData(ErrorData.ErrorCode.INVALID_GENERAL_INTERNAL_ERROR));
			return;				
		}
		if (listener != null){
			List<IOnDataObjectReady> ringUpdateControllerCallback = new ArrayList<IOnDataObjectReady>();
			ringUpdateControllerCallback.add(listener);
			_callbacks = ringUpdateControllerCallback;					
		}
		_objectsCache = objectsCache;
		UpdateRingToSend updateRingToSend = new UpdateRingToSend();
		updateRingToSend.ringid = ringID;
		updateRingToSend.publicname = publicName;
		updateRingToSend.privatename = privateName;
		updateRingToSend.notes = notes;
		updateRingToSend.status = status;
		UpdateRingRequest updateRingRequest = new UpdateRingRequest(user.devID,
				user.uid,
				user.devToken);
		// The same UpdateRingToSend object is both sent and kept for dataReady, so the cache gets
		// exactly the values that were sent.
		RequestsQueue.sendAsynchPojoRequest(updateRingRequest, updateRingToSend, this, new UpdateRingRequestData(updateRingToSend,  ControllerRequestData.RequestType.UPDATE_RING));					
	}
	
	
	/**
	 * Ask to update a ring settings  <br>
	 * This operation is asynchronous and upon finish the listener will be called
	 * 
	 * @param ringID - ring ID to update
	 * 
	 * @param ringEditPermission - permission of who is allowed to edit ring
	 * 				If RingInfo.SETTING_NOT_SET - the edit permission is not set in the request      
	 * 
	 * @param ringSharePermission - permission of who is allowed to share the ring
	 * 				If RingInfo.SETTING_NOT_SET - the share permission is not set in the request       
	 * 
	 * @param listener - listener to return the result to
	 * 
	 * @param user - user-related data
	 * 
	 * @param objectsCache - the object cache in which we save created and updated objects
	 * 
	 * 
	 */
	public void sendUpdateRingSettingsRequest(final String ringID, final int ringEditPermission, final int ringSharePermission, 
			final ObjectsCache objectsCache, final IOnDataObjectReady listener, final User user){
		if (user == null){
			//This indicates must have been due to wrong data sent from the caller 
			notifyListenersOfErrorResponse(new ErrorData(ErrorData.ErrorCode.INVALID_GENERAL_INTERNAL_ERROR));
			return;				
		}
		if (listener != null){
			List<IOnDataObjectReady> ringUpdateControllerCallback = new ArrayList<IOnDataObjectReady>();
			ringUpdateControllerCallback.add(listener);
			_callbacks = ringUpdateControllerCallback;					
		}
		_objectsCache = objectsCache;
		UpdateRingToSend updateRingToSend = new UpdateRingToSend();
		updateRingToSend.ringid = ringID;
		//Only if changes to the settings were required, perform them
		if (ringEditPermission!= RingInfo.SETTING_NOT_SET){
			updateRingToSend.ringEditPermission = Integer.toString(ringEditPermission);
		}
		if (ringSharePermission!= RingInfo.SETTING_NOT_SET){
			updateRingToSend.ringSharePermission = Integer.toString(ringSharePermission);
		}
		UpdateRingRequest updateRingRequest = new UpdateRingRequest(user.devID,
				user.uid,
				user.devToken);
		RequestsQueue.sendAsynchPojoRequest(updateRingRequest, updateRingToSend, this, new UpdateRingRequestData(updateRingToSend,  ControllerRequestData.RequestType.UPDATE_RING_SETTINGS));					
	}	
	
	
	/**
	 * Ask to remove a user from a ring 
	 * This operation is asynchronous and upon finish the listener will be called
	 * 
	 * @param ringID - ring ID to update
	 * 
	 * @param userToRemove - user to remove from the ring
	 *                         
	 * @param listener - listener to return the result to
	 * 
	 * @param user - user-related data
	 * 
	 * @param objectsCache - the object cache in which we save created and updated objects
	 * 
	 * 
	 */
	public void sendUpdateRingRemoveUserRequest(final String ringID, final long userToRemove, final ObjectsCache objectsCache,
			final IOnDataObjectReady listener,final  User user){
		if (user == null){
			//This indicates must have been due to wrong data sent from the caller 
			notifyListenersOfErrorResponse(new ErrorData(ErrorData.ErrorCode.INVALID_GENERAL_INTERNAL_ERROR));
			return;				
		}
		if (listener != null){
			List<IOnDataObjectReady> ringUpdateControllerCallback = new ArrayList<IOnDataObjectReady>();
			ringUpdateControllerCallback.add(listener);
			_callbacks = ringUpdateControllerCallback;					
		}
		_objectsCache = objectsCache;
		UpdateRingToSend updateRingToSend = new UpdateRingToSend();
		updateRingToSend.ringid = ringID;
		// Wrapped in an array because removeUsers holds a list of user ids.
		long userToRemoveArray[] = new long[1];
		userToRemoveArray[0] = userToRemove;
		 updateRingToSend.removeUsers = userToRemoveArray;
		UpdateRingRequest updateRingRequest = new UpdateRingRequest(user.devID,
				user.uid,
				user.devToken);
		RequestsQueue.sendAsynchPojoRequest(updateRingRequest, updateRingToSend, this, new UpdateRingRequestData(updateRingToSend,  ControllerRequestData.RequestType.UPDATE_RING_REMOVE_USER));					
	}	
	
	/**
	 * Ask to finish create a ring after creating a ring and getting ring ID <br>
	 * This operation is asynchronous and upon finish the listener will be called
	 * 
	 * @param ringID - ring ID to finish creating
	 * 
	 * @param publicName - public name for the ring
	 * 
	 * @param privateName - private name for the ring
	 * 
	 * @param listener - listener to return the result to
	 * 
	 * @param user - user-related data
	 * 
	 * @param objectsCache - the object cache in which we save created and updated objects
	 * 
	 * 
	 */
	public void sendFinishGroupCreateRequest(final String ringID, final String publicName, final String privateName, final ObjectsCache objectsCache,
			 final IOnDataObjectReady listener, final User user){
		if (user == null){
			//This indicates must have been due to wrong data sent from the caller 
			notifyListenersOfErrorResponse(new ErrorData(ErrorData.ErrorCode.INVALID_GENERAL_INTERNAL_ERROR));
			return;				
		}
		if (listener != null){
			List<IOnDataObjectReady> ringUpdateControllerCallback = new ArrayList<IOnDataObjectReady>();
			ringUpdateControllerCallback.add(listener);
			_callbacks = ringUpdateControllerCallback;					
		}
		_objectsCache = objectsCache;
		UpdateRingToSend updateRingToSend = new UpdateRingToSend();
		updateRingToSend.ringid = ringID;
		updateRingToSend.publicname = publicName;
		updateRingToSend.privatename = privateName;
		// Sent as UPDATE_RING, so on success dataReady also writes status "0" to the cached ring.
		updateRingToSend.status = "0";  //Initial status of a newly created ring
		UpdateRingRequest updateRingRequest = new UpdateRingRequest(user.devID,
				user.uid,
				user.devToken);
		RequestsQueue.sendAsynchPojoRequest(updateRingRequest, updateRingToSend, this, new UpdateRingRequestData(updateRingToSend,  ControllerRequestData.RequestType.UPDATE_RING));					
	}		
	
	
	/**
	 * Holds the ring id for deletes, or the sent UpdateRingToSend for updates; dataReady reads
	 * whichever the request type needs.
	 */
	private static class UpdateRingRequestData extends ControllerRequestData{
		private String _ringId;
		private UpdateRingToSend _updateRingToSend;
		
		/**
		 * This constructor sets neither field, so update handlers in dataReady report an internal
		 * error for it.
		 */
		public UpdateRingRequestData(ControllerRequestData.RequestType requestType) {
			super(requestType);
		}
		
		public UpdateRingRequestData(String ringId, ControllerRequestData.RequestType requestType) {
			super(requestType);
			_ringId = ringId;
		}
		
		public UpdateRingRequestData(UpdateRingToSend updateRingToSend, ControllerRequestData.RequestType requestType){
			super(requestType);
			_updateRingToSend = updateRingToSend;
		}

	}

}
