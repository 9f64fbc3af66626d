package com.welnonex.communication.pojos.board;

import com.welnonex.communication.pojos.Pojo;

/**
 * Request body for a new post; data is a plain string here, unlike the PostData object in received
 * posts.
 */
public class SendPost extends Pojo {

    /**
     * the id of the entity for which the user requests the board
     */
    public long ringId;

    /**
     * the date the user sends a message
     */
    public long clientTimestamp;

    /**
     * the last client timestamp received
     */
    public long lastupdate;

    /**
     * post type, text, image, ..
     */
    public int type;

    /**
     * board type
     */
    public int chatType;

    /**
     * the post data
     */
    public String data;

}
