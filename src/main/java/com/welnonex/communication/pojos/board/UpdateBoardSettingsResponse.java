/*
 * Holds the server's reply to a board settings update as a single status string.
 */
package com.welnonex.communication.pojos.board;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.welnonex.communication.pojos.Pojo;

/**
 * Unknown reply fields are skipped instead of failing parsing.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UpdateBoardSettingsResponse extends Pojo {

    /**
     * the status of the update operation
     */
    @JsonProperty
    public String status;
}
