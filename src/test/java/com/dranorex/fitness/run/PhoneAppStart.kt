package com.dranorex.fitness.run

import com.dranorex.fitness.Host
import com.dranorex.fitness.StubBackend
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * Starts the phone app (the README's start command): the stand-in backend, the manifest's
 * Application and its launcher in LOCAL mode, printing each screen until one waits for the user.
 */
@RunWith(RobolectricTestRunner::class)
class PhoneAppStart {
    @Test
    fun start() {
        StubBackend.startFresh()
        Host.runProviderService()
        val app = RuntimeEnvironment.getApplication()
        ScreenWalker.walk(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
    }
}
