/*
 * Binds a leaderboard of workout participants to RecyclerView rows, one row per entry in the
 * rankings list. Each row looks up its member in the users map by user_id. It styles the signed-in
 * user's row differently and fills in a heart-rate ring, a calorie count and a rank. Callers push
 * state through setData, setUserData, setWorkoutType and setTvCastingOrWebPreviewStatus; all but
 * setWorkoutType trigger a full rebind. When casting or web preview is on, each row shows a video
 * toggle, and taps on it reach the listener as tag or untag events chosen by playlist membership.
 */
package com.dranorex.fitness.ui.activity.ongoing.casting

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import coil.request.ImageRequest
import com.mikhaellopez.circularprogressbar.CircularProgressBar
import com.dranorex.fitness.R
import com.dranorex.fitness.data.entity.UserData
import com.dranorex.fitness.data.entity.activities.ActivityBoardDataLocal
import com.dranorex.fitness.data.entity.activities.ActivityUsers
import com.dranorex.fitness.extention.formattedCalorie
import com.dranorex.fitness.extention.getColorCompat
import com.dranorex.fitness.extention.getMaxHeartRate
import com.dranorex.fitness.extention.loadProfilePic
import com.dranorex.fitness.extention.loadProfilePicWithListener
import com.dranorex.fitness.extention.show
import com.dranorex.fitness.extention.toCamelCase
import com.dranorex.fitness.ui.activity.ongoing.membervideo.PlayLiveMemberVideoUseCase
import com.dranorex.fitness.ui.videoplayer.OndemandMemberVideoUseCase
import com.dranorex.fitness.utill.HeartbeatUtill
import com.dranorex.fitness.utill.Utility

/**
 * Both playlist maps are public and mutable; the adapter reads only their keys, so a member's
 * presence, not the stored value, decides the toggle's selected state and which event a tap sends.
 */
