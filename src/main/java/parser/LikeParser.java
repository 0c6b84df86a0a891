/*
 * Hands the users array to FollowParser and turns any JSONException into a log line.
 */
package parser;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import data.InstagramUser;
import utility.MyLog;

/**
 * Reads the likers of one post. A response without users gives an empty list.
 */
public class LikeParser {

    public ArrayList<InstagramUser> parsLike(JSONObject response) {
        try {
            // Because FollowParser returns its list only on full success, one malformed entry also
            // gives an empty list.
            return new FollowParser().parsUser(response.getJSONArray("users"));
        } catch (JSONException e) {
            MyLog.i("LikeParser", e.getMessage());
            return new ArrayList<>();
        }
    }
}
