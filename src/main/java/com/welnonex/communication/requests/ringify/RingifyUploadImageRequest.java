/*
 * Builds a POST that uploads one bitmap file to ringInput/uploadImage. Three extra parameters
 * identify the ring input, the image slot and the image's MIME type. The constructor stores the
 * input id, the slot index and the encoded MIME type, and getAdditionalGetParams later emits all
 * three together.
 */
package com.welnonex.communication.requests.ringify;

import com.welnonex.communication.PostBitmapRequest;
import com.welnonex.communication.Request;
import com.welnonex.communication.pojos.Pojo;
import com.welnonex.communication.pojos.ringify.RingifyUploadImageOrInstructionsResponse;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * Handles uploading a scanned bitmap file to the service
 */
public class RingifyUploadImageRequest extends PostBitmapRequest {

	// ---- METHOD URL ----
	private final String METHOD_URL = "ringInput/uploadImage";
	
	// ---- PROPERTY KEYS for REQUEST ----
	private static final String RING_INPUT_KEY="ringinputid";
	public static final String IMAGE_FORMAT_KEY = "imageformat";
	private static final String IMAGE_INDEX_KEY = "imageindex";
	
	private String _imageformat; 
	private int _ringinputid;
	private int _imageindex; 
	
	public RingifyUploadImageRequest(
			String devid, 
			String uid, 
			String token, 
			String bitmapFilePath, 
			String imageFormat,
			Class<? extends Pojo> classToParseJsonResponse,
			int ringinputid,
			int imageindex){
		super(devid, uid, token, bitmapFilePath, classToParseJsonResponse);
		
		_requestMethod = Request.RequestMethod.POST;
		
		_methodURL = METHOD_URL;
		
		// The slash of the MIME type is sent already percent-encoded, so "PNG" becomes
		// "image%2fpng". With a null format the field stays null, and the image format pair then
		// carries a null value.
		if(imageFormat != null)
			_imageformat = "image%2f" + imageFormat.toLowerCase();
		
		_ringinputid = ringinputid; 
		
		_imageindex = imageindex;  
		
		
		// Replaces the parse class given to the base constructor, so replies are read as
		// RingifyUploadImageOrInstructionsResponse whatever class the caller passed.
		_classToParseJsonResponse = RingifyUploadImageOrInstructionsResponse.class; 
		
	}

	@Override
	protected List<BasicNameValuePair> getAdditionalGetParams() {
		List<BasicNameValuePair> additionalGetRingInfoParams = new ArrayList<BasicNameValuePair>();
		
		additionalGetRingInfoParams.add(new BasicNameValuePair(RING_INPUT_KEY, String.valueOf(_ringinputid)));
		additionalGetRingInfoParams.add(new BasicNameValuePair(IMAGE_FORMAT_KEY, _imageformat));
		additionalGetRingInfoParams.add(new BasicNameValuePair(IMAGE_INDEX_KEY, String.valueOf(_imageindex)));
		
		return additionalGetRingInfoParams;
	}
}