class BoardAdapterMobile(var liveMemberPlaylist: HashMap<String, PlayLiveMemberVideoUseCase>? = null,var ondemandMemberPlaylist: HashMap<String, OndemandMemberVideoUseCase>? = null ) :
    RecyclerView.Adapter<BoardAdapterMobile.BoardViewHolder>() {

    private var rankings: ArrayList<ActivityBoardDataLocal>? = null
    private var userData: UserData? = null
    private var mListener: BoardAdapterCastMobileOnItemClicklistener? = null
    private var isCastingOrWebPreviewEnabled = false
    private var usersMap: HashMap<String, ActivityUsers>? = null
    /**
     * Compared only against "ON_DEMAND"; any other value, including this default, takes the live
     * branches.
     */
    private var workoutType = "LIVE"

    fun setTvCastingOrWebPreviewStatus(isEnable: Boolean) {
        this.isCastingOrWebPreviewEnabled = isEnable
        notifyDataSetChanged()
    }

    fun setUserData(userData: UserData?) {
        this.userData = userData
        notifyDataSetChanged()
    }

    /**
     * A null argument is ignored and the previous type stays. No rebind happens here, so rows
     * already bound keep their old rank and toggle logic until the next notify.
     */
    fun setWorkoutType(workoutType: String?) {
        workoutType?.let {
            this.workoutType = it
        }
    }

    /**
     * Both references are stored as given and read at bind time, so changing those collections
     * later without another notify leaves visible rows stale.
     */
    fun setData(
        rankings: ArrayList<ActivityBoardDataLocal>?,
        usersMap: HashMap<String, ActivityUsers>?,
    ) {
        this.rankings = rankings
        this.usersMap = usersMap
        notifyDataSetChanged()
    }

    fun setListener(mListener: BoardAdapterCastMobileOnItemClicklistener) {
        this.mListener = mListener
    }

    /**
     * The row count follows rankings alone; an entry whose user_id is missing from usersMap still
     * gets a row, bound with a null member.
     */
    override fun getItemCount(): Int {
        return rankings?.size ?: 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BoardViewHolder {
        return BoardViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_view_board_mobile_land, parent, false)
        )
    }

    override fun onBindViewHolder(holder: BoardViewHolder, position: Int) {
        // Any exception while binding is caught and printed, so the row keeps whatever a recycled
        // holder showed before the failing step.
        try {
            var listItem: ActivityBoardDataLocal? = rankings?.get(position)
            val currentUser = usersMap?.get(listItem?.user_id)

            // If both user_ids are null, for example a missing member and no userData, this is
            // true and the row is styled as the signed-in user's.
            val currentUserSession = currentUser?.user_id == userData?.user_id
            val holderContext = holder.itemView.context
            val totalAttemptsYet = currentUser?.total_attempts_yet ?: 0
            // full opacity for members still in the workout, half opacity for members who left
            if (currentUserSession) {
                holder.itemView.alpha = 1f
                holder.itemView.setBackgroundResource(R.drawable.background_ffffff)
                holder.tvUserFirstName.setTextColor(holderContext.getColorCompat(R.color.color_000000))
                holder.tvCaloriesBurned.setTextColor(holderContext.getColorCompat(R.color.color_000000))
                holder.tvRank.setTextColor(holderContext.getColorCompat(R.color.color_000000))
                holder.ivVideoSwitch.setImageResource(R.drawable.selector_play_video_red)
                setCurrentUserName(holder.tvUserFirstName, totalAttemptsYet)
            } else {
                val isLeftUser = isLeftWoorkout(currentUser)
                holder.itemView.alpha = if (isLeftUser) 0.5f else 1f
                // Resetting to 0 removes the white background a recycled holder may still carry
                // from the signed-in user's row.
                holder.itemView.setBackgroundResource(0)
                holder.tvUserFirstName.setTextColor(holderContext.getColorCompat(R.color.color_white_with_light_theme_compatibility))
                holder.tvCaloriesBurned.setTextColor(holderContext.getColorCompat(R.color.color_white_with_light_theme_compatibility))
                holder.tvRank.setTextColor(holderContext.getColorCompat(R.color.color_white_with_light_theme_compatibility))
                holder.ivVideoSwitch.setImageResource(R.drawable.selector_play_video)
                setMemberName(currentUser, holder.tvUserFirstName,totalAttemptsYet)
            }

            if (currentUser?.profile_pic_thumb.isNullOrEmpty()) {
                holder.ivUser.loadProfilePic(R.drawable.ic_user_placeholder)
            } else {
                holder.ivUser.loadProfilePicWithListener(
                    currentUser?.profile_pic_thumb,
                    object : ImageRequest.Listener {
                        override fun onError(request: ImageRequest, throwable: Throwable) {
                            // On a load error the thumb is cleared on the shared ActivityUsers
                            // object, so the next bind of this member takes the placeholder branch
                            // instead of retrying the URL.
                            currentUser?.profile_pic_thumb = null
                        }
                    })
            }

            holder.circularProgressBar.show()
            setHearRate(currentUser, listItem, holder.circularProgressBar, currentUserSession)
            setCalories(listItem, holder.tvCaloriesBurned)

            // On-demand rows show the entry's own rank field, while live rows use list order, so
            // position 0 shows "1".
            if (workoutType == "ON_DEMAND") {
                holder.tvRank.text = (listItem?.rank).toString()
            } else {
                holder.tvRank.text = (position + 1).toString()
            }
            if (isCastingOrWebPreviewEnabled) {
                val enableMemberVideoState = isMemberVideoEnable(currentUser)
                holder.ivVideoSwitch.isSelected = enableMemberVideoState

                // A member already in the playlist keeps a visible toggle even when video_stream
                // is false, so they can still be untagged.
                if(enableMemberVideoState){
                 holder.ivVideoSwitch.visibility = View.VISIBLE
                }else{
                    holder.ivVideoSwitch.visibility = if(currentUser?.video_stream == true) View.VISIBLE else View.GONE }

                // The lambda captures this bind's currentUser; every bind replaces it, so a
                // recycled row never fires for the member it showed before.
                holder.ivVideoSwitch.setOnClickListener {
                    onClickVideoSwitch(currentUser, holder.ivVideoSwitch)
                }
            } else {
                holder.ivVideoSwitch.visibility = View.GONE
                holder.ivVideoSwitch.setOnClickListener(null)
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Membership is checked by user_id key only, and a null user_id always gives false. Which map
     * is consulted follows workoutType.
     */
    private fun isMemberVideoEnable(board: ActivityUsers?): Boolean {
        if (workoutType == "ON_DEMAND") {
            val key = board?.user_id
            return key != null && ondemandMemberPlaylist?.containsKey(key) == true
        }
        val key = board?.user_id
        return key != null && liveMemberPlaylist?.containsKey(key) == true
    }

    private fun isLeftWoorkout(board: ActivityUsers?): Boolean {
        // Calling equals on a null receiver yields false here, so a member missing from usersMap
        // is not dimmed as having left.
        return board?.user_status_in_activity.equals("ENDED")
    }

    /**
     * Zero attempts shows just the localized "me" string; with 3 attempts it shows that string
     * followed by " x 3".
     */
    private fun setCurrentUserName(tvUserFirstName: TextView, totalAttemptsYet: Int) {
        if (totalAttemptsYet < 1) {
            tvUserFirstName.text = tvUserFirstName.context.getString(R.string.text_me)
        } else {
            tvUserFirstName.text = "${tvUserFirstName.context.getString(R.string.text_me)} x $totalAttemptsYet"
        }

    }

    /**
     * With attempts, a trimmed name longer than 8 characters is cut to its first 7, so
     * "Alexandria" with 2 attempts becomes "Alexand x 2". A name of exactly 8 characters is kept
     * whole. With no attempts, the full name is camel-cased and never truncated.
     */
    private fun setMemberName(currentUser: ActivityUsers?, tvUserFirstName: TextView, totalAttemptsYet: Int) {
        if (totalAttemptsYet < 1) {
            tvUserFirstName.text = currentUser?.first_name?.toCamelCase()
            }
            else{
            var text = currentUser?.first_name?.trim()
            text = if (text.isNullOrEmpty() || (text.length <= 8)) text else text.substring(0,7)
            tvUserFirstName.text = "$text x $totalAttemptsYet"

        }
    }

    private fun setHearRate(
        board: ActivityUsers?,
        listItem: ActivityBoardDataLocal?,
        circularProgressBar: CircularProgressBar,
        currentUserSession: Boolean,
    ) {
        // The member's average rate is preferred; below 1 (unset or zero) it falls back to the
        // board entry's heartrate, and then to 0.
        var avghearRate = board?.avg_heart_rate ?: 0.0
        if (avghearRate < 1) {
            avghearRate = listItem?.heartrate?.toDouble() ?: 0.0
        }
        // Without an age, the ring's maximum defaults to 180.
        val maxHeartRate = board?.age?.getMaxHeartRate() ?: 180
        val hrColor =
            HeartbeatUtill.getHeartBeatColor(circularProgressBar.context, maxHeartRate.toDouble(), avghearRate.toInt())
        circularProgressBar.progressMax = maxHeartRate.toFloat()
        // The signed-in user's ring is blanked when their profile is not public. A rate below 50
        // also gives an empty, colorless ring. Otherwise progress is the rate against the max, so
        // 120 with a max of 180 fills two thirds.
        if (currentUserSession && userData?.is_profile_public == false) {
            circularProgressBar.progressBarColor = 0
            circularProgressBar.progress = 0f
        } else if (avghearRate < 50) {
            circularProgressBar.progressBarColor = 0
            circularProgressBar.progress = 0f
        } else {
            circularProgressBar.progressBarColor = hrColor
            circularProgressBar.progress = avghearRate.toFloat()
        }
    }

    private fun setCalories(listItem: ActivityBoardDataLocal?, tvCaloriesBurned: TextView) {
        val caloriesburnt = listItem?.calories_burnt
        // Null calories show "0"; any other value goes through the formattedCalorie extension.
        if (caloriesburnt == null) {
            tvCaloriesBurned.text = "0"
        } else {
            tvCaloriesBurned.text = "${caloriesburnt.formattedCalorie()}"
        }
    }

    /**
     * An offline tap shows a toast and stops. An online tap also stops when preventMultipleClicks
     * returns false. Otherwise the event sent is the opposite of current membership: a member
     * already in the matching playlist gets untagged, an absent one gets tagged.
     */
    private fun onClickVideoSwitch(currentUser: ActivityUsers?, ivVideoSwitchSmall: ImageView) {
        var context = ivVideoSwitchSmall.context
        val isOnline = Utility.isNetworkAvailable(context)
        if(!isOnline){
            Toast.makeText(context,R.string.error_internet_not_connected_error,Toast.LENGTH_SHORT).show()
            return
        }else{
            if(!Utility.preventMultipleClicks()){
                return
            }
        }
        if (workoutType == "ON_DEMAND") {
            var key = currentUser?.user_id
            val isOndemandVideoEnabled = key != null && ondemandMemberPlaylist?.containsKey(key) == true
            if (isOndemandVideoEnabled) {
                mListener?.onItemClickUntagOndemandMemberVideo(currentUser)
            } else {
                mListener?.onItemClickTagOndemandMemberVideo(currentUser)
            }
        }else {


            var key = currentUser?.user_id
            //workout type == live
            val isLiveVideoEnabled = key != null && liveMemberPlaylist?.containsKey(key) == true
            if (isLiveVideoEnabled) {
                mListener?.onItemClickUntagLiveMemberVideo(currentUser)
            } else {
                mListener?.onItemClickTagLiveMemberVideo(currentUser)
            }
        }

        // Only visibility is updated here, from video_stream. The selected state follows the
        // playlist maps, which change only on a later rebind after the listener has acted.
        ivVideoSwitchSmall.visibility = if(currentUser!!.video_stream) View.VISIBLE else View.GONE
    }

    /**
     * Returns the index of the first ranking whose user_id equals the signed-in user's, or -1 when
     * none matches. Returns null only when rankings itself is null.
     */
    fun getCurrentUserSessionPosition(): Int? {
        return rankings?.let { currentList ->
            currentList.mapIndexed { index, activityUsers -> index to activityUsers.user_id }
                .firstOrNull { (_, userId) -> userId == userData?.user_id }
                ?.first ?: -1
        }
    }

    /**
     * Child views are looked up once per holder. The init block sets a calorie icon as the text's
     * left compound drawable, sized from the 12dp and 10dp dimension resources.
     */
    class BoardViewHolder(root: View) : RecyclerView.ViewHolder(root) {
        val ivUser = root.findViewById<ImageView>(R.id.ivUser)
        val ivVideoSwitch = root.findViewById<ImageView>(R.id.ivVideoSwitch)
        val tvUserFirstName = root.findViewById<TextView>(R.id.tvUserFirstName)
        val tvCaloriesBurned = root.findViewById<TextView>(R.id.tvCaloriesBurned)
        val tvRank = root.findViewById<TextView>(R.id.tvRank)
        val circularProgressBar = root.findViewById<CircularProgressBar>(R.id.circularProgressBar)

        init {
            val context = root.context
            val drawableVideoSource = Utility.getDrawable(
                context, R.drawable.ic_calories,
                context.resources.getDimension(R.dimen.dimen_12dp).toInt(),
                context.resources.getDimension(R.dimen.dimen_10dp).toInt()
            )
            tvCaloriesBurned.setCompoundDrawables(drawableVideoSource, null, null, null)
        }
    }

    /**
     * Each accepted tap calls exactly one of these. The user argument can be null when the row's
     * user_id is missing from usersMap.
     */
    interface BoardAdapterCastMobileOnItemClicklistener {
        fun onItemClickTagLiveMemberVideo(user: ActivityUsers?)
        fun onItemClickUntagLiveMemberVideo(user: ActivityUsers?)
        fun onItemClickTagOndemandMemberVideo(user: ActivityUsers?)
        fun onItemClickUntagOndemandMemberVideo(user: ActivityUsers?)
    }
}
