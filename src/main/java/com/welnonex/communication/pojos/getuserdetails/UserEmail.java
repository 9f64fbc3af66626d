/*
 * One email entry of a user; verified is kept as a String rather than a boolean, and unlike its
 * siblings the class does not extend Pojo.
 */
package com.welnonex.communication.pojos.getuserdetails;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UserEmail {
	public int id;
	public String addr;
	public String verified;
}
