/*
 * Downloads one ring image from the server as a Bitmap with a single blocking HTTP GET whose query
 * string carries the user, device, token, ring id, image index and size. sendGetRingImageRequest
 * builds the URL, runs the request and decodes the body stream straight into a Bitmap. It wraps
 * the outcome in a GetRingImageRequestResponse that holds either the bitmap or a connection-error
 * flag. Each call creates and shuts down its own client, so calls share no state.
 */
package com.welnonex.communication.requests;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.welnonex.WelnonexApplication;
import com.welnonex.logic.infrastructure.Logger;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class GetRingImageRequest
{
	private static final String METHOD_NAME = "ring/getRingImage";

	private static final String USER_ID_PARAM_NAME = "uid";
	private static final String DEVICE_ID_PARAM_NAME = "devid";
	private static final String TOKEN_PARAM_NAME = "token";
	private static final String RING_ID_PARAM_NAME = "ringid";
	private static final String IMAGE_INDEX_PARAM_NAME = "imageindex";
	private static final String IMAGE_SIZE_PARAM_NAME = "imagesize";

	/**
	 * The constant's name is written into the query string as is, so the server receives
	 * "thumbnail" or "full".
	 */
	public enum ImageSize
	{
		thumbnail,
		full
	}

	public final GetRingImageRequestResponse sendGetRingImageRequest(final String deviceId,
	                                                                 final String userId,
	                                                                 final String token,
	                                                                 final int ringId,
	                                                                 final int imageIndex,
	                                                                 final ImageSize size)
	{
		final HttpClient httpClient = new DefaultHttpClient();
		// Values are appended without escaping, in a fixed order; for example ringId 7, imageIndex
		// 0 and size full end the URL with "ringid=7&imageindex=0&imagesize=full".
		final HttpGet getRequest = new HttpGet(WelnonexApplication.getApplication().getServer() +
				METHOD_NAME + "?" + USER_ID_PARAM_NAME + "=" + userId + "&" + DEVICE_ID_PARAM_NAME + "=" + deviceId + "&" +
				TOKEN_PARAM_NAME + "=" + token + "&" + RING_ID_PARAM_NAME + "=" + ringId + "&" +
				IMAGE_INDEX_PARAM_NAME + "=" + imageIndex + "&" + IMAGE_SIZE_PARAM_NAME + "=" + size);

		GetRingImageRequestResponse getRingImageRequestResponse;

		try
		{
			final HttpResponse response = httpClient.execute(getRequest);

			// The whole stream is decoded before the finally block shuts the connection manager
			// down. decodeStream returns null for a body it cannot decode, which leaves the bitmap
			// null and the error flag false.
			final Bitmap responseBitmap = BitmapFactory.decodeStream(response.getEntity().getContent());

			getRingImageRequestResponse = new GetRingImageRequestResponse();
			getRingImageRequestResponse._bitmap = responseBitmap;
		}
		catch (IOException e)
		{
			// Only an IOException counts as a connection error, so callers should check
			// getIsConnectionError before they use getBitmap.
			getRingImageRequestResponse = new GetRingImageRequestResponse();
			getRingImageRequestResponse._isConnectionError = true;
			Logger.catchAll(e);
		}
		finally
		{
			httpClient.getConnectionManager().shutdown();
		}

		return getRingImageRequestResponse;
	}

	public static final class GetRingImageRequestResponse
	{
		private Bitmap _bitmap = null;
		private boolean _isConnectionError = false;

		public Bitmap getBitmap()
		{
			return _bitmap;
		}

		public boolean getIsConnectionError()
		{
			return _isConnectionError;
		}
	}
}
