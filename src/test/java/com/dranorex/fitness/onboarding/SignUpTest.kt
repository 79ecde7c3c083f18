/*
 * Exercises the email sign-up destination of the controller screen. Each test opens the form
 * through form(), which also fills the email, and then types a password. A valid password moves on
 * to user info and stores the member. rulesFor reads the two rule ticks and the button state for
 * several passwords. An address the stub already knows keeps the screen on sign-up and shows the
 * server's message.
 */
package com.dranorex.fitness.onboarding

import android.widget.Button
import android.widget.CheckedTextView
import android.widget.EditText
import com.dranorex.fitness.Host
import com.dranorex.fitness.R
import com.dranorex.fitness.StubBackend
import com.dranorex.fitness.findText
import com.dranorex.fitness.idleUntil
import com.dranorex.fitness.onboarding.Screens.view
import com.dranorex.fitness.ui.ControllerActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Email sign-up: the password rules the screen checks, a taken address, then the user info step. */
@RunWith(RobolectricTestRunner::class)
class SignUpTest {

    @Before
    fun setUp() = Screens.fresh()

    /**
     * The destination and its resumed fragment are awaited before typing, since the view helper
     * looks in the current fragment first.
     */
    private fun form(email: String): ControllerActivity {
        val screen = Screens.openAt(R.id.signUpFragment)
        Screens.awaitDestination(screen, R.id.signUpFragment)
        screen.view<EditText>(R.id.etEmail).setText(email)
        return screen
    }

    /** [length rule, number/special rule, button enabled] after typing [password]. */
    private fun ControllerActivity.rulesFor(password: String): List<Boolean> {
        view<EditText>(R.id.etPassword).setText(password)
        return listOf(view<CheckedTextView>(R.id.ctvCharacterLong).isChecked,
            view<CheckedTextView>(R.id.ctvNumberSpecial).isChecked, view<Button>(R.id.btnSignUp).isEnabled)
    }

    @Test
    fun newMemberSignsUpAndGoesToUserInfo() {
        val screen = form("new.member@example.com")
        screen.view<EditText>(R.id.etPassword).setText("jumping-jacks1")
        screen.view<Button>(R.id.btnSignUp).performClick()
        Screens.awaitDestination(screen, R.id.userInfoFragment)
        idleUntil { Screens.storedMember()?.email == "new.member@example.com" }
    }

    @Test
    fun passwordRulesGateTheButton() {
        val screen = form("new.member@example.com")
        // short1! has seven characters, so it fails the length rule but passes the
        // number-and-special rule. The button needs both rules. The later cases show that a digit
        // alone does not pass the second rule, while a digit plus a space in longenough 42 does.
        assertEquals(listOf(false, true, false), screen.rulesFor("short1!"))
        assertEquals(listOf(false, false, false), screen.rulesFor("shortpass"))
        assertEquals(listOf(true, false, false), screen.rulesFor("longenoughpass1"))
        assertEquals(listOf(true, true, true), screen.rulesFor("longenoughpass1!"))
        assertEquals(listOf(true, true, true), screen.rulesFor("longenough 42"))
    }

    @Test
    fun takenAddressShowsTheServersMessage() {
        // The test expects the fresh stub to already hold this address, so the sign-up is refused.
        val screen = form("alex@example.com")
        screen.view<EditText>(R.id.etPassword).setText("jumping-jacks1")
        screen.view<Button>(R.id.btnSignUp).performClick()
        idleUntil { findText(screen.window.decorView, "An account with this email already exists.") != null }
        // Staying on signUpFragment shows the refusal did not navigate anywhere.
        assertEquals(R.id.signUpFragment, Screens.nav(screen).currentDestination?.id)
    }
}
