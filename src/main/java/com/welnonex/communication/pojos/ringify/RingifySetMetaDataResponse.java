/*
 * Receives two integer ids from a set-metadata reply; Jackson skips any unknown JSON fields.
 */
package com.welnonex.communication.pojos.ringify;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.welnonex.communication.pojos.Pojo;

@JsonIgnoreProperties( ignoreUnknown = true )
public class RingifySetMetaDataResponse extends Pojo
{
	public int ringid;
	public int ringinputid;
}
