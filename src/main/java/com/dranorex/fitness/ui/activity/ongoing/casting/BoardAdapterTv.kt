/*
 * Renders one leaderboard row per ranking entry for the TV casting screen. setData stores the
 * rankings, the user lookup map, the signed-in user and the workout type, then triggers a full
 * rebind. onBindViewHolder finds each row's user in the map by the ranking's user_id and
 * highlights the signed-in user's row. Each row shows a heart-rate ring scaled to the user's
 * maximum heart rate, a rank, a calorie count and a profile picture. The four fields are written
 * only by setData and read on every bind.
 */
package com.dranorex.fitness.ui.activity.ongoing.casting

import android.annotation.SuppressLint
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import coil.request.ImageRequest

import com.mikhaellopez.circularprogressbar.CircularProgressBar
import com.dranorex.fitness.R
import com.dranorex.fitness.data.entity.UserData
import com.dranorex.fitness.data.entity.activities.ActivityBoardDataLocal
import com.dranorex.fitness.data.entity.activities.ActivityUsers
import com.dranorex.fitness.extention.getColorCompat
import com.dranorex.fitness.extention.formattedCalorie
import com.dranorex.fitness.extention.getMaxHeartRate
import com.dranorex.fitness.extention.toCamelCase
import com.dranorex.fitness.extention.show
import com.dranorex.fitness.extention.loadProfilePic
import com.dranorex.fitness.extention.loadProfilePicWithListener
import com.dranorex.fitness.utill.HeartbeatUtill
import com.dranorex.fitness.utill.Utility

import java.util.ArrayList
import java.util.HashMap

@Suppress("DEPRECATION")
class BoardAdapterTv : RecyclerView.Adapter<BoardAdapterTv.BoardViewHolder>() {

    /**
     * Compared with each row's user to pick the highlighted own-row styling and the privacy check
     * on the heart-rate ring.
     */
    private var userData: UserData? = null
    private var rankings: ArrayList<ActivityBoardDataLocal>? = null
    /**
     * Looked up by each ranking entry's user_id; entries with no matching key bind with a null
     * user.
     */
    private var usersMap: HashMap<String, ActivityUsers>? = null
    /**
     * Only the value "ON_DEMAND" changes behaviour: the rank is taken from the data instead of the
     * list position.
     */
    private var workoutType = "LIVE"

    /**
     * The views are looked up once per holder so that binds reuse them; the circular progress bar
     * is nullable because the lookup may find no such view.
     */
    class BoardViewHolder(root: View) : RecyclerView.ViewHolder(root) {
        val ivUser = itemView.findViewById<ImageView>(R.id.ivUser)
        val tvUserFirstName = itemView.findViewById<TextView>(R.id.tvUserFirstName)
        val tvCaloriesBurned = itemView.findViewById<TextView>(R.id.tvCaloriesBurned)
        val tvRank = itemView.findViewById<TextView>(R.id.tvRank)
        val circularProgressBar: CircularProgressBar? =
            itemView.findViewById(R.id.circularProgressBar)

        init {
            itemView.apply {
                // Builds the calorie icon at a fixed 12dp by 10dp size for the start of the
                // calories text.
                val drawable = Utility.getDrawable(
                    context,
                    R.drawable.ic_calories,
                    context.resources.getDimension(R.dimen.dimen_12dp).toInt(),
                    context.resources.getDimension(R.dimen.dimen_10dp).toInt()
                )
                tvCaloriesBurned?.setCompoundDrawables(drawable, null, null, null)
            }

        }
    }

