/*
 * Per-user metadata block parsed from JSON into counters, costs, ad settings and product strings.
 * Field names must match the JSON keys exactly, snake_case ones included, so renaming a field
 * changes the key it binds to. Missing int or long keys leave 0, and missing strings leave null.
 */
package com.welnonex.communication.pojos.getmetadata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.welnonex.communication.pojos.Pojo;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UserMetaDataResponse extends Pojo {
	
	@JsonProperty
	public int payperringmode;
	@JsonProperty
	public int creditsnumber;
	@JsonProperty
	public int invitationsnumber;
	@JsonProperty
	public int showcallerid;
	@JsonProperty
	public int ringify_camera_cost;
	@JsonProperty
	public int ringify_mail_cost;
	@JsonProperty
	public long ads_removed_until;
	@JsonProperty
	public int show_ads_plan;
	@JsonProperty
	public int show_ads;
	@JsonProperty
	public String ads_key;
	@JsonProperty
	public long seconds_between_ads;
	@JsonProperty
	public String ads_removal_products;
	@JsonProperty
	public String available_products;
	@JsonProperty
	public int invitation_bonus;
}
