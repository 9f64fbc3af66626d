/*
 * Notifications section of a change response: a lastupdate value and the notification array, with
 * newNotificationsCount walking that array and counting entries whose read flag is false.
 */
package com.welnonex.communication.pojos.notifications;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.welnonex.communication.pojos.Pojo;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Notifications extends Pojo {
	
	@JsonProperty
	public long lastupdate;
	@JsonProperty
	public Notification[] notifs;
	
	public Notification[] getNotifications(){
		return this.notifs;
	}
	
	/**
	 * Expects notifs to be non-null. Since read is not parsed, freshly parsed notifications all
	 * count as new; three entries with one then marked read give 2.
	 */
	public int newNotificationsCount(){
		int k = 0;
		for (Notification n : this.notifs) {
			if(!n.read){
				k++;
			}
		}
		return k;
	}
}
