/*
 * Checks the watch launcher: SplashActivity is set up, BODY_SENSORS is granted, and the main
 * looper's clock moves one second so the delayed permission check runs. The splash must then have
 * started WorkoutActivity and be finishing itself.
 */
package com.dranorex.fitness.watch

import android.Manifest
import android.os.Looper
import com.dranorex.fitness.SplashActivity
import com.dranorex.fitness.ui.activity.WorkoutActivity
import com.dranorex.fitness.util.TribeWearApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@Config(application = TribeWearApplication::class)
class WatchStartTest {

    @Test
    fun launcherOpensWorkoutScreenOnceBodySensorsIsGranted() {
        val activity = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // Granting after setup still counts, because the check has not run until the clock moves
        // below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BODY_SENSORS)

        // SplashFragment checks the permission 1 s after its view is set up.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS)

        val started = shadowOf(activity).nextStartedActivity
        assertEquals(WorkoutActivity::class.java.name, started.component?.className)
        assertTrue(activity.isFinishing)
    }
}
