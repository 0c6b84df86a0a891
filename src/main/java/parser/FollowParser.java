/*
 * Turns each entry of a users JSON array into an InstagramUser, keeping the array's order.
 */
package parser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import data.InstagramUser;

/**
 * Reads the users[] array of a followers, following or likers page.
 */
public class FollowParser {

    public ArrayList<InstagramUser> parsUser(JSONArray users) throws JSONException {
        ArrayList<InstagramUser> result = new ArrayList<>();
        for (int i = 0; i < users.length(); i++) {
            JSONObject item = users.getJSONObject(i);
            InstagramUser user = new InstagramUser();
            // pk and username are required: a missing one throws and no list is returned, not even
            // a partial one.
            user.setUserId(item.getString("pk"));
            user.setUserName(item.getString("username"));
            user.setUserFullName(item.optString("full_name"));
            // The explicit null fallback leaves a missing picture null instead of the empty string
            // optString gives by default.
            user.setProfilePicture(item.optString("profile_pic_url", null));
            user.setIsPrivate(item.optBoolean("is_private"));
            result.add(user);
        }
        return result;
    }
}
