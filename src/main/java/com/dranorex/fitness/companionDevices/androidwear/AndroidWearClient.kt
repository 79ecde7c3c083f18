/*
 * Links the phone's workout to one paired watch through the Wearable message API.
 * connectToWearDevice looks up the paired device among nodes that advertise the heart-rate
 * capability and stores it as connectedNode. The start, calorie, pause/resume and stop senders all
 * target that node and do nothing until it is set. Incoming messages reach onMessageReceived only
 * between addMessageListener and removeMessageListener; they are routed by path to the heart-rate
 * LiveData and listener, the sensor-permission LiveData, or the workout-ended callback. The
 * nearby-device and heart-rate LiveData are created by their getters, so each getter must run
 * before anything posts to it.
 */
package com.dranorex.fitness.companionDevices.androidwear

import android.content.Context
import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.wearable.CapabilityClient
import com.google.android.gms.wearable.CapabilityInfo
import com.google.android.gms.wearable.DataMap
import com.google.android.gms.wearable.MessageClient
import com.google.android.gms.wearable.MessageEvent
import com.google.android.gms.wearable.Node
import com.google.android.gms.wearable.Wearable
import com.dranorex.fitness.companionDevices.CompanionDeviceToWorkoutListener
import com.dranorex.fitness.companionDevices.DeviceConnectionState
import com.dranorex.fitness.companionDevices.androidwear.SharedConstant.Companion.EVENT_CALORIE
import com.dranorex.fitness.companionDevices.androidwear.SharedConstant.Companion.EVENT_CHECK_SENSOR_PERMISSION
import com.dranorex.fitness.companionDevices.androidwear.SharedConstant.Companion.EVENT_HEART_RATE
import com.dranorex.fitness.companionDevices.androidwear.SharedConstant.Companion.EVENT_PAUSE_WORKOUT
import com.dranorex.fitness.companionDevices.androidwear.SharedConstant.Companion.EVENT_RESUME_WORKOUT
import com.dranorex.fitness.companionDevices.androidwear.SharedConstant.Companion.EVENT_SENSOR_PERMISSION_STATUS
import com.dranorex.fitness.companionDevices.androidwear.SharedConstant.Companion.EVENT_START_WORKOUT
import com.dranorex.fitness.companionDevices.androidwear.SharedConstant.Companion.EVENT_STOP_WORKOUT
import com.dranorex.fitness.companionDevices.androidwear.SharedConstant.Companion.KEY_CALORIES
import com.dranorex.fitness.companionDevices.androidwear.SharedConstant.Companion.KEY_DURATION
import com.dranorex.fitness.companionDevices.androidwear.SharedConstant.Companion.KEY_HEART_RATE
import com.dranorex.fitness.companionDevices.androidwear.SharedConstant.Companion.KEY_MAX_HEART_RATE
import com.dranorex.fitness.companionDevices.androidwear.SharedConstant.Companion.KEY_SENSOR_PERMISSION_STATUS
import com.dranorex.fitness.companionDevices.androidwear.SharedConstant.Companion.KEY_SHOULD_WORKOUT_ENDED_SCREEN
import com.dranorex.fitness.companionDevices.androidwear.SharedConstant.Companion.SENSOR_PERMISSION_DENIED
import com.dranorex.fitness.data.entity.companiondevice.PairedDevice

class AndroidWearClient(val context: Context) : MessageClient.OnMessageReceivedListener {

    /**
     * Gets heart beats, connection results and watch-side stops; also decides whether a found node
     * is kept as connectedNode.
     */
    private var listener: CompanionDeviceToWorkoutListener? = null
    /**
     * Null until getHeartRateLiveData runs; until then heart-rate values reach only the listener.
     */
    private var livedata: MutableLiveData<Int>? = null
    /**
     * getNearByDevices dereferences this with !!, so getNearbyDevicesLiveData must be called
     * first.
     */
    private var nearbyDeviceLiveData: MutableLiveData<List<Node>>? = null
    /**
     * Set only by a successful connectToWearDevice while a listener is attached.
     */
    private var connectedNode: Node? = null
    /**
     * One instance for the client's lifetime, returned to every checkSensorPermission caller.
     */
    private val sensorPermissionLiveData = MutableLiveData<Int?>()

