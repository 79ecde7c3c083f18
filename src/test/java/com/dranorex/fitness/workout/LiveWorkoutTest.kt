package com.dranorex.fitness.workout

import android.view.View
import android.widget.EditText
import com.google.android.material.tabs.TabLayout
import android.widget.TextView
import com.dranorex.fitness.Host
import com.dranorex.fitness.R
import com.dranorex.fitness.StubBackend
import com.dranorex.fitness.companionDevices.ProviderService
import com.dranorex.fitness.idleUntil
import com.dranorex.fitness.storeMember
import com.dranorex.fitness.ui.activity.ongoing.OnGoingLandscapeActivity
import com.dranorex.fitness.ui.activity.summary.ActivitySummaryActivity
import com.dranorex.fitness.ui.activity.waitingRoom.WaitingRoomActivity
import android.app.Activity
import android.app.NotificationManager
import com.dranorex.fitness.notification.NotificationHelper
import android.provider.Settings
import android.view.Display
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dranorex.fitness.ui.permission.SystemPermissionActivity
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDisplayManager
import org.robolectric.shadows.ShadowToast
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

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

    @After
    fun stopTheWorkout() {
        ProviderService.stopWorkout(RuntimeEnvironment.getApplication())
        Workouts.deliverServiceIntents(service)
    }

    private fun joinTheClass(): WaitingRoomActivity {
        storeMember("sam@example.com")
        Workouts.joinFromClassDetail()
        return Workouts.openNext(WaitingRoomActivity::class.java)
    }

    @Test
    fun joinWaitStartWorkOutLeaveAndReadTheSummary() {
        val waiting = joinTheClass()
        val helper = service.workoutHelper
        helper.onHeartBeatReceived(120)
        idleUntil { waiting.findViewById<TextView>(R.id.tvHeartRate).text == "120" }

        StubBackend.admin("activity", "activity_id" to "act-ride-soon", "status" to "STARTED")
        val ongoing = Workouts.openNext(OnGoingLandscapeActivity::class.java)
        helper.onHeartBeatReceived(130)
        idleUntil { ongoing.findViewById<TextView>(R.id.tvActual).text.toString() == "130" }
        idleUntil { ongoing.findViewById<TextView>(R.id.tvTimer).text.endsWith("06") }
        // The workout's notification opens the workout screen.
        val notifications = shadowOf(ongoing.getSystemService(NotificationManager::class.java))
        val notification = notifications.getNotification(NotificationHelper.NOTIFICATION_ID)
        assertEquals(OnGoingLandscapeActivity::class.java.name, shadowOf(notification.contentIntent).savedIntent.component!!.className)

        StubBackend.admin("activity", "activity_id" to "act-ride-soon", "status" to "ENDED")
        Workouts.clickInDialog(R.id.btnActivitySummary)

        val summary = Workouts.openNext(ActivitySummaryActivity::class.java)
        Workouts.deliverServiceIntents(service)
        assertFalse(service.isWorkoutInProgress())
        // Max and min of the heart rates sent in heartbeat batches, as the backend summed them up.
        idleUntil { Workouts.texts(summary.window.decorView).containsAll(listOf("130", "120")) }
    }

    @Test
    @Config(qualifiers = "w470dp-h300dp")
    fun castToASecondDisplayAfterTheCastSettingsAndStop() {
        val ongoing = joinStartedLiveClass()
        // No display to cast to: the system's cast settings; casting starts when they close.
        castToTvMenu(ongoing)
        val settings = shadowOf(ongoing).nextStartedActivityForResult
        assertEquals(Settings.ACTION_CAST_SETTINGS, settings.intent.action)
        val tv = ShadowDisplayManager.addDisplay("w960dp-h180dp", Display.TYPE_EXTERNAL)
        shadowOf(ongoing).receiveResult(settings.intent, Activity.RESULT_CANCELED, null)

        val presentation = shownPresentation()
        assertEquals(tv, presentation.display.displayId)
        val tvBoard = presentation.findViewById<RecyclerView>(R.id.rvBoardPresentation)
        idleUntil {
            tvBoard.adapter?.itemCount == 1 && presentation.findViewById<TextView>(R.id.tvTimeElapsed).text.isNotEmpty() &&
                presentation.findViewById<View>(R.id.coachVideoViewLive).isShown
        }
        val message = ongoing.findViewById<TextView>(R.id.tvCoachVideoZeroStateMessage)
        assertEquals("Casting on ${presentation.display.name}", message.text.toString())
        // Two more members overflow both boards: the TV board shows the phone board's first row at its top.
        listOf("alex", "riley").forEach { OtherMember("$it@example.com") }
        val board = ongoing.findViewById<RecyclerView>(R.id.rvBoard)
        idleUntil { board.canScrollVertically(1) && tvBoard.canScrollVertically(1) }
        board.scrollBy(0, 1000)
        assertEquals(1, (board.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition())
        idleUntil { (tvBoard.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition() == 1 }

        ongoing.findViewById<View>(R.id.ivCastOngoing).performClick()
        idleUntil { !presentation.isShowing && ongoing.findViewById<View>(R.id.coachVideoViewLive).isShown }
    }

    @Test
    fun theTvSaysWhenTheCoachEndsTheStreamAndThePhoneStopsCasting() {
        val ongoing = joinStartedLiveClass()
        val tv = castToTv(ongoing)
        idleUntil { tv.findViewById<View>(R.id.coachVideoViewLive).isShown }
        StubBackend.admin("end-coach-stream", "activity_id" to "act-ride-soon")
        val message = tv.findViewById<TextView>(R.id.tvVideoCastingMessagePresentation)
        idleUntil { message.isShown && !tv.findViewById<View>(R.id.coachVideoViewLive).isShown }
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.label_coach_video_stopped), message.text.toString())
        // The phone's stop button ends casting.
        ongoing.findViewById<View>(R.id.btnStopCasting).performClick()
        idleUntil { !tv.isShowing }
    }

    @Test
    fun tagAndUntagAStreamingMemberOnTheTvUpToFive() {
        val ongoing = joinStartedLiveClass()
        val helper = service.workoutHelper
        val tvVideos = castToTv(ongoing).findViewById<ViewGroup>(R.id.llMemberVideos)
        // Alex joins and turns his video on: his row gets the video switch.
        OtherMember("alex@example.com").emit("publish_stream_started")
        val board = ongoing.findViewById<RecyclerView>(R.id.rvBoard)
        tap(shownVideoSwitch(board))
        idleUntil { tvVideos.childCount == 1 && !tvVideos.getChildAt(0).findViewById<View>(R.id.flMemberLayourLayout).isShown }
        assertEquals("Alex", tvVideos.getChildAt(0).findViewById<TextView>(R.id.tvMemberName).text.toString())
        tap(shownVideoSwitch(board))
        idleUntil { helper.getMemberVideoPlayList().isEmpty() && tvVideos.childCount == 0 }

        // Five member videos on already: a sixth is refused.
        val alex = helper.boardModel!!.usersMap!!["member-alex"]!!
        (1..5).forEach { helper.addMemberInPlayList(alex.copy(user_id = "member-$it")) }
        tap(shownVideoSwitch(board))
        assertEquals(ongoing.getString(R.string.text_only_five_members_video_is_allowed), ShadowToast.getTextOfLatestToast())
        assertFalse("member-alex" in helper.getMemberVideoPlayList())
    }

    @Test
    fun startSwitchAndStopMyVideo() {
        val ongoing = joinStartedLiveClass()
        val alex = OtherMember("alex@example.com")
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*SystemPermissionActivity.STREAMING_PERMISSIONS)
        val mine = ongoing.findViewById<View>(R.id.clMyVideoViewContainer)
        val start = ongoing.findViewById<View>(R.id.btnStartStreaming)
        idleUntil { start.isShown }
        awaitSocket()
        tap(start)
        // Published (the stand-in client reports it) and the other members told.
        idleUntil { mine.isShown && !start.isShown && "publish_stream_started" in alex.heard }
        ongoing.findViewById<View>(R.id.ivSwitchCamera).performClick()
        tap(ongoing.findViewById(R.id.ivStopStreaming))
        idleUntil { !mine.isShown && start.isShown && "publish_stream_stopped" in alex.heard }
    }

    /** The app drops what it sends while its socket is still connecting (it joins the room on connecting). */
    private fun awaitSocket() = idleUntil { service.workoutHelper.socketHelper?.isSocketConnected == true }

    /** Sends a message from the chat view [chat] (the waiting room's tab or the ongoing dialog). */
    private fun send(chat: View, text: String) {
        chat.findViewById<EditText>(R.id.etMessage).setText(text)
        chat.findViewById<View>(R.id.ivSend).performClick()
        idleUntil { text in Workouts.texts(chat) }
    }

    @Test
    fun chatWithEveryoneAndTheCoachInTheWaitingRoomAndTheClass() {
        val waiting = joinTheClass()
        waiting.findViewById<TabLayout>(R.id.tabLayout).getTabAt(1)!!.select()
        val chat = waiting.findViewById<View>(R.id.viewPager)
        awaitSocket()
        // To everyone: shown when the backend relays it to the room.
        send(chat, "Hi all")
        // To the coach, picked in the member list: the coach's answer comes back too.
        chat.findViewById<View>(R.id.ivMemberList).performClick()
        val members = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById<RecyclerView>(R.id.rvMemberList)
        idleUntil { members.childCount == 2 }
        members.getChildAt(1).performClick()
        send(chat, "Ready?")
        idleUntil { "Thanks Sam, I read: \"Ready?\"" in Workouts.texts(chat) }

        StubBackend.admin("activity", "activity_id" to "act-ride-soon", "status" to "STARTED")
        val ongoing = Workouts.openNext(OnGoingLandscapeActivity::class.java)
        ongoing.findViewById<View>(R.id.ivChat).performClick()
        var dialog: View? = null
        // The dialog replays the messages so far.
        idleUntil {
            dialog = ongoing.supportFragmentManager.findFragmentByTag("ChatDialogFragment")?.view
            dialog != null && "Hi all" in Workouts.texts(dialog!!)
        }
        send(dialog!!, "Go!")
        // With the chat minimized, the coach's message lights up the chat button.
        dialog!!.findViewById<View>(R.id.ivMinimizeChat).performClick()
        StubBackend.admin("coach-message", "activity_id" to "act-ride-soon", "message" to "Push now")
        val ivChat = ongoing.findViewById<View>(R.id.ivChat)
        idleUntil { shadowOf(ivChat.background).createdFromResId == R.drawable.background_selector_primary_color_r_5 }
    }
}
