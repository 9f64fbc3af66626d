/*
 * A serializable hook whose subclasses decide what whenDone does with the selector activity, the
 * service, the result code and the selected item ids.
 */
package com.welnonex.ui.components;

import com.welnonex.service.WelnonexService;

import java.io.Serializable;

abstract public class RingContactsSelectorCustomizer implements Serializable {
	/**
	 * A fixed serialVersionUID keeps serialized instances readable after compatible class changes.
	 */
	private static final long serialVersionUID = -5891364308265610913L;
	
	public abstract void whenDone(	RingContactsSelectorActivity ringContactsSelectorActivity, 
									WelnonexService welnonexService,
									int resultCode,
									int[] selectedItemIds);
}
