/*
 * Streams a video from a URL into a PlayerView through a SimpleExoPlayer, shows a progress wheel
 * while it buffers, and reports position, duration and play or pause changes to one attached
 * callback. initializePlayer must run first. It releases any earlier player, builds a new one,
 * registers this object as event listener, controller visibility listener and control dispatcher,
 * and wires the fast-forward and rewind buttons. Player events then pass through
 * onPlaybackStateChanged, onIsPlayingChanged and onPositionDiscontinuity into onInitVideoDuration.
 * The callback lives in mObserver, set by onAttach or onStart and cleared by onDetach or onStop,
 * so events between a stop and the next start reach nobody.
 */
package com.dranorex.fitness.ui.videoplayer

import android.content.Context
import android.view.View
import android.widget.ImageButton
import com.google.android.exoplayer2.DefaultControlDispatcher
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ui.PlayerControlView
import com.google.android.exoplayer2.ui.PlayerView
import com.dranorex.fitness.R
import com.dranorex.fitness.base.view.ProgressWheel
import com.dranorex.fitness.utill.AppLog

class OndemandVideoPlayer(
    private val context: Context, private val videoView: PlayerView?, private val progresWheel: ProgressWheel
) : DefaultControlDispatcher(), Player.EventListener, PlayerControlView.VisibilityListener {


    companion object {
        private const val TAG = "OndemandVideoPlayer"
    }

    /**
     * Keeps the last non-empty URL given to initializePlayer and survives releasePlayer, so
     * callers can rebuild the player from it; only clearUrl resets it.
     */
    var url: String? = null
        private set

    private var player: SimpleExoPlayer? = null

    //observer
    private var mObserver: OnDemandVideoPlayerCallback? = null

    private val FORWARD_REWIND_TIME = 10000


    /**
     * Returns without a player when url is null or empty, after releasing any earlier one, so the
     * control methods then do nothing. A position of 0 or null starts from the beginning.
     * isWorkoutPaused true prepares the media without starting playback.
     */
    fun initializePlayer(url: String?, currentPosition: Long? = 0, isWorkoutPaused: Boolean) {
        AppLog.v(" currentPosition", "$currentPosition")
        // Releasing first keeps repeated calls from leaving two players bound to the same view.
        releasePlayer()
        if (url.isNullOrEmpty()) {
            return
        }
        this.url = url

        player = SimpleExoPlayer.Builder(context).build()
        player?.addListener(this)

        videoView?.player = player
        // These listeners replace the default seek behaviour of the buttons, so the observer hears
        // of the new position at once.
        videoView?.findViewById<ImageButton>(R.id.exo_ffwd)?.setOnClickListener {
            seekForward()
        }
        videoView?.findViewById<ImageButton>(R.id.exo_rew)?.setOnClickListener {
            seekBackward()
        }

        videoView?.useController = true
        videoView?.setControllerVisibilityListener(this)
        // Routing controller actions through this object lets dispatchSetPlayWhenReady report play
        // and pause taps.
        videoView?.setControlDispatcher(this)
        val mediaSource = MediaItem.fromUri(url)
        mediaSource.buildUpon()
            .setMimeType("application/x-mpegURL")

        player?.setMediaItem(mediaSource)
        if (currentPosition != null && currentPosition > 0) {
            player?.seekTo(currentPosition)
        }
        player?.playWhenReady = !isWorkoutPaused
        player?.prepare()
    }


    // public methods called by parent
    // listeners
    fun onAttach(listener: OnDemandVideoPlayerCallback) {
        mObserver = listener
    }

    fun onDetach() {
        mObserver = null
    }

    fun hideControllsOnPlayer() {
        videoView?.useController = false
    }

    fun isControlVisible(): Boolean {
        return videoView?.isControllerVisible ?: false
    }

    fun resumePlayer() {
        player?.play()
    }

    fun pausePlayer() {
        player?.pause()
    }

    /**
     * forward time by 10 seconds
     */
    fun seekForward() {
        // Example: at 25000 ms this seeks to 35000 ms; the observer gets the position read right
        // after seekTo, with isPlaying passed as false.
        player?.seekTo((player?.currentPosition ?: 0) + FORWARD_REWIND_TIME)
        mObserver?.onInitVideoDuration(player?.currentPosition!!, player?.duration!!, false)
    }

    /**
     * rewind time by 10 seconds
     */
    fun seekBackward() {
        // Example: at 25000 ms the target is 15000 ms; the report mirrors seekForward.
        player?.seekTo((player?.currentPosition ?: 0) - FORWARD_REWIND_TIME)
        mObserver?.onInitVideoDuration(player?.currentPosition!!, player?.duration!!, false)
    }

    /**
     * Reattaches the observer, then seeks when a position is given. Playback resumes only when
     * isWorkoutPaused is explicitly false; null leaves the play state as it was.
     */
    fun onStart(listener: OnDemandVideoPlayerCallback, position: Long?, isWorkoutPaused: Boolean?) {
        onAttach(listener)
        position?.let {
            player?.seekTo(it)
        }
        if (isWorkoutPaused != null) {
            if (!isWorkoutPaused) {
                player?.play()
            }
        }
    }

    /**
     * Detaching before pausing means the observer being removed does not hear of the play-state
     * change this pause causes.
     */
    fun onStop() {
        onDetach()
        pausePlayer()
    }

    /**
     * Seek player to given position
     */
    fun seekToPosition(position: Long) {
        player?.seekTo(position)
    }

    /**
     * Does nothing when no player exists, so it can be called repeatedly; url is kept for a later
     * rebuild.
     */
    fun releasePlayer() {
        if (player != null) {
            player?.pause()
            player?.release()
            player = null
        }
    }


    fun clearUrl() {
        url = null
    }

///hidden methods

    /**
     * Show loader on top of the video
     */
    private fun showProgressLoader() {
        // The visibility check stops repeated buffering events from restarting the spin animation.
        if (progresWheel.visibility != View.VISIBLE) {
            progresWheel.spin()
            progresWheel.visibility = View.VISIBLE
        }
    }

    /**
     * Hide loader on top of the video
     */
    private fun hideProgressLoader() {
        progresWheel.visibility = View.GONE
        progresWheel.stopSpinning()
    }


//PlayerEventListener
    override fun onPositionDiscontinuity(
        oldPosition: Player.PositionInfo, newPosition: Player.PositionInfo, @Player.DiscontinuityReason reason: Int
    ) {
        // Only jumps caused by a seek are reported, using the content position of the new
        // location.
        when (reason) {
            Player.DISCONTINUITY_REASON_SEEK -> mObserver?.onInitVideoDuration(
                newPosition.contentPositionMs, player?.duration!!, player?.isPlaying!!
            )
        }
    }

    override fun onPlaybackStateChanged(@Player.State state: Int) {
        AppLog.w(TAG, "onPlaybackStateChanged$state")
        // On end the duration is sent as both elapsed and total time; on ready the current
        // position is sent with the live isPlaying flag.
        when (state) {
            Player.STATE_ENDED -> {
                hideProgressLoader()
                mObserver?.onInitVideoDuration(player?.duration!!, player?.duration!!, true)
            }
            Player.STATE_BUFFERING -> showProgressLoader()
            // The player goes idle after an error: nothing loads any more.
            Player.STATE_IDLE -> hideProgressLoader()
            Player.STATE_READY -> {
                hideProgressLoader()
                mObserver?.onInitVideoDuration(
                    player?.currentPosition!!, player?.duration!!, player?.isPlaying!!
                )
            }
            else -> {
                //do nothing
            }
        }
    }

    override fun onIsPlayingChanged(isPlaying: Boolean) {
        // Once playback has ended the position is reported as equal to the duration, matching the
        // STATE_ENDED report.
        if (player?.playbackState == Player.STATE_ENDED) {
            mObserver?.onInitVideoDuration(player?.duration!!, player?.duration!!, true)
        } else {
            mObserver?.onInitVideoDuration(
                player?.currentPosition!!, player?.duration!!, isPlaying
            )
        }
    }

    override fun onPlayerError(error: ExoPlaybackException) {
        AppLog.w(TAG, "onPlaybackStateChanged" + error.message)
    }

    /**
     * Notifies the observer when the control bar of the player is shown or hidden
     */
    override fun onVisibilityChange(visibility: Int) {
        if (visibility == View.VISIBLE) {
            mObserver?.showODVideoPlayerControl()
        } else {
            mObserver?.hideODVideoPlayerControl()
        }
    }

    /**
     * The observer is told before the default dispatcher applies the change, and its result is
     * returned unchanged.
     */
    override fun dispatchSetPlayWhenReady(player: Player, playWhenReady: Boolean): Boolean {
        if (playWhenReady) {
            mObserver?.onVideoResumed()
        } else {
            mObserver?.onVideoPaused()
        }
        return super.dispatchSetPlayWhenReady(player, playWhenReady)
    }

    /**
     * Callback use to notify parent about ondemand video player state.
     */
    interface OnDemandVideoPlayerCallback {
        /**
         * Both times are milliseconds as read from the player; the show and hide methods have
         * empty defaults, so implementers may leave them out.
         */
        fun onInitVideoDuration(elapsedDuration: Long, videoDuration: Long, isPlaying: Boolean)
        fun showODVideoPlayerControl() {}
        fun hideODVideoPlayerControl() {}
        fun onVideoPaused()
        fun onVideoResumed()
    }


}
