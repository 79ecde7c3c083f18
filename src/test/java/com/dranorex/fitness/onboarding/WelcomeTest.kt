/*
 * Robolectric tests of the welcome screen, each starting from Screens.fresh() and waiting for the
 * welcome destination before acting. One test follows the login and sign-up entries and both
 * clickable spans in the agreements text, pressing back and waiting for welcome after each. The
 * other taps the logo five times, picks STAGING and uses catchExit to stop the process exit that
 * follows saving the mode.
 */
package com.dranorex.fitness.onboarding

import android.text.Spanned
import android.text.style.ClickableSpan
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.dranorex.fitness.Host
import com.dranorex.fitness.R
import com.dranorex.fitness.StubBackend
import com.dranorex.fitness.config.Config
import com.dranorex.fitness.config.ChangeEnvironmentUtil
import com.dranorex.fitness.idleUntil
import com.dranorex.fitness.nextStarted
import com.dranorex.fitness.onboarding.Screens.app
import com.dranorex.fitness.onboarding.Screens.awaitDestination
import com.dranorex.fitness.onboarding.Screens.view
import com.dranorex.fitness.ui.ControllerActivity
import com.dranorex.fitness.ui.link.LinkFragment
import java.security.Permission
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** The welcome screen: its links, the agreement pages and the hidden environment list. */
@RunWith(RobolectricTestRunner::class)
class WelcomeTest {

    @Before
    fun setUp() = Screens.fresh()

    @Test
    fun welcomeLinksOpenLoginSignUpAndTheAgreements() {
        val screen = Screens.openAt(R.id.welcomeFragment)
        awaitDestination(screen, R.id.welcomeFragment)

        screen.view<TextView>(R.id.tvLogin).performClick()
        awaitDestination(screen, R.id.loginFragment)
        screen.onBackPressed()
        awaitDestination(screen, R.id.welcomeFragment)
        screen.view<TextView>(R.id.tvSignUp).performClick()
        awaitDestination(screen, R.id.signUpFragment)
        screen.onBackPressed()
        awaitDestination(screen, R.id.welcomeFragment)

        val agreements = screen.view<TextView>(R.id.tvUserAgreementsAndPrivacyPolicy)
        val text = agreements.text as Spanned
        // getSpans does not promise any order, so sorting by start offset makes the first link the
        // one that comes earlier in the text; both assertions below depend on that order.
        val links = text.getSpans(0, text.length, ClickableSpan::class.java).sortedBy { text.getSpanStart(it) }
        // The links are clicked one at a time, with a return to welcome after each, so every click
        // starts from the same screen and titles lines up with links.
        val titles = links.map { link ->
            link.onClick(agreements)
            awaitDestination(screen, R.id.linkFragment)
            val title = linkTitle(screen)
            screen.onBackPressed()
            awaitDestination(screen, R.id.welcomeFragment)
            title
        }
        assertEquals(links.map { text.subSequence(text.getSpanStart(it), text.getSpanEnd(it)).toString() },
            listOf(app.getString(R.string.text_user_agreements), app.getString(R.string.text_privacy_policy)))
        // The first link's text is text_user_agreements, but the page it opens is titled
        // text_term_condition; the second uses text_privacy_policy for both.
        assertEquals(listOf(app.getString(R.string.text_term_condition), app.getString(R.string.text_privacy_policy)), titles)
    }

    private fun linkTitle(screen: ControllerActivity): String {
        var title = ""
        idleUntil {
            // Each step of the chain is null until a LinkFragment is current and its view is
            // inflated; that gives an empty title, which makes the predicate false so polling goes
            // on.
            title = (Screens.current(screen) as? LinkFragment)?.view?.findViewById<TextView>(R.id.tvTitle)?.text?.toString() ?: ""
            title.isNotEmpty()
        }
        return title
    }

    @Test
    fun fiveLogoTapsOfferTheEnvironmentsAndStoreTheOnePicked() {
        val screen = Screens.openAt(R.id.welcomeFragment)
        awaitDestination(screen, R.id.welcomeFragment)
        repeat(5) { screen.view<android.view.View>(R.id.ivAppLogo).performClick() }
        val dialog = Screens.awaitDialog { it is AlertDialog } as AlertDialog
        assertTrue(dialog.isShowing)
        // The item position is the enum index of STAGING, so the test relies on the dialog listing
        // the modes in Config.AppMode order.
        val staging = Config.AppMode.values().indexOf(Config.AppMode.STAGING)

        // The app restarts itself with System.exit after storing the mode: stop it there.
        val exited = catchExit { dialog.listView.performItemClick(null, staging, staging.toLong()) }
        assertTrue(exited)
        assertEquals("STAGING", Config.getCurrentAppModeName())
        val restart = nextStarted()
        assertTrue(restart.getBooleanExtra(ChangeEnvironmentUtil.EXTRA_IS_ENVIRONMENT_CHANGED, false))
    }

    @Suppress("DEPRECATION", "removal")
    private fun catchExit(block: () -> Unit): Boolean {
        // Exit is a local class, so only the exception thrown from checkExit counts as an exit;
        // any other SecurityException from the block propagates.
        class Exit : SecurityException()
        val before = System.getSecurityManager()
        System.setSecurityManager(object : SecurityManager() {
            /**
             * An empty checkPermission lets every other check pass, including the
             * setSecurityManager call in finally that puts the previous manager back.
             */
            override fun checkPermission(perm: Permission) {}
            override fun checkExit(status: Int) = throw Exit()
        })
        try {
            block()
        } catch (e: Exit) {
            return true
        } finally {
            System.setSecurityManager(before)
        }
        // Reached only when the block returns without the app calling exit.
        return false
    }
}
