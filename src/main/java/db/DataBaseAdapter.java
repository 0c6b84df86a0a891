/*
 * Thin wrapper around the helper's writable database: open must run before any other call, because
 * every method goes through the db field it sets. Writes go through ContentValues, and reads
 * return raw cursors that the caller must close. Counting queries use DatabaseUtils.longForQuery,
 * and the liker lists come in pages of ten.
 */
package db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

/**
 * The app's tables in insta_follower.db. users keeps every account seen with its like count;
 * followers and followings keep who was seen in each list with the refresh stamp of the run that
 * last changed the row and whether the relation still holds (enabled 1) or was lost (enabled 0);
 * posts keeps the last post ranking in insertion order.
 * <p>
 * Cursor columns: user rows are 0 id, 1 user name, 2 full name, 3 picture, 4 like count; follower
 * and following rows are 0 id, 1 refresh time, 2 enabled; post rows are 0 id, 1 likes, 2 comments,
 * 3 image URL.
 */
public class DataBaseAdapter {
    /**
     * Rows per page in the liker queries; offsets count rows, so an offset of 20 returns rows 21
     * to 30.
     */
    private static final int PAGE_SIZE = 10;
    private static final String USER_COLUMNS = "user_id, user_name, full_name, profile_picture, like_count";
    private static final String RELATION_COLUMNS = "user_id, refresh_time, enabled";
    private static final String POST_COLUMNS = "post_id, like_count, comment_count, image_url";

    private final InstaFollowerDB helper;
    /**
     * Null until open is called; close closes the helper, which closes the database it opened.
     */
    private SQLiteDatabase db;

    public DataBaseAdapter(Context context) {
        helper = new InstaFollowerDB(context);
    }

    public DataBaseAdapter open() {
        db = helper.getWritableDatabase();
        return this;
    }

    public void close() {
        helper.close();
    }

    // ---- users

    public void addUser(String userId, String userName, String fullName, String profilePicture) {
        // like_count is not part of this insert.
        ContentValues values = userValues(userName, fullName, profilePicture);
        values.put("user_id", userId);
        db.insert("users", null, values);
    }

    /**
     * Updates only the names and the picture, leaving the stored like count as it was; the
     * overload below also sets like_count.
     */
    public void updateUser(String userId, String userName, String fullName, String profilePicture) {
        // An unknown id matches no row, so nothing changes and no row is created.
        db.update("users", userValues(userName, fullName, profilePicture), "user_id = ?", new String[]{userId});
    }

    public void updateUser(String userId, String userName, String fullName, String profilePicture, int likeCount) {
        ContentValues values = userValues(userName, fullName, profilePicture);
        values.put("like_count", likeCount);
        db.update("users", values, "user_id = ?", new String[]{userId});
    }

    private ContentValues userValues(String userName, String fullName, String profilePicture) {
        ContentValues values = new ContentValues();
        values.put("user_name", userName);
        values.put("full_name", fullName);
        values.put("profile_picture", profilePicture);
        return values;
    }

    public boolean userExists(String userId) {
        // An empty condition makes count a plain id match.
        return count("users", userId, "") > 0;
    }

    public Cursor getUser(String userId) {
        return db.rawQuery("SELECT " + USER_COLUMNS + " FROM users WHERE user_id = ?", new String[]{userId});
    }

    public Cursor getAllUsers() {
        // Ties in like count are broken by user name.
        return db.rawQuery("SELECT " + USER_COLUMNS + " FROM users ORDER BY like_count DESC, user_name", null);
    }

    /**
     * One page of users, most likes first.
     */
    public Cursor getMaxLiker(int offset) {
        return db.rawQuery("SELECT " + USER_COLUMNS + " FROM users ORDER BY like_count DESC, user_name LIMIT ? OFFSET ?",
                page(offset));
    }

    /**
     * One page of current followers and of users who liked something, fewest likes first.
     */
    public Cursor getMinLiker(int offset) {
        // Includes current followers (enabled 1) even with zero likes, plus any user who has
        // likes; the ascending sort puts zero-like followers first, and names break ties.
        return db.rawQuery("SELECT " + USER_COLUMNS + " FROM users WHERE like_count > 0 OR user_id IN"
                + " (SELECT user_id FROM followers WHERE enabled = 1) ORDER BY like_count, user_name LIMIT ? OFFSET ?", page(offset));
    }

    /**
     * One page of current followers who liked nothing.
     */
    public Cursor getMinLikerGhost(int offset) {
        // Both conditions must hold, so a user whose follower row is marked lost (enabled 0) is
        // left out even with zero likes.
        return db.rawQuery("SELECT " + USER_COLUMNS + " FROM users WHERE like_count = 0 AND user_id IN"
                + " (SELECT user_id FROM followers WHERE enabled = 1) ORDER BY user_name LIMIT ? OFFSET ?", page(offset));
    }

