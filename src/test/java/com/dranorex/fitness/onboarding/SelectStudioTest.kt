/*
 * Drives the white-label studio list for a stored member. The controller is opened straight at the
 * list's destination, the test waits for the stub's three studios, selects the first row and
 * continues. It then waits for the device search step and for the stored member to hold exactly
 * one studio, gym-north, which shows the join reached the local store.
 */
package com.dranorex.fitness.onboarding

import android.view.View
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import com.dranorex.fitness.R
import com.dranorex.fitness.idleUntil
import com.dranorex.fitness.onboarding.Screens.view
import org.junit.Assert.assertEquals
import com.dranorex.fitness.storeMember
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The white-label studio list (its graph destination; no screen navigates to it): pick one and join. */
@RunWith(RobolectricTestRunner::class)
class SelectStudioTest {

    @Before
    fun setUp() = Screens.fresh()

    @Test
    fun pickedStudioIsJoined() {
        storeMember("riley@example.com")
        val screen = Screens.openAt(R.id.selectStudioFragment)
        Screens.awaitDestination(screen, R.id.selectStudioFragment)
        val list = screen.view<RecyclerView>(R.id.rvSelectStudio)
        idleUntil { list.adapter?.itemCount == 3 }
        // Rows exist only after a layout pass, so the list is measured and laid out by hand to
        // give getChildAt(0) a row to click.
        list.measure(0, 0); list.layout(0, 0, 1000, 3000)
        list.getChildAt(0).findViewById<View>(R.id.rbSelect).performClick()
        screen.view<Button>(R.id.btnContinue).apply { idleUntil { isEnabled } }.performClick()
        Screens.awaitDestination(screen, R.id.findDeviceFragment)
        idleUntil { Screens.storedMember()!!.gyms?.singleOrNull()?.gym_id == "gym-north" }
    }
}
