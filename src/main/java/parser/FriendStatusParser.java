/*
 * Builds a FriendStatus from three required booleans; any missing flag throws JSONException to the
 * caller.
 */
package parser;

import org.json.JSONException;
import org.json.JSONObject;

import data.FriendStatus;

/**
 * Reads the flags of friendships/show.
 */
public class FriendStatusParser {

    public static FriendStatus parsFriendStatus(JSONObject response) throws JSONException {
        return new FriendStatus(response.getBoolean("is_private"), response.getBoolean("following"),
                response.getBoolean("outgoing_request"));
    }
}
