package com.dranorex.fitness.workout

import android.view.View
import android.widget.TextView
import com.dranorex.fitness.Host
import com.dranorex.fitness.R
import com.dranorex.fitness.StubBackend
import com.dranorex.fitness.companionDevices.ProviderService
import com.dranorex.fitness.idleUntil
import com.dranorex.fitness.ui.activity.ongoing.OnGoingLandscapeActivity
import com.dranorex.fitness.ui.activity.scheduling.detail.ClassDetailActivity
import com.dranorex.fitness.ui.activity.summary.ActivitySummaryActivity
import com.dranorex.fitness.ui.activity.waitingRoom.WaitingRoomActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog

/**
 * A live class from its detail screen: join, the waiting room, the class starting, the ongoing
 * screen with heart rates fed to WorkoutHelper through CompanionDeviceToWorkoutListener (the
 * device clients' entry), leaving, and the summary.
 */
@RunWith(RobolectricTestRunner::class)
class LiveWorkoutTest {

    private lateinit var service: ProviderService

    @Before
    fun setUp() {
        StubBackend.startFresh()
        service = Host.runProviderService()
    }

    @Test
    fun joinWaitStartWorkOutLeaveAndReadTheSummary() {
        Workouts.signIn("sam@example.com")
        val detail = Robolectric.buildActivity(
            ClassDetailActivity::class.java,
            ClassDetailActivity.getIntent(Robolectric.setupActivity(android.app.Activity::class.java), "act-ride-soon")
        ).setup().get()
        val join = detail.findViewById<View>(R.id.tvJoinButton)
        idleUntil { join.isShown && join.isEnabled }
        join.performClick()

        val waiting = Workouts.openNext(WaitingRoomActivity::class.java)
        val helper = service.workoutHelper
        helper.onHeartBeatReceived(120)
        idleUntil { waiting.findViewById<TextView>(R.id.tvHeartRate).text == "120" }

        StubBackend.admin("activity", "activity_id" to "act-ride-soon", "status" to "STARTED")
        val ongoing = Workouts.openNext(OnGoingLandscapeActivity::class.java)
        helper.onHeartBeatReceived(130)
        idleUntil { ongoing.findViewById<TextView>(R.id.tvActual).text.toString() == "130" }
        idleUntil { ongoing.findViewById<TextView>(R.id.tvTimer).text.endsWith("06") }

        StubBackend.admin("activity", "activity_id" to "act-ride-soon", "status" to "ENDED")
        Workouts.clickInDialog(R.id.btnActivitySummary)

        val summary = Workouts.openNext(ActivitySummaryActivity::class.java)
        Workouts.deliverServiceIntents(service)
        assertFalse(service.isWorkoutInProgress())
        // Max and min of the heart rates sent in heartbeat batches, as the backend summed them up.
        idleUntil { Workouts.texts(summary.window.decorView).containsAll(listOf("130", "120")) }
    }
}
