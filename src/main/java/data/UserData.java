/*
 * Holds the app's per-user state in one shared UserData instance, built by getInstance and rebuilt
 * from the "UserData" preferences file, where only the @Expose fields (the premium-purchase flag
 * and access token) go in and out as JSON. Most other settings are kept in the "setting"
 * preferences file: membership level, remaining use count and its hourly reset, last-update times
 * shown as relative text, and feature flags. The same object also holds per-tab fragment stacks,
 * which pushFragments and popFragments use to move through screens, plus theme colour lookups
 * keyed by style resource id. Callers mix stored state with in-memory fields, so the order of
 * calls matters where noted below.
 */
package data;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.cynebex.checkflw.InstaFollowApplication;
import com.cynebex.checkflw.R;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import utility.MyLog;
import utility.Utility;

@SuppressWarnings("all")
public class UserData {
    /**
     * Number the stored use count is set to when an ad reward is granted; addAdsAward_RemainTrial
     * writes it as the new count rather than adding it to the old one.
     */
    public static final int ADS_AWARD_REMAIN_ADDITION = 10;
    /**
     * Window in seconds, compared against second values in getRemain_trial: 3600 s is one hour
     * between checks before the count resets to the level's total.
     */
    public static final long MAX_DIF_TIME = 3600;
    /**
     * Each USER_LIKE_* / USER_POST_* / USER_ALL value is used directly as a boolean key in the
     * "setting" file by isUserHasLikeLevel and setUserLikeLevelTrue, so changing a string orphans
     * flags already saved under the old key.
     */
    public static final String USER_LIKE_BEST_ONLY = "USER_LIKE_BEST_ONLY";
    public static final String USER_LIKE_WORST_ONLY = "USER_LIKE_WORST_ONLY";
    public static final String USER_LIKE_LIKED_NON_FOLLOWERS_ONLY = "USER_LIKE_LIKED_NON_FOLLOWERS_ONLY";
    public static final String USER_LIKE_GHOST_FOLLOWERS_ONLY = "USER_LIKE_GHOST_FOLLOWERS";
    public static final String USER_LIKE_BEST_FOLLOWERS_ONLY = "USER_LIKE_BEST_FOLLOWERS";
    public static final String USER_POST_BEST_LIKE_ONLY = "USER_POST_BEST_LIKE";
    public static final String USER_POST_BEST_COMMENT_ONLY = "USER_POST_BEST_COMMENT";
    public static final String USER_LIKE_ALL = "USER_LIKE_ALL";
    public static final String USER_ALL = "USER_ALL";
    public static final String USER_POST_INFO_ONLY = "USER_POST_INFO";
    public static final String USER_LIKE_TRIAL = "USER_LIKE_TRIAL";
    private final String USER_LEVEL_KEY = "USER_LEVEL";
    private final String USER_LIKE_LEVEL_KEY = "USER_LIKE_LEVEL";
    public String BASE_URL = "https://api.instagram.com/v1";
    /**
     * Built from BASE_URL when the object is created; this works because instance field
     * initializers run in declaration order and BASE_URL comes first. The value ends with
     * "client_id=", so a caller appends the id.
     */
    private String popular_url_whitout_client_id = BASE_URL + "/media/popular?client_id=";
    /**
     * Single shared instance; it may be replaced by the object Gson builds in loadFromFile.
     */
    private static UserData userDataInstance;
    public static final int USER_TRIAL = 1;
    public static final int USER_BRONZE = 2;
    public static final int USER_SILVER = 3;
    public static final int USER_GOLD = 4;
    /**
     * Use totals per level, returned by getTotalRemain; the gold value stands in for an
     * effectively unlimited count.
     */
    private static final int TOTAL_REMAIN_TRIAL = 100;
    private static final int TOTAL_REMAIN_BRONZE = 200;
    private static final int TOTAL_REMAIN_SILVER = 300;
    private static final int TOTAL_REMAIN_GOLD = 999999999;
    private String TAG = "USER_DATA";
    private final String remain_trial_key = "remain_trial_key";
    /**
     * In-memory copy of the stored count; setReduceRemain_trial decrements this copy, so it must
     * have been loaded by getRemain_trial first.
     */
    private int remain_trial;
    private int user_coin;
    private int user_gem;
    @Expose
    private boolean purchasedPremiumBefore = false;
    private boolean isPremiumNow = false;
    private String last_update_key = "last_update";
    private String is_first_time_key = "is_first_time";
    private String last_update_like_key = "last_update_like_";
    private String last_update_post_key = "last_update_post_";
    private String is_first_time_like_key = "is_first_time_like";
    /**
     * Unit and suffix words that getAbbrevidatedTimeSpan joins with numbers to build relative time
     * text.
     */
    private final String ABBR_YEAR = "سال";
    private final String ABBR_WEEK = "هفته";
    private final String ABBR_DAY = "روز";
    private final String ABBR_HOUR = "ساعت";
    private final String ABBR_MINUTE = "دقیقه";
    private final String ABBR_SECOND = "ثانیه";
    private final String ABBR_AGO = "قبل";
    private final String ABBR_NOW = "هم اکنون";
    private final String FILE_NAME = "UserData";
    @Expose
    private String accessToken = null;

