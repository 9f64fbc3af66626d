// Stand-in replacement for the app's backend server, which can't be had: one request as the app sends it (method, query, body).
package com.welnonex.backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The app puts everything but the JSON body in the query: devid, uid, token first, then the call's
 * own parameters. Values are form-encoded, except the raw "imageformat=image%2fjpeg" of image
 * uploads and the plainly concatenated GETs of images, which decode the same way here.
 */
public class Call
{
	final String _method;
	final String _path;
	final Map<String, String> _query;
	final byte[] _body;
	final String _contentType;

	/** Set by the server's check of devid/uid/token; null when the call went out without them. */
	Store.Device _device;
	Store.User _user;

	Call(String method, String path, Map<String, String> query, byte[] body, String contentType)
	{
		_method = method;
		_path = path;
		_query = query;
		_body = body == null ? new byte[0] : body;
		_contentType = contentType;
	}

	static Call read(HttpExchange exchange, String prefix) throws IOException
	{
		String path = exchange.getRequestURI().getRawPath();
		path = path.startsWith(prefix) ? path.substring(prefix.length()) : null;
		byte[] body;
		try (InputStream in = exchange.getRequestBody())
		{
			body = in.readAllBytes();
		}
		return new Call(exchange.getRequestMethod(), path, parseQuery(exchange.getRequestURI().getRawQuery()), body,
				exchange.getRequestHeaders().getFirst("Content-Type"));
	}

	/** "a=1&b&c=x%2By" gives a=1, b=null, c=x+y; the first occurrence of a name wins. */
	static Map<String, String> parseQuery(String rawQuery)
	{
		Map<String, String> query = new LinkedHashMap<>();
		if(rawQuery == null || rawQuery.isEmpty())
			return query;
		for(String pair : rawQuery.split("&"))
		{
			if(pair.isEmpty())
				continue;
			int eq = pair.indexOf('=');
			String name = decode(eq < 0 ? pair : pair.substring(0, eq));
			String value = eq < 0 ? null : decode(pair.substring(eq + 1));
			query.putIfAbsent(name, value);
		}
		return query;
	}

	private static String decode(String text)
	{
		try
		{
			return URLDecoder.decode(text, StandardCharsets.UTF_8);
		}
		catch(IllegalArgumentException e)
		{
			return text;
		}
	}

	public String param(String name)
	{
		return _query.get(name);
	}

	/** A present, non-blank parameter, else 100. */
	public String requiredParam(String name)
	{
		String value = _query.get(name);
		if(value == null || value.trim().isEmpty())
			throw new ApiError(ApiError.MISSING_PARAM, "Missing parameter " + name);
		return value.trim();
	}

	public long longParam(String name)
	{
		String value = requiredParam(name);
		try
		{
			return Long.parseLong(value);
		}
		catch(NumberFormatException e)
		{
			throw new ApiError(ApiError.MISSING_PARAM, "Parameter " + name + " is not a number");
		}
	}

	public long longParam(String name, long fallback)
	{
		String value = _query.get(name);
		if(value == null || value.trim().isEmpty())
			return fallback;
		try
		{
			return Long.parseLong(value.trim());
		}
		catch(NumberFormatException e)
		{
			return fallback;
		}
	}

	public int intParam(String name)
	{
		long value = longParam(name);
		if(value < Integer.MIN_VALUE || value > Integer.MAX_VALUE)
			throw new ApiError(ApiError.MISSING_PARAM, "Parameter " + name + " is out of range");
		return (int) value;
	}

	/** The JSON body, which must be an object; 100 when missing or unreadable. */
	public JsonNode json()
	{
		return json(ApiError.MISSING_PARAM);
	}

	public JsonNode json(int errorCode)
	{
		JsonNode node = null;
		try
		{
			if(_body.length > 0)
				node = Store.JSON.readTree(_body);
		}
		catch(IOException e)
		{
			node = null;
		}
		if(node == null || !node.isObject())
			throw new ApiError(errorCode, "The request body is not the expected JSON object");
		return node;
	}

	public byte[] body()
	{
		return _body;
	}

	public Store.User user()
	{
		return _user;
	}

	public Store.Device device()
	{
		return _device;
	}

	@Override
	public String toString()
	{
		return _method + " " + _path;
	}
}
