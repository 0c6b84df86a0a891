/*
 * A base for app-level Robolectric tests. Before each test it starts a local InstagramServer,
 * points InstagramApi at it through the instagram.api.base property, and resets the UserData and
 * RelationShipData singletons; after each test it stops the server. The helpers turn the app's
 * callback API into blocking calls that pump the main looper (waitFor, await) and rewrite the
 * saved session. Others drive screens as a user would: alerts, list rows, option taps and
 * scrolling. The flow helpers build on each other: openMainAndRefresh calls
 * openMainUntilRefreshAsked, which calls signIn.
 */
package com.cynebex.checkflw;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.Callable;

import data.RelationShipData;
import data.UserData;
import instaAPI.InstagramApi;
import standin.instagram.InstagramServer;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test against a fresh Instagram stand-in on loopback, with the app's singletons reset.
 */
public abstract class AppTestBase {
    static final String SAMPLE_USER = "sample_user";
    static final String SAMPLE_PASSWORD = "sample-pass";
    /**
     * Static so the static helpers can reach it; a new server replaces it before every test.
     */
    static InstagramServer server;

    @Before
    public void startServerAndResetApp() throws Exception {
        server = new InstagramServer();
        server.start();
        // InstagramApi reads this property at each request, so every request in the test goes to
        // this server.
        System.setProperty("instagram.api.base", server.getBaseUrl());
        UserData.setInstanceNull();
        RelationShipData.setInstanceNull();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Runs the main looper, moving its clock on, until the condition holds or 20 s pass.
     */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // A real-time limit measured with nanoTime; it does not depend on the looper's clock,
        // which idleFor moves on.
        long end = System.nanoTime() + Duration.ofSeconds(20).toNanos();
        while (!condition.call()) {
            if (System.nanoTime() > end)
                fail("condition not met in time");
            // Runs the main-thread tasks that are due and moves the looper clock on by 100 ms, so
            // delayed posts and the callbacks posted by InstagramApi's thread run here.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The short real sleep gives the background thread time for its network work between
            // passes.
            Thread.sleep(5);
        }
    }

    interface ApiCall {
        void send(InstagramApi.ResponseHandler handler) throws Exception;
    }

    /**
     * Sends a request through the app's client and waits for its answer.
     */
    static JSONObject await(ApiCall call) throws Exception {
        // A one-element array lets the anonymous handler store the answer; the callback runs on
        // the same main thread that polls it.
        final JSONObject[] result = {null};
        call.send(new InstagramApi.ResponseHandler() {
            @Override
            public void OnSuccess(JSONObject response) {
                result[0] = response;
            }

            @Override
            public void OnFailure(int statusCode, Throwable throwable, JSONObject errorResponse) {
                // Any failure fails the test and shows its status code.
                fail("request failed " + statusCode);
            }
        });
        // Only null means "not answered yet", so a successful empty JSON object still ends the
        // wait.
        waitFor(() -> result[0] != null);
        return result[0];
    }

    /**
     * For a job whose requests each go out from the answer to the one before; called just before
     * its first request. A chain of n probe requests, each sent from the last one's answer, queues
     * between the job's requests on the client's one background thread. So the action runs on the
     * main thread after the job has sent n requests and before it handles the nth answer: a
     * session the action changes is first used by request n + 1, and afterAnswers(n + 1, ...)
     * runs once the first n answers were handled.
     */
    static void afterAnswers(int n, Runnable action) throws Exception {
        // With n of 0 the action runs at once, before the job's first request is sent.
        if (n == 0) {
            action.run();
            return;
        }
        // Each probe's answer, success or failure, sends the next one, so the chain goes on even
        // after the session stops working.
        InstagramApi.getInstance().GetSelfUsernameInfo(new InstagramApi.ResponseHandler() {
            @Override
            public void OnSuccess(JSONObject response) {
                next();
            }

            @Override
            public void OnFailure(int statusCode, Throwable throwable, JSONObject errorResponse) {
                next();
            }

            private void next() {
                try {
                    afterAnswers(n - 1, action);
                } catch (Exception e) {
                    // Wrapped unchecked because the callback methods cannot throw checked
                    // exceptions.
                    throw new AssertionError(e);
                }
            }
        });
    }

    /** A session the stand-in no longer knows, as when it has expired. */
    static final String EXPIRED_SESSION = "{\"token\":\"expired\",\"username_Id\":\"1000000001\"}";

    /**
     * Puts the session in the app's saved place (null signs out) and returns the one it replaced.
     */
    static String swapSession(String session) {
        // Mode 0 is MODE_PRIVATE, the same file and mode that InstagramApi uses.
        SharedPreferences saved = InstaFollowApplication.getAppContext().getSharedPreferences("InstagramApi", 0);
        String before = saved.getString("session", null);
        // commit finishes the write before getInstance reads it back; putting a null value removes
        // the key.
        saved.edit().putString("session", session).commit();
        // getInstance reloads the session from the preferences, so the client switches session at
        // once.
        InstagramApi.getInstance();
        return before;
    }

