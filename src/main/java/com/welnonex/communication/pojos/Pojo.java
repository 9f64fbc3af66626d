/*
 * Base type for the JSON messages. serialize writes a subclass's public fields to a JSON string
 * with Jackson, and deserialize builds the requested subclass from a string. Both create a new
 * ObjectMapper on each call, and both log mapping failures and return null.
 */
package com.welnonex.communication.pojos;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.welnonex.logic.infrastructure.Logger;

import java.io.StringReader;
import java.io.StringWriter;

public abstract class Pojo
{
	final static String TAG = "POJO";

	public String serialize()
	{
		ObjectMapper json = new ObjectMapper();
		StringWriter stringWriter = new StringWriter();

		try
		{
			json.writeValue(stringWriter, this);
		}
		catch (Exception e)
		{
			Logger.e(TAG, e, "Failed to serialize " + this.getClass());
			return null;
		}

		return stringWriter.toString();
	}

	public static Pojo deserialize(String pojoJSON, Class<? extends Pojo> type)
	{
		Pojo returnedPojo = null;
		ObjectMapper json = new ObjectMapper();
		// pojoJSON must be non-null, because the StringReader is built before the try. The caller
		// casts the result to the requested type.
		StringReader stringReader = new StringReader(pojoJSON);

		try
		{
			returnedPojo = json.readValue(stringReader, type);
		} 
		catch (Exception e)
		{
			Logger.e(TAG, e, "Failed to deserialize " + type);
		}

		return returnedPojo;
	}
}
