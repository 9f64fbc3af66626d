/*
 * Filters contacts by a substring of their computed title, either over one flat list or over lists
 * grouped under string keys. Each setter copies its input and rebuilds a filtered working copy,
 * and each search narrows that copy in place, resetting it first only when the query is no longer
 * than the previous one. Both searches share one remembered query length and return the working
 * copy itself, so a caller's result changes on the next search.
 */
package com.welnonex.communication.pojos;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

public class SearchContact {

    private List<RingEntryContact> _contacts = null;
    private Hashtable<String, List<RingEntryContact>> _rings = null;
    private List<RingEntryContact> _filteredContacts = null;
    private Hashtable<String, List<RingEntryContact>> _filteredRings = null;
    /**
     * Length of the last query run by either search method; it decides whether the next search
     * starts over or keeps narrowing.
     */
    private int _lastSearchReqSize = 0;

    public SearchContact(Hashtable<String, List<RingEntryContact>> ringContacts) {
        setRings(ringContacts);
    }

    public SearchContact(List<RingEntryContact> contacts) {
        setContacts(contacts);
    }

    /**
     * Copies the given contacts into its own list; a null or empty list sets the source to null,
     * which makes later flat searches return null.
     */
    public void setContacts (List<RingEntryContact> contacts) {

        if (contacts != null && contacts.size() > 0) {
            if (_contacts == null) {
                _contacts = new ArrayList<>();
            }
            else {
                if (! _contacts.isEmpty()) {
                    _contacts.clear();
                }
            }
            _contacts.addAll(contacts);
        }
        else {
            _contacts = null;
        }

        resetFilteredContacts();
    }

    public void setRings (Hashtable<String, List<RingEntryContact>> rings) {

        if (rings != null && rings.size() > 0) {
            if (_rings == null) {
                _rings = new Hashtable<>();
            }
            else
            if (! _rings.isEmpty()) {
                _rings.clear();
            }
            _rings.putAll(rings);
        }
        else {
            _rings = null;
        }

        resetFilteredRings();
    }

    private void resetFilteredContacts () {

        if (_contacts != null && ! _contacts.isEmpty()) {
            if (_filteredContacts == null) {
                _filteredContacts = new ArrayList<>();
            }
            else
            if (! _filteredContacts.isEmpty()) {
                _filteredContacts.clear();
            }
            _filteredContacts.addAll(_contacts);
        }
        else {
            _filteredContacts = null;
        }

    }

    private void resetFilteredRings () {

        if (_rings != null && ! _rings.isEmpty()) {
            if (_filteredRings == null) {
                _filteredRings = new Hashtable<>();
            }
            else
                if (! _filteredRings.isEmpty()) {
                    _filteredRings.clear();
                }
            // copy each list so that filtering leaves the source lists intact
            for (String key : _rings.keySet()) {
                _filteredRings.put(key, new ArrayList<>(_rings.get(key)));
            }
        }
        else {
            _filteredRings = null;
        }
    }

    public List<RingEntryContact> searchContactByRingLevel (String titleString) {

        // Stays null when the query is null or no contacts are set.
        List<RingEntryContact> results = null;

        if (titleString != null && _contacts != null && !_contacts.isEmpty()) {

            // A longer query narrows what the last one left, for example an then ann removes more
            // from the an results; an equal or shorter one, such as a after ann, restarts from the
            // full list.
            if (titleString.length() <= _lastSearchReqSize) {
                resetFilteredContacts();
            }

            for (Iterator<RingEntryContact> it = _filteredContacts.iterator(); it.hasNext();) {
                RingEntryContact contact = it.next();
                // The match is case-sensitive and uses title(), which computes and caches the
                // title the first time it is asked.
                if (! contact.title(contact).contains(titleString))
                    it.remove();
            }

            _lastSearchReqSize = titleString.length();
            results = _filteredContacts;
        }

        return results;
    }

    public Hashtable<String, List<RingEntryContact>> searchContact (String titleStr) {

        Hashtable<String, List<RingEntryContact>> result = null;

        if (titleStr != null && _rings != null && ! _rings.isEmpty()) {
            if (titleStr.length() <= _lastSearchReqSize) {
                resetFilteredRings();
            }
            for (Iterator<List<RingEntryContact>> it = _filteredRings.values().iterator(); it.hasNext();) {
                List<RingEntryContact> contacts = it.next();
                for (Iterator<RingEntryContact> it2 = contacts.iterator(); it2.hasNext();) {
                    RingEntryContact contact = it2.next();
                    if (! contact.title(contact).contains(titleStr)) {
                        it2.remove();
                    }
                }
                // A key whose list is emptied is dropped from the filtered table, so a search with
                // no matches returns an empty table rather than null.
                if (contacts.isEmpty()) {
                    it.remove();
                }
            }

            _lastSearchReqSize = titleStr.length();
            result = _filteredRings;
        }

        return result;
    }

}
