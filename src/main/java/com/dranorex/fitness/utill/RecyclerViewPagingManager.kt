package com.dranorex.fitness.utill

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Calls onEndReached when the last visible row is within threshold rows of the end of the list.
 * Callers decide whether another page is due.
 */
abstract class RecyclerViewPagingManager(
    private val layoutManager: LinearLayoutManager,
    private val threshold: Int
) : RecyclerView.OnScrollListener() {

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        val lastVisible = layoutManager.findLastVisibleItemPosition()
        if (lastVisible >= 0 && lastVisible >= layoutManager.itemCount - 1 - threshold) {
            onEndReached()
        }
    }

    abstract fun onEndReached()
}
