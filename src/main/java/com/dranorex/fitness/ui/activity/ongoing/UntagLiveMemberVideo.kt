/*
 * Waits THOUSAND milliseconds, then switches to the main dispatcher so untagLiveMemberVideoOnMain
 * runs on the UI thread for the given user.
 */
package com.dranorex.fitness.ui.activity.ongoing

import com.dranorex.fitness.data.entity.activities.ActivityUsers
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

suspend fun OngoingActivityViewModel.untagLiveMemberVideo(user: ActivityUsers?) {
    delay(THOUSAND)
    withContext(Dispatchers.Main) {
        untagLiveMemberVideoOnMain(user)
    }
}
