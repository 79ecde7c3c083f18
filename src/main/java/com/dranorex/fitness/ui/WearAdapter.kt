/*
 * Lists Wear OS nodes in a RecyclerView and passes taps on a row's add view to a listener. setData
 * swaps in the list and rebinds every row. onBindViewHolder shows the node at that position and
 * ties a click handler to that same node. The listener is read when a tap happens, so taps before
 * setListener is called do nothing.
 */
package com.dranorex.fitness.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.wearable.Node
import com.dranorex.fitness.R

class WearAdapter : RecyclerView.Adapter<WearAdapter.WearViewHolder>() {
    private var deviceList: List<Node>? = null
    private var mListener: SearchedDeviceClickListener? = null
    /**
     * A null list is allowed and counts as zero rows in getItemCount.
     */
    fun setData(deviceList: List<Node>?) {
        this.deviceList = deviceList
        notifyDataSetChanged()
    }

    fun setListener(searchedDeviceClickListener: SearchedDeviceClickListener) {
        this.mListener = searchedDeviceClickListener
    }

    override fun getItemCount(): Int {
        return if (deviceList != null) deviceList!!.size else 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WearViewHolder {
        val v: View = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_view_searched_sensor_device, parent, false)
        return WearViewHolder(v)
    }

    override fun onBindViewHolder(holder: WearViewHolder, position: Int) {
        val device = deviceList?.get(position)
        // A node named "watch" with id "a1" shows as "Watch-a1".
        holder.tvSensorName.text =
            device?.displayName?.capitalize().toString() + "-" + device?.id
        // The handler keeps the node bound here, so a tap pairs the node that row shows.
        holder.tvAddSensor.setOnClickListener {
            if (device != null) {
                if (mListener != null) {
                    mListener!!.pairDevice(device)
                }
            }
        }
    }


    interface SearchedDeviceClickListener {
        fun pairDevice(node: Node)
    }

    /**
     * Each inflated row looks up its three views once, then reuses them on every bind.
     */
    class WearViewHolder(root: View) : RecyclerView.ViewHolder(root) {
        val tvSensorName: AppCompatTextView
        val tvAddSensor: AppCompatTextView
        val ivSignel: AppCompatImageView

        init {
            tvSensorName = root.findViewById(R.id.tvSensorName)!!
            tvAddSensor = root.findViewById(R.id.tvAddSensor)!!
            ivSignel = root.findViewById(R.id.ivSignel)!!
        }
    }
}
