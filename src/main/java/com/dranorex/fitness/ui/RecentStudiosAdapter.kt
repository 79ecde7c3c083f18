/*
 * Binds a list of Studio entries into RecyclerView rows that show a logo, a name and an optional
 * location link, and sends taps on location, cancel and request-again views to one listener.
 * setData swaps the whole list and redraws every row, and taps are silently dropped while no
 * listener is set. Each bind first hides the optional views and clears the info tap handler, then
 * shows only what that row needs, so a reused holder keeps nothing from its previous row.
 * showMessage dismisses its own earlier dialog before showing a new one.
 */
package com.dranorex.fitness.ui

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dranorex.fitness.R
import com.dranorex.fitness.data.entity.studio.Studio
import com.dranorex.fitness.extention.hide
import com.dranorex.fitness.extention.loadGymLogo
import com.dranorex.fitness.extention.show
import com.dranorex.fitness.ui.customview.SingleButtonDialog

class RecentStudiosAdapter(val isForPendingStudios: Boolean = false) : RecyclerView.Adapter<RecentStudiosAdapter.RecentStudioViewHolder>() {

    /**
     * Starts empty, so getItemCount is 0 until setData is called.
     */
    private var dataList: List<Studio> = ArrayList()
    private var mListener: RecentStudioOnItemClickListener? = null

    private var mDialog: Dialog? = null

    /**
     * The list reference is kept as given, and the full refresh redraws all rows.
     */
    fun setData(list: List<Studio>) {
        this.dataList = list
        notifyDataSetChanged()
    }

    fun setListener(searchedDeviceClickListener: RecentStudiosAdapter.RecentStudioOnItemClickListener) {
        this.mListener = searchedDeviceClickListener
    }

    override fun getItemCount() = dataList.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecentStudioViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_view_recent_studio, parent, false)
        return RecentStudioViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: RecentStudioViewHolder, position: Int) {
        // The row is resolved from the position argument, not the holder's adapter position.
        val dataObj = dataList[position]
        val context = holder.itemView.context

        // Clips the logo to the image view's outline shape.
        holder.ivStudio.clipToOutline = true
        holder.ivStudio.loadGymLogo(dataObj.logo_thumb)

        holder.tvName.text = dataObj.studioName

        // These resets are needed because holders are recycled. Without them, a view shown for one
        // studio would stay visible on a later studio bound to the same holder.
        holder.tvCancel.hide()
        holder.tvRequestAgain.hide()
        holder.tvMessage.hide()

        holder.ivInfo.hide()
        holder.ivInfo.setOnClickListener(null)


        // When location is enabled, a null or empty location_name shows the select-location prompt
        // instead. For example, location_name "" gives text_select_location, while "Downtown" is
        // shown as is.
        if (dataObj.isLocationEnabled) {
            holder.tvLocation.show()
            if (dataObj.location_name.isNullOrEmpty()) {
                holder.tvLocation.setText(R.string.text_select_location)
            } else {
                holder.tvLocation.text = dataObj.location_name
            }
            holder.tvLocation.setOnClickListener {
                mListener?.onSelectGymLocationClicked(dataObj)
            }
        } else {
            holder.tvLocation.hide()
            holder.tvLocation.setOnClickListener(null)
        }

        // Only adapters built with isForPendingStudios = true show the cancel view.
        if (isForPendingStudios) {
            holder.tvCancel.show()
        }

        // Each tap handler captures the dataObj from this bind, so a tap reports the studio most
        // recently bound to the holder.
        holder.tvRequestAgain.setOnClickListener {
            mListener?.onRequestAgainClicked(dataObj)
        }

        holder.tvCancel.setOnClickListener {
            mListener?.onCancelClicked(dataObj)
        }
    }

    class RecentStudioViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val ivStudio: ImageView = view.findViewById(R.id.ivStudio)
        val ivInfo: ImageView = view.findViewById(R.id.ivInfo)
        val tvName: TextView = view.findViewById(R.id.tvName)
        val tvRequestAgain: TextView = view.findViewById(R.id.tvRequestAgain)
        val tvMessage: TextView = view.findViewById(R.id.tvMessage)
        val tvCancel: TextView = view.findViewById(R.id.tvCancel)

        val tvLocation: TextView = view.findViewById(R.id.tvLocation)

        /**
         * The underline is set once when the holder is created, and it stays on through every
         * later bind.
         */
        init {
            tvLocation.paint?.isUnderlineText = true
        }
    }

    /**
     * onRequestAgainClicked has an empty default body, so implementers only have to supply the
     * cancel and location callbacks.
     */
    interface RecentStudioOnItemClickListener {
        fun onRequestAgainClicked(recentStudio: Studio) {}
        fun onCancelClicked(recentStudio: Studio);
        fun onSelectGymLocationClicked(recentStudio: Studio)
    }

    /**
     * Any dialog from an earlier call that is still showing is dismissed first. mDialog is then
     * replaced, so this adapter tracks only the newest dialog.
     */
    fun showMessage(mContext: Context, message: String) {
        mDialog?.let {
            if (it.isShowing) {
                it.dismiss()
            }
        }

        mDialog = SingleButtonDialog.SingleButtonDialogBuilder(mContext)
            .setMessage(message)
            .setPositiveListener(R.string.text_ok, null)
            .setCancelable(true)
            .show()
    }
}
