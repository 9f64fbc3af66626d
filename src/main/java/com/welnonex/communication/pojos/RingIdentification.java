/*
 * Holds a ring's id, title and sharing status, orders rings by title, and treats two instances as
 * equal when their ids match.
 */
package com.welnonex.communication.pojos;

/**
 * Stores comparable data about a ring.
 */
public class RingIdentification implements Comparable<RingIdentification> {
    public int id = -1;
    public String title = null;
    public int sharingstatus = -1;

    @Override
    public int compareTo(RingIdentification other) {
        // A null or empty title sorts before anything else.
        if (title == null || title.equals("")) return -1;
        if (other.title == null || title.equals("")) return 1;
        return title.compareTo(other.title);
    }

    @Override
    public int hashCode() {
        // Hashing by id alone stays consistent with equals.
        return id;
    }

    @Override
    public boolean equals(Object obj) {
        boolean retVal = false;
        if ((obj != null) && (obj.getClass() == this.getClass())) {
            RingIdentification other = (RingIdentification) obj;
            retVal = (other.id == this.id);
        }
        return retVal;
    }

}
