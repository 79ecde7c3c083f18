/*
 * Shows live WebRTC video tiles for members inside a LinearLayoutCompat, one tile per user id,
 * each tagged with that id. playVideo stores the map of PlayLiveMemberVideoUseCase objects and
 * builds a tile for one user. The tile is inflated, sized, added to the container and handed to
 * its use case, which renders into the tile's SurfaceViewRenderer. The use case reports back
 * through the PlayVideoStreamStatusListener callbacks, which find the tile again by its tag and
 * switch it between loading, playing and error states. removeVideo and destroyMemberVideos take
 * tiles down and stop streams, but no code here adds entries to or removes entries from the map.
 */
package com.dranorex.fitness.ui.activity.ongoing.casting

import android.content.Context
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import com.dranorex.fitness.R
import com.dranorex.fitness.data.entity.UserData
import com.dranorex.fitness.extention.hide
import com.dranorex.fitness.extention.show
import com.dranorex.fitness.extention.toCamelCase
import com.dranorex.fitness.ui.activity.ongoing.membervideo.PlayLiveMemberVideoUseCase
import org.webrtc.SurfaceViewRenderer

/**
 * userData.user_id is compared with each member's id to label that member's tile text_me, and
 * displayMetrics sets the tile width when its width is positive.
 */
class LiveMemberPlaylistContainer(
    private val userData: UserData?, private val containerView: LinearLayoutCompat?,
    private var membervideoLiveList: HashMap<String, PlayLiveMemberVideoUseCase>?,
    private val displayMetrics: DisplayMetrics?
) : PlayLiveMemberVideoUseCase.PlayVideoStreamStatusListener {
    /**
     * The stored map is replaced even when playlist is null or empty; in that case no tile is
     * built and the container keeps its current visibility, as it also does when userId is null or
     * empty.
     */
    fun playVideo(
        context: Context?,
        userId: String?,
        playlist: HashMap<String, PlayLiveMemberVideoUseCase>?
    ) {
        membervideoLiveList = playlist
        if (playlist != null && playlist.isNotEmpty()) {
            if (!userId.isNullOrEmpty()) {
                containerView?.show()
                inflateChildView(context, userId)
            }
        }
    }

    /**
     * Nothing happens unless the stored map has an entry for userId. The tile is removed before
     * the stream is stopped, and stopStream runs outside the try, so an exception from it reaches
     * the caller.
     */
    fun removeVideo(userId: String?) {
        val memberVideo = membervideoLiveList?.get(userId) ?: return

        try {
            val childEmbededView: ConstraintLayout? =
                containerView?.findViewWithTag(userId)
            if (childEmbededView != null) {
                containerView?.removeView(childEmbededView)
            }

            // The map is not updated here, so it still counts the member being removed: with 2
            // entries the container stays visible, and with 1 it is hidden.
            val size = membervideoLiveList?.size
            if (size == null || size <= 1) {
                containerView?.hide()
            }
        } catch (e: Exception) {
        }

        memberVideo.stopStream()
    }

    /**
     * Returns early when the map has no entry for userId, so a tile only exists for a member with
     * a use case.
     */
    private fun inflateChildView(
        context: Context?,
        userId: String?
    ) {
        val memberVideo = membervideoLiveList?.get(userId) ?: return

        // Replace any tile already shown for this user
        val childEmbededView: ConstraintLayout? =
            containerView?.findViewWithTag(userId)
        // Stopping and removing run in separate try blocks so a failure in one does not skip the
        // other.
        if (childEmbededView != null) {
            try {
                memberVideo.stopStream()
            } catch (e: Exception) {
            }
            try {
                containerView?.removeView(childEmbededView)
            } catch (e: Exception) {
            }
        }

        // The view is inflated without a parent, so the layout params are set explicitly below
        // before it is added.
        val memberView = LayoutInflater.from(containerView?.context)
            .inflate(R.layout.layout_member_video_view, null, false)

        // With a null context or null resources the tile is inflated but never added or started.
        if (context != null) {
            val resources = context.resources
            if (resources != null) {
                // Width is one sixth of the screen width when metrics are usable, for example 1080
                // px gives 180 px; otherwise it is dimen_150dp.
                val width =
                    if (displayMetrics != null && displayMetrics.widthPixels > 0) {
                        val width = displayMetrics.widthPixels
                        width / 6
                    } else {
                        resources.getDimension(R.dimen.dimen_150dp).toInt()
                    }

                val layoutParams = LinearLayoutCompat.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT)
                // The tag is the key that removeVideo, showError and the status callbacks pass to
                // findViewWithTag, so callback ids must equal this userId to reach the tile.
                memberView?.tag = userId
                layoutParams.setMargins(0, resources.getDimension(R.dimen.dimen_4dp).toInt(), 0, 0)
                memberView?.layoutParams = layoutParams
                containerView?.addView(memberView)

                setUserDetailAndPlayVideo(memberView, memberVideo)
            }
        }
    }

    private fun setUserDetailAndPlayVideo(
        view: View?,
        membersVideoUseCaseLive: PlayLiveMemberVideoUseCase?
    ) {
        if (view == null) {
            return
        }

        try {
            // String?.equals treats two nulls as equal, so a member with no user_id is labelled
            // text_me when userData or its user_id is also null.
            val isMe = membersVideoUseCaseLive?.activityUsers?.user_id.equals(
                userData?.user_id
            )
            val memberName = view.findViewById<TextView>(
                R.id.tvMemberName
            )
            if (isMe) {
                memberName?.text = view.context.getString(R.string.text_me)
            } else {
                memberName?.text =
                    membersVideoUseCaseLive?.activityUsers?.first_name?.toCamelCase()
            }

            // The loader is shown and the listener attached before playStream, so onPlayStarted
            // can hide flMemberLayourLayout once video arrives.
            showLoader(view)
            membersVideoUseCaseLive?.setListener(this)
            val memberVideoView =
                view.findViewById<SurfaceViewRenderer>(R.id.memberVideoView)
            memberVideoView.setZOrderMediaOverlay(true)
            memberVideoView?.setZOrderOnTop(true)
            membersVideoUseCaseLive?.playStream(memberVideoView)
        } catch (e: Exception) {
            e.printStackTrace()
            // Any failure during setup marks the tile tagged with the member's user_id as
            // Disconnected.
            showError(membersVideoUseCaseLive?.activityUsers?.user_id)
        }
    }

    /**
     * Each stream is stopped in its own try so one failure does not leave the rest running, and
     * the map keeps all its entries afterwards.
     */
    fun destroyMemberVideos() {
        if (!membervideoLiveList.isNullOrEmpty()) {
            for (memberVideo in membervideoLiveList!!.values) {
                if (memberVideo != null) {
                    try {
                        memberVideo.stopStream()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
        try {
            containerView?.removeAllViews()
            containerView?.hide()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun showLoader(view: View?) {
        try {
            view?.findViewById<FrameLayout>(R.id.flMemberLayourLayout)?.show()
            view?.findViewById<ProgressBar>(R.id.pbMemberVideo)?.show()
            view?.findViewById<TextView>(R.id.tvMemberVideoErrorMsg)?.hide()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Shows flMemberLayourLayout with the text Disconnected in place of the progress bar; this
     * does nothing if no tile carries mStreamId as its tag.
     */
    private fun showError(mStreamId: String?) {
        try {
            val childEmbededView =
                containerView?.findViewWithTag<ConstraintLayout?>(mStreamId)
            childEmbededView?.findViewById<FrameLayout>(R.id.flMemberLayourLayout)?.show()
            childEmbededView?.findViewById<ProgressBar>(R.id.pbMemberVideo)?.hide()
            val tvMemberVideoErrorMsg =
                childEmbededView?.findViewById<TextView>(R.id.tvMemberVideoErrorMsg)
            tvMemberVideoErrorMsg?.show()
            tvMemberVideoErrorMsg?.text = "Disconnected"
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun removeListener(userId: String?) {
        val memberVideo = membervideoLiveList?.get(userId) ?: return
        memberVideo.setListener(null)
    }

    /**
     * Hiding flMemberLayourLayout uncovers the video once playback begins.
     */
    override fun onPlayStarted(mStreamId: String) {
        try {
            val childEmbededView =
                containerView?.findViewWithTag<ConstraintLayout?>(mStreamId)
            childEmbededView?.findViewById<FrameLayout>(R.id.flMemberLayourLayout)
                ?.hide()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Stop, error and missing-stream events all leave the tile in place showing Disconnected and
     * detach this listener from that use case, so no later events for it arrive here; the tile
     * goes away only through removeVideo or destroyMemberVideos.
     */
    override fun onPlayStopped(mStreamId: String) {
        showError(mStreamId)
        removeListener(mStreamId)
    }

    override fun onPlayError(mStreamId: String) {
        showError(mStreamId)
        removeListener(mStreamId)
    }

    override fun onNoStreamExistsToPlay(mStreamId: String) {
        showError(mStreamId)
        removeListener(mStreamId)
    }
}
