/*
 * Covers forgot password. ask opens the log-in screen, follows the forgot link, submits an address
 * and returns without waiting, so each test chooses what it awaits. The success screen's mail
 * button is tried twice: first with no app to take the launcher intent, then after a mail app's
 * launcher activity is registered with the shadow package manager.
 */
package com.dranorex.fitness.onboarding

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.dranorex.fitness.Host
import com.dranorex.fitness.R
import com.dranorex.fitness.StubBackend
import com.dranorex.fitness.findText
import com.dranorex.fitness.idleUntil
import com.dranorex.fitness.nextStarted
import com.dranorex.fitness.onboarding.Screens.app
import com.dranorex.fitness.onboarding.Screens.view
import com.dranorex.fitness.ui.ControllerActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Forgot password from the log-in screen, and what its success screen offers. */
@RunWith(RobolectricTestRunner::class)
class ForgotPasswordTest {

    @Before
    fun setUp() = Screens.fresh()

    private fun ask(email: String): ControllerActivity {
        val screen = Screens.openAt(R.id.loginFragment)
        Screens.awaitDestination(screen, R.id.loginFragment)
        screen.view<TextView>(R.id.tvForgotPassword).performClick()
        Screens.awaitDestination(screen, R.id.forgotPasswordFragment)
        screen.view<EditText>(R.id.etEmail).setText(email)
        screen.view<Button>(R.id.btnSubmit).performClick()
        return screen
    }

    @Test
    fun linkIsSentThenTheMailAppOpens() {
        val screen = ask("alex@example.com")
        Screens.awaitDestination(screen, R.id.forgotPasswordSuccessFragment)
        assertEquals("alex@example.com", screen.view<TextView>(R.id.tvEmail).text.toString())
        val resend = screen.view<TextView>(R.id.tvResendEmail)
        assertFalse(resend.isEnabled) // for 30 s after each send

        // No mail app: the screen says so.
        screen.view<Button>(R.id.btnOpenEmail).performClick()
        // With no app installed, the error text must appear somewhere in the window.
        idleUntil { findText(screen.window.decorView, app.getString(R.string.error_gmail_app_not_found)) != null }

        // The resend (as after its 30 s) goes out again and keeps the member here.
        resend.performClick()
        // No signal marks the resend's answer, so the test idles 1.5 s of wall-clock time and then
        // checks the member is still on the success screen.
        val answered = System.currentTimeMillis() + 1500
        idleUntil { System.currentTimeMillis() > answered }
        assertEquals(R.id.forgotPasswordSuccessFragment, Screens.nav(screen).currentDestination?.id)

        // With one installed it opens, and the screen goes back.
        val gmail = ComponentName("com.google.android.gm", "com.google.android.gm.ConversationListActivity")
        shadowOf(app.packageManager).apply {
            addActivityIfNotPresent(gmail)
            // The MAIN and LAUNCHER filter is what lets the activity match a launcher intent aimed
            // at its package.
            addIntentFilterForActivity(gmail, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        }
        screen.view<Button>(R.id.btnOpenEmail).performClick()
        assertEquals("com.google.android.gm", nextStarted().component!!.packageName)
        // After opening the mail app the screen pops back to the forgot-password form.
        Screens.awaitDestination(screen, R.id.forgotPasswordFragment)
    }

    @Test
    fun unknownAddressShowsTheServersMessage() {
        val screen = ask("nobody@example.com")
        // The stub server's message is shown as it comes, and the screen stays on the form.
        idleUntil { findText(screen.window.decorView, "No account uses this email.") != null }
        assertEquals(R.id.forgotPasswordFragment, Screens.nav(screen).currentDestination?.id)
    }
}
