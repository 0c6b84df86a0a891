/*
 * Forwards info and debug messages to android.util.Log with the tag and text unchanged.
 */
package utility;

import android.util.Log;

/**
 * Thin wrapper over android.util.Log used across the app.
 */
public class MyLog {

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
