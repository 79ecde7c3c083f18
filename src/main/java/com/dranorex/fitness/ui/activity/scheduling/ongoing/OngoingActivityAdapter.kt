/*
 * Shows a list of ActivityData rows for the ongoing-activities screen, each with a rounded logo, a
 * title, a gym and coach line, and a duration and start-time line. setList replaces the list with
 * a first page, and setPageList extends it with later pages; both redraw every row. Row taps go to
 * whatever OnItemClickListener was set, along with the bound item.
 */
package com.dranorex.fitness.ui.activity.scheduling.ongoing

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.imageview.ShapeableImageView
import com.dranorex.fitness.R
import com.dranorex.fitness.data.entity.activities.ActivityData
import com.dranorex.fitness.extention.formatDate
import com.dranorex.fitness.extention.loadActivityImageStartRounded
import com.dranorex.fitness.extention.toCamelCase
import kotlin.math.roundToInt

class OngoingActivityAdapter : RecyclerView.Adapter<OngoingActivityAdapter.OngoingActivityViewHolder>() {

    /**
     * Receives the item of the tapped row; the listing screen implements it to open the detail
     * screen.
     */
    interface OnItemClickListener {
        fun openOngoingActivityDetail(activityData: ActivityData)
    }

    /**
     * Null until setList is called, and getItemCount reports 0 while it is null.
     */
    private var mdataList: ArrayList<ActivityData>? = null
    private var mOnItemClickListener: OnItemClickListener? = null

    fun setList(list: ArrayList<ActivityData>?) {
        mdataList = list
        notifyDataSetChanged()
    }

    /**
     * Appends to the list given earlier by setList, so a first page must be set before any later
     * page can show up.
     */
    fun setPageList(list: ArrayList<ActivityData>) {
        mdataList?.addAll(list)
        notifyDataSetChanged()
    }

    fun setListener(listener: OnItemClickListener?) {
        mOnItemClickListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OngoingActivityViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_view_ongoing_activity, parent, false)
        return OngoingActivityViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: OngoingActivityViewHolder, position: Int) {
        val data: ActivityData? = mdataList?.get(position)
        //load image
        holder.ivLogo.loadActivityImageStartRounded(data?.activity_logo_thumb, R.dimen.dimen_5dp)
        // set title
        holder.tvClassTitle.text = data?.name
        //set gym name and coach name
        setGymAndCoachName(holder, data)
        //set date and time
        setDateAddTime(holder, data)
        // set click listeners
        setClickListener(holder, data)
    }

    /**
     * Builds one line from the gym and coach names. With an empty gym name the plain "first last"
     * text is shown. With gym "Core", first name "anna" and last name "lee", it shows "Core, "
     * followed by "anna lee" passed through toCamelCase.
     */
    private fun setGymAndCoachName(holder: OngoingActivityViewHolder, data: ActivityData?) {
        val firstName: String = data?.firstName ?: ""
        val lastName: String = firstName + " " + data?.lastName
        if (data?.gymName.isNullOrEmpty()) {
            holder.tvCoachName.text = lastName
        } else {
            val gymName = data?.gymName.plus(if (lastName.trim().isNotEmpty()) ", " + lastName.toCamelCase() else "")
            holder.tvCoachName.text = gymName
        }
    }

    /**
     * Rounds the duration, for example 45.6 to 46, and picks text_mins only above 1, so both 0 and
     * 1 get text_min. The start time is reformatted from the "yyyy-MM-dd'T'HH:mm:ss" input into
     * day name, date, month and 12-hour time. The line reads "46 mins | start" when a start time
     * results, and shows the duration alone otherwise.
     */
    private fun setDateAddTime(holder: OngoingActivityViewHolder, data: ActivityData?) {
        val durationInMins = data?.duration_in_minutes?.roundToInt()
        val context = holder.itemView.context
        val duration =  durationInMins?.let {
            val labelMins = if (durationInMins > 1)
                context.getString(R.string.text_mins)
            else
                context.getString(R.string.text_min)
            "$durationInMins $labelMins"
        } ?: ""

        val startTime = data?.start_datetime?.let {
            it.formatDate("yyyy-MM-dd'T'HH:mm:ss", "EEE dd MMM, hh:mm a", true)
        }
        holder.tvDateAndTime.text = if (startTime.isNullOrEmpty()) duration else "$duration | $startTime"
    }

    private fun setClickListener(holder: OngoingActivityViewHolder, data: ActivityData?) {
        // The tap acts on the item captured at bind time, and it does nothing if that item is null
        // or no listener is set.
        holder.itemView.setOnClickListener {
            data?.let {
                mOnItemClickListener?.openOngoingActivityDetail(it)
            }
        }
    }

    override fun getItemCount(): Int {
        return mdataList?.size ?: 0
    }

    inner class OngoingActivityViewHolder constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var ivLogo: ShapeableImageView = itemView.findViewById(R.id.ivStudio)
        var tvClassTitle: TextView = itemView.findViewById(R.id.tvClassTitle)
        var tvCoachName: TextView = itemView.findViewById(R.id.tvGymNameAndCoachName)
        var tvDateAndTime: TextView = itemView.findViewById(R.id.tvDateAndTime)
    }
}
