/*
 * Runs the coach-video area of an ongoing workout, showing either a live or an on-demand coach
 * player next to the user's own camera preview. The fragment shares OngoingActivityViewModel with
 * its host activity and acts on the callbacks that view model pushes to it. It registers as that
 * observer in onStart and unregisters in onStop. onStop also pauses or stops the players and
 * detaches the preview, and onStart rebuilds the preview from myVideoStatusLiveData. Both players
 * are created lazily on the first play call and set back to null when stopped, and most button
 * clicks and cast-dialog choices are forwarded to the host activity through mListener.
 */
package com.dranorex.fitness.ui.activity.ongoing.coachvideo

import android.os.Bundle
import android.view.SurfaceView
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.google.android.exoplayer2.ui.PlayerView
import com.dranorex.fitness.R
import com.dranorex.fitness.base.view.BaseFragment
import com.dranorex.fitness.base.view.ProgressWheel
import com.dranorex.fitness.base.viewmodel.ViewModelProviderFactory
import com.dranorex.fitness.extention.hide
import com.dranorex.fitness.extention.show
import com.dranorex.fitness.ui.activity.StreamingStatus
import com.dranorex.fitness.ui.activity.ongoing.OngoingActivityViewModel
import com.dranorex.fitness.ui.customview.CastOptionDialog
import com.dranorex.fitness.ui.videoplayer.LiveVideoPlayer
import com.dranorex.fitness.ui.videoplayer.OndemandVideoPlayer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.webrtc.SurfaceViewRenderer

