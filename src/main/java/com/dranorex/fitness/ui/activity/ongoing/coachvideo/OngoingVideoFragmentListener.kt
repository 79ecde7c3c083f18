/*
 * Declares the callbacks a fragment raises to its hosting activity for screen, preview, casting
 * and own-video controls, on-demand pause and resume, and tooltips.
 */
package com.dranorex.fitness.ui.activity.ongoing.coachvideo

import com.dranorex.fitness.base.view.FragmentToActivityInteractionListener

interface OngoingVideoFragmentListener : FragmentToActivityInteractionListener {
    fun onClickFullScreen()
    fun onClickWebPreview()
    fun onClickCastButton()
    fun onClickMyVideo()
    fun onClickCastingDevice()
    fun onPauseODVideoButtonClicked()
    fun onResumeODVideoButtonClicked()
    fun checkAndShowTooltips()
}
