package com.dranorex.fitness.ui.activity.ongoing.casting

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Ties the board on the phone to the board cast on the TV: when the phone board scrolls, the TV
 * board shows the same first row. The listener removes itself once the presentation is gone.
 */
class BoardScroller {

    fun setScrollListeners(presentation: PresentationView?, rvBoard: RecyclerView?) {
        rvBoard?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                if (presentation == null || !presentation.isViewAttached()) {
                    recyclerView.removeOnScrollListener(this)
                    return
                }
                val position = (recyclerView.layoutManager as? LinearLayoutManager)?.findFirstVisibleItemPosition()
                if (position != null && position != RecyclerView.NO_POSITION) {
                    (presentation.getRecyclerView()?.layoutManager as? LinearLayoutManager)?.scrollToPositionWithOffset(position, 0)
                }
            }
        })
    }
}
