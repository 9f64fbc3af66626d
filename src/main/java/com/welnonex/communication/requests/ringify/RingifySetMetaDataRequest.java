package com.welnonex.communication.requests.ringify;

import com.welnonex.communication.PojoRequest;
import com.welnonex.communication.Request;
import com.welnonex.communication.pojos.ringify.RingifySetMetaDataResponse;
import com.welnonex.communication.pojos.ringify.RingifySetMetaDataToSend;

/**
 * Calls the Ringify 'setMetaDataJson' API passing in the given metadata
 */
public class RingifySetMetaDataRequest extends PojoRequest{
	
	// ---- METHOD URL ----
	private final String METHOD_URL = "ringInput/setMetaDataJson";
	
	/**
	 * Constructor
	 * @param devid - device id
	 * @param uid - user id
	 * @param token - security token value
	 * @param ringifySetMetaDataToSend - Pojo to send to the API; when null the request method and URL are left unset
	 */
	public RingifySetMetaDataRequest(
			String devid, 
			String uid, 
			String token, 
			RingifySetMetaDataToSend ringifySetMetaDataToSend) { 
		
		// The pojo is handed to the base class even when null, so only the method and URL depend
		// on it.
		super(devid, uid, token, ringifySetMetaDataToSend, RingifySetMetaDataResponse.class);
		
		// With no metadata the request has no method or URL, so it cannot reach the
		// setMetaDataJson endpoint.
		if(ringifySetMetaDataToSend == null){
			return;
		}
		
		_requestMethod = Request.RequestMethod.POST;
		
		_methodURL = METHOD_URL;
		
	}

}
