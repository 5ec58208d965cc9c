package com.alvorio.capil.utils;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * For a list with a LinearLayoutManager: calls onLoadMore once when the last item is visible, and
 * not again until more items have arrived. When the list shrinks (a refresh clears it) it starts
 * over.
 */
public abstract class EndlessOnScrollListener extends RecyclerView.OnScrollListener {

    // item count when the last load was asked for
    private int previousTotal = 0;
    // true while waiting for the items of the last load
    private boolean loading = true;

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int totalItemCount = layoutManager.getItemCount();
        int lastVisibleItem = layoutManager.findLastVisibleItemPosition();

        if (totalItemCount < previousTotal) {
            previousTotal = totalItemCount;
            if (totalItemCount == 0) {
                loading = true;
            }
        }

        if (loading && totalItemCount > previousTotal) {
            loading = false;
            previousTotal = totalItemCount;
        }

        if (!loading && totalItemCount > 0 && lastVisibleItem >= totalItemCount - 1) {
            loading = true;
            onLoadMore();
        }
    }

    public abstract void onLoadMore();
}
