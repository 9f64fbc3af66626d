/*
 * Pairs an ErrorCode with a readable message for reporting failures to controllers.
 * ErrorCode.getErrorCode turns code strings received from the server into enum constants, and the
 * one-argument constructor then picks the matching text from the protected string constants. The
 * two-argument constructor skips that lookup and stores the caller's own text. Both fields are set
 * only at construction and are exposed through getters and a connection-error check.
 */
package com.welnonex.communication;

public class ErrorData
{
	protected final static String USER_BLOCKED = "11";
	/**
	 * Several constants share the same text (110 and 120, and 1040 and 1060), so a message alone
	 * cannot tell which code produced it.
	 */
	protected final static String SEND_CLIENT_DETAILS_110_STRING = "Missing informaiton";
	protected final static String SEND_CLIENT_DETAILS_111_STRING = "Error Message 111";
	
	protected final static String VALIDATE_PIN_120_STRING = "Missing informaiton";
	protected final static String VALIDATE_PIN_121_STRING_STRING = "There were too many failed attempts to enter this PIN. The PIN was removed.";
	protected final static String VALIDATE_PIN_INVALID_USER_STRING = "Invalid user";
	
	protected final static String UPDATE_USER_INFORMATION_130_STRING = "Invalid Data";
	protected final static String UPDATE_USER_INFORMATION_1060_STRING = "No permission";
	
	protected final static String GOT_NULL_OBJECT_MESSAGE = "Got null object";
	
	protected final static String UPDATE_ENTITY_1040_STRING = "No permission";
	protected final static String UPDATE_ENTITY_1041_STRING = "Read only";
	protected final static String UPDATE_ENTITY_1042_STRING = "Invalid data";
	protected final static String UPDATE_ENTITY_1043_STRING = "Unmatched data";
	protected final static String UPDATE_ENTITY_1044_STRING = "Oops...looks like the server failed to save this contact.Please try again later.";
	protected final static String UPDATE_ENTITY_1045_STRING = "Data modified";
	protected final static String UPDATE_ENTITY_1046_STRING = "MIssing Data";
	
	protected final static String CONNECTION_ERROR_STRING = "Connection Error";
	protected final static String JSON_PARSING_ERROR_STRING = "Json parsing Error";
	
	protected final static String RINGIMAGE_CONNECTION_ERROR_STRING = "Ring image connection error";
	protected final static String RINGIMAGE_SAVING_TO_FS_ERROR_STRING = "Ring image saving to FS Error";
	
	protected final static String DELETE_RING_FAILED_SAVING_TO_DB_CACHE_STRING = "Failed single transaction to update cache and DB";
	protected final static String DELETE_RING_NO_PERMISSION_STRING = "No Permission";
	
	protected final static String UPDATE_RING_ENTRY_USER_REMOVED_STRING = "User was removed from ring";

	/**
	 * Constants built with a string id carry that id; constants built with the no-argument
	 * constructor keep a null id. getErrorCode returns a constant only where its chain names it,
	 * as it does for DEACTIVATE_USER on "2", even though that constant has no id.
	 */
	public static enum ErrorCode
	{
		SEND_CLIENT_DETAILS_110_CODE("110"),
		SEND_CLIENT_DETAILS_111_CODE("111"),
		UPDATE_USER_INFORMATION_130_CODE("130"),
		/**
		 * The constant is named 1060, but its id and its lookup key in getErrorCode are both
		 * "160". Keep the two in step when changing either.
		 */
		UPDATE_USER_INFORMATION_1060_CODE("160"),
		GOT_NULL_OBJECT_CODE,
		UPDATE_ENTITY_1040_CODE("1040"),
		UPDATE_ENTITY_1041_CODE("1041"),
		UPDATE_ENTITY_1042_CODE("1042"),
		UPDATE_ENTITY_1043_CODE("1043"),
		UPDATE_ENTITY_1044_CODE("1044"),
		UPDATE_ENTITY_1045_CODE("1045"),
		UPDATE_ENTITY_1046_CODE("1046"),
		VALIDATE_PIN_120_CODE("120"),
		VALIDATE_PIN_121_CODE("121"),
		