    /**
     * Without this registration onMessageReceived never fires.
     */
    fun addMessageListener() {
        Wearable.getMessageClient(context).addListener(this)
    }

    fun removeMessageListener() {
        Wearable.getMessageClient(context).removeListener(this)
    }

    fun setHeartBeatListenerForWorkout(listener: CompanionDeviceToWorkoutListener) {
        this.listener = listener
    }

    /**
     * Also run by onMessageReceived after the watch ends the workout.
     */
    fun removeHeartBeatListenerForWorkout() {
        listener = null
    }

    /**
     * Node ids are matched against deviceAddress. Example: connected nodes A and B with A saved
     * posts [B]; a failed lookup posts null.
     */
    fun getNearByDevices(savedDevicesList: List<PairedDevice>?) {
        val connectedNodes = Wearable.getNodeClient(context).connectedNodes
        connectedNodes.addOnSuccessListener(object : OnSuccessListener<List<Node>> {
            override fun onSuccess(result: List<Node>) {
                // Keying by node id collapses any duplicate nodes into one entry.
                val hashMap = HashMap<String, Node>()
                for (node in result) {
                    hashMap.put(node.id, node)
                }
                //Lets remove the already added devices from the list
                savedDevicesList?.forEach {
                    hashMap.remove(it.deviceAddress)
                }
                nearbyDeviceLiveData!!.postValue(ArrayList(hashMap.values))
            }
        })
        connectedNodes.addOnFailureListener { nearbyDeviceLiveData!!.postValue(null) }
    }

    fun getNearbyDevicesLiveData(): MutableLiveData<List<Node>> {
        // Each call replaces the field, so observers of an earlier instance get no further
        // results.
        nearbyDeviceLiveData = MutableLiveData<List<Node>>()
        return nearbyDeviceLiveData!!
    }

    fun getHeartRateLiveData(): MutableLiveData<Int> {
        livedata = MutableLiveData<Int>()
        return livedata!!
    }

    fun connectToWearDevice(pairedDevice: PairedDevice) {
        // FILTER_ALL returns every node with the capability, not only the reachable ones.
        val capabilityInfoTask = Wearable.getCapabilityClient(context).getCapability(
            SharedConstant.CAPABILITY_SHOW_HEART_RATE_DATA,
            CapabilityClient.FILTER_ALL
        )
        capabilityInfoTask.addOnSuccessListener(object : OnSuccessListener<CapabilityInfo> {
            override fun onSuccess(capabilityInfo: CapabilityInfo) {
                var node: Node? = null
                for (otherNode in capabilityInfo.nodes) {
                    if (otherNode.id == pairedDevice.deviceAddress) {
                        node = otherNode
                        break
                    }
                }
                if (node != null) {
                    val connectionState = DeviceConnectionState(
                        isConnected = true,
                        errorMessage = "")
                    // connectedNode is kept only when a listener exists, so set the listener
                    // before connecting or later sends are skipped.
                    if (listener != null) {
                        connectedNode = node
                        listener?.onDeviceConnectionStatus(connectionState)
                    }
                } else {
                    val connectionState = DeviceConnectionState(
                        isConnected = false,
                        errorMessage = "It seems your watch is not nearby")
                    if (listener != null) {
                        listener?.onDeviceConnectionStatus(connectionState)
                    }
                }
            }
        })

        // A failed lookup is reported exactly like a watch that was not found.
        capabilityInfoTask.addOnFailureListener {
            val connectionState = DeviceConnectionState(
                isConnected = false,
                errorMessage = "It seems your watch is not nearby")
            if (listener != null) {
                listener?.onDeviceConnectionStatus(connectionState)
            }
        }
    }

