/*
 * Uploads one file through CommunicationManager and parses the server's JSON reply into the
 * configured Pojo class.
 */
package com.welnonex.communication;

import com.welnonex.communication.CommunicationManager.ResponseObjectFromServer;
import com.welnonex.communication.pojos.Pojo;

import java.io.File;

public abstract class FileRequest extends Request
{
	private File _file;
	
	public FileRequest(String devid,String uid,String token,File zipFile,Class<? extends Pojo> classToParseJsonResponse)
	{
		super(devid,uid,token);
		
		this._file = zipFile;
		this._classToParseJsonResponse = classToParseJsonResponse;
	}
	
	protected ResponseObjectFromServer runRequest()
	{
		ResponseObjectFromServer result = CommunicationManager.getResponse(this, this._file);
		
		return result;
	}
	
	protected ResponseObjectToController doRequest()
	{		
		ResponseObjectToController result = null;
		
		// With no response class, this returns null before any network call, so the file is never
		// sent; PojoRequest, by contrast, sends first.
		if(_classToParseJsonResponse == null)
		{
			//There is no pojo to receive the json, we shouldn't have gotten to this point
			result = null;
		}
		else
		{
			//Running the request
			ResponseObjectFromServer resultFromServer = this.runRequest();

			// Parse failures come back in the result as JSON_RESPONSE_PARSE_ERROR, not as
			// exceptions.
			result = formResponseObjectFromRequestResult(resultFromServer, this._classToParseJsonResponse);
		}
		
		return result;
	}
}
