/*
 * Static Android helpers for checking the network, enforcing the hourly trial limit, formatting
 * the remaining wait, converting digits to Persian, applying the bundled font, restarting the app
 * and sharing through Instagram. The limit path starts at isUserLimited, which calls showAdvertise
 * on an exhausted trial. That dialog's message uses getTotalRemain and getRemainTimeText.
 * getRemainTimeText and showRemainTime both count down a one-hour window from the last_try time in
 * the "setting" preferences. The helpers share only static constants and the digit table.
 */
package utility;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cynebex.checkflw.FirstActivity;
import com.cynebex.checkflw.R;
import com.cynebex.checkflw.StoreActivity;

import data.UserData;

public class Utility {

    public final static String YOUNG_DEVELOPERS_INSTA_ID = "1000000001";
    private static final boolean openOnInsta = false;
    private static final boolean SHOW_ADS = false;
    /**
     * Indexed by digit value, so entry n is the Persian digit for ASCII n.
     */
    private static String[] persianNumbers = {"۰", "۱", "۲", "۳", "۴", "۵", "۶", "۷", "۸", "۹"};

    /**
     * Returns true only when an active network exists and reports itself available, connected and
     * connected-or-connecting; a null NetworkInfo means there is no active network.
     */
    public static boolean isConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo == null || !networkInfo.isAvailable() || !networkInfo.isConnected() || !networkInfo.isConnectedOrConnecting()) {
            return false;
        }

        return true;
    }

    public static void openProfileOnInsta(Activity activity, String usename) {

        activity.getApplication();
    }

    /**
     * Premium users are never limited. Otherwise the remaining trial count is read from the
     * UserData singleton and the "setting" preferences, and a count below 1 shows the upgrade
     * dialog and returns true.
     */
    public static boolean isUserLimited(Activity activity, UserData userData) {
        UserData instance = UserData.getInstance();
        if (instance.IsPremium()) return false;

        int remain = instance.getRemain_trial(activity.getApplicationContext(), activity.getSharedPreferences("setting", Context.MODE_PRIVATE));
        if (remain < 1) {
            showAdvertise(activity, activity.getApplicationContext(), instance);
            return true;
        } else return false;
    }

    /**
     * The message combines the hourly limit from getTotalRemain and the wait from
     * getRemainTimeText, both in Persian digits. The positive button opens StoreActivity, and the
     * negative one does nothing beyond the dialog's default close.
     */
    public static void showAdvertise(Activity activity, Context context, UserData userData) {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(activity);
        String message = "شما به محدودیت ";
        message += Utility.toPersianNumber(String.valueOf(userData.getTotalRemain(context))) + " ";
        message += " درخواست ارسال در ساعت رسیدید. \n";
        message += Utility.toPersianNumber((String.valueOf(getRemainTimeText(activity.getApplicationContext())))) + " دیگر میتوانید ادامه دهید.\n";
        message += "با ارتقای حساب تعداد درخواست آنفالو و فالو را افزایش دهید و یا نامحدود کنید.";
        mBuilder.setMessage(message);
        mBuilder.setPositiveButton(R.string.buy, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                activity.startActivity(new Intent(context, StoreActivity.class));
            }
        });
        mBuilder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        // An exception from show is printed and swallowed, so the caller still returns normally.
        try {
            mBuilder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Seconds elapsed since last_try, which is stored in milliseconds; both values are truncated
     * to whole seconds before subtracting. A missing last_try reads as 0, which gives the full
     * seconds since the epoch.
     */
    private static float getDif(Context mContext) {
        long current_time = System.currentTimeMillis() / 1000;
        SharedPreferences preferences = mContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
        long last_try = preferences.getLong("last_try", 0) / 1000;
        float dif = (float) (current_time - last_try);
        return dif;
    }

    /**
     * Formats the rest of a one-hour window as minutes and seconds, with no zero padding. For
     * example, dif 600 leaves 3000 s, shown as "50 : 0"; dif 3570 leaves 30 s, shown as "00 : 30".
     */
    public static void showRemainTime(TextView tvRemain, float dif) {
        String text = "";

        float totalSecond = 60 * 60;
        float remainSecond = totalSecond - dif;

        if (remainSecond < 60) {
            text = "00 : " + (int) remainSecond;
        } else {
            int remainMinute = (int) (remainSecond / 60);
            remainSecond = remainSecond % 60;
            text = remainMinute + " : " + (int) remainSecond;
        }
        tvRemain.setText(text);
    }

    /**
     * Returns a rough wait for the one-hour window, converted to Persian digits.
     */
    public static String getRemainTimeText(Context mContext) {
        String remain = "";

        float totalSecond = 60 * 60;
        float remainSecond = totalSecond - getDif(mContext);

        String unit = "دقیقه";
        // Under a minute left reads as one minute. This includes a negative remainder once the
        // hour has passed.
        if (remainSecond < 60) {
            remain = "1 " + unit;
        } else {
            // whole remaining minutes, rounded up
            remainSecond = remainSecond / 60;
            // For example, dif 600 leaves 3000 s, which is 50.0 minutes and is shown as 51.
            remain = ((int) remainSecond + 1) + " " + unit;
        }

        // On the else path remainSecond now holds minutes, so more than 59 reads as one hour. Dif
        // 30 gives 59.5 and reads as one hour, while dif 60 gives 59.0 and reads as 60 minutes. On
        // the first path it holds seconds under 60, so this branch never fires there.
        if (remainSecond > 59) {
            unit = "ساعت";
            remain = "1 " + unit;
        }
        MyLog.d(";;log", " unit  " + unit);
        MyLog.d(";;log", " 111 dif33  " + remainSecond);
        MyLog.d(";;log", " 111  dif44  " + (int) remainSecond);
        return Utility.toPersianNumber(remain);
    }

    /**
     * Replaces each ASCII digit with its Persian digit and the Arabic decimal separator with the
     * Arabic comma, and copies every other character. So "12.5" keeps its dot and gets Persian
     * digits, and empty input returns empty.
     */
    public static String toPersianNumber(String text) {
        if (text.length() == 0)
            return "";

        String out = "";
        int length = text.length();
        for (int i = 0; i < length; i++) {
            char c = text.charAt(i);

            if ('0' <= c && c <= '9') {
                int number = Integer.parseInt(String.valueOf(c));
                out += persianNumbers[number];

            } else if (c == '٫') {
                out += '،';
            } else {
                out += c;
            }
        }
        return out;
    }

    /**
     * Walks the view tree depth first and sets the bundled font on every TextView leaf, Buttons
     * included, loading a new Typeface for each view. Each call catches and logs its own
     * exception, so a failing child does not stop its siblings.
     */
    public static void overrideFont(Context context, View v) {
        try {

            if (v instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) v;
                for (int i = 0; i < vg.getChildCount(); i++) {

                    View child = vg.getChildAt(i);
                    overrideFont(context, child);
                }
            } else if (v instanceof TextView) {
                // Apply your new font to textview or buttons
                ((TextView) v).setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/IRANSansMobile.ttf"));
            }
        } catch (Exception e) {
            MyLog.d(";font", "error message : " + e.getMessage());
        }
    }

    /**
     * Schedules FirstActivity to start 2000 ms from now through a one-shot PendingIntent on the
     * alarm manager, then closes the app. The alarm is set first because on older releases the
     * process exits right after.
     */
    public static void restartAppWhitAlarmManager(Context mContext, Activity activity) {
        int NEXT_REQUEST = 2000;

        Intent in1 = new Intent(mContext, FirstActivity.class);
        PendingIntent pi = PendingIntent.getActivity(mContext, 0, in1, PendingIntent.FLAG_ONE_SHOT);

        AlarmManager mngr = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        mngr.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + NEXT_REQUEST, pi);

        // Newer than Jelly Bean, finishAffinity closes this activity and the ones below it in the
        // same task. Otherwise the activity finishes and the process is killed.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN)
            activity.finishAffinity();
        else {
            activity.finish();
            System.exit(0);
        }
    }

    /**
     * Sends the given media URI as a stream with ACTION_SEND, restricted to the Instagram app
     * package. If that app is absent, startActivity throws ActivityNotFoundException to the
     * caller.
     */
    public static void shareOnInstagram(Context c, String pictureType, Uri pictureUri) {
        Intent share = new Intent(Intent.ACTION_SEND);
        //Set the MIME type
        share.setType(pictureType);
        share.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        share.putExtra(Intent.EXTRA_STREAM, pictureUri);
        share.setPackage("com.instagram.android");
        c.startActivity(share);
    }

    public static void inviteByInstaPost(Context context) {

        // Points at the drawable named share inside this app's own package.
        Uri pictureUri = Uri.parse("android.resource://" + context.getPackageName() + "/drawable/share");

        shareOnInstagram(context, "image", pictureUri);
    }
}
