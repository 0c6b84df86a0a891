/*
 * Checks the like-analysis screens. A refresh counts how often each user liked the account's
 * posts, and the best likers, best followers, liked-but-not-follower, worst likers and ghost
 * follower lists read those counts back. open starts a UsersActivity for a mode without any
 * refresh, so a screen opened before a like refresh shows the no-update text, and one opened after
 * it shows stored counts. refreshLikes taps the refresh icon and confirms its dialog. The last two
 * tests require the progress dialog to close when a refresh has nothing to show.
 */
package com.cynebex.checkflw;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import data.UserData;
import instaAPI.InstagramApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class LikeAnalysisTest extends AppTestBase {

    private static UsersActivity open(int mode) {
        return start(UsersActivity.class, new Intent().putExtra(UsersActivity.ACTIVITY_MODE_KEY, mode));
    }

    private static RecyclerView list(UsersActivity activity) {
        return (RecyclerView) activity.findViewById(R.id.rv);
    }

    @Test
    public void refreshCountsLikesAndEachLikeListShowsItsUsersPageByPage() throws Exception {
        MainActivity main = openMainAndRefresh();
        UserData.getInstance().setUserLikeLevelTrue(main, UserData.USER_LIKE_ALL);

        UsersActivity best = open(UsersActivity.ACTIVITY_BEST_LIKERS);
        // Before any like refresh, the screen shows no_user_need_update instead of a list.
        assertEquals(best.getString(R.string.no_user_need_update), text(best.getWindow().getDecorView(), R.id.tv_no_new_user));
        best.findViewById(R.id.iv_backk).performClick();
        clickAlertButton(AlertDialog.BUTTON_POSITIVE);
        // The adapter is set when the refresh is done, so its presence ends the wait.
        waitFor(() -> list(best).getAdapter() != null);
        List<String> likers = usernames(list(best));
        assertEquals(19, likers.size());
        // The two top likers tie, so only their set is checked; the next three come in a fixed
        // order.
        assertEquals(new HashSet<>(Arrays.asList("mutual_01", "fan_01")), new HashSet<>(likers.subList(0, 2)));
        assertEquals(Arrays.asList("mutual_02", "fan_02", "stranger_01"), likers.subList(2, 5));
        // Row 1 still carries the best tag, while row 2 hides tv_new.
        assertEquals(best.getString(R.string.best), text(row(list(best), 1), R.id.tv_new));
        assertEquals(View.INVISIBLE, row(list(best), 2).findViewById(R.id.tv_new).getVisibility());
        assertEquals("۱۳ لایک ", text(row(list(best), 2), R.id.tvName));
        // Scrolling to the end adds no page, because all 19 likers are already loaded.
        scrollToEnd(list(best));
        assertEquals(19, list(best).getAdapter().getItemCount());

        // reopened screens read the stored counts
        assertEquals(Arrays.asList("fan_01", "mutual_01"), usernames(list(open(UsersActivity.ACTIVITY_BEST_FOLLOWERS))));
        assertEquals(Arrays.asList("stranger_01", "nonfollower_01", "stranger_02", "nonfollower_02", "stranger_03"),
                usernames(list(open(UsersActivity.ACTIVITY_LIKED_BUT_NOT_FOLLOWER))));
        UsersActivity worst = open(UsersActivity.ACTIVITY_WORST_LIKERS);
        // Before its own refresh, the worst likers screen shows stored rows with the worst tag on
        // row 0.
        assertEquals(worst.getString(R.string.worst), text(row(list(worst), 0), R.id.tv_new));
        // after a refresh the likers are shown whole, fewest likes first, and no page is added
        worst.findViewById(R.id.iv_backk).performClick();
        clickAlertButton(AlertDialog.BUTTON_POSITIVE);
        // The activity's own progress dialog closing marks the end of this refresh.
        waitFor(() -> !worst.dialog.isShowing());
        assertEquals("۱ لایک ", text(row(list(worst), 0), R.id.tvName));
        scrollToEnd(list(worst));
        assertEquals(19, list(worst).getAdapter().getItemCount());

        // the database gives ten rows a page; the eleventh comes with the scroll to the end
        List<String> ghosts = usernames(list(open(UsersActivity.ACTIVITY_GHOST_FOLLOWERS)));
        assertEquals(11, ghosts.size());
        assertEquals("mutual_09", ghosts.get(10));
    }

    private static void refreshLikes(UsersActivity activity) {
        activity.findViewById(R.id.iv_backk).performClick();
        clickAlertButton(AlertDialog.BUTTON_POSITIVE);
    }

    @Test
    public void aRefreshThatFindsNoLikerClosesItsProgress() throws Exception {
        // an account with no posts
        await(handler -> InstagramApi.getInstance().Login("fan_01", "test-pass", handler));
        UsersActivity best = open(UsersActivity.ACTIVITY_BEST_LIKERS);
        refreshLikes(best);
        // The refresh ends by showing no_user rather than a list, and the progress must be closed
        // by then.
        waitFor(() -> best.getString(R.string.no_user).equals(text(best.getWindow().getDecorView(), R.id.tv_no_new_user)));
        assertFalse(best.dialog.isShowing());
    }

    @Test
    public void aBestFollowersRefreshWhoseTopLikersDoNotFollowClosesItsProgress() throws Exception {
        // With both top likers no longer following the sample user, the best followers refresh
        // finds nobody to show.
        server.unfollow("mutual_01", SAMPLE_USER);
        server.unfollow("fan_01", SAMPLE_USER);
        MainActivity main = openMainAndRefresh();
        UsersActivity bestFollowers = open(UsersActivity.ACTIVITY_BEST_FOLLOWERS);
        refreshLikes(bestFollowers);
        // isFirstimeLike turning false is taken as the refresh having finished.
        waitFor(() -> !UserData.getInstance().isFirstimeLike(main.getSharedPreferences("setting", 0)));
        assertEquals(main.getString(R.string.no_user_need_update), text(bestFollowers.getWindow().getDecorView(), R.id.tv_no_new_user));
        assertFalse(bestFollowers.dialog.isShowing());
    }
}
