/*
 * Top-level change response that combines four sections, each parsed on its own with its own
 * lastupdate value: boards, user, config and notifications. Ignoring unknown keys lets the JSON
 * carry other sections, and a section missing from the JSON stays null.
 */
package com.welnonex.communication.pojos.getmetadata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.welnonex.communication.pojos.Pojo;
import com.welnonex.communication.pojos.notifications.Notifications;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GetAllChangesResponse extends Pojo {
	
	
	@JsonProperty
	public GetAllBoardsChangesResponse boards;
	@JsonProperty
	public GetUserChangesResponse user;
	@JsonProperty
	public GetAllConfigChangesResponse config;
	@JsonProperty
	public Notifications notifs;
	
	
	

}
