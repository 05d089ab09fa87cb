package com.pelnenor.ncheckcloud.ui.util;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnenor.ncheckcloud.util.LoggerUtil;

/**
 * Scroll listener that asks for the next page when the last visible row comes within 5 rows of the
 * end of the list. The layout manager must be a LinearLayoutManager, because onScrolled casts it
 * to one.
 */
public abstract class EndlessRecyclerViewScrollListener extends RecyclerView.OnScrollListener {
    private static final String LOG_TAG = EndlessRecyclerViewScrollListener.class.getSimpleName();
    private int currentPage = 0;
    private int previousTotalItemCount = 0;
    /**
     * Starts true so that nothing is requested until the first batch of items arrives and raises
     * the item count above zero.
     */
    private boolean loading = true;
    RecyclerView.LayoutManager mLayoutManager;

    public EndlessRecyclerViewScrollListener(LinearLayoutManager layoutManager) {
        this.mLayoutManager = layoutManager;
    }

    public abstract void onLoadMore(int page, int totalItemsCount);

    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
        int totalItemCount = mLayoutManager.getItemCount();
        int lastVisibleItemPosition = ((LinearLayoutManager) mLayoutManager).findLastVisibleItemPosition();
        LoggerUtil.log(LOG_TAG, "Total Item count:" + totalItemCount + "\n" + "Last Visible Item Position:" + lastVisibleItemPosition
                + "\nPrevious Total Item Count:" + previousTotalItemCount + "\nCurrentPage" + currentPage + "\nStarting page Index:" + 0);
        int startingPageIndex = 0;
        // A drop in item count means the list was cleared or replaced. Paging restarts from page
        // 0, and an empty list waits again for its first batch.
        if (totalItemCount < previousTotalItemCount) {
            this.currentPage = startingPageIndex;
            this.previousTotalItemCount = totalItemCount;
            if (totalItemCount == 0) {
                this.loading = true;
            }
        }

        /*If the total item count is zero and the previous item count is zero too , leave the loading to true, this is best suited to the initial loading
	   if the total Item Count is greater than previous itemCount set the loading to false and leave the previous item count as total item page*/
        if (loading && (totalItemCount > previousTotalItemCount)) {
            loading = false;
            previousTotalItemCount = totalItemCount;
        }

        // With 20 items, a last visible position of 16 triggers a load (16 + 5 > 20) but 15 does
        // not. Setting loading afterwards blocks repeat calls until the count grows.
        if (!loading && (lastVisibleItemPosition + 5) > totalItemCount) {
            currentPage++;
            onLoadMore(currentPage, totalItemCount);
            loading = true;
        }
    }
}
