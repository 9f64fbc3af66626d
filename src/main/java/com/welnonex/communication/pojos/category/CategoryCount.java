package com.welnonex.communication.pojos.category;

/**
 * The category and its unread messages counts.
 */
public class CategoryCount {

    /** the category id. */
    public int category;

    /** the unread messages number. */
    public int count;

    /** my own row Id; which is a foreign key for RingGroupRow. */
    public int rowId;

    /** contact id; which is a foreign key for RingGroupRow. */
    public int ringId;

    /** contact value; which is a foreign key for RingGroupRow. */
    public String value;
}
