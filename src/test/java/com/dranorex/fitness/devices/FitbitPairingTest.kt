/*
 * Tests the Fitbit path, where the phone's ProviderService runs a local websocket server and
 * FitbitWatchStandIn connects to it as the watch. The first test goes through the connected-device
 * list, search, detail and forget screens. The second test talks to service.fitbitClient directly.
 * tearDown closes both sides and waits until port 9090 refuses connections, so the next test's
 * server can bind it.
 */
package com.dranorex.fitness.devices

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.dranorex.fitness.R
import com.dranorex.fitness.companionDevices.CompanionDeviceToWorkoutListener
import com.dranorex.fitness.companionDevices.DeviceConnectionState
import com.dranorex.fitness.companionDevices.ProviderService
import com.dranorex.fitness.devices.DeviceScreens.click
import com.dranorex.fitness.devices.DeviceScreens.reach
import com.dranorex.fitness.idleUntil
import com.dranorex.fitness.ui.ControllerActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * Fitbit, from the member's device list (More → Fitbit): add through the phone's local websocket server,
 * live heart rate in device detail, forget; and what the server makes of the watch's events.
 */
@RunWith(RobolectricTestRunner::class)
class FitbitPairingTest {

    private lateinit var service: ProviderService
    /**
     * One watch per test instance; its name and id together form the shown name "Versa 2-7781".
     */
    private val watch = FitbitWatchStandIn("7781", "Versa 2")

    @Before
    fun setUp() {
        service = DeviceScreens.freshStart()
    }

    @After
    fun tearDown() {
        DeviceScreens.closeFitbitLink(service, watch)
    }

    @Test
    fun addFromTheListSeeLiveHeartRateAndForget() {
        DeviceScreens.storeMember()
        val list = Robolectric.buildActivity(ControllerActivity::class.java,
            Intent(DeviceScreens.app, ControllerActivity::class.java)
                .putExtra("deviceType", 4).putExtra(ControllerActivity.KEY_NAVIGATE_TO, R.id.connectedDeviceFragment)
        ).setup().get()
        reach(list, R.id.connectedDeviceFragment)
        DeviceScreens.showsText(list, R.id.tvZeroState, list.getString(R.string.text_no_watch_added_yet))

        click(list, R.id.btnAddNewSensorDeviceListScreen)
        DeviceScreens.passPermissionScreen(list)
        reach(list, R.id.searchFitbitFragment)
        // The watch can connect only once the server is alive. Its heart beat, which carries the
        // watch's name and id, is sent before the search is expected to list it.
        idleUntil { service.fitbitClient.isAlive }
        watch.connect()
        watch.sendHeartBeat(70)
        DeviceScreens.addFirstFound(list)
        reach(list, R.id.connectedDeviceFragment)

        idleUntil { list.findViewById<RecyclerView>(R.id.rvPairedSensor)?.childCount == 1 }
        // With one watch paired, the list hides its add button.
        assertEquals(View.GONE, list.findViewById<View>(R.id.btnAddNewSensorDeviceListScreen).visibility)
        list.findViewById<RecyclerView>(R.id.rvPairedSensor).getChildAt(0).performClick()
        // Opening the detail screen passes through the permission screen again.
        DeviceScreens.passPermissionScreen(list)
        reach(list, R.id.deviceDetailFragment)
        DeviceScreens.showsText(list, R.id.tvDeviceNameSensorDetail, "Versa 2-7781")
        watch.sendHeartBeat(101)
        DeviceScreens.heartRateShown(list, 101)

        click(list, R.id.tvForgetSensorDetail)
        reach(list, R.id.connectedDeviceFragment)
        // Forget removes the row from the database, not just from the screen.
        assertTrue(DeviceScreens.pairedDevices().isEmpty())
    }

    @Test
    fun eventsWithoutAHeartBeatKeepTheLinkAndCaloriesAndStopGoBack() {
        val beats = ArrayList<Int>()
        val fitbit = service.fitbitClient
        fitbit.setHeartBeatListenerForWorkout(object : CompanionDeviceToWorkoutListener {
            override fun onHeartBeatReceived(heartBeat: Int) { synchronized(beats) { beats.add(heartBeat) } }
            override fun onDeviceConnectionStatus(connectionState: DeviceConnectionState) {}
            override fun onWorkoutEndedFromWear() {}
        })
        fitbit.startServer()
        idleUntil { fitbit.isAlive }
        watch.connect()
        // An event without a heartBeat field must give no beat and must not drop the link, since
        // the 90 sent after it still arrives.
        watch.sendHeartBeat(null)
        watch.sendHeartBeat(90)
        idleUntil { synchronized(beats) { beats.isNotEmpty() } }
        assertEquals(listOf(90), beats)

        fitbit.sendCalorie(42, 150)
        // Stopping the server sends the watch a stopWorkout frame after the calorie frame, which
        // carries both values.
        fitbit.stopServer()
        idleUntil { watch.received.size == 2 }
        assertEquals(listOf("calorie", "stopWorkout"), watch.received.map { it.getString("eventName") })
        assertEquals(42, watch.received[0].getInt("calorie"))
        assertEquals(150, watch.received[0].getInt("maxHeartRate"))
    }
}
