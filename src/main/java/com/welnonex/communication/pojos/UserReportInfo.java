package com.welnonex.communication.pojos;

/**
 * The report information about a user.
 */
public class UserReportInfo extends Pojo {

    /** the operation related to the instance. */
    public String operation;

    /** the event Id related to the report. */
    public String eventid;

}
