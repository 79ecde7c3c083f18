/*
 * Shows on-demand member video tiles, each an ExoPlayer PlayerView inside a FrameLayout tagged
 * with the user id, in a LinearLayoutCompat. playVideo stores the map of
 * OndemandMemberVideoUseCase objects and replaces any existing tile for the user. init then labels
 * the tile and asks the use case to play into its PlayerView, starting in the state held by
 * isPlaying. pauseVideos and resumeVideos update isPlaying and forward the change to every player,
 * so tiles added later start in the matching state. The use case reports back through
 * onPlayStarted and onPlayStopped, which look up the tile by its tag and swap flMemberLayourLayout
 * with the PlayerView.
 */
package com.dranorex.fitness.ui.activity.ongoing.casting

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import com.google.android.exoplayer2.ui.PlayerView
import com.dranorex.fitness.R
import com.dranorex.fitness.data.entity.UserData
import com.dranorex.fitness.extention.hide
import com.dranorex.fitness.extention.show
import com.dranorex.fitness.extention.toCamelCase
import com.dranorex.fitness.ui.videoplayer.OndemandMemberVideoUseCase

/**
 * isPlaying is the shared play state handed to each new player when its tile is built.
 */
class OndemandMemberPlaylistContainer(
    private val userData: UserData?, private val containerView: LinearLayoutCompat?,
    private var playList: HashMap<String, OndemandMemberVideoUseCase>?,
    private var isPlaying: Boolean
) : OndemandMemberVideoUseCase.OndemandMemberVideoStatusListener {
    /**
     * The stored map is replaced even when it is null or empty, and in that case, or when userId
     * is null or empty, no tile is built.
     */
    fun playVideo(
        context: Context?,
        userId: String?,
        playList: HashMap<String, OndemandMemberVideoUseCase>?
    ) {
        this.playList = playList
        if (playList != null && playList.isNotEmpty()) {
            if (!userId.isNullOrEmpty()) {
                containerView?.show()
                playVideo(context, userId)
            }
        }
    }

    private fun playVideo(
        context: Context?,
        userId: String?
    ) {
        // Returns early when the map has no entry; an existing tile for the same user has its
        // player released before the view is removed.
        val memberVideo = playList?.get(userId) ?: return

        // Replace any tile already shown for this user
        val childEmbededView: FrameLayout? =
            containerView?.findViewWithTag(userId)
        if (childEmbededView != null) {
            memberVideo.releasePlayer()
            try {
                containerView?.removeView(childEmbededView)
            } catch (e: Exception) {
            }
        }

        val memberView = LayoutInflater.from(containerView?.context)
            .inflate(R.layout.layout_member_video_view_on_demand, null, false)
        // context must be non-null, because resources!! throws a NullPointerException otherwise.
        // Tiles have a fixed size of dimen_150dp by dimen_80dp, unlike live tiles, which are sized
        // from the screen width.
        val resources = context?.resources
        val width = resources!!.getDimension(R.dimen.dimen_150dp).toInt()
        val height = resources.getDimension(R.dimen.dimen_80dp).toInt()

        val layoutParams = LinearLayoutCompat.LayoutParams(width, height)
        // The tag keys the tile for removeVideo and for the status callbacks.
        memberView?.tag = userId
        layoutParams.setMargins(0, resources.getDimension(R.dimen.dimen_4dp).toInt(), 0, 0)
        memberView?.layoutParams = layoutParams
        containerView?.addView(memberView)

        init(context, memberView, memberVideo)
    }

    /**
     * Unlike the live container, this releases the player first and still removes any tile tagged
     * userId when the map has no entry for it.
     */
    fun removeVideo(userId: String?) {
        val memberVideo = playList?.get(userId)
        memberVideo?.releasePlayer()

        try {
            val childEmbededView: FrameLayout? =
                containerView?.findViewWithTag(userId)
            if (childEmbededView != null) {
                containerView?.removeView(childEmbededView)
            }

            // The play list still holds the entry being removed, if there is one.
            val size = playList?.size
            // If an entry exists and the size is 1, the container hides. If there is no entry,
            // only a null or empty map hides it, so a size of 1 leaves it shown.
            if (size == null || size <= (if (memberVideo != null) 1 else 0)) {
                containerView?.hide()
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Every player is released, then the container is cleared and hidden, and the map keeps all
     * its entries.
     */
    fun destoryMemberVideos() {
        if (!playList.isNullOrEmpty()) {
            for (memberVideo in playList!!.values) {
                memberVideo?.releasePlayer()
            }
        }
        try {
            containerView?.removeAllViews()
            containerView?.hide()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * isPlaying is set before the empty check, so a tile built later starts paused even when no
     * players exist yet.
     */
    fun pauseVideos() {
        isPlaying = false
        if (playList.isNullOrEmpty()) {
            return
        }

        for (memberVideo in playList!!.values) {
            memberVideo?.pausePlayer()
        }
    }

    fun resumeVideos() {
        isPlaying = true
        if (playList.isNullOrEmpty()) {
            return
        }

        for (memberVideo in playList!!.values) {
            memberVideo?.resumePlayer()
        }
    }

    /**
     * Labels the tile and starts its player; any exception is printed and otherwise ignored, so no
     * error state is shown.
     */
    private fun init(
        context: Context?,
        view: View?,
        membersVideoUseCase: OndemandMemberVideoUseCase?
    ) {
        if (view == null) {
            return
        }

        try {
            // As in the live container, two null ids compare equal, so such a tile is labelled
            // text_me.
            val isMe = membersVideoUseCase?.activityUsers?.user_id.equals(
                userData?.user_id
            )
            val memberName = view.findViewById<TextView>(
                R.id.tvMemberName
            )
            if (isMe) {
                memberName?.text = view.context.getString(R.string.text_me)
            } else {
                memberName?.text =
                    membersVideoUseCase?.activityUsers?.first_name?.toCamelCase()
            }

            // The listener is set before playStream so the first start event reaches
            // onPlayStarted.
            membersVideoUseCase?.setListener(this)
            val memberVideoView =
                view.findViewById<PlayerView>(R.id.memberVideoView)
            membersVideoUseCase?.playStream(context, memberVideoView, isPlaying)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Hides flMemberLayourLayout and shows the PlayerView of the tile tagged userId, looking the
     * tile up by the same tag both times.
     */
    override fun onPlayStarted(userId: String) {
        try {
            var childEmbededView: FrameLayout? =
                containerView?.findViewWithTag(userId)
            childEmbededView?.findViewById<FrameLayout>(R.id.flMemberLayourLayout)
                ?.hide()
            childEmbededView =
                containerView?.findViewWithTag(userId)
            childEmbededView?.findViewById<PlayerView>(R.id.memberVideoView)
                ?.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Reverses onPlayStarted by showing flMemberLayourLayout and hiding the PlayerView; unlike the
     * live container, the listener stays attached.
     */
    override fun onPlayStopped(userId: String) {
        try {
            var childEmbededView: FrameLayout? =
                containerView?.findViewWithTag(userId)
            childEmbededView?.findViewById<FrameLayout>(R.id.flMemberLayourLayout)
                ?.show()
            childEmbededView =
                containerView?.findViewWithTag(userId)
            childEmbededView?.findViewById<PlayerView>(R.id.memberVideoView)
                ?.hide()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
