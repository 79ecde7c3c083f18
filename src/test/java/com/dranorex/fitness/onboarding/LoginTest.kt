/*
 * Tests email log-in through logIn, which runs a setup block first, opens the log-in destination,
 * fills both fields, checks that the button is enabled, clicks it and returns the screen. Each
 * outcome is then read from the next started activity, the stored member, the inline error line,
 * or a dialog found by Screens.awaitDialog.
 */
package com.dranorex.fitness.onboarding

import android.content.DialogInterface
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.dranorex.fitness.Host
import com.dranorex.fitness.R
import com.dranorex.fitness.StubBackend
import com.dranorex.fitness.idleUntil
import com.dranorex.fitness.nextStarted
import com.dranorex.fitness.onboarding.Screens.view
import com.dranorex.fitness.ui.ControllerActivity
import com.dranorex.fitness.ui.home.HomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Email log-in: a member gets in; a wrong password and a third-party studio are answered on the screen. */
@RunWith(RobolectricTestRunner::class)
class LoginTest {

    @Before
    fun setUp() = Screens.fresh()

    private fun logIn(email: String, password: String, then: () -> Unit = {}): ControllerActivity {
        // then runs before the screen opens, so backend changes such as a studio link are in place
        // before the log-in request.
        then()
        val screen = Screens.openAt(R.id.loginFragment)
        Screens.awaitDestination(screen, R.id.loginFragment)
        screen.view<EditText>(R.id.etEmail).setText(email)
        screen.view<EditText>(R.id.etPassword).setText(password)
        val button = screen.view<Button>(R.id.btnLogin)
        // The button must already be enabled once both fields are filled.
        assertTrue(button.isEnabled)
        button.performClick()
        return screen
    }

    @Test
    fun goodCredentialsSaveTheMemberAndGoHome() {
        logIn("alex@example.com", "secret12345")
        assertEquals(HomeActivity::class.java.name, nextStarted().component!!.className)
        assertEquals("alex@example.com", Screens.storedMember()!!.email)
    }

    @Test
    fun wrongPasswordShowsTheServersMessageInline() {
        val screen = logIn("alex@example.com", "wrong-pass12")
        val error = screen.view<TextView>(R.id.tvErrorMessage)
        // The error line shows only after the server answers, so it is polled.
        idleUntil { error.isShown }
        assertEquals("Incorrect email or password.", error.text.toString())
    }

    @Test
    fun memberOfAThirdPartyStudioIsSentToItsSite() {
        logIn("riley@example.com", "secret12345") {
            StubBackend.admin("gym-link", "email" to "riley@example.com", "gym_id" to "gym-peak")
        }
        // The cast throws if the dialog found is not an AppCompat AlertDialog.
        val dialog = Screens.awaitDialog { it is AlertDialog } as AlertDialog
        // The app drops a link click within a second of the last one (by the uptime clock, which
        // starts near zero here): move the clock on as a device's would be.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMinutes(1))
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The positive button must start a view of the linked studio's sign-up page, checked as
        // the started intent's data.
        assertEquals("http://localhost:3100/mt/peak/signup", nextStarted().data.toString())
    }
}