    /**
     * LIMIT and OFFSET are bound as text arguments, in the order the queries name them.
     */
    private String[] page(int offset) {
        return new String[]{String.valueOf(PAGE_SIZE), String.valueOf(offset)};
    }

    // ---- followers and followings

    public void addFollower(String userId, int refreshTime) {
        addRelation("followers", userId, refreshTime);
    }

    public void addFollowing(String userId, int refreshTime) {
        addRelation("followings", userId, refreshTime);
    }

    /**
     * A new relation row always starts enabled (1), with the given refresh stamp.
     */
    private void addRelation(String table, String userId, int refreshTime) {
        ContentValues values = new ContentValues();
        values.put("user_id", userId);
        values.put("refresh_time", refreshTime);
        values.put("enabled", 1);
        db.insert(table, null, values);
    }

    public void updateFollower(String userId, int refreshTime, int enabled) {
        updateRelation("followers", userId, refreshTime, enabled);
    }

    public void updateFollowing(String userId, int refreshTime, int enabled) {
        updateRelation("followings", userId, refreshTime, enabled);
    }

    /**
     * Matches by user id only; enabled 0 keeps the row but marks the relation lost, while
     * deleteFollower removes the row entirely.
     */
    private void updateRelation(String table, String userId, int refreshTime, int enabled) {
        ContentValues values = new ContentValues();
        values.put("refresh_time", refreshTime);
        values.put("enabled", enabled);
        db.update(table, values, "user_id = ?", new String[]{userId});
    }

    public void deleteFollower(String userId) {
        db.delete("followers", "user_id = ?", new String[]{userId});
    }

    public Cursor getFollower(String userId) {
        return db.rawQuery("SELECT " + RELATION_COLUMNS + " FROM followers WHERE user_id = ?", new String[]{userId});
    }

    public Cursor getFollowing(String userId) {
        return db.rawQuery("SELECT " + RELATION_COLUMNS + " FROM followings WHERE user_id = ?", new String[]{userId});
    }

    public Cursor getAllFollowers() {
        return db.rawQuery("SELECT " + RELATION_COLUMNS + " FROM followers", null);
    }

    public Cursor getAllFollowings() {
        return db.rawQuery("SELECT " + RELATION_COLUMNS + " FROM followings", null);
    }

    /**
     * True while the user is a follower, that is, not marked lost.
     */
    public boolean followerExists(String userId) {
        // The extra condition is appended to the WHERE clause, so a row with enabled 0 counts as
        // absent.
        return count("followers", userId, " AND enabled = 1") > 0;
    }

    public int getFollowersMaxRefreshTime() {
        // IFNULL turns the MAX of an empty table into 0, so the first run reads 0 rather than
        // null; the long result is then cast to int.
        return (int) DatabaseUtils.longForQuery(db, "SELECT IFNULL(MAX(refresh_time), 0) FROM followers", null);
    }

    public int getFollowingMaxRefreshTime() {
        return (int) DatabaseUtils.longForQuery(db, "SELECT IFNULL(MAX(refresh_time), 0) FROM followings", null);
    }

    /**
     * The condition is appended verbatim after the id test, so it must be empty or begin with a
     * space and AND.
     */
    private long count(String table, String userId, String condition) {
        return DatabaseUtils.longForQuery(db, "SELECT COUNT(*) FROM " + table + " WHERE user_id = ?" + condition,
                new String[]{userId});
    }

    // ---- posts

    public void addPost(String postId, int likeCount, int commentCount, String imageUrl) {
        ContentValues values = new ContentValues();
        values.put("post_id", postId);
        values.put("like_count", likeCount);
        values.put("comment_count", commentCount);
        values.put("image_url", imageUrl);
        db.insert("posts", null, values);
    }

    public void clearPosts() {
        // A null where clause deletes every post row, leaving the table empty for a new ranking.
        db.delete("posts", null, null);
    }

    public Cursor getAllPosts() {
        // Ordered by rowid; the two ranked queries below also break ties by rowid, so posts with
        // equal counts keep this order.
        return db.rawQuery("SELECT " + POST_COLUMNS + " FROM posts ORDER BY rowid", null);
    }

    public Cursor getPostsOrderByLikes() {
        return db.rawQuery("SELECT " + POST_COLUMNS + " FROM posts ORDER BY like_count DESC, rowid", null);
    }

    public Cursor getPostsOrderByComments() {
        return db.rawQuery("SELECT " + POST_COLUMNS + " FROM posts ORDER BY comment_count DESC, rowid", null);
    }
}
