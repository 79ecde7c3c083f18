/*
 * Drives the device-finding screens in Robolectric from two entry points: onboarding, and home
 * together with the waiting room. DeviceScreens does the member's taps and passes the permission
 * screen. Each test starts from freshStart and signs sam in. Navigation is followed by waiting on
 * the NavController's current destination. Screens opened as new ControllerActivity instances are
 * picked up from the started intents through controllerFor.
 */
package com.dranorex.fitness.devices

import com.dranorex.fitness.R
import com.dranorex.fitness.devices.DeviceScreens.click
import com.dranorex.fitness.devices.DeviceScreens.db
import com.dranorex.fitness.devices.DeviceScreens.nav
import com.dranorex.fitness.devices.DeviceScreens.reach
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import com.dranorex.fitness.home.Member
import com.dranorex.fitness.idleUntil
import com.dranorex.fitness.nextStarted
import com.dranorex.fitness.startedUntil
import com.dranorex.fitness.ui.ControllerActivity
import com.dranorex.fitness.ui.activity.waitingRoom.WaitingRoomActivity
import com.dranorex.fitness.ui.home.HomeActivity
import com.dranorex.fitness.workout.Workouts
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Find a device: during onboarding the member picks a kind, passes the Bluetooth/location screen and
 * reaches that kind's search; or skips, which records sensor_added and goes home. From home's sensors tab
 * (add, supported devices) and from the waiting room's connect, whose paired sensor then feeds the room.
 */
@RunWith(RobolectricTestRunner::class)
class FindDeviceTest {

    @Before
    fun setUp() {
        DeviceScreens.freshStart()
    }

    @Test
    fun onboardingMemberPicksAKindOrSkips() {
        // With sensorAdded false the backend forgets the sensor step, so onboarding stops at the
        // find-device screen.
        DeviceScreens.storeMember(sensorAdded = false)
        val controller = DeviceScreens.launchOnboarding()
        reach(controller, R.id.findDeviceFragment)

        click(controller, R.id.tvGarminDeviceConnect)
        DeviceScreens.passPermissionScreen(controller)
        reach(controller, R.id.searchGarminFragment)

        // Popping the Garmin search returns to the kind picker, so the same run can also try skip.
        nav(controller).popBackStack()
        reach(controller, R.id.findDeviceFragment)
        click(controller, R.id.tvFindDeviceSkip)
        assertEquals(HomeActivity::class.java.name, nextStarted().component!!.className)
        // Skip must both open home and record the choice in the stored user data.
        assertTrue(db { kotlinx.coroutines.runBlocking { userDataDao.getUserData() } }!!.isDevicePairedEarlierOrPairingSkipped())
    }

    @Test
    fun homeSensorsTabAndTheWaitingRoomOpenTheDeviceScreens() {
        DeviceScreens.storeMember()
        val home = Member.startHome()
        val sensors = Member.tab(home, R.id.ivNavHearRateSensors, "SensorFragment")
        sensors.findViewById<View>(R.id.btnAddNewSensor).performClick()
        DeviceScreens.passPermissionScreen(home)
        // From home the search opens in a separate ControllerActivity; controllerFor checks that
        // its navigatingToScreen extra names this destination before building it.
        reach(controllerFor(R.id.searchSensorFragment).get(), R.id.searchSensorFragment)
        val link = sensors.findViewById<TextView>(R.id.tvSupprtedDevicesDevices)
        (link.text as Spanned).getSpans(0, link.length(), ClickableSpan::class.java).single().onClick(link)
        reach(controllerFor(R.id.supportedDeviceFragment).get(), R.id.supportedDeviceFragment)

        // The strap advertises before the waiting room opens, so the later search has a result to
        // list.
        val strap = HeartRateSensorStandIn("C4:7C:8D:6A:11:22", "Polar H10 1A2B").apply { advertise() }
        Workouts.joinFromClassDetail()
        val room = Robolectric.buildActivity(WaitingRoomActivity::class.java, startedUntil(WaitingRoomActivity::class.java)).setup()
        click(room.get(), R.id.btnConnect)
        // The room is paused and stopped, as it would be behind the pairing screen.
        room.pause().stop()
        val pairing = controllerFor(R.id.findDeviceFragment)
        val controller = pairing.get()
        click(controller, R.id.tvSensorDeviceConnect)
        DeviceScreens.passPermissionScreen(controller)
        reach(controller, R.id.searchSensorFragment)
        DeviceScreens.addFirstFound(controller)
        idleUntil { controller.isFinishing }

        // The return to the room follows Android's order: the finished screen pauses, the room
        // comes back, and then the finished screen stops and is destroyed.
        pairing.pause()
        room.restart().start().resume()
        pairing.stop().destroy()
        // Back in the room, connecting shows the permission screen again before the room links to
        // the paired strap and hides its connect button.
        DeviceScreens.passPermissionScreen(room.get())
        idleUntil { strap.isLinked && !room.get().findViewById<View>(R.id.btnConnect).isShown }
        strap.notifyHeartRate(99)
        DeviceScreens.showsText(room.get(), R.id.tvHeartRate, "99")
    }

    private fun controllerFor(destination: Int): ActivityController<ControllerActivity> {
        val next = nextStarted()
        assertEquals(destination, next.getIntExtra("navigatingToScreen", -1))
        return Robolectric.buildActivity(ControllerActivity::class.java, next).setup()
    }
}
