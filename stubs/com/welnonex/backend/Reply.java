// Stand-in replacement for the app's backend server, which can't be had: one HTTP answer (JSON, image bytes or a bare status).
package com.welnonex.backend;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;

import java.nio.charset.StandardCharsets;

public class Reply
{
	final int _status;
	final String _contentType;
	final byte[] _body;

	private Reply(int status, String contentType, byte[] body)
	{
		_status = status;
		_contentType = contentType;
		_body = body == null ? new byte[0] : body;
	}

	public static Reply json(JsonNode node)
	{
		try
		{
			return new Reply(200, "application/json; charset=utf-8", Store.JSON.writeValueAsBytes(node));
		}
		catch(JsonProcessingException e)
		{
			throw new IllegalStateException(e);
		}
	}

	public static Reply image(byte[] bytes)
	{
		return new Reply(200, "image/jpeg", bytes);
	}

	public static Reply error(ApiError error)
	{
		return new Reply(422, "text/plain; charset=utf-8", error.body().getBytes(StandardCharsets.UTF_8));
	}

	public static Reply status(int status)
	{
		return new Reply(status, "text/plain; charset=utf-8", null);
	}

	public int getStatus()
	{
		return _status;
	}

	public String text()
	{
		return new String(_body, StandardCharsets.UTF_8);
	}
}
