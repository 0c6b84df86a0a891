/*
 * Main screen after sign-in: it shows the cached profile at once, then reads the profile again
 * from the network and updates it. It lists six relationship counts followed by nine feature rows.
 * A row click is turned into an adapter position and mapped to a screen, and the feature screens
 * are gated by the levels UserData reports. A refresh goes through FollowInfoRefreshListener,
 * which reports back through the FollowHandler callbacks here; these rebuild RelationShipData,
 * stamp the last update time and redraw both the profile and the rows. The "setting" preferences
 * hold the first-use state and the last update time.
 */
package com.cynebex.checkflw;

import adapter.OptionAdapter;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import org.json.JSONObject;

import java.util.ArrayList;

import data.InstagramUser;
import data.Option;
import data.RelationShipData;
import data.UserData;
import instaAPI.InstaApiException;
import instaAPI.InstagramApi;
import parser.UserParser;
import utility.CircleTransform;
import utility.FollowAnalyzer;
import utility.FollowBehdadHelper;
import utility.FollowInfoRefreshListener;
import utility.Utility;

/**
 * The signed-in profile, the last update, the refresh and the list of screens. Each option row
 * opens its screen; a like or post screen opens only with its level, otherwise the store.
 */
public class MainActivity extends AppCompatActivity implements FollowAnalyzer.FollowHandler, View.OnClickListener {
    /**
     * Adapter positions of the post rows and the store row. They follow the order of the names
     * array in showOptions, which comes after six relation rows and five like rows (6 + 5 = 11).
     */
    private static final int OPTION_POSTS_BY_LIKES = 11;
    private static final int OPTION_POSTS_BY_COMMENTS = 12;
    private static final int OPTION_POSTS_INFO = 13;
    private static final int OPTION_STORE = 14;
    /**
     * The level that opens each like screen (UsersActivity modes 6 to 10) on its own.
     */
    private static final String[] LIKE_LEVELS = {UserData.USER_LIKE_BEST_ONLY, UserData.USER_LIKE_WORST_ONLY,
            UserData.USER_LIKE_LIKED_NON_FOLLOWERS_ONLY, UserData.USER_LIKE_GHOST_FOLLOWERS_ONLY,
            UserData.USER_LIKE_BEST_FOLLOWERS_ONLY};

