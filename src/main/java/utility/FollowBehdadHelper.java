/*
 * Offers to follow a fixed account and reports the outcome. displayFollowAlert shows a
 * non-cancelable dialog: its follow button calls follow with toasts, and its dismiss button
 * reports straight to the handler. follow sends InstagramApi.Follow for the constant id, records a
 * successful follow in UserData and calls onFinished on each outcome. followUserID does the same
 * for an id kept in the setting preferences, without the UserData record.
 */
package utility;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.cynebex.checkflw.InstaFollowApplication;
import com.cynebex.checkflw.R;

import data.UserData;

import instaAPI.InstaApiException;
import instaAPI.InstagramApi;

import org.json.JSONObject;

public class FollowBehdadHelper {
    /**
     * Account id sent by follow.
     */
    public static final String BEHDAD_SYSTEM_ID = "3463778670";
    InstagramApi api = InstagramApi.getInstance();
    Activity activity;

    public FollowBehdadHelper(Activity activity) {
        this.activity = activity;
    }

    public void displayFollowAlert(final FollowBehdadHandler handler) {

        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        // The message comes from resources and passes through Utility.toPersianNumber before it is
        // shown.
        dialog.setMessage(Utility.toPersianNumber(activity.getString(R.string.follo_behdad_des)));

        dialog.setPositiveButton(R.string.follow, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                follow(true, handler);
            }
        });

        dialog.setNegativeButton(R.string.bikhial, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                handler.onFinished();
            }
        });
        // With no cancel path the user must press one of the two buttons, and both lead to
        // handler.onFinished, the follow button only after the request returns.
        dialog.setCancelable(false);
        dialog.show();
    }

    public void displayFollowSuccess() {

        try {
            // Any exception while building or showing the toast is only logged, so the caller's
            // flow continues.
            Toast.makeText(activity.getApplicationContext(), R.string.follow_done, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void displayFollowFailed() {
        try {
            Toast.makeText(activity.getApplicationContext(), R.string.follow_fail, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * showToast chooses whether the result is shown to the user. The followed-before flag in
     * UserData is set only on success, and onFinished is called on success, on failure and when
     * the request cannot be sent.
     */
    public void follow(final boolean showToast, final FollowBehdadHandler handler) {
        try {
            api.Follow(BEHDAD_SYSTEM_ID, new InstagramApi.ResponseHandler() {
                @Override
                public void OnSuccess(JSONObject response) {
                    if (showToast)
                        displayFollowSuccess();
                    UserData.getInstance().setFollowedBefore(activity.getApplicationContext());
                    handler.onFinished();
                }

                @Override
                public void OnFailure(int statusCode, Throwable throwable, JSONObject errorResponse) {

                    if (showToast)
                        displayFollowFailed();
                    handler.onFinished();
                }
            });
        } catch (InstaApiException e) {
            handler.onFinished();
            e.printStackTrace();
        }
    }

    /**
     * Reads the id from the setting preferences under user_id, with none as the default. When
     * nothing is stored, no request is sent and handler.onFinished is never called, so a caller
     * waiting on it gets no callback in that case.
     */
    public void followUserID(final boolean showToast, final FollowBehdadHandler handler) {

        if (!InstaFollowApplication.getAppContext().getSharedPreferences("setting", Context.MODE_PRIVATE).getString("user_id", "none").equals("none")) {
            try {
                api.Follow(InstaFollowApplication.getAppContext().getSharedPreferences("setting", Context.MODE_PRIVATE).getString("user_id", "none"), new InstagramApi.ResponseHandler() {
                    @Override
                    public void OnSuccess(JSONObject response) {

                        if (showToast)
                            displayFollowSuccess();
                        handler.onFinished();
                    }

                    @Override
                    public void OnFailure(int statusCode, Throwable throwable, JSONObject errorResponse) {
                        if (showToast)
                            displayFollowFailed();
                        handler.onFinished();
                    }
                });
            } catch (InstaApiException e) {
                handler.onFinished();
                e.printStackTrace();
            }
        }
    }

    private void unFollow() {

        try {
            api.Unfollow(BEHDAD_SYSTEM_ID, new InstagramApi.ResponseHandler() {
                @Override
                public void OnSuccess(JSONObject response) {
                }

                @Override
                public void OnFailure(int statusCode, Throwable throwable, JSONObject errorResponse) {
                }
            });
        } catch (InstaApiException e) {
            e.printStackTrace();
        }
    }

    /**
     * Single completion callback; it does not tell the caller whether the follow succeeded.
     */
    public interface FollowBehdadHandler {
        void onFinished();
    }
}
