/*
 * Ring request callback: success brings the ring bitmap, file path and ring id; failure brings
 * error data.
 */
package com.welnonex.service.callbacks;

import android.graphics.Bitmap;

import com.welnonex.communication.ErrorData;

public interface RingsRequestListener {
	public void onRingRequestSuccess(Bitmap ringImage, String filePath, int ringId);

	public void onRingRequestError(ErrorData errorData);
}
