/*
 * Covers the membership code step on the controller screen for a stored member. submit() opens the
 * step, types a code and presses the submit button. The same button later joins, and after a wrong
 * code it clears the field. A known code shows the studio card, and picking a location from the
 * list dialog and submitting again stores the studio with that location and moves on to device
 * search. Submitting without a location shows an error dialog, and skipping sets a flag on the
 * stored member.
 */
package com.dranorex.fitness.onboarding

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.dranorex.fitness.R
import com.dranorex.fitness.idleUntil
import com.dranorex.fitness.onboarding.Screens.app
import com.dranorex.fitness.onboarding.Screens.view
import com.dranorex.fitness.storeMember
import com.dranorex.fitness.ui.ControllerActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The membership code step: look a studio up, choose its location, join it; or skip; or a wrong code. */
@RunWith(RobolectricTestRunner::class)
class StudioCodeTest {

    @Before
    fun setUp() = Screens.fresh()

    private fun submit(code: String): ControllerActivity {
        storeMember("riley@example.com")
        val screen = Screens.openAt(R.id.studioCodeFragment)
        Screens.awaitDestination(screen, R.id.studioCodeFragment)
        screen.view<EditText>(R.id.etMembershipCode).setText(code)
        // Asserting isEnabled first makes a disabled button fail the test instead of being clicked
        // without effect.
        screen.view<Button>(R.id.btnSubmit).apply { assertTrue(isEnabled) }.performClick()
        return screen
    }

    @Test
    fun codeFindsTheStudioAndTheMemberJoinsAtALocation() {
        val screen = submit("NORTH001")
        // The studio card appears only after the lookup answers, so the test waits for it before
        // reading the name.
        idleUntil { screen.view<View>(R.id.clGymInfo).isShown }
        assertTrue(screen.view<TextView>(R.id.tvGymNameAndLoction).text.contains("Northside Cycle"))

        screen.view<View>(R.id.etLocation).performClick()
        val list = Screens.awaitDialog { it is AlertDialog } as AlertDialog
        // Position 1 picks the second entry of the location list, which the stub names Riverside.
        list.listView.performItemClick(null, 1, 1)
        assertEquals("Riverside", screen.view<EditText>(R.id.etLocation).text.toString())

        screen.view<Button>(R.id.btnSubmit).performClick()
        Screens.awaitDestination(screen, R.id.findDeviceFragment)
        // single() also checks that joining added exactly one studio to the stored member.
        val studio = Screens.storedMember()!!.gyms!!.single()
        assertEquals(listOf("gym-north", "Riverside"), listOf(studio.gym_id, studio.location_name))
    }

    @Test
    fun joiningWithoutALocationAsksForOne() {
        val screen = submit("NORTH001")
        idleUntil { screen.view<View>(R.id.clGymInfo).isShown }
        // No location was chosen, so this second submit stays on the step and shows a dialog
        // instead.
        screen.view<Button>(R.id.btnSubmit).performClick()
        assertEquals(app.getString(R.string.error_select_location), Screens.dialogMessage())
    }

    @Test
    fun wrongCodeOffersATryAgain() {
        val screen = submit("NOPE0000")
        val error = screen.view<TextView>(R.id.tvErrorMessage)
        idleUntil { error.isShown }
        assertEquals(app.getString(R.string.label_invalid_studio_code), error.text.toString())
        val button = screen.view<Button>(R.id.btnSubmit)
        assertEquals(app.getString(R.string.text_try_again), button.text.toString())
        // After a wrong code the button reads Try again, and pressing it empties the code field
        // rather than sending the code again.
        button.performClick()
        assertEquals("", screen.view<EditText>(R.id.etMembershipCode).text.toString())
    }

    @Test
    fun skipGoesOnToTheDevices() {
        storeMember("riley@example.com")
        val screen = Screens.openAt(R.id.studioCodeFragment)
        Screens.awaitDestination(screen, R.id.studioCodeFragment)
        screen.view<View>(R.id.tvSkip).performClick()
        Screens.awaitDestination(screen, R.id.findDeviceFragment)
        // The skip is recorded on the stored member, so the flag has reached the local store and
        // not just the screen.
        assertEquals(true, Screens.storedMember()!!.has_skipped_membership_code)
    }
}
