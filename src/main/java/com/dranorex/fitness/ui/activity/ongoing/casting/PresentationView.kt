/*
 * Shows a workout session on a second screen as an Android Presentation dialog, bound to the
 * display of the MediaRouter's selected live-video route. Companion helpers check that route,
 * create and show a presentation on its display, and tear one down. The host screen pushes
 * everything in: coach video URLs, heart-rate, calorie, time and rank values, leaderboard rows and
 * member videos. Most setters do nothing unless the dialog is showing. The workout type string
 * picks the coach player, the member-video container and the members text, so setWorkoutType
 * should come before the calls that depend on it. Players, adapter and containers are built on
 * first use and set back to null on stop, so the next call builds fresh ones.
 */
package com.dranorex.fitness.ui.activity.ongoing.casting

import android.app.Presentation
import android.content.Context
import android.content.DialogInterface
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.media.MediaRouter
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Display
import android.view.SurfaceView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.widget.ImageViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.exoplayer2.ui.PlayerView
import com.dranorex.fitness.R
import com.dranorex.fitness.base.view.ProgressWheel
import com.dranorex.fitness.data.entity.UserData
import com.dranorex.fitness.data.entity.activities.ActivityBoardDataLocal
import com.dranorex.fitness.data.entity.activities.ActivityUsers
import com.dranorex.fitness.extention.hide
import com.dranorex.fitness.extention.loadGymLogo
import com.dranorex.fitness.extention.show
import com.dranorex.fitness.ui.activity.ongoing.membervideo.PlayLiveMemberVideoUseCase
import com.dranorex.fitness.ui.videoplayer.LiveVideoPlayer
import com.dranorex.fitness.ui.videoplayer.OndemandMemberVideoUseCase
import com.dranorex.fitness.ui.videoplayer.OndemandVideoPlayer
import com.dranorex.fitness.utill.AppLog
import com.dranorex.fitness.utill.Utility
import java.util.ArrayList
import java.util.HashMap

/**
 * A Presentation tied to one Display; both nullable arguments go straight to the platform
 * constructor.
 */
class PresentationView(context: Context?, display: Display?) : Presentation(context, display) {

