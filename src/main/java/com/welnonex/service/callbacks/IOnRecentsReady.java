/*
 * Callback contract for recents: it receives the aggregated recent-contact list, plus separate
 * error and success signals that carry no data.
 */
package com.welnonex.service.callbacks;

import com.welnonex.communication.pojos.recents.RecentContactAggrigated;

import java.util.List;

public interface IOnRecentsReady {

	void onRecentsReady(List<RecentContactAggrigated> recentContactAggrigatedList);

	void onErrorResponse();

	void onSuccessResponse();

}
