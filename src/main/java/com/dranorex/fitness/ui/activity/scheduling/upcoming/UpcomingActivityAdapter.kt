/*
 * Shows upcoming activities as cards under sticky date headers, built on RecyclerView and a
 * sticky-header adapter interface. The host replaces the data with setList or appends a page with
 * setPageList, and both redraw the whole list. Each bind fills the logo, title, gym and coach line
 * and the duration and date line. When isFromDashboard is set, each card is also resized for a
 * horizontal strip. Header grouping and header text both come from each item's start_datetime, and
 * a tapped card is passed to the registered OnItemClickListener.
 */
package com.dranorex.fitness.ui.activity.scheduling.upcoming

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.imageview.ShapeableImageView
import com.dranorex.fitness.R
import com.dranorex.fitness.data.entity.activities.ActivityData
import com.dranorex.fitness.extention.getCardWidthForClipping
import com.dranorex.fitness.extention.formatDate
import com.dranorex.fitness.extention.getMbActivitiesHeaderText
import com.dranorex.fitness.extention.loadActivityImageStartRounded
import com.dranorex.fitness.extention.toCamelCase
import com.dranorex.fitness.libs.stickyheadersrecyclerview.StickyRecyclerHeaderAdapter
import com.dranorex.fitness.utill.Utility
import kotlin.math.roundToInt

