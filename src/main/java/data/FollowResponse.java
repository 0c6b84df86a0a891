/*
 * Collects one page of users plus next_link, which stays null unless set.
 */
package data;

import java.util.ArrayList;

public class FollowResponse {

    public ArrayList<InstagramUser> instagramUsers;
    public String next_link = null;

    public FollowResponse() {
        instagramUsers = new ArrayList<>();
    }
}
