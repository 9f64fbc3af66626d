/*
 * Fetches the list of rings from the server while holding a queue lock, merges it into
 * RingsManager and notifies the given callbacks with RingsManager's merged list. The request
 * carries the last update time kept in shared preferences. getLor hands out the locally held list
 * without making any request.
 */
package com.welnonex.logic.controllers;

import com.welnonex.communication.ErrorData;
import com.welnonex.communication.ErrorData.ErrorCode;
import com.welnonex.communication.RequestsQueue;
import com.welnonex.communication.pojos.LOR;
import com.welnonex.communication.requests.GetListOfRingsRequest;
import com.welnonex.logic.infrastructure.Logger;
import com.welnonex.logic.infrastructure.Logger.LogLevel;
import com.welnonex.ring.LorUpdateListener;
import com.welnonex.ring.RingsManager;
import com.welnonex.service.WelnonexService;
import com.welnonex.service.callbacks.IOnDataObjectReady;

import java.util.List;

public class LORController extends SynchController {

	public LORController(WelnonexService welnonexService ) {
		_welnonexService = welnonexService;
	}

	// this should block
	public void sendListOfRingsRequest(List<IOnDataObjectReady> ringsInfoCallbacks, String devid, String uid, String token) {
		
		// Callbacks are set before the checks, so the error path below notifies them too.
		_callbacks = ringsInfoCallbacks;
		try{
			// The request is skipped only when all three credentials are null, and it is still
			// sent when just some of them are null.
			if (devid == null && uid == null && token == null) {
				notifyListenersOfErrorResponse(new ErrorData(ErrorCode.INVALID_GENERAL_INTERNAL_ERROR));
			}else {
				
				// The lock is released in the finally block, which also covers exceptions thrown
				// after this point.
				RequestsQueue.lockLORRequest();
	
				// The stored last-update time is sent as a decimal string, so 1500 becomes "1500".
				long lorLastUpdate = _welnonexService.sharedPreferences().getLorLastUpdateTime();
				
				Logger.log(LogLevel.DEBUG, "LorProblem: LorController: SendingLor: lorLastUpdate: " + lorLastUpdate);
				
				//block the thread
				String lorLastUpdateString = String.valueOf(lorLastUpdate);
				GetListOfRingsRequest getListOfRingsRequest = new GetListOfRingsRequest( devid ,  uid ,  token ,  lorLastUpdateString);
			
				LOR lor = RequestsQueue.getLORRequest(getListOfRingsRequest);
				
				//will update data in ring manager
				RingsManager.getInstance().updateRingsListFromServer(lor);
				
				//update data from ring manager ! we should be called after all rings are updated
				notifyListenersOfInfoRecevied(RingsManager.getInstance().getLor());
			}

		}catch(Exception e){
			// Exceptions are only logged, so a failure inside the try sends no error callback.
			Logger.catchAll(e);
		}
		finally {
			RequestsQueue.unlockLORRequest();
		}

	}


	public void getLor(LorUpdateListener listener) {
		
		// Reads RingsManager's current list, and the listener receives it even if no request has
		// run yet.
		LOR localLor = RingsManager.getInstance().getLor();

		if (listener != null ){
			listener.onLorChanged( localLor);
		}

	}
	
}
