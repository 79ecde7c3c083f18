/*
 * Handles messages from the phone in a Wearable listener service, so the watch can react even when
 * none of its screens is open. A "/check_sensor_permission" message gets a reply carrying a status
 * code when body-sensor permission is granted; otherwise it opens SplashActivity and sends
 * nothing. A "/start_workout" message reads the maximum heart rate from its payload and launches
 * WorkoutActivity. Each reply looks up a reachable phone node again, because the service keeps no
 * node id between messages.
 */
package com.dranorex.fitness.service

import android.Manifest
import android.content.pm.PackageManager
import android.util.Log
import androidx.core.app.ActivityCompat
import com.google.android.gms.wearable.CapabilityClient
import com.google.android.gms.wearable.DataMap
import com.google.android.gms.wearable.MessageEvent
import com.google.android.gms.wearable.Node
import com.google.android.gms.wearable.Wearable
import com.google.android.gms.wearable.WearableListenerService
import com.dranorex.fitness.SplashActivity
import com.dranorex.fitness.ui.activity.WorkoutActivity
import com.dranorex.fitness.util.SharedConstant

class PhoneCommunicatorService : WearableListenerService() {

    private val TAG = "PhoneCommunicatorService"

    override fun onCreate() {
        super.onCreate()

        Log.d(TAG, "onCreate()")
    }

    override fun onMessageReceived(messageEvent: MessageEvent) {

        Log.d(TAG, "onMessageReceived(): $messageEvent")

        // Messages on any other path are ignored.
        when (messageEvent.path) {

            "/check_sensor_permission" -> {
                checkSensorPermission()
            }

            "/start_workout" -> {
                val dataMap = DataMap.fromByteArray(messageEvent.data)
                // getDouble returns 0.0 when the key is missing, so a payload without
                // "max_heart_rate" starts the workout with 0.0.
                val maxHr = dataMap.getDouble("max_heart_rate")
                startWorkout(maxHr)
            }
        }
    }

    private fun checkSensorPermission() {
        Log.d(TAG, "respondWithSensorInformation()")

        val dataMap = DataMap()
        if (ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.BODY_SENSORS
            ) == PackageManager.PERMISSION_GRANTED
        ) {

            // Only the granted case replies; the code goes under the same key that SensorClient
            // uses for its permission status messages.
            dataMap.putInt(
                "sensor_permission_status", 1002
            )
            sendMessageOntoPairedSmartphone(dataMap)

        } else {

            // Without permission no reply is sent; the splash screen opens instead.
            SplashActivity.start(this)
        }
    }

    private fun startWorkout(maxHeartRate: Double) {
        WorkoutActivity.startWorkout(this, maxHeartRate)
    }

    private fun sendMessageOntoPairedSmartphone(dataMap: DataMap) {
        Log.d(TAG, "sendMessage(): $dataMap")

        val capabilityInfoTask = Wearable.getCapabilityClient(this)
            .getCapability(
                SharedConstant.CAPABILITY_SHOW_HEART_RATE_DATA,
                CapabilityClient.FILTER_REACHABLE
            )

        // The callback runs asynchronously, so this method returns before anything is sent; a
        // failed lookup or an empty node set is only logged.
        capabilityInfoTask.addOnCompleteListener {

            if (it.isSuccessful) {
                Log.d(TAG, "Capability request succeeded.")
                val capabilityInfo = it.result!!
                val phoneNodeId: String? = pickBestNodeId(capabilityInfo.nodes)

                if (phoneNodeId != null) {
                    // The path is fixed, so any DataMap passed in is delivered as a permission
                    // status message.
                    Wearable.getMessageClient(applicationContext)
                        .sendMessage(
                            phoneNodeId,
                            "/sensor_permission_status",
                            dataMap.toByteArray()
                        )
                } else {
                    Log.d(TAG, "No phone node available.")
                }
            } else {
                Log.d(TAG, "Capability request failed to return any results.")
            }
        }
    }

    /**
     * Returns the first nearby node; if none is nearby, the id of the last node iterated, which is
     * not always the node SensorClient's first-seen rule picks; null for an empty set.
     */
    private fun pickBestNodeId(nodes: Set<Node>): String? {

        Log.d(TAG, "pickBestNodeId: $nodes")

        var bestNodeId: String? = null

        for (node in nodes) {
            if (node.isNearby) {
                return node.id
            }

            bestNodeId = node.id
        }

        return bestNodeId
    }
}
