/*
 * Tests the BLE heart-rate sensor through HeartRateSensorStandIn on Robolectric's radio.
 * Onboarding pairs it, shows its beats and forgets it. service.gattHelper is checked for how it
 * reads the measurement's flags.
 */
package com.dranorex.fitness.devices

import com.dranorex.fitness.R
import com.dranorex.fitness.companionDevices.CompanionDeviceToWorkoutListener
import com.dranorex.fitness.companionDevices.DeviceConnectionState
import com.dranorex.fitness.companionDevices.ProviderService
import com.dranorex.fitness.devices.DeviceScreens.click
import com.dranorex.fitness.devices.DeviceScreens.reach
import com.dranorex.fitness.idleUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The BLE heart-rate sensor: pairing in onboarding, live heart rate in device detail, forget; the measurement's value width. */
@RunWith(RobolectricTestRunner::class)
class SensorPairingTest {

    private lateinit var service: ProviderService
    private val strap = HeartRateSensorStandIn("C4:7C:8D:6A:11:22", "Polar H10 1A2B")

    @Before
    fun setUp() {
        service = DeviceScreens.freshStart()
    }

    @Test
    fun pairSeeLiveHeartRateAndForget() {
        DeviceScreens.storeMember(sensorAdded = false)
        // The strap advertises before onboarding opens, so the scan has it to list.
        strap.advertise()
        val controller = DeviceScreens.launchOnboarding()
        click(controller, R.id.tvSensorDeviceConnect)
        DeviceScreens.passPermissionScreen(controller)
        reach(controller, R.id.searchSensorFragment)

        DeviceScreens.addFirstFound(controller)
        reach(controller, R.id.deviceDetailFragment)
        assertEquals(listOf(strap.address), DeviceScreens.savedDevices().map { it.deviceAddress })
        // Unlike the watches, the shown name is the device name alone.
        DeviceScreens.showsText(controller, R.id.tvDeviceNameSensorDetail, "Polar H10 1A2B")

        idleUntil { strap.isLinked }
        strap.notifyHeartRate(97)
        DeviceScreens.heartRateShown(controller, 97)

        click(controller, R.id.tvForgetSensorDetail)
        reach(controller, R.id.searchSensorFragment)
        assertTrue(DeviceScreens.pairedDevices().isEmpty())
    }

    @Test
    fun measurementFlagsPickTheValueWidth() {
        val beats = ArrayList<Int>()
        val gatt = service.gattHelper
        gatt.setHeartBeatListenerForWorkout(object : CompanionDeviceToWorkoutListener {
            override fun onHeartBeatReceived(heartBeat: Int) { beats.add(heartBeat) }
            override fun onDeviceConnectionStatus(connectionState: DeviceConnectionState) {}
            override fun onWorkoutEndedFromWear() {}
        })
        // With no permission screen here, the test grants location and Bluetooth itself and turns
        // the radio on.
        DeviceScreens.passRadioChecks()
        strap.advertise()
        // Connects by address directly, without the search screen; the test waits until services
        // are discovered before notifying.
        gatt.connectWithSensor(strap.address, true)
        idleUntil { strap.isLinked }

        strap.notifyHeartRate(72)
        strap.notifyHeartRate(300, sixteenBit = true)
        strap.notifyHeartRate(255)
        // 300 arrives as bytes 44, 1 with flag 1 and is read as 44 + 1×256. 255 is a single byte
        // with flag 0 and must be read unsigned, not as -1. notifyHeartRate blocks until delivery,
        // so no wait is needed.
        assertEquals(listOf(72, 300, 255), beats)
    }
}
