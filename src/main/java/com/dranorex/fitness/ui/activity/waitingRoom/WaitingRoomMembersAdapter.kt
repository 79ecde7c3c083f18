/*
 * Renders the waiting-room roster. Each row is an ActivityBoardDataLocal ranking whose user_id is
 * resolved to an ActivityUsers profile through a map. setData supplies the rankings and the map
 * together, and setCurrentLoggedInUserId picks the viewer; each call triggers a full redraw. Only
 * the viewer's row shows a heart-rate ring, scaled against a maximum derived from the viewer's
 * age. Any exception during binding is caught and printed, and the row keeps whatever the bind had
 * set before the failure.
 */
package com.dranorex.fitness.ui.activity.waitingRoom

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.mikhaellopez.circularprogressbar.CircularProgressBar
import com.dranorex.fitness.R
import com.dranorex.fitness.data.entity.activities.ActivityBoardDataLocal
import com.dranorex.fitness.data.entity.activities.ActivityUsers
import com.dranorex.fitness.extention.getColorCompat
import com.dranorex.fitness.extention.getMaxHeartRate
import com.dranorex.fitness.extention.toCamelCase
import com.dranorex.fitness.extention.hide
import com.dranorex.fitness.extention.loadProfilePic
import com.dranorex.fitness.extention.show
import com.dranorex.fitness.utill.HeartbeatUtill

class WaitingRoomMembersAdapter : RecyclerView.Adapter<WaitingRoomMembersAdapter.WaitingMembersViewHolder>() {
    /**
     * Row count and order come from this list, and the map only supplies profile details.
     */
    private var rankings: ArrayList<ActivityBoardDataLocal>? = null
    /**
     * Keyed by user_id. A ranking whose id has no entry binds with no name and a placeholder
     * picture.
     */
    private var usersMap: HashMap<String, ActivityUsers>? = null
    private var currentLoggedInUserId: String = ""
    private var currentUser: ActivityUsers? = null

    fun setCurrentLoggedInUserId(currentUserId: String) {
        this.currentLoggedInUserId = currentUserId
        notifyDataSetChanged()
    }

    fun setData(
        rankings: ArrayList<ActivityBoardDataLocal>?,
        usersMap: HashMap<String, ActivityUsers>?
    ) {
        this.rankings = rankings
        this.usersMap = usersMap
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return rankings?.size ?: 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WaitingMembersViewHolder =
        WaitingMembersViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_view_members_joined, parent, false)
        )

    override fun onBindViewHolder(holder: WaitingMembersViewHolder, position: Int) {

        try {
            val rankedUser = if (rankings != null) rankings?.get(position) else null
            // A null map or an id missing from it yields a null user, which the safe calls below
            // handle.
            val user = if (usersMap != null) usersMap!![rankedUser?.user_id] else null

            with(holder) {
                with(itemView) {
                    context.apply {
                        // Only a resolved user whose id equals the viewer's id gets the
                        // highlighted row and the ring. Every other row, unresolved ones included,
                        // resets the background and hides the ring so recycled views do not carry
                        // them over.
                        if (user?.user_id == currentLoggedInUserId) {
                            llParentLayout.setBackgroundResource(R.drawable.background_ffffff_with_3_radius)
                            tvUserFirstName.text = getString(R.string.text_me)
                            tvUserFirstName.setTextColor(
                                getColorCompat(
                                    R.color.color_000000
                                )
                            )
                            circularProgressBar.show()
                            // A missing heart rate counts as 0.0, and a missing age falls back to
                            // a maximum of 180.
                            val avgHeartRate = user?.avg_heart_rate ?: 0.0
                            val maxHeartRate = user?.age?.getMaxHeartRate() ?: 180
                            // The colour is computed before the threshold check, from the maximum
                            // and the average truncated to an Int.
                            val progressColor = HeartbeatUtill.getHeartBeatColor(
                                context,
                                maxHeartRate.toDouble(),
                                avgHeartRate.toInt()
                            )
                            circularProgressBar.progressMax = maxHeartRate.toFloat()
                            // Example: with a maximum of 180, an average of 45 gives an empty ring
                            // with colour 0, while 120 fills the ring to 120/180 in the computed
                            // colour.
                            if (avgHeartRate < 50) {
                                circularProgressBar.progressBarColor = 0
                                circularProgressBar.progress = 0f
                            } else {
                                circularProgressBar.progressBarColor = progressColor
                                circularProgressBar.progress = avgHeartRate.toFloat()
                            }
                        } else {
                            llParentLayout.setBackgroundResource(0)
                            tvUserFirstName.text = user?.first_name?.toCamelCase()
                            tvUserFirstName.setTextColor(
                                getColorCompat(
                                    R.color.color_white_with_light_theme_compatibility
                                )
                            )
                            circularProgressBar.hide()
                        }

                        if (user?.profile_pic_thumb.isNullOrEmpty())
                            ivUser.loadProfilePic(R.drawable.ic_user_placeholder)
                        else
                            ivUser.loadProfilePic(user?.profile_pic_thumb.orEmpty())
                    }
                }
            }
        } catch (e: Exception) {
            // A failure ends only this bind, and the holder stays in the list, partly updated.
            e.printStackTrace()
        }
    }

    /**
     * Caches the four row views. Ring visibility is left to each bind rather than set at creation.
     */
    class WaitingMembersViewHolder(root: View) : RecyclerView.ViewHolder(root) {
        val ivUser: ImageView = root.findViewById(R.id.ivUser)
        val tvUserFirstName: TextView = root.findViewById(R.id.tvUserFirstName)
        val llParentLayout: LinearLayout = root.findViewById(R.id.llParentLayout)
        val circularProgressBar: CircularProgressBar = root.findViewById(R.id.circularProgressBar)
    }

}
