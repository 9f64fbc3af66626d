/*
 * Base class for callbacks that receive the updated LOR object.
 */
package com.welnonex.ring;

import com.welnonex.communication.pojos.LOR;

public abstract class LorUpdateListener
{
	public abstract void onLorChanged(LOR updatedLor);
}
