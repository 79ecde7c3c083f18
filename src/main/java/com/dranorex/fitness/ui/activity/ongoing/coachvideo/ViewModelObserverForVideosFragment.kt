/*
 * Declares the operations a view-model observer asks the videos fragment to perform: syncing,
 * showing casting state, setting own-video controls, and playing, stopping, seeking, pausing or
 * resuming live and on-demand coach video.
 */
package com.dranorex.fitness.ui.activity.ongoing.coachvideo

interface ViewModelObserverForVideosFragment {
    fun syncCoachVideo()

    fun showCastingOptions()

    fun updateViewOnCastingInProgress(isCastedOnTribeWeb: Boolean)

    fun updateViewOnCastingStopped()

    fun setControlWhenMyVideoStopped()

    fun setControlWhenMyVideoStarted()

    fun setControlWhenMyVideoOff()

    fun playLiveWorkoutCoachVideo(url: String)

    fun stopLiveWorkoutCoachVideo()

    fun playOnDemandWorkoutCoachVideo(url: String)

    fun stopOnDemandWorkoutCoachVideo()

    fun seekVideo(pos: Long)

    fun onPauseODCoachVideo()

    fun onResumeODCoachVideo()
}
