package com.dranorex.fitness.ui.activity.ongoing

import com.dranorex.fitness.R
import com.dranorex.fitness.extention.get10PercentValue
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Checks if the workout has been completed before 10%.
 * If yes then shows confirmation dialog for early exit else normal confirmation for exit
 */
internal suspend fun OngoingActivityViewModel.checkOnDemand10PercentWorkoutDoneBody() {
    // A missing workout helper counts as zero duration and gets the normal exit dialog.
    val workoutDuration = mWorkoutHelper?.workoutDuration ?: 0L
    if (workoutDuration <= 0) {
        // if workout duration not set then show normal confirmation dialog
        withContext(Dispatchers.Main) {
            mViewModelObserver?.showEndConfirmationDialog(
                R.string.text_leaving_this_workout,
                R.string.text_on_demand_workout_end_confirmation_msg,
                R.string.text_go_back, R.string.text_end_workout
            )
        }
        return
    }
    val tenPercent = workoutDuration.get10PercentValue()
    // An elapsed time of zero is at most tenPercent, so it gets the early-end dialog.
    val duration = mWorkoutHelper?.getWorkoutContinueElapsedDurationInMilliSeconds() ?: 0L
    // Both dialog branches run on the main dispatcher.
    withContext(Dispatchers.Main) {
        // Elapsed time exactly equal to tenPercent still counts as an early end.
        if (duration <= tenPercent) {
            // user has completed 10% or less than 10%
            mViewModelObserver?.showEndConfirmationDialog(
                R.string.text_end_this_workout,
                R.string.text_on_demand_workout_early_end_confirmation_msg,
                R.string.text_go_back, R.string.text_end_workout
            )
        } else {
            // user has completed more than 10% so show normal confirmation dialog
            mViewModelObserver?.showEndConfirmationDialog(
                R.string.text_leaving_this_workout,
                R.string.text_on_demand_workout_end_confirmation_msg,
                R.string.text_go_back, R.string.text_end_workout
            )
        }
    }
}
