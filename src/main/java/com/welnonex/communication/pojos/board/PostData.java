package com.welnonex.communication.pojos.board;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.welnonex.communication.pojos.Pojo;

/**
 * the communication data object for data field in the post obect. The post data object
 */

@JsonIgnoreProperties(ignoreUnknown = true)
public class PostData extends Pojo {

    /**
     * the text of the post.
     */
    @JsonProperty
    public String text;

}
