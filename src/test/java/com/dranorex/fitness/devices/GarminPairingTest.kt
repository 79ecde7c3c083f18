/*
 * Tests Garmin pairing against ConnectIQStandIn, which plays the Connect IQ SDK. It holds one
 * watch, reports its status, relays messages from the watch app and records store requests. setUp
 * installs it before freshStart runs ProviderService. The screen tests share openGarminSearch, and
 * the last test drives service.garminClient through its listener.
 */
package com.dranorex.fitness.devices

import com.dranorex.fitness.R
import com.dranorex.fitness.companionDevices.ProviderService
import com.dranorex.fitness.companionDevices.garmin.GarminClient
import com.dranorex.fitness.devices.DeviceScreens.click
import com.dranorex.fitness.devices.DeviceScreens.reach
import com.dranorex.fitness.idleUntil
import com.garmin.android.connectiq.ConnectIQStandIn
import com.garmin.android.connectiq.IQDevice
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Garmin through the Connect IQ SDK: pairing in onboarding, live heart rate from the watch app in device
 * detail, forget; the store when the watch app is missing; which watch messages are heart rates.
 */
@RunWith(RobolectricTestRunner::class)
class GarminPairingTest {

    private lateinit var link: ConnectIQStandIn
    private lateinit var service: ProviderService

    @Before
    fun setUp() {
        // The numeric id reappears as the saved address "3485112907" and in the shown name "fenix
        // 7-3485112907".
        link = ConnectIQStandIn.install(3_485_112_907L, "fenix 7")
        service = DeviceScreens.freshStart()
    }

    /**
     * Runs onboarding up to the Garmin search, with the sensor step forgotten, and returns the
     * ControllerActivity hosting it.
     */
    private fun openGarminSearch() = DeviceScreens.run {
        storeMember(sensorAdded = false)
        val controller = launchOnboarding()
        click(controller, R.id.tvGarminDeviceConnect)
        passPermissionScreen(controller)
        reach(controller, R.id.searchGarminFragment)
        controller
    }

    @Test
    fun pairSeeLiveHeartRateAndForget() {
        val controller = openGarminSearch()
        DeviceScreens.addFirstFound(controller)
        reach(controller, R.id.deviceDetailFragment)
        // Exactly one device is saved, keyed by the watch id as a decimal string, with type 3.
        assertEquals(listOf("3485112907" to 3), DeviceScreens.savedDevices().map { it.deviceAddress to it.deviceType })
        DeviceScreens.showsText(controller, R.id.tvDeviceNameSensorDetail, "fenix 7-3485112907")

        // about once a second the link reports the watch's status and the watch app sends its heart rate
        idleUntil {
            // Each pass resends the status and the heart rate, so a message sent before the detail
            // screen listens is repeated until "83" shows. The value 83.0 appears without a
            // fraction.
            link.reportStatus(); link.sendFromWatch(mapOf("heartbeat" to 83.0)); Thread.sleep(100)
            controller.findViewById<android.widget.TextView>(R.id.tvHeartRateSensorDetail)?.text?.toString() == "83"
        }

        click(controller, R.id.tvForgetSensorDetail)
        // Unlike Fitbit, forgetting here returns to the Garmin search, and the database is left
        // empty.
        reach(controller, R.id.searchGarminFragment)
        assertTrue(DeviceScreens.pairedDevices().isEmpty())
    }

    @Test
    fun watchWithoutTheAppOffersTheStore() {
        link.setAppInstalled(false)
        val controller = openGarminSearch()
        DeviceScreens.addFirstFound(controller)
        // With the app missing, adding shows a not-installed dialog whose OK opens the store for
        // the app id, and nothing is saved.
        DeviceScreens.viewWithText(controller, controller.getString(R.string.text_tribe_app_not_installed))
        DeviceScreens.viewWithText(controller, controller.getString(R.string.text_ok)).performClick()
        assertEquals("YOUR_CONNECT_IQ_APP_ID", link.openedStoreFor())
        assertTrue(DeviceScreens.pairedDevices().isEmpty())
    }

    @Test
    fun onlyHeartbeatMessagesCountAndTheirFractionIsDropped() {
        val beats = ArrayList<Int>()
        service.garminClient.setListener(object : GarminClient.GarminClientListener {
            override fun onDeviceConnected(iqDevice: IQDevice?) {}
            override fun onInstallAppOnDevice() {}
            override fun onDiscoverDevices(devices: ArrayList<IQDevice>) {}
            override fun onDeviceNotSupported() {}
            override fun onDiscoverDevicesError(errorMessage: String) {}
            override fun onHeartBeatReceivedFromGarmin(value: Int) { beats.add(value) }
            override fun onDeviceDisconnected(errorMessage: String) {}
        })
        // Messages are sent only after the client has registered an app on the link.
        service.garminClient.connectToDevice(link.watch.deviceIdentifier)
        idleUntil { link.registeredApp() != null }

        link.sendFromWatch(mapOf("check_workout_status" to true))
        link.sendFromWatch(mapOf("heartbeat" to 72.9))
        link.sendFromWatch(mapOf("heartbeat" to 60.0))
        idleUntil { beats.size == 2 }
        // The status message gives no beat, and 72.9 is truncated to 72, not rounded to 73.
        assertEquals(listOf(72, 60), beats)
    }
}
