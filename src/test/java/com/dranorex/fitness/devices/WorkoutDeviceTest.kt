package com.dranorex.fitness.devices

import com.dranorex.fitness.companionDevices.CompanionDeviceToWorkoutListener
import com.dranorex.fitness.companionDevices.DeviceConnectionState
import com.dranorex.fitness.companionDevices.ProviderService
import com.dranorex.fitness.data.entity.activities.JoinActivityData
import com.dranorex.fitness.data.entity.companiondevice.PairedDevice
import com.dranorex.fitness.idleUntil
import com.dranorex.fitness.ui.activity.ongoing.OnGoingActivityData
import com.garmin.android.connectiq.ConnectIQStandIn
import com.google.android.gms.wearable.DataLayerStandIn
import com.samsung.android.sdk.accessory.SAWatchStandIn
import com.google.android.gms.wearable.DataMap
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * During a workout (ProviderService's WorkoutHelper, as the device-pairing dialog drives it): each kind
 * of paired device feeds heart rates; the Wear OS watch gets pause/resume and the stop with its ended-screen flag, and a stop
 * from the watch ends the workout.
 */
@RunWith(RobolectricTestRunner::class)
class WorkoutDeviceTest {

    private lateinit var service: ProviderService
    private lateinit var garmin: ConnectIQStandIn
    private val watch = PairedDevice(DataLayerStandIn.WATCH.id, DataLayerStandIn.WATCH.displayName, 2)

    @Before
    fun setUp() {
        garmin = ConnectIQStandIn.install(3_485_112_907L, "fenix 7")
        service = DeviceScreens.freshStart()
        DeviceScreens.storeMember()
        DataLayerStandIn.connectWatch(true)
    }

    private fun connectedHelper(device: PairedDevice = watch) = service.workoutHelper.also { helper ->
        val states = ArrayList<DeviceConnectionState>()
        helper.setDeviceConnectionStateListener(object : CompanionDeviceToWorkoutListener {
            override fun onHeartBeatReceived(heartBeat: Int) {}
            override fun onDeviceConnectionStatus(connectionState: DeviceConnectionState) { states.add(connectionState) }
            override fun onWorkoutEndedFromWear() {}
        })
        val join = Gson().fromJson("""{"activity_id":"act-od-core","created_by":"coach-jordan"}""", JoinActivityData::class.java)
        helper.setOnGoingActivityModel(OnGoingActivityData(join, device, false).apply { workoutType = "ON_DEMAND" })
        helper.connectDeviceForWorkout(device)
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

    @Test
    fun eachOtherKindFeedsHeartRatesIntoTheWorkout() {
        val strap = HeartRateSensorStandIn("C4:7C:8D:6A:11:22", "Polar H10 1A2B").apply { advertise() }
        DeviceScreens.passRadioChecks()
        connectedHelper(PairedDevice(strap.address, strap.name, 1))
        idleUntil { strap.isLinked }
        strap.notifyHeartRate(101)
        idleUntil { service.workoutHelper.heartRateLiveData.value == 101 }

        idleUntil { service.samsungClient != null }
        val samsung = SAWatchStandIn("8C:79:F5:21:0B:4E", "SM-R830").also { SAWatchStandIn.bringInRange(it) }
        connectedHelper(PairedDevice("8C:79:F5:21:0B:4E", "SM-R830", 5))
        idleUntil { samsung.isConnected }
        samsung.sendFromWatch("102")
        idleUntil { service.workoutHelper.heartRateLiveData.value == 102 }

        connectedHelper(PairedDevice(garmin.watch.deviceIdentifier.toString(), "fenix 7", 3))
        idleUntil { garmin.registeredApp() != null }
        garmin.sendFromWatch(mapOf("heartbeat" to 103.0))
        idleUntil { service.workoutHelper.heartRateLiveData.value == 103 }

        val fitbit = FitbitWatchStandIn("7781", "Versa 2")
        try {
            connectedHelper(PairedDevice("7781", "Versa 2-7781", 4))
            idleUntil { service.fitbitClient.isAlive }
            fitbit.connect()
            fitbit.sendHeartBeat(104)
            idleUntil { service.workoutHelper.heartRateLiveData.value == 104 }
        } finally {
            fitbit.close()
            service.fitbitClient.stopServer()
            idleUntil { runCatching { java.net.Socket("127.0.0.1", 9090).close() }.isFailure }
        }
    }
}
