/*
 * Keeps a mutable list of notifications for a RecyclerView and also acts as the sticky-header
 * adapter for the same rows. setData replaces the list and insertData appends a page. The other
 * methods edit single rows in place, and each change is followed by the matching notify call so
 * only the affected rows are redrawn. Each row shows the message and the created-at text, and its
 * selection state and text colors depend on whether read_at is set. Header ids and header texts
 * come from each notification's own sticky-header methods, looked up by the row position.
 */
package com.dranorex.fitness.notification.list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dranorex.fitness.R
import com.dranorex.fitness.data.entity.notification.Notification
import com.dranorex.fitness.extention.getColorCompat
import com.dranorex.fitness.libs.stickyheadersrecyclerview.StickyRecyclerHeaderAdapter
import com.dranorex.fitness.utill.Utility

class NotificationListAdapter :
    RecyclerView.Adapter<NotificationListAdapter.NotificationListViewHolder>(),
    StickyRecyclerHeaderAdapter<RecyclerView.ViewHolder> {

    /**
     * The list passed to setData is stored as is, and getData returns that same instance, so
     * changes made to it outside this class are not reported to the RecyclerView.
     */
    private var mDataList: ArrayList<Notification> = arrayListOf()
    private var mOnItemClickListener: OnItemClickListener? = null



    /**
     * notifyDataSetChanged rebinds every row, so a full replacement gets no per-item animations.
     */
    fun setData(list: ArrayList<Notification>) {
        mDataList = list
        notifyDataSetChanged()
    }

    fun insertItem(notification: Notification, position: Int) {
        // If the position is outside 0..size, add throws and the exception is only printed, so the
        // list and the view stay as they were; a position equal to size appends.
        try {
            mDataList.add(position, notification)
            notifyItemInserted(position)
        }catch (e: Exception){
            e.printStackTrace()
        }

    }

    /**
     * Returns the removed notification, or null without touching the list when the position is
     * outside 0 until itemCount.
     */
    fun removeItem(position: Int): Notification? {
        return if (position >= 0 && position < itemCount) {
            val notification = mDataList[position]
            mDataList.removeAt(position)
            notifyItemRemoved(position)
            notification
        } else {
            null
        }
    }

    fun insertData(list: ArrayList<Notification>) {
        // The size is read before addAll because the new rows begin at the old end; with 10
        // existing rows and 5 new ones, positions 10 to 14 are reported as inserted.
        val oldPosition = mDataList.size
        mDataList.addAll(list)
        notifyItemRangeInserted(oldPosition, list.size)

    }

    fun setListener(listener: OnItemClickListener?) {
        mOnItemClickListener = listener
    }

    fun removeItem(notificationId: String) {
        // Only the first notification with a matching id is removed; indexOfFirst gives -1 when
        // none matches, so nothing happens.
        val pos = mDataList.indexOfFirst { it.notification_id == notificationId }
        if (pos >= 0 && pos < mDataList.size) {
            mDataList.removeAt(pos)
            notifyItemRemoved(pos)
        }
    }

    fun readNotification(notificationId: String) {
        val pos = mDataList.indexOfFirst { it.notification_id == notificationId }
        if (pos >= 0 && pos < mDataList.size) {
            // Setting read_at to the current UTC time makes setItemBackground draw the row as read
            // when notifyItemChanged rebinds it.
            mDataList[pos].read_at = Utility.getCurrentDateAndTimeInUtc()
            notifyItemChanged(pos)
        }
    }

    fun getData(): ArrayList<Notification> {
        return mDataList
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NotificationListViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_view_notification_list, parent, false)
        return NotificationListViewHolder(view)
    }

    override fun onBindViewHolder(holder: NotificationListViewHolder, pos: Int) {
        val data = mDataList[pos]

        setItemBackground(holder, data)
        holder.tvMessage.text = data.message
        holder.tvDateAndTime.text = data.getCreatedAtText()

        // The listener is looked up when the click happens, so one set later through setListener
        // still gets the tap; with a null listener, taps do nothing.
        holder.itemView.setOnClickListener {
            mOnItemClickListener?.onNotificationItemClick(data)
        }

    }

    // Unread notifications are shown selected with the on-primary text color
    private fun setItemBackground(holder: NotificationListViewHolder, data: Notification) {
        val context = holder.itemView.context
        // Both branches set the selection state and both text colors because holders are reused,
        // and a recycled holder could otherwise keep the styling of a different row.
        if (data.read_at.isNullOrEmpty()) {
            holder.itemView.isSelected = true

            holder.tvDateAndTime.setTextColor(
                context.getColorCompat(
                    R.color.viewColorOnColorPrimary
                )
            )
            holder.tvMessage.setTextColor(context.getColorCompat(R.color.viewColorOnColorPrimary))

        } else {
            holder.itemView.isSelected = false

            holder.tvDateAndTime.setTextColor(
                context.getColorCompat(
                    R.color.color_white_with_light_theme_compatibility
                )
            )
            holder.tvMessage.setTextColor(context.getColorCompat(R.color.color_white_with_light_theme_compatibility))

        }
    }

    override fun getItemCount(): Int {
        return mDataList.size
    }

    inner class NotificationListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvMessage: TextView = itemView.findViewById(R.id.tvMessage)
        var tvDateAndTime:TextView = itemView.findViewById(R.id.tvDateAndTime)
    }

    override fun getHeaderId(position: Int): Long {
        // The position must be a valid index into the list, or the lookup throws.
        return mDataList[position].getStickyHeaderType()
    }

    override fun onCreateHeaderViewHolder(parent: ViewGroup?): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent?.context)
            .inflate(R.layout.item_view_notification_list_sticky_header, parent, false)
        return HeaderViewHolder(view)
    }

    override fun onBindHeaderViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        // Nothing happens for a null holder; the cast only works for holders made by
        // onCreateHeaderViewHolder.
        holder?.let {
            val stickyHeaderTextView = (it as HeaderViewHolder).tvStickyHeader
            val item = mDataList[position]
            stickyHeaderTextView.text = item.getStickyHeaderText(mContext = it.itemView.context)
        }
    }

    interface OnItemClickListener {
        fun onNotificationItemClick(notification: Notification)

    }



    inner class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvStickyHeader: TextView = itemView.findViewById(R.id.tvStickyHeader)
    }
}
