/*
 * Launches the app the way the launcher does and checks where the splash screen sends it under
 * three backend states. launch() builds SplashActivity from the package's launch intent, and
 * nextStarted() then yields the intent it started, whose KEY_NAVIGATE_TO extra names the
 * controller destination. A stored member with unfinished onboarding lands on user info. A token
 * the reset stub no longer knows clears the local member and goes to welcome. A version set on the
 * stub shows an optional or a critical update dialog.
 */
package com.dranorex.fitness.onboarding

import android.widget.TextView
import com.dranorex.fitness.Host
import com.dranorex.fitness.R
import com.dranorex.fitness.StubBackend
import com.dranorex.fitness.idleUntil
import com.dranorex.fitness.nextStarted
import com.dranorex.fitness.onboarding.Screens.app
import com.dranorex.fitness.storeMember
import com.dranorex.fitness.ui.ControllerActivity
import com.dranorex.fitness.ui.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** The launcher's other ways on: a dead session, an unfinished onboarding, the update gate. */
@RunWith(RobolectricTestRunner::class)
class StartGateTest {

    @Before
    fun setUp() = Screens.fresh()

    /**
     * getLaunchIntentForPackage resolves the manifest's launcher entry, so the test starts the
     * same intent a tap on the icon would.
     */
    private fun launch() = Robolectric.buildActivity(
        SplashActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)
    ).setup().get()

    @Test
    fun unfinishedOnboardingOpensTheNextStep() {
        storeMember("riley@example.com")
        launch()
        // The splash only starts the controller; Screens.open builds a real one from that intent
        // so its choice of destination can be observed.
        val controller = Screens.open(nextStarted())
        // Riley has no weight yet: user info is the step the controller picks.
        Screens.awaitDestination(controller, R.id.userInfoFragment)
    }

    @Test
    fun rejectedTokenEndsTheSessionAndShowsWelcome() {
        storeMember("alex@example.com")
        StubBackend.admin("reset") // the stored token is no longer known: access-token-login answers 401
        launch()
        val next = nextStarted()
        assertEquals(R.id.welcomeFragment, next.getIntExtra(ControllerActivity.KEY_NAVIGATE_TO, 0))
        // The dead session must also remove the member from the local store, not just change the
        // screen.
        assertNull(Screens.storedMember())
    }

    @Test
    fun newerServerVersionShowsTheUpdateDialog() {
        // Optional: "later" goes on with the start.
        StubBackend.admin("app-version", "android_latest_version" to "220", "android_title" to "New version")
        launch()
        // Waiting for tvYes skips the loader, which is also a dialog.
        val optional = Screens.awaitDialog { it.findViewById<TextView>(R.id.tvYes) != null }
        assertEquals("New version", optional.findViewById<TextView>(R.id.tvTitle).text.toString())
        optional.findViewById<TextView>(R.id.tvNo).performClick()
        // Choosing later lets the start go on, and with no stored member it reaches welcome.
        assertEquals(R.id.welcomeFragment, nextStarted().getIntExtra(ControllerActivity.KEY_NAVIGATE_TO, 0))

        // Critical: only the update button, which opens the store listing.
        StubBackend.admin("app-version", "android_critical_version" to "216")
        launch()
        // The first launch's dialog can still be the latest one, so it is excluded by identity to
        // be sure the critical dialog is read.
        val critical = Screens.awaitDialog { it !== optional && it.findViewById<TextView>(R.id.tvYes) != null }
        // tvNo not being shown leaves the update button as the only way out.
        assertFalse(critical.findViewById<TextView>(R.id.tvNo).isShown)
        critical.findViewById<TextView>(R.id.tvYes).performClick()
        // The started intent's data carries the package name, which is how the test recognises the
        // store listing link.
        assertTrue(nextStarted().data.toString().contains(app.packageName))
    }
}
