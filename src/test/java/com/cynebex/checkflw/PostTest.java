/*
 * Checks the post screens. PostActivity ranks posts by a count that depends on its mode, and
 * PostsInfoActivity shows totals and averages over the posts. Each screen shows its no-post text
 * until the refresh icon fetches the feed; later openings read the posts that refresh stored. The
 * last test ends the session at chosen points of the feed download. It requires each screen to
 * close its progress and report the failure, PostActivity by toast and PostsInfoActivity by a
 * retry alert.
 */
package com.cynebex.checkflw;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class PostTest extends AppTestBase {

    /**
     * Reads the given view's text from each of the first rows rows, top to bottom.
     */
    private static List<String> column(RecyclerView list, int id, int rows) {
        List<String> values = new ArrayList<>();
        for (int i = 0; i < rows; i++)
            values.add(text(row(list, i), id));
        return values;
    }

    private static PostActivity posts(int mode) {
        return start(PostActivity.class, new Intent().putExtra(PostActivity.MODE_KEY, mode));
    }

    @Test
    public void refreshRanksEveryPostByLikesAndTheStoredPostsByComments() throws Exception {
        openMainAndRefresh();
        // Mode 1 ranks by likes and mode 2 by comments, as the counts below show.
        PostActivity byLikes = posts(1);
        View empty = byLikes.findViewById(R.id.tv_no_new_user);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(byLikes.getString(R.string.no_post), text(byLikes.getWindow().getDecorView(), R.id.tv_no_new_user));

        byLikes.findViewById(R.id.iv_backk).performClick();
        RecyclerView list = (RecyclerView) byLikes.findViewById(R.id.rv);
        waitFor(() -> list.getAdapter() != null);
        // All fourteen posts are ranked, highest count first, and the empty text is hidden.
        assertEquals(14, list.getAdapter().getItemCount());
        assertEquals(Arrays.asList("19", "16", "14"), column(list, R.id.tv_count, 3));
        assertEquals(View.GONE, empty.getVisibility());

        // A new mode 2 screen reads the stored posts ranked by comments, and reopening mode 1
        // gives the same ranking as the live one.
        assertEquals(Arrays.asList("21", "18", "15"), column((RecyclerView) posts(2).findViewById(R.id.rv), R.id.tv_count, 3));
        assertEquals(Arrays.asList("19", "16", "14"), column((RecyclerView) posts(1).findViewById(R.id.rv), R.id.tv_count, 3));
    }

    @Test
    public void postTotalsAndAveragesComeFromTheFeedAndThenFromTheStoredPosts() throws Exception {
        openMainAndRefresh();
        PostsInfoActivity info = start(PostsInfoActivity.class, new Intent());
        assertEquals(View.VISIBLE, info.findViewById(R.id.tv_no_post).getVisibility());

        info.findViewById(R.id.iv_backk).performClick();
        RecyclerView list = (RecyclerView) info.findViewById(R.id.rv);
        waitFor(() -> list.getAdapter() != null);
        // The third and fourth values, 126 and 114, add up to the second, 240. Dividing each by
        // the 14 posts gives the two averages, 9.00 and 8.14, with two decimals when computed from
        // the feed.
        assertEquals(Arrays.asList("۱۴", "۲۴۰", "۱۲۶", "۱۱۴", "۹.۰۰ ", "۸.۱۴ "), column(list, R.id.tv_value, 6));

        RecyclerView stored = (RecyclerView) start(PostsInfoActivity.class, new Intent()).findViewById(R.id.rv);
        // Read back from storage, the same averages come with one decimal.
        assertEquals(Arrays.asList("۱۴", "۲۴۰", "۱۲۶", "۱۱۴", "۹.۰ ", "۸.۱ "), column(stored, R.id.tv_value, 6));
    }

    @Test
    public void postRefreshesThatCannotSendAFeedRequestCloseTheirProgress() throws Exception {
        openMainAndRefresh();
        // signed out before the first feed page is asked for
        String session = swapSession(null);
        PostActivity byLikes = posts(1);
        byLikes.findViewById(R.id.iv_backk).performClick();
        // With no session the likes refresh never sends a request; it closes its progress and
        // toasts CONNECTION_ERROR.
        waitFor(() -> !progressShowing());
        assertEquals(byLikes.getString(R.string.CONNECTION_ERROR), ShadowToast.getTextOfLatestToast());
        // PostsInfoActivity reports the same failure with a no_connection_two retry alert instead
        // of a toast.
        start(PostsInfoActivity.class, new Intent()).findViewById(R.id.iv_backk).performClick();
        String retry = byLikes.getString(R.string.no_connection_two);
        waitFor(() -> alertShows(retry) && !progressShowing());
        // The alert is kept so the last check can tell a new retry alert from this one.
        Dialog firstRetry = latestAlert();

        // signed out once the first page is asked for, before the next one
        swapSession(session);
        int toasts = ShadowToast.shownToastCount();
        // The session is dropped after the first feed answer, so the failure hits the request for
        // the next page.
        afterAnswers(1, () -> swapSession(null));
        byLikes.findViewById(R.id.iv_backk).performClick();
        waitFor(() -> ShadowToast.shownToastCount() > toasts && !progressShowing());
        swapSession(session);
        PostsInfoActivity info = start(PostsInfoActivity.class, new Intent());
        afterAnswers(1, () -> swapSession(null));
        info.findViewById(R.id.iv_backk).performClick();
        // A retry alert other than the first one proves that this failure raised its own alert.
        waitFor(() -> ShadowDialog.getLatestDialog() != firstRetry && alertShows(retry) && !progressShowing());
    }
}
