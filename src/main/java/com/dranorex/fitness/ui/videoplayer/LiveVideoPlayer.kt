/*
 * Plays a live stream through an IVS Player drawn onto the given SurfaceView, with the
 * ProgressWheel shown while a load is under way. initializePlayer releases any earlier player,
 * builds a new one, attaches the listener and the current surface, then loads the url. From then
 * on the listener's state callbacks drive playback: READY plays, ENDED and errors reload the same
 * url, and a detached or hidden view releases the player. The SurfaceHolder callbacks keep the
 * player's surface in step with the view, and syncCoachVideo reloads the stream when no metadata
 * has arrived for ten seconds.
 */
package com.dranorex.fitness.ui.videoplayer

import android.content.Context
import android.net.Uri
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import com.amazonaws.ivs.player.Cue
import com.amazonaws.ivs.player.MediaPlayer
import com.amazonaws.ivs.player.Player
import com.amazonaws.ivs.player.Player.State
import com.amazonaws.ivs.player.PlayerException
import com.amazonaws.ivs.player.Quality
import com.amazonaws.ivs.player.ViewUtil
import com.dranorex.fitness.base.view.ProgressWheel
import com.dranorex.fitness.utill.AppLog
import java.nio.ByteBuffer
import java.util.concurrent.TimeUnit

class LiveVideoPlayer(
    private val context: Context,
    private var sufaceView: SurfaceView?,
    private var progresWheel: ProgressWheel
) : SurfaceHolder.Callback {
    private var player: Player? = null
    private var url : String? = null
    /**
     * Time of the last metadata event or sync reload; syncCoachVideo measures its ten-second gap
     * from here.
     */
    private var time = System.currentTimeMillis()

    init {
        sufaceView?.holder?.addCallback(this)
    }

    fun updateScreenSize(width: Int, height: Int) {
        ViewUtil.setLayoutParams(sufaceView, width, height)
    }


    /**
     * All playback decisions after a load are made here, so the player reacts to its own state
     * rather than to caller timing.
     */
    var mPlListener: Player.Listener = object : Player.Listener() {
        override fun onStateChanged(state: State) {
            AppLog.w("LiveVideoPlayer.onStateChanged",state.name)
            if (sufaceView == null) {
                return
            } else {

                // A view that has left the window means the screen is gone, so the player is
                // released instead of acting on the new state.
                if (sufaceView?.isAttachedToWindow == false) {
                    releasePlayer()
                    return
                }
            }

            when (state) {
                State.READY -> {
                    playVideo();
                }
                State.IDLE -> {
                    hideLoader()
                }
                State.PLAYING -> {
                    hideLoader()
                }

                State.BUFFERING -> {
                }
                // Reloading on ENDED makes a finished live stream start loading again, with the
                // loader shown, instead of stopping.
                State.ENDED -> {
                    loadVideo()
                }
                else -> {
                }
            }
        }

        override fun onCue(cue: Cue) {
            AppLog.w("LiveVideoPlayer","onCue")
        }

        override fun onDurationChanged(l: Long) {
            AppLog.w("LiveVideoPlayer.onDurationChanged",l.toString())
        }

        override fun onError(e: PlayerException) {
            AppLog.e("LiveVideoPlayer.onError",e.errorMessage)
            // An error is handled the same way as ENDED: the url is loaded again.
            loadVideo()
        }

        override fun onRebuffering() {
            AppLog.w("LiveVideoPlayer","onRebuffering")
        }

        override fun onSeekCompleted(l: Long) {
            AppLog.w("LiveVideoPlayer","onSeekCompleted")
            playVideo()
        }

        override fun onVideoSizeChanged(width: Int, height: Int) {
            AppLog.w("LiveVideoPlayer","onVideoSizeChanged")
        }

        override fun onQualityChanged(quality: Quality) {
            AppLog.w("LiveVideoPlayer","onQualityChanged")
        }

        override fun onMetadata(mediaType: String, data: ByteBuffer) {
            AppLog.w("LiveVideoPlayer","onMetadata")
            // Each metadata arrival resets the sync timer, so syncCoachVideo reloads only after
            // metadata has stopped.
            time = System.currentTimeMillis()
        }
    }

    fun initializePlayer(url: String?) {
        // Releasing first keeps an earlier player from staying alive with this listener still
        // attached.
        releasePlayer()
        this.url = url
        player = Player.Factory.create(context)
        player?.addListener(mPlListener)
        // The surface may not exist yet; surfaceCreated hands it over once it does.
        player?.setSurface(sufaceView?.holder?.surface)
        loadVideo()
    }

    /**
     * checks if the 10 seconds elapsed and refresh the video
     */
    fun syncCoachVideo() {
        val currentTimeInMillis = System.currentTimeMillis()
        // Both times are cut to whole seconds before subtracting, so 12.9 s and 22.1 s give 22 −
        // 12 = 10 and a reload after only 9.2 s.
        var diff =  TimeUnit.MILLISECONDS.toSeconds(currentTimeInMillis) - TimeUnit.MILLISECONDS.toSeconds(time)
        if (diff >= 10) {
            // releasePlayer clears url, so a released player is never reloaded here.
            if (!url.isNullOrEmpty()) {
                loadVideo()
                time = System.currentTimeMillis()
            }
        }
    }

    fun loadVideo() {
        showLoader()
        (player as? MediaPlayer)?.setRebufferToLive(true)
        player?.load(Uri.parse(url))
    }

    fun playVideo() {

        hideLoader()
        if (sufaceView == null) {
            releasePlayer()
        } else {
            // Playback starts only while the view is visible; a hidden or missing view releases
            // the player instead.
            if (sufaceView?.visibility== View.VISIBLE){
                player?.play()
            } else {
                releasePlayer()
            }
        }
    }

    fun pauseVideo() {
        player?.pause()
    }

    fun releasePlayer() {
        // The listener is removed before release, so the released player sends no more callbacks
        // to this object.
        pauseVideo()
        clearUrl()
        player?.removeListener(mPlListener)
        player?.release()
        player = null
    }

    fun clearUrl(){
        url = null
    }

    private fun showLoader() {
        // The check keeps repeated loads from restarting a wheel that is already spinning.
        if (progresWheel.visibility != View.VISIBLE) {
            progresWheel.spin()
            progresWheel.visibility = View.VISIBLE
        }
    }

    private fun hideLoader() {
        progresWheel.visibility = View.GONE
        progresWheel.stopSpinning()
    }


    override fun surfaceCreated(holder: SurfaceHolder) {
        player?.setSurface(holder.surface)
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {

    }

    /**
     * The player stops drawing onto the destroyed surface; surfaceCreated attaches the new one.
     */
    override fun surfaceDestroyed(holder: SurfaceHolder) {
        player?.setSurface(null)
    }

}
