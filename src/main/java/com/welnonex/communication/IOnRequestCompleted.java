package com.welnonex.communication;

import com.welnonex.communication.pojos.Pojo;

/**
 * Controller implement this interface in order to receive communication
 * results from the request
 */
public interface IOnRequestCompleted 
{
	/**
	 * This is called in case of response which includes pojo
	 * @param pojo The pojo
	 */
	public void dataReady(Pojo pojo);

	/**
	 * This is called in case of response with pojo where additional attached data is needed
	 * @param pojo The pojo
	 * @param controllerData The controllerData that was previously intended to be delivered with the response
	 */
	public void dataReady(Pojo pojo, ControllerRequestData controllerData);
	
	/**
	 * This is called in case of error response from the server
	 * @param errorData
	 */
	public void onErrorResponse(ErrorData errorData);
	
	/**
	 * This is called in case of connection error response
	 */
	public void onConnectionErrorResponse();
	
	/**
	 * This is called in case of error parsing the result json
	 */
	public void onErrorParsingTheResultJson();
}