    /**
     * The node is passed in, so this works before connecting; the answer arrives later through
     * onMessageReceived.
     */
    fun checkSensorPermission(node: Node): MutableLiveData<Int?> {
        Wearable.getMessageClient(context).sendMessage(node.id, EVENT_CHECK_SENSOR_PERMISSION, null)
        return sensorPermissionLiveData
    }

    fun startActivityOnWear(maxHeartRate: Double?) {
        if (connectedNode == null) return
        val dataMap = DataMap()
        // Null or non-positive values fall back to 180.0, e.g. 0.0 is sent as 180.0.
        if(maxHeartRate!=null && maxHeartRate>0)
            dataMap.putDouble(KEY_MAX_HEART_RATE,maxHeartRate)
        else
            dataMap.putDouble(KEY_MAX_HEART_RATE,180.0)
        Wearable.getMessageClient(context).sendMessage(connectedNode!!.id, EVENT_START_WORKOUT,
            dataMap.toByteArray())
    }

    /**
     * Silently does nothing when no node is connected.
     */
    fun sendCalorieOnWear(calorie: Int, maxHeartRate:Double, duration: String ) {
        val node = connectedNode
        if(node!=null) {
            Log.d("Send", "Data: " + calorie)
            val dataMap = DataMap()
            dataMap.putDouble(KEY_MAX_HEART_RATE, maxHeartRate)
            dataMap.putString(KEY_DURATION, duration)
            dataMap.putInt(KEY_CALORIES, calorie)
            Wearable.getMessageClient(context).sendMessage(node.id, EVENT_CALORIE,
                dataMap.toByteArray())
        }
    }

    fun sendWorkoutPauseResumeEvent(isWorkoutPaused: Boolean) {
        val node = connectedNode ?: return
        val nodeId = node.id
        if (isWorkoutPaused)
            Wearable.getMessageClient(context).sendMessage(nodeId, EVENT_PAUSE_WORKOUT, null)
        else
            Wearable.getMessageClient(context).sendMessage(nodeId, EVENT_RESUME_WORKOUT, null)
    }

    /**
     * The flag tells the watch whether to show its workout-ended screen.
     */
    fun stopActivityOnWear(displayWorkoutEndedScreen: Boolean) {
        val node = connectedNode ?: return
        val dataMap = DataMap()
        dataMap.putBoolean(KEY_SHOULD_WORKOUT_ENDED_SCREEN, displayWorkoutEndedScreen)
        Wearable.getMessageClient(context).sendMessage(node.id, EVENT_STOP_WORKOUT, dataMap.toByteArray())
    }

    override fun onMessageReceived(messageEvent: MessageEvent) {
        try {
            // Colon-separated hex dump of the payload for logging (the watch's stop carries none)
            var msg = ""
            // Null data counts as empty; bytes 0x0A, 0xFF log as "0A:FF".
            for (b in messageEvent.data ?: ByteArray(0)) {
                msg = msg + (if (msg.isEmpty()) "" else ":") + String.format("%02X", b)
            }
            Log.d("Receive", "" + messageEvent.path + " - " + msg)
            if (messageEvent.path == EVENT_HEART_RATE) {
                val dataMap = DataMap.fromByteArray(messageEvent.data)
                // A missing key yields 0, which is still posted and forwarded.
                val heart_rate = dataMap.getInt(KEY_HEART_RATE, 0)
                livedata?.postValue(heart_rate)
                listener?.onHeartBeatReceived(heart_rate)
            } else if (messageEvent.path == EVENT_SENSOR_PERMISSION_STATUS) {
                val dataMap = DataMap.fromByteArray(messageEvent.data)
                val sensor_permission_status = dataMap.getInt(
                    KEY_SENSOR_PERMISSION_STATUS,
                    SENSOR_PERMISSION_DENIED)
                sensorPermissionLiveData.postValue(sensor_permission_status)
            }else if(messageEvent.path == EVENT_STOP_WORKOUT){
                listener?.onWorkoutEndedFromWear()
                // The listener is cleared after the callback, so later heart beats don't reach the
                // ended workout; connectedNode stays set.
                removeHeartBeatListenerForWorkout()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
