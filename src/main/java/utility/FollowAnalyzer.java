/*
 * Fetches the signed-in account's followers and followings page by page through InstagramApi, then
 * compares them with lists kept in a local database to sort accounts into fans, non-followers,
 * mutuals, and gained and lost followers and followings. Control runs as a chain of callbacks:
 * fetchRelationShips opens a horizontal progress dialog and calls fetchFollowers, each page's
 * success handler stores its users and the next_max_id cursor and calls the next-page method, and
 * when the followers run out the same is done for followings. After the last following page,
 * AnalyzeRelationship does the comparison and database writes off the UI thread, and its
 * onPostExecute hands the lists to the FollowHandler. The followers, followings, next_max_id and
 * dialog fields are shared by every callback of a run, so two runs on one instance would share
 * them. Each request failure shows a toast and dismisses the dialog.
 */
package utility;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.widget.Toast;

import com.cynebex.checkflw.MainActivity;
import com.cynebex.checkflw.R;

import data.InstagramUser;
import data.OptionArrayListHolder;
import data.UserData;

import db.DataBaseAdapter;

import instaAPI.InstaApiException;
import instaAPI.InstagramApi;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import parser.FollowParser;

/**
 * Holds the state of one fetch-and-analyse run: the two fetched lists, the paging cursor, the
 * progress counters and the dialog that every step updates or replaces.
 */
public class FollowAnalyzer
{
    /**
     * Log tag for most MyLog calls here; several calls below pass their own literal tags instead.
     */
    private static final String TAG = "CalculateFollow;;";
    /**
     * Used for toasts, string resources, the database adapter and the "setting" shared
     * preferences.
     */
    Context context;
    /**
     * Set from the first follower page and extended by later pages; updateProgress reads its size
     * without a null check, so it must be filled before progress is first updated.
     */
    private ArrayList<InstagramUser> followers;
    /**
     * Stays null until the first following page is parsed; updateProgress checks for null, so
     * during the follower phase only followers count toward progress.
     */
    private ArrayList<InstagramUser> followings;
    MainActivity  mainActivity;
    /**
     * Shared singleton through which every page request goes.
     */
    private InstagramApi api = InstagramApi.getInstance();
    /**
     * Paging cursor shared by both phases; null means no further page. fetchFollowing resets it
     * before reading the first following page's cursor, so the followers' final value does not
     * carry over.
     */
    private String next_max_id;
    InstagramUser user;
    /**
     * These three result lists are replaced wholesale by each analysis rather than appended to.
     */
    ArrayList<InstagramUser> fansArrayList = new ArrayList<InstagramUser>();
    ArrayList<InstagramUser> none_followerArrayList = new ArrayList<InstagramUser>();
    ArrayList<InstagramUser> mutual_ArrayList = new ArrayList<InstagramUser>();
    /**
     * Starting at 1 keeps any division in updateProgress from dividing by zero before
     * fetchRelationShips sets the real totals; all_users_count is the denominator and the current_
     * counts the numerator.
     */
    int all_users_count = 1, all_followers_count = 1 ,all_following_count=1,current_followers_count=1,current_following_count=1,current_user_count = 1;
    /**
     * Starts as a horizontal percentage bar and is swapped for a spinner once fetching ends; the
     * background task later sets its message and cancels it.
     */
    ProgressDialog dialog;


    /**
     * Keeps the context and the activity; the user field is filled later from UserData in
     * fetchRelationShips, not from the argument.
     */
    public FollowAnalyzer(Context context,MainActivity activity,InstagramUser user)
    {
        this.context = context;
        this.mainActivity = activity;
    }

    /**
     * Turns fetched sizes into a percentage of the profile totals. Example: 150 followers fetched,
     * followings still null so 0, totals 300 gives 100*150/300 = 50.
     */
    private void updateProgress(){
        current_followers_count = followers.size();
        if(followings!=null)
        current_following_count = followings.size();
        current_user_count = current_following_count + current_followers_count;
        // Guards against a zero denominator in case the totals were zero.
        if(all_users_count==0){
            all_users_count=1;
        }
        // Multiplying by 100 before dividing keeps integer division from truncating: 150/300*100
        // would give 0, while 100*150/300 gives 50.
        dialog.setProgress(100*current_user_count/all_users_count);
    }

    /**
     * Ends a fetch whose page failed or could not be requested: the failure toast, the progress
     * closed and the handler told.
     */
    private void endFetchOnFailure(FollowHandler handler) {
        Toast.makeText(context, R.string.failed, Toast.LENGTH_LONG).show();
        dialog.dismiss();
        handler.onFail();
    }

    /**
     * Entry point for a full run: builds and shows the progress dialog, reads the expected totals
     * and starts the follower phase; it returns before any page arrives.
     */
    public void fetchRelationShips(final FollowHandler handler)
    {
        mainActivity.cancelDialog();
        dialog = new ProgressDialog(mainActivity);
        dialog.setIndeterminate(false);
        dialog.setMessage(context.getString(R.string.fetch_users_insta));
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setCancelable(false);
        // Expected totals come from the cached self user; Integer.parseInt throws
        // NumberFormatException if a count is not a decimal integer.
        user = UserData.getInstance().getSelf_user();
        all_followers_count = Integer.parseInt(user.getFollowByCount());
        all_following_count =Integer.parseInt(user.getFollowsCount());
        // Denominator for progress. Example: 120 followers and 80 followings give 200, so each
        // fetched account is worth half a percent.
        all_users_count = all_followers_count + all_following_count;
        current_followers_count = 0;
        current_following_count = 0;
        current_user_count = 0;
        // An account with no followers and no followings would otherwise divide by zero.
        if(all_users_count==0){
            all_users_count=1;
        }
        // 0 divided by the total is 0, so the bar starts empty; setMax(100) next makes progress a
        // percentage.
        dialog.setProgress(current_user_count/all_users_count);
        dialog.setMax(100);
        dialog.show();

        // From here the run continues only through request callbacks.
        fetchFollowers(handler);
    }

