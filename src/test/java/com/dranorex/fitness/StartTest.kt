/*
 * Before each test the backend returns to its seed, the database is renewed and ProviderService is
 * bound. The test then launches SplashActivity with the launcher intent and reads, from the
 * Robolectric application shadow, which activity it started next. The welcome test goes on to
 * build that ControllerActivity and runs the main looper until its navigation host reaches the
 * welcome destination. The retry test stops the backend before launch, waits for the try-again
 * text, then restarts the backend and clicks it.
 */
package com.dranorex.fitness

import android.view.View
import androidx.navigation.fragment.NavHostFragment
import com.dranorex.fitness.data.entity.UserData
import com.dranorex.fitness.ui.ControllerActivity
import com.dranorex.fitness.ui.SplashActivity
import com.dranorex.fitness.ui.home.HomeActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The launcher's way on: welcome for a new install, home for a stored member, a retry when the
 * app-versions call fails.
 */
@RunWith(RobolectricTestRunner::class)
class StartTest {

    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        StubBackend.startFresh()
        // Bound before launch, so a screen that binds the service on start finds it.
        Host.runProviderService()
    }

    /**
     * setup() takes the splash through creation to resumed and visible, so its start-up work
     * begins before the test looks for the next screen.
     */
    private fun launch() = Robolectric.buildActivity(
        SplashActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)
    ).setup().get()

    @Test
    fun newInstallReachesTheWelcomeScreen() {
        launch()
        val next = nextStarted()
        assertEquals(ControllerActivity::class.java.name, next.component!!.className)

        val controller = Robolectric.buildActivity(ControllerActivity::class.java, next).setup().get()
        val host = controller.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        idleUntil { host.navController.currentDestination?.id == R.id.welcomeFragment }
    }

    @Test
    fun storedMemberGoesStraightHome() {
        // Stored before launch, so the splash finds a member at start.
        storeMember("alex@example.com")

        launch()
        assertEquals(HomeActivity::class.java.name, nextStarted().component!!.className)
    }

    @Test
    fun failedAppVersionsCallOffersARetry() {
        StubBackend.stop()
        val splash = launch()
        var retry: View? = null
        idleUntil {
            retry = findText(splash.window.decorView, app.getString(R.string.text_try_again))
            retry != null
        }

        // Restarting also resets the seed and the database, so the retried call gets an answer.
        StubBackend.startFresh()
        retry!!.performClick()
        assertEquals(ControllerActivity::class.java.name, nextStarted().component!!.className)
    }
}