    /**
     * Persists at once through saveToFile, unlike setAccessToken, which only changes memory.
     */
    public void setPurchasedPremiumBefore(boolean purchasedPremiumBefore) {
        this.purchasedPremiumBefore = purchasedPremiumBefore;
        saveToFile(InstaFollowApplication.getAppContext());
    }

    /**
     * Used both as the preferences file name and as the key for the comment flag; the follow flag
     * is kept in that same file.
     */
    String isCommnetedBefore = "isCommnetedBefore";
    String isFollowedBefore = "isFollowedBefore";
    private int style;
    private String male;

    /**
     * Lazily creates the instance, then loadFromFile may overwrite userDataInstance with the
     * deserialized object, so the value returned is the loaded one whenever saved JSON exists.
     */
    public static UserData getInstance() {
        if (userDataInstance == null) {
            userDataInstance = new UserData();
            userDataInstance.loadFromFile(InstaFollowApplication.getAppContext());
        }
        return userDataInstance;
    }

    public static void setInstanceNull() {
        userDataInstance = null;
    }

    private InstagramUser self_user;
    /**
     * Map from user id string to user, filled by both setFriendship_status_users overloads and by
     * the two-argument getFriendship_status_users.
     */
    private HashMap<String, InstagramUser> friendship_status_users;

    /**
     * Stays null until setIsHidden supplies a map; addToHidden and removeFromHidden need that call
     * first.
     */
    private Map<String, Boolean> isHidden;

    public UserData() {

        intiMainStack();
        self_user = new InstagramUser();
        friendship_status_users = new HashMap<String, InstagramUser>();
    }

    public void setSelf_user(InstagramUser self_user) {
        this.self_user = self_user;
    }

    /**
     * Creates an empty user on demand, so callers never get null here.
     */
    public InstagramUser getSelf_user() {
        if (self_user == null)
            self_user = new InstagramUser();
        return self_user;
    }

    public String getPopular_url_whitout_client_id() {
        return this.popular_url_whitout_client_id;
    }

    public void setPopular_url_whitout_client_id(String popular_url_whitout_client_id) {
        this.popular_url_whitout_client_id = popular_url_whitout_client_id;
    }

    public HashMap<String, InstagramUser> getFriendship_status_users() {
        if (friendship_status_users == null)
            friendship_status_users = new HashMap<String, InstagramUser>();
        return this.friendship_status_users;
    }

    public void setFriendship_status_users
            (HashMap<String, InstagramUser> friendship_status_users) {
        if (this.friendship_status_users == null)
            this.friendship_status_users = new HashMap<String, InstagramUser>();
        this.friendship_status_users = friendship_status_users;
    }

    public void setFriendship_status_users(String userId, InstagramUser user) {
        if (friendship_status_users == null)
            friendship_status_users = new HashMap<String, InstagramUser>();
        friendship_status_users.put(userId, user);
    }

    /**
     * Despite its name, this inserts the pair into the map, just like the two-argument setter.
     */
    public void getFriendship_status_users(String key, InstagramUser invalue) {
        if (friendship_status_users == null)
            friendship_status_users = new HashMap<String, InstagramUser>();
        friendship_status_users.put(key, invalue);
    }

    public int getUser_gem() {
        return user_gem;
    }

    public void setUser_gem(int user_gem) {
        this.user_gem = user_gem;
    }

    public int getUser_coin() {
        return user_coin;
    }

    public void setUser_coin(int user_coin) {
        this.user_coin = user_coin;
    }

