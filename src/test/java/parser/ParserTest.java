/*
 * Hands the app's parsers JSON built in place and checks the model objects they build: user lists,
 * the profile under logged_in_user or user, media feeds and friendship flags. It also checks how
 * each parser reacts to missing keys.
 */
package parser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import data.FriendStatus;
import data.InstagramMedia;
import data.InstagramUser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ParserTest {
    /**
     * One user answer, reused by every test; pk and the counts are JSON numbers, which the models
     * give back as strings such as "42" and "7".
     */
    private static final String USER = "{\"pk\":42,\"username\":\"ali\",\"full_name\":\"Ali\",\"profile_pic_url\":\"http://p/42\","
            + "\"follower_count\":7,\"following_count\":3,\"media_count\":2}";

    @Test
    public void usersAndProfilesAreRead() throws Exception {
        ArrayList<InstagramUser> users = new FollowParser().parsUser(new JSONArray("[" + USER + "]"));
        assertEquals("42", users.get(0).getUserId());
        assertEquals("ali", users.get(0).getUserName());
        assertEquals("http://p/42", users.get(0).getProfilePicture());
        // An answer with no users array yields an empty list rather than an exception.
        assertEquals(0, new LikeParser().parsLike(new JSONObject("{\"status\":\"ok\"}")).size());

        // true reads the user from logged_in_user and false reads it from user; only the second
        // call checks the follower, following and media counts.
        InstagramUser login = new UserParser().parsUser(new JSONObject("{\"logged_in_user\":" + USER + "}"), true);
        assertEquals("42", login.getUserId());
        InstagramUser info = new UserParser().parsUser(new JSONObject("{\"user\":" + USER + "}"), false);
        assertEquals(Arrays.asList("7", "3", "2"), Arrays.asList(info.getFollowByCount(), info.getFollowsCount(), info.getMediaCount()));
    }

    @Test
    public void mediasTakeTheLargestImageAndStopAtAMalformedItem() throws Exception {
        // The second item has no id and no image_versions2: the parser keeps m1 and returns
        // without the second item instead of throwing.
        ArrayList<InstagramMedia> medias = new MediasParser().parseMedias(new JSONObject("{\"items\":["
                + "{\"id\":\"m1\",\"like_count\":4,\"comment_count\":2,\"image_versions2\":{\"candidates\":[{\"url\":\"big\"},{\"url\":\"small\"}]}},"
                + "{\"like_count\":1}]}"));
        assertEquals(1, medias.size());
        assertEquals("m1", medias.get(0).getPhotoId());
        assertEquals(Integer.valueOf(4), medias.get(0).getLikesCount());
        assertEquals(Integer.valueOf(2), medias.get(0).getCommentsCount());
        // The first candidate, "big", becomes the standard-resolution URL.
        assertEquals("big", medias.get(0).getStandard_resolution_imageUrl());
    }

    /**
     * The test passes only through the last call: the first object has every flag and parses,
     * while the second lacks is_private and outgoing_request and throws the expected
     * JSONException.
     */
    @Test(expected = JSONException.class)
    public void friendStatusNeedsEveryFlag() throws Exception {
        FriendStatus status = FriendStatusParser.parsFriendStatus(new JSONObject(
                "{\"following\":false,\"is_private\":true,\"outgoing_request\":true}"));
        assertTrue(status.isOutgoing_request() && status.is_private());
        assertFalse(status.isFollowing());
        FriendStatusParser.parsFriendStatus(new JSONObject("{\"following\":true}"));
    }
}
