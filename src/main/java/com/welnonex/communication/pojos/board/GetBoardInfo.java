package com.welnonex.communication.pojos.board;

import com.welnonex.communication.pojos.Pojo;

/**
 * Request body for the board; lastupdate lets the server send only messages newer than the device
 * has.
 */
public class GetBoardInfo extends Pojo {

    /**
     * the board type
     */
    public int type;

    /**
     * the id of the entity for which the user requests the board
     */
    public long ringId;

    /**
     * the id of the last message on the user's device
     */
    public long lastupdate;

}
