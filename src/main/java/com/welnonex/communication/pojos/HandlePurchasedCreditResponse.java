/*
 * Credit purchase reply read from JSON. Unknown keys are ignored, and field names, including the
 * capitalised Status, are used as the JSON key names.
 */
package com.welnonex.communication.pojos;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * POJO for the purchased credit response
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class HandlePurchasedCreditResponse extends Pojo
{
	public String Status;
	public long ads_removed_until;
	public int show_ads;
	public int creditsnumber;
}