    /**
     * Requests the first follower page and replaces the followers list with its users, then hands
     * over to fetchNextFollowers.
     */
    public void fetchFollowers(final FollowHandler handler)
    {
        MyLog.i(TAG, ";;r fetchFollowers ");
        try
        {
            api.GetSelfUserFollowers(new InstagramApi.ResponseHandler()
            {
                @Override
                public void OnSuccess(JSONObject response)
                {
                    if (response != null)
                    {
                        MyLog.i(TAG, ";;r Success 11 " + response);

                        try
                        {
                            // The page's users array is parsed by FollowParser; on JSONException
                            // followers keeps whatever value it had before.
                            JSONArray users = response.getJSONArray("users");

                            FollowParser parser = new FollowParser();
                            followers = parser.parsUser(users);

                            MyLog.i(TAG, ";;r followers.size() 23 " + followers.size());
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                            MyLog.i(TAG, ";;r getJSONArray.getMessage() " + e.getMessage());
                        }
                        // Cleared before reading so that a response without next_max_id ends
                        // paging instead of reusing the previous cursor.
                        next_max_id = null;

                        if (response != null)
                        {
                            try
                            {
                                next_max_id = response
                                        .getString("next_max_id");
                            }
                            catch (JSONException e)
                            {
                                next_max_id = null;
                                e.printStackTrace();
                                MyLog.i(TAG, ";;r next_max_id.getMessage() " + e.getMessage());
                            }
                        }


                        MyLog.i(TAG, ";;r Success 11222 " + response);
                        MyLog.i(TAG, ";;r Success 11222 " + next_max_id);
                        // Progress is updated only after the page's users are stored, so the bar
                        // counts them.
                        updateProgress();
                        // Either requests the next follower page or, if the cursor is null, moves
                        // on to followings.
                        fetchNextFollowers(handler);
                    }
                }

                // The first page's failure shows the toast and dismisses the dialog.
                @Override
                public void OnFailure(int statusCode, Throwable throwable, JSONObject errorResponse)
                {
                    MyLog.i(TAG, ";;r Failure " + errorResponse);
                    Toast.makeText(context, R.string.failed, Toast.LENGTH_LONG).show();
                    dialog.dismiss();
                }

            });
        }
        catch (InstaApiException e)
        {
            e.printStackTrace();
            endFetchOnFailure(handler);
        }

    }

    /**
     * Pages through the remaining followers by calling itself from each success callback until the
     * cursor is null. Example: three pages means one uncursored request, two cursored ones, then
     * fetchFollowing.
     */
    public void fetchNextFollowers(final FollowHandler handler)
    {
        // A null cursor means the follower phase is complete, so control moves to followings.
        if (next_max_id == null)
        {
            fetchFollowing(handler);
        }
        else
        {
            try
            {
                api.GetSelfUserFollowers(next_max_id, new InstagramApi.ResponseHandler()
                {

                    @Override
                    public void OnSuccess(JSONObject response)
                    {
                        MyLog.i(TAG, ";;r Success 22 " + response);

                        MyLog.i(TAG, ";;r getJSONArray.getMessage() " + response);

                        try
                        {
                            JSONArray users = response.getJSONArray("users");

                            FollowParser parser = new FollowParser();
                            // The page's users are appended to followers in page order.
                            ArrayList<InstagramUser> temp = parser.parsUser(users);

                            for (InstagramUser follower : temp)
                            {
                                followers.add(follower);
                            }
                            // Only the temporary list is emptied; the InstagramUser objects stay
                            // reachable through followers.
                            temp.clear();
                            MyLog.i(TAG, ";;r followers.size() 26 " + followers.size());
                            MyLog.i(TAG, ";;r temp.size() 26 " + temp.size());
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                            MyLog.i(TAG, ";;r getJSONArray2.getMessage() " + e.getMessage());
                        }

                        // Reset before reading, as on the first page, so a missing key stops the
                        // loop.
                        next_max_id = null;

                        try
                        {
                            next_max_id = response.getString("next_max_id");
                        }
                        catch (JSONException e)
                        {
                            next_max_id = null;
                            e.printStackTrace();

                            MyLog.i(TAG, ";;r next_max_id2.getMessage() " + e.getMessage());

                        }

                        updateProgress();
                        // Recursion through the callback: the next call checks the fresh cursor.
                        fetchNextFollowers(handler);
                    }

                    // A failure on a later page ends the fetch as on the first page, and the handler
                    // hears of it. The chain stops here and the analysis is not started.
                    @Override
                    public void OnFailure(int statusCode, Throwable throwable, JSONObject errorResponse)
                    {
                        MyLog.i(TAG, ";;r Failure2 " + errorResponse);
                        endFetchOnFailure(handler);
                    }
                });
            }
            catch (InstaApiException e)
            {
                e.printStackTrace();
                endFetchOnFailure(handler);
            }
        }
    }

    /**
     * Requests the first following page, replacing followings; from here followings is non-null
     * and updateProgress starts counting it.
     */
    public void fetchFollowing(final FollowHandler handler)
    {
        try
        {
            api.GetSelfUserFollowings(new InstagramApi.ResponseHandler()
            {
                @Override
                public void OnSuccess(JSONObject response)
                {
                    MyLog.i(TAG, ";;r Success3 " + response);

                    try
                    {
                        JSONArray users = response.getJSONArray("users");

                        FollowParser parser = new FollowParser();
                        followings = parser.parsUser(users);
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }


                    // Clears the cursor left from the follower phase, which is null at this point,
                    // and then reads this page's own cursor.
                    next_max_id = null;

                    try
                    {
                        next_max_id = response.getString("next_max_id");
                    }
                    catch (JSONException e)
                    {
                        MyLog.i(TAG, ";;r next_max_id3.getMessage() " + e.getMessage());
                        next_max_id = null;
                        e.printStackTrace();
                    }
                    updateProgress();
                    // Continues with later following pages or, when the cursor is null, starts the
                    // analysis.
                    fetchNextFollowing(handler);
                }

                @Override
                public void OnFailure(int statusCode, Throwable throwable, JSONObject errorResponse)
                {
                    MyLog.i(TAG, ";;r Failure3 " + errorResponse);
                    endFetchOnFailure(handler);
                }
            });
        }
        catch (InstaApiException e)
        {
            e.printStackTrace();
            endFetchOnFailure(handler);
        }
    }