    /**
     * Returns uses left, with an hourly reset. Times are in seconds, and last_try is stored in
     * milliseconds. Example: a last try at 10:00 and a check at 10:30 gives a difference of 1800 <
     * 3600, so the stored count is returned. A check at 11:05 gives 3900, so the count is
     * rewritten to the level total (100 for trial) and that total is returned. On the first call
     * last_try defaults to 0, so the difference is huge and a reset happens.
     */
    public int getRemain_trial(Context mContext, SharedPreferences sharedPreferences) {

        MyLog.d(";;log", ";;log " + "");
        long current = (long) (System.currentTimeMillis() / 1000);
        long last_try = sharedPreferences.getLong("last_try", 0) / 1000;

        MyLog.d(";;log", "last_try " + last_try);
        MyLog.d(";;log", "dif " + (last_try - current));
        MyLog.d(";;log", "MAX_DIF_TIME " + MAX_DIF_TIME);

        if ((current - last_try) < MAX_DIF_TIME) {
            // The default argument calls getTotalRemain before getInt runs. For a gold user, if
            // the caller passes the "setting" file, that call rewrites the count to the gold total
            // before it is read.
            remain_trial = sharedPreferences.getInt(remain_trial_key, getTotalRemain(mContext));
            MyLog.d(";;log", "111 remain_trial " + remain_trial);
            // last_try is only refreshed while uses remain. At zero it stays at the last
            // successful check, so the hourly window counts from there and the reset follows once
            // that hour has passed.
            if (remain_trial > 0)
                sharedPreferences.edit().putLong("last_try", current * 1000).apply();
            return remain_trial;
        } else {
            remain_trial = sharedPreferences.getInt(remain_trial_key, getTotalRemain(mContext));
            MyLog.d(";;log", "222 remain_trial " + remain_trial);
            sharedPreferences.edit().putLong("last_try", current * 1000).apply();
            setRemain_trial(getTotalRemain(mContext), sharedPreferences);
            return getTotalRemain(mContext);
        }
    }

    public void setRemain_trial(int remain_trial, SharedPreferences sharedPreferences) {
        sharedPreferences.edit().putInt(remain_trial_key, remain_trial).apply();
        this.remain_trial = remain_trial;
    }

    /**
     * Writes the in-memory value minus one, not the stored value. Call getRemain_trial first, or
     * an unloaded copy (0) would store -1.
     */
    public void setReduceRemain_trial(SharedPreferences sharedPreferences) {
        sharedPreferences.edit().putInt(remain_trial_key, remain_trial - 1).apply();
        this.remain_trial = remain_trial - 1;
    }

    /**
     * Moves the user to a new level's total while keeping the uses already spent. setUserLevel
     * must come first, because getTotalRemain reads the level. Example: old total 100 with 40 left
     * means 60 used; at silver (300) the count becomes 240.
     */
    public void addPurchaseRemain(Context context, int pre_total_remain) {

        SharedPreferences sharedPreferences = context.getSharedPreferences("setting", 0);
        int current_remain = sharedPreferences.getInt(remain_trial_key, getTotalRemain(context));
        // keep the number already used under the previous level
        int uses_count = pre_total_remain - current_remain;
        sharedPreferences.edit().putInt(remain_trial_key, getTotalRemain(context) - uses_count).apply();
    }

    public void addAdsAward_RemainTrial(SharedPreferences sharedPreferences) {
        sharedPreferences.edit().putInt(remain_trial_key, ADS_AWARD_REMAIN_ADDITION).apply();
        this.remain_trial = ADS_AWARD_REMAIN_ADDITION;
    }

    /**
     * -1 is the sentinel for "never stored"; the text methods check for it.
     */
    public long getLastUpdate(Context mContext, SharedPreferences sharedPreferences) {

        MyLog.d(";;log", ";;log " + "");
        return sharedPreferences.getLong(last_update_key, -1);
    }

    /**
     * On -1 it returns a fixed message without digit conversion; otherwise it joins
     * R.string.last_update with the relative span and passes the result through
     * Utility.toPersianNumber.
     */
    public String getLastUpdateText(Context mContext, SharedPreferences sharedPreferences) {

        long last_update = getLastUpdate(mContext, sharedPreferences);
        MyLog.d(";;log", ";;log " + last_update_key);
        if (last_update == -1) {
            return "هنوز بروز رسانی نکرده اید.";
        }
        String res = mContext.getString(R.string.last_update) + " " + getAbbrevidatedTimeSpan(last_update);
        return Utility.toPersianNumber(res);
    }

    public void setLastUpdate(long time, SharedPreferences sharedPreferences) {
        sharedPreferences.edit().putLong(last_update_key, time).apply();
    }