    private ImageView iv_profile;
    private TextView tv_username, tv_full_name, tv_followers, tv_followings, tv_posts, tv_last_update;
    private RecyclerView rv_options;
    private FollowInfoRefreshListener refreshListener;
    private ProgressDialog dialog;
    /**
     * One flag per relation row, in showOptions order; only onSuccess sets any of them, and only
     * the last three (gained followers, gained followings, lost followers) can become true.
     */
    private boolean[] hasNew = new boolean[6];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        iv_profile = findViewById(R.id.iv_profile);
        tv_username = findViewById(R.id.tv_username);
        tv_full_name = findViewById(R.id.tv_full_name);
        tv_followers = findViewById(R.id.tv_followers);
        tv_followings = findViewById(R.id.tv_followings);
        tv_posts = findViewById(R.id.tv_posts);
        tv_last_update = findViewById(R.id.tv_last_update);
        rv_options = findViewById(R.id.rv_options);
        rv_options.setLayoutManager(new LinearLayoutManager(this));
        // Sets this activity as the click listener of every row view each time it is attached, so
        // recycled rows keep responding; onClick then works out which position was tapped.
        rv_options.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                view.setOnClickListener(MainActivity.this);
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
            }
        });

        // The same listener serves the refresh button and the automatic first-use refresh in
        // refreshOnFirstUse.
        refreshListener = new FollowInfoRefreshListener(this, this, this);
        findViewById(R.id.btn_refresh).setOnClickListener(refreshListener);
        findViewById(R.id.btn_invite).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utility.inviteByInstaPost(MainActivity.this);
            }
        });

        // Draws the stored self user before any network call; loadProfile then replaces it with
        // fresh data.
        showProfile(UserData.getInstance().getSelf_user());
        showOptions();
        loadProfile();
    }

    /**
     * Reads the profile; then offers the follow prompt until it was accepted once, and on first
     * use opens the refresh dialog.
     */
    private void loadProfile() {
        try {
            InstagramApi.getInstance().GetSelfUsernameInfo(new InstagramApi.ResponseHandler() {
                @Override
                public void OnSuccess(JSONObject response) {
                    // Calls the FollowHandler callback directly, which stores the fresh profile in
                    // UserData and redraws the header.
                    onStart(new UserParser().parsUser(response, false));
                    if (!UserData.getInstance().isFollowedBefore(getApplicationContext())) {
                        new FollowBehdadHelper(MainActivity.this).displayFollowAlert(new FollowBehdadHelper.FollowBehdadHandler() {
                            @Override
                            public void onFinished() {
                                refreshOnFirstUse();
                            }
                        });
                    } else {
                        refreshOnFirstUse();
                    }
                }

                @Override
                public void OnFailure(int statusCode, Throwable throwable, JSONObject errorResponse) {
                    // On failure the cached profile stays on screen, but the first-use refresh
                    // still runs.
                    refreshOnFirstUse();
                }
            });
        } catch (InstaApiException e) {
            // An exception from the call itself brings no callback, so neither the prompt nor the
            // first-use refresh happens.
            e.printStackTrace();
        }
    }

    /**
     * Runs a refresh as if the refresh button were pressed, but only while UserData reports first
     * use in the "setting" preferences; onSuccessFirstTime records the first run through
     * setIFirstime on those same preferences.
     */
    private void refreshOnFirstUse() {
        if (UserData.getInstance().isFirstime(getSharedPreferences("setting", MODE_PRIVATE)))
            refreshListener.onClick(null);
    }

    /**
     * The counts arrive as strings and are passed through Utility.toPersianNumber before their
     * label is appended; Picasso crops the picture to a circle and shows a gray placeholder while
     * it loads.
     */
    private void showProfile(InstagramUser user) {
        tv_username.setText(user.getUserName());
        tv_full_name.setText(user.getUserFullName());
        tv_followers.setText(Utility.toPersianNumber(user.getFollowByCount()) + " " + getString(R.string.followers));
        tv_followings.setText(Utility.toPersianNumber(user.getFollowsCount()) + " " + getString(R.string.followings));
        tv_posts.setText(Utility.toPersianNumber(user.getMediaCount()) + " " + getString(R.string.posts));
        Picasso.with(this).load(user.getProfilePicture()).placeholder(R.drawable.ic_profile_gray)
                .transform(new CircleTransform()).into(iv_profile);
        tv_last_update.setText(UserData.getInstance().getLastUpdateText(this, getSharedPreferences("setting", MODE_PRIVATE)));
    }

    private void showOptions() {
        RelationShipData data = RelationShipData.getInstance();
        ArrayList<Option> options = new ArrayList<>();
        // Rows 0 to 5 show the size of each RelationShipData list together with its new flag.
        options.add(new Option(getString(R.string.fans), String.valueOf(data.getFans().size()), hasNew[0]));
        options.add(new Option(getString(R.string.non_followers), String.valueOf(data.getNon_followers().size()), hasNew[1]));
        options.add(new Option(getString(R.string.mutual), String.valueOf(data.getMutual().size()), hasNew[2]));
        options.add(new Option(getString(R.string.gained_followers), String.valueOf(data.getGained_follower().size()), hasNew[3]));
        options.add(new Option(getString(R.string.gained_following), String.valueOf(data.getGained_following().size()), hasNew[4]));
        options.add(new Option(getString(R.string.lost_followers), String.valueOf(data.getLost_follower().size()), hasNew[5]));
        // Rows 6 to 14 carry no count and no new mark; their order fixes the positions that
        // openOption relies on.
        int[] names = {R.string.best_likers, R.string.worst_likers, R.string.liked_non_followers, R.string.ghost_followers,
                R.string.best_followers, R.string.most_liked_post, R.string.most_commented_post, R.string.posts_info, R.string.store};
        for (int name : names)
            options.add(new Option(getString(name), null, false));
        rv_options.setAdapter(new OptionAdapter(this, options));
    }

    @Override
    public void onClick(View v) {
        // getChildAdapterPosition turns the tapped row view into its position in the options list.
        openOption(rv_options.getChildAdapterPosition(v));
    }

    /**
     * Rows below UsersActivity.ACTIVITY_BEST_LIKERS open UsersActivity in that mode with no check.
     * A like row needs USER_ALL, USER_LIKE_ALL or its own LIKE_LEVELS entry, and a post row needs
     * USER_ALL or its own level. Any row that ends up with no intent, the store row 14 included,
     * opens StoreActivity.
     */
    private void openOption(int position) {
        UserData userData = UserData.getInstance();
        boolean all = userData.isUserHasLikeLevel(this, UserData.USER_ALL);
        Intent intent;
        if (position < UsersActivity.ACTIVITY_BEST_LIKERS) {
            intent = new Intent(this, UsersActivity.class).putExtra(UsersActivity.ACTIVITY_MODE_KEY, position);
        } else if (position <= UsersActivity.ACTIVITY_BEST_FOLLOWERS) {
            // The like row's offset from ACTIVITY_BEST_LIKERS indexes LIKE_LEVELS, so the array
            // must list the levels in row order; for example, the first like row uses entry 0,
            // USER_LIKE_BEST_ONLY.
            boolean open = all || userData.isUserHasLikeLevel(this, UserData.USER_LIKE_ALL)
                    || userData.isUserHasLikeLevel(this, LIKE_LEVELS[position - UsersActivity.ACTIVITY_BEST_LIKERS]);
            intent = open ? new Intent(this, UsersActivity.class).putExtra(UsersActivity.ACTIVITY_MODE_KEY, position) : null;
        } else if (position == OPTION_POSTS_BY_LIKES || position == OPTION_POSTS_BY_COMMENTS) {
            String level = position == OPTION_POSTS_BY_LIKES ? UserData.USER_POST_BEST_LIKE_ONLY : UserData.USER_POST_BEST_COMMENT_ONLY;
            boolean open = all || userData.isUserHasLikeLevel(this, level);
            // PostActivity modes start at 1: position 11 gives 11 - 11 + 1 = 1, and position 12
            // gives 2.
            intent = open ? new Intent(this, PostActivity.class).putExtra(PostActivity.MODE_KEY, position - OPTION_POSTS_BY_LIKES + 1) : null;
        } else if (position == OPTION_POSTS_INFO) {
            boolean open = all || userData.isUserHasLikeLevel(this, UserData.USER_POST_INFO_ONLY);
            intent = open ? new Intent(this, PostsInfoActivity.class) : null;
        } else {
            intent = null;
        }
        startActivity(intent != null ? intent : new Intent(this, StoreActivity.class));
    }

    /**
     * Each call makes a new dialog and overwrites the field, so cancelDialog can close only the
     * latest one.
     */
    public void displayDialog() {
        dialog = new ProgressDialog(this);
        dialog.setMessage(getString(R.string.PLEASE_WAIT));
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        dialog.show();
    }

    public void cancelDialog() {
        // Does nothing when no dialog has been made or it is already closed.
        if (dialog != null && dialog.isShowing())
            dialog.cancel();
    }

    /**
     * This is the refresh callback carrying the fresh profile, not the Activity lifecycle method,
     * since its parameter list differs; it stores the user in UserData and redraws the header.
     */
    @Override
    public void onStart(InstagramUser user) {
        UserData.getInstance().setSelf_user(user);
        showProfile(user);
    }

    @Override
    public void onSuccess(ArrayList<InstagramUser> fansArrayList, ArrayList<InstagramUser> none_followerArrayList, ArrayList<InstagramUser> mutual_ArrayList, ArrayList<InstagramUser> gainedFollowers, ArrayList<InstagramUser> gainedFollowing, ArrayList<InstagramUser> losteFollower, ArrayList<InstagramUser> newGainedFollowers, ArrayList<InstagramUser> newGainedFollowing, ArrayList<InstagramUser> newLosteFollower) {
        // Replaces the shared RelationShipData with the new lists, so that refreshDone redraws the
        // rows from them.
        RelationShipData.BuildInstance(gainedFollowers, gainedFollowing, losteFollower, fansArrayList, none_followerArrayList, mutual_ArrayList);
        // The new flags come only from the newly found users, so the first three rows never show a
        // new mark.
        hasNew = new boolean[]{false, false, false, !newGainedFollowers.isEmpty(), !newGainedFollowing.isEmpty(), !newLosteFollower.isEmpty()};
        refreshDone();
    }

    @Override
    public void onSuccessFirstTime(ArrayList<InstagramUser> fansArrayList, ArrayList<InstagramUser> none_followerArrayList, ArrayList<InstagramUser> mutual_ArrayList) {
        // No gained or lost lists arrive on a first run, so empty ones are stored; hasNew keeps
        // its earlier values.
        RelationShipData.BuildInstance(new ArrayList<InstagramUser>(), new ArrayList<InstagramUser>(), new ArrayList<InstagramUser>(),
                fansArrayList, none_followerArrayList, mutual_ArrayList);
        UserData.getInstance().setIFirstime(getSharedPreferences("setting", MODE_PRIVATE));
        refreshDone();
    }

    /**
     * Stamps the current time as the last update, then redraws the profile (which shows that time)
     * and rebuilds the rows from RelationShipData.
     */
    private void refreshDone() {
        SharedPreferences setting = getSharedPreferences("setting", MODE_PRIVATE);
        UserData.getInstance().setLastUpdate(System.currentTimeMillis(), setting);
        showProfile(UserData.getInstance().getSelf_user());
        showOptions();
    }

    @Override
    public void onFail() {
        // Only the dialog is closed; the data on screen and the last update time stay as they
        // were.
        cancelDialog();
    }
}