    /**
     * Pages through the remaining followings and, when no cursor is left, swaps the bar for a
     * spinner and starts AnalyzeRelationship. It updates progress itself on entry, so its success
     * callback does not.
     */
    public void fetchNextFollowing(final FollowHandler handler)
    {

        // Runs on every entry, including the first call from fetchFollowing, which therefore
        // updates progress twice for that page.
        updateProgress();
        if (next_max_id == null)
        {
            try
            {
                // The bar is shown full before it is cancelled.
                dialog.setProgress(100);
                dialog.cancel();
                // The new spinner is kept in the same field so that onProgressUpdate and the later
                // cancel calls act on it.
                dialog = new ProgressDialog(mainActivity);
                dialog.setIndeterminate(true);
                dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                dialog.setMessage("در حال بررسی و ذخیره سازی اطلاعات...");
                dialog.setCancelable(false);
                dialog.show();
            }
            catch (Exception e)
            {
                // Any exception while swapping dialogs is only printed; the analysis below still
                // starts.
                e.printStackTrace();
            }
            // A new task is created on each run because an AsyncTask instance can be executed only
            // once.
            AnalyzeRelationship analyzeRelationship = new AnalyzeRelationship();
            // The handler becomes params[0] of doInBackground; execute returns at once and the
            // result arrives later in onPostExecute.
            analyzeRelationship.execute(handler);

            MyLog.i(";analyzeRelationship","on ui 20 ");

        }
        else
        {
            try
            {
                api.GetSelfUserFollowings(next_max_id, new InstagramApi.ResponseHandler()
                {

                    @Override
                    public void OnSuccess(JSONObject response)
                    {
                        try
                        {
                            JSONArray users = response.getJSONArray("users");

                            FollowParser parser = new FollowParser();
                            ArrayList<InstagramUser> temp = parser.parsUser(users);

                            for (InstagramUser follower : temp)
                            {
                                // Appended to followings, which the first following page has
                                // already created.
                                followings.add(follower);
                            }
                            temp.clear();
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();

                        }
                        next_max_id = null;

                        try
                        {
                            next_max_id = response.getString("next_max_id");
                        }
                        catch (JSONException e)
                        {
                            next_max_id = null;
                            e.printStackTrace();
                        }

                        // No updateProgress here because the recursive call updates progress as
                        // its first step.
                        fetchNextFollowing(handler);
                    }

                    @Override
                    public void OnFailure(int statusCode, Throwable throwable, JSONObject errorResponse)
                    {
                        // A failed later page ends the run and tells the handler, so
                        // AnalyzeRelationship is never started.
                        endFetchOnFailure(handler);
                    }
                });

            }
            catch (InstaApiException e)
            {
                e.printStackTrace();
                endFetchOnFailure(handler);
            }
        }
    }

    /**
     * Runs the same analysis synchronously on the calling thread and dispatches the result to the
     * handler the way onPostExecute does.
     */
    public void analyzOnUI(FollowHandler handler)
    {
        OptionArrayListHolder optionArrayListHolder = analyzeRelationship(handler);

        // The first-time flag in the holder decides whether only the three basic lists or all
        // change lists are reported.
        boolean isFirstTime = optionArrayListHolder.isFirsTime();
        if(isFirstTime){
            handler.onSuccessFirstTime(optionArrayListHolder.getFans(),
                    optionArrayListHolder.getNonFollowers(),
                    optionArrayListHolder.getMutual()
            );
        }else{
            handler.onSuccess(optionArrayListHolder.getFans(),
                    optionArrayListHolder.getNonFollowers(),
                    optionArrayListHolder.getMutual(),
                    optionArrayListHolder.getGainedFollowers(),
                    optionArrayListHolder.getGainedFollowing(),
                    optionArrayListHolder.getLostFollower(),
                    optionArrayListHolder.getNewGainedFollowers(),
                    optionArrayListHolder.getNewGainedFollowing(),
                    optionArrayListHolder.getNewLostFollower()
            );
        }
    }