    /**
     * A null workoutType keeps the previous value, so a caller can update the lists without
     * resetting the mode.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun setData(
        userData: UserData?,
        rankings: ArrayList<ActivityBoardDataLocal>?,
        usersMap: HashMap<String, ActivityUsers>?,
        workoutType: String?
    ) {
        try {
            this.userData = userData
            this.rankings = rankings
            this.usersMap = usersMap
            workoutType?.let {
                this.workoutType = it
            }
            // Every row is rebound, because the whole ranking list may have been reordered.
            notifyDataSetChanged()
        } catch (e: Exception) {
            e.localizedMessage
        }
    }

    override fun getItemCount(): Int = rankings?.size ?: 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BoardViewHolder {
        return BoardViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_view_board_tv, parent, false)
        )
    }

    override fun onBindViewHolder(holder: BoardViewHolder, position: Int) {
        // The position passed to the bind is used, since adapterPosition can be NO_POSITION (-1)
        // while an update is pending.
        try {
            holder.itemView.apply {
                // Any exception thrown during the bind is caught and printed at the end of the
                // method, so that row keeps whatever it showed before.
                val item = rankings?.get(position)
                val user = usersMap?.get(item?.user_id)
                // This is also true when both ids are null, for example when the user is missing
                // from the map and userData is null.
                val isMe = user?.user_id == userData?.user_id
                if (isMe) {
                    alpha = 1f
                    setBackgroundResource(R.drawable.background_ffffff)
                    holder.tvUserFirstName?.text = context.getString(R.string.text_me)
                    holder.tvUserFirstName?.setTextColor(
                        context.getColorCompat(R.color.color_000000)
                    )
                    holder.tvCaloriesBurned?.setTextColor(
                        context.getColorCompat(R.color.color_000000)
                    )
                    holder.tvRank?.setTextColor(
                        context.getColorCompat(R.color.color_000000)
                    )
                } else {
                    // The comparison is case-sensitive (ignoreCase is false), so only the exact
                    // value "ENDED" dims the row.
                    val didUserEndedWorkout =
                        user?.user_status_in_activity?.equals("ENDED", false) == true
                    alpha = if (didUserEndedWorkout) 0.5f else 1f
                    // Clears any white background a recycled view may have kept from an own-user
                    // row.
                    setBackgroundResource(0)
                    holder.tvUserFirstName?.text = user?.first_name?.toCamelCase()
                    holder.tvUserFirstName?.setTextColor(
                        context.getColorCompat(R.color.color_FFFFFF)
                    )
                    holder.tvCaloriesBurned?.setTextColor(
                        context.getColorCompat(R.color.color_FFFFFF)
                    )
                    holder.tvRank?.setTextColor(
                        context.getColorCompat(R.color.color_FFFFFF)
                    )
                }

                holder.circularProgressBar?.show()


                // The ranking's heart rate is the fallback when the average is missing or below 1,
                // e.g. an average of 0.0 with a heartrate of 92 gives 92.0. If both are missing,
                // the value is 0.0.
                var hrValue: Double? = user?.avg_heart_rate
                if (hrValue == null || hrValue < 1.0) {
                    hrValue = item?.heartrate?.toDouble()
                }
                if (hrValue == null) hrValue = 0.0

                // When age is null the ring maximum is 180, so a heart rate of 90 fills half the
                // ring.
                val maxHR = user?.age?.getMaxHeartRate() ?: 180

                val progressBarColor = HeartbeatUtill.getHeartBeatColor(
                    context,
                    maxHR.toDouble(),
                    hrValue.toInt()
                )

                holder.circularProgressBar?.progressMax = maxHR.toFloat()

                // Hide the ring for the own private profile or a heart rate below 50
                if (((isMe
                            && (userData?.is_profile_public != null
                            && !(userData?.is_profile_public ?: false))) || hrValue < 50)
                ) {
                    // Hidden only when the own profile is explicitly non-public (a null flag
                    // counts as visible), or when the heart rate is below 50. The ring is hidden
                    // by a transparent colour and zero progress, not by removing it.
                    holder.circularProgressBar?.progressBarColor = Color.TRANSPARENT
                    holder.circularProgressBar?.progress = 0.0f
                } else {
                    holder.circularProgressBar?.progressBarColor = progressBarColor
                    holder.circularProgressBar?.progress = hrValue.toFloat()
                }


                // On-demand rows show the stored rank. Other rows show the list position plus one,
                // so position 0 shows "1".
                if (workoutType == "ON_DEMAND") {
                    holder.tvRank?.text = item?.rank.toString()
                } else {
                    holder.tvRank?.text = (position + 1).toString()
                }


                // A missing calorie value shows "0" instead of calling formattedCalorie.
                if (item?.calories_burnt == null) {
                    holder.tvCaloriesBurned?.text = "0"
                } else {
                    holder.tvCaloriesBurned?.text =
                        item.calories_burnt?.formattedCalorie()
                }
                if (user?.profile_pic_thumb.isNullOrEmpty()) {
                    holder.ivUser?.loadProfilePic(R.drawable.ic_user_placeholder)
                } else {
                    holder.ivUser?.loadProfilePicWithListener(
                        user?.profile_pic_thumb,
                        object : ImageRequest.Listener {
                            override fun onError(request: ImageRequest, throwable: Throwable) {
                                // Clearing the thumbnail after a failed load means the next bind
                                // of this user takes the placeholder branch rather than retrying
                                // the URL.
                                user?.profile_pic_thumb = null
                            }
                        }
                    )

                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
