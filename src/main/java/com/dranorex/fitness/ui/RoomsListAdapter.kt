/*
 * Lists rooms by name, with a status label for rooms that have a current activity, and passes each
 * row tap to a listener. The tap also carries the dialog callback supplied through setData and the
 * adapter's dialog field. setData must supply both the list and that callback, since taps read the
 * callback at click time.
 */
package com.dranorex.fitness.ui

import android.app.Dialog
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dranorex.fitness.R
import com.dranorex.fitness.data.entity.room.RoomsData
import com.dranorex.fitness.ui.customview.RoomsListDialog

class RoomsListAdapter : RecyclerView.Adapter<RoomsListAdapter.RoomsViewHolder>() {

    /**
     * Stays null until setData is called, and getItemCount returns 0 while it is null.
     */
    private var dataList: ArrayList<RoomsData>? = null
    private var mListener: RoomsOnItemClickListener? = null
    private var dialog: Dialog? = null
    private var roomsListDialogCallback: RoomsListDialog.RoomsListDialogCallback? = null

    fun setData(list: ArrayList<RoomsData>, roomsListDialogCallback: RoomsListDialog.RoomsListDialogCallback) {
        this.dataList = list
        this.roomsListDialogCallback = roomsListDialogCallback
        notifyDataSetChanged()
    }

    fun setListener(listener: RoomsOnItemClickListener) {
        this.mListener = listener
    }

    override fun getItemCount() = dataList?.size ?: 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RoomsViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_vew_room, parent, false)
        return RoomsViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: RoomsViewHolder, position: Int) {
        val dataObj = dataList?.get(position)
        val context = holder.itemView.context

        val activityRoomName = dataObj?.name
        // A null or empty name falls back to a generic label. For example, name "" shows
        // text_activity_room.
        val roomName: String? = if (activityRoomName.isNullOrEmpty()) {
            context.getString(R.string.text_activity_room)
        } else {
            dataObj?.name
        }
        holder.tvRoomName.text = roomName


        // The status area appears only when current_activity_id is set. "STARTED" maps to the
        // ongoing text, "IN_WAITING_ROOM" maps to the open text, and any other value, including
        // null, gives a blank label.
        if ((dataObj?.current_activity_id != null)) {
            holder.rlEndLayout.visibility = View.VISIBLE
            val classStatus = dataObj.activity_status
            if (classStatus.equals("STARTED")) {
                holder.tvActivityStatus.text = context.getString(R.string.text_ongoing)
            } else if (classStatus.equals("IN_WAITING_ROOM")) {
                holder.tvActivityStatus.text = context.getString(R.string.text_open)
            } else {
                holder.tvActivityStatus.text = ""
            }
        } else {
            holder.rlEndLayout.visibility = View.GONE
        }

        // A null or empty activity_status routes the tap to showWaitingRoomError. Any other status
        // goes to onRoomSelected, even when no current activity is set.
        holder.itemView.setOnClickListener {
            if (dataObj != null) {
                if (dataObj.activity_status.isNullOrEmpty()) {
                    mListener?.showWaitingRoomError(roomsListDialogCallback, dialog)
                } else {
                    mListener?.onRoomSelected(dataObj, roomsListDialogCallback, dialog)
                }
            }
        }
    }

    class RoomsViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvRoomName: TextView = view.findViewById(R.id.tvRoomName)
        val tvActivityStatus: TextView = view.findViewById(R.id.tvClassStatus)
        val rlEndLayout: RelativeLayout = view.findViewById(R.id.rlEndLayout)
    }

    interface RoomsOnItemClickListener {
        fun onRoomSelected(data: RoomsData, roomsListDialogCallback: RoomsListDialog.RoomsListDialogCallback?, dialog: Dialog?)
        fun showWaitingRoomError(roomsListDialogCallback: RoomsListDialog.RoomsListDialogCallback?, dialog: Dialog?)
    }
}
