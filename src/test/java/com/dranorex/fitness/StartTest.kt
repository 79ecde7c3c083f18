package com.dranorex.fitness

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import com.dranorex.fitness.data.db.AppDatabase
import com.dranorex.fitness.data.entity.UserData
import com.dranorex.fitness.ui.ControllerActivity
import com.dranorex.fitness.ui.SplashActivity
import com.dranorex.fitness.ui.home.HomeActivity
import java.util.concurrent.Executors
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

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
        Host.runProviderService()
    }

    private fun launch() = Robolectric.buildActivity(
        SplashActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)
    ).setup().get()

    private fun nextStarted(): Intent {
        var next: Intent? = null
        idleUntil { next = shadowOf(app).nextStartedActivity; next != null }
        return next!!
    }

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
        val member = logIn("alex@example.com")
        Executors.newSingleThreadExecutor().submit { AppDatabase.getInstance(app).userDataDao.insert(member) }.get()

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

        StubBackend.startFresh()
        retry!!.performClick()
        assertEquals(ControllerActivity::class.java.name, nextStarted().component!!.className)
    }

    private fun findText(view: View, text: String): View? {
        if (view is TextView && view.text.toString().equals(text, ignoreCase = true)) return view
        if (view is android.view.ViewGroup) {
            for (i in 0 until view.childCount) findText(view.getChildAt(i), text)?.let { return it }
        }
        return null
    }
}
