/*
 * Converts a RingEntryContact to and from an Android Bundle. Properties are flattened into three
 * parallel arrays (types, values, ids), and the title and role are stored as plain strings, all
 * under the private keys below. Every constructor sets up the one bundle that the setters write
 * into, and getRingEntryContact reads it back into a new contact.
 */
package com.welnonex.utils;

import android.os.Bundle;

import com.welnonex.communication.pojos.Property;
import com.welnonex.communication.pojos.RingEntryContact;

public class RingEntryContactAsBundle {
    private static final String IDS = "ids";
    private static final String VALUES = "values";
    private static final String TYPES = "types";
    private static final String TITLE = "title";
    private static final String ROLE_IN_RING = "roleInRing";
    /**
     * Every setter and getter shares this bundle. The Bundle constructor keeps the caller's object
     * itself, so writes made here show up in the caller's bundle.
     */
    private Bundle _bundle;

    public RingEntryContactAsBundle(Bundle b) {
        _bundle = b;
    }

    public RingEntryContactAsBundle(RingEntryContact rec) {
        _bundle = new Bundle();

        setProperties(rec.properties);
        setRoleInRing(rec.roleInRing);
        setTitle(rec.title);
    }

    public RingEntryContactAsBundle() {
        _bundle = new Bundle();

    }

    public Bundle getBundle() {
        return _bundle;
    }

    public RingEntryContact getRingEntryContact() {
        RingEntryContact rec = new RingEntryContact();
        rec.properties = getProperties();
        rec.roleInRing = getRoleInRing();
        rec.title = getTitle();
        return rec;
    }

    /**
     * Entry i of each array comes from the i-th property; for example, the second property fills
     * types[1], values[1] and ids[1]. A null array writes nothing, so any arrays stored earlier
     * stay in place.
     */
    public void setProperties(Property[] properties) {
        if (properties != null) {
            String[] types = new String[properties.length];
            String[] values = new String[properties.length];
            int[] ids = new int[properties.length];

            int idx = 0;
            for (Property i : properties) {
                types[idx] = i.type;
                values[idx] = i.value;
                ids[idx++] = i.id;
            }
            _bundle.putStringArray(TYPES, types);
            _bundle.putStringArray(VALUES, values);
            _bundle.putIntArray(IDS, ids);
        }
    }

    /**
     * The types array decides whether properties are rebuilt and how many. Values and ids are read
     * at the same indexes, so they must have the same length, which setProperties ensures. Returns
     * null when no types were stored.
     */
    public Property[] getProperties() {
        Property[] properties = null;
        String[] types = _bundle.getStringArray(TYPES);
        String[] values = _bundle.getStringArray(VALUES);
        int[] ids = _bundle.getIntArray(IDS);
        if (types != null) {
            properties = new Property[types.length];
            for (int idx = 0; idx < types.length; idx++) {
                properties[idx] = new Property();
                properties[idx].type = types[idx];
                properties[idx].value = values[idx];
                properties[idx].id = ids[idx];
            }
        }
        return properties;
    }

    public void setTitle(String title) {
        _bundle.putString(TITLE, title);
    }

    /**
     * Private because only getRingEntryContact reads the title back; it returns null if no title
     * was put in the bundle.
     */
    private String getTitle() {
        return _bundle.getString(TITLE);
    }

    public void setRoleInRing(String roleInRing) {
        _bundle.putString(ROLE_IN_RING, roleInRing);
    }

    private String getRoleInRing() {
        return _bundle.getString(ROLE_IN_RING);
    }

}
