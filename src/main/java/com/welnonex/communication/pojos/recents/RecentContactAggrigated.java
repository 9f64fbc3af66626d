/*
 * Extends a recent-contact record with a counter that a caller can seed from an existing record
 * and then step up or down by one.
 */
package com.welnonex.communication.pojos.recents;

public class RecentContactAggrigated extends RecentContact
{
	public int _counter = 0;

	public RecentContactAggrigated()
	{
		super();
	}

	public RecentContactAggrigated( RecentContact recentContact, int counter )
	{
		// Copies the raw fields, not the getters, so both titles keep any untrimmed whitespace.
		super( recentContact._contact, recentContact._type,
				recentContact._time, recentContact._ringTitle,
				recentContact._title );
		_counter = counter;
	}

	public RecentContactAggrigated( String contact, ContactRecent type,
			long time, String ringTitle, String title, int counter )
	{
		super( contact, type, time, ringTitle, title );
		_counter = counter;
	}

	public int getCounter()
	{
		return _counter;
	}

	public void incrementCounter()
	{
		_counter++;
	}

	public void decrementCounter()
	{
		_counter--;
	}
}
