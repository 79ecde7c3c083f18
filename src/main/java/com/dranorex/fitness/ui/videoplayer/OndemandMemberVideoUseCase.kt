/*
 * Plays one member's recorded video from activityUsers in a PlayerView with its controls hidden,
 * and reports start and stop to an optional listener, keyed by that member's user_id. Each call to
 * playStream releases the previous player and builds a new one, but only when a context and a
 * non-empty recording url are present. STATE_READY reports a start, while an end or an error
 * releases the player and reports a stop.
 */
package com.dranorex.fitness.ui.videoplayer

import android.content.Context
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ui.PlayerView
import com.dranorex.fitness.data.entity.activities.ActivityUsers

class OndemandMemberVideoUseCase(var activityUsers: ActivityUsers) : Player.EventListener {
    private var mListener: OndemandMemberVideoStatusListener? = null
    private var player: SimpleExoPlayer? = null
    fun setListener(listener: OndemandMemberVideoStatusListener?) {
        mListener = listener
    }

    fun playStream(mContext: Context?, mPlayerView: PlayerView, isPlaying: Boolean) {
        // The url is read before the release and the context check, so a null context or an empty
        // url still releases the current player.
        val video_url = activityUsers.ant_media_recording
        releasePlayer()
        if (mContext == null) return
        if (!video_url.isNullOrEmpty()) {
            player = SimpleExoPlayer.Builder(mContext).build()
            player?.addListener(this)
            mPlayerView.player = player
            mPlayerView.useController = false
            val mediaItem: MediaItem =
                MediaItem.fromUri(video_url)
            player?.setMediaItem(mediaItem)
            // Playback starts on its own once prepared only while the workout is playing.
            player?.playWhenReady = isPlaying
            player?.prepare()
        }
    }

    fun releasePlayer() {
        try {
            if (player != null) {
                player?.pause()
                player?.release()
                player = null
            }
        } catch (e: Exception) {
        }
    }

    override fun onPlaybackStateChanged(playbackState: Int) {
        when (playbackState) {
            // This runs on each change to READY, including after buffering, so the listener can
            // hear about a start more than once.
            Player.STATE_READY -> mListener?.onPlayStarted(activityUsers.user_id)
            // Both this callback and onPlayerStateChanged handle ENDED. releasePlayer sets player
            // to null, so whichever runs first reports the stop and the other sees null.
            Player.STATE_ENDED -> if (player != null) {
                releasePlayer()
                mListener?.onPlayStopped(activityUsers.user_id)
            }
        }
    }

    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        super.onPlayerStateChanged(playWhenReady, playbackState)
        if (playbackState == Player.STATE_ENDED && player != null) {
            releasePlayer()
            mListener?.onPlayStopped(activityUsers.user_id)
        }
    }

    fun resumePlayer() {
        try {
            player?.play()
        } catch (e: Exception) {
        }
    }

    fun pausePlayer() {
        try {
            player?.pause()
        } catch (e: Exception) {
        }
    }

    override fun onPlayerError(error: ExoPlaybackException) {
        super.onPlayerError(error)
        // An error releases the player and reports a stop, the same way as an end, so the listener
        // sees both as one outcome.
        releasePlayer()
        mListener?.onPlayStopped(activityUsers.user_id)
    }

    interface OndemandMemberVideoStatusListener {
        fun onPlayStopped(userId: String)
        fun onPlayStarted(userId: String)
    }
}
