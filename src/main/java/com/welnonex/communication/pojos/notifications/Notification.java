/*
 * Single notification parsed from JSON, plus a local read flag that Jackson neither reads nor
 * writes. Parsing goes through the no-arg constructor, so read starts false; the full constructor
 * lets code build a notification with a chosen read state.
 */
package com.welnonex.communication.pojos.notifications;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.welnonex.communication.pojos.Pojo;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Notification extends Pojo {

	@Override
	public String toString() {
		return "Notification [time=" + time + ", id=" + id + ", ringid="
				+ ringid + ", recid=" + recid + ", text=" + text
				+ ", notiftype=" + notiftype + ", read=" + read + "]";
	}

	public long time;
	public int id;
	public int ringid;
	public int recid;
	public String text;
	public String notiftype;
	
	/**
	 * Excluded from JSON in both directions, so its value only ever comes from code: the
	 * constructor or a direct assignment.
	 */
	@JsonIgnore
	public boolean read;
	
	/**
	 * Needed by Jackson to create instances, since the other constructor carries no creator
	 * annotation.
	 */
	public Notification(){}
	
	public Notification(long time, int id, int ringid, int recid, String text, String notiftype, boolean read){
		this.time = time;
		this.id = id;
		this.ringid = ringid;
		this.recid = recid;
		this.text = text;
		this.notiftype = notiftype;
		this.read = read;
	}
	
	
	
}
