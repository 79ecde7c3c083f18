/*
 * Shows a list of studios in a RecyclerView with one radio button per row, acting as a single
 * choice. setList swaps in new data and redraws every row; tapping a row's radio button stores
 * that row's position and hands its studio to the listener, and getSelectedItem later reads the
 * studio at the stored position. Each row's checked state is worked out only when the row is
 * bound, so a tap does not uncheck other rows until something rebinds them.
 */
package com.dranorex.fitness.ui.onboarding.studio.selectstudio

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatRadioButton
import androidx.recyclerview.widget.RecyclerView

import com.dranorex.fitness.R
import com.dranorex.fitness.data.entity.studio.Studio
import com.dranorex.fitness.extention.loadImage

class SelectStudioAdapter: RecyclerView.Adapter<SelectStudioAdapter.SelectStudioViewHolder>() {

    private var dataList: List<Studio>? = null
    private var mOnItemClickListener: OnItemClickListener? = null
    // -1 means no studio has been selected yet
    private var lastCheckedPosition = -1

    /**
     * A null list is allowed; getItemCount then reports zero rows.
     */
    fun setList(list: List<Studio>?) {
        dataList = list
        notifyDataSetChanged()
    }

    fun setListener(listener: OnItemClickListener?) {
        mOnItemClickListener = listener
    }

    /**
     * Expects a row to have been tapped first, since it reads the list at the stored position;
     * returns null only when no list is set.
     */
    fun getSelectedItem(): Studio? {
        return dataList?.get(lastCheckedPosition)
    }

    override fun getItemCount(): Int {
        return dataList?.size ?: 0
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): SelectStudioViewHolder {
        val view =
            LayoutInflater.from(parent.context)
                .inflate(
                    R.layout.item_vew_select_studio,
                    parent,
                    false
                )
        return SelectStudioViewHolder(view)
    }

    override fun onBindViewHolder(
        holder: SelectStudioViewHolder,
        position: Int
    ) {
        val studio = dataList?.get(position)
        holder.ivStudioLogo.loadImage(studio?.logo_thumb)
        holder.tvStudioName.text = studio?.studioName
        holder.tvLocation.text = studio?.city
        // If the row at position 2 was tapped last, only the holder bound at position 2 shows as
        // checked, and every other row is cleared on rebind.
        holder.rbSelect.isChecked = position == lastCheckedPosition
        // The lambda captures the position at bind time, so the row must be rebound whenever
        // positions change.
        holder.rbSelect.setOnClickListener {
            lastCheckedPosition = position
            mOnItemClickListener?.onItemClick(studio)
        }
    }

    inner class SelectStudioViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var ivStudioLogo: ImageView = itemView.findViewById(R.id.ivStudioLogo)
        var tvStudioName: TextView = itemView.findViewById(R.id.tvStudioName)
        var rbSelect: AppCompatRadioButton = itemView.findViewById(R.id.rbSelect)
        var tvLocation: TextView = itemView.findViewById(R.id.tvStudioLocation)
    }

    interface OnItemClickListener {
        fun onItemClick(studio: Studio?)
    }


}
