/*
 * Relays data between the watch's heart-rate sensor and the paired phone, in both directions.
 * Sensor readings go from onSensorChanged to onHeartRateChanged, which messages the phone when a
 * host node is known and always posts the value to heartRateLiveData. Messages from the phone
 * drive workoutLiveData and workoutStatusLiveData. The shared state is hostNodeId: it stays null
 * until the capability lookup in connectToSmartPhone or a later capability change fills it, and
 * every outbound send is skipped while it is null. initSensor must run before
 * registerSensorListener, or no sensor listener is registered.
 */
package com.dranorex.fitness.sensor

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.google.android.gms.tasks.Task
import com.google.android.gms.wearable.CapabilityClient
import com.google.android.gms.wearable.CapabilityInfo
import com.google.android.gms.wearable.DataMap
import com.google.android.gms.wearable.MessageClient
import com.google.android.gms.wearable.MessageEvent
import com.google.android.gms.wearable.Node
import com.google.android.gms.wearable.Wearable
import com.dranorex.fitness.util.SharedConstant
import kotlin.math.roundToInt

class SensorClient(val context: Context) : SensorEventListener,
    MessageClient.OnMessageReceivedListener, CapabilityClient.OnCapabilityChangedListener {

    companion object {

        const val DEFUALT_MAX_HR = 180.0

        const val WORKOUT_RUNNING = "Running"
        const val WORKOUT_PAUSED = "Paused"
        const val WORKOUT_STOPPED = "Stopped"
    }

    private var mSensorManager: SensorManager? = null
    private var mHeartRateSensor: Sensor? = null

    /**
     * Id of the phone node chosen by pickBestNodeId; it is set from capability results, cleared
     * when the lookup fails, and read by all three send paths.
     */
    private var hostNodeId: String? = null

    val heartRateLiveData = MutableLiveData<Int>()

    val workoutLiveData = MutableLiveData<DataMap>()
    /**
     * Holds one of the WORKOUT_* strings, or null until the first workout message arrives.
     */
    val workoutStatusLiveData = MutableLiveData<String>()

    /**
     * Set only by a "/stop_workout" message, and reset to false when a "/calories" message
     * switches the status back to running.
     */
    private var shouldDisplayEndedPopup = false

    fun shouldDisplayEndedPopup(): Boolean = shouldDisplayEndedPopup

    private var simulatorSupport = 0

    fun initSensor() {

        mSensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        // getDefaultSensor returns null on devices without a heart-rate sensor; the register and
        // unregister methods then do nothing with the sensor.
        mHeartRateSensor = mSensorManager!!.getDefaultSensor(Sensor.TYPE_HEART_RATE)
    }

    fun connectToSmartPhone() {

        val capabilityInfoTask: Task<CapabilityInfo> = Wearable.getCapabilityClient(context)
            .getCapability(
                SharedConstant.CAPABILITY_SHOW_HEART_RATE_DATA,
                CapabilityClient.FILTER_REACHABLE
            )

        // A successful lookup reuses the change callback, so the initial node set and later
        // updates choose the host the same way.
        capabilityInfoTask.addOnSuccessListener {
            onCapabilityChanged(it)
        }

        capabilityInfoTask.addOnFailureListener {
            hostNodeId = null
        }

        // The listener is added at once rather than after the lookup finishes, so capability
        // changes that happen during the lookup still update hostNodeId.
        addCapabilityListener()
    }

    fun registerSensorListener() {

        simulatorSupport = 1

        if (mSensorManager != null && mHeartRateSensor != null) {
            // A sampling period of 0 microseconds equals SENSOR_DELAY_FASTEST, so readings arrive
            // as fast as the sensor delivers them.
            mSensorManager?.registerListener(this, mHeartRateSensor, 0)
        }
    }

    fun unRegisterSensorListener() {

        if (mSensorManager != null && mHeartRateSensor != null) {
            mSensorManager?.unregisterListener(this)
        }

        simulatorSupport = 0

        // Pairs with the listener added in connectToSmartPhone; after this call hostNodeId no
        // longer follows node changes.
        removeCapabilityListener()
    }

    fun addMessageListener() {
        Wearable.getMessageClient(context).addListener(this)
    }

    fun removeMessageListener() {
        Wearable.getMessageClient(context).removeListener(this)
    }

    fun addCapabilityListener() {
        Wearable.getCapabilityClient(context).addListener(
            this,
            SharedConstant.CAPABILITY_SHOW_HEART_RATE_DATA
        )
    }

    fun removeCapabilityListener() {
        Wearable.getCapabilityClient(context).removeListener(this)
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}

    override fun onSensorChanged(event: SensorEvent?) {

        if (event?.sensor?.type == Sensor.TYPE_HEART_RATE) {
            // The check truncates with toInt, but the value sent uses roundToInt: a reading of 0.6
            // becomes 0 and is dropped, while 72.6 passes and is sent as 73.
            val heartRate = event.values[0].toInt()
            if (heartRate > 0) {
                onHeartRateChanged(event.values[0].roundToInt())
            }
        }
    }

    override fun onCapabilityChanged(capabilityInfo: CapabilityInfo) {

        val capableNodes: Set<Node> = capabilityInfo.nodes
        hostNodeId = pickBestNodeId(capableNodes)
    }

    /**
     * Returns the id of the first nearby node; if no node is nearby, the first node met in the
     * set's iteration order; null for an empty set.
     */
    private fun pickBestNodeId(capableNodes: Set<Node>): String? {

        var bestNodeId: String? = null
        for (node in capableNodes) {
            if (node.isNearby) {
                return node.id
            } else if (bestNodeId == null) {
                bestNodeId = node.id
            }
        }

        return bestNodeId
    }

    private fun onHeartRateChanged(hr: Int) {

        // Only the phone message depends on a known host; the LiveData update below runs
        // regardless, so the watch still shows readings while disconnected.
        hostNodeId?.let {
            val dataMap = DataMap()
            dataMap.putInt("heart_rate", hr)

            Wearable.getMessageClient(context)
                .sendMessage(it, "/heart_rate", dataMap.toByteArray())
        }

        // postValue hands the value to the main thread, so this can be called from any thread;
        // several quick posts may collapse into the last one before observers see it.
        heartRateLiveData.postValue(hr)
    }

    /**
     * Sends the given code as an int under "sensor_permission_status", and does nothing while no
     * host node is known.
     */
    fun sendBodySensorPermissionStatusOntoSmartphone(permissionStatus: Int) {

        if (hostNodeId == null)
            return

        val dataMap = DataMap()
        dataMap.putInt("sensor_permission_status", permissionStatus)

        Wearable.getMessageClient(context)
            .sendMessage(
                hostNodeId!!,
                "/sensor_permission_status",
                dataMap.toByteArray()
            )
    }

    fun sendStopWorkoutStatusOntoSmartphone() {

        if (hostNodeId == null)
            return

        // The stop message carries no payload; the path alone signals the end of the workout.
        Wearable.getMessageClient(context)
            .sendMessage(
                hostNodeId!!,
                "/stop_workout",
                null
            )
    }

    override fun onMessageReceived(messageEvent: MessageEvent) {
        Log.d("SensorClient", "onMessageReceived(): " + messageEvent)

        when {
            messageEvent.path.equals("/calories") -> {
                // Any calories update implies a running workout, so the first one after a pause, a
                // stop or a fresh start sets Running and clears the ended-popup flag; value
                // reflects the last applied value, not posts still pending.
                if (workoutStatusLiveData.value.isNullOrEmpty() ||
                    workoutStatusLiveData.value != WORKOUT_RUNNING
                ) {
                    shouldDisplayEndedPopup = false
                    workoutStatusLiveData.postValue(WORKOUT_RUNNING)
                }

                val dataMap = DataMap.fromByteArray(messageEvent.data)
                workoutLiveData.postValue(dataMap)
            }
            messageEvent.path.equals("/pause_workout") -> {
                workoutStatusLiveData.postValue(WORKOUT_PAUSED)
            }
            messageEvent.path.equals("/resume_workout") -> {
                workoutStatusLiveData.postValue(WORKOUT_RUNNING)
            }
            messageEvent.path.equals("/stop_workout") -> {
                val dataMap = DataMap.fromByteArray(messageEvent.data)
                // The flag is stored before the status is posted, so observers reacting to Stopped
                // can read it through shouldDisplayEndedPopup().
                shouldDisplayEndedPopup =
                    dataMap.getBoolean("shouldShowWorkoutEndedScreen")
                workoutStatusLiveData.postValue(WORKOUT_STOPPED)
            }
        }
    }

    suspend fun sendRandomHeartRate() {
    }
}
