/*
 * Drives push notifications end to end under Robolectric. push feeds a data-only RemoteMessage
 * straight into the messaging service's onMessageReceived and returns the saved intent of the one
 * notification it posted. Each tap test launches NotificationHandlerActivity with that intent and
 * follows it to the screen it starts. The list tests instead seed notifications through
 * StubBackend.admin, open the list from home's bell and read the RecyclerView adapter's count. The
 * token saved in setUp lets the swipe test ask the backend directly whether the deletion reached
 * it.
 */
package com.dranorex.fitness.home

import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.view.View
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.dranorex.fitness.Host
import com.dranorex.fitness.R
import com.dranorex.fitness.StubBackend
import com.dranorex.fitness.home.Member.app
import com.dranorex.fitness.idleUntil
import com.dranorex.fitness.notification.MyFirebaseMessagingService
import com.dranorex.fitness.notification.NotificationHandlerActivity
import com.dranorex.fitness.nextStarted
import com.dranorex.fitness.notification.list.NotificationListActivity
import com.dranorex.fitness.startedUntil
import com.dranorex.fitness.storeMember
import com.dranorex.fitness.ui.activity.scheduling.detail.ClassDetailActivity
import com.dranorex.fitness.ui.activity.summary.ActivitySummaryActivity
import com.dranorex.fitness.ui.home.onDemand.OnDemandActivity
import com.dranorex.fitness.ui.activity.scheduling.upcoming.UpcomingActivityListingActivity
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** A push as the messaging service gets it, its tap, and the notification list behind the bell. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1600dp")
class NotificationTest {

    @Before
    fun setUp() {
        StubBackend.startFresh()
        Host.runProviderService()
        // The access token is kept so the swipe test can post to list-notifications as this
        // member; the !! fails setUp at once if the stored member has none.
        token = storeMember("alex@example.com").access_token!!
    }

    /**
     * Set only in setUp; reading it before setUp runs throws UninitializedPropertyAccessException.
     */
    private lateinit var token: String

    /** Delivers a push as FCM does; the notification's tap intent. */
    private fun push(vararg data: Pair<String, String>): Intent {
        // Clearing first also keeps single() valid when one test pushes twice, as the ended and
        // on-demand test does.
        app.getSystemService(NotificationManager::class.java).cancelAll() // the shadow lists notifications in no set order
        // A new service is built and created for each push, and onMessageReceived is then called
        // on it directly.
        val service = Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get()
        // Only the data map matters here, built from the pairs in order; if a key repeats, its
        // last value wins.
        service.onMessageReceived(RemoteMessage.Builder("member@fcm").setData(mapOf(*data)).build())
        val manager = shadowOf(app.getSystemService(NotificationManager::class.java))
        // single() fails if the service posted no notification or more than one, and the channel
        // must be "default".
        assertEquals("default", manager.allNotifications.single().channelId)
        // savedIntent is the Intent the shadow recorded when the PendingIntent was made, so the
        // caller can launch it by hand as a tap would.
        return shadowOf(manager.allNotifications.single().contentIntent).savedIntent
    }

