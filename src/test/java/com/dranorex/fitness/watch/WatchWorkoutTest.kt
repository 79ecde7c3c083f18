/*
 * Drives one watch workout through DataLayerStandIn as the phone would. fromPhone sends a path
 * with an optional DataMap and idles the main looper, toPhone reads the newest message the watch
 * sent on a path, and beat pushes one heart-rate reading. setUp resets the data layer before
 * starting the watch program and connecting. The test builds WorkoutActivity from the intent the
 * start message produced and keeps its controller for the second start.
 */
package com.dranorex.fitness.watch

import android.Manifest
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Looper
import android.widget.TextView
import com.dranorex.fitness.R
import com.dranorex.fitness.ui.activity.WorkoutActivity
import com.dranorex.fitness.ui.activity.activitystpped.WorkoutStoppedFromPhoneActivity
import com.dranorex.fitness.util.TribeWearApplication
import com.dranorex.fitness.util.Utility
import com.google.android.gms.wearable.DataLayerStandIn
import com.google.android.gms.wearable.DataMap
import com.google.android.gms.wearable.Wearable
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor

/**
 * A workout on the watch, driven by the phone over the data layer: permission check, start with the
 * phone's maximum heart rate, heart rates from the sensor to the phone, calories, pause, stop from
 * the watch and from the phone.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = TribeWearApplication::class)
class WatchWorkoutTest {

    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * There is one sensor object per test instance: setUp registers it and beat sends events for
     * it, so listeners registered for heart rate receive them.
     */
    private val heartRateSensor = ShadowSensor.newInstance(Sensor.TYPE_HEART_RATE)

    @Before
    fun setUp() {
        DataLayerStandIn.reset()
        DataLayerStandIn.runWatchProgram(true)
        DataLayerStandIn.connectWatch(true)
        Wearable.getNodeClient(app) // the data layer learns which app it delivers to
        shadowOf(app.getSystemService(SensorManager::class.java)).addSensor(heartRateSensor)
        shadowOf(app).grantPermissions(Manifest.permission.BODY_SENSORS)
    }

    private fun fromPhone(path: String, data: DataMap? = null) {
        DataLayerStandIn.sendFromPhone(path, data?.toByteArray())
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * last throws NoSuchElementException when no message has that path, so the bare call after the
     * stop click acts as a check that the stop was sent.
     */
    private fun toPhone(path: String) = DataLayerStandIn.sentToPhone().last { it.path == path }

    private fun beat(bpm: Float) {
        shadowOf(app.getSystemService(SensorManager::class.java))
            .sendSensorEventToListeners(SensorEventBuilder.newBuilder(heartRateSensor, floatArrayOf(bpm)).build())
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun phoneRunsAWorkoutOnTheWatch() {
        fromPhone("/check_sensor_permission")
        // The reply is expected on its own path, carrying the status 1002 in a DataMap under the
        // same key.
        assertEquals(1002, DataMap.fromByteArray(toPhone("/sensor_permission_status").data).getInt("sensor_permission_status"))

        fromPhone("/start_workout", DataMap().apply { putDouble("max_heart_rate", 190.0) })
        val start = shadowOf(app).nextStartedActivity
        assertEquals(190.0, start.getDoubleExtra("max_heart_rate", 0.0), 0.0)
        val screen = Robolectric.buildActivity(WorkoutActivity::class.java, start).setup()
        val workout = screen.get()
        shadowOf(Looper.getMainLooper()).idle()
        val shownRate = workout.findViewById<TextView>(R.id.tvHeartRateOngoing)

        beat(121f)
        // The float reading 121f reaches the phone as the int 121 and is shown as the text "121".
        assertEquals(121, DataMap.fromByteArray(toPhone("/heart_rate").data).getInt("heart_rate"))
        assertEquals("121", shownRate.text.toString())

        fromPhone("/calories", DataMap().apply { putInt("calories", 37) })
        assertEquals("37", workout.findViewById<TextView>(R.id.tvCalorieOngoing).text.toString())

        fromPhone("/pause_workout")
        beat(130f)
        // While paused, the 130 reading changes nothing on screen, so the text stays at the last
        // accepted rate.
        assertEquals("121", shownRate.text.toString())
        fromPhone("/resume_workout")
        beat(132f)
        assertEquals("132", shownRate.text.toString())

        workout.findViewById<TextView>(R.id.tvstopActivity).performClick()
        toPhone("/stop_workout")

        fromPhone("/stop_workout", DataMap().apply { putBoolean("shouldShowWorkoutEndedScreen", true) })
        assertEquals(WorkoutStoppedFromPhoneActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)

        // Started again on the open screen, the workout takes the new start's maximum heart rate.
        fromPhone("/start_workout", DataMap().apply { putDouble("max_heart_rate", 100.0) })
        // newIntent hands the second start to the same activity instance instead of building a new
        // one.
        screen.newIntent(shadowOf(app).nextStartedActivity)
        beat(95f)
        // The stop reset the pager, so the dial's page has a new view.
        assertEquals(Utility.getHeartBeatColor(app, 100.0, 95),
            workout.findViewById<TextView>(R.id.tvHeartRateOngoing).currentTextColor)
    }
}
