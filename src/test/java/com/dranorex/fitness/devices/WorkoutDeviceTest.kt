package com.dranorex.fitness.devices

import com.dranorex.fitness.companionDevices.CompanionDeviceToWorkoutListener
import com.dranorex.fitness.companionDevices.DeviceConnectionState
import com.dranorex.fitness.companionDevices.ProviderService
import com.dranorex.fitness.data.entity.activities.JoinActivityData
import com.dranorex.fitness.data.entity.companiondevice.PairedDevice
import com.dranorex.fitness.idleUntil
import com.dranorex.fitness.ui.activity.ongoing.OnGoingActivityData
import com.google.android.gms.wearable.DataLayerStandIn
import com.google.android.gms.wearable.DataMap
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * During a workout (ProviderService's WorkoutHelper, as the device-pairing dialog drives it): the paired
 * Wear OS watch feeds heart rates, gets pause/resume and the stop with its ended-screen flag, and a stop
 * from the watch ends the workout.
 */
@RunWith(RobolectricTestRunner::class)
class WorkoutDeviceTest {

    private lateinit var service: ProviderService
    private val watch = PairedDevice(DataLayerStandIn.WATCH.id, DataLayerStandIn.WATCH.displayName, 2)

    @Before
    fun setUp() {
        service = DeviceScreens.freshStart()
        DeviceScreens.storeMember()
        DataLayerStandIn.connectWatch(true)
    }

    private fun connectedHelper() = service.workoutHelper.also { helper ->
        val states = ArrayList<DeviceConnectionState>()
        helper.setDeviceConnectionStateListener(object : CompanionDeviceToWorkoutListener {
            override fun onHeartBeatReceived(heartBeat: Int) {}
            override fun onDeviceConnectionStatus(connectionState: DeviceConnectionState) { states.add(connectionState) }
            override fun onWorkoutEndedFromWear() {}
        })
        val join = Gson().fromJson("""{"activity_id":"act-od-core","created_by":"coach-jordan"}""", JoinActivityData::class.java)
        helper.setOnGoingActivityModel(OnGoingActivityData(join, watch, false).apply { workoutType = "ON_DEMAND" })
        helper.connectDeviceForWorkout(watch)
        idleUntil { states.isNotEmpty() }
        assertTrue(states.single().isConnected)
    }

    @Test
    fun watchFeedsHeartRatesAndFollowsPauseResumeAndStop() {
        val helper = connectedHelper()
        DataLayerStandIn.sendFromWatch("/heart_rate", DataMap().apply { putInt("heart_rate", 131) }.toByteArray())
        idleUntil { helper.heartRateLiveData.value == 131 }

        helper.pauseWorkout()
        helper.resumeWorkout()
        helper.stopWorkoutOnCompanionDevice(true)
        val sent = DataLayerStandIn.sentToWatch()
        assertEquals(listOf("/pause_workout", "/resume_workout", "/stop_workout"), sent.map { it.path })
        assertTrue(DataMap.fromByteArray(sent.last().data).getBoolean("shouldShowWorkoutEndedScreen"))
    }

    @Test
    fun aStopFromTheWatchEndsTheWorkout() {
        val helper = connectedHelper()
        DataLayerStandIn.sendFromWatch("/stop_workout", null)
        idleUntil { helper.activityStatusLiveData.value?.status == "activity_ended_from_wear" }
    }
}
