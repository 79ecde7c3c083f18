/*
 * Shows the studio list as a popup centred over a given view, dims the screen behind it and
 * reports the tapped studio to one attached listener. StudioMenu acts as the adapter's click
 * listener. A tap dismisses the popup, forwards the studio and then detaches the listener. To get
 * another result, call attachListener again before the next showPopupWindow.
 */
package com.dranorex.fitness.ui.customview.choosestudio

import android.content.Context
import android.os.Build
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.PopupWindow
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dranorex.fitness.R
import com.dranorex.fitness.data.entity.studio.Studio
import com.dranorex.fitness.utill.Utility

class StudioMenu : StudioDropdownAdapter.StudioItemClickListener {

    private var mStudioSelectionListener: StudioSelectionListener? = null
    private var popupWindow: PopupWindow? = null

    fun attachListener(listener :StudioSelectionListener){
        this.mStudioSelectionListener = listener
    }

    fun detachListener(){
        this.mStudioSelectionListener = null
    }

    /**
     * Each call builds a new adapter and popup and overwrites popupWindow, so only the latest
     * popup is dismissed on selection. The width comes from dimen_70dp through Utility.dpToPx, and
     * the height wraps the list.
     */
    fun showPopupWindow(view: View, studios: List<Studio>) {
        val context = view.context

        //Get the LayoutInflater from the view's context
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        //Inflate the view from a predefined XML layout
        val layout: View = inflater.inflate(R.layout.dialog_mb_location, null)
        val rvLocation = layout.findViewById<RecyclerView>(R.id.rvLocation)
        rvLocation.setHasFixedSize(true)
        rvLocation.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        val mbLocationDropDownAdapter = StudioDropdownAdapter()
        mbLocationDropDownAdapter.setDataList(studios)
        mbLocationDropDownAdapter.setListener( this)
        rvLocation.adapter = mbLocationDropDownAdapter
        val popupWindowWidth = Utility.dpToPx(context, R.dimen.dimen_70dp)


        // The final true makes the popup focusable, so it takes key input while it is shown.
        popupWindow = PopupWindow(layout, popupWindowWidth, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        popupWindow!!.showAtLocation(view, Gravity.CENTER, 0, 0)
        // This must follow showAtLocation, because before the popup is shown its view has no
        // parent and no window layout params to change.
        dimBehind(popupWindow!!,context)


    }

    /**
     * Adds FLAG_DIM_BEHIND with dimAmount 0.4 to the popup window and applies the change through
     * WindowManager.updateViewLayout. On M and later the view holding the window params is the
     * content view's parent; earlier it is the content view itself.
     */
    private fun dimBehind(popupWindow: PopupWindow, context: Context) {
        val container = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) popupWindow.contentView.parent as View else popupWindow.contentView
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val p = container.layoutParams as WindowManager.LayoutParams
        p.flags = p.flags or WindowManager.LayoutParams.FLAG_DIM_BEHIND
        p.dimAmount = 0.4f
        wm.updateViewLayout(container, p)
    }

    /**
     * Dismisses, then notifies, then clears the listener, so a single attach gives at most one
     * callback.
     */
    override fun onItemClick(studio: Studio?) {
        popupWindow?.dismiss()
        mStudioSelectionListener?.onStudioSelected(studio)
        detachListener()
    }

    interface StudioSelectionListener {
        fun onStudioSelected(studio: Studio?)
    }

}
