package com.welnonex.communication.pojos;

/**
 * AddRing JSON POJO
 */
public class AddRing extends Pojo
{
	/**
	 * Initialize a new instance of AddRing class,
	 */
	public AddRing()
	{

	}

	/**
	 * The share key to join
	 */
	public String sharekey;
}
