/*
 * Shows discovered SAPeerAccessory peers, one row each, with a label and an add button that hands
 * that peer to a listener for pairing. setData appends a single device instead of replacing the
 * list, so the list grows with each call and the same peer added twice appears twice. Every append
 * redraws all rows.
 */
package com.dranorex.fitness.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.samsung.android.sdk.accessory.SAPeerAccessory
import com.dranorex.fitness.R

class SamsungWearAdapter : RecyclerView.Adapter<SamsungWearAdapter.TizenViewHolder>() {

    private var deviceList: ArrayList<SAPeerAccessory> = ArrayList()
    private var mListener: SearchedDeviceClickListener? = null

    /**
     * Appends to the list and redraws every row. Nothing is ever removed here.
     */
    fun setData(device: SAPeerAccessory) {
        deviceList.add(device)
        notifyDataSetChanged()
    }

    fun setListener(searchedDeviceClickListener: SamsungWearAdapter.SearchedDeviceClickListener) {
        this.mListener = searchedDeviceClickListener
    }

    override fun getItemCount() = deviceList.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TizenViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_view_searched_sensor_device, parent, false)
        return TizenViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: TizenViewHolder, position: Int) {
        val dataObj = deviceList[position]

        // The label is the product id with its first letter uppercased, a dash, then the address.
        // For example, "gear" with address "AA:BB" gives "Gear-AA:BB".
        holder.tvSensorName.text = dataObj.productId?.capitalize() + "-" + dataObj.address

        // The handler captures the peer from this bind, so the tap pairs the device currently
        // shown in the row.
        holder.tvAddSensor.setOnClickListener {
            mListener?.pairDevice(dataObj)
        }
    }

    class TizenViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The !! makes holder creation throw if the inflated layout lacks one of these ids.
         */
        val tvSensorName: AppCompatTextView = view.findViewById(R.id.tvSensorName)!!
        val tvAddSensor: AppCompatTextView = view.findViewById(R.id.tvAddSensor)!!
        val ivSignel: ImageView = view.findViewById(R.id.ivSignel)!!
    }

    interface SearchedDeviceClickListener {
        fun pairDevice(node: SAPeerAccessory)
    }
}
