/*
 * Opens insta_follower.db via SQLiteAssetHelper, which supplies it from bundled app assets; null
 * selects the default cursor factory.
 */
package db;

import android.content.Context;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

public class InstaFollowerDB extends SQLiteAssetHelper {
    private static final String DATABASE_NAME = "insta_follower.db";
    private static final int DATABASE_VERSION = 2;

    public InstaFollowerDB(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
}
