/*
 * Tests the email verification screen. open stores Riley, opens ControllerActivity straight at the
 * verification destination through Screens and waits for Riley's address to show. The change-email
 * screen is launched for a result and answered by hand through Robolectric shadows, after which
 * the shown address is read again from the screen.
 */
package com.dranorex.fitness.onboarding

import android.app.Activity
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.dranorex.fitness.Host
import com.dranorex.fitness.R
import com.dranorex.fitness.StubBackend
import com.dranorex.fitness.idleUntil
import com.dranorex.fitness.onboarding.Screens.app
import com.dranorex.fitness.onboarding.Screens.view
import com.dranorex.fitness.storeMember
import com.dranorex.fitness.ui.ControllerActivity
import com.dranorex.fitness.ui.onboarding.emailverification.changeemail.ChangeEmailActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Email verification: resend, edit the address (ChangeEmailActivity), and the poll that moves on. */
@RunWith(RobolectricTestRunner::class)
class EmailVerificationTest {

    @Before
    fun setUp() = Screens.fresh()

    private fun open(): ControllerActivity {
        storeMember("riley@example.com")
        val screen = Screens.openAt(R.id.emailVerificationFragment)
        Screens.awaitDestination(screen, R.id.emailVerificationFragment)
        // The address loads after the screen appears, so it is polled; contains allows text around
        // it.
        idleUntil { screen.view<TextView>(R.id.tvEmail).text.contains("riley@example.com") }
        return screen
    }

    @Test
    fun verifiedEmailIsNoticedAndOnboardingGoesOn() {
        val screen = open()
        // Marks the address verified on the stub backend, which the screen's polling then picks
        // up.
        StubBackend.admin("verify-email", "email" to "riley@example.com")
        // The screen asks every 10 s; Riley has no studio yet, so the studio code step follows.
        Screens.awaitDestination(screen, R.id.studioCodeFragment)
    }

    @Test
    fun resendAndEditTheAddress() {
        val screen = open()
        screen.view<View>(R.id.tvResendEmail).performClick()
        // Resend answers with a dialog whose message must be the success text.
        assertEquals(app.getString(R.string.text_resend_email_msg_success), Screens.dialogMessage())

        screen.view<View>(R.id.tvEditEmail).performClick()
        // The edit link starts ChangeEmailActivity for a result, and its recorded intent is built
        // into a live activity.
        val toChange = shadowOf(screen).nextStartedActivityForResult
        val change = Robolectric.buildActivity(ChangeEmailActivity::class.java, toChange.intent).setup().get()
        val email = change.findViewById<EditText>(R.id.etEmail)
        // The change screen fills in the current address before the new one is typed.
        idleUntil { email.text.toString() == "riley@example.com" }
        email.setText("riley.new@example.com")
        change.findViewById<Button>(R.id.btnContinue).performClick()
        idleUntil { change.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(change).resultCode)

        // The RESULT_OK is relayed to the verification screen by hand, which then shows the new
        // address.
        shadowOf(screen).receiveResult(toChange.intent, Activity.RESULT_OK, null)
        idleUntil { screen.view<TextView>(R.id.tvEmail).text.contains("riley.new@example.com") }
        // != true accepts both false and null: the changed address must not count as verified.
        assertTrue(Screens.storedMember()!!.is_email_verified != true)
    }
}