		MISSING_PARAM_100_CODE("100"),
		INVALID_SHARE_LINK("101"),
		NO_PERMISSION("1031"),

		CONNECTION_ERROR,
		JSON_PARSING_ERROR,
		RINGIMAGE_CONNECTION_ERROR, 
		RINGIMAGE_SAVING_TO_FS_ERROR, 
		RINGIMAGE_NOT_IN_FS,
		
		DELETE_RING_FAILED_SAVING_TO_DB_CACHE, 
		DELETE_RING_NO_PERMISSION,
		
		UPDATE_RING_ENTRY_USER_REMOVED, 
		
		NO_USER, 
		FAILED_ADDING_REPORT_JOB, 
		DEACTIVATE_USER, 
		
		INVALID_GENERAL_INTERNAL_ERROR, 
		INTERNAL_ERROR_RINGIFY_UPLOAD_RING_ERROR;
		
		/**
		 * Server id string for this code, or null for constants declared without one.
		 */
		String _errorCodeId;
		
		ErrorCode()
		{}
		
		ErrorCode(String errorCodeId)
		{
			_errorCodeId = errorCodeId;
		}
		
		/**
		 * The lookup is a hand-written chain of exact, case-sensitive equals checks, not a scan of
		 * _errorCodeId, so a new constant with an id is not found until a branch is added here. A
		 * null id returns null. Any other unmatched string, such as " 110" with a leading space or
		 * "999", falls through to INVALID_GENERAL_INTERNAL_ERROR. For example, "1040" gives
		 * UPDATE_ENTITY_1040_CODE.
		 */
		public static ErrorCode getErrorCode(String errorCodeId)
		{
			ErrorCode errorCode = null;
			if(errorCodeId ==null)
				return errorCode;
			
			else if(errorCodeId.equals("110"))
				errorCode = SEND_CLIENT_DETAILS_110_CODE;
				
			else if(errorCodeId.equals("111"))
				errorCode = SEND_CLIENT_DETAILS_111_CODE;
			
			else if(errorCodeId.equals("100"))
				errorCode = MISSING_PARAM_100_CODE;
			
			else if(errorCodeId.equals("101"))
				errorCode = INVALID_SHARE_LINK;

			else if(errorCodeId.equals("120"))
				errorCode = VALIDATE_PIN_120_CODE;
			
			else if(errorCodeId.equals("121"))
				errorCode = VALIDATE_PIN_121_CODE;
			
			else if(errorCodeId.equals("130"))
				errorCode = UPDATE_USER_INFORMATION_130_CODE;
			
			else if(errorCodeId.equals("160"))
				errorCode = UPDATE_USER_INFORMATION_1060_CODE;
			
			else if(errorCodeId.equals("1031"))
				errorCode = NO_PERMISSION;
			
			else if(errorCodeId.equals("1040"))
				errorCode = UPDATE_ENTITY_1040_CODE;
			
			else if(errorCodeId.equals("1041"))
				errorCode = UPDATE_ENTITY_1041_CODE;
			
			else if(errorCodeId.equals("1042"))
				errorCode = UPDATE_ENTITY_1042_CODE;
			
			else if(errorCodeId.equals("1043"))
				errorCode = UPDATE_ENTITY_1043_CODE;
			
			else if(errorCodeId.equals("1044"))
				errorCode = UPDATE_ENTITY_1044_CODE;
			
			else if(errorCodeId.equals("1045"))
				errorCode = UPDATE_ENTITY_1045_CODE;
			
			else if(errorCodeId.equals("1046"))
				errorCode = UPDATE_ENTITY_1046_CODE;
			else if(errorCodeId.equals("2"))
				errorCode = DEACTIVATE_USER;
			
			else 
				errorCode = INVALID_GENERAL_INTERNAL_ERROR;
			
			return errorCode;
		}
	}
	
	/**
	 * Null when no text is supplied and the code has no case in the constructor's switch.
	 */
	private String _message;
	private ErrorCode _errorCode;
	
	/**
	 * Stores the given text as is, without the code's default message; either argument may be
	 * null.
	 */
	public ErrorData(ErrorCode errorCode, String errorMessage)
	{
		_errorCode = errorCode;
		_message = errorMessage;
	}
	