class OngoingVideosFragment : BaseFragment<OngoingActivityViewModel>(),
    ViewModelObserverForVideosFragment, OndemandVideoPlayer.OnDemandVideoPlayerCallback,
    CastOptionDialog.CastOptionDialogCallback {


    /**
     * Created on the first playLiveWorkoutCoachVideo call. stopLiveWorkoutCoachVideo sets it back
     * to null, so the next play call builds a new player and calls initializePlayer again.
     */
    private var coachVideoPlayerLive: LiveVideoPlayer? = null
    /**
     * Non-null once built and initialised by playOnDemandWorkoutCoachVideo. It is reset to null
     * only by stopOnDemandWorkoutCoachVideo.
     */
    private var coachVideoPlayerOndemand: OndemandVideoPlayer? = null
    /**
     * The cast dialog currently shown, if any. The reference lets onStop detach its observer and
     * onStart re-attach it, and it is cleared once an option is picked.
     */
    private var dialog: CastOptionDialog? = null

    /**
     * The host activity, cast in attachComponent. Start, stop, cast, full-screen and tooltip
     * actions all go through it.
     */
    internal var mListener: OngoingVideoFragmentListener? = null

    override fun getLayout(): Int = R.layout.fragment_ongoing_video

    override fun attachComponent() {
        // Scoped to requireActivity(), so this fragment and the host activity get the same view
        // model instance and observe the same LiveData.
        viewModel = ViewModelProvider(
            requireActivity(),
            ViewModelProviderFactory()
        ).get(OngoingActivityViewModel::class.java)

        // The unchecked cast throws ClassCastException if the host activity does not implement
        // OngoingVideoFragmentListener.
        mListener = requireActivity() as OngoingVideoFragmentListener
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        attachFullScreenObserver()
        setClickListener()
        val myVideoSurfaceView = requireView().findViewById<SurfaceViewRenderer>(R.id.myVideoView)
        // Raises the user's preview surface above other surface views in the window, such as the
        // coach video, so it stays visible on top of it.
        myVideoSurfaceView?.setZOrderMediaOverlay(true)

    }

    private fun setClickListener() {
        requireView().findViewById<ImageView>(R.id.ivMuteUnmute)
            .setOnClickListener { onClickMute() }
        requireView().findViewById<ImageView>(R.id.ivSwitchCamera)
            .setOnClickListener { onClickSwitchCamera() }
        // Both the start button and the stop icon call the same listener method, so the host
        // decides whether streaming starts or stops.
        requireView().findViewById<Button>(R.id.btnStartStreaming)
            .setOnClickListener { mListener?.onClickMyVideo() }
        requireView().findViewById<ImageView>(R.id.ivStopStreaming)
            .setOnClickListener { mListener?.onClickMyVideo() }
        requireView().findViewById<ImageView>(R.id.ivCastOngoing)
            .setOnClickListener { mListener?.onClickCastButton() }
        requireView().findViewById<ImageView>(R.id.ivVideoFullScreen)
            .setOnClickListener { mListener?.onClickFullScreen() }
    }

    private fun onClickMute() {

    }

    private fun onClickSwitchCamera() {
        viewModel?.workoutHelper?.switchCurrentUsersVideoCamera()
    }

    private fun attachFullScreenObserver() {
        // Bound to viewLifecycleOwner, so updates stop once the view is destroyed. Full screen
        // hides the cast icon and shows the player's duration and position texts, and leaving full
        // screen reverses both.
        viewModel?.fullScreenEnabled?.observe(viewLifecycleOwner,
            Observer<Boolean> { isFullScreen ->
                val streamingIcon = if (isFullScreen) {
                    R.drawable.ic_fullscreen_exit
                } else {
                    R.drawable.ic_fullscreen
                }

                requireView().findViewById<ImageView>(R.id.ivVideoFullScreen)
                    ?.setImageResource(streamingIcon)
                requireView().findViewById<ImageView>(R.id.ivCastOngoing).visibility =
                    if (isFullScreen) View.GONE else View.VISIBLE
                requireView().findViewById<TextView>(R.id.exo_duration).visibility =
                    if (isFullScreen) View.VISIBLE else View.GONE
                requireView().findViewById<TextView>(R.id.exo_position).visibility =
                    if (isFullScreen) View.VISIBLE else View.GONE
            }
        )
    }

    /**
     * Called with true when casting starts and false when it stops. Besides swapping the icon, it
     * restores the overlay controls and resizes the user's video container.
     */
    private fun updateCastingIconAndVideoView(isCastingOrWebPreviewEnabled: Boolean) {
        val castingIcon = if (isCastingOrWebPreviewEnabled) {
            R.drawable.ic_cast_color_primary
        } else {
            R.drawable.ic_cast
        }
        requireView().findViewById<ImageView>(R.id.ivCastOngoing)
            ?.setImageResource(castingIcon)
        hideODVideoPlayerControl()
        setHeightAndWidthOfMyVideoViewContainer(isCastingOrWebPreviewEnabled)
    }

    /**
     * Example: false gives a container 25% of the constraint width and 50% of the height, and true
     * makes it fill 100% of both. The params are changed in place, and requestLayout applies them.
     */
    private fun setHeightAndWidthOfMyVideoViewContainer(isFullMode: Boolean) {
        val myVideoViewContainerWidth = if (isFullMode) 1.0f else 0.25f
        val myVideoViewContainerHeight = if (isFullMode) 1.0f else 0.5f

        val myVideoContainerLayoutParams =
            requireView().findViewById<ConstraintLayout>(R.id.clMyVideoViewContainer).layoutParams as ConstraintLayout.LayoutParams
        myVideoContainerLayoutParams.matchConstraintPercentWidth = myVideoViewContainerWidth
        myVideoContainerLayoutParams.matchConstraintPercentHeight = myVideoViewContainerHeight
        requireView().findViewById<ConstraintLayout>(R.id.clMyVideoViewContainer).requestLayout()
    }

    private fun restartMyVideoPreview() {
        // The preview is always detached first and re-attached only when streaming has started. A
        // status of null (no value yet) takes the else branch and shows the start button.
        stopMyVideoPreview()
        val myVideoStatus = viewModel?.workoutHelper?.myVideoStatusLiveData?.value
        if (myVideoStatus === StreamingStatus.STARTED) {
            viewModel?.workoutHelper?.watchCurrentUservVideoPreview(
                requireView().findViewById(
                    R.id.myVideoView
                )
            )
            requireView().findViewById<Button>(R.id.btnStartStreaming).hide()
            requireView().findViewById<ConstraintLayout>(R.id.clMyVideoViewContainer).show()
        } else {
            requireView().findViewById<Button>(R.id.btnStartStreaming)
                .show()
            requireView().findViewById<ConstraintLayout>(R.id.clMyVideoViewContainer).hide()
        }
    }

    private fun stopMyVideoPreview() {
        viewModel?.workoutHelper?.disableCurrentUserVideoPreview(
            requireView().findViewById(
                R.id.myVideoView
            )
        )
    }

    private fun attachPreviewFromPublishingStream() {
        viewModel?.workoutHelper?.watchCurrentUservVideoPreview(
            requireView().findViewById(
                R.id.myVideoView
            )
        )
    }

    private fun dismissCastingOptionPrompt() {
        dialog?.dismiss()
    }

    private fun showTooltip() {
        // Waits 200 ms off the main thread, then switches to Main because the listener touches
        // views. lifecycleScope cancels the job if the fragment is destroyed before it runs.
        lifecycleScope.launch(Dispatchers.IO) {
            delay(200)
            withContext(Dispatchers.Main) {
                mListener?.checkAndShowTooltips()
            }
        }
    }

    private fun restartODCoachVideo() {
        // Passes the workout's elapsed time and paused flag so the on-demand video resumes in step
        // with the workout. Both are null if the view model or its helper is null.
        coachVideoPlayerOndemand?.onStart(
            this,
            viewModel?.workoutHelper?.getWorkoutElapsedTime(),
            viewModel?.workoutHelper?.isWorkoutPaused
        )
    }

    override fun showCastingOptions() {
        // Dismisses any earlier dialog first, so only the newest one is held and observed.
        dismissCastingOptionPrompt()
        dialog = CastOptionDialog.show(requireContext())
        dialog?.attachObserver(this)
    }

    override fun onCastOptionSelected(option: String) {
        // The option strings are matched literally. Any other value does nothing except clear the
        // dialog reference.
        when (option) {
            "CAST_TO_TV" -> {
                mListener?.onClickCastingDevice()
            }
            "CAST_TO_LAPTOP" -> {
                mListener?.onClickWebPreview()
            }
        }
        dialog = null
    }

    override fun onStart() {
        super.onStart()
        // The observer is attached before the preview is rebuilt, so view-model callbacks from
        // this point on reach the fragment.
        viewModel?.attachOngoingActivityViewModelObserverForVideoFragment(
            this
        )
        dialog?.attachObserver(this)
        restartMyVideoPreview()
    }

    override fun onStop() {
        super.onStop()
        viewModel?.detachOngoingActivityViewModelObserverForVideoFragment()
        dialog?.detachObserver()
        // The live player is only paused and the on-demand player only stopped, not released. The
        // next play call therefore reuses them through playVideo or restartODCoachVideo.
        coachVideoPlayerLive?.pauseVideo()
        coachVideoPlayerOndemand?.onStop()
        stopMyVideoPreview()
    }

    override fun playLiveWorkoutCoachVideo(url: String) {
        // The first call builds the player and loads url. Later calls ignore url and resume the
        // existing player.
        if (coachVideoPlayerLive == null) {
            coachVideoPlayerLive =
                LiveVideoPlayer(
                    requireContext(),
                    requireView().findViewById(R.id.coachVideoViewLive),
                    requireView().findViewById(R.id.progresWheelCoachVideo)
                )
            coachVideoPlayerLive?.initializePlayer(url)
        } else {
            coachVideoPlayerLive?.playVideo()
        }
        requireView().findViewById<SurfaceView>(R.id.coachVideoViewLive)?.show()
        requireView().findViewById<TextView>(R.id.tvLive).show()
        requireView().findViewById<TextView>(R.id.tvCoachVideoZeroStateMessage)?.hide()
    }

    override fun playOnDemandWorkoutCoachVideo(url: String) {
        if (coachVideoPlayerOndemand == null) {
            coachVideoPlayerOndemand =
                OndemandVideoPlayer(
                    requireContext(),
                    requireView().findViewById(R.id.coachVideoViewOndemand),
                    requireView().findViewById(R.id.progresWheelCoachVideo)
                )
            // The !! operators throw NullPointerException if the view model or its workoutHelper
            // is null here.
            coachVideoPlayerOndemand?.initializePlayer(
                url,
                viewModel?.workoutHelper!!.getWorkoutElapsedTime(),
                viewModel?.workoutHelper!!.isWorkoutPaused
            )
        } else {
            restartODCoachVideo()
        }
        // Runs on both branches, so the fragment is registered again as the player callback after
        // a restart as well.
        coachVideoPlayerOndemand?.onAttach(this)
        requireView().findViewById<PlayerView>(R.id.coachVideoViewOndemand)?.show()

        requireView().findViewById<TextView>(R.id.tvCoachVideoZeroStateMessage)?.hide()
    }

    override fun stopLiveWorkoutCoachVideo() {
        // Releases the player and then sets it to null so a later play call starts fresh. The
        // zero-state message switches to the live-disabled text.
        coachVideoPlayerLive?.releasePlayer()
        requireView().findViewById<SurfaceView>(R.id.coachVideoViewLive)?.hide()
        requireView().findViewById<TextView>(R.id.tvLive)?.hide()
        requireView().findViewById<TextView>(R.id.tvCoachVideoZeroStateMessage)?.text =
            getString(R.string.text_live_streaming_disabled)
        requireView().findViewById<TextView>(R.id.tvCoachVideoZeroStateMessage)?.show()
        requireView().findViewById<ProgressWheel>(R.id.progresWheelCoachVideo)?.hide()
        coachVideoPlayerLive = null
    }


    override fun stopOnDemandWorkoutCoachVideo() {
        // Stops playback, removes this fragment as callback, then releases the player, in that
        // order.
        coachVideoPlayerOndemand?.onStop()
        coachVideoPlayerOndemand?.onDetach()
        coachVideoPlayerOndemand?.releasePlayer()
        requireView().findViewById<PlayerView>(R.id.coachVideoViewOndemand)?.hide()
        requireView().findViewById<TextView>(R.id.tvCoachVideoZeroStateMessage)?.text =
            getString(R.string.text_video_is_not_available)
        requireView().findViewById<TextView>(R.id.tvCoachVideoZeroStateMessage)?.show()
        requireView().findViewById<ProgressWheel>(R.id.progresWheelCoachVideo)?.hide()
        coachVideoPlayerOndemand = null
    }

    override fun setControlWhenMyVideoOff() {
        requireView().findViewById<ConstraintLayout>(R.id.clMyVideoViewContainer)?.hide()

        // The tooltip is shown only for LIVE workouts.
        if (viewModel?.workoutHelper?.getWorkoutType() == "LIVE") {
            showTooltip()
        }
        val isVideoControlVisible = coachVideoPlayerOndemand?.isControlVisible() == true

        val btnStartStreaming = requireView().findViewById<Button>(R.id.btnStartStreaming)

        // The start button is hidden only for an ON_DEMAND workout while the on-demand controls
        // are visible. For example, a LIVE workout always shows it, and an ON_DEMAND workout with
        // no player gives isVideoControlVisible false, so it is shown.
        if (viewModel?.workoutHelper?.getWorkoutType() != "ON_DEMAND" || !isVideoControlVisible) {
            btnStartStreaming.show()
        } else {
            btnStartStreaming.hide()
        }

        stopMyVideoPreview()
    }

    override fun setControlWhenMyVideoStarted() {
        requireView().findViewById<ConstraintLayout>(R.id.clMyVideoViewContainer)?.show()
        requireView().findViewById<Button>(R.id.btnStartStreaming)?.hide()
        attachPreviewFromPublishingStream()
    }

    override fun setControlWhenMyVideoStopped() {
        // Stopping is handled exactly like turning the video off.
        setControlWhenMyVideoOff()
    }

    override fun syncCoachVideo() {
        coachVideoPlayerLive?.syncCoachVideo()
    }

    override fun updateViewOnCastingInProgress(isCastedOnTribeWeb: Boolean) {
        // Tears down both coach players, which sets the zero-state text, then overwrites that text
        // with the casting message. If viewModel is null, destination is null and String.format
        // renders it as "null".
        updateCastingIconAndVideoView(true)
        stopLiveWorkoutCoachVideo()
        stopOnDemandWorkoutCoachVideo()
        val destination = if (isCastedOnTribeWeb) getString(R.string.text_tribe_web)
        else viewModel?.castingDeviceName

        val msg = String.format(getString(R.string.text_casting_on), destination)
        requireView().findViewById<TextView>(R.id.tvCoachVideoZeroStateMessage)?.text = msg
    }

    override fun updateViewOnCastingStopped() {
        updateCastingIconAndVideoView(false)
    }



    override fun seekVideo(pos: Long) {
        coachVideoPlayerOndemand?.seekToPosition(pos)
    }

    override fun onResumeODCoachVideo() {
        coachVideoPlayerOndemand?.resumePlayer()
    }

    override fun onPauseODCoachVideo() {
        coachVideoPlayerOndemand?.pausePlayer()
    }

    override fun showODVideoPlayerControl() {
        val myVideoStatus = viewModel?.workoutHelper?.myVideoStatusLiveData?.value
        // When the on-demand controls take over, the preview is detached only while streaming. The
        // full-screen, cast, start and preview views are all hidden.
        if (myVideoStatus === StreamingStatus.STARTED) {
            stopMyVideoPreview()
        }
        requireView().findViewById<ImageView>(R.id.ivVideoFullScreen).hide()
        requireView().findViewById<ImageView>(R.id.ivCastOngoing).hide()
        requireView().findViewById<Button>(R.id.btnStartStreaming).hide()
        requireView().findViewById<ConstraintLayout>(R.id.clMyVideoViewContainer).hide()
    }


    override fun hideODVideoPlayerControl() {
        // Reverses showODVideoPlayerControl and repeats restartMyVideoPreview's branch without
        // detaching first. It checks full-screen mode again because the cast icon must stay hidden
        // in full screen.
        requireView().findViewById<ImageView>(R.id.ivVideoFullScreen).show()
        val isFullScreenMode = viewModel?.fullScreenEnabled?.value == true
        if (isFullScreenMode) requireView().findViewById<ImageView>(R.id.ivCastOngoing).hide()
        else requireView().findViewById<ImageView>(R.id.ivCastOngoing).show()
        val myVideoStatus = viewModel?.workoutHelper?.myVideoStatusLiveData?.value
        if (myVideoStatus === StreamingStatus.STARTED) {
            viewModel?.workoutHelper?.watchCurrentUservVideoPreview(
                requireView().findViewById(
                    R.id.myVideoView
                )
            )
            requireView().findViewById<Button>(R.id.btnStartStreaming).hide()
            requireView().findViewById<ConstraintLayout>(R.id.clMyVideoViewContainer).show()
        } else {
            requireView().findViewById<Button>(R.id.btnStartStreaming)
                .show()
            requireView().findViewById<ConstraintLayout>(R.id.clMyVideoViewContainer).hide()
        }
        showTooltip()
    }


    override fun onInitVideoDuration(elapsedTime: Long, videoTime: Long, isPlaying: Boolean) {
        // Reports the player's initial timing to the workout helper, tagged with "VideoFragment"
        // as the caller.
        viewModel?.workoutHelper?.initWorkoutDuration(
            elapsedTime,
            videoTime,
            isPlaying,
            "VideoFragment"
        )
    }

    override fun onVideoPaused() {
        // Pause and resume triggered from the player's own controls are forwarded to the host
        // activity.
        mListener?.onPauseODVideoButtonClicked()
    }

    override fun onVideoResumed() {
        mListener?.onResumeODVideoButtonClicked()
    }


    override fun detachComponent() {
        super.detachComponent()
        // Releases both players and the dialog observer, and dismisses the dialog, when the
        // component is detached.
        coachVideoPlayerOndemand?.releasePlayer()
        coachVideoPlayerLive?.releasePlayer()
        dialog?.detachObserver()
        dismissCastingOptionPrompt()
        // Clearing the reference stops a later onStart from re-attaching this fragment to the
        // dismissed dialog.
        dialog = null
    }
}
