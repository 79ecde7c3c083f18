/*
 * Plays the video URL carried in its intent through an OndemandVideoPlayer. initView builds the
 * player, or finishes when the extra is missing. Lifecycle methods then rebuild the player from
 * its stored url and release it: on start and stop for API 24 and above, on resume and pause below
 * that.
 */
package com.dranorex.fitness.ui.videoplayer

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import com.google.android.exoplayer2.ui.PlayerView
import com.dranorex.fitness.R
import com.dranorex.fitness.base.view.BaseActivity
import com.dranorex.fitness.base.view.ProgressWheel
import com.dranorex.fitness.base.viewmodel.BaseViewModel

class VideoPlayerActivity : BaseActivity<BaseViewModel<*>>() {

    companion object {
        const val KEY_VIDEO_URL = "KEY_VIDEO_URL"
        /**
         * Puts coachvideo under KEY_VIDEO_URL, the extra initView reads back.
         */
        fun getIntent(context: Context, coachvideo: String): Intent {
            val intent = Intent(context, VideoPlayerActivity::class.java)
            intent.putExtra(KEY_VIDEO_URL, coachvideo)
            return intent
        }
    }

    private var player: OndemandVideoPlayer? = null

    override fun getLayout(): Int = R.layout.activity_video_player

    override fun setScreenTitle(title: String?) {

    }

    override fun initView(savedInstanceState: Bundle?) {
        // Without the extra the activity closes, leaving player null so every later lifecycle call
        // does nothing.
        if (intent != null && intent.hasExtra(KEY_VIDEO_URL)) {
            player = OndemandVideoPlayer(
                this,
                findViewById<PlayerView>(R.id.coachVideoView),
                findViewById<ProgressWheel>(R.id.progresWheel)
            )
            player?.initializePlayer(intent?.getStringExtra(KEY_VIDEO_URL), 0, false)
        } else {
            finish()
        }
    }


    override fun onStart() {
        super.onStart()
        // Each start rebuilds the player at position 0, so the video restarts from the beginning
        // after coming back from the background; the player built in initView is released by this
        // call.
        if (Build.VERSION.SDK_INT >= 24) {
            player?.initializePlayer(player?.url, 0, false)
        }
    }

    override fun onResume() {
        super.onResume()
        // Below API 24 the rebuild waits for resume, paired with the release in onPause.
        if (Build.VERSION.SDK_INT < 24) {
            player?.initializePlayer(player?.url, 0, false)
        }
    }

    override fun onPause() {
        super.onPause()
        if (Build.VERSION.SDK_INT < 24) {
            player?.releasePlayer()
        }
    }

    override fun onStop() {
        super.onStop()
        // Pairs with the rebuild in onStart for API 24 and above.
        if (Build.VERSION.SDK_INT >= 24) {
            player?.releasePlayer()
        }
    }
}
