/*
 * Sends blocking HTTP requests built from a Request and folds each outcome into a
 * ResponseObjectFromServer. Every method is static and no instance state is used. URLs come from
 * getRequestURL or its imageformat variant, which place host, method name and query parameters in
 * order. The three getResponse overloads share one shape: open an HttpURLConnection with timeouts
 * and JSON Accept headers, optionally write a body (a UTF-8 string, a streamed image file or a
 * buffered zip file), then read the reply through readResponse. IOExceptions are caught and
 * reported through the response type and ErrorData rather than thrown.
 */
package com.welnonex.communication;

import com.welnonex.communication.CommunicationManager.ResponseObjectFromServer.RESPONSE_TYPE;
import com.welnonex.communication.Request.RequestMethod;
import com.welnonex.logic.infrastructure.Logger;
import com.welnonex.logic.infrastructure.Logger.LogLevel;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.LinkedList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public abstract class CommunicationManager {

	// ==================================
	// Fields
	// ==================================

	// Private constants:
	private static final String		CACHE_CONTROL_HEADER_VALUE			= "no-cache";
	private static final String		CONTENT_TYPE_HEADER_VALUE			= "application/json; charset=utf-8";
	/**
	 * Sent by the image upload overload in place of the JSON content type.
	 */
	private static final String		CONTENT_TYPE_JEPG_IMAGE_HEADER_VALUE			= "image%2fjpeg";
	private static final String		CONTENT_TYPE_HEADER_KEY				= "Content-Type";

	private static final String		CONTENT_TYPE_ZIP_HEADER_VALUE ="application/x-zip-compressed;name=";

	
	private static final String		ACCEPT_HEADER_KEY					= "Accept";
	private static final String		ACCEPT_HEADER_VALUE					= "application/json";
	private static final String		CACHE_CONTROL_HEADER_KEY			= "Cache-Control";
	private static final String		ENCODING							= "UTF-8";
	/**
	 * In milliseconds, applied separately to connecting and to each blocking read, so a slow
	 * server can hold one call longer than 30 seconds in total.
	 */
	private static final int		CONNECTION_TIMEOUT					= 30000;

	protected static String			_methodURL							= null;

	// ==================================
	// Nested Data Types
	// ==================================

	public static class ResponseObjectFromServer {
		/**
		 * Left null by the constructors; the enclosing class's getResponse methods fill them
		 * directly, _resultJson with the raw body on OK and _errorData with the parsed server
		 * error.
		 */
		protected String				_resultJson;
		protected ErrorData				_errorData;
		protected RESPONSE_TYPE			_responseType;

		public enum RESPONSE_TYPE {
			OK,
			CONNECTION_ERROR,
			KNOWN_ERROR_FROM_SERVER,
			JSON_RESPONSE_PARSE_ERROR
		}

		public ResponseObjectFromServer() {
			super();
		}

		/**
		 * Shallow copy that shares the ErrorData reference; a null argument yields an object whose
		 * three fields are all null.
		 */
		public ResponseObjectFromServer(ResponseObjectFromServer other) {
			super();
			if (other != null) {
				_resultJson = other._resultJson;
				_errorData = other._errorData;
				_responseType = other._responseType;
			}
		}

		public String getResultJson() {
			return _resultJson;
		}

		public ErrorData getErrorData() {
			return _errorData;
		}

		public RESPONSE_TYPE getResponseType() {
			return _responseType;
		}
	}

	// ==================================
	// Private Methods
	// ==================================

	private static String readResponse(InputStream inputStream) {
		// Line terminators are dropped, so "a\nb" comes back as "ab", and bytes are decoded with
		// the platform default charset. The stream is closed after a full read; a null stream or
		// any read failure gives null.
		String result;
		if (inputStream != null) {
			try {
				StringBuilder sb = new StringBuilder();
				BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream), 1000);
				String line = reader.readLine();
				while (line != null) {
					sb.append(line);
					line = reader.readLine();
				}
				inputStream.close();
				result = sb.toString();
			} catch (IOException e) {
				Logger.catchAll(e);
				result = null;
			}
		} else {
			result = null;
		}
		return result;
	}

	// ==================================
	// Connection and action (All these
	// methods are blocking)
	// ==================================
	protected static String getRequestURL(Request request) {

		// Basic parameters come first, then additional ones, all form-encoded as UTF-8 and joined
		// by "&": host "h/", method "m", a=1 and b=2 give "h/m?a=1&b=2". With no parameters the
		// URL ends in a bare "?".
		String url = request.getHost() + request.getMethodName() + "?";

		List<NameValuePair> new_params = new LinkedList<NameValuePair>();
		List<BasicNameValuePair> params = request.getBasicGetParams();
		if (params != null && params.size() > 0) {
			for (BasicNameValuePair bnvp : params) {
				new_params.add((NameValuePair) bnvp);
			}
		}
		List<BasicNameValuePair> additionalParams = request.getAdditionalGetParams();
		if (additionalParams != null && additionalParams.size() > 0) {
			for (BasicNameValuePair bnvp : additionalParams) {
				new_params.add((NameValuePair) bnvp);
			}
		}
		return url + URLEncodedUtils.format(new_params, "utf-8");
	}
	
	protected static String getRequestURLWithoutEncodingImageFormat(Request request) {

		// Only the additional parameters are checked for imageformat; basic ones are always
		// encoded. Each imageformat pair lands right after "?" with a trailing "&", ahead of every
		// encoded pair, so basic a=1 plus imageformat=image/jpeg gives
		// "h/m?imageformat=image/jpeg&a=1", and with no other pairs the URL ends in "&".
		String url = request.getHost() + request.getMethodName() + "?";

		List<NameValuePair> new_params = new LinkedList<NameValuePair>();
		List<BasicNameValuePair> params = request.getBasicGetParams();
		if (params != null && params.size() > 0) {
			for (BasicNameValuePair bnvp : params) {
				new_params.add((NameValuePair) bnvp);
			}
		}
		List<BasicNameValuePair> additionalParams = request.getAdditionalGetParams();
		if (additionalParams != null && additionalParams.size() > 0) {
			for (BasicNameValuePair bnvp : additionalParams) {

				// imageformat is appended as is, without URL-encoding its value (keeps the "/")
				if (bnvp.getName().equals("imageformat")) {
					url = url + bnvp.getName() + "=" + bnvp.getValue() + "&";
				} else {
					new_params.add((NameValuePair) bnvp);
				}
			}
		}
		return url + URLEncodedUtils.format(new_params, "utf-8");
	}
	
	public static void trustAllCertificates(){
		// Install an SSL context that uses the platform's default certificate validation
		SSLContext sc;
		try {
		    // Replaces the JVM-wide default factory used by every later HttpsURLConnection; on
		    // failure the exception is printed and the previous factory stays in place.
		    sc = SSLContext.getInstance("SSL");
		    sc.init(null, null, new SecureRandom());
		    HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
		} catch (Exception e) {
		    System.out.println(e);
		}
	}

	/**
	 * Sends dataParameters as the body with the request's method and parameters. The result is OK
	 * with the raw body, KNOWN_ERROR_FROM_SERVER with ErrorData when the server answers 422, or
	 * CONNECTION_ERROR for any other IOException.
	 */
	public static ResponseObjectFromServer getResponse(String dataParameters, Request request) {
		// A log tag in 0..99999 taken from the clock, e.g. 1234567 ms gives 34567; calls in the
		// same millisecond, or exactly 100 seconds apart, share it.
		int taskNumber = (int) (System.currentTimeMillis() % 100000);
		OutputStream os = null;
		HttpURLConnection conn = null;
		InputStream is = null;
		ResponseObjectFromServer responseObjectFromServer = new ResponseObjectFromServer();

		String urlString = getRequestURL(request);

		String result = null;
		// Stays 999 when the status cannot be read, which keeps such failures off the 422 branch.
		int responseCode = 999;

		Logger.log(LogLevel.INFO, "Request " + taskNumber + ": " + urlString);

		try {
			URL url = new URL(urlString);
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(CONNECTION_TIMEOUT);
			conn.setReadTimeout(CONNECTION_TIMEOUT);
			conn.setRequestMethod(request._requestMethod.toString());
			conn.setDoInput(true);
			// getOutputStream needs doOutput set, so a body can be written only for methods other
			// than GET.
			if (request._requestMethod.equals(RequestMethod.GET)) {
				conn.setDoOutput(false);
			} else {
				conn.setDoOutput(true);
			}

			conn.addRequestProperty(ACCEPT_HEADER_KEY, ACCEPT_HEADER_VALUE);
			conn.addRequestProperty(CACHE_CONTROL_HEADER_KEY, CACHE_CONTROL_HEADER_VALUE);
			conn.addRequestProperty(CONTENT_TYPE_HEADER_KEY, CONTENT_TYPE_HEADER_VALUE);
			
			// A null dataParameters sends no body; otherwise the text goes out as UTF-8 bytes and
			// is logged under the same task number.
			if(dataParameters != null){
				byte[] bytesToSendInPostBody;
				try {
					bytesToSendInPostBody = dataParameters.getBytes(ENCODING);
					os = conn.getOutputStream();
					os.write(bytesToSendInPostBody);
					Logger.log(LogLevel.INFO, "Request " + taskNumber + " data: " + dataParameters);
				} catch (UnsupportedEncodingException e) {
					Logger.catchAll(e);
				}
			}
			is = conn.getInputStream();
			// Reaching this line means getInputStream did not throw, which HttpURLConnection does
			// for error statuses of 400 and up.
			result = readResponse(is);
			responseObjectFromServer._resultJson = result;
			responseObjectFromServer._responseType = RESPONSE_TYPE.OK;
			Logger.log(LogLevel.INFO, "Response " + taskNumber + ": OK (" + conn.getResponseCode() + " " + conn.getResponseMessage() + ")");

		} catch (IOException e) {
			try {
				responseCode = conn.getResponseCode();
				Logger.log(LogLevel.ERROR, "Response " + taskNumber + ":response code: " + conn.getResponseCode() + "; response message: " + conn.getResponseMessage() + "Exception:" + e.toString());
			} catch (IOException ex) {
				Logger.e(ex,"Response " + taskNumber + ":Could not event get response code from response!");
			}
			// Only 422 replies get a parsed ErrorData; any other status, or an unreadable one, is
			// reported as CONNECTION_ERROR without ErrorData.
			if(responseCode == 422){
				InputStream ise  = conn.getErrorStream();
				String errorResult = readResponse(ise);
				String errorCodeString = null;
				String errorMessageString = null;
				ErrorData errorData = null;
				if (errorResult != null) {
					// The error body is split at its first space: "E17 bad name" gives code "E17"
					// and message "bad name", while "E17" alone, or "E17 " with nothing after the
					// space, gives a null message. A null body leaves both null.
					int firstSpaceIndex = errorResult.indexOf(" ");
					if (firstSpaceIndex < 0) {
						firstSpaceIndex = errorResult.length();
					}
					if(firstSpaceIndex <= errorResult.length())
					{
						errorCodeString = errorResult.subSequence(0, firstSpaceIndex).toString();
					}
					if(firstSpaceIndex +1 < errorResult.length())
					{
						errorMessageString = errorResult.subSequence(firstSpaceIndex +1,errorResult.length()).toString();
					}
				}

				// Without a message, only the error code is passed to ErrorData.
				if(errorMessageString == null)
				{
					errorData = new ErrorData(ErrorData.ErrorCode.getErrorCode(errorCodeString));
				}
				else
				{
					errorData = new ErrorData(ErrorData.ErrorCode.getErrorCode(errorCodeString),errorMessageString);
				}

				Logger.log(LogLevel.INFO, "Response " + taskNumber + ": " + errorResult);

				responseObjectFromServer._errorData = errorData;
				responseObjectFromServer._responseType = RESPONSE_TYPE.KNOWN_ERROR_FROM_SERVER;
			}
			else{
				responseObjectFromServer._responseType = RESPONSE_TYPE.CONNECTION_ERROR;
			}

		} finally {
			// Runs on success and failure alike; the reply stream is closed by readResponse after
			// a full read.
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					Logger.catchAll(e);
				}
			}
		}

		return responseObjectFromServer;
	}

	/**
	 * Uploads the file at the given path as the body, with imageformat left unencoded in the URL.
	 * Unlike the first overload, any failure whose status can be read counts as
	 * KNOWN_ERROR_FROM_SERVER with only an error code; CONNECTION_ERROR is set just when reading
	 * the status itself throws.
	 */
	public static ResponseObjectFromServer getResponse(Request request, String bitmapToUploadInFS) {
		int taskNumber = (int) (System.currentTimeMillis() % 100000);
		OutputStream os = null;
		HttpURLConnection conn = null;
		ResponseObjectFromServer responseObjectFromServer = new ResponseObjectFromServer();

		String urlString = getRequestURLWithoutEncodingImageFormat(request);

		String result = null;

		Logger.log(LogLevel.INFO, "Request " + taskNumber + ": " + urlString);

		try {

			URL url = new URL(urlString);
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(CONNECTION_TIMEOUT);
			conn.setReadTimeout(CONNECTION_TIMEOUT);
			conn.setRequestMethod(request._requestMethod.toString());
			conn.setDoInput(true);
			if (request._requestMethod.equals(RequestMethod.GET)) {
				conn.setDoOutput(false);
			} else {
				conn.setDoOutput(true);
			}
			conn.setRequestProperty(ACCEPT_HEADER_KEY, ACCEPT_HEADER_VALUE);
			conn.setRequestProperty(CACHE_CONTROL_HEADER_KEY, CACHE_CONTROL_HEADER_VALUE);
			// setRequestProperty replaces any earlier value for the key rather than adding
			// another.
			conn.setRequestProperty( "Content-Type",CONTENT_TYPE_JEPG_IMAGE_HEADER_VALUE);
			
            File file = null;
            // A null path sends no body.
            if(bitmapToUploadInFS != null){
            	try{
            		file = new File(bitmapToUploadInFS);
            	}
            	catch(Exception e){
            		Logger.catchAll(e);
            	}
            }
			
            if(file != null){
				os = conn.getOutputStream();
				FileInputStream fis = new FileInputStream(file);
				// Chunks are sized by available() and capped at 1024 bytes: a 2500-byte file goes
				// out as 1024, 1024 and 452, after which available() is 0, the zero-length read
				// returns 0 and the loop ends. An empty file sends nothing.
				int bytesAvailable = fis.available();
				int maxBufferSize = 1024;
				int bufferSize = Math.min(bytesAvailable, maxBufferSize);
				byte[] buffer = new byte[bufferSize];

				int bytesRead = fis.read(buffer, 0, bufferSize);

				while (bytesRead > 0)
				{
					try {
						try {
							os.write(buffer, 0, bufferSize);
						} catch (OutOfMemoryError e) {
							// An OutOfMemoryError during a write is logged and the loop moves on
							// to the next chunk.
							Logger.catchAll(e);
						}
						bytesAvailable = fis.available();
						bufferSize = Math.min(bytesAvailable, maxBufferSize);
						bytesRead = fis.read(buffer, 0, bufferSize);
					} catch (Exception e) {
						// Upload aborted: the response is returned without a response type
						Logger.catchAll(e);
						fis.close();
						return responseObjectFromServer;
					}

				}
				os.flush();
				fis.close();
            }
            
			InputStream is = conn.getInputStream();

			result = readResponse(is);
			responseObjectFromServer._resultJson = result;
			responseObjectFromServer._responseType = RESPONSE_TYPE.OK;

			Logger.log(LogLevel.INFO, "Response " + taskNumber + ": OK");
		} catch (IOException e) {
			try {
				Logger.w(e,"response code: " + conn.getResponseCode() + "; response message: " + conn.getResponseMessage());

				InputStream ise  = conn.getErrorStream();
				String errorResult = readResponse(ise);

				String errorCodeString = null;
				if (errorResult != null) {
					// An empty error body leaves the code null; otherwise the text before the
					// first space is the code, e.g. "E17 bad name" gives "E17".
					String[] errorResultSplitted = errorResult.split(" ");
					if(errorResult != null && errorResult.length()>0){
						errorCodeString = errorResultSplitted[0];
					}
				}
				ErrorData errorData = new ErrorData(ErrorData.ErrorCode.getErrorCode(errorCodeString));
				Logger.log(LogLevel.INFO, "Response " + taskNumber + ": " + errorResult);

				responseObjectFromServer._errorData = errorData;
				responseObjectFromServer._responseType = RESPONSE_TYPE.KNOWN_ERROR_FROM_SERVER;
			} catch (IOException ex) {
				// Logs the original upload exception, not the one from reading the status.
				Logger.e(e, "While trying to read connection state");
				responseObjectFromServer._responseType = RESPONSE_TYPE.CONNECTION_ERROR;
			}

		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					Logger.catchAll(e);
				}
			}
		}
		return responseObjectFromServer;
	}

	/**
	 * Sends a whole file as a zip attachment, reading it entirely into memory and writing it in
	 * one call; output is always enabled. Error handling matches the path-based overload.
	 */
	public static ResponseObjectFromServer getResponse(Request request, File fileToSend) {
		int taskNumber = (int) (System.currentTimeMillis() % 100000);
		OutputStream os = null;
		HttpURLConnection conn = null;
		InputStream is = null;
		ResponseObjectFromServer responseObjectFromServer = new ResponseObjectFromServer();

		String urlString = getRequestURL(request);

		String result = null;

		Logger.log(LogLevel.INFO, "Request " + taskNumber + ": " + urlString);

		try {

			URL url = new URL(urlString);
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(CONNECTION_TIMEOUT);
			conn.setReadTimeout(CONNECTION_TIMEOUT);
			conn.setRequestMethod(request._requestMethod.toString());
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.addRequestProperty(ACCEPT_HEADER_KEY, ACCEPT_HEADER_VALUE);
			conn.addRequestProperty(CACHE_CONTROL_HEADER_KEY, CACHE_CONTROL_HEADER_VALUE);
			// The attachment name is the local time as yy-MM-dd-HH-mm-ss plus "-android.zip",
			// quoted after name= in the Content-Type, so two uploads within the same second get
			// the same name.
			String formattedDate = new SimpleDateFormat("yy-MM-dd-HH-mm-ss").format(new java.util.Date());
			String name = formattedDate + "-android.zip";
			conn.addRequestProperty(CONTENT_TYPE_HEADER_KEY, CONTENT_TYPE_ZIP_HEADER_VALUE+ "\"" + name + "\"");
	
            // A null file sends no body.
            if(fileToSend != null){
				os = conn.getOutputStream();
				FileInputStream fis = new FileInputStream(fileToSend);
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				// read returns -1 only at end of file; each chunk of up to 1024 bytes is copied
				// with its real length readNum.
				for (int readNum; (readNum = fis.read(buffer)) != -1;) {
					bos.write(buffer, 0, readNum);
					bos.flush();
					buffer = new byte[1024];
				}
				os.write(bos.toByteArray());
				os.flush();
				bos.close();
				fis.close();
            }
            
			is = conn.getInputStream();

			result = readResponse(is);
			responseObjectFromServer._resultJson = result;
			responseObjectFromServer._responseType = RESPONSE_TYPE.OK;

			Logger.log(LogLevel.INFO, "Response " + taskNumber + ": OK");
		} catch (IOException e) {
			try {
				Logger.w(e,"response code: " + conn.getResponseCode() + "; response message: " + conn.getResponseMessage());

				InputStream ise  = conn.getErrorStream();
				String errorResult = readResponse(ise);

				String errorCodeString = null;
				if (errorResult != null) {
					String[] errorResultSplitted = errorResult.split(" ");
					if(errorResult != null && errorResult.length()>0){
						errorCodeString = errorResultSplitted[0];
					}
				}
				ErrorData errorData = new ErrorData(ErrorData.ErrorCode.getErrorCode(errorCodeString));
				Logger.log(LogLevel.INFO, "Response " + taskNumber + ": " + errorResult);

				responseObjectFromServer._errorData = errorData;
				responseObjectFromServer._responseType = RESPONSE_TYPE.KNOWN_ERROR_FROM_SERVER;
			} catch (IOException ex) {
				Logger.e(e, "While trying to read connection state");
				responseObjectFromServer._responseType = RESPONSE_TYPE.CONNECTION_ERROR;
			}

		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					Logger.catchAll(e);
				}
			}
		}
		return responseObjectFromServer;
	}
}
