/*
 * Shows activity entries from ActivityData as RecyclerView rows and reports a tapped row's entry
 * to an optional listener. setData replaces the backing list and insertData appends to it; both
 * redraw every row. Binding fills the member count, thumbnail, title, attempt marker, a gym and
 * coach line, and a duration and activity-type line from the entry. Views that binding never
 * changes are set once, in the holder's init block.
 */
package com.dranorex.fitness.ui

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.imageview.ShapeableImageView
import com.dranorex.fitness.R
import com.dranorex.fitness.data.entity.activities.ActivityData
import com.dranorex.fitness.extention.hide
import com.dranorex.fitness.extention.loadActivityImageStartRounded
import com.dranorex.fitness.extention.show
import com.dranorex.fitness.extention.toCamelCase
import com.dranorex.fitness.utill.Utility
import kotlin.math.roundToInt

class CoachVideosListAdapter : RecyclerView.Adapter<CoachVideosListAdapter.CoachVideosViewHolder>() {

    /**
     * setData stores the caller's list itself, so a later insertData also adds to that caller's
     * list.
     */
    private var dataList : ArrayList<ActivityData> = arrayListOf()
    private var mListener: CoachVideoViewHolderOnItemClickListener? = null

    interface CoachVideoViewHolderOnItemClickListener {
        fun onItemClicked(activityData: ActivityData)
    }

    fun setData(list: ArrayList<ActivityData>) {
        dataList = list
        notifyDataSetChanged()
    }

    /**
     * Appends at the end and redraws all rows, not just the new range.
     */
    fun insertData(list: ArrayList<ActivityData>) {
        dataList.addAll(list)
        notifyDataSetChanged()
    }


    fun setListener(listener: CoachVideoViewHolderOnItemClickListener) {
        mListener = listener
    }

    override fun getItemCount(): Int = dataList.size


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CoachVideosViewHolder {
        val root = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_view_activities, parent, false)
        return CoachVideosViewHolder(root)
    }
    @SuppressLint("DefaultLocale", "SetTextI18n")
    override fun onBindViewHolder(holder: CoachVideosViewHolder, position: Int) {

        val currentActivity = dataList[position]
        val context = holder.itemView.context

        // Bind data
        val memberCount = currentActivity.users_in_activity
        // A negative count shows "-", so -1 displays "-" while 0 displays "0".
        holder.tvMemberCount.text = if (memberCount < 0) "-" else memberCount.toString()
        val image = currentActivity.activity_logo_thumb
        holder.ivStudio.loadActivityImageStartRounded(image, R.dimen.dimen_5dp)


        // Rounds to whole minutes and uses the plural only above one: 2.6 becomes "3 Mins", 1.2
        // becomes "1 Min", and 0.3 becomes "0 Min".
        val duration = currentActivity.duration_in_minutes.roundToInt().let { minutes ->
            StringBuilder().apply {
                append(minutes)
                append(' ')
                append(if (minutes > 1) "Mins" else "Min")
            }
        }.toString()

        val activityName = currentActivity.name
        holder.tvActivityName.text = activityName ?: ""
        // Clears the title's compound drawables so a recycled row shows none.
        holder.tvActivityName.setCompoundDrawables(null, null, null, null)

        // The attempt icon is visible only when the entry has a non-empty
        // user_activity_session_id.
        if (currentActivity.user_activity_session_id.isNullOrEmpty()) {
            holder.ivAttempt.hide()
        } else {
            holder.ivAttempt.show()
        }

        // The lambda's gymName holds the first and last names joined by a space; the text starts
        // with the entry's gymName, then ", " and the camel-cased names.
        val gymAuthorName = "${currentActivity.firstName} ${currentActivity.lastName}".let { gymName ->
            StringBuilder().apply {
                append(currentActivity.gymName)
                if (gymName.isNotEmpty())
                    append(", ").append(gymName.toCamelCase())
            }.toString()
        }
        holder.tvGymNameAndCoachName.text = gymAuthorName

        val activityTypes = currentActivity.activity_types
        // The type text gets a " | " prefix only when it is non-empty, for example "30 Mins |
        // Yoga"; otherwise only the duration shows.
        val activityTypeString = Utility.getActivityTypesDisplayText(activityTypes).let {
            if (!it.isNullOrEmpty()) " | $it" else ""
        }

        holder.tvDurationAndActivityTypes.text = "$duration$activityTypeString"

        // The click captures this position's entry; with no listener set, the tap is ignored.
        holder.itemView.setOnClickListener { mListener?.onItemClicked(currentActivity) }
    }

    /**
     * The title and duration fields read the tvClassTitle and tvDateAndTime ids of
     * item_view_activities.
     */
    class CoachVideosViewHolder(root: View) : RecyclerView.ViewHolder(root) {
        val ivStudio: ShapeableImageView = root.findViewById(R.id.ivStudio)
        val ivNew: ImageView = root.findViewById(R.id.ivNew)
        val tvActivityName: TextView = root.findViewById(R.id.tvClassTitle)
        val tvGymNameAndCoachName: TextView = root.findViewById(R.id.tvGymNameAndCoachName)
        val tvDurationAndActivityTypes: TextView = root.findViewById(R.id.tvDateAndTime)
        val tvMemberCount: TextView = root.findViewById(R.id.tvMemberCount)
        val ivAttempt: ImageView = root.findViewById(R.id.ivAttempt)

        /**
         * Runs once per holder: ivNew stays hidden and the member count stays visible, because
         * binding never sets either.
         */
        init {
            ivNew.hide()
            tvMemberCount.show()
        }
    }

}