    /**
     * Synchronous form of AnalyzeRelationship.doInBackground with the same steps but no progress
     * messages. It reads followers and followings, so it needs a finished fetch; the first-run
     * holder carries null for all six change lists.
     */
    public OptionArrayListHolder analyzeRelationship(FollowHandler handler){

        MyLog.i(TAG, "here:1 ");
        MyLog.i(";analyzeRelationship","on ui 5 ");

        // Create a new Stopwatch
        Stopwatch stopwatch = new Stopwatch();
        stopwatch.start();

        // Each of these three calls builds its own relation map from the same two lists.
        fansArrayList = getFans(followers,followings);
        mutual_ArrayList = getMutual(followers,followings);
        none_followerArrayList = getNoneFollowers(followers, followings);

        stopwatch.stop();
        // Check Stopwatch
        MyLog.i("STOPWATCH","getting fans,mutual,none: " + stopwatch.getElapsedTime());

        // The adapter is opened here and closed on both return paths before the dialog is
        // cancelled.
        DataBaseAdapter dataBaseAdapter = new DataBaseAdapter(context);
        dataBaseAdapter.open();

        stopwatch.start();
        // Highest refresh counters already stored; this run writes its rows with the maximum plus
        // one so they can be told apart from older rows.
        int following_Max_refresh_time = dataBaseAdapter.getFollowingMaxRefreshTime();

        int follower_Max_refresh_time = dataBaseAdapter.getFollowersMaxRefreshTime();

        stopwatch.stop();
        // Check Stopwatch
        MyLog.i("STOPWATCH","getting max: " + stopwatch.getElapsedTime());

        stopwatch.start();
        // The first-time flag comes from the "setting" preferences; it is read here but not
        // written.
        boolean isFirstTime =
                UserData.getInstance().isFirstime(context.getSharedPreferences("setting",
                Context.MODE_PRIVATE));

        stopwatch.stop();
        // Check Stopwatch
        MyLog.i("STOPWATCH","all users: " + stopwatch.getElapsedTime());

        // First run: every current follower and following is stored with refresh time 1 and no
        // change lists are built.
        if (isFirstTime)
        {
            stopwatch.start();
            for (InstagramUser follower : followers)
            {
                dataBaseAdapter.addUser(follower.getUserId(), follower.getUserName(), follower.getUserFullName(),
                        follower.getProfilePicture());
                dataBaseAdapter.addFollower(follower.getUserId(), 1);
            }
            // Followings check userExists first because accounts that are also followers already
            // got a user row in the loop above. Example: b in both lists gets one user row, one
            // follower row and one following row.
            for (InstagramUser following : followings)
            {
                if (!dataBaseAdapter.userExists(following.getUserId()))
                {
                    dataBaseAdapter.addUser(following.getUserId(), following.getUserName(), following.getUserFullName(),
                            following.getProfilePicture());
                }
                dataBaseAdapter.addFollowing(following.getUserId(), 1);
            }

            stopwatch.stop();
            // Check Stopwatch
            MyLog.i("STOPWATCH","adding first time: " + stopwatch.getElapsedTime());

            dataBaseAdapter.close();

            try
            {
                dialog.cancel();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            // The six change lists are null and the flag is true, which routes the result to
            // onSuccessFirstTime.
            return new OptionArrayListHolder(fansArrayList,none_followerArrayList,mutual_ArrayList,
                    null,null,null,null,null,null,true,handler);
        }

        else
        {
            ArrayList<InstagramUser> gainedFollowers = new ArrayList<InstagramUser>();
            ArrayList<InstagramUser> newGainedFollowers = new ArrayList<InstagramUser>();
            ArrayList<InstagramUser> gainedFollowing = new ArrayList<InstagramUser>();
            ArrayList<InstagramUser> newGainedFollowing = new ArrayList<InstagramUser>();
            ArrayList<InstagramUser> lostFollower = new ArrayList<InstagramUser>();
            ArrayList<InstagramUser> newlostFollower = new ArrayList<InstagramUser>();

            // Records for each current follower whether a stored follower row existed, so the
            // second pass can choose addFollower or updateFollower without another query.
            HashMap<String,Boolean> follower_exist = new HashMap<String, Boolean>();
            HashMap<String,Boolean> exist_following = new HashMap<String, Boolean>();

            // Keeps the counters at 2 or more so this run's writes are at least 3, above the first
            // run's rows at 1. Example: after a first run the maximum is 1, it becomes 2 and new
            // rows get 3.
            if(follower_Max_refresh_time<=1)
                follower_Max_refresh_time = 2;

            if(following_Max_refresh_time<=1)
                following_Max_refresh_time = 2;


            stopwatch.start();

            Cursor cursor_followers;

            // Sorts current followers by their stored row: column 1 is the refresh time and column
            // 2 the enabled flag, which this code writes as 1 for a present follower and 0 for a
            // lost one.
            for (InstagramUser follower : followers)
            {
                MyLog.d(";ddddd22",follower.getUserName() + "  " + follower.getUserId() + "  " + follower.isNew());
                cursor_followers = dataBaseAdapter.getFollower(follower.getUserId());
                if(cursor_followers.moveToFirst()){
                    follower_exist.put(follower.getUserId(),true);

                    int refresh_time = cursor_followers.getInt(1);
                    MyLog.d(";refresh_time",follower.getUserName() + refresh_time);
                    int enabled = cursor_followers.getInt(2);

                    // Gained in an earlier later-run and still following: listed as gained but not
                    // new. A row with refresh time 1 and enabled 1, stored by the first run,
                    // matches neither branch and is listed nowhere.
                    if(refresh_time > 1 && enabled == 1){
                        follower.setIsNew(false);
                        gainedFollowers.add(follower);
                    }
                    else if(enabled == 0){

                        newGainedFollowers.add(follower);
                        follower.setIsNew(true);
                        gainedFollowers.add(follower);
                    }

                    // Stored name, full name and picture are refreshed for every account that
                    // already had a follower row.
                    dataBaseAdapter.updateUser(follower.getUserId(), follower.getUserName(), follower.getUserFullName(),
                            follower.getProfilePicture());
                }
                else{
                    MyLog.d(";cursor1 1 ", follower.getUserName());
                    follower_exist.put(follower.getUserId(),false);
                    newGainedFollowers.add(follower);
                    follower.setIsNew(true);
                    gainedFollowers.add(follower);

                }
                if (cursor_followers != null) {
                    cursor_followers.close();
                }

            }

            stopwatch.stop();
            MyLog.i("STOPWATCH","LINE_1: " + stopwatch.getElapsedTime());

            stopwatch.start();
            // Writes every newly gained follower with the maximum plus one, inserting the shared
            // user row only when absent.
            for(InstagramUser user: newGainedFollowers){
                MyLog.d(";cursor1 __ ", user.getUserName());
                // get never returns null here: each entry came from the loop above, which put a
                // key for every follower it saw.
                if (!follower_exist.get(user.getUserId())) {

                    MyLog.d(";cursor1 __ 2 ", user.getUserName());
                    if (!dataBaseAdapter.userExists(user.getUserId()))
                    {
                        MyLog.d(";cursor1 __ 444 ", user.getUserName());
                        dataBaseAdapter.addUser(user.getUserId(), user.getUserName(), user.getUserFullName(),
                                user.getProfilePicture());
                    }
                    dataBaseAdapter.addFollower(user.getUserId(), follower_Max_refresh_time+1);
                }
                else{
                    // Existing row: refresh time moves to the new value and the row is re-enabled.
                    dataBaseAdapter.updateFollower(user.getUserId(), follower_Max_refresh_time+1,1);
                }
            }

            stopwatch.stop();
            MyLog.i("STOPWATCH","LINE_2: " + stopwatch.getElapsedTime());

            Cursor cursor_following = null;

            MyLog.d(";ssss", " 0 ");

            stopwatch.start();


            // Same sorting for followings against their stored rows, with the same column
            // meanings.
            for (InstagramUser following : followings)
            {
                MyLog.d(";ssss", " 1 ");
                cursor_following = dataBaseAdapter.getFollowing(following.getUserId());
                MyLog.d(";ddddd32", following.getUserName() + "  " + following.isNew());
                if(cursor_following.moveToFirst()){
                    exist_following.put(following.getUserId(),true);

                    int refresh_time = cursor_following.getInt(1);
                    int enabled = cursor_following.getInt(2);
                    if(refresh_time > 1 && enabled == 1){
                        following.setIsNew(false);
                        gainedFollowing.add(following);
                    }
                    else if(enabled == 0){

                        newGainedFollowing.add(following);
                        following.setIsNew(true);
                        gainedFollowing.add(following);
                    }
                    dataBaseAdapter.updateUser(following.getUserId(), following.getUserName(), following.getUserFullName(),
                            following.getProfilePicture());
                }
                else{
                    exist_following.put(following.getUserId(),false);

                    newGainedFollowing.add(following);
                    following.setIsNew(true);
                    gainedFollowing.add(following);
                }
                // Each iteration's cursor is closed before the next query replaces it.
                cursor_following.close();

            }


            // After the loop this variable holds the last iteration's cursor, or null when
            // followings is empty.
            if (cursor_following != null) {
                cursor_following.close();
            }

            stopwatch.stop();
            MyLog.i("STOPWATCH","LINE_3: " + stopwatch.getElapsedTime());
            MyLog.d(";ddddd25", "newGainedFollowers.size() " + " " + newGainedFollowers.size());
            MyLog.d(";ddddd25","newGainedFollowing.size() " + " " + gainedFollowing.size());

            stopwatch.start();
            // Inserts or re-enables each newly gained following with the maximum plus one, as for
            // followers.
            for(InstagramUser user: newGainedFollowing){
                if (!exist_following.get(user.getUserId())) {
                    if (!dataBaseAdapter.userExists(user.getUserId()))
                    {
                        dataBaseAdapter.addUser(user.getUserId(), user.getUserName(), user.getUserFullName(),
                                user.getProfilePicture());
                    }
                    dataBaseAdapter.addFollowing(user.getUserId(), following_Max_refresh_time+1);
                }
                else{
                    dataBaseAdapter.updateFollowing(user.getUserId(),following_Max_refresh_time+1,1);
                }
            }

            stopwatch.stop();
            MyLog.i("STOPWATCH","LINE_4: " + stopwatch.getElapsedTime());

            stopwatch.start();

            // Map of the current lists, used below to test stored ids for being still a follower
            // or still followed.
            HashMap<String, Relation> relationShip = getRelationHashMap(followers,followings);

            String userId;

            // stored followers that no longer follow become lost followers
            Cursor cursor_all_followers = dataBaseAdapter.getAllFollowers();
            if(cursor_all_followers.moveToFirst()){

                do{
                    MyLog.d(";ssss", " 7 ");

                    userId  = cursor_all_followers.getString(0);
                    // A null entry means the stored account is now neither a follower nor
                    // followed; either way it is no longer a follower.
                    if(relationShip.get(userId)==null||!relationShip.get(userId).isFollower){

                        InstagramUser user = new InstagramUser();
                        user.setIsNew(false);
                        user.setUserId(cursor_all_followers.getString(0));
                        // Enabled 1 means the row was still active, so this run is the first to
                        // find the follower gone and it is also newly lost. Rows already at 0 were
                        // lost earlier and go only into lostFollower.
                        if(cursor_all_followers.getInt(2)==1){
                            newlostFollower.add(user);
                            user.setIsNew(true);
                            lostFollower.add(user);
                        }
                        else{
                            lostFollower.add(user);
                        }
                    }

                }while(cursor_all_followers.moveToNext());

            }
            if(cursor_all_followers!=null)
                cursor_all_followers.close();

            stopwatch.stop();
            MyLog.i("STOPWATCH","LINE_5: " + stopwatch.getElapsedTime());

            MyLog.d(";ssss", " 8 ");

            stopwatch.start();
            // Every lost follower's row, including ones already disabled, gets the new refresh
            // time and enabled 0.
            for(InstagramUser user:lostFollower){
                dataBaseAdapter.updateFollower(user.getUserId(),follower_Max_refresh_time+1,0);
            }
            MyLog.d(";ssss", " 100 ");
            for(InstagramUser user:lostFollower){
                MyLog.d(";ssss", " 111 ");
                // Fills name, full name and picture from the user row's first four columns; if no
                // user row exists, the object keeps only its id.
                Cursor cursor_user = dataBaseAdapter.getUser(user.getUserId());
                if(cursor_user.moveToFirst()){

                    user.setUserId(cursor_user.getString(0));
                    user.setUserName(cursor_user.getString(1));
                    user.setUserFullName(cursor_user.getString(2));
                    user.setProfilePicture(cursor_user.getString(3));

                }
                if(cursor_user!=null)
                    cursor_user.close();
            }

            stopwatch.stop();
            MyLog.i("STOPWATCH","LINE_6: " + stopwatch.getElapsedTime());

            // Only stored followings that were active and are no longer followed are collected;
            // they are used to disable rows and are not part of the returned result.
            ArrayList<InstagramUser> newLostFollowing = new ArrayList<InstagramUser>();

            Cursor cursor_all_following = dataBaseAdapter.getAllFollowings();
            if(cursor_all_following.moveToFirst()){

                do{
                    MyLog.d(";ssss", " 7 ");

                    userId  = cursor_all_following.getString(0);
                    // Same test as for followers, against the isFollowing flag.
                    if(relationShip.get(userId)==null||!relationShip.get(userId).isFollowing){
                        if(cursor_all_following.getInt(2)==1){
                            InstagramUser user = new InstagramUser();
                            user.setUserId(cursor_all_following.getString(0));
                            newLostFollowing.add(user);

                        }
                    }

                }while(cursor_all_following.moveToNext());

            }

            if(cursor_all_following!=null)
                cursor_all_following.close();

            stopwatch.stop();
            MyLog.i("STOPWATCH","LINE_7: " + stopwatch.getElapsedTime());

            stopwatch.start();
            for(InstagramUser user:newLostFollowing){
                // Disables each dropped following with the new refresh time.
                dataBaseAdapter.updateFollowing(user.getUserId(),following_Max_refresh_time+1,0);
            }

            dataBaseAdapter.close();

            try
            {
                // Cancel failures are only printed so the result is still returned.
                dialog.cancel();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            // Change lists filled and the flag false, which routes the result to onSuccess.
            return new OptionArrayListHolder(fansArrayList, none_followerArrayList, mutual_ArrayList, gainedFollowers, newGainedFollowers, gainedFollowing, newGainedFollowing, lostFollower, newlostFollower, false, handler);

        }


    }

    /**
     * Returns followers who are not followed back, in followers order.
     */
    public ArrayList<InstagramUser> getFans(ArrayList<InstagramUser> followers,ArrayList<InstagramUser> followings){
        ArrayList<InstagramUser> fansArrayList = new ArrayList<InstagramUser>();

        HashMap<String, Relation> relationShip = getRelationHashMap(followers,followings);

        // Every follower is in the relation map, so relation is never null. Example: followers
        // {a,b} and followings {b,c} give fans [a].
        for (int i=0;i < followers.size();i++)
        {
            Relation relation = relationShip.get(followers.get(i).getUserId());
            if (relation.isFollowing == false)
            {
                fansArrayList.add(followers.get(i));
            }
        }

        return fansArrayList;
    }

    /**
     * Returns followings who do not follow back, in followings order. Example: followers {a,b} and
     * followings {b,c} give [c]; every following is in the map, so the null check never skips one.
     */
    public ArrayList<InstagramUser> getNoneFollowers(ArrayList<InstagramUser> followers,ArrayList<InstagramUser> followings){
        ArrayList<InstagramUser> none_followerArrayList = new ArrayList<InstagramUser>();

        HashMap<String, Relation> relationShip = getRelationHashMap(followers,followings);

        for (int i=0;i < followings.size();i++)
        {
            Relation relation = relationShip.get(followings.get(i).getUserId());
            if (relation!=null&&relation.isFollower == false)
            {
                none_followerArrayList.add(followings.get(i));
            }
        }

        return none_followerArrayList;
    }

    /**
     * Returns followers who are also followed, in followers order. Example: followers {a,b} and
     * followings {b,c} give [b].
     */
    public ArrayList<InstagramUser> getMutual(ArrayList<InstagramUser> followers,ArrayList<InstagramUser> followings){
        ArrayList<InstagramUser> mutual_ArrayList = new ArrayList<InstagramUser>();

        HashMap<String, Relation> relationShip = getRelationHashMap(followers,followings);

        for (int i=0;i < followers.size();i++)
        {
            Relation relation = relationShip.get(followers.get(i).getUserId());
            if (relation.isFollowing == true)
            {
                mutual_ArrayList.add(followers.get(i));

            }
        }

        return mutual_ArrayList;
    }

    /**
     * Per-id flags built by getRelationHashMap: only isFollower set is a fan, only isFollowing set
     * is a non-follower, and both set is mutual.
     */
    private class Relation
    {
        String id;
        boolean isFollower;
        boolean isFollowing;
    }
    /**
     * Runs the analysis and database writes in doInBackground on a worker thread; progress text
     * and the final dispatch to FollowHandler run on the UI thread.
     */
    private class AnalyzeRelationship extends AsyncTask<FollowHandler, String, OptionArrayListHolder>
    {


        @Override
        protected OptionArrayListHolder doInBackground(FollowHandler... params)
        {
            // Only the first handler passed to execute is used.
            FollowHandler handler = params[0];

            MyLog.i( "CalculateFollow;;","here:1 ");
            MyLog.i(";analyzeRelationship","on ui 5 ");
            Stopwatch stopwatch = new Stopwatch();

            stopwatch.start();

            fansArrayList = getFans(followers,followings);
            mutual_ArrayList = getMutual(followers,followings);
            none_followerArrayList = getNoneFollowers(followers, followings);

            stopwatch.stop();
            // Check Stopwatch
            MyLog.i("STOPWATCH","getting fans,mutual,none: " + stopwatch.getElapsedTime());

            // Opened on the worker thread and closed on both return paths below.
            DataBaseAdapter dataBaseAdapter = new DataBaseAdapter(context);
            dataBaseAdapter.open();

            stopwatch.start();
            int following_Max_refresh_time = dataBaseAdapter.getFollowingMaxRefreshTime();

            int follower_Max_refresh_time = dataBaseAdapter.getFollowersMaxRefreshTime();

            stopwatch.stop();
            // Check Stopwatch
            MyLog.i("STOPWATCH","getting max: " + stopwatch.getElapsedTime());

            stopwatch.start();
            // Same preference read as in analyzeRelationship; the flag chooses between storing
            // everything and computing changes.
            boolean isFirstTime = UserData.getInstance().isFirstime(context.getSharedPreferences("setting", Context.MODE_PRIVATE));

            stopwatch.stop();
            // Check Stopwatch
            MyLog.i("STOPWATCH","all users: " + stopwatch.getElapsedTime());

            if (isFirstTime)
            {
                stopwatch.start();
                // publishProgress posts the text to onProgressUpdate on the UI thread, which sets
                // it as the spinner's message.
                publishProgress("لیست فالوئر ها...");
                for (InstagramUser follower : followers)
                {
                    dataBaseAdapter.addUser(follower.getUserId(), follower.getUserName(), follower.getUserFullName(),
                            follower.getProfilePicture());
                    // Every first-run follower row gets refresh time 1, the value that the later
                    // clamp to 2 stays above.
                    dataBaseAdapter.addFollower(follower.getUserId(), 1);
                }
                publishProgress("لیست فالوشده ها...");
                for (InstagramUser following : followings)
                {
                    if (!dataBaseAdapter.userExists(following.getUserId()))
                    {
                        dataBaseAdapter.addUser(following.getUserId(), following.getUserName(), following.getUserFullName(),
                                following.getProfilePicture());
                    }
                    dataBaseAdapter.addFollowing(following.getUserId(), 1);
                }

                stopwatch.stop();
                // Check Stopwatch
                MyLog.i("STOPWATCH","adding first time: " + stopwatch.getElapsedTime());

                dataBaseAdapter.close();

                try
                {
                    // Cancel is attempted from the worker thread; any exception is caught and
                    // printed so the result still reaches onPostExecute.
                    dialog.cancel();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

                // Null change lists and a true flag send the result to onSuccessFirstTime.
                return new OptionArrayListHolder(fansArrayList,none_followerArrayList,mutual_ArrayList,
                        null,null,null,null,null,null,true,handler);
            }

            else
            {
                ArrayList<InstagramUser> gainedFollowers = new ArrayList<InstagramUser>();
                ArrayList<InstagramUser> newGainedFollowers = new ArrayList<InstagramUser>();
                ArrayList<InstagramUser> gainedFollowing = new ArrayList<InstagramUser>();
                ArrayList<InstagramUser> newGainedFollowing = new ArrayList<InstagramUser>();
                ArrayList<InstagramUser> lostFollower = new ArrayList<InstagramUser>();
                ArrayList<InstagramUser> newlostFollower = new ArrayList<InstagramUser>();

                HashMap<String,Boolean> follower_exist = new HashMap<String, Boolean>();

                // Same clamp as the synchronous form: writes in this run go to at least 3.
                if(follower_Max_refresh_time<=1)
                    follower_Max_refresh_time = 2;

                if(following_Max_refresh_time<=1)
                    following_Max_refresh_time = 2;


                Cursor cursor_followers;
                stopwatch.start();

                publishProgress("لیست فالوئر ها...");

                for (InstagramUser follower : followers)
                {
                    MyLog.d(";ddddd22",follower.getUserName() + "  " + follower.getUserId() + "  " + follower.isNew());
                    cursor_followers = dataBaseAdapter.getFollower(follower.getUserId());
                    // moveToFirst returns false when the follower has no stored row, which selects
                    // the brand-new branch.
                    if(cursor_followers.moveToFirst()){
                        follower_exist.put(follower.getUserId(),true);

                        int refresh_time = cursor_followers.getInt(1);
                        MyLog.d(";refresh_time",follower.getUserName() + refresh_time);
                        int enabled = cursor_followers.getInt(2);
                        // Same three outcomes as in analyzeRelationship: earlier-gained and
                        // active, re-gained after being disabled, or a first-run row that is
                        // listed nowhere.
                        if(refresh_time > 1 && enabled == 1){
                            follower.setIsNew(false);
                            gainedFollowers.add(follower);
                        }
                        else if(enabled == 0){

                            newGainedFollowers.add(follower);
                            follower.setIsNew(true);
                            gainedFollowers.add(follower);
                        }

                        dataBaseAdapter.updateUser(follower.getUserId(), follower.getUserName(), follower.getUserFullName(),
                                follower.getProfilePicture());
                    }
                    else{
                        MyLog.d(";cursor1 1 ", follower.getUserName());
                        follower_exist.put(follower.getUserId(),false);
                        newGainedFollowers.add(follower);
                        follower.setIsNew(true);
                        gainedFollowers.add(follower);

                    }
                    // The per-follower cursor is closed before the next iteration queries again.
                    if (cursor_followers != null) {
                        cursor_followers.close();
                    }

                }

                stopwatch.stop();
                MyLog.i("STOPWATCH","LINE_1: " + stopwatch.getElapsedTime());

                stopwatch.start();
                for(InstagramUser user: newGainedFollowers){
                    MyLog.d(";cursor1 __ ", user.getUserName());
                    // The boolean from the map decides between inserting a new follower row and
                    // re-enabling an existing one.
                    if (!follower_exist.get(user.getUserId())) {

                        MyLog.d(";cursor1 __ 2 ", user.getUserName());
                        if (!dataBaseAdapter.userExists(user.getUserId()))
                        {
                            MyLog.d(";cursor1 __ 444 ", user.getUserName());
                            dataBaseAdapter.addUser(user.getUserId(), user.getUserName(), user.getUserFullName(),
                                    user.getProfilePicture());
                        }
                        dataBaseAdapter.addFollower(user.getUserId(), follower_Max_refresh_time+1);
                    }
                    else{
                        dataBaseAdapter.updateFollower(user.getUserId(), follower_Max_refresh_time+1,1);
                    }
                }

                stopwatch.stop();
                MyLog.i("STOPWATCH","LINE_2: " + stopwatch.getElapsedTime());

                Cursor cursor_following = null;
                // Existence map for followings, filled in the loop below and read in the write
                // pass after it.
                HashMap<String,Boolean> exist_following = new HashMap<String, Boolean>();
                MyLog.d(";ssss", " 0 ");
                publishProgress("لیست فالوشده ها...");
                stopwatch.start();


                for (InstagramUser following : followings)
                {

                    MyLog.d(";ssss", " 1 ");
                    cursor_following = dataBaseAdapter.getFollowing(following.getUserId());
                    MyLog.d(";ddddd32", following.getUserName() + "  " + following.isNew());
                    // A missing following row means the account is followed for the first time.
                    if(cursor_following.moveToFirst()){
                        exist_following.put(following.getUserId(),true);

                        int refresh_time = cursor_following.getInt(1);
                        int enabled = cursor_following.getInt(2);
                        if(refresh_time > 1 && enabled == 1){
                            following.setIsNew(false);
                            gainedFollowing.add(following);
                        }
                        else if(enabled == 0){

                            newGainedFollowing.add(following);
                            following.setIsNew(true);
                            gainedFollowing.add(following);
                        }
                        dataBaseAdapter.updateUser(following.getUserId(), following.getUserName(), following.getUserFullName(),
                                following.getProfilePicture());
                    }
                    else{
                        exist_following.put(following.getUserId(),false);

                        newGainedFollowing.add(following);
                        following.setIsNew(true);
                        gainedFollowing.add(following);
                    }
                    cursor_following.close();

                }


                if (cursor_following != null) {
                    cursor_following.close();
                }

                stopwatch.stop();
                MyLog.i("STOPWATCH","LINE_3: " + stopwatch.getElapsedTime());
                MyLog.d(";ddddd25", "newGainedFollowers.size() " + " " + newGainedFollowers.size());
                MyLog.d(";ddddd25","newGainedFollowing.size() " + " " + gainedFollowing.size());

                stopwatch.start();
                for(InstagramUser user: newGainedFollowing){
                    // Every key read here was put by the loop above, so unboxing the value cannot
                    // meet null.
                    if (!exist_following.get(user.getUserId())) {
                        if (!dataBaseAdapter.userExists(user.getUserId()))
                        {
                            dataBaseAdapter.addUser(user.getUserId(), user.getUserName(), user.getUserFullName(),
                                    user.getProfilePicture());
                        }
                        dataBaseAdapter.addFollowing(user.getUserId(), following_Max_refresh_time+1);
                    }
                    else{
                        dataBaseAdapter.updateFollowing(user.getUserId(),following_Max_refresh_time+1,1);
                    }
                }

                stopwatch.stop();
                MyLog.i("STOPWATCH","LINE_4: " + stopwatch.getElapsedTime());

                // Announces the last stage: lost followers and followings and the final lists.
                publishProgress("ذخیره و ساخت لیست پایانی...");

                stopwatch.start();

                // stored followers that no longer follow become lost followers
                Cursor cursor_all_followers = dataBaseAdapter.getAllFollowers();
                // The map is built from the in-memory lists, so building it after opening the
                // cursor does not change the result.
                HashMap<String, Relation> relationShip = getRelationHashMap(followers,followings);

                String userId;

                if(cursor_all_followers.moveToFirst()){

                    do{
                        MyLog.d(";ssss", " 7 ");

                        userId  = cursor_all_followers.getString(0);
                        if(relationShip.get(userId)==null||!relationShip.get(userId).isFollower){

                            InstagramUser user = new InstagramUser();
                            user.setIsNew(false);
                            user.setUserId(cursor_all_followers.getString(0));
                            // Enabled 1 marks the follower as lost for the first time in this run,
                            // so it also goes into the new list.
                            if(cursor_all_followers.getInt(2)==1){
                                newlostFollower.add(user);
                                user.setIsNew(true);
                                lostFollower.add(user);
                            }
                            else{
                                lostFollower.add(user);
                            }

                        }
                    }while(cursor_all_followers.moveToNext());

                }
                if(cursor_all_followers!=null)
                    cursor_all_followers.close();

                stopwatch.stop();
                MyLog.i("STOPWATCH","LINE_5: " + stopwatch.getElapsedTime());

                MyLog.d(";ssss", " 8 ");

                stopwatch.start();
                // Rewrites all lost follower rows to the new refresh time and disabled state
                // before their names are read back.
                for(InstagramUser user:lostFollower){
                    dataBaseAdapter.updateFollower(user.getUserId(),follower_Max_refresh_time+1,0);
                }
                MyLog.d(";ssss", " 100 ");
                for(InstagramUser user:lostFollower){
                    MyLog.d(";ssss", " 111 ");
                    // Names come from the user table because lost accounts are absent from the
                    // fetched lists.
                    Cursor cursor_user = dataBaseAdapter.getUser(user.getUserId());
                    if(cursor_user.moveToFirst()){

                        user.setUserId(cursor_user.getString(0));
                        user.setUserName(cursor_user.getString(1));
                        user.setUserFullName(cursor_user.getString(2));
                        user.setProfilePicture(cursor_user.getString(3));

                    }
                    if(cursor_user!=null)
                        cursor_user.close();
                }

                stopwatch.stop();
                MyLog.i("STOPWATCH","LINE_6: " + stopwatch.getElapsedTime());

                ArrayList<InstagramUser> newLostFollowing = new ArrayList<InstagramUser>();
                Cursor cursor_all_following = dataBaseAdapter.getAllFollowings();
                if(cursor_all_following.moveToFirst()){

                    do{
                        MyLog.d(";ssss", " 7 ");

                        userId  = cursor_all_following.getString(0);
                        // Only followings still enabled are collected, so each dropped following
                        // is disabled once.
                        if(relationShip.get(userId)==null||!relationShip.get(userId).isFollowing){
                            if(cursor_all_following.getInt(2)==1){
                                InstagramUser user = new InstagramUser();
                                user.setUserId(cursor_all_following.getString(0));
                                newLostFollowing.add(user);

                            }
                        }

                    }while(cursor_all_following.moveToNext());

                }

                if(cursor_all_following!=null)
                    cursor_all_following.close();

                stopwatch.stop();
                MyLog.i("STOPWATCH","LINE_7: " + stopwatch.getElapsedTime());

                stopwatch.start();
                for(InstagramUser user:newLostFollowing){
                    // Disables each dropped following with the new refresh time.
                    dataBaseAdapter.updateFollowing(user.getUserId(),following_Max_refresh_time+1,0);
                }

                dataBaseAdapter.close();

                try
                {
                    dialog.cancel();

                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                // Change lists filled and the flag false, which sends the result to onSuccess.
                return new OptionArrayListHolder(fansArrayList, none_followerArrayList, mutual_ArrayList, gainedFollowers, newGainedFollowers, gainedFollowing, newGainedFollowing, lostFollower, newlostFollower, false, handler);

            }


        }

        /**
         * Runs on the UI thread after doInBackground returns; the handler travels inside the
         * holder because onPostExecute receives only the result.
         */
        @Override
        protected void onPostExecute(OptionArrayListHolder optionArrayListHolder)
        {
            MyLog.i(";analyzeRelationship","on ui 10 ");

            boolean isFirstTime = optionArrayListHolder.isFirsTime();
            FollowHandler handler = optionArrayListHolder.getHandler();

            // First run reports only fans, non-followers and mutuals.
            if(isFirstTime){
                handler.onSuccessFirstTime(optionArrayListHolder.getFans(),
                        optionArrayListHolder.getNonFollowers(),
                        optionArrayListHolder.getMutual()
                );
            }else{
                // Arguments are passed in the order of the holder's getters into onSuccess's
                // parameter positions.
                handler.onSuccess(optionArrayListHolder.getFans(),
                        optionArrayListHolder.getNonFollowers(),
                        optionArrayListHolder.getMutual(),
                        optionArrayListHolder.getGainedFollowers(),
                        optionArrayListHolder.getGainedFollowing(),
                        optionArrayListHolder.getLostFollower(),
                        optionArrayListHolder.getNewGainedFollowers(),
                        optionArrayListHolder.getNewGainedFollowing(),
                        optionArrayListHolder.getNewLostFollower()
                );
            }

        }

        /**
         * Runs on the UI thread for each publishProgress call and shows only the first string.
         */
        @Override
        protected void onProgressUpdate(String... values)
        {
            dialog.setMessage(values[0]);
        }
    }


    /**
     * Builds one Relation per id: every follower gets isFollower set, then each following either
     * sets isFollowing on the existing entry or adds a following-only entry. Example: followers
     * {a,b} and followings {b,c} give a follower-only, b both, c following-only.
     */
    private HashMap<String, Relation> getRelationHashMap(ArrayList<InstagramUser> followers,ArrayList<InstagramUser> followings){
        HashMap<String, Relation> relationHashMap = new HashMap<String, Relation>();
        int i;
        for (i = 0; i < followers.size(); i++)
        {

            Relation relation = new Relation();
            relation.id = followers.get(i).getUserId();
            relation.isFollower = true;
            relation.isFollowing = false;
            // A duplicate id in followers replaces its entry with an identical one, so duplicates
            // leave one entry.
            relationHashMap.put(followers.get(i).getUserId(), relation);

        }
        MyLog.i(TAG, "fans Hash Map size " + relationHashMap.size());
        MyLog.i(TAG, "followers.size()0 " + followers.size());
        for (i = 0; i < followings.size(); i++)
        {
            Relation relation = relationHashMap.get(followings.get(i).getUserId());
            MyLog.i(TAG, "fans fans " + relation);
            // No follower entry: the account is followed but does not follow back.
            if (relation == null)
            {

                relation = new Relation();
                relation.id = followings.get(i).getUserId();
                relation.isFollower = false;
                relation.isFollowing = true;

            }
            else
            {
                relation.isFollowing = true;
            }

            // For an existing entry this puts the same object back; for a new one it inserts it.
            relationHashMap.put(followings.get(i).getUserId(), relation);

        }
        MyLog.i(TAG, "fans Hash Map size " + relationHashMap.size());

        return relationHashMap;
    }

    /**
     * Callbacks through which a run reports its outcome: onSuccessFirstTime on a first run,
     * onSuccess with all change lists otherwise, and onFail when a page fails or cannot be
     * requested.
     */
    public static interface FollowHandler
    {
        public void onStart(InstagramUser user);

        /**
         * Receives the three basic lists, then the gained, lost and newly changed lists; positions
         * are filled in the order of the holder's getters.
         */
        public void onSuccess(ArrayList<InstagramUser> fansArrayList, ArrayList<InstagramUser> none_followerArrayList, ArrayList<InstagramUser> mutual_ArrayList, ArrayList<InstagramUser> gainedFollowers, ArrayList<InstagramUser> gainedFollowing, ArrayList<InstagramUser> losteFollower , ArrayList<InstagramUser> newGainedFollowers, ArrayList<InstagramUser> newGainedFollowing, ArrayList<InstagramUser> newLosteFollower);

        public void onSuccessFirstTime(ArrayList<InstagramUser> fansArrayList, ArrayList<InstagramUser> none_followerArrayList, ArrayList<InstagramUser> mutual_ArrayList);

        /**
         * Called from endFetchOnFailure, after the toast and the dialog dismissal.
         */
        public void onFail();
    }

}
