/*
 * Selection policy that admits a contact only when canBeSharedWith reports that it can be shared.
 */
package com.welnonex.ui.adapters;

import com.welnonex.communication.pojos.RingEntryContact;

public class ContactShareableChecker extends ContactSelectableChecker {
	private static final long serialVersionUID = -5383867589884410295L;
	@Override
	public boolean isSelectable(RingEntryContact rec){
		return rec.canBeSharedWith();
	}

}
