/*
 * Checks the studio list screen for a stored member who has one approved and one pending studio.
 * Before the member is stored, the stub is told to link the member to gym-harbor with
 * linked_status 0, and the test then expects that studio in the pending list. Cancelling the
 * request through the confirm dialog hides the pending list. The add button starts the controller
 * at the studio code step with isComingOnboarding false.
 */
package com.dranorex.fitness.onboarding

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dranorex.fitness.R
import com.dranorex.fitness.StubBackend
import com.dranorex.fitness.idleUntil
import com.dranorex.fitness.onboarding.Screens.app
import com.dranorex.fitness.storeMember
import com.dranorex.fitness.ui.ControllerActivity
import com.dranorex.fitness.ui.onboarding.studio.StudioListingActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The member's studios: approved and pending, cancelling a request, adding a studio by code. */
@RunWith(RobolectricTestRunner::class)
class StudioListingTest {

    @Before
    fun setUp() = Screens.fresh()

    /**
     * Rows exist only after a layout pass, so names() lays the list out itself before reading each
     * row's tvName. Rows beyond the 2000-pixel height are not read.
     */
    private fun RecyclerView.names(): List<String> {
        measure(0, 0); layout(0, 0, 1000, 2000)
        return (0 until childCount).map { getChildAt(it).findViewById<TextView>(R.id.tvName).text.toString() }
    }

    @Test
    fun pendingRequestIsCancelledAndAStudioCanBeAdded() {
        StubBackend.admin("gym-link", "email" to "sam@example.com", "gym_id" to "gym-harbor", "linked_status" to "0")
        storeMember("sam@example.com") // the list shows the stored member's studios
        val screen = Robolectric.buildActivity(StudioListingActivity::class.java).setup().get()
        val approved = screen.findViewById<RecyclerView>(R.id.rvLiveStudio)
        val pending = screen.findViewById<RecyclerView>(R.id.rvPendingStudios)
        // Waiting for a pending count of one ensures the backend's answer has arrived before any
        // names are read.
        idleUntil { pending.isShown && pending.adapter!!.itemCount == 1 }
        assertEquals(listOf("Northside Cycle"), approved.names())
        assertEquals(listOf("Harbor Strength"), pending.names())

        pending.getChildAt(0).findViewById<View>(R.id.tvCancel).performClick()
        Screens.awaitDialog { it.findViewById<View>(R.id.tvYes) != null }.findViewById<View>(R.id.tvYes).performClick()
        // With its only request cancelled, the pending list is hidden rather than shown empty.
        idleUntil { !pending.isShown }

        screen.findViewById<View>(R.id.tvAddStudio).performClick()
        val add = shadowOf(screen).nextStartedActivityForResult.intent
        assertEquals(R.id.studioCodeFragment, add.getIntExtra(ControllerActivity.KEY_NAVIGATE_TO, 0))
        // The default of true makes the check fail if the extra is missing.
        assertFalse(add.getBooleanExtra("isComingOnboarding", true))
    }
}