    static boolean progressShowing() {
        // The list keeps dialogs shown earlier, hence the check that each one is still showing.
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog instanceof ProgressDialog && dialog.isShowing())
                return true;
        return false;
    }

    static void signIn() throws Exception {
        // Fails the test unless the server accepts the login; InstagramApi has saved the session
        // before await returns.
        await(handler -> InstagramApi.getInstance().Login(SAMPLE_USER, SAMPLE_PASSWORD, handler));
    }

    /**
     * Asks the stand-in whether the signed-in user follows or asked to follow the account.
     */
    static JSONObject friendship(String pk) throws Exception {
        return await(handler -> InstagramApi.getInstance().GetFriendshipStatus(pk, handler));
    }

    static AlertDialog latestAlert() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("an alert is showing", dialog instanceof AlertDialog && dialog.isShowing());
        return (AlertDialog) dialog;
    }

    static void clickAlertButton(int which) {
        latestAlert().getButton(which).performClick();
        // Idling runs what the click posted, such as the dialog's dismissal and its listener.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static boolean alertShows(String message) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns false instead of asserting, so waitFor can poll it until the alert appears.
        return dialog instanceof AlertDialog && dialog.isShowing() && message.equals(alertMessage());
    }

    static String alertMessage() {
        return ((TextView) latestAlert().findViewById(android.R.id.message)).getText().toString();
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup drives the activity through create, start, postCreate, resume and visible.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Lays the list out tall enough for every row and returns the row at the position.
     */
    static View row(RecyclerView list, int position) {
        // with every row in sight a paged list loads its next page, so lay out again until stable
        for (int pass = 0; pass < 10 && (pass == 0 || list.findViewHolderForAdapterPosition(position) == null); pass++) {
            list.requestLayout();
            // 20000 px of height is meant to fit every row, so each position gets bound instead of
            // staying off screen.
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 20000);
        }
        // If the row is still missing after ten passes, this throws and fails the test.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Signs in, opens the main screen and follows the prompt's account; the refresh then asks by
     * itself on first use.
     */
    static MainActivity openMainUntilRefreshAsked() throws Exception {
        signIn();
        MainActivity main = start(MainActivity.class, new Intent());
        // An alert appears first on the main screen; the start of its text shows which prompt it
        // is.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertTrue(alertMessage().startsWith("برای"));
        clickAlertButton(AlertDialog.BUTTON_POSITIVE);
        // Matches the exact refresh question from the resources, so no other alert can end the
        // wait.
        waitFor(() -> alertShows(main.getString(R.string.refresh_follow_des)));
        return main;
    }

    /**
     * Also confirms that first refresh and waits for it.
     */
    static MainActivity openMainAndRefresh() throws Exception {
        // Captured before opening, so the wait below detects the finished refresh by a new
        // RelationShipData instance.
        RelationShipData before = RelationShipData.getInstance();
        MainActivity main = openMainUntilRefreshAsked();
        clickAlertButton(AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> RelationShipData.getInstance() != before);
        return main;
    }

    static void refresh(MainActivity main) throws Exception {
        RelationShipData before = RelationShipData.getInstance();
        // The refresh button first asks for confirmation, which the next line accepts.
        main.findViewById(R.id.btn_refresh).performClick();
        clickAlertButton(AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> RelationShipData.getInstance() != before);
    }

    /**
     * Scrolls the option row into sight, taps its open button as a finger does, touch down and up
     * at its centre on the screen, and returns the screen the main screen starts.
     */
    static Intent openOption(MainActivity main, int option) {
        RecyclerView options = (RecyclerView) main.findViewById(R.id.rv_options);
        // Scrolling and then idling for 100 ms lets the list lay out and bind the row before it is
        // looked up.
        options.scrollToPosition(option);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View arrow = options.findViewHolderForAdapterPosition(option).itemView.findViewById(R.id.iv_arrow);
        int[] at = new int[2];
        // Window coordinates, because the events are sent to the decor view, which spans the
        // window.
        arrow.getLocationInWindow(at);
        long time = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // Both events share one time and one point, the arrow's centre, making a zero-length
            // tap that the view's touch handling treats as a click.
            MotionEvent event = MotionEvent.obtain(time, time, action, at[0] + arrow.getWidth() / 2f, at[1] + arrow.getHeight() / 2f, 0);
            main.getWindow().getDecorView().dispatchTouchEvent(event);
            event.recycle();
        }
        shadowOf(Looper.getMainLooper()).idle();
        // Returns null when the tap started no activity.
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * The user names of every row of a user list, in order.
     */
    static java.util.List<String> usernames(RecyclerView list) {
        java.util.List<String> names = new java.util.ArrayList<>();
        // getItemCount is read on every pass, because row can load further pages and make the list
        // grow.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++)
            names.add(text(row(list, i), R.id.tvUsername));
        return names;
    }

    /**
     * Scrolls a list laid out one screen high to its end, as a user does to load the next page.
     */
    static void scrollToEnd(RecyclerView list) {
        // A height of 800 shows only part of the list, so a large scroll can reach its end.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // 100000 px goes past the end of the list; RecyclerView stops scrolling at its last row,
        // as a user's fling to the end would.
        list.scrollBy(0, 100000);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
