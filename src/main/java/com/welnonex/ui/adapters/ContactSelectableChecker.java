/*
 * Base selection policy that accepts every contact; subclasses override isSelectable to limit
 * which contacts qualify.
 */
package com.welnonex.ui.adapters;

import com.welnonex.communication.pojos.RingEntryContact;

import java.io.Serializable;

public class ContactSelectableChecker implements Serializable {
	private static final long serialVersionUID = 2731782547593012285L;
	public boolean isSelectable(RingEntryContact rec){
		return true;
	}
}
