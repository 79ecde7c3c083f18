/*
 * Asks subclasses to fetch the next page once a list laid out by a LinearLayoutManager is scrolled
 * to its end. Subclasses report the loading and last-page state and do the fetch.
 */
package com.dranorex.fitness.base;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * <p>
 * Abstract class for Handling RecyclerView OnScroll Events
 * </p>
 **/
public abstract class PaginationListener extends RecyclerView.OnScrollListener {

    /**
     * The constructor always overwrites this default of 10.
     */
    private int PAGE_SIZE = 10;

    private LinearLayoutManager layoutManager;

    public PaginationListener(LinearLayoutManager linearLayoutManager, int pageSize) {
        this.layoutManager = linearLayoutManager;
        this.PAGE_SIZE = pageSize;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        int visibleItemCount = layoutManager.getChildCount();
        int totalItemCount = layoutManager.getItemCount();
        int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();

        if (!isLoading() && !isLastPage()) {
            // Fires when the visible range reaches the last item, e.g. first visible 15 plus 5
            // visible >= 20 total. Lists shorter than one page never trigger. Since every scroll
            // event is checked, only isLoading keeps repeat calls from happening.
            if ((visibleItemCount + firstVisibleItemPosition) >= totalItemCount
                    && firstVisibleItemPosition >= 0
                    && totalItemCount >= PAGE_SIZE) {
                loadMoreItems();
            }
        }
    }

    protected abstract void loadMoreItems();

    public abstract boolean isLastPage();

    public abstract boolean isLoading();
}
