/*
 * Shows a centred popup that lists members in a vertical RecyclerView, dims the screen behind it,
 * and passes the tapped member on to one attached listener. Call attachListener before
 * showPopupWindow, because the listener is read when an item is clicked. A click dismisses the
 * popup, notifies the listener and then clears it, so each later showing needs a new
 * attachListener call.
 */
package com.dranorex.fitness.ui.activity.chat

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.view.WindowManager.LayoutParams
import android.widget.LinearLayout
import android.widget.PopupWindow

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dranorex.fitness.R
import com.dranorex.fitness.data.entity.activities.ActivityUsers
import com.dranorex.fitness.utill.Utility

class MemberListPopup : MemberListAdapter.MemberItemClickListener {
    private var mMemberSelectionListener: MemberSelectionListener? = null
    private var popupWindow: PopupWindow? = null

    interface MemberSelectionListener {
        fun onMemberSelected(memberData: ActivityUsers?, isEveryone: Boolean)
    }

    fun attachListener(listener: MemberSelectionListener) {
        mMemberSelectionListener = listener
    }

    private fun detachListener() {
        mMemberSelectionListener = null
    }

    /**
     * selectedUserId goes to the adapter along with the list. The popup width comes from a dimen
     * resource converted to pixels, and its height wraps the list content.
     */
    fun showPopupWindow(view: View, membersList: ArrayList<ActivityUsers>, selectedUserId: String) {
        val mContext = view.context
        val inflater = mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        @SuppressLint("InflateParams") val popupView = inflater.inflate(R.layout.dialog_member_list, null)
        val rvMemberList = popupView.findViewById<RecyclerView>(R.id.rvMemberList)
        rvMemberList.setHasFixedSize(true)
        rvMemberList.layoutManager = LinearLayoutManager(mContext, RecyclerView.VERTICAL, false)
        val memberListAdapter = MemberListAdapter()
        memberListAdapter.setDataList(membersList, selectedUserId)
        memberListAdapter.setListener(this)
        rvMemberList.adapter = memberListAdapter

        val width = Utility.dpToPx(mContext, R.dimen.dimen_70dp)
        // The final true makes the popup focusable.
        popupWindow = PopupWindow(popupView, width, LinearLayout.LayoutParams.WRAP_CONTENT, true)
        popupWindow?.showAtLocation(view, Gravity.CENTER, 0, 0)
        // This runs after showAtLocation because the container only has window layout params once
        // the popup is on screen.
        dimBehind(popupWindow!!, mContext)
    }

    private fun dimBehind(popupWindow: PopupWindow, context: Context) {
        val container: View
        // On M and later the content view is wrapped in a container whose parent holds the window
        // layout params. On earlier versions the content view itself is the window root.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            container = popupWindow.contentView.parent as View
        } else {
            container = popupWindow.contentView
        }
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val p = container.layoutParams as LayoutParams
        // FLAG_DIM_BEHIND together with dimAmount darkens whatever lies behind the popup, where 0
        // means no dimming and 1 means fully dark.
        p.flags = p.flags or LayoutParams.FLAG_DIM_BEHIND
        p.dimAmount = .4f
        wm.updateViewLayout(container, p)
    }

    override fun onItemClick(memberData: ActivityUsers?, isEveryone: Boolean) {
        // The popup is dismissed first, then the listener is notified, then the listener is
        // cleared, so a repeat tap cannot reach the old listener.
        popupWindow?.dismiss()
        mMemberSelectionListener?.onMemberSelected(memberData, isEveryone)
        detachListener()
    }
}
