// Stand-in replacement for the app's backend server, which can't be had: an error answered as HTTP 422 "<code> <message>".
package com.welnonex.backend;

/**
 * A refusal the app knows how to read: the code is one of the app's ErrorData.ErrorCode ids, the
 * message follows after one space (the app shows it for some codes, e.g. 111 and 1031).
 */
public class ApiError extends RuntimeException
{
	private static final long serialVersionUID = 1L;

	public static final int DEACTIVATED = 2;
	public static final int MISSING_PARAM = 100;
	public static final int INVALID_SHARE_LINK = 101;
	public static final int WRONG_PHONE = 110;
	public static final int USER_BLOCKED = 111;
	public static final int WRONG_PIN = 120;
	public static final int TOO_MANY_ATTEMPTS = 121;
	public static final int INVALID_USER_DATA = 130;
	public static final int NO_PERMISSION = 1031;
	public static final int ENTITY_NO_PERMISSION = 1040;
	public static final int ENTITY_READ_ONLY = 1041;
	public static final int ENTITY_INVALID_DATA = 1042;
	public static final int ENTITY_UNMATCHED = 1043;
	public static final int ENTITY_MODIFIED = 1045;
	public static final int ENTITY_MISSING_DATA = 1046;

	private final int _code;

	public ApiError(int code, String message)
	{
		super(message == null || message.isEmpty() ? "Error" : message);
		_code = code;
	}

	public int getCode()
	{
		return _code;
	}

	/** The 422 body: code, one space, message (the app splits at the first space). */
	public String body()
	{
		return _code + " " + getMessage();
	}
}
