/*
 * Checks the main screen and the relation lists built from the follower and following pages.
 * openList opens an option from the main screen, checks that it leads to UsersActivity, and starts
 * it. optionValue reads the value column of an option row. The tests change follows on the server
 * between refreshes to produce gains and losses, and they clear the cache. They also end the
 * session at set points of a refresh, checking that each failure closes the progress and shows a
 * toast.
 */
package com.cynebex.checkflw;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

import data.UserData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RelationshipTest extends AppTestBase {

    private UsersActivity openList(MainActivity main, int option) {
        Intent intent = openOption(main, option);
        assertEquals(UsersActivity.class.getName(), intent.getComponent().getClassName());
        return start(UsersActivity.class, intent);
    }

    private static RecyclerView list(UsersActivity activity) {
        return (RecyclerView) activity.findViewById(R.id.rv);
    }

    private static String optionValue(MainActivity main, int option) {
        return text(row((RecyclerView) main.findViewById(R.id.rv_options), option), R.id.tv_value);
    }

    @Test
    public void mainScreenShowsTheProfileAndOpensEachRelationList() throws Exception {
        MainActivity main = openMainAndRefresh();
        // After the first refresh the app has followed account 3463778670, and UserData remembers
        // that it did.
        assertTrue(UserData.getInstance().isFollowedBefore(main));
        assertTrue(friendship("3463778670").getBoolean("following"));
        assertEquals(SAMPLE_USER, text(main.getWindow().getDecorView(), R.id.tv_username));
        assertEquals("۲۵ فالوئر", text(main.getWindow().getDecorView(), R.id.tv_followers));
        assertFalse(text(main.getWindow().getDecorView(), R.id.tv_last_update).startsWith("هنوز"));
        // Option 0 shows 16, the same number of rows the fans list holds below.
        assertEquals("۱۶", optionValue(main, 0));
        main.findViewById(R.id.btn_invite).performClick();
        Intent invite = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, invite.getAction());
        // The invite shares an image from the app's own drawable resources.
        assertEquals("android.resource://com.cynebex.checkflw/drawable/share", invite.getParcelableExtra(Intent.EXTRA_STREAM).toString());

        assertEquals(16, list(openList(main, UsersActivity.ACTIVITY_FANS)).getAdapter().getItemCount());
        // both fixed accounts are followed but left off the non-followers screen
        java.util.List<String> nonFollowers = usernames(list(openList(main, UsersActivity.ACTIVITY_NON_FOLLOWERS)));
        assertEquals(13, nonFollowers.size());
        assertTrue(nonFollowers.contains("nonfollower_13"));
        assertEquals("mutual_01", usernames(list(openList(main, UsersActivity.ACTIVITY_MUTUAL))).get(0));
    }

    @Test
    public void laterRefreshesReportGainedAndLostUsersAndClearCacheForgetsThem() throws Exception {
        MainActivity main = openMainAndRefresh();
        // Between two refreshes, fan_01 stops following, stranger_01 starts following, and the
        // sample user follows stranger_03. Each change shows up in exactly one list below.
        server.unfollow("fan_01", SAMPLE_USER);
        server.follow("stranger_01", SAMPLE_USER);
        server.follow(SAMPLE_USER, "stranger_03");
        refresh(main);

        assertEquals(Collections.singletonList("stranger_01"), usernames(list(openList(main, UsersActivity.ACTIVITY_GAINED_FOLLOWERS))));
        assertEquals(Collections.singletonList("stranger_03"), usernames(list(openList(main, UsersActivity.ACTIVITY_GAINED_FOLLOWING))));
        UsersActivity lost = openList(main, UsersActivity.ACTIVITY_LOST_FOLLOWERS);
        assertEquals(Collections.singletonList("fan_01"), usernames(list(lost)));
        // Users new since the last refresh show tv_new, and option 5 shows a badge.
        assertEquals(View.VISIBLE, row(list(lost), 0).findViewById(R.id.tv_new).getVisibility());
        RecyclerView options = (RecyclerView) main.findViewById(R.id.rv_options);
        assertEquals(View.VISIBLE, row(options, 5).findViewById(R.id.badge).getVisibility());
        // the row is reused for an option with nothing new
        RecyclerView.ViewHolder reused = options.findViewHolderForAdapterPosition(5);
        ((RecyclerView.Adapter) options.getAdapter()).bindViewHolder(reused, 6);
        // Binding option 6 into the same holder must reset the badge to GONE, not keep the one set
        // for option 5.
        assertEquals(View.GONE, reused.itemView.findViewById(R.id.badge).getVisibility());

        // A second refresh with no change keeps the gained follower listed but no longer marks it
        // new, and it hides iv_back.
        refresh(main);
        UsersActivity gained = openList(main, UsersActivity.ACTIVITY_GAINED_FOLLOWERS);
        assertFalse(gained.findViewById(R.id.iv_back).isShown());
        assertEquals(View.INVISIBLE, row(list(gained), 0).findViewById(R.id.tv_new).getVisibility());
        ((SwitchCompat) gained.findViewById(R.id.switchCompat)).setChecked(true);
        // Switching switchCompat on keeps only new users. There are none, so the list empties and
        // no_new_user shows.
        assertEquals(0, list(gained).getAdapter().getItemCount());
        assertEquals(gained.getString(R.string.no_new_user), text(gained.getWindow().getDecorView(), R.id.tv_no_new_user));

        gained.findViewById(R.id.iv_info).performClick();
        assertEquals(gained.getString(R.string.info_gained_followers), alertMessage());
        clickAlertButton(AlertDialog.BUTTON_POSITIVE);
        // Clearing the cache takes two confirmations and then schedules an alarm that restarts the
        // app at FirstActivity.
        gained.findViewById(R.id.iv_clear_cash).performClick();
        clickAlertButton(AlertDialog.BUTTON_POSITIVE);
        clickAlertButton(AlertDialog.BUTTON_POSITIVE);
        ShadowAlarmManager.ScheduledAlarm restart = shadowOf(gained.getSystemService(android.app.AlarmManager.class)).getNextScheduledAlarm();
        assertEquals(FirstActivity.class.getName(), shadowOf(restart.operation).getSavedIntent().getComponent().getClassName());

        refresh(main);
        assertEquals(Arrays.asList("۰", "۱"), Arrays.asList(optionValue(main, 3), optionValue(main, 4)));
    }

    @Test
    public void aRefreshThatCannotFinishClosesItsProgressAndSaysSo() throws Exception {
        // The main screen is opened only as far as the refresh prompt, so each round of the loop
        // confirms a refresh itself.
        MainActivity main = openMainUntilRefreshAsked();
        // The refresh asks for the profile, three follower pages, then the following pages. The
        // session ends once the first of them are sent: expired before a later follower page, the
        // first and a later following page, and signed out before the profile.
        int[] sent = {2, 4, 5, 0};
        boolean[] signOut = {false, false, false, true};
        String[] session = {null};
        // Each round after the first reopens the refresh prompt. Every round confirms it, ends the
        // session after sent[i] answers, and waits for a new toast with the progress closed; the
        // live session is restored before the next round.
        for (int i = 0; i < sent.length; i++) {
            if (i > 0)
                main.findViewById(R.id.btn_refresh).performClick();
            int toasts = ShadowToast.shownToastCount();
            latestAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            String ended = signOut[i] ? null : EXPIRED_SESSION;
            afterAnswers(sent[i], () -> session[0] = swapSession(ended));
            waitFor(() -> ShadowToast.shownToastCount() > toasts && !progressShowing());
            swapSession(session[0]);
        }
    }
}
