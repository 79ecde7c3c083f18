/*
 * Gathers discovered Fitbit devices one event at a time into a list with no repeated deviceId.
 * Each row shows the capitalized name and the id, and its add button asks the listener to pair
 * that device.
 */
package com.dranorex.fitness.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.dranorex.fitness.R
import com.dranorex.fitness.companionDevices.fitbit.FitbitEvent

import java.util.ArrayList

class FitbitAdapter : RecyclerView.Adapter<FitbitAdapter.FitbitViewHolder>() {

    private var deviceList = ArrayList<FitbitEvent>()
    private var mListener: OnItemClickListener? = null

    /**
     * Duplicates are found by deviceId alone: a second event with id "A1" is ignored even if its
     * name differs, and no redraw is triggered.
     */
    fun setData(device: FitbitEvent) {
        val result = deviceList.firstOrNull { it.deviceId == device.deviceId }
        if (result == null) {
            // The list only grows; no path here removes an entry.
            deviceList.add(device)
            notifyDataSetChanged()
        }
    }

    fun setListener(listener: OnItemClickListener) {
        mListener = listener
    }

    override fun getItemCount(): Int {
        return deviceList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FitbitViewHolder {
        val inflatter =
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_view_searched_sensor_device,
                parent,
                false
            )
        return FitbitViewHolder(inflatter)
    }

    override fun onBindViewHolder(holder: FitbitViewHolder, position: Int) {

        val element = deviceList[position]
        // The name "charge" with id "42" shows "Charge-42"; a null name makes the concatenation
        // print "null-42".
        holder.tvSensorName.text =
            element.deviceName?.capitalize() + "-" + element.deviceId
        // Only the add button starts pairing; tapping elsewhere on the row does nothing.
        holder.tvAddSensor.setOnClickListener {
            mListener?.pairDevice(element)
        }
    }

    class FitbitViewHolder(root: View) : RecyclerView.ViewHolder(root) {
        val tvSensorName: AppCompatTextView = root.findViewById(R.id.tvSensorName)!!
        val tvAddSensor: AppCompatTextView = root.findViewById(R.id.tvAddSensor)!!
        val ivSignel: ImageView = root.findViewById(R.id.ivSignel)!!
    }

    interface OnItemClickListener {
        fun pairDevice(node: FitbitEvent)
    }
}
