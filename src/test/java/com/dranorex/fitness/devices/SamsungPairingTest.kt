/*
 * Tests the Samsung watch through SAWatchStandIn, which plays the Accessory SDK peer. The
 * onboarding screens find and pair it and show its heart rate. service.samsungClient is checked
 * for what it reads from the watch and what it sends back. Messages in both directions are plain
 * strings.
 */
package com.dranorex.fitness.devices

import com.dranorex.fitness.R
import com.dranorex.fitness.companionDevices.CompanionDeviceToWorkoutListener
import com.dranorex.fitness.companionDevices.DeviceConnectionState
import com.dranorex.fitness.companionDevices.ProviderService
import com.dranorex.fitness.devices.DeviceScreens.click
import com.dranorex.fitness.devices.DeviceScreens.reach
import com.dranorex.fitness.idleUntil
import com.dranorex.fitness.nextStarted
import com.dranorex.fitness.ui.home.HomeActivity
import com.samsung.android.sdk.accessory.SAWatchStandIn
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The Samsung watch over the Accessory SDK: found as a peer in onboarding, paired, its heart rate live in
 * device detail, onboarding continues home; what the phone reads from its messages and sends back.
 */
@RunWith(RobolectricTestRunner::class)
class SamsungPairingTest {

    private lateinit var service: ProviderService
    private val watch = SAWatchStandIn("8C:79:F5:21:0B:4E", "SM-R830")

    @Before
    fun setUp() {
        service = DeviceScreens.freshStart()
        // freshStart leaves no watch in range, so this watch is brought in after it.
        SAWatchStandIn.bringInRange(watch)
    }

    @Test
    fun pairSeeLiveHeartRateAndContinue() {
        DeviceScreens.storeMember(sensorAdded = false)
        val controller = DeviceScreens.launchOnboarding()
        click(controller, R.id.tvSamsungDeviceConnect)
        DeviceScreens.passPermissionScreen(controller)
        reach(controller, R.id.searchSamsungWearFragment)

        DeviceScreens.addFirstFound(controller)
        reach(controller, R.id.deviceDetailFragment)
        // One device is saved under the watch's address with type 5; the shown name adds the
        // address to the model.
        assertEquals(listOf("8C:79:F5:21:0B:4E" to 5), DeviceScreens.savedDevices().map { it.deviceAddress to it.deviceType })
        DeviceScreens.showsText(controller, R.id.tvDeviceNameSensorDetail, "SM-R830-8C:79:F5:21:0B:4E")

        idleUntil { watch.isConnected }
        watch.sendFromWatch("76")
        DeviceScreens.heartRateShown(controller, 76)

        // Continue ends onboarding by starting home rather than going back to a list.
        click(controller, R.id.btnContinueSensorDetail)
        assertEquals(HomeActivity::class.java.name, nextStarted().component!!.className)
    }

    @Test
    fun onlyWholeNumbersAreHeartRatesAndCaloriesAndStopGoBack() {
        val beats = ArrayList<Int>()
        // The client can be null until the service has set it up, so the test waits before using
        // it.
        idleUntil { service.samsungClient != null }
        val samsung = service.samsungClient
        samsung.attachHeartBeatListenerDuringWorkout(object : CompanionDeviceToWorkoutListener {
            override fun onHeartBeatReceived(heartBeat: Int) { beats.add(heartBeat) }
            override fun onDeviceConnectionStatus(connectionState: DeviceConnectionState) {}
            override fun onWorkoutEndedFromWear() {}
        })
        samsung.connect()
        idleUntil { watch.isConnected }

        watch.sendFromWatch("81")
        watch.sendFromWatch("81.5")
        watch.sendFromWatch("")
        // This is asserted without waiting, so each message reaches the listener before
        // sendFromWatch returns; "81.5" and "" give no beat.
        assertEquals(listOf(81), beats)
        // the screens get each message as it came (the posted value also runs before this test ends)
        idleUntil { samsung.samsungDeviceHeartBeatData.value == "" }

        samsung.sendCalorieOntoWatch("37")
        samsung.stopWorkoutOnWatch()
        // The calorie reaches the watch as "37" and the stop as "-1", in that order.
        assertEquals(listOf("37", "-1"), watch.received())
    }
}
