package com.welnonex.communication.pojos.entityupdate.contactupdate;

/**
 * The communication data object for delete contact operation.
 */
public class DeleteRec extends RecOperation {

    /**
     * Only op, ent and id are set; with NON_NULL inclusion nothing else is written.
     */
    public DeleteRec(String contactIdParam) {
        super();
        id = contactIdParam;
        op = "D";
    }
}
