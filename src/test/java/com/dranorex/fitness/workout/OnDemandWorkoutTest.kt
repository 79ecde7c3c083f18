package com.dranorex.fitness.workout

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.dranorex.fitness.Host
import com.dranorex.fitness.R
import com.dranorex.fitness.StubBackend
import com.dranorex.fitness.base.view.ProgressWheel
import com.dranorex.fitness.ui.videoplayer.OndemandVideoPlayer
import com.google.android.exoplayer2.ui.PlayerView
import com.dranorex.fitness.companionDevices.ProviderService
import com.dranorex.fitness.idleUntil
import com.dranorex.fitness.storeMember
import com.dranorex.fitness.onboarding.Screens
import com.dranorex.fitness.devices.DeviceScreens
import com.dranorex.fitness.devices.HeartRateSensorStandIn
import com.dranorex.fitness.data.entity.companiondevice.PairedDevice
import com.dranorex.fitness.ui.activity.ongoing.OnGoingLandscapeActivity
import com.dranorex.fitness.ui.activity.summary.ActivitySummaryActivity
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import com.dranorex.fitness.ui.activity.ongoing.barcodeScanner.BarcodeScannerActivity
import com.google.zxing.client.android.Intents
import java.time.Duration
import org.robolectric.Shadows.shadowOf
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import android.view.ViewGroup
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * An on-demand workout from its details screen: start, the coach video in ExoPlayer, pause and
 * resume, and ending within the first 10 % (the early-end question, then end-ondemand's 425) or
 * at the skipped-to end of the video; past its minimum with a paired strap, saved with its summary.
 */
@RunWith(RobolectricTestRunner::class)
class OnDemandWorkoutTest {

    private lateinit var service: ProviderService

    @Before
    fun setUp() {
        StubBackend.startFresh()
        service = Host.runProviderService()
    }

    @Test
    fun startPauseResumeAndEndTooEarly() {
        val ongoing = startOnDemand("alex@example.com")
        val helper = service.workoutHelper
        // ExoPlayer has read the coach video: Core Blast's 10 minutes.
        idleUntil { "10:00" in Workouts.texts(ongoing.window.decorView) }
        ongoing.findViewById<View>(R.id.exo_pause).performClick()
        idleUntil { helper.isWorkoutPaused == true }
        ongoing.findViewById<View>(R.id.exo_play).performClick()
        idleUntil { helper.isWorkoutPaused == false }

        ongoing.findViewById<View>(R.id.btnEnd).performClick()
        Workouts.clickInDialog(R.id.tvYes)
        // end-ondemand answers 425 (under the 60 s threshold): the screen closes, nothing saved.
        idleUntil { ongoing.isFinishing }
        Workouts.deliverServiceIntents(service)
        assertFalse(service.isWorkoutInProgress())
    }

    @Test
    fun skippingTheVideoToItsEndBeforeTheMinimumShowsTheBackendsMessage() {
        val ongoing = startOnDemand("alex@example.com")
        idleUntil { "10:00" in Workouts.texts(ongoing.window.decorView) }
        // Sixty skips of 10 s reach the video's end: the app ends the workout, end-ondemand answers 425.
        repeat(60) { ongoing.findViewById<View>(R.id.exo_ffwd).performClick() }
        assertEquals("Workouts shorter than 60 seconds are not saved.", Screens.dialogMessage())
        Workouts.clickInDialog(R.id.btnOk)
        idleUntil { ongoing.isFinishing }
    }

    @Test
    fun aStrapsWorkoutPastItsMinimumIsSavedWithItsSummary() {
        storeMember("sam@example.com")
        val strap = HeartRateSensorStandIn("C4:7C:8D:6A:11:22", "Polar H10 1A2B").apply { advertise() }
        DeviceScreens.db { paiderDevicesDao.insert(PairedDevice(strap.address, strap.name, 1)) }
        DeviceScreens.passPermissionScreen(Workouts.startFromOnDemandDetails("act-od-stretch", "Cool-down Stretch"))
        val ongoing = Workouts.openNext(OnGoingLandscapeActivity::class.java)
        idleUntil { strap.isLinked }
        // Cool-down Stretch (5 minutes, 30 s minimum) runs in real time; the app sends heart rates every fifth second.
        val helper = service.workoutHelper
        strap.notifyHeartRate(118)
        idleUntil(30) { helper.getWorkoutElapsedTime() >= 16_000 }
        strap.notifyHeartRate(142)
        idleUntil(30) { helper.getWorkoutElapsedTime() >= 32_000 }
        val calories = ongoing.findViewById<TextView>(R.id.tvCalories).text.toString().toInt()
        ongoing.findViewById<View>(R.id.btnEnd).performClick()
        Workouts.clickInDialog(R.id.tvYes)

        Workouts.clickInDialog(R.id.btnActivitySummary)
        val summary = Workouts.openNext(ActivitySummaryActivity::class.java)
        idleUntil { summary.findViewById<TextView>(R.id.tvMax)?.text.toString() == "142" }
        assertEquals("118", summary.findViewById<TextView>(R.id.tvMin).text.toString())
        // The calories the app computed from the strap, as sent up to the last batch.
        assertTrue(summary.findViewById<TextView>(R.id.tvCalories).text.toString().toInt() in 1..calories)
    }

    @Test
    fun aCoachVideoThatCannotLoadStopsItsSpinner() {
        val app = RuntimeEnvironment.getApplication()
        val spinner = ProgressWheel(app)
        OndemandVideoPlayer(app, PlayerView(app), spinner).initializePlayer("http://localhost:3100/media/missing.mp4", 0, false)
        // ExoPlayer retries the load a few times, a second apart, before it reports the error.
        idleUntil {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
            spinner.visibility == View.GONE
        }
    }

    @After
    fun stopTheWorkout() {
        ProviderService.stopWorkout(RuntimeEnvironment.getApplication())
        Workouts.deliverServiceIntents(service)
    }

    @Test
    fun aRecordedMemberPlaysOnTheTvUntilUntagged() {
        val ongoing = startOnDemand("alex@example.com")
        // Sam's recorded attempt is tagged from the start and plays on the TV.
        val tvVideos = castToTv(ongoing).findViewById<ViewGroup>(R.id.llMemberVideos)
        idleUntil { tvVideos.childCount == 1 && tvVideos.getChildAt(0).findViewById<View>(R.id.memberVideoView).isShown }
        assertEquals("Sam", tvVideos.getChildAt(0).findViewById<TextView>(R.id.tvMemberName).text.toString())
        tap(shownVideoSwitch(ongoing.findViewById(R.id.rvBoard)))
        idleUntil { tvVideos.childCount == 0 }
    }

    @Test
    fun webPreviewFromAScannedCodeThenStoppedAndEndedWithTheWorkout() {
        val ongoing = startOnDemand("alex@example.com")
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        val cast = ongoing.findViewById<View>(R.id.ivCastOngoing)
        cast.performClick()
        Workouts.clickInDialog(R.id.btnCastToLaptop)
        // The camera is a device: the scanner's result is handed back as it would return it.
        val scan = shadowOf(ongoing).nextStartedActivityForResult
        assertEquals(BarcodeScannerActivity::class.java.name, scan.intent.component?.className)
        shadowOf(ongoing).receiveResult(scan.intent, Activity.RESULT_OK, Intent().putExtra(Intents.Scan.RESULT, "web-42_tribeWeb"))
        idleUntil { "Casting on the web preview" in Workouts.texts(ongoing.window.decorView) }
        val events = { StubBackend.admin("web-preview") }
        assertTrue(events().contains(""""web_socket_id":"web-42","user_activity_session_id":"""))

        cast.performClick()
        idleUntil { "web_preview_off" in events() }
        ongoing.findViewById<View>(R.id.btnEnd).performClick()
        Workouts.clickInDialog(R.id.tvYes)
        idleUntil { """"event":"ondemand_activity_sync","user_id":"member-alex","user_activity_session_id"""" in events() }
        assertTrue(events().contains(""""status":"ENDED""""))
    }
}
