package com.dranorex.fitness.ui.activity.ongoing

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/**
 * Starts preview of current user's video after a short delay
 */
internal suspend fun OngoingActivityViewModel.startCurrentUserVideoAfterDelay() {
    // Waits HUNDRED milliseconds, then starts the preview on the main dispatcher.
    delay(HUNDRED)
    withContext(Dispatchers.Main) {
        mWorkoutHelper?.startCurrentUserVideo()
    }
}
