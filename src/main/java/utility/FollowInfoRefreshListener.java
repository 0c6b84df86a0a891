/*
 * Handles a refresh click by asking the user to confirm, then reloads the signed-in user's profile
 * and relationships. On confirmation it shows MainActivity's dialog, requests the self profile
 * through InstagramApi, passes the parsed user to handler.onStart and then starts
 * FollowAnalyzer.fetchRelationShips with the same handler. A failure goes to handler.onFail and
 * shows a toast.
 */
package utility;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Toast;

import com.cynebex.checkflw.InstaFollowApplication;
import com.cynebex.checkflw.MainActivity;
import com.cynebex.checkflw.R;

import data.InstagramUser;
import data.UserData;

import instaAPI.InstaApiException;
import instaAPI.InstagramApi;

import org.json.JSONObject;

import parser.UserParser;

public class FollowInfoRefreshListener implements View.OnClickListener {

    UserData userData = UserData.getInstance();
    boolean isFirstTime = false;
    MainActivity mainActivity;
    FollowAnalyzer.FollowHandler handler;
    private Context context;

    public FollowInfoRefreshListener(Context context, MainActivity mainActivity, FollowAnalyzer.FollowHandler followHandler) {

        this.context = context;
        this.mainActivity = mainActivity;
        this.handler = followHandler;
    }

    @Override
    public void onClick(View v) {
        displayRefreshDes();
    }

    private void displayRefreshDes() {
        // Read again on each click from the setting preferences, so the dialog's cancelability
        // follows the current first-run state.
        isFirstTime = userData.isFirstime(context.getSharedPreferences("setting", Context.MODE_PRIVATE));
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(mainActivity);
        mBuilder.setMessage(R.string.refresh_follow_des);
        mBuilder.setPositiveButton(R.string.refresh_btn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mainActivity.displayDialog();

                try {
                    InstagramApi.getInstance().GetSelfUsernameInfo(new InstagramApi.ResponseHandler() {
                        @Override
                        public void OnSuccess(JSONObject response) {
                            UserParser userParser = new UserParser();
                            InstagramUser user = userParser.parsUser(response, false);
                            // onStart receives the fresh profile before the relationship fetch
                            // begins.
                            handler.onStart(user);
                            refresh();
                        }

                        @Override
                        public void OnFailure(int statusCode, Throwable throwable, JSONObject errorResponse) {
                            handler.onFail();
                            Toast.makeText(InstaFollowApplication.getAppContext(), "failed", Toast.LENGTH_LONG).show();
                        }
                    });
                } catch (InstaApiException e) {
                    e.printStackTrace();
                    handler.onFail();
                    Toast.makeText(InstaFollowApplication.getAppContext(), "failed", Toast.LENGTH_LONG).show();
                }


                MyLog.i(";analyzeRelationship", "on ui 0 ");


            }
        });
        // On first run the dialog can't be dismissed and has no negative button, so refreshing is
        // the only way out; later runs make it cancelable, and the negative button only closes it.
        if (isFirstTime) {
            mBuilder.setCancelable(false);
        } else {
            mBuilder.setCancelable(true);
            mBuilder.setNegativeButton(R.string.bikhial, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
        }
        mBuilder.show();

    }

    private void refresh() {
        // FollowAnalyzer receives the self user stored in UserData, not the user parsed from the
        // response; the shared handler receives its results.
        FollowAnalyzer followAnalyzer = new FollowAnalyzer(context, mainActivity, userData.getSelf_user());
        followAnalyzer.fetchRelationShips(handler);
    }
}
