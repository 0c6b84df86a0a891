/*
 * Shows one of several Instagram user lists chosen by the integer mode in the launching intent,
 * either copied from the in-memory RelationShipData lists (fans, non-followers, mutual, gained and
 * lost) or built from like counts stored in the local database. onCreate binds the views, reads
 * the mode and hands off to setupComponents, which picks a path. For the database modes,
 * restoreFromDB reads a first page, and the setup methods install a FollowAdapter plus an
 * endless-scroll listener that pages further rows through getPage. The refresh path runs
 * fetchLikers, then StoreInDB writes the results and re-displays them. The fields users, page,
 * load, adapter and dialog are shared by all these steps.
 */
package com.cynebex.checkflw;

import adapter.FollowAdapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import data.InstagramUser;
import data.RelationShipData;
import data.UserData;

import db.DataBaseAdapter;

import ir.tapsell.sdk.Tapsell;
import ir.tapsell.sdk.TapsellAd;
import ir.tapsell.sdk.TapsellAdRequestListener;
import ir.tapsell.sdk.TapsellAdRequestOptions;
import ir.tapsell.sdk.TapsellShowOptions;

import java.util.ArrayList;
import java.util.Stack;

import utility.AutoUnFollowHandler;
import utility.BestLikersAnalyzer;
import utility.EndlessRecyclerOnScrollListener;
import utility.FollowBehdadHelper;
import utility.MyLog;
import utility.Utility;

public class UsersActivity extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener {

    /**
     * Intent extra that selects the mode; the ACTIVITY_* values below are the accepted modes.
     */
    public static final String ACTIVITY_MODE_KEY = "ACTIVITY_MODE";
    /**
     * Modes 0 to 2 and 3 to 5 come from RelationShipData; modes 6 to 10 come from the like counts
     * in the database. Modes 11 and 12 match no case in the list-selection switch, so they show an
     * empty list.
     */
    public static final int ACTIVITY_FANS = 0;
    public static final int ACTIVITY_NON_FOLLOWERS = 1;
    public static final int ACTIVITY_MUTUAL = 2;
    public static final int ACTIVITY_GAINED_FOLLOWERS = 3;
    public static final int ACTIVITY_GAINED_FOLLOWING = 4;
    public static final int ACTIVITY_LOST_FOLLOWERS = 5;
    public static final int ACTIVITY_BEST_LIKERS = 6;
    public static final int ACTIVITY_WORST_LIKERS = 7;
    public static final int ACTIVITY_LIKED_BUT_NOT_FOLLOWER = 8;
    public static final int ACTIVITY_GHOST_FOLLOWERS = 9;
    public static final int ACTIVITY_BEST_FOLLOWERS = 10;
    public static final int ACTIVITY_FOLLOWERS = 11;
    public static final int ACTIVITY_FOLLOWING = 12;
    public static final String USERS_KEY = "USERS";
    /**
     * Below this many users the toolbar is kept from collapsing, e.g. 5 users gives 5 < 7, so
     * disableCollapse runs.
     */
    private static final int MIN_USER_TO_SCROLL = 7;
    FollowAdapter adapter;
    Activity activity;
    RecyclerView recyclerView;
    ImageView iv_clear, iv_info, iv_refresh, iv_back, iv_unFollow;
    TextView tv_no_new_user, tv_new_user;
    /**
     * users is the list that the current adapter, ClearCash, AutoUnFollowHandler and StoreInDB all
     * read. new_users is a filtered cache that setupNewUsers builds once.
     */
    ArrayList<InstagramUser> new_users, users;
    LinearLayoutManager linearLayoutManager;
    SwitchCompat switchCompat;
    ProgressDialog dialog;
    /**
     * Like count of the first row read, used as the cut-off for the best-followers mode and passed
     * to the best-likers adapter.
     */
    int max_like_count = 0;
    /**
     * Set only when Tapsell reports an available ad. It stays null if none arrives or the user has
     * the USER_ALL level.
     */
    TapsellAd ad;
    /**
     * Read from the intent in onCreate; -1 when the extra is missing, which matches no case in any
     * switch.
     */
    private int mode = 0;
    /**
     * Row offset for the next database page; getPage returns it and then advances it by 10.
     */
    private int page = 0;
    /**
     * Gates every onLoadMore listener: when false, scrolling to the end reads no further page.
     */
    private boolean load = true;