    /**
     * Turns a past epoch-millisecond time into relative text. Future times clamp to 0. Up to
     * 60,000 ms gives ABBR_NOW. Up to one hour gives floor minutes, so 150,000 ms reads "2" with
     * ABBR_MINUTE. Spans longer than an hour stay in hours, with no day or week unit.
     */
    private String getAbbrevidatedTimeSpan(long timeMillis) {
        long span = Math.max(System.currentTimeMillis() - timeMillis, 0);
        MyLog.i("TIME", "     ");
        MyLog.i("TIME", ";;timeMillis " + timeMillis);
        MyLog.i("TIME", ";;systemMillis " + System.currentTimeMillis());
        MyLog.i("TIME", ";;span " + span);
        MyLog.i("TIME", "     ");
        if (span <= DateUtils.MINUTE_IN_MILLIS) {
            return ABBR_NOW;
        }

        if (span <= DateUtils.HOUR_IN_MILLIS) {
            long mins = span / DateUtils.MINUTE_IN_MILLIS;
            return mins + " " + ABBR_MINUTE + " " + ABBR_AGO;
        }

        // A span longer than an hour with leftover minutes shows hours and minutes: 5,400,000 ms
        // gives 1 hour and 30 minutes.
        if (span % DateUtils.HOUR_IN_MILLIS > 0) {

            long hour_mod = DateUtils.HOUR_IN_MILLIS;
            long hour = span / hour_mod;

            long minute_mod = (span % hour_mod);
            long minute = (minute_mod / 1000) / 60;

            return hour + " " + ABBR_HOUR + " " + minute + " " + ABBR_MINUTE + " " + ABBR_AGO;
        }

        // Exact multiples of an hour show hours only, so 7,200,000 ms reads 2 hours.
        long mins = span / DateUtils.HOUR_IN_MILLIS;

        return mins + " " + ABBR_HOUR + " " + ABBR_AGO;
    }

    /**
     * Defaults to true until setIFirstime stores false, so a new install or a cleared file counts
     * as a first run.
     */
    public boolean isFirstime(SharedPreferences sharedPreferences) {

        MyLog.d(";;log", ";;log " + "");
        return sharedPreferences.getBoolean(is_first_time_key, true);
    }

    public void setIFirstime(SharedPreferences sharedPreferences) {
        sharedPreferences.edit().putBoolean(is_first_time_key, false).apply();
    }

    public boolean isFirstimeLike(SharedPreferences sharedPreferences) {

        MyLog.d(";;log", ";;log " + "");
        return sharedPreferences.getBoolean(is_first_time_like_key, true);
    }

    public void setIFirstimeLike(SharedPreferences sharedPreferences) {
        sharedPreferences.edit().putBoolean(is_first_time_like_key, false).apply();
    }

    public long getLastUpdateLike(Context mContext, SharedPreferences sharedPreferences) {

        MyLog.d(";;log", ";;log " + "");
        return sharedPreferences.getLong(last_update_like_key, -1);
    }

    /**
     * Same logic as getLastUpdateText, but both branches add the R.string.how_update_like_info
     * line; the post variant below reuses that same string.
     */
    public String getLastUpdateTextLike(Context mContext, SharedPreferences sharedPreferences) {

        long last_update = getLastUpdateLike(mContext, sharedPreferences);
        MyLog.d(";;log", ";;log " + last_update_like_key);
        if (last_update == -1) {
            return "هنوز بروز رسانی نکرده اید." + "\n" + mContext.getString(R.string.how_update_like_info);
        }
        String res = mContext.getString(R.string.last_update) + " " + getAbbrevidatedTimeSpan(last_update);
        res += "\n";
        res += mContext.getString(R.string.how_update_like_info);
        return Utility.toPersianNumber(res);
    }

    public void setLastUpdateLike(long time, SharedPreferences sharedPreferences) {
        sharedPreferences.edit().putLong(last_update_like_key, time).apply();
    }

    public long getLastUpdatePost(Context mContext, SharedPreferences sharedPreferences) {

        MyLog.d(";;log", ";;log " + "");
        return sharedPreferences.getLong(last_update_post_key, -1);
    }

    public String getLastUpdateTextPost(Context mContext, SharedPreferences sharedPreferences) {

        long last_update = getLastUpdatePost(mContext, sharedPreferences);
        MyLog.d(";;log", ";;log " + last_update_post_key);
        MyLog.d(";;log", ";;log " + "last_update " + last_update);
        if (last_update == -1) {
            return "هنوز بروز رسانی نکرده اید." + "\n" + mContext.getString(R.string.how_update_like_info);
        }
        String res = mContext.getString(R.string.last_update) + " " + getAbbrevidatedTimeSpan(last_update);
        res += "\n";
        res += mContext.getString(R.string.how_update_like_info);
        return Utility.toPersianNumber(res);
    }

    public void setLastUpdatePost(long time, SharedPreferences sharedPreferences) {
        sharedPreferences.edit().putLong(last_update_post_key, time).apply();
    }

