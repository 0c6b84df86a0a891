/*
 * Unfollows a list of users one at a time, taking them in list order from a stack built by the
 * constructor, and reports to an UnFollowHandler when the run ends. Each call to autoUnFollow pops
 * one user: users already known not to be followed are skipped, and the rest get an unfollow
 * request. After each successful request the reply updates the user's relation flags, the shared
 * UserData and the adapter, and the next user is tried 500 ms later. The run stops early, with
 * onSuccess, when the usage limit is reached, or with onFail when a request fails.
 */
package utility;

import adapter.FollowAdapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import data.InstagramUser;
import data.UserData;

import instaAPI.InstaApiException;
import instaAPI.InstagramApi;

import java.util.ArrayList;
import java.util.Stack;

import org.json.JSONException;
import org.json.JSONObject;

public class AutoUnFollowHandler {
    InstagramApi api = InstagramApi.getInstance();
    UserData userData = UserData.getInstance();
    Activity activity;
    /**
     * Holds the users still to process, with the first list element on top.
     */
    Stack<InstagramUser> mStack;
    ArrayList<InstagramUser> users;
    FollowAdapter adapter;

    public AutoUnFollowHandler(Activity activity, ArrayList<InstagramUser> users, FollowAdapter adapter) {
        this.activity = activity;
        this.users = users;
        this.adapter = adapter;
        initStack();
    }

    /**
     * Pushes from the last index down, so pop returns users in the same order as the list, e.g.
     * [a, b, c] pops a first.
     */
    private void initStack() {
        mStack = new Stack<InstagramUser>();
        for (int i = users.size() - 1; i >= 0; i--)
            mStack.push(users.get(i));
    }

    /**
     * Each call handles at most one user. The chain moves on either by recursion, for skipped
     * users, or through the delayed post in unFollow's success callback.
     */
    public void autoUnFollow(final UnFollowHandler handler) {
        if (mStack.size() == 0)
            handler.onSuccess();
        else {
            // The user leaves the stack before the request, so after onFail a new call resumes
            // with the next user, not this one.
            InstagramUser user = mStack.pop();
            if (user.isCheckedRelationBefore() && user.isFollowing() == false)
                autoUnFollow(handler);
            else
                unFollow(user, handler);
        }
    }

    public interface UnFollowHandler {
        void onSuccess();

        void onFail();
    }

    /**
     * When the limit check says the user is limited, the run ends as a success and the remaining
     * users stay on the stack.
     */
    private void unFollow(final InstagramUser user, final UnFollowHandler handler) {
        boolean isLimited = Utility.isUserLimited(activity, UserData.getInstance());
        if (isLimited) {
            handler.onSuccess();
            return;
        }
        try {
            api.Unfollow(user.getUserId(), new InstagramApi.ResponseHandler() {
                @Override
                public void OnSuccess(JSONObject response) {
                    // Each successful unfollow reduces the remaining trial count kept in the
                    // "setting" preferences.
                    userData.setReduceRemain_trial(activity.getSharedPreferences("setting", Context.MODE_PRIVATE));
                    MyLog.i("dsa", ";followUn _ OnSuccess" + response);

                    // These start as the user's current flags, so any field missing from the reply
                    // keeps its old value and fields read before the failure keep their new ones.
                    boolean outgoing_request = user.isOutgoing_request();
                    boolean incoming_request = user.isIncoming_request();
                    boolean following = user.isFollowing();
                    try {
                        JSONObject friendship_status = response.getJSONObject("friendship_status");
                        outgoing_request = friendship_status.getBoolean("outgoing_request");
                        incoming_request = friendship_status.getBoolean("incoming_request");
                        following = friendship_status.getBoolean("following");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    setRelationStatus(user,incoming_request, outgoing_request, following);

                    adapter.notifyDataSetChanged();

                    // The Handler is bound to the looper of the thread running this callback, and
                    // the 500 ms delay spaces out consecutive requests.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            autoUnFollow(handler);
                        }
                    }, 500);

                }

                @Override
                public void OnFailure(int statusCode, Throwable throwable, JSONObject errorResponse) {
                    handler.onFail();
                }
            });
        } catch (InstaApiException e) {
            // If the request cannot start, the chain ends as on a failure.
            e.printStackTrace();
            handler.onFail();
        }
    }

    /**
     * Writes the flags onto the user object, which the adapter shows, and records the same user in
     * UserData under its id.
     */
    private void setRelationStatus(InstagramUser user,boolean incoming_request, boolean outgoing_request, boolean following) {
        user.setIncoming_request(incoming_request);
        user.setOutgoing_request(outgoing_request);
        user.setIsFollowing(following);
        userData.setFriendship_status_users(user.getUserId(), user);

    }


}
