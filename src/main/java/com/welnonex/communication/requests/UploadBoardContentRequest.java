/*
 * Uploads a post's image with a POST to board/uploadContent and parses the reply as
 * GetBoardInfoResponse. The constructor resolves the image's file path through the MediaRepository
 * and passes it to PostBitmapRequest. It keeps the board and post so that getAdditionalGetParams
 * can add the post id, the post type and the board's local last-update value.
 */
package com.welnonex.communication.requests;

import com.welnonex.board.Board;
import com.welnonex.board.Post;
import com.welnonex.board.media.MediaRepository;
import com.welnonex.board.media.item.PostImage;
import com.welnonex.communication.PostBitmapRequest;
import com.welnonex.communication.Request;
import com.welnonex.communication.pojos.board.GetBoardInfoResponse;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class UploadBoardContentRequest extends PostBitmapRequest {

    private final String METHOD_URL = "board/uploadContent";

    private static final String POST_ID_KEY = "postId";
    private static final String LAST_UPDATE_KEY = "lastupdate";
    public static final String TYPE_KEY = "type";

    private Board _board;
    private Post _post;

    public UploadBoardContentRequest(String deviceId, String userId, String token, Board board, Post post, MediaRepository path) {
        // The post's media must be a PostImage; any other media type throws a ClassCastException
        // here, before the request object exists.
        super(deviceId, userId, token, path.fullPathFor((PostImage)post.getMedia()), GetBoardInfoResponse.class);
        _post = post;
        _board = board;
        _requestMethod = RequestMethod.POST;
        _methodURL = METHOD_URL;
    }

    @Override
    protected List<BasicNameValuePair> getAdditionalGetParams() {
        final List<BasicNameValuePair> additionalParams = new ArrayList<BasicNameValuePair>();

        additionalParams.add(new BasicNameValuePair(POST_ID_KEY, String.valueOf(_post.getId())));
        additionalParams.add(new BasicNameValuePair(TYPE_KEY, String.valueOf(_post.getType())));
        // The board's local last-update value is read when the parameters are built, not when the
        // request is constructed.
        additionalParams.add(new BasicNameValuePair(LAST_UPDATE_KEY, String.valueOf(_board.getLastUpdateLocal())));

        return additionalParams;
    }

    @Override
    public Request.ResponseObjectToController doRequest() {
        return super.doRequest();
    }

}
