package com.dranorex.fitness.ui.activity.ongoing.casting

/*
* On Demand video play / pause listeners
*/
interface PresentationViewCallbackListener {
    /**
     * Reports the coach video's elapsed time and total length on pause.
     */
    fun onCoachVideoPausedOnDemand(elapsedDuration: Long, videoDuration: Long)
    fun onCoachVideoStartedOnDemand(elapsedDuration: Long, videoDuration: Long)
}
