/*
 * Shows a non-scrolling room list in a themed dialog and relays item events to a
 * RoomsListDialogCallback. show() builds the dialog, keeps it in mDialog, registers itself as the
 * RoomsListAdapter click listener and hands the callback to the adapter with the data. Both
 * listener overrides close the dialog before forwarding to the callback.
 */
package com.dranorex.fitness.ui.customview

import android.app.Dialog
import android.content.Context
import android.widget.ImageView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dranorex.fitness.R
import com.dranorex.fitness.data.entity.room.RoomsData
import com.dranorex.fitness.ui.RoomsListAdapter

import java.util.ArrayList

class RoomsListDialog(private val mContext: Context?) : RoomsListAdapter.RoomsOnItemClickListener {

    private var mDialog: Dialog? = null

    fun show(
        roomsList: ArrayList<RoomsData>,
        roomsListDialogCallback: RoomsListDialogCallback,
    ): Dialog? {
        // Without a context no dialog is built, no callback is called and null is returned.
        if (mContext == null) return null
        val dialog = Dialog(mContext, R.style.dialog_theme)
        mDialog = dialog
        dialog.setCancelable(true)
        dialog.setContentView(R.layout.dialog_select_room)

        dialog.findViewById<ImageView>(R.id.ivClose).setOnClickListener {
            dialog.dismiss()
            roomsListDialogCallback?.onCloseClicked()
        }

        val rvRoomsList = dialog.findViewById<RecyclerView>(R.id.rvRoomsList)
        val roomsListAdapter = RoomsListAdapter()
        roomsListAdapter.setListener(this)
        // The list is shown in full inside the dialog, so scrolling is disabled
        rvRoomsList.layoutManager = object : LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false) {
            override fun canScrollVertically(): Boolean {
                return false
            }

            override fun canScrollHorizontally(): Boolean {
                return false
            }
        }

        rvRoomsList.adapter = roomsListAdapter
        roomsListAdapter.setData(roomsList, roomsListDialogCallback)

        dialog.setCancelable(true)
        // Back press still cancels the dialog, with no callback registered for that, while touches
        // outside are ignored.
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()

        return dialog
    }

    /**
     * Prefers the dialog passed in and falls back to the one from the latest show();
     * onCloseClicked is reported before onSelectRoom, so the callback sees the close first.
     */
    override fun onRoomSelected(
        data: RoomsData,
        roomsListDialogCallback: RoomsListDialogCallback?,
        dialog: Dialog?
    ) {
        (dialog ?: mDialog)?.dismiss()
        roomsListDialogCallback?.onCloseClicked()
        roomsListDialogCallback?.onSelectRoom(data)
    }

    override fun showWaitingRoomError(
        roomsListDialogCallback: RoomsListDialogCallback?,
        dialog: Dialog?
    ) {
        (dialog ?: mDialog)?.dismiss()
        roomsListDialogCallback?.showRoomError()
    }

    interface RoomsListDialogCallback {
        fun onCloseClicked()
        fun onSelectRoom(data: RoomsData?)
        fun showRoomError()
    }
}
