package com.welnonex.communication.pojos;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * User data which is verified by the server.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ValidatedData extends Pojo {

    /** the user's first name. */
    public String firstname;

    /** the user's last name. */
    public String lastname;

    /** user's id. */
    public String uid;

    /** user's email. */
    public String email;

    /** user's emails list */
    public String [] emails;
}
