/*
 * User details response whose public fields are bound by Jackson's default field detection without
 * per-field annotations; it nests the email array and a UserMetaDataResponse, and skips unknown
 * keys.
 */
package com.welnonex.communication.pojos.getuserdetails;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.welnonex.communication.pojos.Pojo;
import com.welnonex.communication.pojos.getmetadata.UserMetaDataResponse;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GetUserDetailsResponse extends Pojo {

	public int uid;
	public String firstname;
	public String lastname;
	public String email;
	public UserEmail[] emails;
	public UserMetaDataResponse metadata;
}