class UpcomingActivityAdapter(context: Context, private val isFromDashboard: Boolean = false) :
    RecyclerView.Adapter<UpcomingActivityAdapter.UpcomingActivityViewHolder>(),
    StickyRecyclerHeaderAdapter<RecyclerView.ViewHolder> {

    /**
     * Stays null until setList is called, so getItemCount reports 0 and no rows bind before then.
     */
    private var mdataList: ArrayList<ActivityData>? = null
    private var mOnItemClickListener: OnItemClickListener? = null

    private val screenWidth = context.resources.displayMetrics.widthPixels
    private val size24Dp = context.resources.getDimensionPixelSize(R.dimen.dimen_24dp)
    private val size12Dp = context.resources.getDimensionPixelSize(R.dimen.dimen_12dp)
    /**
     * Worked out once from the screen width at construction, so later width changes do not reach
     * it.
     */
    private val cardClippedSize = screenWidth.getCardWidthForClipping()

    fun setList(mdataList: ArrayList<ActivityData>?) {
        this.mdataList = mdataList
        notifyDataSetChanged()
    }


    fun setPageList(mdataList: ArrayList<ActivityData>) {
        // Appends only when setList has already supplied a non-null list. Otherwise the safe call
        // skips the page, but the adapter still notifies.
        this.mdataList?.addAll(mdataList)
        notifyDataSetChanged()
    }

    fun setListener(mOnItemClickListener: OnItemClickListener?) {
        this.mOnItemClickListener = mOnItemClickListener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UpcomingActivityViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_view_activities, parent, false)
        return UpcomingActivityViewHolder(view)
    }

    override fun onBindViewHolder(holder: UpcomingActivityViewHolder, position: Int) {

        if (isFromDashboard) {
            setItemViewWidth(holder, position)
        }

        val data = mdataList?.get(position)
        holder.ivLogo.loadActivityImageStartRounded(data?.activity_logo_thumb, R.dimen.dimen_5dp)
        holder.tvClassTitle.text = data?.name
        setGymAndCoachName(holder,data)
        setDateAddTime(holder,data)

        // The listener field is read when the tap happens, so a listener set after binding still
        // receives the click.
        holder.itemView.setOnClickListener {
            data?.let { it1 -> mOnItemClickListener?.openUpcomingActivityDetail(it1) }
        }
    }

    // Sizes and spaces the cards for the horizontal dashboard list
    private fun setItemViewWidth(
        holder: UpcomingActivityViewHolder,
        position: Int,
    ) {

        // The cast requires the item view to have RecyclerView layout params, which it gets from
        // being inflated into this RecyclerView parent.
        val params = holder.itemView.layoutParams as RecyclerView.LayoutParams
        // With three items, position 0 gets a 24dp start margin and width card+24dp, position 1
        // gets a 12dp start margin and width card+12dp, and position 2 gets 12dp on both sides and
        // width card+24dp. A lone item fills the screen minus 24dp on each side.
        if (itemCount > 1) {
            when (position) {
                0 -> {
                    params.marginStart = size24Dp
                    params.marginEnd = 0
                    params.width = cardClippedSize + size24Dp
                }

                itemCount - 1 -> {
                    params.marginStart = size12Dp
                    params.marginEnd = size12Dp
                    params.width = cardClippedSize + size12Dp + size12Dp
                }

                else -> {
                    params.marginStart = size12Dp
                    params.marginEnd = 0
                    params.width = cardClippedSize + size12Dp
                }
            }
        } else {
            params.marginStart = size24Dp
            params.marginEnd = size24Dp
            params.width = screenWidth - (size24Dp * 2)
        }
        holder.itemView.layoutParams = params
    }

    private fun setGymAndCoachName(holder: UpcomingActivityViewHolder,data: ActivityData?) {
        val firstName = data?.firstName ?: ""
        // The template always inserts a space, so the trim check below is what detects a missing
        // coach name.
        val coachName = "$firstName ${data?.lastName}"

        // Without a gym, the coach name is shown as built. With a gym, the text becomes "gym,
        // Coach Name" in camel case, or just the gym when the name is blank.
        if (data?.gymName.isNullOrEmpty()) {
            holder.tvCoachName.text = coachName
        } else {
            holder.tvCoachName.text = "${data?.gymName}${
                if (coachName.trim().isNotEmpty()) {
                    ", ${coachName.toCamelCase()}"
                } else
                    ""
            }"

        }
    }

    private fun setDateAddTime(holder: UpcomingActivityViewHolder,data: ActivityData?) {

        // The duration is rounded first, and the plural string is used only above 1. For example,
        // 45.6 becomes "46" plus text_mins, while 1 or 0 uses text_min. A null duration gives an
        // empty string.
        val classTiming = data?.duration_in_minutes?.roundToInt()?.run {

            "$this ${
                if (this > 1) holder.itemView.context.getString(R.string.text_mins) else holder.itemView.context.getString(
                    R.string.text_min
                )
            }"
        }.orEmpty()

        // Reformats the stored timestamp from the first pattern into the display pattern. A null
        // start_datetime leaves date null.
        val date = data?.start_datetime?.formatDate(
            "yyyy-MM-dd'T'HH:mm:ss",
            "EEE dd MMM, hh:mm a",
            true
        )

        // When both parts exist, the line reads "46 mins | date". An empty duration still yields a
        // leading " | " before the date.
        holder.tvDateAndTime.text = if (date.isNullOrEmpty()) classTiming else "$classTiming | $date"
    }

    override fun getItemCount(): Int {
        return mdataList?.size ?: 0
    }

    inner class UpcomingActivityViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        var ivLogo: ShapeableImageView = itemView.findViewById(R.id.ivStudio)
        var tvClassTitle: TextView = itemView.findViewById(R.id.tvClassTitle)
        var tvCoachName: TextView = itemView.findViewById(R.id.tvGymNameAndCoachName)
        var tvDateAndTime: TextView = itemView.findViewById(R.id.tvDateAndTime)
    }

    /**
     * Adjacent rows that return the same id share one sticky header.
     */
    override fun getHeaderId(position: Int): Long {
        val data = mdataList?.get(position)
        return Utility.getMbHeaderDivider(data?.start_datetime, true)
    }

    override fun onCreateHeaderViewHolder(parent: ViewGroup?): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent?.context)
            .inflate(R.layout.item_view_sticky_header, parent, false)
        return HeaderViewHolder(view)
    }

    override fun onBindHeaderViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        if (holder == null) {
            return
        }
        // This cast holds because onCreateHeaderViewHolder only ever creates HeaderViewHolder.
        val viewHolder = holder as HeaderViewHolder
        val data = mdataList?.get(position)
        viewHolder.tvStickyHeader.text = data?.start_datetime?.let {
            it.getMbActivitiesHeaderText(
                viewHolder.itemView.context,
                "yyyy-MM-dd'T'HH:mm:ss",
                true
            )
        }
    }

    inner class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvStickyHeader: TextView = itemView.findViewById(R.id.tvStickyHeader)
    }

    /**
     * Implemented by the host to open the detail view for the tapped activity.
     */
    interface OnItemClickListener {
        fun openUpcomingActivityDetail(activityData: ActivityData)
    }
}
