/*
 * Binds a list of booked activities into cards showing a logo, a title, a gym and coach line, and
 * a duration and date line, and supplies sticky headers keyed on each item's start_datetime.
 * Callers replace the list with setData or append to it with insertData, and getData returns the
 * very list the adapter holds. When isFromDashboard is true, each card's width and margins are set
 * by position so the cards can sit in a horizontal strip. Clicks on a card are forwarded to the
 * listener registered through setListener.
 */
package com.dranorex.fitness.ui.activity.scheduling.booked

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.imageview.ShapeableImageView
import com.dranorex.fitness.R
import com.dranorex.fitness.data.entity.activities.ActivityData
import com.dranorex.fitness.extention.formatDuration
import com.dranorex.fitness.extention.getCardWidthForClipping
import com.dranorex.fitness.extention.formatDate
import com.dranorex.fitness.extention.getMbActivitiesHeaderText
import com.dranorex.fitness.extention.loadActivityImageStartRounded
import com.dranorex.fitness.libs.stickyheadersrecyclerview.StickyRecyclerHeaderAdapter
import com.dranorex.fitness.utill.Utility

class BookedActivityAdapter(
    context: Context,
    private val isFromDashboard: Boolean = false
) :
    RecyclerView.Adapter<BookedActivityAdapter.BookedActivityViewHolder>(),
    StickyRecyclerHeaderAdapter<RecyclerView.ViewHolder> {
    private var mOnItemClickListener: OnItemClickListener? = null
    private var mDataList: ArrayList<ActivityData> = arrayListOf()
    /**
     * Screen width and dimension sizes are read once, in pixels, from the constructor's context,
     * and every dashboard width below is built from them.
     */
    private val screenWidth = context.resources.displayMetrics.widthPixels
    private val size24Dp = context.resources.getDimensionPixelSize(R.dimen.dimen_24dp)
    private val size12Dp = context.resources.getDimensionPixelSize(R.dimen.dimen_12dp)
    private val cardClippedSize = screenWidth.getCardWidthForClipping()

    interface OnItemClickListener {
        fun openBookedActivityDetail(activityData: ActivityData)
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setData(list: ArrayList<ActivityData>) {
        // The caller's list is kept by reference rather than copied, so a later insertData appends
        // into that same list object.
        mDataList = list
        notifyDataSetChanged()
    }

    fun insertData(list: ArrayList<ActivityData>) {
        // The size is captured before addAll so the notified range starts at the first new index;
        // for example, 5 existing items plus 3 new ones notify positions 5 through 7.
        val oldSize = mDataList.size
        mDataList.addAll(list)
        notifyItemRangeInserted(oldSize, list.size)
    }

    fun setListener(listener: OnItemClickListener?) {
        mOnItemClickListener = listener
    }

    fun getData(): ArrayList<ActivityData> {
        return mDataList
    }

    inner class BookedActivityViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var ivLogo: ShapeableImageView = itemView.findViewById(R.id.ivStudio)
        var tvClassTitle: TextView = itemView.findViewById(R.id.tvClassTitle)
        var tvCoachName: TextView = itemView.findViewById(R.id.tvGymNameAndCoachName)
        var tvDateAndTime: TextView = itemView.findViewById(R.id.tvDateAndTime)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BookedActivityViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_view_booked_activity, parent, false)
        return BookedActivityViewHolder(view)
    }

    override fun onBindViewHolder(holder: BookedActivityViewHolder, position: Int) {

        // Outside the dashboard, the card keeps whatever width its inflated layout gives it.
        if (isFromDashboard) {
            setItemViewWidth(holder, position)
        }

        val data = mDataList[position]
        holder.ivLogo.apply {
            loadActivityImageStartRounded(
                data.activity_logo_thumb, R.dimen.dimen_5dp
            )
        }
        holder.tvClassTitle.text = data.name

        setGymAndCoachName(holder, data)
        setDateAddTime(holder, data)

        // The listener is read when the click happens, so one set after binding still receives the
        // click, and a null listener makes the click do nothing.
        holder.itemView.setOnClickListener {
            mOnItemClickListener?.openBookedActivityDetail(data)
        }
    }

    // Horizontal dashboard list: cards are clipped so the next one peeks in; a single card spans the screen.
    private fun setItemViewWidth(holder: BookedActivityAdapter.BookedActivityViewHolder, position: Int) {
        val layoutParams = (holder.itemView.layoutParams as RecyclerView.LayoutParams)

        // With 3 items, position 0 gets a 24dp start margin and a width of clipped+24dp, position
        // 1 gets a 12dp start margin and clipped+12dp, and position 2 gets 12dp on both sides and
        // clipped+24dp. Every branch assigns both margins because recycled views would otherwise
        // keep the margins of the position they last showed.
        if (itemCount > 1) {
            when (position) {
                0 -> {
                    layoutParams.apply {
                        marginStart = size24Dp
                        marginEnd = 0
                        this.width = cardClippedSize + size24Dp
                    }
                }
                itemCount - 1 -> {
                    layoutParams.apply {
                        marginStart = size12Dp
                        marginEnd = size12Dp
                        this.width = cardClippedSize + size12Dp + size12Dp
                    }
                }
                else -> {
                    layoutParams.apply {
                        marginStart = size12Dp
                        marginEnd = 0
                        this.width = cardClippedSize + size12Dp
                    }
                }
            }
        } else {
            // A lone card is centred, filling the screen width minus a 24dp margin on each side.
            layoutParams.apply {
                marginStart = size24Dp
                marginEnd = size24Dp
                this.width = screenWidth - (size24Dp * 2)
            }
        }

        // Assigning the params back through the setter requests a new layout, so the changed width
        // and margins take effect.
        holder.itemView.layoutParams = layoutParams
    }

    private fun setGymAndCoachName(holder: BookedActivityAdapter.BookedActivityViewHolder, data: ActivityData) {
        val coachName = data.getCoachName()
        val gymName = data.gymName
        // If the gym name is null or empty, only the coach name is shown, which may itself be
        // empty. With gym "Gym A" and coach "Coach B" the text is "Gym A, Coach B", and with an
        // empty coach it is just "Gym A".
        val displayText = when {
            gymName.isNullOrEmpty() -> coachName
            else -> "${data.gymName}${if (coachName.isNotEmpty()) ", $coachName" else ""}"
        }
        holder.tvCoachName.text = displayText
    }

    private fun setDateAddTime(holder: BookedActivityAdapter.BookedActivityViewHolder, data: ActivityData) {
        val context = holder.itemView.context
        val duration = data.duration_in_minutes.formatDuration(context)
        // A null start_datetime leaves formattedDate null, so the line below falls back to showing
        // only the duration.
        val formattedDate = data.start_datetime?.let { date ->
            date.formatDate("yyyy-MM-dd'T'HH:mm:ss", "EEE dd MMM, hh:mm a", true)
        }
        val dateAndTime =
            if (formattedDate.isNullOrEmpty()) duration
            else "$duration | $formattedDate"
        holder.tvDateAndTime.text = dateAndTime
    }

    override fun getItemCount(): Int = mDataList.size

    override fun getHeaderId(position: Int): Long {
        // The header id for each position is derived from the same start_datetime that
        // onBindHeaderViewHolder turns into the header text.
        val date = mDataList[position].start_datetime
        return Utility.getMbHeaderDivider(date, true)
    }

    override fun onCreateHeaderViewHolder(parent: ViewGroup?): RecyclerView.ViewHolder {
        val itemView: View = LayoutInflater.from(parent?.context).inflate(
            R.layout.item_view_booked_activity_sticky_header, parent, false
        )
        return HeaderViewHolder(itemView)
    }

    override fun onBindHeaderViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        // A null holder is skipped. The cast relies on the holder coming from
        // onCreateHeaderViewHolder, and a null start_datetime sets the header text to null, which
        // leaves it empty.
        holder?.let {
            (holder as HeaderViewHolder).tvStickyHeader.text =
                mDataList[position].start_datetime?.let {
                    it.getMbActivitiesHeaderText(holder.itemView.context, "yyyy-MM-dd'T'HH:mm:ss", true)
                }
        }
    }

    inner class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvStickyHeader: TextView = itemView.findViewById(R.id.tvStickyHeader)
    }
}
