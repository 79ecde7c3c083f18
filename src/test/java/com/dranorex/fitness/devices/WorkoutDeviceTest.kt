/*
 * Exercises the workout helper that ProviderService holds, against each kind of paired device.
 * connectedHelper records connection states through a listener, sets an activity model, calls
 * connectDeviceForWorkout and expects exactly one state. Heart rates pushed from each device must
 * reach heartRateLiveData. tick runs one save-and-send step so the watch kinds receive calories,
 * and stopWorkoutOnCompanionDevice sends the stop. Two further tests start workouts from the
 * detail screens and follow the heart rate onto the waiting room and ongoing screens.
 */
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
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.dranorex.fitness.R
import com.dranorex.fitness.StubBackend
import com.dranorex.fitness.ui.activity.ongoing.OnGoingLandscapeActivity
import com.dranorex.fitness.ui.activity.waitingRoom.WaitingRoomActivity
import com.dranorex.fitness.workout.Workouts
import org.robolectric.shadows.ShadowDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * During a workout (ProviderService's WorkoutHelper, as the device-pairing dialog drives it): each kind
 * of paired device feeds heart rates; the watch kinds get calories and the stop (Wear OS also pause/resume
 * and its ended-screen flag); a stop from the watch ends the workout. From the detail screens, the pairing
 * dialog connects one saved device after the permission screen, or lets the member choose among several.
 */
@RunWith(RobolectricTestRunner::class)
class WorkoutDeviceTest {

    /**
     * Assigned from freshStart in setUp; every helper used below is this service's workoutHelper.
     */
    private lateinit var service: ProviderService
    private lateinit var garmin: ConnectIQStandIn
    /**
     * The saved Wear OS watch, device type 2, keyed by DataLayerStandIn.WATCH's id;
     * connectedHelper uses it when no device is passed.
     */
    private val watch = PairedDevice(DataLayerStandIn.WATCH.id, DataLayerStandIn.WATCH.displayName, 2)

    @Before
    fun setUp() {
        // The object kept here supplies, through garmin.watch.deviceIdentifier, the address the
        // type-3 device is saved under later.
        garmin = ConnectIQStandIn.install(3_485_112_907L, "fenix 7")
        service = DeviceScreens.freshStart()
        DeviceScreens.storeMember()
        // The watch is connected for every test, so connecting the default device reports
        // connected.
        DataLayerStandIn.connectWatch(true)
    }

    /**
     * Returns the service's helper after wiring it for one device. The listener records each
     * connection state, the activity model is set ahead of connectDeviceForWorkout, and the call
     * waits for the first state. It then asserts through single() that exactly one state arrived
     * and that its isConnected equals connects.
     */
    private fun connectedHelper(device: PairedDevice = watch, connects: Boolean = true) = service.workoutHelper.also { helper ->
        val states = ArrayList<DeviceConnectionState>()
        helper.setDeviceConnectionStateListener(object : CompanionDeviceToWorkoutListener {
            override fun onHeartBeatReceived(heartBeat: Int) {}
            override fun onDeviceConnectionStatus(connectionState: DeviceConnectionState) { states.add(connectionState) }
            override fun onWorkoutEndedFromWear() {}
        })
        // A minimal JoinActivityData parsed from JSON, holding only an activity id and its
        // creator.
        val join = Gson().fromJson("""{"activity_id":"act-od-core","created_by":"coach-jordan"}""", JoinActivityData::class.java)
        // The model is marked as an ON_DEMAND workout with a session id before the device is
        // connected.
        helper.setOnGoingActivityModel(OnGoingActivityData(join, device, false).apply { workoutType = "ON_DEMAND"; userSessionId = "sess-od-sam" })
        helper.connectDeviceForWorkout(device)
        idleUntil { states.isNotEmpty() }
        assertEquals(connects, states.single().isConnected)
    }

    /** One second of the workout loop: the heart rate saved, calories to the watch kinds. */
    private fun tick() = runBlocking(Dispatchers.IO) { service.workoutHelper.saveAndSendHeartRatePlusCalorieOntoServer() }

    @Test
    fun watchFeedsHeartRatesAndFollowsPauseResumeAndStop() {
        val helper = connectedHelper()
        DataLayerStandIn.sendFromWatch("/heart_rate", DataMap().apply { putInt("heart_rate", 131) }.toByteArray())
        // Waits until the helper's live heart rate holds 131, the value the watch sent.
        idleUntil { helper.heartRateLiveData.value == 131 }

        helper.pauseWorkout()
        helper.resumeWorkout()
        helper.stopWorkoutOnCompanionDevice(true)
        val sent = DataLayerStandIn.sentToWatch()
        // Each call sends one message, in call order, so the list must hold exactly these three
        // paths.
        assertEquals(listOf("/pause_workout", "/resume_workout", "/stop_workout"), sent.map { it.path })
        // The stop carries a DataMap whose shouldShowWorkoutEndedScreen matches the true passed to
        // stopWorkoutOnCompanionDevice.
        assertTrue(DataMap.fromByteArray(sent.last().data).getBoolean("shouldShowWorkoutEndedScreen"))
    }

    @Test
    fun aStopFromTheWatchEndsTheWorkoutAndAnotherWatchIsNotTheSavedOne() {
        // A watch id other than the saved one reports not connected, even with a watch on the data
        // layer. The next call, with the saved watch, connects.
        connectedHelper(PairedDevice("9f2d4410", "Galaxy Watch 4", 2), connects = false)
        val helper = connectedHelper()
        // A stop from the watch carries no data, yet the helper's status must turn to
        // activity_ended_from_wear.
        DataLayerStandIn.sendFromWatch("/stop_workout", null)
        idleUntil { helper.activityStatusLiveData.value?.status == "activity_ended_from_wear" }
    }

    @Test
    fun eachOtherKindFeedsHeartRatesIntoTheWorkout() {
        // The strap advertises before it is connected. Its address and name are saved as device
        // type 1.
        val strap = HeartRateSensorStandIn("C4:7C:8D:6A:11:22", "Polar H10 1A2B").apply { advertise() }
        DeviceScreens.passRadioChecks()
        connectedHelper(PairedDevice(strap.address, strap.name, 1))
        idleUntil { strap.isLinked }
        strap.notifyHeartRate(101)
        idleUntil { service.workoutHelper.heartRateLiveData.value == 101 }
        // For the strap, the test only checks that one save-and-send pass completes.
        tick()

        // Waits for the service to create its samsungClient before the type-5 device is connected.
        idleUntil { service.samsungClient != null }
        // Out of range the Samsung watch is reported as not connected; in range it connects.
        connectedHelper(PairedDevice("8C:79:F5:21:0B:4E", "SM-R830", 5), connects = false)
        // The watch is brought into range only after the first attempt, so the same address
        // reports disconnected first and connected after.
        val samsung = SAWatchStandIn("8C:79:F5:21:0B:4E", "SM-R830").also { SAWatchStandIn.bringInRange(it) }
        connectedHelper(PairedDevice("8C:79:F5:21:0B:4E", "SM-R830", 5))
        idleUntil { samsung.isConnected }
        samsung.sendFromWatch("102")
        idleUntil { service.workoutHelper.heartRateLiveData.value == 102 }
        tick()
        service.workoutHelper.stopWorkoutOnCompanionDevice(false)
        // The stop reaches the type-5 watch as the text -1, the last message it got. The first
        // message it got must parse as a non-negative integer.
        assertEquals("-1", samsung.received().last())
        assertTrue(samsung.received().first().toInt() >= 0)

        // The type-3 device is saved under the watch's deviceIdentifier as text.
        connectedHelper(PairedDevice(garmin.watch.deviceIdentifier.toString(), "fenix 7", 3))
        idleUntil { garmin.registeredApp() != null }
        // The rate arrives as the double 103.0 under heartbeat and must appear as the integer 103.
        garmin.sendFromWatch(mapOf("heartbeat" to 103.0))
        idleUntil { service.workoutHelper.heartRateLiveData.value == 103 }

        val fitbit = FitbitWatchStandIn("7781", "Versa 2")
        // The finally block closes the service's link to this watch even when an assertion fails.
        try {
            connectedHelper(PairedDevice("7781", "Versa 2-7781", 4))
            idleUntil { service.fitbitClient.isAlive }
            fitbit.connect()
            fitbit.sendHeartBeat(104)
            idleUntil { service.workoutHelper.heartRateLiveData.value == 104 }
            tick()
            service.workoutHelper.stopWorkoutOnCompanionDevice(false)
            // After the tick and the stop, the watch must have received exactly the calorie event
            // and then stopWorkout, in that order.
            idleUntil { fitbit.received.map { it.getString("eventName") } == listOf("calorie", "stopWorkout") }
        } finally {
            DeviceScreens.closeFitbitLink(service, fitbit)
        }
    }

    @Test
    fun onePairedWatchFeedsTheOnDemandWorkoutStartedFromItsDetails() {
        // With a single saved device, the start from on-demand details goes on to the workout
        // without the chooser that the next test meets with two devices.
        DeviceScreens.db { paiderDevicesDao.insert(watch) }
        DeviceScreens.passPermissionScreen(Workouts.startFromOnDemandDetails())

        val ongoing = Workouts.openNext(OnGoingLandscapeActivity::class.java)
        DataLayerStandIn.sendFromWatch("/heart_rate", DataMap().apply { putInt("heart_rate", 126) }.toByteArray())
        idleUntil { ongoing.findViewById<TextView>(R.id.tvActual).text.toString() == "126" }
        // containsAll ignores order and extra paths: the start and at least one calories message
        // must both reach the watch.
        idleUntil { DataLayerStandIn.sentToWatch().map { it.path }.containsAll(listOf("/start_workout", "/calories")) }
    }

    @Test
    fun severalPairedDevicesAreChosenFromWhenJoiningAClass() {
        val strap = HeartRateSensorStandIn("C4:7C:8D:6A:11:22", "Polar H10 1A2B").apply { advertise() }
        DeviceScreens.db { paiderDevicesDao.insert(watch); paiderDevicesDao.insert(PairedDevice(strap.address, strap.name, 1)) }
        DeviceScreens.passPermissionScreen(Workouts.joinFromClassDetail())

        var chooser: AlertDialog? = null
        // The chooser is read again on each pass until the latest dialog is an AlertDialog that is
        // showing.
        idleUntil { chooser = ShadowDialog.getLatestDialog() as? AlertDialog; chooser?.isShowing == true }
        val rows = chooser!!.listView
        val names = (0 until rows.adapter.count).map { rows.adapter.getItem(it).toString() }
        // Rows show device names in upper case. They are compared as a set because their order is
        // not asserted.
        assertEquals(setOf("POLAR H10 1A2B", "PIXEL WATCH 2"), names.toSet())
        // Clicking the row at the strap's index picks the strap for the class.
        rows.performItemClick(null, names.indexOf("POLAR H10 1A2B"), 0)

        val waiting = Workouts.openNext(WaitingRoomActivity::class.java)
        idleUntil { strap.isLinked }
        strap.notifyHeartRate(117)
        // Before the class starts, the strap's rate shows on the waiting room screen.
        idleUntil { waiting.findViewById<TextView>(R.id.tvHeartRate).text == "117" }
        // Marking the class STARTED on the backend moves the member to the ongoing screen, where
        // the strap's next rate must show.
        StubBackend.admin("activity", "activity_id" to "act-ride-soon", "status" to "STARTED")
        val ongoing = Workouts.openNext(OnGoingLandscapeActivity::class.java)
        strap.notifyHeartRate(125)
        idleUntil { ongoing.findViewById<TextView>(R.id.tvActual).text.toString() == "125" }
    }
}
