/*
 * Lists Bluetooth devices in a RecyclerView and hands a device to a listener when its add button
 * is tapped. The caller supplies the devices with setData, which redraws every row. Each row shows
 * the name that Utility.getDeviceName returns for its device. The listener is optional, and taps
 * do nothing until setListener has been called.
 */
package com.dranorex.fitness.ui

import android.bluetooth.BluetoothDevice
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.dranorex.fitness.R
import com.dranorex.fitness.utill.Utility

class BandsAdapter : RecyclerView.Adapter<BandsAdapter.SearchedSensorViewHolder>() {

    /**
     * Nullable, and getItemCount counts null as zero rows; the adapter keeps the caller's list
     * reference rather than its own copy.
     */
    private var deviceList: ArrayList<BluetoothDevice>? = null
    private var mListener: SearchedDeviceClickListener? = null
    fun setData(deviceList: ArrayList<BluetoothDevice>?) {
        this.deviceList = deviceList
        notifyDataSetChanged()
    }
    fun setListener(searchedDeviceClickListener: SearchedDeviceClickListener) {
        mListener = searchedDeviceClickListener
    }
    override fun getItemCount(): Int = deviceList?.size ?: 0
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SearchedSensorViewHolder {
        val view =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_view_searched_sensor_device, parent, false)
        return SearchedSensorViewHolder(view)
    }
    override fun onBindViewHolder(holder: SearchedSensorViewHolder, position: Int) {
        // The tapped device is captured when the row is bound, so the listener gets the device
        // that was at this position at bind time.
        val device = deviceList?.get(position)
        holder.tvSensorName.text = device?.let { Utility.getDeviceName(it) }
        holder.tvAddSensor.setOnClickListener {
            device?.let {
                // With no listener set, the safe call drops the tap.
                mListener?.pairDevice(it)
            }
        }

        
    }
    class SearchedSensorViewHolder(root: View) : RecyclerView.ViewHolder(root) {
        /**
         * The `!!` calls throw while the holder is built if the layout lacks any of these ids.
         */
        val tvSensorName = root.findViewById<AppCompatTextView>(R.id.tvSensorName)!!
        val tvAddSensor = root.findViewById<AppCompatTextView>(R.id.tvAddSensor)!!
        val ivSignel = root.findViewById<ImageView>(R.id.ivSignel)!!
    }
    interface SearchedDeviceClickListener {
        fun pairDevice(bluetoothDevice: BluetoothDevice)
    }
}
