package com.welnonex.communication;

import com.welnonex.communication.CommunicationManager.ResponseObjectFromServer;
import com.welnonex.communication.Request.ResponseObjectToController;
import com.welnonex.communication.pojos.LOR;
import com.welnonex.communication.pojos.Pojo;
import com.welnonex.communication.pojos.RingInfo;
import com.welnonex.communication.requests.GetListOfRingsRequest;
import com.welnonex.communication.requests.GetRingInfoRequest;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * This class gets ready requests, runs them through the communication manager
 * and passes the results to the controllers.
 * 
 */
public class RequestsQueue 
{
	/**
	 * A non-fair lock, so waiting threads are not served in arrival order. It is static and shared
	 * by every caller of lockLORRequest.
	 */
	private static Lock LOCK = new ReentrantLock(false);

	/**
	 * This method sends a LOR request to the server synchronically
	 * 
	 * @param getListOfRingsRequest
	 * @return
	 */
	public static LOR getLORRequest(GetListOfRingsRequest getListOfRingsRequest)
	{
		LOR result = null;

		// The cast assumes doLorRequest returns a LOR or null. Any other Pojo type would throw
		// ClassCastException here.
		result = (LOR) getListOfRingsRequest.doLorRequest(null);

		return result;
	}

	/**
	 * This method sends a RingInfo request to the server synchronically
	 */
	public static RingInfo getRingInfoReqeust(GetRingInfoRequest getRingInfoRequest)
	{
		RingInfo result = null;

		// The cast assumes doGetRingInfoRequest returns a RingInfo or null.
		result = (RingInfo)getRingInfoRequest.doGetRingInfoRequest(null);

		return result;
	}
	
	/**
	 * This method blocks until the LOR lock is acquired
	 */
	public static void lockLORRequest()
	{
		// Each call must be matched by unlockLORRequest on the same thread. The lock is reentrant,
		// so nested locking needs the same number of unlocks.
		LOCK.lock();
	}

	/**
	 * This method will unlock
	 */
	public static void unlockLORRequest()
	{
		// Throws IllegalMonitorStateException if the current thread does not hold the lock.
		LOCK.unlock();
	}
	
	/**
	 * Sending a synchronic request for posting file content
	 * @param request
	 * @return
	 */
	public static ResponseObjectToController sendSynchZipFileRequest(FileRequest request)
	{
		ResponseObjectToController response = request.doRequest();
		return response;
	}
	
	/**
	 * Sending a synchronic request for posting bitmap content
	 * @param request
	 * @return
	 */
	public static ResponseObjectToController sendSynchBitmapRequest(PostBitmapRequest request)
	{
		ResponseObjectToController response = request.doRequest();
		return response;
	}
	
	/**
	 * Sending a synchronic pojo request, using a pojo object as a post body
	 * @param request
	 * @return
	 */
	public static ResponseObjectToController sendSynchPojoRequest(PojoRequest request)
	{
		ResponseObjectToController response = request.doRequest();
		return response;
	}

	/**
	 * Sending a request and notifying the controller with the result
	 * @param request
	 * @param onRequestCompleted
	 */
	public static void sendAsynchPojoRequest(PojoRequest request, IOnRequestCompleted onRequestCompleted)
	{
		ResponseObjectToController response = request.doRequest();
		notifyResponseToController(response, null, false, onRequestCompleted);
	}
	
	/**
	 * Sending a request and notifying the controller with the result, with controller data attached
	 * @param request
	 * @param onRequestCompleted
	 * @param requestData
	 */
	public static void sendAsynchPojoRequest(PojoRequest request, IOnRequestCompleted onRequestCompleted, ControllerRequestData requestData)
	{
		ResponseObjectToController response = request.doRequest();
		notifyResponseToController(response, requestData, true, onRequestCompleted);
	}
	
	/**
	 * Sending a request with the given pojo as json and notifying the controller with the result
	 * @param request
	 * @param pojoToSendAsJason
	 * @param onRequestCompleted
	 */
	public static void sendAsynchPojoRequest(Request request, Pojo pojoToSendAsJason, IOnRequestCompleted onRequestCompleted)
	{
		ResponseObjectToController response = request.doRequest(pojoToSendAsJason);
		notifyResponseToController(response, null, false, onRequestCompleted);
	}
	
	/**
	 * Sending a request with the given pojo as json and notifying the controller with the result, with controller data attached
	 * @param request
	 * @param pojoToSendAsJason
	 * @param onRequestCompleted
	 * @param requestData
	 */
	public static void sendAsynchPojoRequest(Request request, Pojo pojoToSendAsJason, IOnRequestCompleted onRequestCompleted, ControllerRequestData requestData)
	{
		ResponseObjectToController response = request.doRequest(pojoToSendAsJason);
		notifyResponseToController(response, requestData, true, onRequestCompleted);
	}

	/**
	 * Passes the result to the controller, together with the request data when requested.
	 * @param resultObjectToController
	 */
	protected static void notifyResponseToController(ResponseObjectToController resultObjectToController, ControllerRequestData requestData, boolean toPassRequestData, IOnRequestCompleted onRequestCompleted)
	{		
		if(onRequestCompleted == null || resultObjectToController == null || resultObjectToController == null)
			return;
		
		if(resultObjectToController.getResponseType().equals(ResponseObjectFromServer.RESPONSE_TYPE.OK))
		{
			if(toPassRequestData)
				onRequestCompleted.dataReady(resultObjectToController._pojo, requestData);
			else
				onRequestCompleted.dataReady(resultObjectToController._pojo);
		}
		else if(resultObjectToController.getResponseType().equals(ResponseObjectFromServer.RESPONSE_TYPE.KNOWN_ERROR_FROM_SERVER))
		{
			// The controller receives whatever ErrorData the server response carried, and may need
			// to handle a null message.
			onRequestCompleted.onErrorResponse(resultObjectToController.getErrorData());
		}
		else if(resultObjectToController.getResponseType().equals(ResponseObjectFromServer.RESPONSE_TYPE.CONNECTION_ERROR))
		{
			onRequestCompleted.onConnectionErrorResponse();
		}
		else if(resultObjectToController.getResponseType().equals(ResponseObjectFromServer.RESPONSE_TYPE.JSON_RESPONSE_PARSE_ERROR))
		{
			onRequestCompleted.onErrorParsingTheResultJson();
		}
	}

}
