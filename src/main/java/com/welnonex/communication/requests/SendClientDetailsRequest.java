/*
 * Sends the device's client details with a POST to device/getDeviceIds and parses the reply as
 * ClientDetails. The constructor stores the six values supplied by the caller. getBasicGetParams
 * then returns its own parameter list in place of the inherited one, holding those values plus the
 * locale, model and client version read from DeviceUtils when the list is built.
 */
package com.welnonex.communication.requests;

import com.welnonex.communication.Request;
import com.welnonex.communication.pojos.ClientDetails;
import com.welnonex.utils.DeviceUtils;

import java.util.LinkedList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class SendClientDetailsRequest extends Request
{
	private static final String OSVER = "osver";
	private static final String OSTYPE = "ostype";
	private static final String UNIQUE_ID = "uniqueid";
	private static final String COUNTRY_CODE = "countrycode";
	private static final String PHONE_NUMBER = "phonenumber";
	private static final String CLIENT_VERSION = "clientversion";
	private static final String MODEL = "model";
	private static final String LOCALE = "locale";
	private static final String EMAIL = "email";


	private final String METHOD_URL = "device/getDeviceIds";

	private String _countryCode;
	private String _phoneNumber;
	private String _uniqueId;
	private String _ostype;
	private String _osver;
	private String _email;


	/**
	 * No super call with a device id, user id and token appears here, so the implicit no-argument
	 * Request constructor runs.
	 */
	public SendClientDetailsRequest(String countryCode, String phoneNumber, String uniqueId,String ostype,String osver,String email)
	{
		_requestMethod = RequestMethod.POST;
		_methodURL = METHOD_URL;

		_countryCode = countryCode;
		_phoneNumber = phoneNumber;
		_uniqueId = uniqueId;
		_ostype = ostype;
		_osver = osver;
		_email = email;
		_classToParseJsonResponse = ClientDetails.class;
	}

	@Override
	protected List<BasicNameValuePair> getBasicGetParams()
	{
		// Parameters are added in a fixed order, and a null field is passed through as a pair with
		// a null value rather than dropped.
		final List<BasicNameValuePair> basicParameters = new LinkedList<BasicNameValuePair>();

		//countryCode
		basicParameters.add(new BasicNameValuePair(COUNTRY_CODE, _countryCode));
		//phoneNumber
		basicParameters.add(new BasicNameValuePair(PHONE_NUMBER, _phoneNumber));
		//uniqueId
		basicParameters.add(new BasicNameValuePair(UNIQUE_ID, _uniqueId));
		//OSTYPE
		basicParameters.add(new BasicNameValuePair(OSTYPE, _ostype));
		//OSVER
		basicParameters.add(new BasicNameValuePair(OSVER, _osver));
		//Email
		basicParameters.add(new BasicNameValuePair(EMAIL, _email));
		//locale
		basicParameters.add(new BasicNameValuePair(LOCALE, DeviceUtils.getLanguage()));
		//model
		basicParameters.add(new BasicNameValuePair(MODEL, DeviceUtils.getDeviceString()));
		//clientversion
		basicParameters.add(new BasicNameValuePair(CLIENT_VERSION, DeviceUtils.getClientVersion()));



		return basicParameters;
	}
}
