/*
 * Drives onboarding's Wear OS path in Robolectric. A watch is connected and the body-sensor
 * permission granted, then the test taps the watch option, passes the permission screen, adds the
 * first watch found and lands on device detail. It then checks the one message sent to the watch,
 * the saved device row, a heart rate pushed from the watch onto the screen, and that Continue
 * starts home.
 */
package com.dranorex.fitness.devices

import android.Manifest
import com.dranorex.fitness.R
import com.dranorex.fitness.devices.DeviceScreens.click
import com.dranorex.fitness.devices.DeviceScreens.reach
import com.dranorex.fitness.nextStarted
import com.dranorex.fitness.ui.home.HomeActivity
import com.google.android.gms.wearable.DataLayerStandIn
import com.google.android.gms.wearable.DataMap
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The Wear OS watch: the phone finds it on the data layer, asks it for its body-sensor permission (the
 * watch program answers), shows its heart rate in device detail, and onboarding continues home.
 */
@RunWith(RobolectricTestRunner::class)
class WearPairingTest {

    @Before
    fun setUp() {
        // Runs before each test, so every test begins from DeviceScreens' fresh start and not from
        // state another test left behind.
        DeviceScreens.freshStart()
    }

    @Test
    fun pairSeeLiveHeartRateAndContinue() {
        DataLayerStandIn.connectWatch(true)
        // The permission is granted to the application before onboarding launches, so the
        // phone-side check finds it already held.
        shadowOf(DeviceScreens.app).grantPermissions(Manifest.permission.BODY_SENSORS)
        // The member is stored with sensorAdded false, which is the state onboarding is launched
        // from here.
        DeviceScreens.storeMember(sensorAdded = false)
        val controller = DeviceScreens.launchOnboarding()
        click(controller, R.id.tvWearDeviceConnect)
        DeviceScreens.passPermissionScreen(controller)
        reach(controller, R.id.searchWearFragment)

        DeviceScreens.addFirstFound(controller)
        reach(controller, R.id.deviceDetailFragment)
        // single() fails on zero or several messages, so adding the watch must send exactly one
        // message to it, on the sensor-permission path.
        assertEquals("/check_sensor_permission", DataLayerStandIn.sentToWatch().single().path)
        // Exactly one saved row is expected: the watch's id paired with device type 2.
        assertEquals(listOf(DataLayerStandIn.WATCH.id to 2), DeviceScreens.savedDevices().map { it.deviceAddress to it.deviceType })

        // The reading travels as a DataMap turned into bytes, under key heart_rate on path
        // /heart_rate, and 88 must then show in device detail.
        DataLayerStandIn.sendFromWatch("/heart_rate", DataMap().apply { putInt("heart_rate", 88) }.toByteArray())
        DeviceScreens.heartRateShown(controller, 88)

        click(controller, R.id.btnContinueSensorDetail)
        // The intent returned by nextStarted must name HomeActivity as its component.
        assertEquals(HomeActivity::class.java.name, nextStarted().component!!.className)
    }
}
