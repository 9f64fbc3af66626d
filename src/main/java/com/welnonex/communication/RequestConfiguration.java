package com.welnonex.communication;

/**
 * This class contains some important configuration for the requests 
 *
 */
public class RequestConfiguration 
{
	/**
	 * The server host
	 */
	public static String HOST = "https://api.service.example/V0.4/";
}