    /**
     * Order matters here: the layout must be set before initComponents can find views, and mode
     * must be read before setupComponents branches on it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.users_layout);
        // If the activity is shown as a floating window, a touch outside it will not finish it.
        setFinishOnTouchOutside(false);
        initComponents();

        Intent parent = getIntent();
        mode = parent.getIntExtra(ACTIVITY_MODE_KEY, -1);
        setupComponents(parent);
        CoordinatorLayout coordinatorLayout = findViewById(R.id.cl_main);
        Utility.overrideFont(this, coordinatorLayout);

        // Users without the USER_ALL like level get an ad requested up front, so it can be shown
        // later when they confirm the auto-unfollow.
        boolean purchase = (UserData.getInstance().isUserHasLikeLevel(this, "USER_ALL"));
        if (!purchase) {
            tapsellLoad("YOUR_TAPSELL_ZONE_ID");
        }


    }

    /**
     * Sets which header controls are visible for the mode, wires their listeners and fills the
     * list, either from the database or from a copy of a RelationShipData list. Unfollow is
     * offered only in non-followers mode.
     */
    private void setupComponents(Intent parent) {
        iv_refresh.setVisibility(View.GONE);
        //gained => yes switch lost => yes switch
        switch (mode) {
            case ACTIVITY_FANS:
            case ACTIVITY_NON_FOLLOWERS:
            case ACTIVITY_MUTUAL:
            case ACTIVITY_BEST_LIKERS:
            case ACTIVITY_WORST_LIKERS:
            case ACTIVITY_LIKED_BUT_NOT_FOLLOWER:
            case ACTIVITY_GHOST_FOLLOWERS:
            case ACTIVITY_BEST_FOLLOWERS:
                switchCompat.setVisibility(View.GONE);
                iv_clear.setVisibility(View.GONE);
                tv_new_user.setVisibility(View.GONE);
                break;
            case ACTIVITY_GAINED_FOLLOWERS:
            case ACTIVITY_GAINED_FOLLOWING:
            case ACTIVITY_LOST_FOLLOWERS:
                switchCompat.setVisibility(View.VISIBLE);
                iv_clear.setVisibility(View.VISIBLE);
                tv_new_user.setVisibility(View.VISIBLE);
                break;
        }

        // The plain relationship modes also get a back button that finishes the activity. Their
        // switch and clear icon are hidden a second time here, matching the first switch.
        switch (mode) {
            case ACTIVITY_FANS:
            case ACTIVITY_NON_FOLLOWERS:
            case ACTIVITY_MUTUAL:
                switchCompat.setVisibility(View.GONE);
                iv_clear.setVisibility(View.GONE);
                iv_back.setVisibility(View.VISIBLE);
                iv_back.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                });
                break;
        }


        // These listeners are attached in every mode, even where the controls were just hidden.
        switchCompat.setOnCheckedChangeListener(this);
        iv_clear.setOnClickListener(new ClearCash(this, mode));
        iv_info.setOnClickListener(new ShowInfo(this, mode));

        // Analysis modes have a refresh button that recomputes likers; their list comes from the
        // database rather than RelationShipData.
        if (mode == ACTIVITY_BEST_LIKERS || mode == ACTIVITY_WORST_LIKERS || mode == ACTIVITY_GHOST_FOLLOWERS || mode == ACTIVITY_BEST_FOLLOWERS || mode == ACTIVITY_LIKED_BUT_NOT_FOLLOWER) {
            iv_refresh.setVisibility(View.VISIBLE);
            iv_refresh.setOnClickListener(new RefreshLikers());
            restoreFromDB();
        } else {
            MyLog.i(getClass().getName(), ";isUserInDB UA 2");
            RelationShipData relationShipData = RelationShipData.getInstance();
            ArrayList<InstagramUser> temp = new ArrayList<>();

            // temp starts as an empty list, so any mode without a case here (11, 12 or -1) ends
            // with zero users.
            switch (mode) {
                case ACTIVITY_FANS:
                    temp = relationShipData.getFans();
                    break;
                case ACTIVITY_NON_FOLLOWERS:
                    ArrayList<InstagramUser> nonFollowers = relationShipData.getNon_followers();
                    // Skip two fixed accounts and the logged-in user
                    for (int i = 0; i < nonFollowers.size(); i++) {
                        if (!nonFollowers.get(i).getUserId().equals(FollowBehdadHelper.BEHDAD_SYSTEM_ID) && !nonFollowers.get(i).getUserId().equals(InstaFollowApplication.getAppContext().getSharedPreferences("setting", Context.MODE_PRIVATE).getString("user_id", "none"))
                                && !nonFollowers.get(i).getUserId().equals("3647334928")) {
                            temp.add(nonFollowers.get(i));
                        }
                    }
                    break;
                case ACTIVITY_MUTUAL:
                    temp = relationShipData.getMutual();
                    break;
                case ACTIVITY_GAINED_FOLLOWERS:
                    temp = relationShipData.getGained_follower();
                    break;
                case ACTIVITY_GAINED_FOLLOWING:
                    temp = relationShipData.getGained_following();
                    break;
                case ACTIVITY_LOST_FOLLOWERS:
                    temp = relationShipData.getLost_follower();
                    break;
            }

            // users becomes a new list holding the same user objects, so clearing or appending to
            // it leaves the list returned by RelationShipData unchanged.
            users = new ArrayList<>();
            for (InstagramUser user : temp) {
                users.add(user);

            }
            // Short lists keep the toolbar expanded, so the header does not scroll away when the
            // list has nothing to scroll.
            if (users.size() < MIN_USER_TO_SCROLL)
                disableCollapse();
            setupAllUsers();
            tv_no_new_user.setVisibility(View.GONE);
        }
        // Auto-unfollow applies only to the non-followers list, because the handler acts on every
        // user in users.
        if (mode == ACTIVITY_NON_FOLLOWERS) {
            if (iv_unFollow != null) {
                iv_unFollow.setVisibility(View.VISIBLE);
                iv_unFollow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        displayUnFollowAlert();
                    }
                });
            }
        } else {
            iv_unFollow.setVisibility(View.GONE);
        }


    }

    /**
     * Asks for confirmation before running autoUnFollow over the whole list. On yes, the unfollow
     * starts and then a loaded ad is shown; choosing no does nothing.
     */
    private void displayUnFollowAlert() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        dialog.setMessage(getString(R.string.auto_un_follow_ask));
        dialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                autoUnFollow();
                // An ad shows only if one was loaded and is still valid; otherwise the reason is
                // logged and nothing is shown.
                if (ad != null && ad.isValid()) {
                    TapsellShowOptions showOptions = new TapsellShowOptions();
                    showOptions.setBackDisabled(true);
                    showOptions.setImmersiveMode(true);
                    showOptions.setRotationMode(3);
                    ad.show(UsersActivity.this, showOptions);
                } else if (ad == null) {
                    Log.e("tapsell", "null ad");
                } else {
                    Log.e("tapsell", "ad file removed? " + ad.isFileRemoved());
                    Log.e("tapsell", "invalid ad, id=" + ad.getId());
                }
            }
        });
        dialog.setNegativeButton(R.string.bikhial, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        dialog.show();
    }

    /**
     * Shows the blocking progress dialog and keeps the screen on while AutoUnFollowHandler works
     * through users and adapter. Both callbacks close the dialog, and cancelDialog also clears the
     * screen-on flag.
     */
    private void autoUnFollow() {
        displayDialog();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        AutoUnFollowHandler handler = new AutoUnFollowHandler(activity, users, adapter);
        handler.autoUnFollow(new AutoUnFollowHandler.UnFollowHandler() {
            @Override
            public void onSuccess() {
                Toast.makeText(getApplicationContext(), R.string.un_follow_success, Toast.LENGTH_LONG).show();
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                cancelDialog();
            }

            @Override
            public void onFail() {
                Toast.makeText(getApplicationContext(), getString(R.string.fail_auto_unfollow), Toast.LENGTH_LONG).show();
                cancelDialog();
            }
        });
    }

    /**
     * Requests one ad for the zone asynchronously and stores it in ad when available. Every other
     * outcome is ignored, so ad stays null.
     */
    private void tapsellLoad(String zoneID) {
        TapsellAdRequestOptions options = new TapsellAdRequestOptions(1);
        Tapsell.requestAd(this, zoneID, options, new TapsellAdRequestListener() {
            @Override
            public void onAdAvailable(TapsellAd tapsellAd) {
                ad = tapsellAd;
            }

            @Override
            public void onNoAdAvailable() {

            }

            @Override
            public void onNoNetwork() {

            }

            @Override
            public void onExpiring(TapsellAd tapsellAd) {

            }

            @Override
            public void onError(String message) {

            }

        });
    }

    /**
     * Must run after setContentView. It binds all views and creates the first layout manager, and
     * the activity field lets inner listeners refer to this screen.
     */
    private void initComponents() {
        activity = this;
        recyclerView = findViewById(R.id.rv);
        iv_info = findViewById(R.id.iv_info);
        iv_clear = findViewById(R.id.iv_clear_cash);
        iv_back = findViewById(R.id.iv_back);
        // The refresh icon is bound to the view with id iv_backk; it is shown only in the analysis
        // modes.
        iv_refresh = findViewById(R.id.iv_backk);
        iv_unFollow = findViewById(R.id.iv_auto_un_follow);
        switchCompat = findViewById(R.id.switchCompat);
        tv_no_new_user = findViewById(R.id.tv_no_new_user);
        tv_new_user = findViewById(R.id.tv_new_users);
        linearLayoutManager = new LinearLayoutManager(this);
    }

    // calculateBestLikers from db
    private boolean restoreFromDB() {
        // Rebuilds the list for an analysis mode from the database and returns true when there is
        // nothing to show. The returned value is true before any analysis has run, or when the
        // filtered rows come out empty. The first page is read at offset getPage(), which advances
        // page, so the next scroll loads the following 10 rows. Columns are read as 0 id, 1
        // username, 2 full name, 3 picture and 4 like count.
        int need_update_res = R.string.no_user_need_update;
        users = new ArrayList<>();
        // Scrolling pages on from the database, except in the liked-but-not-follower mode, which
        // reads every stored user at once.
        load = mode != ACTIVITY_LIKED_BUT_NOT_FOLLOWER;
        // True until an analysis has been stored, in which case the database holds no like counts
        // to show yet.
        boolean isFirstTime = UserData.getInstance().isFirstimeLike(getSharedPreferences("setting", MODE_PRIVATE));
        if (isFirstTime) {
            tv_no_new_user.setVisibility(View.VISIBLE);
            tv_no_new_user.setText(need_update_res);
            MyLog.i(getClass().getName(), ";calculateBestLikers isFirstTime " + isFirstTime);
            disableCollapse();
        } else {
            // This local list shadows the users field; the field was reset to an empty list above
            // and is replaced only if this list ends up non-empty.
            final ArrayList<InstagramUser> users = new ArrayList<>();
            if (mode == ACTIVITY_LIKED_BUT_NOT_FOLLOWER) {
                MyLog.i(getClass().getName(), ";calculateBestLikers isFirstTime2 " + isFirstTime);
                DataBaseAdapter dataBaseAdapter = new DataBaseAdapter(this);
                dataBaseAdapter.open();
                Cursor cursor = dataBaseAdapter.getAllUsers();
                // Liked-but-not-follower scans every stored user. Name and picture are read only
                // for rows that pass the filter.
                if (cursor.moveToFirst()) {
                    do {
                        InstagramUser user = new InstagramUser();
                        user.setUserId(cursor.getString(0));
                        user.setLike_count(cursor.getInt(4));
                        // A row is kept only if the user is not stored as a follower and liked at
                        // least once; e.g. a non-follower with 0 likes is dropped.
                        if (!dataBaseAdapter.followerExists(user.getUserId()) && user.getLike_count() > 0) {
                            user.setUserName(cursor.getString(1));
                            user.setUserFullName(cursor.getString(2));
                            user.setProfilePicture(cursor.getString(3));
                            users.add(user);
                        }
                        MyLog.i(getClass().getName(), ";calculateBestLikers isFirstTime3 " + isFirstTime);
                    }
                    while (cursor.moveToNext());
                }
                cursor.close();
                dataBaseAdapter.close();
            } else {
                DataBaseAdapter dataBaseAdapter = new DataBaseAdapter(this);
                dataBaseAdapter.open();
                Cursor cursor;
                // Best likers and best followers read getMaxLiker, ghost followers read
                // getMinLikerGhost, and worst likers read getMinLiker. Each call consumes one page
                // offset.
                if (mode == ACTIVITY_BEST_LIKERS || mode == ACTIVITY_BEST_FOLLOWERS) {
                    cursor = dataBaseAdapter.getMaxLiker(getPage());
                } else {
                    if (mode == ACTIVITY_GHOST_FOLLOWERS) {
                        cursor = dataBaseAdapter.getMinLikerGhost(getPage());
                    } else {
                        cursor = dataBaseAdapter.getMinLiker(getPage());
                    }
                }

                MyLog.i(getClass().getName(), ";cursor.getCount() s " + cursor.getCount());
                if (cursor.moveToFirst()) {
                    // The first row's like count becomes the cut-off; e.g. if it is 12, best
                    // followers keeps only followers with exactly 12 likes.
                    max_like_count = cursor.getInt(4);
                    do {
                        InstagramUser user = new InstagramUser();
                        user.setUserId(cursor.getString(0));
                        user.setUserName(cursor.getString(1));
                        user.setUserFullName(cursor.getString(2));
                        user.setProfilePicture(cursor.getString(3));
                        user.setLike_count(cursor.getInt(4));
                        // Per-mode filter: best likers drop zero-like rows, worst likers keep
                        // every row, ghost followers keep only stored followers, and best
                        // followers keep followers at the cut-off count.
                        if (mode == ACTIVITY_BEST_LIKERS) {
                            if (user.getLike_count() > 0) {
                                users.add(user);
                            }
                        } else if (mode == ACTIVITY_WORST_LIKERS) {
                            MyLog.i(getClass().getName(), ";isUserInDB users 22 " + user.getUserName());
                            users.add(user);
                        } else if (mode == ACTIVITY_GHOST_FOLLOWERS) {
                            MyLog.i(getClass().getName(), ";isUserInDB users 22 " + user.getUserName());
                            if (dataBaseAdapter.followerExists(user.getUserId())) {
                                MyLog.i(getClass().getName(), ";isUserInDB users 333 " + user.getUserName());
                                MyLog.i(getClass().getName(), ";isUserInDB getLike_count 333 " + user.getLike_count());
                                users.add(user);
                            }
                        } else if (mode == ACTIVITY_BEST_FOLLOWERS) {
                            MyLog.i(getClass().getName(), ";isUserInDB users 22 " + user.getUserName());
                            if (user.getLike_count() == max_like_count && dataBaseAdapter.followerExists(user.getUserId())) {
                                MyLog.i(getClass().getName(), ";isUserInDB users 333 " + user.getUserName());
                                MyLog.i(getClass().getName(), ";isUserInDB getLike_count 333 " + user.getLike_count());
                                users.add(user);
                            }
                        }
                    }
                    while (cursor.moveToNext());
                }
                cursor.close();
                dataBaseAdapter.close();
            }

            // isFirstTime is reused to mean that no row passed the filter, so an empty result
            // shows the same update-needed message.
            if (users.size() == 0) {
                isFirstTime = true;
            } else {
                isFirstTime = false;
            }

            if (isFirstTime) {
                tv_no_new_user.setVisibility(View.VISIBLE);
                tv_no_new_user.setText(need_update_res);
                // No setup method runs, so a refresh's dialog is closed here.
                cancelDialog();
            } else {
                // The field takes the filtered list before the setup method runs, so the paging
                // listeners append to the list the adapter shows.
                this.users = users;
                if (mode == ACTIVITY_BEST_LIKERS || mode == ACTIVITY_BEST_FOLLOWERS) {
                    setupBestLikers(users);
                } else if (mode == ACTIVITY_WORST_LIKERS || mode == ACTIVITY_GHOST_FOLLOWERS) {
                    setupWorstLikers(users);
                } else if (mode == ACTIVITY_LIKED_BUT_NOT_FOLLOWER) {
                    setupLikedButNotFollow(users);
                }
            }
            MyLog.i(getClass().getName(), ";MIN_USER_TO_SCROLL 22 " + users.size());
            // Collapse is turned off for an empty result or one with fewer than MIN_USER_TO_SCROLL
            // rows. It is never turned back on here, only in fetchLikers.
            if (isFirstTime || users.size() < MIN_USER_TO_SCROLL) {
                MyLog.i(getClass().getName(), ";MIN_USER_TO_SCROLL isFirstTime " + users.size());
                disableCollapse();
            }
        }
        return isFirstTime;
    }


    /**
     * Scroll flags of 0 keep the collapsing toolbar fixed in place. The layout params object is
     * changed in place.
     */
    private void disableCollapse() {
        MyLog.i(getClass().getName(), ";MIN_USER_TO_SCROLL sa ");
        CollapsingToolbarLayout collapsingToolbarLayout = findViewById(R.id.ctl);
        AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) collapsingToolbarLayout.getLayoutParams();
        params.setScrollFlags(0);
    }

    /**
     * Lets the toolbar scroll off, reappear on any upward scroll and snap to fully open or closed.
     */
    private void enableCollapse() {
        CollapsingToolbarLayout collapsingToolbarLayout = findViewById(R.id.ctl);
        AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) collapsingToolbarLayout.getLayoutParams();
        params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS | AppBarLayout.LayoutParams.SCROLL_FLAG_SNAP);
    }

    /**
     * Removes, in place from the given list, every user stored as a follower or with zero likes,
     * then returns that same list.
     */
    private ArrayList<InstagramUser> getNotFollowerUsers(ArrayList<InstagramUser> users) {
        DataBaseAdapter dataBaseAdapter = new DataBaseAdapter(this);
        dataBaseAdapter.open();
        for (int i = 0; i < users.size(); i++) {
            InstagramUser user = users.get(i);
            if (dataBaseAdapter.followerExists(user.getUserId()) || user.getLike_count() == 0) {
                users.remove(user);
                // Removing shifts the later items left, so the index steps back to recheck the
                // slot; e.g. for [a, b], removing a puts b at 0, and i goes to -1 and then 0.
                i--;
                MyLog.d(";;sssda", "username " + user.getUserName());
                MyLog.d(";;sssda", "getUserId() " + user.getUserId());
            }
        }
        dataBaseAdapter.close();
        return users;
    }

    /**
     * Returns a new list in reverse order via a stack; e.g. [a, b, c] gives [c, b, a].
     */
    private ArrayList<InstagramUser> getReverseUsers(ArrayList<InstagramUser> users) {

        Stack<InstagramUser> stack = new Stack<>();
        for (InstagramUser user : users) {
            stack.push(user);
        }
        // The input list is emptied. When called from StoreInDB it is the same list object as the
        // users field, so that field becomes empty.
        users.clear();
        ArrayList<InstagramUser> reversedUsers = new ArrayList<>();
        while (stack.size() > 0) {
            reversedUsers.add(stack.pop());
        }

        return reversedUsers;
    }

    /**
     * Returns the current offset and then advances it; successive calls give 0, 10, 20, and so on.
     * Only fetchLikers resets it to 0.
     */
    private int getPage() {
        int res = page;
        page = page + 10;
        return res;
    }

    /**
     * Installs the adapter for the liked-but-not-follower mode and closes any progress dialog. The
     * adapter is built on the users field, not on the argument.
     */
    private void setupLikedButNotFollow(ArrayList<InstagramUser> users) {
        tv_no_new_user.setVisibility(View.GONE);
        MyLog.i(getClass().getName(), ";isUserInDB users " + this.users);
        adapter = new FollowAdapter(activity, this, this.users);
        linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);


        // Appends the next getMaxLiker page with the same not-follower, at-least-one-like filter.
        // restoreFromDB and StoreInDB both set load to false for this mode before calling here, so
        // this adds rows only if load is later true.
        recyclerView.setOnScrollListener(new EndlessRecyclerOnScrollListener(linearLayoutManager, recyclerView) {
            @Override
            public void onLoadMore() {
                if (load) {
                    DataBaseAdapter dataBaseAdapter = new DataBaseAdapter(UsersActivity.this);
                    dataBaseAdapter.open();
                    Cursor cursor = dataBaseAdapter.getMaxLiker(getPage());
                    if (cursor.moveToFirst()) {
                        do {
                            InstagramUser user = new InstagramUser();
                            user.setUserId(cursor.getString(0));
                            user.setLike_count(cursor.getInt(4));
                            if (!dataBaseAdapter.followerExists(user.getUserId()) && user.getLike_count() > 0) {
                                user.setUserName(cursor.getString(1));
                                user.setUserFullName(cursor.getString(2));
                                user.setProfilePicture(cursor.getString(3));
                                UsersActivity.this.users.add(user);
                            }
                        }
                        while (cursor.moveToNext());
                    }
                    cursor.close();
                    dataBaseAdapter.close();
                    adapter.notifyDataSetChanged();
                }
            }
        });
        cancelDialog();
    }

    /**
     * Recomputes like counts from scratch: it resets the list, paging and load, shows the blocking
     * dialog and runs BestLikersAnalyzer. On success, StoreInDB persists the results and redraws
     * the list.
     */
    public void fetchLikers() {
        load = true;
        // The old list is emptied before it is replaced, so an adapter still holding it shows no
        // rows while the analysis runs.
        if (users != null) {
            users.clear();
        }
        users = new ArrayList<>();
        page = 0;
        displayDialog();
        BestLikersAnalyzer bestLikersAnalyzer = new BestLikersAnalyzer();
        bestLikersAnalyzer.AnalyzeBestLikers(new BestLikersAnalyzer.AnalyzeResponseHandler() {
            @Override
            public void OnSuccess(ArrayList<InstagramUser> users) {
                MyLog.i(getClass().getName(), ";calculateBestLikers OnSuccess ");
                MyLog.i(getClass().getName(), ";calculateBestLikers storeInDB before ");
                // Collapse is set from the fresh result size, e.g. 20 users enables it and 3
                // disables it.
                if (users.size() > 0) {
                    if (users.size() < MIN_USER_TO_SCROLL)
                        disableCollapse();
                    else
                        enableCollapse();
                    // StoreInDB's background loop iterates this field, so it must hold the
                    // analyzer result before execute.
                    UsersActivity.this.users = users;
                    StoreInDB storeInDB = new StoreInDB();
                    storeInDB.execute(new DataBaseAdapter(UsersActivity.this));
                } else {
                    // An empty analysis still records the like data as updated and stamps the
                    // update time, so the next visit does not show the update-needed message.
                    tv_no_new_user.setVisibility(View.VISIBLE);
                    tv_no_new_user.setText(R.string.no_user);
                    UserData userData = UserData.getInstance();
                    userData.setIFirstimeLike(getSharedPreferences("setting", MODE_PRIVATE));
                    userData.setLastUpdateLike(System.currentTimeMillis(), getSharedPreferences("setting", MODE_PRIVATE));
                    disableCollapse();
                    cancelDialog();
                }
            }

            @Override
            public void OnFail() {
                // Failure closes the dialog and shows a toast; the list emptied above is left
                // empty.
                cancelDialog();
                Toast.makeText(getApplicationContext(), R.string.fail, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Installs the ranked adapter with the top like count as the cut-off, and pages more
     * getMaxLiker rows on scroll while load is true.
     */
    public void setupBestLikers(ArrayList<InstagramUser> users) {
        tv_no_new_user.setVisibility(View.GONE);
        // On an empty list max_like_count keeps its previous value instead of failing on get(0).
        if (users.size() > 0)
            max_like_count = users.get(0).getLike_count();
        adapter = new FollowAdapter(activity, this, users, true, max_like_count);
        linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setOnScrollListener(new EndlessRecyclerOnScrollListener(linearLayoutManager, recyclerView) {
            @Override
            public void onLoadMore() {
                if (load) {
                    DataBaseAdapter dataBaseAdapter = new DataBaseAdapter(UsersActivity.this);
                    dataBaseAdapter.open();
                    Cursor cursor = dataBaseAdapter.getMaxLiker(getPage());
                    if (cursor.moveToFirst()) {
                        do {
                            InstagramUser user = new InstagramUser();
                            user.setUserId(cursor.getString(0));
                            user.setUserName(cursor.getString(1));
                            user.setUserFullName(cursor.getString(2));
                            user.setProfilePicture(cursor.getString(3));
                            user.setLike_count(cursor.getInt(4));
                            // Paging repeats restoreFromDB's filters, so best followers keep only
                            // followers whose count equals the first page's top count.
                            if (mode == ACTIVITY_BEST_FOLLOWERS) {
                                if (user.getLike_count() == max_like_count && dataBaseAdapter.followerExists(user.getUserId())) {
                                    UsersActivity.this.users.add(user);
                                }
                            } else {
                                if (user.getLike_count() > 0) {
                                    UsersActivity.this.users.add(user);
                                }
                            }
                        }
                        while (cursor.moveToNext());
                    }
                    cursor.close();
                    dataBaseAdapter.close();
                    adapter.notifyDataSetChanged();
                }
            }
        });
        cancelDialog();
    }

    /**
     * Installs the adapter for worst likers and ghost followers, and pages the matching
     * least-likes query on scroll while load is true.
     */
    public void setupWorstLikers(ArrayList<InstagramUser> users) {
        tv_no_new_user.setVisibility(View.GONE);
        MyLog.i(getClass().getName(), ";isUserInDB users " + users);
        adapter = new FollowAdapter(activity, this, users, true);
        linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);

        recyclerView.setOnScrollListener(new EndlessRecyclerOnScrollListener(linearLayoutManager, recyclerView) {
            @Override
            public void onLoadMore() {
                MyLog.i(getClass().getName(), ";onLoadMore load " + load);
                MyLog.i(getClass().getName(), ";onLoadMore page " + page);
                if (load) {
                    DataBaseAdapter dataBaseAdapter = new DataBaseAdapter(UsersActivity.this);
                    dataBaseAdapter.open();
                    Cursor cursor;
                    if (mode == ACTIVITY_GHOST_FOLLOWERS) {
                        cursor = dataBaseAdapter.getMinLikerGhost(getPage());
                    } else {
                        cursor = dataBaseAdapter.getMinLiker(getPage());
                    }
                    if (cursor.moveToFirst()) {
                        do {
                            InstagramUser user = new InstagramUser();
                            user.setUserId(cursor.getString(0));
                            user.setUserName(cursor.getString(1));
                            user.setUserFullName(cursor.getString(2));
                            user.setProfilePicture(cursor.getString(3));
                            user.setLike_count(cursor.getInt(4));
                            MyLog.i(getClass().getName(), ";isUserInDB users 22 " + user.getUserName());
                            // Paged rows are kept if they liked at least once or are stored
                            // followers, which differs from the first page, where worst likers
                            // keep every row.
                            if (user.getLike_count() > 0 || dataBaseAdapter.followerExists(user.getUserId())) {
                                MyLog.i(getClass().getName(), ";isUserInDB users 333 " + user.getUserName());
                                MyLog.i(getClass().getName(), ";isUserInDB getLike_count 333 " + user.getLike_count());
                                UsersActivity.this.users.add(user);
                            }
                        }
                        while (cursor.moveToNext());
                    }
                    cursor.close();
                    dataBaseAdapter.close();
                    adapter.notifyDataSetChanged();
                }
            }
        });
        cancelDialog();
    }

    /**
     * Inserts users not yet stored and updates existing ones with their like count. A newly
     * inserted user gets no like count from this method.
     */
    private void storeInDB(ArrayList<InstagramUser> users) {
        DataBaseAdapter dataBaseAdapter = new DataBaseAdapter(this);
        dataBaseAdapter.open();
        for (InstagramUser user : users) {
            if (!dataBaseAdapter.userExists(user.getUserId())) {
                dataBaseAdapter.addUser(user.getUserId(), user.getUserName(), user.getUserFullName(), user.getProfilePicture());
            } else {
                dataBaseAdapter.updateUser(user.getUserId(), user.getUserName(), user.getUserFullName(), user.getProfilePicture(), user.getLike_count());
            }
        }
        dataBaseAdapter.close();
    }

    /**
     * Each call makes a new non-cancelable dialog and overwrites the field. It also keeps the
     * screen on until cancelDialog runs.
     */
    private void displayDialog() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        dialog = new ProgressDialog(this);
        dialog.setMessage(getString(R.string.PLEASE_WAIT));
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Always clears the screen-on flag, but cancels only a dialog that is showing. Any exception
     * from cancel is printed and not rethrown.
     */
    private void cancelDialog() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (dialog != null && dialog.isShowing())
            try {
                dialog.cancel();
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    /**
     * Shows only users marked new. The filtered list is built on first use and reused on later
     * toggles, even if users has changed since.
     */
    public void setupNewUsers() {
        if (new_users == null) {
            new_users = new ArrayList<>();
            for (InstagramUser user : users) {
                if (user.isNew())
                    new_users.add(user);
            }
        }
        // An empty result shows the no-new-user message. A non-empty one leaves the message as it
        // was, which setupAllUsers had hidden.
        if (new_users.size() == 0) {
            tv_no_new_user.setVisibility(View.VISIBLE);
            tv_no_new_user.setText(R.string.no_new_user);
        }
        adapter = new FollowAdapter(this, getApplicationContext(), new_users);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Rebuilds the adapter over the full users list and shows the no-user message when it is
     * empty.
     */
    public void setupAllUsers() {
        tv_no_new_user.setVisibility(View.GONE);
        adapter = new FollowAdapter(this, getApplicationContext(), users);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        if (users.size() == 0) {
            tv_no_new_user.setVisibility(View.VISIBLE);
            tv_no_new_user.setText(R.string.no_user);
        }
    }

    /**
     * The switch flips between the new-users subset (checked) and the full list.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        if (isChecked)
            setupNewUsers();
        else
            setupAllUsers();
    }

    /**
     * Persists the analysis result off the main thread, then redraws for the current mode on the
     * main thread. The modes with extra filters reload from the database, and worst likers get the
     * list reversed.
     */
    private class StoreInDB extends AsyncTask<DataBaseAdapter, Void, ArrayList<InstagramUser>> {

        @Override
        protected ArrayList<InstagramUser> doInBackground(DataBaseAdapter... params) {
            DataBaseAdapter dataBaseAdapter = params[0];
            dataBaseAdapter.open();
            MyLog.i(getClass().getName(), ";calculateBestLikers 6 ");
            // Iterates the activity's users field rather than the params, so that field must not
            // be replaced or changed while this runs. New users are added first; every row then
            // gets its like count.
            for (InstagramUser user : users) {
                // New users are inserted first, and then every user, new or old, is updated so the
                // like count is written too.
                if (!dataBaseAdapter.userExists(user.getUserId())) {
                    dataBaseAdapter.addUser(user.getUserId(), user.getUserName(), user.getUserFullName(), user.getProfilePicture());
                }
                dataBaseAdapter.updateUser(user.getUserId(), user.getUserName(), user.getUserFullName(), user.getProfilePicture(), user.getLike_count());
            }
            MyLog.i(getClass().getName(), ";calculateBestLikers 7 ");
            dataBaseAdapter.close();
            // Returns the field itself, so onPostExecute receives the same list object that users
            // points to.
            return users;
        }

        @Override
        protected void onPostExecute(ArrayList<InstagramUser> users) {
            MyLog.i(getClass().getName(), ";calculateBestLikers storeInDB after ");
            // The analysis result is shown whole, so scrolling loads no page; the modes below that
            // reload from the database turn paging back on in restoreFromDB.
            load = false;
            // Marks the like data as updated and stamps the time, so restoreFromDB stops reporting
            // a first-time state.
            UserData userData = UserData.getInstance();
            userData.setIFirstimeLike(getSharedPreferences("setting", MODE_PRIVATE));
            userData.setLastUpdateLike(System.currentTimeMillis(), getSharedPreferences("setting", MODE_PRIVATE));
            if (mode == ACTIVITY_BEST_LIKERS) {
                setupBestLikers(users);
            } else if (mode == ACTIVITY_BEST_FOLLOWERS) {
                restoreFromDB();
            } else if (mode == ACTIVITY_WORST_LIKERS) {
                // The reversed copy goes to the adapter, while getReverseUsers empties the list
                // that users points to.
                setupWorstLikers(getReverseUsers(users));
            } else if (mode == ACTIVITY_GHOST_FOLLOWERS) {
                restoreFromDB();
            } else if (mode == ACTIVITY_LIKED_BUT_NOT_FOLLOWER) {
                // Filters users in place and shows them, then re-assigns the field and runs
                // GetLikedNonFollowers, which repeats the same filter in the background and
                // rebuilds the adapter.
                setupLikedButNotFollow(getNotFollowerUsers(users));
                MyLog.i(getClass().getName(), ";calculateBestLikers 1 ");
                UsersActivity.this.users = users;
                GetLikedNonFollowers likedNonFollowers = new GetLikedNonFollowers();
                likedNonFollowers.execute();
                MyLog.i(getClass().getName(), ";calculateBestLikers 2 ");
            }
        }
    }

    /**
     * Reruns the not-follower filter on the users field in the background and then re-installs the
     * liked-but-not-follower adapter on the main thread.
     */
    private class GetLikedNonFollowers extends AsyncTask<DataBaseAdapter, Void, ArrayList<InstagramUser>> {

        @Override
        protected ArrayList<InstagramUser> doInBackground(DataBaseAdapter... params) {
            MyLog.i(getClass().getName(), ";calculateBestLikers 3 ");
            // The filter removes entries in place, so users is changed off the main thread while
            // the current adapter may still show it.
            return getNotFollowerUsers(users);
        }

        @Override
        protected void onPostExecute(ArrayList<InstagramUser> users) {
            MyLog.i(getClass().getName(), ";calculateBestLikers storeInDB after ");
            setupLikedButNotFollow(users);
            MyLog.i(getClass().getName(), ";calculateBestLikers 4 ");
        }
    }

    /**
     * Asks the user to confirm before fetchLikers starts a full re-analysis, which blocks the
     * screen with a progress dialog.
     */
    public class RefreshLikers implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(R.string.refresh_follow_des);
            builder.setPositiveButton(R.string.refresh_btn, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    fetchLikers();
                }
            });
            builder.setNegativeButton(R.string.bikhial, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.setCancelable(true);
            builder.show();
        }
    }

    /**
     * Shows a one-button dialog explaining the list for the mode fixed when the listener was
     * created.
     */
    public class ShowInfo implements View.OnClickListener {
        Activity activity;
        int mode;

        public ShowInfo(Activity activity, int mode) {
            this.activity = activity;
            this.mode = mode;
        }

        @Override
        public void onClick(View view) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
            dialog.setMessage(getInfoMessage(mode));

            dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            dialog.show();
        }

        /**
         * Maps a mode to its explanation text. Modes with no case (11, 12, -1) leave res at 0.
         */
        private int getInfoMessage(int mode) {
            int res = 0;
            switch (mode) {
                case UsersActivity.ACTIVITY_FANS:
                    res = R.string.info_fans;
                    break;
                case UsersActivity.ACTIVITY_NON_FOLLOWERS:
                    res = R.string.info_non_followers;
                    break;
                case UsersActivity.ACTIVITY_MUTUAL:
                    res = R.string.info_mutual;
                    break;
                case UsersActivity.ACTIVITY_GAINED_FOLLOWERS:
                    res = R.string.info_gained_followers;
                    break;
                case UsersActivity.ACTIVITY_GAINED_FOLLOWING:
                    res = R.string.info_gained_following;
                    break;
                case UsersActivity.ACTIVITY_LOST_FOLLOWERS:
                    res = R.string.info_lost_followers;
                    break;
                case UsersActivity.ACTIVITY_BEST_LIKERS:
                    res = R.string.info_best_likers;
                    break;
                case UsersActivity.ACTIVITY_WORST_LIKERS:
                    res = R.string.info_worst_likers;
                    break;
                case UsersActivity.ACTIVITY_LIKED_BUT_NOT_FOLLOWER:
                    res = R.string.info_liked_non_followers;
                    break;
                case UsersActivity.ACTIVITY_GHOST_FOLLOWERS:
                    res = R.string.info_ghost_follower;
                    break;
                case UsersActivity.ACTIVITY_BEST_FOLLOWERS:
                    res = R.string.info_best_follower;
                    break;
            }
            return res;
        }
    }


    /**
     * Confirms and then acknowledges the stored changes for the gained and lost modes, acting on
     * every user in the activity's users list at the time of the click. It then offers to restart
     * the app.
     */
    public class ClearCash implements View.OnClickListener {
        int mode;
        Activity activity;
        Context context;

        public ClearCash(Activity activity, int mode) {
            this.activity = activity;
            // The application context is used for the database, and the activity is used for
            // dialogs and the restart.
            this.context = activity.getApplicationContext();
            this.mode = mode;
        }

        @Override
        public void onClick(View view) {
            displayAlert(activity, mode);
        }

        /**
         * The positive button runs clear with the mode captured here, on the main thread.
         */
        private void displayAlert(Activity activity, final int mode) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
            dialog.setMessage(getClearMessage(mode));

            dialog.setPositiveButton(R.string.clear_cash, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    clear(context, mode);
                }
            });

            dialog.setNegativeButton(R.string.bikhial, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });

            dialog.show();


        }

        /**
         * Only the gained-followers, gained-following and lost-followers modes have clear text;
         * other modes leave res at 0, and the clear icon is hidden for them.
         */
        private int getClearMessage(int mode) {
            int res = 0;
            switch (mode) {
                case UsersActivity.ACTIVITY_GAINED_FOLLOWERS:
                    res = R.string.clear_cash_gained_followers;
                    break;
                case UsersActivity.ACTIVITY_GAINED_FOLLOWING:
                    res = R.string.clear_cash_gained_following;
                    break;
                case UsersActivity.ACTIVITY_LOST_FOLLOWERS:
                    res = R.string.clear_cash_lost_followers;
                    break;

            }
            return res;
        }

        /**
         * Opens the database, applies one change per user for the mode, closes it and then shows
         * the done dialog. For modes without a case, only the dialog appears.
         */
        private void clear(Context context, int mode) {
            DataBaseAdapter dataBaseAdapter = new DataBaseAdapter(context);
            dataBaseAdapter.open();
            switch (mode) {
                case UsersActivity.ACTIVITY_GAINED_FOLLOWERS:
                    // Gained entries are updated with the values 1, 1 for each listed user, not
                    // just the ones shown under the new-users switch.
                    for (InstagramUser user : users) {
                        dataBaseAdapter.updateFollower(user.getUserId(), 1, 1);
                    }
                    break;
                case UsersActivity.ACTIVITY_GAINED_FOLLOWING:
                    for (InstagramUser user : users) {
                        dataBaseAdapter.updateFollowing(user.getUserId(), 1, 1);
                    }
                    break;
                // Lost followers are deleted from the stored follower table.
                case UsersActivity.ACTIVITY_LOST_FOLLOWERS:
                    for (InstagramUser user : users) {
                        dataBaseAdapter.deleteFollower(user.getUserId());
                    }
                    break;

            }
            dataBaseAdapter.close();
            displayClearDone();
        }

        /**
         * Offers an app restart through Utility; choosing no leaves the screen showing the list as
         * it was before the clear.
         */
        private void displayClearDone() {
            AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
            dialog.setMessage(R.string.clear_success);

            dialog.setPositiveButton(R.string.restart, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Utility.restartAppWhitAlarmManager(context, activity);
                }
            });

            dialog.setNegativeButton(R.string.bikhial, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });

            dialog.show();
        }

    }

}
