/*
 * Tracks paging for a grid list. After each request it waits for the item count to grow, then
 * calls onLoadMore again once the last visible item comes within the threshold of the end.
 * currentPage, previousTotalItemCount and loading are shared by onScrolled, resetState and
 * onError, so callers reset after replacing the data and call onError after a failed load.
 */
package com.github.dalsania.tingshu.widget

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/** Asks for the next page when the list is scrolled near its end. Page 1 is the initial load. */
abstract class EndlessRecyclerViewScrollListener(private val layoutManager: GridLayoutManager) :
    RecyclerView.OnScrollListener() {
    /**
     * Five rows ahead. With 3 spans and 40 items, a last visible position of 26 gives 26 + 15 = 41
     * > 40, so the next page is requested.
     */
    private val visibleThreshold = 5 * layoutManager.spanCount
    private var currentPage = 1
    private var previousTotalItemCount = 0
    private var loading = true

    override fun onScrolled(view: RecyclerView, dx: Int, dy: Int) {
        val totalItemCount = layoutManager.itemCount
        val lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition()
        // A shrinking count means the list was replaced, so paging restarts at page 1; an emptied
        // list then waits for its first load.
        if (totalItemCount < previousTotalItemCount) {
            currentPage = 1
            previousTotalItemCount = totalItemCount
            if (totalItemCount == 0) loading = true
        }
        // A grown count means the requested page has arrived, so another one may now be asked for.
        if (loading && totalItemCount > previousTotalItemCount) {
            loading = false
            previousTotalItemCount = totalItemCount
        }
        if (!loading && lastVisibleItemPosition + visibleThreshold > totalItemCount) {
            currentPage++
            onLoadMore(currentPage, totalItemCount, view)
            // No further page is requested until the item count grows or onError clears this flag.
            loading = true
        }
    }

    fun resetState() {
        currentPage = 1
        previousTotalItemCount = 0
        loading = true
    }

    /** The failed page is asked for again on the next scroll. */
    fun onError() {
        // This undoes the increment made before onLoadMore, so the retry asks for the same page
        // number.
        currentPage--
        loading = false
    }

    abstract fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView)
}
