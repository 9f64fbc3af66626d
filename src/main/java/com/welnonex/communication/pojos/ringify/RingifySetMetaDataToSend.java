/*
 * Payload fields ringifyopid, title, notes, imagesnum and hasicon, all public and set directly.
 */
package com.welnonex.communication.pojos.ringify;

import com.welnonex.communication.pojos.Pojo;

public class RingifySetMetaDataToSend extends Pojo
{
	public int ringifyopid;
	public String title;
	public String notes;
	public int imagesnum;
	public int hasicon;

	
}
