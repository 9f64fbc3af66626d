package com.welnonex.service.callbacks;

import com.welnonex.communication.ErrorData;
import com.welnonex.communication.pojos.Pojo;

/**
 * Callback for a single response object or an error.
 */
public abstract class IOnDataObjectReady {
	public abstract void onDataObjectReady(Pojo dataObject);

	public abstract void onErrorResponse(ErrorData errorData);

	// This is in order for us to allow some listener to listen only to specific ring_id.
	public boolean shouldNotifyThisListener(int ringId) {
		// By default every listener is notified for every ring id.
		return true;
	}

}
