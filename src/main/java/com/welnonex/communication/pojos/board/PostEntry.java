package com.welnonex.communication.pojos.board;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.welnonex.communication.pojos.Pojo;

/**
 * the communication data object for post item in board getBoardInfo API call
 *
 */

@JsonIgnoreProperties(ignoreUnknown = true)

public class PostEntry extends Pojo {


    /** the post is alive*/
    public static final int STATUS_ALIVE = 0;

    /** the post is deleted*/
    public static final int STATUS_DELETED = 1;

    /** the post is uploading to the server.. */
    public static final int STATUS_UPLOADING = 2;

    /**
     * Post type values for the type field; data carries the text for TYPE_TEXT.
     */
    public static final int TYPE_TEXT = 1;
    /**
     * Any other type value is not covered by these constants, so code switching on type needs a
     * default branch.
     */
    public static final int TYPE_IMAGE = 2;


    /**
     * the id of the post
     */
    @JsonProperty
    public long id;

    /**
     * the user id which created the message
     */
    @JsonProperty
    public long senderId;

    /**
     * Date of creation of the post
     */
    @JsonProperty
    public long createTimestamp;

    /**
     * The last date in which the post was edited
     */
    @JsonProperty
    public long clientTimestamp;


    /**
     * The type of post (text or image).
     *
     */
    @JsonProperty
    public int type;

    /**
     *
     * The data contained in the post beyond the default fields. In case of text post,
     * the data contains the text body.
     */
    @JsonProperty
    public PostData data;

    /**
     * The status of the post (alive, deleted or uploading).
     */
    @JsonProperty
    public int status;
}
