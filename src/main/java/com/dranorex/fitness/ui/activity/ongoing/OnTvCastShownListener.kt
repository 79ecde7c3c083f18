/*
 * When a TV casting dialog is shown, this listener marks casting as on in the view model, reports
 * the coach video stream, pauses the workout timer and, if member videos are queued, retags them
 * after a delay.
 */
package com.dranorex.fitness.ui.activity.ongoing

import android.content.DialogInterface
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class OnTvCastShownListener(viewModel: OngoingActivityViewModel) :
    DialogInterface.OnShowListener {

    private val viewModel: OngoingActivityViewModel = viewModel

    override fun onShow(di: DialogInterface?) {
        viewModel.tvCastingEnabled = true
        viewModel.setCoachVideoStreamStatus(viewModel.mWorkoutHelper?.coachVideoUrl)

        // The list checked depends on workout type: the on-demand member list for "ON_DEMAND",
        // otherwise the live member playlist, and a size above zero counts as playing.
        var isMemberVideoPlaying =
            if (viewModel.mWorkoutHelper?.getWorkoutType() == "ON_DEMAND") {
                // Ondemand
                viewModel.mWorkoutHelper?.getOnDemandMemberVideoList()?.size!! > 0
            } else {
                // Live
                viewModel.mWorkoutHelper?.getMemberVideoPlayList()?.size!! > 0
            }
        viewModel.mWorkoutHelper?.setTimerStatus(false)
        if (isMemberVideoPlaying) {
            // Tagging runs on the IO dispatcher after THOUSAND milliseconds, passing false with
            // both the live and on-demand lists.
            viewModel.viewModelScope.launch(Dispatchers.IO) {
                delay(viewModel.THOUSAND)
                viewModel.tagMemberPlaylist(
                    false, viewModel.mWorkoutHelper?.getMemberVideoPlayList(),
                    viewModel.mWorkoutHelper?.getOnDemandMemberVideoList()
                )
            }
        }
    }
}
