/*
 * Sends the stop-preview event, then pauses briefly before hiding the loader on the main thread.
 */
package com.dranorex.fitness.ui.activity.ongoing

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

suspend fun WorkoutHelper.onOnDemandActivityStoppedCoroutine(endedTooEarly: Boolean, endReason: String?) {
    socketHelper?.emitStopWebPreviewEvent(getActivityId(), getUserActivitySessionId(), false)

    delay(TWO_HUNDRED_MILLI.toLong())

    withContext(Dispatchers.Main) {
        loaderLiveData.postValue(false)

        if (endedTooEarly) {
            // The too-early path receives the end reason; the normal path does not.
            onActivityEndedTooEarly(endReason)
        } else {
            onActivityEnded()
        }
    }
}
