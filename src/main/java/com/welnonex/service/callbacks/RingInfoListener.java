/*
 * Callback that logs each arriving RingInfo. It can be bound to one ring id, and callers check
 * shouldNotifyThisListener before notifying it.
 */
package com.welnonex.service.callbacks;

import com.welnonex.communication.ErrorData;
import com.welnonex.communication.pojos.Pojo;
import com.welnonex.communication.pojos.RingInfo;
import com.welnonex.logic.infrastructure.Logger;
import com.welnonex.logic.infrastructure.Logger.LogLevel;

public class RingInfoListener extends IOnDataObjectReady {

	/**
	 * Null when built with the no-argument constructor, which makes the listener accept every
	 * ring.
	 */
	private Integer _ringIdToListenTo;
	/**
	 * Counts the non-null RingInfo objects this instance has received; the count only feeds the
	 * log line.
	 */
	private int DEBUG_totalRingsReceived = 0;

	public RingInfoListener() {

	}

	public RingInfoListener(int ringIdToListenTo) {
		_ringIdToListenTo = ringIdToListenTo;
	}

	@Override
	public void onDataObjectReady(Pojo dataObject) {
		try {
			RingInfo ringInfo = (RingInfo) dataObject;
			if (ringInfo != null) {
				DEBUG_totalRingsReceived++;
				Logger.log(LogLevel.DEBUG, "Received: ring_id: " + ringInfo.id + " ringInfo.lastupdate: " + ringInfo.lastupdate + " Total received so far: " + DEBUG_totalRingsReceived);
				// Yes, we got ringInfo data
				if (_ringIdToListenTo != null) {
					Logger.log(LogLevel.DEBUG, " Received specific: _ringIdToListenTo: " + _ringIdToListenTo + " ring_id: " + ringInfo.id + " ringInfo.lastupdate: " + ringInfo.lastupdate);
				}
			}
		} catch (Exception e) {
			Logger.e("Text", e, "Exception: RingInfoListener: onDataObjectReady");
		}
	}

	@Override
	public boolean shouldNotifyThisListener(int ringId) {
		// Example: a listener built with 42 returns true for 42 and false for 7. The int is boxed
		// for Integer.equals, so values compare by number, not by identity.
		return _ringIdToListenTo == null || _ringIdToListenTo.equals(ringId);

	}

	@Override
	public void onErrorResponse(ErrorData errorData) {

	}

}
