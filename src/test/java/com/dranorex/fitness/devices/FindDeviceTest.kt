package com.dranorex.fitness.devices

import com.dranorex.fitness.R
import com.dranorex.fitness.devices.DeviceScreens.click
import com.dranorex.fitness.devices.DeviceScreens.db
import com.dranorex.fitness.devices.DeviceScreens.nav
import com.dranorex.fitness.devices.DeviceScreens.reach
import com.dranorex.fitness.ui.home.HomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Find a device: during onboarding the member picks a kind, passes the Bluetooth/location screen and
 * reaches that kind's search; or skips, which records sensor_added and goes home.
 */
@RunWith(RobolectricTestRunner::class)
class FindDeviceTest {

    @Before
    fun setUp() {
        DeviceScreens.freshStart()
    }

    @Test
    fun onboardingMemberPicksAKindOrSkips() {
        DeviceScreens.storeMember(sensorAdded = false)
        val controller = DeviceScreens.launchOnboarding()
        reach(controller, R.id.findDeviceFragment)

        click(controller, R.id.tvGarminDeviceConnect)
        DeviceScreens.passPermissionScreen(controller)
        reach(controller, R.id.searchGarminFragment)

        nav(controller).popBackStack()
        reach(controller, R.id.findDeviceFragment)
        click(controller, R.id.tvFindDeviceSkip)
        assertEquals(HomeActivity::class.java.name, DeviceScreens.nextStarted().component!!.className)
        assertTrue(db { kotlinx.coroutines.runBlocking { userDataDao.getUserData() } }.isDevicePairedEarlierOrPairingSkipped())
    }
}
