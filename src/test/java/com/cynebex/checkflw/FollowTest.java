/*
 * Drives the follow button on user lists and the non-followers auto-unfollow, then checks both the
 * button text and the server's friendship record. openList refreshes the main screen before it
 * opens a UsersActivity in the given mode. button waits until a row's follow button shows the
 * expected label, so each click is made only after the previous answer has landed. The tests read
 * shared preferences under "setting", where "remain_trial_key" drops by one for each follow,
 * unfollow or request made here.
 */
package com.cynebex.checkflw;

import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import data.InstagramUser;
import data.RelationShipData;
import instaAPI.InstagramApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FollowTest extends AppTestBase {

    /**
     * Every list test starts from a refreshed main screen, so the lists hold the server's users
     * before the UsersActivity for the mode opens.
     */
    private UsersActivity openList(int mode) throws Exception {
        openMainAndRefresh();
        return start(UsersActivity.class, new Intent().putExtra(UsersActivity.ACTIVITY_MODE_KEY, mode));
    }

    /**
     * Returns the row's follow button once its text equals the given string resource. The row is
     * fetched again after the wait, so the view returned is the one that was bound when the label
     * matched.
     */
    private static View button(UsersActivity activity, int position, int label) throws Exception {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.rv);
        String text = activity.getString(label);
        waitFor(() -> text.equals(text(row(list, position), R.id.btn_follow)));
        return row(list, position).findViewById(R.id.btn_follow);
    }

    @Test
    public void rowButtonFollowsAndUnfollowsUntilTheHourlyQuotaIsUsed() throws Exception {
        UsersActivity fans = openList(UsersActivity.ACTIVITY_FANS);
        // Row 1 holds user 1000000202. A follow turns the label to unfollow, and the server then
        // records following.
        button(fans, 1, R.string.follow).performClick();
        button(fans, 1, R.string.un_follow);
        assertTrue(friendship("1000000202").getBoolean("following"));
        // Unfollowing turns the label back to follow and clears following on the server.
        button(fans, 1, R.string.un_follow).performClick();
        button(fans, 1, R.string.follow);
        assertFalse(friendship("1000000202").getBoolean("following"));

        // a private account gets a request, shown like a follow
        button(fans, 2, R.string.follow).performClick();
        button(fans, 2, R.string.un_follow);
        // The label changes just as it does for a follow, but the server records a pending
        // outgoing request instead of following.
        assertTrue(friendship("1000000203").getBoolean("outgoing_request"));

        SharedPreferences setting = fans.getSharedPreferences("setting", 0);
        // Three actions so far (follow, unfollow, request) take the counter to 97.
        assertEquals(97, setting.getInt("remain_trial_key", -1));
        // With zero left and last_try set to now, the quota counts as used within the current
        // hour. The next tap then opens the limit dialog instead of following.
        setting.edit().putInt("remain_trial_key", 0).putLong("last_try", System.currentTimeMillis()).commit();
        button(fans, 3, R.string.follow).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog().isShowing());
        assertTrue(alertMessage().contains("۱۰۰"));
        clickAlertButton(AlertDialog.BUTTON_POSITIVE);
        // Confirming the dialog opens StoreActivity, and the blocked follow never reaches the
        // server.
        assertEquals(StoreActivity.class.getName(), shadowOf(fans).getNextStartedActivity().getComponent().getClassName());
        assertFalse(friendship("1000000204").getBoolean("following"));
    }

    /**
     * Taps the row's button with the session expiring between the status check and the follow or
     * unfollow, and waits for both answers.
     */
    private static void tapAndExpire(UsersActivity activity, int label) throws Exception {
        View button = button(activity, 1, label);
        String[] session = {null};
        boolean[] handled = {false};
        // After the first answer, the status check, the live session is swapped for an expired one
        // and kept in session[0]. The third answer marks the failed action as finished, and the
        // live session is put back afterwards so later steps still work.
        afterAnswers(1, () -> session[0] = swapSession(EXPIRED_SESSION));
        afterAnswers(3, () -> handled[0] = true);
        button.performClick();
        waitFor(() -> handled[0]);
        swapSession(session[0]);
    }

    @Test
    public void aFailedFollowOrUnfollowGivesTheRowItsButtonBack() throws Exception {
        UsersActivity fans = openList(UsersActivity.ACTIVITY_FANS);
        // The failed follow must leave the row showing follow and clickable again.
        tapAndExpire(fans, R.string.follow);
        assertTrue(button(fans, 1, R.string.follow).isClickable());

        // A real follow comes first so the row shows unfollow; the expired unfollow must then
        // restore that label.
        button(fans, 1, R.string.follow).performClick();
        tapAndExpire(fans, R.string.un_follow);
        assertTrue(button(fans, 1, R.string.un_follow).isClickable());
    }

    @Test
    public void aLateStatusAnswerLeavesARowThatNowShowsAnotherUserAlone() throws Exception {
        UsersActivity fans = openList(UsersActivity.ACTIVITY_FANS);
        button(fans, 1, R.string.follow);
        InstagramUser first = RelationShipData.getInstance().getFans().get(0);
        // The first fan is followed directly through the API and its checked flag is reset.
        // Binding its row again therefore starts a fresh status check whose answer says following.
        await(handler -> InstagramApi.getInstance().Follow(first.getUserId(), handler));
        first.setIsCheckedRelationBefore(false);

        RecyclerView list = (RecyclerView) fans.findViewById(R.id.rv);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(0);
        ((RecyclerView.Adapter) list.getAdapter()).bindViewHolder(holder, 0);
        // recycled for the next row before the first row's status comes back
        ((RecyclerView.Adapter) list.getAdapter()).bindViewHolder(holder, 1);
        // The first fan being marked checked means its late answer has arrived. The holder, now
        // bound to position 1, must still say follow.
        waitFor(first::isCheckedRelationBefore);
        assertEquals(fans.getString(R.string.follow), text(holder.itemView, R.id.btn_follow));
    }

    @Test
    public void autoUnfollowUnfollowsEveryListedNonFollower() throws Exception {
        UsersActivity nonFollowers = openList(UsersActivity.ACTIVITY_NON_FOLLOWERS);
        // Tapping auto-unfollow first asks for confirmation with auto_un_follow_ask.
        nonFollowers.findViewById(R.id.iv_auto_un_follow).performClick();
        assertEquals(nonFollowers.getString(R.string.auto_un_follow_ask), alertMessage());
        clickAlertButton(AlertDialog.BUTTON_POSITIVE);
        String done = nonFollowers.getString(R.string.un_follow_success);
        waitFor(() -> done.equals(ShadowToast.getTextOfLatestToast()));

        // Users 1000000301 to 1000000313 are the thirteen listed non-followers, and each must be
        // unfollowed.
        for (int i = 1; i <= 13; i++)
            assertFalse(friendship(String.valueOf(1000000300 + i)).getBoolean("following"));
        // These two accounts are followed but not listed, so auto-unfollow leaves them alone.
        assertTrue(friendship("3647334928").getBoolean("following"));
        assertTrue(friendship("3463778670").getBoolean("following"));
        // Thirteen unfollows take the counter from 100 to 87, the same starting point that gave 97
        // after three actions.
        assertEquals(87, nonFollowers.getSharedPreferences("setting", 0).getInt("remain_trial_key", -1));
    }
}