    /**
     * One fragment back stack per tab index, with keys 0 to 11 created by intiMainStack; any other
     * index returns null from get.
     */
    public HashMap<Integer, Stack<Fragment>> mStacks;
    /**
     * Static, so the current tab is shared across instances and survives the singleton being
     * replaced.
     */
    public static int currentTab = 0;

    /**
     * Called from the constructor so every instance starts with twelve empty stacks.
     */
    public void intiMainStack() {
        mStacks = new HashMap<Integer, Stack<Fragment>>();
        mStacks.put(0, new Stack<Fragment>());
        mStacks.put(1, new Stack<Fragment>());
        mStacks.put(2, new Stack<Fragment>());
        mStacks.put(3, new Stack<Fragment>());
        mStacks.put(4, new Stack<Fragment>());
        mStacks.put(5, new Stack<Fragment>());
        mStacks.put(6, new Stack<Fragment>());
        mStacks.put(7, new Stack<Fragment>());
        mStacks.put(8, new Stack<Fragment>());
        mStacks.put(9, new Stack<Fragment>());
        mStacks.put(10, new Stack<Fragment>());
        mStacks.put(11, new Stack<Fragment>());
    }

    /**
     * Shows a fragment in layout_id. When shouldAdd is set, it is first pushed onto tag's stack so
     * popFragments can return to the one before it. tag must be 0 to 11. The transaction commits
     * right away.
     */
    public void pushFragments(int layout_id, FragmentManager manager, int tag, Fragment fragment, boolean shouldAnimate, boolean shouldAdd) {

        Log.i(TAG, ";;layout_id : " + layout_id + "  tag : " + tag);
        if (shouldAdd)
            mStacks.get(tag).push(fragment);

        FragmentTransaction ft = manager.beginTransaction();

        if (shouldAnimate)
            ft.setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left);

        // PUSH TO LAYOUT
        ft.replace(layout_id, fragment);
        ft.commit();