    @Test
    fun pushShowsANotificationBroadcastsItAndItsTapOpensTheClass() {
        val received = mutableListOf<Intent>()
        // Registered before the push so the broadcast sent while the message is handled is not
        // missed.
        LocalBroadcastManager.getInstance(app).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) { received.add(intent) }
        }, IntentFilter("NOTIFICATION_RECEIVED"))

        val tap = push("notification_type" to "ACTIVITY_ABOUT_TO_START", "activity_id" to "act-hiit-later", "message" to "Lunch HIIT starts soon")
        assertEquals(NotificationHandlerActivity::class.java.name, tap.component!!.className)
        // The broadcast may land after onMessageReceived returns, so the test idles until the list
        // fills rather than asserting at once.
        idleUntil { received.isNotEmpty() }
        assertEquals("act-hiit-later", received.single().getStringExtra("activity_id"))

        // setup() takes the handler through create, start and resume; startedUntil then waits for
        // the activity it starts and gives back that intent.
        Robolectric.buildActivity(NotificationHandlerActivity::class.java, tap).setup()
        val detail = startedUntil(ClassDetailActivity::class.java)
        assertEquals("act-hiit-later", detail.getStringExtra("extra_activity_id"))
    }

    @Test
    fun studioApprovalTapOpensItsUpcomingClasses() {
        // GYM_LINK_APPROVED carries a gym id, which must arrive on the upcoming-classes screen as
        // its studio id extra.
        val tap = push("notification_type" to "GYM_LINK_APPROVED", "gym_id" to "gym-north")
        Robolectric.buildActivity(NotificationHandlerActivity::class.java, tap).setup()
        assertEquals("gym-north", startedUntil(UpcomingActivityListingActivity::class.java).getStringExtra("extra_studio_id"))
    }

    @Test
    fun endedAndOnDemandTapsOpenTheSummaryAndTheStudiosOnDemand() {
        // The ended push carries both an activity id and a session id; only the session id is
        // checked on the summary screen.
        Robolectric.buildActivity(NotificationHandlerActivity::class.java, push("notification_type" to "ACTIVITY_ENDED",
            "activity_id" to "act-ride-past", "user_activity_session_id" to "sess-past-alex")).setup()
        val summary = startedUntil(ActivitySummaryActivity::class.java)
        assertEquals("sess-past-alex", summary.getStringExtra(ActivitySummaryActivity.EXTRA_USER_ACTIVITY_SESSION_ID))
        Robolectric.buildActivity(NotificationHandlerActivity::class.java,
            push("notification_type" to "NEW_ONDEMAND_ACTIVITY_ADDED", "gym_id" to "gym-harbor")).setup()
        assertEquals("gym-harbor", startedUntil(OnDemandActivity::class.java).getStringExtra("EXTRA_GYM_ID"))
    }

    @Test
    fun swipeDeletesANotification() {
        // One seeding here is expected to leave two items in the list, as the wait for a count of
        // 2 below shows.
        StubBackend.admin("gym-link", "email" to "alex@example.com", "gym_id" to "gym-peak")
        Member.startHome().findViewById<View>(R.id.ivNotification).performClick()
        // Started activities are not launched by Robolectric, so the list screen is built from the
        // intent nextStarted takes.
        val screen = Robolectric.buildActivity(NotificationListActivity::class.java, nextStarted(NotificationListActivity::class.java)).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.rvList)
        idleUntil { list.adapter?.itemCount == 2 }
        // What a member's swipe ends in: the list's touch helper's callback.
        val helper = (0 until list.itemDecorationCount).map { list.getItemDecorationAt(it) }.first { it is ItemTouchHelper }
        // The callback sits in a private field of the library class, read by reflection so
        // onSwiped can be called without faking a drag.
        val swipe = ItemTouchHelper::class.java.getDeclaredField("mCallback").apply { isAccessible = true }.get(helper)
        (swipe as ItemTouchHelper.Callback).onSwiped(list.findViewHolderForAdapterPosition(0)!!, ItemTouchHelper.LEFT)
        // The adapter drops the swiped row at once; the server side of the deletion is waited for
        // next.
        assertEquals(1, list.adapter!!.itemCount)
        // The raw response is split on the key name, so one notification left gives two pieces:
        // the size is the count plus one.
        idleUntil { com.dranorex.fitness.onboarding.Screens.post("v1/member/list-notifications", token).split("notification_id").size == 2 }
    }

    @Test
    fun listPagesOnAndClearsAll() {
        // 55 seedings end in 56 items by the final wait, of which the first page shows 50.
        repeat(55) { StubBackend.admin("gym-link", "email" to "alex@example.com", "gym_id" to "gym-peak") }
        val home = Member.startHome()
        home.findViewById<View>(R.id.ivNotification).performClick()
        val screen = Robolectric.buildActivity(NotificationListActivity::class.java, nextStarted(NotificationListActivity::class.java)).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.rvList)
        idleUntil { list.adapter?.itemCount == 50 }
        // Scrolling to the end loads the next page, taking the count from 50 to 56.
        Member.scrollToEnd(list)
        idleUntil { list.adapter?.itemCount == 56 }

        // The right-hand action clears every notification; the zero-state message showing is the
        // sign the list went empty.
        screen.findViewById<View>(R.id.tvActionRight).performClick()
        idleUntil { screen.findViewById<View>(R.id.tvZeroStateMessage).isShown }
    }
}
