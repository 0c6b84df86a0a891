/*
 * Calls onLoadMore when a RecyclerView is scrolled near its end, for a list laid out by either a
 * LinearLayoutManager or a StaggeredGridLayoutManager. On each scroll it reads the visible count,
 * the total count and the first visible position. A loading flag blocks further calls until the
 * adapter's item count grows past the count recorded at the previous load. Subclasses implement
 * onLoadMore to fetch and append the next page.
 */
package utility;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

public abstract class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {
    public static String TAG = EndlessRecyclerOnScrollListener.class.getSimpleName();

    /**
     * Static, so it is shared by every instance; the staggered branch of onScrolled runs only when
     * an instance's mode equals this value, and its default of -1 differs from the linear
     * constructor's mode of 1.
     */
    private static int mode_staggeredGridLayoutManager = -1;
    private int previousTotal = 0; // The total number of items in the dataset after the last load
    private boolean loading = true; // True if we are still waiting for the last set of data to load.
    private int visibleThreshold = 5; // The minimum amount of items to have below your current scroll position before loading more.
    int firstVisibleItem, visibleItemCount, totalItemCount;

    private int mode = 1;

    private int current_page = 1;

    private LinearLayoutManager mLinearLayoutManager;

    private RecyclerView recyclerView;

    private StaggeredGridLayoutManager staggeredGridLayoutManager;

    public EndlessRecyclerOnScrollListener(LinearLayoutManager linearLayoutManager, RecyclerView recyclerView) {
        this.mLinearLayoutManager = linearLayoutManager;
        this.recyclerView = recyclerView;
    }

    public EndlessRecyclerOnScrollListener(StaggeredGridLayoutManager staggeredGridLayoutManager, int mode_staggeredGridLayoutManager_final, RecyclerView recyclerView) {
        this.staggeredGridLayoutManager = staggeredGridLayoutManager;
        this.mode = mode_staggeredGridLayoutManager_final;
        this.recyclerView = recyclerView;
    }

    public static int getMode_staggeredGridLayoutManager() {
        return mode_staggeredGridLayoutManager;
    }

    public static void setMode_staggeredGridLayoutManager(int mode_staggeredGridLayoutManager) {
        EndlessRecyclerOnScrollListener.mode_staggeredGridLayoutManager = mode_staggeredGridLayoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        if (mode == mode_staggeredGridLayoutManager) {
            visibleItemCount = recyclerView.getChildCount();
            totalItemCount = staggeredGridLayoutManager.getItemCount();

            try {
                // Uses the first span's first visible position; if the call throws, the previous
                // firstVisibleItem is kept.
                firstVisibleItem = staggeredGridLayoutManager.findFirstVisibleItemPositions(null)[0];
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (loading) {
                // previousTotal only grows, so after the list shrinks, loading stays set until the
                // count exceeds the old maximum.
                if (totalItemCount > previousTotal) {
                    loading = false;
                    previousTotal = totalItemCount;
                }

            }
            // Fires when the items beyond the visible window are within the threshold of the first
            // visible position. With 20 items, 6 visible and the first at 9: 20 - 6 = 14 <= 9 + 5
            // = 14, so onLoadMore runs and loading stays set until the count rises.
            if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
                // End has been reached
                onLoadMore();
                loading = true;
            }
        } else {
            visibleItemCount = recyclerView.getChildCount();
            totalItemCount = mLinearLayoutManager.getItemCount();
            firstVisibleItem = mLinearLayoutManager.findFirstVisibleItemPosition();

            if (loading) {
                if (totalItemCount > previousTotal) {
                    loading = false;
                    previousTotal = totalItemCount;
                }

            }
            if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
                // End has been reached
                onLoadMore();
                loading = true;
            }

        }

    }

    /**
     * Called once per growth of the item count; unless the implementation adds items to the
     * adapter, loading is never cleared and this is not called again.
     */
    public abstract void onLoadMore();
}
