package com.welnonex.communication.pojos.board;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.welnonex.communication.pojos.BoardSettings;
import com.welnonex.communication.pojos.EntityUser;
import com.welnonex.communication.pojos.Pojo;

/**
 * the communication model object for response from getBoardInfo API
 */

@JsonIgnoreProperties(ignoreUnknown = true)
public class GetBoardInfoResponse extends Pojo {

    /**
     * the list of all new messages (if any, there may be no messages)
     */
    @JsonProperty
    public PostEntry[] posts;

    /**
     * the id of the newest message in the list
     */
    @JsonProperty
    public long lastupdate;

    /**
     * the board settings
     */
    @JsonProperty
    public BoardSettings settings;

    /**
     * the list of all users belonging to the board
     */
    @JsonProperty
    public EntityUser[] users;

    /**
     * the user list status "exclusive", "inclusive"
     */
    @JsonProperty
    public String usersListmode;

    /**
     * the post list status "exclusive", "inclusive"
     */
    @JsonProperty
    public String postsListMode;

    /**
     * the type of board chat group or private
     */
    @JsonProperty
    public int type;

    /**
     * the id of entity to which this board belongs to
     */
    @JsonProperty
    public long ringId;


}
