/*
 * Lists privacy options as rows made of a checkbox image and a text, and forwards checkbox taps to
 * a listener. setData replaces the whole list and redraws every row, and until it is called the
 * list is empty. A tap does not change isSelected here, so a row's state changes only when new
 * data is set.
 */
package com.dranorex.fitness.ui.settings.privacysettings

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dranorex.fitness.R

class PrivacySettingsAdapter : RecyclerView.Adapter<PrivacySettingsAdapter.PrivacySettingsViewHolder>() {
    /**
     * Null until setData is called, and getItemCount treats null as zero rows.
     */
    private var dataList: List<PrivacySettingsModel>? = null
    private var mListener: PrivacySettingsOnItemClickListener? = null

    fun setData(list: List<PrivacySettingsModel>) {
        dataList = list
        // Redraws all rows, since no per-item change tracking is done.
        notifyDataSetChanged()
    }

    fun setListener(privacySettingsOnItemClickListener: PrivacySettingsOnItemClickListener) {
        mListener = privacySettingsOnItemClickListener
    }

    override fun getItemCount(): Int {
        return dataList?.size ?: 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PrivacySettingsViewHolder {
        return PrivacySettingsViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_view_privacy_settings, parent, false)
        )
    }

    interface PrivacySettingsOnItemClickListener {
        fun onItemClick(privacySettingsModel: PrivacySettingsModel)
    }

    override fun onBindViewHolder(holder: PrivacySettingsViewHolder, position: Int) {
        holder.itemView.apply {
            context.apply {
                val model = dataList?.get(position)
                model?.let {
                    holder.ivCheckBox.isSelected = it.isSelected
                    holder.tvText.text = getString(it.textResId)
                    // Only the checkbox image is clickable, not the whole row. The listener
                    // receives the bound model, and a recycled holder gets a new click listener
                    // that replaces the old one.
                    holder.ivCheckBox.setOnClickListener {
                        mListener?.onItemClick(model)
                    }
                }
            }
        }
    }

    class PrivacySettingsViewHolder(root: View) : RecyclerView.ViewHolder(root) {
        val ivCheckBox: ImageView = root.findViewById(R.id.ivCheckBox)
        val tvText: TextView = root.findViewById(R.id.tvText)
    }
}
