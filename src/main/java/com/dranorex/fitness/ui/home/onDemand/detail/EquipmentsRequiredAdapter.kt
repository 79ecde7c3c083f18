/*
 * Lists the equipment needed for an on-demand activity, one name per row. setData replaces the
 * whole list, which may be null, and redraws every row. With a null list getItemCount reports zero
 * rows. Each row shows the equipment name, with a trailing asterisk when the item is flagged as
 * required.
 */
package com.dranorex.fitness.ui.home.onDemand.detail

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dranorex.fitness.R
import com.dranorex.fitness.data.entity.onDemandActivities.EquipmentsRequired

class EquipmentsRequiredAdapter : RecyclerView.Adapter<EquipmentsRequiredAdapter.EquipmentsRequiredViewHolder>() {

    private var dataList: ArrayList<EquipmentsRequired>? = null

    fun setData(list: ArrayList<EquipmentsRequired>?) {
        dataList = list
        notifyDataSetChanged()
    }

    /**
     * With a null list this returns 0, so onBindViewHolder is only called once a list has been
     * set.
     */
    override fun getItemCount(): Int {
        dataList?.let {
            return it.size
        } ?: kotlin.run {
            return 0
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EquipmentsRequiredViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_view_equipment_required, parent, false)
        return EquipmentsRequiredViewHolder(view)
    }

    override fun onBindViewHolder(holder: EquipmentsRequiredViewHolder, position: Int) {
        // For example, an item named Mat with the required flag true shows "Mat*", and with the
        // flag false it shows "Mat".
        val item = dataList?.get(position)
        // Required equipment is marked with a trailing asterisk
        holder.tvEquipmentName.text =  if (item!!.isIsRequired!!) "${item!!.name}*" else item!!.name
    }

    class EquipmentsRequiredViewHolder(root: View) : RecyclerView.ViewHolder(root) {
        val tvEquipmentName: TextView = root.findViewById(R.id.tvEquipmentName)
    }
}
