/*
 * Downloads a board post's content as a bitmap with one blocking GET, without going through the
 * Request base class. doRequest builds the query URL by hand, logs a copy with the token masked
 * and decodes the body only on HTTP 200. Any other status, or an IOException, yields null; the
 * stream and the client's connection manager are released in every case.
 */
package com.welnonex.communication.requests;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.welnonex.WelnonexApplication;
import com.welnonex.logic.infrastructure.Logger;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class GetBoardPostContentRequest
{
	private static final String USER_ID_PARAM_NAME = "uid";
	private static final String DEVICE_ID_PARAM_NAME = "devid";
	private static final String TOKEN_PARAM_NAME = "token";
	private static final String POST_ID = "postId";

	private static final String METHOD_NAME = "board/getPostContent";

	public final Bitmap doRequest( String devid, String uid, String token,
			String postId )
	{
		HttpClient httpClient = new DefaultHttpClient();
		long tid = 0;
		// A short id ties each request log line to its response lines: the current millis modulo
		// 100000, in the range 0 to 99999. For example, 1234567 ms gives 34567.
		tid = System.currentTimeMillis() % 100000;
		String address = "";

		address = WelnonexApplication.getApplication().getServer();

		// The server address is joined directly to board/getPostContent, so it must end with a
		// slash.
		String urlString = address + METHOD_NAME + "?" + USER_ID_PARAM_NAME
				+ "=" + uid + "&" + DEVICE_ID_PARAM_NAME + "=" + devid + "&"
				+ TOKEN_PARAM_NAME + "=" + token + "&" + POST_ID + "=" + postId;

		// same URL with the token masked, for logging
		String logUrlString = address + METHOD_NAME + "?" + USER_ID_PARAM_NAME
				+ "=" + uid + "&" + DEVICE_ID_PARAM_NAME + "=" + devid + "&"
				+ TOKEN_PARAM_NAME + "=***&" + POST_ID + "=" + postId;

		Bitmap bitmap = null;
		InputStream resultInputStream = null;
		HttpGet getRequest = new HttpGet( urlString );
		try
		{
			HttpResponse response = null;
			Logger.log( Logger.LogLevel.INFO, "Request " + tid + ": "
					+ logUrlString );
			response = httpClient.execute( getRequest );
			if ( response.getStatusLine().getStatusCode() != 200 )
			{
				Logger.log( Logger.LogLevel.INFO, "Response " + tid + ": "
						+ response.getStatusLine().toString() );
				bitmap = null;
			}
			else
			{
				resultInputStream = response.getEntity().getContent();
				// decodeStream returns null when the bytes are not a decodable image, so a 200
				// response can still give null.
				bitmap = BitmapFactory.decodeStream( resultInputStream );
			}
		}
		catch ( IOException e )
		{
			Logger.e( e, "Response " + tid + ": FAILED" );
		}
		finally
		{
			if ( resultInputStream != null )
			{
				try
				{
					resultInputStream.close();
				}
				catch ( IOException e )
				{
					Logger.e( e, "Response " + tid + ": close failed" );
				}
			}
			// Shut down in finally, so the connection is released the same way after success, a
			// non-200 status or an IOException.
			httpClient.getConnectionManager().shutdown();
		}

		return bitmap;
	}
}
