package com.dranorex.fitness.ui.activity.ongoing

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/**
 * Stops the current user's video after delay
 */
internal suspend fun OngoingActivityViewModel.stopMyVideoAfterDelay() {
    // Waits HUNDRED milliseconds, then stops the video on the main dispatcher.
    delay(HUNDRED)
    withContext(Dispatchers.Main) {
        stopMyVideo()
    }
}
