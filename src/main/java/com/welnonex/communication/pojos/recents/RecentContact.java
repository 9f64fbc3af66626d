/*
 * Holds one recent-contact record of type message, SMS or call, with a long time and two titles.
 * The fields are public, so the empty constructor leaves all of them unset.
 */
package com.welnonex.communication.pojos.recents;

public class RecentContact
{
	public enum ContactRecent
	{
		MESSAGE,
		SMS,
		CALL;

		@Override
		public String toString()
		{
			return equals( MESSAGE ) ? "message" : equals( SMS ) ? "sms"
					: "call";
		}
	}

	public String _contact;
	public ContactRecent _type;
	public long _time;
	public String _ringTitle;
	public String _title;

	public RecentContact()
	{
	}

	public RecentContact( String contact, ContactRecent type, long time,
			String ringTitle, String title )
	{
		this._contact = contact;
		this._type = type;
		this._time = time;
		_ringTitle = ringTitle;
		_title = title;
	}

	public String getContact()
	{
		return _contact;
	}

	public ContactRecent getType()
	{
		return _type;
	}

	public long getTime()
	{
		return _time;
	}

	public String getRingTitle()
	{
		// Trims on read, so the stored field keeps its whitespace; null stays null.
		return _ringTitle != null ? _ringTitle.trim() : null;
	}

	public String getTitle()
	{
		return _title != null ? _title.trim() : null;
	}
}
