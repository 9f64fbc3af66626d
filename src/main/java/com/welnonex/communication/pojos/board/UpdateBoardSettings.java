package com.welnonex.communication.pojos.board;

import com.welnonex.communication.pojos.BoardSettings;
import com.welnonex.communication.pojos.Pojo;

/**
 * Request body for a settings change; type and ringId together identify which board is meant.
 */
public class UpdateBoardSettings extends Pojo {

    /**
     * the board settings to be updated
     */
    public BoardSettings boardSettings;

    /**
     * the type of board on the server (private and group)
     */
    public int type;

    /**
     * the id of on entity which the user wants to update its board settings
     */
    public long ringId;

}
