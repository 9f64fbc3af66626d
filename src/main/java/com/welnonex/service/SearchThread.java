/*
 * Runs a contact search on its own thread by passing the search text, offline data manager,
 * listener and search identifier unchanged to the search controller. With no controller nothing
 * runs and the listener is never called.
 */
package com.welnonex.service;

import com.welnonex.db.OfflineDataManager;
import com.welnonex.logic.controllers.SearchController;

public class SearchThread extends WelnonexBackgroundTask
{
    private OfflineDataManager _offlineDataManager;
    private String _searchData;
    private SearchController.OnSearchReady _listener;
    /**
     * Not read by this class; it is only handed on to the controller together with the listener.
     */
    private long _searchIdentifier;
    private SearchController _searchController;

    public SearchThread(String searchData, OfflineDataManager offlineDataManager, SearchController.OnSearchReady listener, long searchIdentifier, SearchController searchController)
    {
        _offlineDataManager = offlineDataManager;
        _searchData = searchData;
        _listener = listener;
        _searchIdentifier = searchIdentifier;
        _searchController = searchController;
        this.setThreadName("SearchThread");
    }

    @Override
    public void doRun()
    {
        if (_searchController != null)
        {
            _searchController.getContactsBySearch(_searchData, _offlineDataManager, _listener, _searchIdentifier);
        }
    }
}