        Log.i(TAG, "popFragments tag " + tag);
        Log.i(TAG, "popFragments layout_id " + layout_id);
        // Logs only stacks 0 to 4, even though twelve exist.
        for (int i = 0; i < 5; i++) {
            Log.i(TAG, "tab size " + i + "  : " + mStacks.get(i).size());
        }
    }

    /**
     * Reads the level from "setting" and defaults to trial. Unknown levels also fall back to the
     * trial total. For gold, it also writes the gold total as the remaining count on every call,
     * as a side effect.
     */
    public int getTotalRemain(Context context) {

        SharedPreferences sharedPreferences = context.getSharedPreferences("setting", 0);
        int user_level = sharedPreferences.getInt(USER_LEVEL_KEY, USER_TRIAL);
        if (user_level == USER_GOLD)
            setRemain_trial(TOTAL_REMAIN_GOLD, sharedPreferences);
        switch (user_level) {
            case USER_TRIAL:
                return TOTAL_REMAIN_TRIAL;
            case USER_BRONZE:
                return TOTAL_REMAIN_BRONZE;
            case USER_SILVER:
                return TOTAL_REMAIN_SILVER;
            case USER_GOLD:
                return TOTAL_REMAIN_GOLD;
        }
        return TOTAL_REMAIN_TRIAL;


    }

    public void setUserLevel(Context context, int user_level) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("setting", 0);
        sharedPreferences.edit().putInt(USER_LEVEL_KEY, user_level).apply();
    }

    public int getUserLevel(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("setting", 0);
        return sharedPreferences.getInt(USER_LEVEL_KEY, USER_TRIAL);
    }

    /**
     * @param context
     * @param like_level
     * @return true -> active
     * false -> unActive
     */
    public boolean isUserHasLikeLevel(Context context, String like_level) {
        SharedPreferences sharedPreferences = context
                .getSharedPreferences("setting", 0);
        return sharedPreferences.getBoolean(like_level, false);
    }

    public void setUserLikeLevelTrue(Context context, String like_level) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("setting", 0);
        sharedPreferences.edit().putBoolean(like_level, true).apply();
    }

    /**
     * Clears the whole "setting" file but keeps the nine feature flags and the user level. The use
     * count, last_try, update times and first-run flags are lost. Keys not read here, such as
     * USER_POST_INFO_ONLY and USER_LIKE_TRIAL, are also wiped. Flags that were absent come back as
     * explicit false.
     */
    public void clearData(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("setting", 0);

        boolean isLikeLevelBest = sharedPreferences.
                getBoolean(USER_LIKE_BEST_ONLY, false);
        boolean isLikeLevelWorst = sharedPreferences.
                getBoolean(USER_LIKE_WORST_ONLY, false);
        boolean isLikeLevelLIKED_NON_FOLLOWERS = sharedPreferences.
                getBoolean(USER_LIKE_LIKED_NON_FOLLOWERS_ONLY, false);

        boolean isLikeLevelGhostFollower = sharedPreferences.
                getBoolean(USER_LIKE_GHOST_FOLLOWERS_ONLY, false);

        boolean isLikeLevelBestFollower = sharedPreferences.
                getBoolean(USER_LIKE_BEST_FOLLOWERS_ONLY, false);

        boolean isLikeLevelMostLikedPost = sharedPreferences.
                getBoolean(USER_POST_BEST_LIKE_ONLY, false);
        boolean isLikeLevelMostCommentedPost = sharedPreferences.
                getBoolean(USER_POST_BEST_COMMENT_ONLY, false);

        boolean islAll = sharedPreferences.getBoolean(USER_ALL, false);

        boolean isLikeLevelALL = sharedPreferences.
                getBoolean(USER_LIKE_ALL, false);

        int user_level = sharedPreferences.getInt(USER_LEVEL_KEY, USER_TRIAL);

        sharedPreferences.edit().clear().apply();

        // The restore runs in a second editor after the clear has been applied, so the values
        // written back are not erased.
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(USER_LIKE_BEST_ONLY, isLikeLevelBest);
        editor.putBoolean(USER_LIKE_WORST_ONLY, isLikeLevelWorst);
        editor.putBoolean(USER_LIKE_LIKED_NON_FOLLOWERS_ONLY, isLikeLevelLIKED_NON_FOLLOWERS);
        editor.putBoolean(USER_LIKE_ALL, isLikeLevelALL);
        editor.putBoolean(USER_LIKE_GHOST_FOLLOWERS_ONLY, isLikeLevelGhostFollower);
        editor.putBoolean(USER_LIKE_BEST_FOLLOWERS_ONLY, isLikeLevelBestFollower);
        editor.putBoolean(USER_POST_BEST_COMMENT_ONLY, isLikeLevelMostCommentedPost);
        editor.putBoolean(USER_POST_BEST_LIKE_ONLY, isLikeLevelMostLikedPost);
        editor.putBoolean(USER_ALL, islAll);
        editor.putInt(USER_LEVEL_KEY, user_level);
        editor.apply();
    }

    public boolean isCommnetedBefore(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(isCommnetedBefore, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(isCommnetedBefore, false);
    }

    public void setCommnetedBefore(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(isCommnetedBefore, Context.MODE_PRIVATE);
        sharedPreferences.edit().putBoolean(isCommnetedBefore, true).apply();
    }

    /**
     * The key is made per user by adding the self user's id, and it is stored in the file named by
     * isCommnetedBefore. This rewrites the isFollowedBefore field as a side effect.
     */
    public boolean isFollowedBefore(Context context) {
        if (self_user != null)
            isFollowedBefore = "isFollowedBefore" + self_user.getUserId();
        SharedPreferences sharedPreferences = context.getSharedPreferences(isCommnetedBefore, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(isFollowedBefore, false);
    }

    public void setFollowedBefore(Context context) {
        if (self_user != null)
            isFollowedBefore = "isFollowedBefore" + self_user.getUserId();
        SharedPreferences sharedPreferences = context.getSharedPreferences(isCommnetedBefore, Context.MODE_PRIVATE);
        sharedPreferences.edit().putBoolean(isFollowedBefore, true).apply();
    }

    /**
     * Goes back one screen on a tab. It reads the entry just below the top, pops the top, and
     * shows the one read, with reverse slide animations. The tab's stack needs at least two
     * entries, or elementAt fails with a negative index.
     */
    public void popFragments(Integer mCurrentTab, int layout_id, FragmentManager manager) {

        Log.i(TAG, "popFragments mCurrentTab " + mCurrentTab);
        Log.i(TAG, "popFragments layout_id " + layout_id);
        Log.i(TAG, "popFragments mStacks.get(mCurrentTab).size() - 2  " + (mStacks.get(mCurrentTab).size() - 2));
        Fragment fragment = mStacks.get(mCurrentTab).elementAt(mStacks.get(mCurrentTab).size() - 2);
        mStacks.get(mCurrentTab).pop();

        FragmentTransaction ft = manager.beginTransaction();

        ft.setCustomAnimations(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
        // PUSH TO LAYOUT
        ft.replace(layout_id, fragment);
        ft.commit();
    }

    public void loadFromFile(Context context) {
        Log.i(TAG, ";FILE_NAME: " + FILE_NAME);
        Log.i(TAG, ";context: : " + context);
        SharedPreferences preferences = context.
                getSharedPreferences(FILE_NAME, 0);
        String json = preferences.getString("data", null);
        Log.i(TAG, "Readed: " + (json != null));

        if (json != null) {
            GsonBuilder gsonBuilder = new GsonBuilder();
            gsonBuilder.excludeFieldsWithoutExposeAnnotation();
            Gson gson = gsonBuilder.create();
            userDataInstance = gson.fromJson(json, UserData.class);
        }
    }


    public void saveToFile(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(FILE_NAME, 0);
        SharedPreferences.Editor editor = preferences.edit();
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.excludeFieldsWithoutExposeAnnotation();
        Gson gson = gsonBuilder.create();
        String json = gson.toJson(this);
        // The JSON holds the access token, so only the save itself is logged.
        Log.i(TAG, "saved");
        editor.putString("data", json);
        editor.apply();
    }


    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public boolean IsPremium() {
        return isPremiumNow;
    }

    /**
     * Sets both flags and persists. Only purchasedPremiumBefore survives a restart, so after a
     * reload ShouldCheckPremium tells the caller to verify premium status again.
     */
    public void PurchasedPremium() {
        isPremiumNow = true;
        purchasedPremiumBefore = true;
        saveToFile(InstaFollowApplication.getAppContext());
    }

    public void PremiumExpired() {
        isPremiumNow = false;
        purchasedPremiumBefore = false;
        saveToFile(InstaFollowApplication.getAppContext());
    }

    /**
     * Memory only; the value is not saved.
     */
    public void SetPremiumState(boolean isPremium) {
        isPremiumNow = isPremium;
    }

    public boolean ShouldCheckPremium() {
        return purchasedPremiumBefore;
    }

    /**
     * Relaunches the app's launcher activity with CLEAR_TOP. On API levels above Jelly Bean it
     * closes the activity's task affinity group. Older versions finish the activity and exit the
     * process.
     */
    public void restartApp(Context mContext, Activity activity) {
        Intent i = activity.getBaseContext().getPackageManager()
                .getLaunchIntentForPackage(mContext.getPackageName());
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(i);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            activity.finishAffinity();
        } else {
            activity.finish();
            System.exit(0);
        }
    }

    /**
     * Looks up colours by style resource id. An unset style (0) or an unknown id keeps the default
     * colour set before the switch. Unlike primary and accent, this has no overload that takes a
     * style.
     */
    public int getPrimaryDarkColor() {
        int primaryDarkColor = Color.parseColor("#21425d");
        switch (style) {
            case R.style.New_AppTheme:
                primaryDarkColor = Color.parseColor("#21425d");
                break;
            case R.style.New_AppTheme_Pink:
                primaryDarkColor = Color.parseColor("#E91E63");
                break;
            case R.style.New_AppTheme_Red:
                primaryDarkColor = Color.parseColor("#D32F2F");
                break;
            case R.style.New_AppTheme_Yellow:
                primaryDarkColor = Color.parseColor("#F9A825");
                break;
            case R.style.New_AppTheme_Orange:
                primaryDarkColor = Color.parseColor("#EF6C00");
                break;
            case R.style.New_AppTheme_Purple:
                primaryDarkColor = Color.parseColor("#9C27B0");
                break;
            case R.style.New_AppTheme_Indigo:
                primaryDarkColor = Color.parseColor("#283593");
                break;
            case R.style.New_AppTheme_DeepPurple:
                primaryDarkColor = Color.parseColor("#673AB7");
                break;
            case R.style.New_AppTheme_Blue:
                primaryDarkColor = Color.parseColor("#1565C0");
                break;
            case R.style.New_AppTheme_Cyan:
                primaryDarkColor = Color.parseColor("#00838F");
                break;
            case R.style.New_AppTheme_Teal:
                primaryDarkColor = Color.parseColor("#00695C");
                break;
            case R.style.New_AppTheme_Green:
                primaryDarkColor = Color.parseColor("#2E7D32");
                break;
            case R.style.New_AppTheme_Amber:
                primaryDarkColor = Color.parseColor("#FF8F00");
                break;
            case R.style.New_AppTheme_LightGreen:
                primaryDarkColor = Color.parseColor("#558B2F");
                break;
            case R.style.New_AppTheme_Lime:
                primaryDarkColor = Color.parseColor("#9E9D24");
                break;
        }
        return primaryDarkColor;
    }

    public int getPrimaryColor() {
        return getPrimaryColor(style);
    }

    /**
     * Same lookup as getPrimaryColor() but for any style id, so a theme can be previewed without
     * changing the stored style.
     */
    public int getPrimaryColor(int style) {
        int primaryColor = Color.parseColor("#2d5d82");
        switch (style) {
            case R.style.New_AppTheme:
                primaryColor = Color.parseColor("#2d5d82");
                break;
            case R.style.New_AppTheme_Pink:
                primaryColor = Color.parseColor("#E91E63");
                break;
            case R.style.New_AppTheme_Red:
                primaryColor = Color.parseColor("#D32F2F");
                break;
            case R.style.New_AppTheme_Yellow:
                primaryColor = Color.parseColor("#FFEB3B");
                break;
            case R.style.New_AppTheme_Orange:
                primaryColor = Color.parseColor("#FF9800");
                break;
            case R.style.New_AppTheme_Purple:
                primaryColor = Color.parseColor("#9C27B0");
                break;
            case R.style.New_AppTheme_Indigo:
                primaryColor = Color.parseColor("#3F51B5");
                break;
            case R.style.New_AppTheme_DeepPurple:
                primaryColor = Color.parseColor("#673AB7");
                break;
            case R.style.New_AppTheme_Blue:
                primaryColor = Color.parseColor("#2196F3");
                break;
            case R.style.New_AppTheme_Cyan:
                primaryColor = Color.parseColor("#00BCD4");
                break;
            case R.style.New_AppTheme_Teal:
                primaryColor = Color.parseColor("#009688");
                break;
            case R.style.New_AppTheme_Green:
                primaryColor = Color.parseColor("#2E7D32");
                break;
            case R.style.New_AppTheme_Amber:
                primaryColor = Color.parseColor("#FFC107");
                break;
            case R.style.New_AppTheme_LightGreen:
                primaryColor = Color.parseColor("#8BC34A");
                break;
            case R.style.New_AppTheme_Lime:
                primaryColor = Color.parseColor("#CDDC39");
                break;
        }
        return primaryColor;
    }

    /**
     * Used by changeNotificationColor, so the status bar takes the accent colour, not the dark
     * primary.
     */
    public int getAccentColor(int style) {
        int AccentColor = Color.parseColor("#01bcd5");
        switch (style) {
            case R.style.New_AppTheme:
                AccentColor = Color.parseColor("#01bcd5");
                break;
            case R.style.New_AppTheme_Pink:
                AccentColor = Color.parseColor("#FF4081");
                break;
            case R.style.New_AppTheme_Red:
                AccentColor = Color.parseColor("#FF8A80");
                break;
            case R.style.New_AppTheme_Yellow:
                AccentColor = Color.parseColor("#FFFF00");
                break;
            case R.style.New_AppTheme_Orange:
                AccentColor = Color.parseColor("#FFAB40");
                break;
            case R.style.New_AppTheme_Purple:
                AccentColor = Color.parseColor("#D500F9");
                break;
            case R.style.New_AppTheme_Indigo:
                AccentColor = Color.parseColor("#536DFE");
                break;
            case R.style.New_AppTheme_DeepPurple:
                AccentColor = Color.parseColor("#7C4DFF");
                break;
            case R.style.New_AppTheme_Blue:
                AccentColor = Color.parseColor("#448AFF");
                break;
            case R.style.New_AppTheme_Cyan:
                AccentColor = Color.parseColor("#18FFFF");
                break;
            case R.style.New_AppTheme_Teal:
                AccentColor = Color.parseColor("#64FFDA");
                break;
            case R.style.New_AppTheme_Green:
                AccentColor = Color.parseColor("#69F0AE");
                break;
            case R.style.New_AppTheme_Amber:
                AccentColor = Color.parseColor("#FFD740");
                break;
            case R.style.New_AppTheme_LightGreen:
                AccentColor = Color.parseColor("#B2FF59");
                break;
            case R.style.New_AppTheme_Lime:
                AccentColor = Color.parseColor("#EEFF41");
                break;
        }
        return AccentColor;
    }

    public int getAccentColor() {
        return getAccentColor(style);
    }

    public Map<String, Boolean> getIsHidden() {
        return isHidden;
    }

    public void setIsHidden(Map<String, Boolean> isHidden) {
        this.isHidden = isHidden;
    }

    public void addToHidden(String key, boolean val) {
        isHidden.put(key, val);
    }

    public void removeFromHidden(String key) {
        isHidden.remove(key);
    }

    public int getStyle() {
        return style;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public void setMale(String male) {
        this.male = male;
    }

    public String getMale() {
        return male;
    }

    /**
     * On Lollipop and later, it clears the translucent-status flag and adds the
     * draws-system-bar-backgrounds flag; setStatusBarColor has no visible effect without them.
     * Earlier versions are left unchanged.
     */
    public void changeNotificationColor(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getAccentColor(style));
        }
    }
}
