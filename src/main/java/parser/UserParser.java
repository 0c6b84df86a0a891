/*
 * Maps a profile object to an InstagramUser without ever throwing: every field is read with an opt
 * getter.
 */
package parser;

import org.json.JSONObject;

import data.InstagramUser;

/**
 * Reads a profile: logged_in_user of the login answer when isLogin is true, otherwise user of
 * users/{id}/info. Counts are kept as strings; a missing one reads "0".
 */
public class UserParser {

    public InstagramUser parsUser(JSONObject response, boolean isLogin) {
        InstagramUser user = new InstagramUser();
        JSONObject item = response.optJSONObject(isLogin ? "logged_in_user" : "user");
        // A missing profile object gives a blank user, never null.
        if (item == null)
            return user;
        // Unlike FollowParser, a missing pk leaves the id null instead of throwing.
        user.setUserId(item.optString("pk", null));
        user.setUserName(item.optString("username"));
        user.setUserFullName(item.optString("full_name"));
        user.setProfilePicture(item.optString("profile_pic_url", null));
        user.setIsPrivate(item.optBoolean("is_private"));
        // optInt also turns a non-numeric count into 0 before String.valueOf.
        user.setFollowByCount(String.valueOf(item.optInt("follower_count")));
        user.setFollowsCount(String.valueOf(item.optInt("following_count")));
        user.setMediaCount(String.valueOf(item.optInt("media_count")));
        return user;
    }
}