    companion object {
        const val TAG = "PresentationW"

        /**
         * True only when the selected live-video route has a presentation display; a null router
         * gives false.
         */
        fun isCastingEnabled(mMediaRouter: MediaRouter?): Boolean {
            mMediaRouter ?: return false
            val route =
                    mMediaRouter.getSelectedRoute(MediaRouter.ROUTE_TYPE_LIVE_VIDEO)
            return route.presentationDisplay != null
        }

        /**
         * Returns the display name, or an empty string when the router, the route or its display
         * is missing.
         */
        fun getCastedDeviceName(mMediaRouter: MediaRouter?): String {
            mMediaRouter ?: return ""
            return mMediaRouter.getSelectedRoute(MediaRouter.ROUTE_TYPE_LIVE_VIDEO)?.presentationDisplay?.name
                    ?: ""
        }

        /**
         * A new presentation is built only when mPresentation is null and the route has a display.
         * Any non-null mPresentation gives null back, even after it has just been stopped for
         * being on another display. Example: a presentation on display A while the route now
         * points at B is dismissed and null is returned; a later call with null creates one on B.
         */
        fun startCasting(context: Context?, mMediaRouter: MediaRouter?, mPresentation: PresentationView?, listener: DialogInterface.OnShowListener, dismissListener: DialogInterface.OnDismissListener): PresentationView? {
            context ?: return null
            mMediaRouter ?: return null
            val route =
                    mMediaRouter.getSelectedRoute(MediaRouter.ROUTE_TYPE_LIVE_VIDEO)
            val presentationToShow = route?.presentationDisplay
            // A route with no display also differs from the current one, so losing the display
            // stops casting here too.
            if (mPresentation != null && mPresentation.display != presentationToShow) {
                PresentationView.stopCasting(mPresentation)
            }
            val presentationDisplay = route?.presentationDisplay
            if (mPresentation == null && presentationDisplay != null) {
                val pressView = PresentationView(context, presentationDisplay)
                // show() can throw if the target display has gone away. The exception is logged
                // and null is returned.
                try {
                    pressView.setOnShowListener(listener)
                    pressView.setOnDismissListener(dismissListener)
                    pressView.show()
                } catch (e: Exception) {
                    e.printStackTrace()
                    return null
                }
                return pressView
            }
            return null
        }

        /**
         * Each step has its own try, so a failure in one does not skip the rest. Dismiss runs last
         * because hideFriendsView returns early once the dialog is no longer showing.
         */
        fun stopCasting(mPresentation: PresentationView?) {
            try {
                mPresentation?.coachVideoPlayerLive?.clearUrl()
                mPresentation?.coachVideoPlayerLive?.releasePlayer()
                // Clearing the field lets a later playLiveWorkoutVideo build a fresh player.
                mPresentation?.coachVideoPlayerLive = null
            } catch (e: Exception) {

            }
            try {
                mPresentation?.coachVideoPlayerOndemand?.onDetach()
                mPresentation?.coachVideoPlayerOndemand?.clearUrl()
                mPresentation?.coachVideoPlayerOndemand?.releasePlayer()
                mPresentation?.coachVideoPlayerOndemand = null
            } catch (e: Exception) {

            }
            try {
                mPresentation?.hideFriendsView()
            } catch (e: Exception) {
            }
            try {
                mPresentation?.dismiss()
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Measured from the presentation display in onCreate and passed to the live member container.
     */
    private var displayMetrics: DisplayMetrics? = null
    var coachVideoPlayerOndemand: OndemandVideoPlayer? = null
    var coachVideoPlayerLive: LiveVideoPlayer? = null
    /**
     * Only "ON_DEMAND" is ever compared, so any other value takes the live branches.
     */
    private var mWorkoutType = "LIVE"
    /**
     * Only one of these two containers is used at a time, chosen by mWorkoutType.
     */
    private var oDMemberVideoContainer: OndemandMemberPlaylistContainer? = null
    private var liveMemberVideoContainerTv: LiveMemberPlaylistContainer? = null
    /**
     * Created and attached to the list on the first setData call.
     */
    private var mobileBoardAdapter: BoardAdapterTv? = null

    /**
     * Content and metrics come from the presentation display, not the phone's. The member video
     * strip starts hidden until playMemberVideo shows it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.presentation_view)
        displayMetrics = DisplayMetrics()
        display.getMetrics(displayMetrics)
        // getDimension gives pixels as a float, and toInt truncates them for the drawable's width
        // and height.
        val mDrawableFlame = Utility.getDrawable(context, R.drawable.ic_calories, resources.getDimension(R.dimen.dimen_22dp).toInt(), resources.getDimension(R.dimen.dimen_18dp).toInt())
        val llMembersVideoContainer = findViewById<LinearLayoutCompat>(R.id.llMembersVideoContainer)
        llMembersVideoContainer.hide()
        // Calories icon
        findViewById<TextView>(R.id.tvCaloreisPresentation)?.setCompoundDrawables(mDrawableFlame, null, null, null)
        findViewById<TextView>(R.id.tvTimeElapsed)?.typeface = Typeface.createFromAsset(context.assets, "font/Avenir-Black.ttf")
    }

    /**
     * Only logs; a display change does not rebuild any view or player.
     */
    override fun onDisplayChanged() {
        super.onDisplayChanged()
        AppLog.d(TAG, "onDisplayChanged")
    }

    fun getRecyclerView(): RecyclerView? = findViewById<RecyclerView>(R.id.rvBoardPresentation)

    /**
     * A null argument keeps the type set before.
     */
    fun setWorkoutType(workoutType: String?) {
        workoutType?.let {
            mWorkoutType = it
        }
    }

    /**
     * Needs the dialog showing and an owner activity. The URL is used only when the player is
     * first built, so switching streams needs stopLiveWorkoutVideo first.
     */
    fun playLiveWorkoutVideo(url: String) {
        if (isViewAttached() && ownerActivity != null) {
            if (coachVideoPlayerLive == null) {
                val videoView = findViewById<SurfaceView>(R.id.coachVideoViewLive)
                val progressWheel = findViewById<ProgressWheel>(R.id.progresWheel)
                coachVideoPlayerLive = LiveVideoPlayer(context, videoView, progressWheel)
                coachVideoPlayerLive?.initializePlayer(url)
            }
            // Runs on every call, swapping the casting message and overlay for the video surface.
            findViewById<SurfaceView>(R.id.coachVideoViewLive)?.show()
            findViewById<TextView>(R.id.tvVideoCastingMessagePresentation)?.hide()
            findViewById<View>(R.id.overlayView)?.hide()
        }
    }

    /**
     * Undoes playLiveWorkoutVideo. The player is released, the message and overlay come back, and
     * the field is cleared so the next play builds a new player.
     */
    fun stopLiveWorkoutVideo() {
        if (!isViewAttached()) {
            return
        }
        coachVideoPlayerLive?.clearUrl()
        coachVideoPlayerLive?.releasePlayer()

        val videoView = findViewById<SurfaceView>(R.id.coachVideoViewLive)
        videoView.hide()
        findViewById<ProgressWheel>(R.id.progresWheel)?.hide()
        findViewById<TextView>(R.id.tvVideoCastingMessagePresentation)?.show()
        findViewById<View>(R.id.overlayView)?.show()
        coachVideoPlayerLive = null
    }

    /**
     * elapsedTime and isWorkoutPaused matter only when the player is first built. Later calls just
     * hide the controls and show the view.
     */
    fun playOndemandWorkoutVideo(url: String, elapsedTime: Long, isWorkoutPaused: Boolean) {
        if (isViewAttached() && ownerActivity != null) {
            if (coachVideoPlayerOndemand == null) {
                val videoView = findViewById<PlayerView>(R.id.coachVideoViewOndemand)
                val progressWheel = findViewById<ProgressWheel>(R.id.progresWheel)
                coachVideoPlayerOndemand = OndemandVideoPlayer(context, videoView, progressWheel)
                coachVideoPlayerOndemand?.initializePlayer(url, elapsedTime, isWorkoutPaused)
            }
            coachVideoPlayerOndemand?.hideControllsOnPlayer()
            findViewById<PlayerView>(R.id.coachVideoViewOndemand).show()
            findViewById<TextView>(R.id.tvVideoCastingMessagePresentation)?.hide()
            findViewById<View>(R.id.overlayView)?.hide()
        }
    }

    fun stopOndemandWorkoutVideo() {
        // Release exoplayer
        coachVideoPlayerOndemand?.onDetach()
        coachVideoPlayerOndemand?.clearUrl()
        coachVideoPlayerOndemand?.releasePlayer()

        findViewById<PlayerView>(R.id.coachVideoViewOndemand).hide()
        findViewById<ProgressWheel>(R.id.progresWheel).hide()
        findViewById<TextView>(R.id.tvVideoCastingMessagePresentation)?.show()
        findViewById<View>(R.id.overlayView)?.show()
        coachVideoPlayerOndemand = null
    }

    /**
     * A null or non-positive count is written as 0. Example: 7 formats the string with 7, and -2
     * formats it with 0. The string resource differs for on-demand and live.
     */
    fun setMembersLive(members: Int?) {
        if (!isViewAttached())
            return

        val helpText = if (mWorkoutType == "ON_DEMAND")
            context.getString(R.string.text_total_users)
        else
            context.getString(R.string.text_members_live)
        if (members != null && members > 0) {
            findViewById<TextView>(R.id.tvMembersLivePresentation)?.text = String.format(helpText, members)
        } else {
            findViewById<TextView>(R.id.tvMembersLivePresentation)?.text = String.format(helpText, 0)
        }
    }

    fun setGymInfo(studioLogo: String?) {
        if (!isViewAttached()) {
            return
        }
        findViewById<ImageView>(R.id.ivStudioImagePresentation)?.loadGymLogo(studioLogo)
    }

    fun setActualHeartRate(heartRate: Int, gradientColor: Int) {
        if (!isViewAttached())
            return

        // A reading of zero or less leaves the last value, text color and heart tint unchanged.
        if (heartRate > 0) {
            findViewById<TextView>(R.id.tvActualPresentation)?.text = heartRate.toString()
            findViewById<TextView>(R.id.tvActualPresentation)?.setTextColor(gradientColor)
            findViewById<ImageView>(R.id.ivHeartPresentation)?.let {
                ImageViewCompat.setImageTintList(it, ColorStateList.valueOf(gradientColor))
            }
        }
    }

    fun setMaxHeartRate(currentMaxHR: Int, maxHeartRateColor: Int) {
        if (!isViewAttached())
            return

        // Written as given, with no range check, unlike the actual heart rate.
        findViewById<TextView>(R.id.tvMaxPresentation)?.text = currentMaxHR.toString()
        findViewById<TextView>(R.id.tvMaxPresentation)?.setTextColor(maxHeartRateColor)
    }

    fun setAverageHeartRate(avgHearRate: Int, avgHeartRateColor: Int) {
        if (!isViewAttached())
            return

        findViewById<TextView>(R.id.tvAveragePresentation)?.text = avgHearRate.toString()
        findViewById<TextView>(R.id.tvAveragePresentation)?.setTextColor(avgHeartRateColor)
    }

    fun setCalorieBurned(heartRate: String) {
        if (!isViewAttached())
            return

        // The string is written as is into the calories field.
        findViewById<TextView>(R.id.tvCaloreisPresentation)?.text = heartRate
    }

    fun setTimeElapsed(textToDisplay: String) {
        if (!isViewAttached())
            return

        findViewById<TextView>(R.id.tvTimeElapsed)?.text = textToDisplay
    }

    fun setRank(rank: Int?) {
        if (!isViewAttached())
            return

        // A null or non-positive rank shows "---".
        if (rank != null && rank > 0) {
            findViewById<TextView>(R.id.tvRankPresentation)?.text = rank.toString()
        } else {
            findViewById<TextView>(R.id.tvRankPresentation)?.text = "---"
        }
    }

    /**
     * The layout manager and adapter are attached once. Later calls only pass new rows, the users
     * map and the current workout type to the adapter.
     */
    fun setData(userData: UserData?, rankings: ArrayList<ActivityBoardDataLocal>?, usersMap: HashMap<String, ActivityUsers>?) {
        if (isViewAttached() && context != null) {
            if (mobileBoardAdapter == null) {
                mobileBoardAdapter = BoardAdapterTv()
                val linearLayoutManager = LinearLayoutManager(context)
                linearLayoutManager.orientation = RecyclerView.VERTICAL
                findViewById<RecyclerView>(R.id.rvBoardPresentation)?.layoutManager = linearLayoutManager
                findViewById<RecyclerView>(R.id.rvBoardPresentation)?.adapter = mobileBoardAdapter
            }
            mobileBoardAdapter?.setData(userData, rankings, usersMap, mWorkoutType)
        }
    }

    /**
     * Only the container for the current workout type is destroyed and cleared. Exceptions are
     * swallowed so teardown cannot fail.
     */
    fun hideFriendsView() {
        if (!isViewAttached())
            return
        try {
            if (mWorkoutType == "ON_DEMAND") {
                oDMemberVideoContainer?.destoryMemberVideos()
                val parent = findViewById<LinearLayoutCompat>(R.id.llMembersVideoContainer)
                parent?.hide()
                oDMemberVideoContainer = null
            } else {
                liveMemberVideoContainerTv?.destroyMemberVideos()
                val parent = findViewById<LinearLayoutCompat>(R.id.llMembersVideoContainer)
                parent?.hide()
                liveMemberVideoContainerTv = null
            }
        } catch (e: Exception) {
        }

    }

    /**
     * isPlaying reaches only the on-demand path, and the live path ignores it.
     */
    fun playMemberVideo(userData: UserData?, userId: String?, livePlaylist: HashMap<String, PlayLiveMemberVideoUseCase>?, odPlaylist: HashMap<String, OndemandMemberVideoUseCase>?, isPlaying: Boolean) {
        if (!isViewAttached())
            return

        try {
            if (mWorkoutType == "ON_DEMAND")
                playOndemnadMemberVideo(userData, odPlaylist, userId, isPlaying)
            else
                playLiveMemberVideo(userData, livePlaylist, userId)
        } catch (e: Exception) {

        }
    }

    /**
     * The container is built once with this userData, the member list view, the playlist and the
     * display metrics. Later calls only hand the new userId and playlist to playVideo.
     */
    private fun playLiveMemberVideo(userData: UserData?, memberPlayListLive: HashMap<String, PlayLiveMemberVideoUseCase>?, userId: String?) {
        val parent = findViewById<LinearLayoutCompat>(R.id.llMembersVideoContainer)
        parent.show()
        if (liveMemberVideoContainerTv == null) {
            liveMemberVideoContainerTv = LiveMemberPlaylistContainer(userData, findViewById<LinearLayoutCompat>(R.id.llMemberVideos), memberPlayListLive, displayMetrics)
        }
        liveMemberVideoContainerTv?.playVideo(context, userId, memberPlayListLive)
    }

    private fun playOndemnadMemberVideo(userData: UserData?, memberPlayListOD: HashMap<String, OndemandMemberVideoUseCase>?, userId: String?, isPlaying: Boolean) {
        val parent = findViewById<LinearLayoutCompat>(R.id.llMembersVideoContainer)
        parent.show()
        // This follows the same rule as the live container. The isPlaying flag is fixed when
        // the container is first created.
        if (oDMemberVideoContainer == null) {
            oDMemberVideoContainer = OndemandMemberPlaylistContainer(userData, findViewById<LinearLayoutCompat>(R.id.llMemberVideos), memberPlayListOD, isPlaying)
        }
        oDMemberVideoContainer?.playVideo(context, userId, memberPlayListOD)
    }

    /**
     * Runs without the showing check. Errors from the container are ignored.
     */
    fun stopMemberVideo(userId: String?) {
        try {
            if (mWorkoutType == "ON_DEMAND")
                oDMemberVideoContainer?.removeVideo(userId)
            else
                liveMemberVideoContainerTv?.removeVideo(userId)
        } catch (e: Exception) {
        }
    }

    /**
     * Acts only on the live coach player; on-demand playback is not touched.
     */
    fun syncCoachVideo() {
        if (!isViewAttached())
            return

        coachVideoPlayerLive?.syncCoachVideo()
    }

    //OD Interactions
    fun fastForwardVideo() {
        // These transport calls do nothing while no on-demand coach player exists.
        coachVideoPlayerOndemand?.seekForward()
    }

    /**
     * Member videos pause and resume together with the coach video.
     */
    fun pauseVideo() {
        coachVideoPlayerOndemand?.pausePlayer()
        oDMemberVideoContainer?.pauseVideos()
    }

    fun resumeVideo() {
        coachVideoPlayerOndemand?.resumePlayer()
        oDMemberVideoContainer?.resumeVideos()
    }

    fun rewindVideo() {
        coachVideoPlayerOndemand?.seekBackward()
    }

    fun seekVideo(pos: Long) {
        coachVideoPlayerOndemand?.seekToPosition(pos)
    }

    /**
     * Same as isShowing: false before show() and after dismiss().
     */
    fun isViewAttached(): Boolean = if (!isShowing) false else true
}
