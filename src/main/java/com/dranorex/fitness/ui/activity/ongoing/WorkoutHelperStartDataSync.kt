/*
 * Repeatedly waits THOUSAND * 30 milliseconds, then calls hitSyncApi(true) on the main thread
 * while isDataSychStarted stays true.
 */
package com.dranorex.fitness.ui.activity.ongoing

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

suspend fun WorkoutHelper.startDataSyncLoop() {
    // The flag is checked before each wait, so clearing it mid-delay still lets one more sync run.
    while (isDataSychStarted) {
        delay(THOUSAND * 30.toLong())
        withContext(Dispatchers.Main) {
            hitSyncApi(true)
        }

    }
}
