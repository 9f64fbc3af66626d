/*
 * Runs contact searches and contact-to-ring-entry lookups against the given OfflineDataManager,
 * reporting search results through a listener synchronously on the calling thread.
 */
package com.welnonex.logic.controllers;

import com.welnonex.communication.pojos.RingEntry;
import com.welnonex.communication.pojos.RingEntryContact;
import com.welnonex.communication.pojos.RingIdentification;
import com.welnonex.db.OfflineDataManager;

import java.util.HashMap;
import java.util.List;

public class SearchController {
    public  interface OnSearchReady {
        void onSearchReady(HashMap<RingIdentification, List<RingEntryContact>> ringEntryContacts, long searchIdentifier);
    }

    /**
     * With a null listener the search is not run at all. searchIdentifier is passed back unchanged
     * with the results, so a caller can match each reply to its query.
     */
    public void getContactsBySearch(String query, OfflineDataManager offlineDataManager,OnSearchReady searchListener,long searchIdentifier){
        if(searchListener!=null)
            searchListener.onSearchReady(offlineDataManager.getContactsBySearch(query),searchIdentifier);

    }

    public RingEntry getRingEntryByContactId(String contactId,OfflineDataManager offlineDataManager){
        // A null manager gives null rather than an exception.
        if(offlineDataManager==null) return null;
       return offlineDataManager.getRingEntryByContactId(contactId);
    }

}
