/*
 * Shows a user's attempts at an activity as a RecyclerView list, one row per UserActivitySummary
 * with date, average heart rate, rank and calories. setData swaps in a new list and insertData
 * appends to the current one, and both redraw every row. onBindViewHolder fills each row,
 * highlighting best attempts. A tap passes that row's record to the listener registered through
 * setListener, if there is one.
 */
package com.dranorex.fitness.ui.home.onDemand.detail

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dranorex.fitness.R
import com.dranorex.fitness.data.entity.UserData
import com.dranorex.fitness.data.entity.activities.UserActivitySummary
import com.dranorex.fitness.extention.formatDate
import com.dranorex.fitness.extention.hide
import com.dranorex.fitness.extention.setHeartBeatWithMaxTextColor
import com.dranorex.fitness.extention.show

import kotlin.math.roundToInt

class ActivityRecordsAdapter(val userData: UserData) : RecyclerView.Adapter<ActivityRecordsAdapter.EquipmentsRequiredViewHolder>() {

    private var mListener: OnItemClickListener? = null

    fun setListener(listener: OnItemClickListener) {
        mListener = listener
    }

    interface OnItemClickListener {
        fun navigateToActivitySummary(activityRecord: UserActivitySummary)
    }

    private var dataList: ArrayList<UserActivitySummary> = arrayListOf()

    /**
     * The caller's list is kept by reference rather than copied, so a later insertData adds to
     * that same list object.
     */
    fun setData(list: ArrayList<UserActivitySummary>) {
        dataList = list
        notifyDataSetChanged()
    }

    /**
     * This appends after the existing rows, so two calls with two items each give four rows.
     */
    fun insertData(list: ArrayList<UserActivitySummary>) {
        dataList.addAll(list)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EquipmentsRequiredViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_view_personal_record, parent, false)
        return EquipmentsRequiredViewHolder(view)
    }

    override fun onBindViewHolder(holder: EquipmentsRequiredViewHolder, position: Int) {
        val activityRecord = dataList[position]

        // A null flag is treated the same as false, giving the white border with the
        // personal-record label hidden.
        if(activityRecord.is_best_attempt == true){
            holder.layoutPersonalBestRecord.setBackgroundResource(R.drawable.bkg_rect_trasnparent_themecolor_border_drawable_r_5)
            holder.tvPersonalRecord.show()
        } else {
            holder.layoutPersonalBestRecord.setBackgroundResource(R.drawable.bkg_rect_trasnparent_white_border_drawable_r_5)
            holder.tvPersonalRecord.hide()
        }

        // A null or empty start time leaves the date blank, so formatDate only ever gets a
        // non-empty timestamp to reformat from the ISO-style pattern into a weekday, day, month
        // and year.
        holder.tvDate.text = if(activityRecord.started_at.isNullOrEmpty()) "" else activityRecord.started_at.formatDate("yyyy-MM-dd'T'HH:mm:ss", "EEE dd MMM yyyy", true)
        // The extension picks the text colour from the average compared with the user's max heart
        // rate, and the text is then set just below.
        holder.tvAverage.setHeartBeatWithMaxTextColor(userData.maxHeartRate, activityRecord.avg_heart_rate)
        holder.tvAverage.text = activityRecord.avg_heart_rate?.roundToInt()?.toString() ?: "-"
        // A null or negative rank shows "0", so -1 shows "0" and 3 shows "3".
        holder.tvRank.text = if(activityRecord.rank == null || activityRecord.rank < 0) "0" else activityRecord.rank.toString()
        // roundToInt rounds halves up, so 152.5 calories shows "153".
        holder.tvCalories.text = if (activityRecord.calories_burnt == null) "-" else activityRecord.calories_burnt.roundToInt().toString()

        // The listener is read when the tap happens, so one set after binding still gets the tap,
        // and with none set the tap does nothing.
        holder.itemView.setOnClickListener {
            mListener?.navigateToActivitySummary(activityRecord)
        }
    }

    class EquipmentsRequiredViewHolder(root: View) : RecyclerView.ViewHolder(root) {
        val tvDate: TextView = root.findViewById(R.id.tvDate)
        val tvAverage: TextView = root.findViewById(R.id.tvAverage)
        val tvRank : TextView = root.findViewById(R.id.tvRank)
        val tvCalories : TextView = root.findViewById(R.id.tvCalories)
        val tvPersonalRecord : TextView = root.findViewById(R.id.tvPersonalRecord)
        val layoutPersonalBestRecord : RelativeLayout = root.findViewById(R.id.layoutPersonalBestRecord)
    }
}
