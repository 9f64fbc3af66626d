/*
 * User entry read from JSON that sorts by first name. The two STATUS_ constants name the values
 * used for status.
 */
package com.welnonex.communication.pojos;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class EntityUser extends Pojo implements Comparable<EntityUser>
{
	public static final int STATUS_ALIVE = 0;
	public static final int STATUS_DELETED = 1;

	public String userNameFirst;
	public String userNameSecond;
	public long userId;
	public long lastupdate;
	public int status;
	public boolean inRing;
	public boolean hasWelnonex;

	public EntityUser()
	{

	}

	@Override
	public int compareTo(EntityUser entity)
	{
		// Compares on userNameFirst alone, ignoring case, so "ann" sorts before "Bob". Equal first
		// names compare as 0 whatever the other fields hold.
		return this.userNameFirst.compareToIgnoreCase(entity.userNameFirst);
	}
}