	public ErrorData(ErrorCode errorCode)
	{
		_errorCode = errorCode;
		// The guard is needed because a switch on a null enum throws NullPointerException. With a
		// null code, both fields stay null.
		if(_errorCode != null)
		{
			// Codes without a case here leave _message null, so getMessage and toString return
			// null for them. These include MISSING_PARAM_100_CODE, INVALID_SHARE_LINK,
			// NO_PERMISSION, RINGIMAGE_NOT_IN_FS, NO_USER, DEACTIVATE_USER and
			// INVALID_GENERAL_INTERNAL_ERROR.
			switch(_errorCode)
			{
				case SEND_CLIENT_DETAILS_110_CODE:
					_message = SEND_CLIENT_DETAILS_110_STRING;
					break;
					
				case SEND_CLIENT_DETAILS_111_CODE:
					_message = SEND_CLIENT_DETAILS_111_STRING;
					break;
					
				case VALIDATE_PIN_120_CODE:
					_message = VALIDATE_PIN_120_STRING;
					break;
					
				case UPDATE_USER_INFORMATION_130_CODE:
					_message = UPDATE_USER_INFORMATION_130_STRING;
					break;
					
				case UPDATE_USER_INFORMATION_1060_CODE:
					_message = UPDATE_USER_INFORMATION_1060_STRING;
					break;
					
				case UPDATE_ENTITY_1040_CODE:
					_message = UPDATE_ENTITY_1040_STRING;
					break;
					
				case UPDATE_ENTITY_1041_CODE:
					_message = UPDATE_ENTITY_1041_STRING;
					break;
	
				case UPDATE_ENTITY_1042_CODE:
					_message = UPDATE_ENTITY_1042_STRING;
					break;
					
				case UPDATE_ENTITY_1043_CODE:
					_message = UPDATE_ENTITY_1043_STRING;
					break;
				
				case UPDATE_ENTITY_1044_CODE:
					_message = UPDATE_ENTITY_1044_STRING;
					break;
					
				case UPDATE_ENTITY_1045_CODE:
					_message = UPDATE_ENTITY_1045_STRING;
					break;
					
				case UPDATE_ENTITY_1046_CODE:
					_message = UPDATE_ENTITY_1046_STRING;
					break;
					
				case GOT_NULL_OBJECT_CODE:
					_message = GOT_NULL_OBJECT_MESSAGE;
					break;
					
				case CONNECTION_ERROR:
					_message = CONNECTION_ERROR_STRING;
					break;
		
				case JSON_PARSING_ERROR:
					_message = JSON_PARSING_ERROR_STRING;
					break;
					
				case RINGIMAGE_CONNECTION_ERROR:
					_message = RINGIMAGE_CONNECTION_ERROR_STRING;
					break;
					
				case RINGIMAGE_SAVING_TO_FS_ERROR:
					_message = RINGIMAGE_SAVING_TO_FS_ERROR_STRING;
					break;
					
				case VALIDATE_PIN_121_CODE:
					_message = VALIDATE_PIN_121_STRING_STRING;
					break;
					
				case DELETE_RING_FAILED_SAVING_TO_DB_CACHE:
					_message = DELETE_RING_FAILED_SAVING_TO_DB_CACHE_STRING;
					break;
					
				case DELETE_RING_NO_PERMISSION:
					_message = DELETE_RING_NO_PERMISSION_STRING;
					break;
					
				case UPDATE_RING_ENTRY_USER_REMOVED:
					_message = UPDATE_RING_ENTRY_USER_REMOVED_STRING;
					break;
					
			}
		}
	}

	public String getMessage()
	{
		return _message;
	}

	public ErrorCode getErrorCode()
	{
		return _errorCode;
	}

	/**
	 * Identity comparison is enough for enum constants, and it returns false when the code is
	 * null.
	 */
	public boolean isConnectionError()
	{
		return ErrorCode.CONNECTION_ERROR == _errorCode;
	}

	/**
	 * Returns only the message text, not the code, and it can be null.
	 */
	@Override
	public String toString()
	{
		return _message;
	}
	
}
