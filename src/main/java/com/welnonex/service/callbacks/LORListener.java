/*
 * Callback that only logs an arriving LOR: its last update and, when it carries ring metadata, the
 * ring count and each ring's id and last update. Error responses are ignored.
 */
package com.welnonex.service.callbacks;

import android.util.Log;

import com.welnonex.communication.ErrorData;
import com.welnonex.communication.pojos.LOR;
import com.welnonex.communication.pojos.Pojo;
import com.welnonex.communication.pojos.RingMetadata;
import com.welnonex.logic.infrastructure.Logger;
import com.welnonex.logic.infrastructure.Logger.LogLevel;

public class LORListener extends IOnDataObjectReady {

	@Override
	public void onDataObjectReady(Pojo dataObject) {
		// Any failure, such as a pojo of another type failing the cast, is caught and written to
		// the Android log, so it never reaches the caller.
		try {
			LOR lor = (LOR) dataObject;
			if (lor != null) {
				Logger.log(LogLevel.DEBUG, "LOR: received: lor.lastupdate: " + lor.lastupdate);
				// Null or empty metadata skips the per-ring logging, leaving only the lastupdate
				// line.
				if ((lor.ringsMetadata != null) && (lor.ringsMetadata.length > 0)) {
					Logger.log(LogLevel.DEBUG, "LOR: received: Total rings: lor.ringsMetadata.length: " + lor.ringsMetadata.length);
					for (RingMetadata ringMetaData : lor.ringsMetadata) {
						Logger.log(LogLevel.DEBUG, "Ring: Sent a request for ring id ringMetaData.id: " + ringMetaData.id + " ringMetaData: " + ringMetaData.lastupdate);
					}
				}
			}
		} catch (Exception e) {
			Log.e("Text", "LORListener: onDataObjectReady", e);
		}
	}

	@Override
	public void onErrorResponse(ErrorData errorData) {

	}

}
