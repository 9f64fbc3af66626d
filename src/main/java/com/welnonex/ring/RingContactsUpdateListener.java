/*
 * Base for callbacks that receive updated ring contacts; each instance is bound to one ring ID,
 * which listensTo compares.
 */
package com.welnonex.ring;

public abstract class RingContactsUpdateListener
{
	private int _ringId;

	public RingContactsUpdateListener(int _ringId)
	{
		this._ringId = _ringId;
	}

	public boolean listensTo(int ringId)
	{
		return ringId == _ringId;
	}

	public abstract void onRingContactsChanged(RingContacts updatedContacts);
}
