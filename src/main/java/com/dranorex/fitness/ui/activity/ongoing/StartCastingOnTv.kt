/*
 * Waits THOUSAND milliseconds, then on the main thread opens a TV presentation if the media router
 * allows casting. It then sets the presentation's workout type and gym logo, pushes the board
 * model through onBoardData and links presentation scrolling to the board list.
 */
package com.dranorex.fitness.ui.activity.ongoing

import android.app.Activity
import androidx.recyclerview.widget.RecyclerView
import com.dranorex.fitness.ui.activity.ongoing.casting.BoardScroller
import com.dranorex.fitness.ui.activity.ongoing.casting.PresentationView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

suspend fun OngoingActivityViewModel.startCastingOnTvBody(
    activity: Activity,
    rvBoard: RecyclerView?
) {
    delay(THOUSAND)
    withContext(Dispatchers.Main) {
        if (!PresentationView.isCastingEnabled(mMediaRouter)) {
            return@withContext
        }

        // An existing presentation is reused; startCasting runs only when none exists, so the
        // presentation handed to it is always null.
        if (mPresentation == null) {
            mPresentation = PresentationView.startCasting(
                activity,
                mMediaRouter,
                mPresentation,
                onTvCastShownListener,
                onTvCastDismissListener
            )
        }


        // Stops here when casting is possible but startCasting returned no presentation, so no
        // setup below runs.
        if (mPresentation == null) {
            return@withContext
        }

        mmViewModelObserverForVideoFragment?.updateViewOnCastingInProgress(false)
        mPresentation?.ownerActivity = activity
        // mWorkoutHelper must be non-null at this point for the workout type lookup.
        mPresentation?.setWorkoutType(mWorkoutHelper!!.getWorkoutType())
        mPresentation?.setGymInfo(mWorkoutHelper?.getOnGoingActivityModel()?.joinActivityData?.logo_thumb)

        val boardInfo =
            mWorkoutHelper?.boardModel

        onBoardData(boardInfo)
        // rvBoard may be null here, and it is passed on as it is.
        BoardScroller().setScrollListeners(mPresentation, rvBoard)
    }
}
