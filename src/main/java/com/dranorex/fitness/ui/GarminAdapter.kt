/*
 * Lists Garmin Connect IQ devices for pairing. setData swaps in a whole new list, possibly null,
 * and redraws. Each row shows the capitalized friendly name and the device identifier, and its add
 * button hands that IQDevice to the listener.
 */
package com.dranorex.fitness.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.garmin.android.connectiq.IQDevice
import com.dranorex.fitness.R

import java.util.ArrayList

class GarminAdapter :
    RecyclerView.Adapter<GarminAdapter.SearchedGarminViewHolder>() {

    /**
     * Starts empty, so the count is zero before any data arrives.
     */
    private var deviceList: ArrayList<IQDevice>? = ArrayList<IQDevice>()
    private var mListener: OnItemClickListener? = null

    fun setData(deviceList: ArrayList<IQDevice>?) {
        // Null clears the rows; the caller's list is kept by reference, not copied.
        this.deviceList = deviceList
        notifyDataSetChanged()
    }

    fun setListener(listener: OnItemClickListener) {
        mListener = listener
    }

    override fun getItemCount(): Int {
        return deviceList?.size ?: 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int):
            SearchedGarminViewHolder {
        val inflatter =
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_view_searched_sensor_device,
                parent,
                false
            )
        return SearchedGarminViewHolder(inflatter)
    }

    override fun onBindViewHolder(holder: SearchedGarminViewHolder, position: Int) {

        val element = deviceList?.get(position)
        // The friendly name "fenix" with identifier 123 shows "Fenix-123"; a null element or name
        // makes the concatenation print "null" in its place.
        holder.tvSensorName.text =
            element?.friendlyName?.capitalize() + "-" + element?.deviceIdentifier
        holder.tvAddSensor.setOnClickListener {
            // Only a non-null element reaches the listener, and only when the add button is
            // tapped.
            element?.let {
                mListener?.pairDevice(it)
            }
        }
    }

    class SearchedGarminViewHolder(root: View) : RecyclerView.ViewHolder(root) {
        val tvSensorName: AppCompatTextView = root.findViewById(R.id.tvSensorName)!!
        val tvAddSensor: AppCompatTextView = root.findViewById(R.id.tvAddSensor)!!
        val ivSignel: ImageView = root.findViewById(R.id.ivSignel)!!
    }

    interface OnItemClickListener {
        fun pairDevice(iqDevice: IQDevice)
    }
}
