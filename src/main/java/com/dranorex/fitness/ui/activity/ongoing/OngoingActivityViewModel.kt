package com.dranorex.fitness.ui.activity.ongoing

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class OngoingActivityViewModel {

    /**
     * Delay length in milliseconds, so stopCast waits one second.
     */
    val THOUSAND: Long = 1000

    var mViewModelObserver: OngoingActivityViewModelObserver? = null

    // Waits a second before reporting back on the main thread
    fun stopCast() {
        // Observer is read after the delay; if it is null by then, nothing is reported.
        CoroutineScope(Dispatchers.IO).launch {
            delay(THOUSAND)
            withContext(Dispatchers.Main) {
                mViewModelObserver?.hideLoading()
            }
        }
    }

    fun tagMember() {
        CoroutineScope(Dispatchers.IO).launch {
            withContext(Dispatchers.Main) {
                mViewModelObserver?.hideLoading()
                mViewModelObserver?.refreshBorad()
            }
        }
    }
}
