package com.dranorex.fitness.run

import android.Manifest
import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Looper
import com.dranorex.fitness.SplashActivity
import com.dranorex.fitness.util.TribeWearApplication
import com.google.android.gms.wearable.DataLayerStandIn
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowSensor
import org.robolectric.shadows.SensorEventBuilder

/**
 * Starts the watch program (the README's watch start command) with TribeWearApplication and its
 * launcher. The host plays the watch: it has a heart-rate sensor, the wearer grants BODY_SENSORS,
 * and the sensor reports a heart rate once the workout screen is up.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = TribeWearApplication::class)
class WatchAppStart {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        DataLayerStandIn.reset()
        DataLayerStandIn.runWatchProgram(true)
        val sensors = app.getSystemService(SensorManager::class.java)
        val heartRateSensor = ShadowSensor.newInstance(Sensor.TYPE_HEART_RATE)
        shadowOf(sensors).addSensor(heartRateSensor)
        shadowOf(app).grantPermissions(Manifest.permission.BODY_SENSORS)

        val workout = ScreenWalker.walk(Intent(app, SplashActivity::class.java), restSeconds = 3)

        shadowOf(sensors).sendSensorEventToListeners(
            SensorEventBuilder.newBuilder(heartRateSensor, floatArrayOf(96f)).build()
        )
        shadowOf(Looper.getMainLooper()).idle()
        println("heart rate from the sensor: " + ScreenWalker.describe(workout))
    }
}
