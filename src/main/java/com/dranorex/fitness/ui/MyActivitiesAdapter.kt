/*
 * Shows a list of ActivityData records as RecyclerView rows, each with a name, logo, date,
 * calories, rank, member count, duration and activity types, plus an on-demand badge. The list is
 * stored by setData and extended by insertData. Both redraw every row through
 * notifyDataSetChanged. Row clicks go to the listener from setListener, but a row only gets a
 * click handler if a listener is already set when that row is bound.
 */
package com.dranorex.fitness.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.imageview.ShapeableImageView
import com.dranorex.fitness.R
import com.dranorex.fitness.data.entity.activities.ActivityData
import com.dranorex.fitness.extention.formatDate
import com.dranorex.fitness.extention.formatDuration
import com.dranorex.fitness.extention.formattedCalorie
import com.dranorex.fitness.extention.hide
import com.dranorex.fitness.extention.loadActivityImageStartRounded
import com.dranorex.fitness.extention.show
import com.dranorex.fitness.utill.Utility
import kotlin.math.roundToInt

class MyActivitiesAdapter : RecyclerView.Adapter<MyActivitiesAdapter.MyActivityViewHolder>() {

    private var mListener: MyActivityViewHolderOnItemClickListener? = null
    /**
     * Stays null until setData runs, so getItemCount reports 0 and an earlier insertData call does
     * nothing.
     */
    private var dataList: ArrayList<ActivityData>? = null

    //replace whole data with new list
    fun setData(list: ArrayList<ActivityData>) {
        this.dataList = list
        notifyDataSetChanged()
    }

    //add list to older dataSet which is dataList
    fun insertData(list: ArrayList<ActivityData>) {
        // Appends to the same ArrayList object that setData stored, so the caller's list grows as
        // well.
        dataList?.addAll(list)
        notifyDataSetChanged()
    }

    fun setListener(listener: MyActivityViewHolderOnItemClickListener) {
        this.mListener = listener
    }

    override fun getItemCount(): Int {
        return dataList?.size ?: 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyActivityViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_view_my_activities, parent, false)
        return MyActivityViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyActivityViewHolder, position: Int) {
        val data = dataList?.get(position)

        // "-" for missing or negative calories and member count

        // Calories
        val context = holder.itemView.context
        val caloriesDrawable = Utility.getDrawable(context, R.drawable.ic_calories, context.resources.getDimension(R.dimen.dimen_10dp).toInt(), context.resources.getDimension(R.dimen.dimen_8dp).toInt())
        holder.tvCalories.setCompoundDrawables(caloriesDrawable, null, null, null)

        // The check uses the rounded value, so -0.4 rounds to 0 and is formatted, while -0.6
        // rounds to -1 and shows "-".
        holder.tvCalories.text = if (data?.calories_burnt != null && data.calories_burnt.roundToInt() >= 0) data.calories_burnt.formattedCalorie() else "-"

        // Rank
        val rankDrawable = Utility.getDrawable(context, R.drawable.ic_rank_small, context.resources.getDimension(R.dimen.dimen_10dp).toInt(), context.resources.getDimension(R.dimen.dimen_8dp).toInt())
        holder.tvRank.setCompoundDrawables(rankDrawable, null, null, null)

        // A missing or negative rank falls back to "0", not "-" as calories and member count do.
        holder.tvRank.text = if (data?.rank != null && data.rank >= 0) data.rank.toString() else "0"

        // Member Count
        holder.tvMemberCount.text = if (data?.users_in_activity != null && data.users_in_activity >= 0) data.users_in_activity.toString() else "-"

        // Activity Name
        val activityName = data?.name ?: ""
        holder.tvStudioName.text = if (activityName.isNullOrEmpty()) "" else activityName

        // Activity logo
        holder.ivStudio.loadActivityImageStartRounded(data?.activity_logo_thumb, R.dimen.dimen_5dp)

        // bottom text
        val durationText = (data?.duration_in_minutes ?: 0.0).formatDuration(context)

        // Uses last_attempt_at, or started_at when last_attempt_at is null or empty.
        val lastAttemptAt = data?.last_attempt_at.takeIf { !it.isNullOrEmpty() } ?: data?.started_at

        val date: String = if (!lastAttemptAt.isNullOrEmpty()) {

            // Parses the timestamp as UTC with no fraction or zone suffix, and shows it as
            // weekday, day, short month and year.
            lastAttemptAt.formatDate("yyyy-MM-dd'T'HH:mm:ss",
                    "EEE dd MMM yyyy", isInUtc = true)
        } else ""

        holder.tvDate.text = date

        val activityTypes = Utility.getActivityTypesDisplayText(data?.activity_types)

        // For example, a duration text D and activity types T give "D | T", and a row with no
        // types shows only D.
        val startDateActivityTypeText = if (activityTypes.isNullOrEmpty()) {
            durationText
        } else {
            "$durationText | $activityTypes"
        }

        holder.tvDurationAndActivityTypes.text = startDateActivityTypeText

        //show ondemand to only published activity
        if (data?.is_published == true){
            holder.ivOnDemand.show()
        }else{
            holder.ivOnDemand.hide()
        }

        // The lambda captures this row's data, so a click reports the item bound at that time.
        if (mListener != null) {
            holder.itemView.setOnClickListener {
                if (data != null) mListener!!.onItemClickMyActivity(data)
            }
        }
    }

    /**
     * Looks up each child view once per inflated row. tvDurationAndActivityTypes uses the view id
     * tvDateAndTime.
     */
    class MyActivityViewHolder(root: View) : RecyclerView.ViewHolder(root) {
        val ivStudio: ShapeableImageView = root.findViewById(R.id.ivStudio)
        val tvStudioName: TextView = root.findViewById(R.id.tvStudioName)
        val tvDate: TextView = root.findViewById(R.id.tvDate)
        val tvCalories: TextView = root.findViewById(R.id.tvCalories)
        val tvRank: TextView = root.findViewById(R.id.tvRank)
        val tvDurationAndActivityTypes: TextView = root.findViewById(R.id.tvDateAndTime)
        val tvMemberCount : TextView = root.findViewById(R.id.tvMemberCount)
        val ivOnDemand : ImageView = root.findViewById(R.id.ivOnDemand)
    }

    /**
     * Receives the ActivityData of the clicked row. It is called only when that row's data is
     * non-null.
     */
    interface MyActivityViewHolderOnItemClickListener {
        fun onItemClickMyActivity(data: ActivityData)
    }
}
