/*
 * Shows paired companion devices as a tappable RecyclerView list. addDevices replaces the whole
 * list and redraws every row. Each row's text comes from Utility.getDeviceName, and a tap anywhere
 * on the row forwards that device to the registered listener.
 */
package com.dranorex.fitness.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.dranorex.fitness.R
import com.dranorex.fitness.data.entity.companiondevice.PairedDevice
import com.dranorex.fitness.utill.Utility

class DevicesListAdapter :
    RecyclerView.Adapter<DevicesListAdapter.ConnectedDeviceViewHolder>() {

    /**
     * Null until addDevices is called or after it is given null; getItemCount then reports zero
     * rows.
     */
    private var deviceList: List<PairedDevice>? = null
    private var mListener: ConnectedDeviceOnItemClickListener? = null

    fun addDevices(deviceList: List<PairedDevice>?) {
        // Stores the caller's list reference, so later changes to that list show only after
        // another notify.
        this.deviceList = deviceList
        notifyDataSetChanged()
    }

    fun setListener(searchedDeviceClickListener: ConnectedDeviceOnItemClickListener) {
        mListener = searchedDeviceClickListener
    }

    override fun getItemCount(): Int = deviceList?.size ?: 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ConnectedDeviceViewHolder {
        val inflater =
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_view_connected_devices,
                parent, false
            )
        return ConnectedDeviceViewHolder(inflater)
    }


    override fun onBindViewHolder(holder: ConnectedDeviceViewHolder, position: Int) {


        val element = deviceList?.get(position)
        holder.tvSensorName.text = element?.let { Utility.getDeviceName(it) }
        // The handler captures this position's element, so a recycled holder gets a fresh handler
        // on every bind; with no listener set, taps do nothing.
        holder.itemView.setOnClickListener {
            element?.let {
                mListener?.onItemClick(element)
            }
        }
    }

    class ConnectedDeviceViewHolder(root: View) : RecyclerView.ViewHolder(root) {
        /**
         * The !! throws when the holder is created if the inflated layout lacks this view.
         */
        val tvSensorName: AppCompatTextView = root.findViewById(R.id.tvSensorName)!!
        val ivSignel: ImageView = root.findViewById(R.id.ivSignel)!!
    }

    interface ConnectedDeviceOnItemClickListener {
        fun onItemClick(bluetoothDevice: PairedDevice)
    }
}
