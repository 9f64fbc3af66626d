/*
 * Callback contract for phone-book loading: one method gets the contact list, the other an error.
 */
package com.welnonex.service.callbacks;

import com.welnonex.communication.ErrorData;
import com.welnonex.communication.pojos.RingEntryContact;

import java.util.List;

public interface IOnPhoneContactReady {

	void onDataObjectReady(List<RingEntryContact> phoneBookList);

	void onErrorResponse(ErrorData errorData);

}
