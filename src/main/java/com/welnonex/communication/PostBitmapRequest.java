package com.welnonex.communication;

import com.welnonex.communication.CommunicationManager.ResponseObjectFromServer;
import com.welnonex.communication.pojos.Pojo;

/**
 * Posts a bitmap from a file path instead of a pojo body. The pojo passed to the parent is null,
 * and runRequest is overridden, so PojoRequest's serialisation is never used here.
 */
public abstract class PostBitmapRequest extends PojoRequest
{
	private String _bitmapFilePath;

	/**
	 * Posting bitmap request
	 * @param devid
	 * @param uid
	 * @param token
	 * @param bitmapFilePath
	 * @param classToParseJsonResponse
	 */
	public PostBitmapRequest(String devid,String uid,String token,String bitmapFilePath,Class<? extends Pojo> classToParseJsonResponse)
	{
		super(devid, uid, token, null, classToParseJsonResponse);
		this._bitmapFilePath = bitmapFilePath;
		// Repeats the assignment already done by the PojoRequest constructor, with the same value.
		this._classToParseJsonResponse = classToParseJsonResponse;
	}

	@Override
	protected ResponseObjectFromServer runRequest()
	{

		ResponseObjectFromServer result = CommunicationManager.getResponse(this, this._bitmapFilePath);

		return result;
	}
	
	/**
	 * Overridden so that nothing is sent when there is no response class, matching FileRequest
	 * rather than PojoRequest.
	 */
	@Override
	protected ResponseObjectToController doRequest()
	{		
		ResponseObjectToController result = null;
		
		if(_classToParseJsonResponse == null)
		{
			//There is no pojo to receive the json, we shouldn't have gotten to this point
			result = null;
		}
		else
		{
			//Running the request
			ResponseObjectFromServer resultFromServer = this.runRequest();

			result = formResponseObjectFromRequestResult(resultFromServer, this._classToParseJsonResponse);
		}
		
		return result;
	}
}
