package com.dranorex.fitness

import android.content.ComponentName
import android.content.Intent
import com.dranorex.fitness.companionDevices.ProviderService
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * What the system does for the app and Robolectric leaves to the test: running ProviderService
 * when a screen binds it.
 */
object Host {
    fun runProviderService(): ProviderService {
        val app = RuntimeEnvironment.getApplication()
        val service = Robolectric.buildService(ProviderService::class.java).create().get()
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, ProviderService::class.java), service.onBind(Intent())
        )
        return service
    }
}
