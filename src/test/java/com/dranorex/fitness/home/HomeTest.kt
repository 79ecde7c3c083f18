/*
 * Opens home for a stored member and checks the dashboard, the unread count on the bell, the
 * bottom tabs, the More menu, paging and the studio filter in the activity and on-demand lists,
 * and the 9+ cap on unread. Each test starts from a fresh backend with the provider service
 * running and the member stored. settle waits for the app's outstanding requests after each test.
 */
package com.dranorex.fitness.home

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import com.dranorex.fitness.Host
import com.dranorex.fitness.R
import com.dranorex.fitness.StubBackend
import com.dranorex.fitness.awaitAppRequests
import com.dranorex.fitness.findText
import com.dranorex.fitness.home.Member.app
import com.dranorex.fitness.home.Member.hasText
import com.dranorex.fitness.idleUntil
import com.dranorex.fitness.nextStarted
import com.dranorex.fitness.storeMember
import com.dranorex.fitness.ui.ControllerActivity
import com.dranorex.fitness.ui.onboarding.studio.StudioListingActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Home as a stored member opens it: the dashboard first, the unread count on the bell, the tabs in
 * their order and the More menu's ways out.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1600dp") // the whole More menu on screen
class HomeTest {

    @Before
    fun setUp() {
        // The backend is reset before the service starts and the member is stored.
        StubBackend.startFresh()
        Host.runProviderService()
        storeMember("alex@example.com")
    }

    @After
    fun settle() = awaitAppRequests()

    @Test
    fun homeShowsTheDashboardTheTabsAndTheMoreMenu() {
        val home = Member.startHome()
        val pager = home.findViewById<ViewPager>(R.id.vpHomeScreen)
        val title = home.findViewById<TextView>(R.id.tvHomeTitle)
        val count = home.findViewById<TextView>(R.id.tvNotificationCount)
        // The pager opens on index 2, the dashboard, before any tab is tapped.
        assertEquals(2, pager.currentItem)
        // One unread notification shows as 1 on the bell.
        idleUntil { count.visibility == View.VISIBLE && count.text == "1" }
        val dashboard = home.supportFragmentManager.fragments.first { it.javaClass.simpleName == "DashBoardFragment" }.requireView()
        idleUntil { dashboard.findViewById<RecyclerView>(R.id.rvMyActivity).childCount == 1 }

        // A studio waiting for approval shows after a pull to refresh.
        StubBackend.admin("gym-link", "email" to "alex@example.com", "gym_id" to "gym-harbor", "linked_status" to "0")
        // pullToRefresh calls the layout's listener directly, so the dashboard reloads and shows
        // the newly linked studio that awaits approval.
        Member.pullToRefresh(dashboard.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout))
        val pending = dashboard.findViewById<RecyclerView>(R.id.rvPendingStudios)
        idleUntil { pending.visibility == View.VISIBLE && hasText(pending, "Harbor Strength") }

        // Listed in pager order, so the tab at index i must bring page i and set the toolbar title
        // from its string.
        val tabs = listOf(
            R.id.ivNavActivities to R.string.text_my_activity, R.id.ivNavOnDemand to R.string.text_on_demand,
            R.id.ivNavDashBoard to R.string.text_dashboard, R.id.ivNavHearRateSensors to R.string.text_heart_rate_sensors
        )
        tabs.forEachIndexed { index, (nav, text) ->
            home.findViewById<View>(nav).performClick()
            idleUntil { pager.currentItem == index }
            assertEquals(app.getString(text), title.text.toString())
        }
        // More is page 4, and there the home toolbar is hidden.
        home.findViewById<View>(R.id.ivNavMore).performClick()
        idleUntil { pager.currentItem == 4 }
        assertEquals(View.GONE, home.findViewById<View>(R.id.rlHomeToolbar).visibility)

        val menu = home.findViewById<RecyclerView>(R.id.rvMenu)
        idleUntil { menu.childCount > 0 }
        // Taps the menu row whose text matches, through its parent view, and returns the intent
        // that tap started.
        fun open(text: Int) = findText(menu, app.getString(text))!!.let { (it.parent as View).performClick(); nextStarted() }
        assertEquals(R.id.accountDetailsFragment, open(R.string.text_account_details).getIntExtra(ControllerActivity.KEY_NAVIGATE_TO, 0))
        assertEquals(StudioListingActivity::class.java.name, open(R.string.text_studios).component!!.className)
        open(R.string.text_wear_os).let {
            assertEquals(R.id.connectedDeviceFragment, it.getIntExtra(ControllerActivity.KEY_NAVIGATE_TO, 0))
            // The Wear OS entry opens the connected-device screen with deviceType 2.
            assertEquals(2, it.getIntExtra("deviceType", 0))
        }
        assertEquals(R.id.privacySettingsFragment, open(R.string.text_privacy_setting).getIntExtra(ControllerActivity.KEY_NAVIGATE_TO, 0))

        // Back leads to the dashboard before it leaves.
        home.onBackPressed()
        // Back from More returns to the dashboard at index 2 instead of leaving home.
        assertEquals(2, pager.currentItem)
    }

    @Test
    fun myActivitiesPageOnAndBothListsFilterByStudio() {
        // 21 extra copies of a past ride make the history longer than one page.
        StubBackend.admin("copies", "activity_id" to "act-ride-past", "count" to "21")
        val home = Member.startHome()

        val activities = Member.tab(home, R.id.ivNavActivities, "ActivitiesFragment")
        val history = activities.findViewById<RecyclerView>(R.id.rvMyActivity)
        // The first page holds 20 rows, and scrolling to the end loads the other 2, 22 in all.
        idleUntil { history.adapter!!.itemCount == 20 }
        Member.scrollToEnd(history)
        idleUntil { history.adapter!!.itemCount == 22 }
        Member.pickStudio(activities.findViewById(R.id.tvSelectStudio), "Harbor Strength")
        // A studio with no history empties the list and shows the no-result text, while the studio
        // filter stays visible.
        idleUntil { history.adapter!!.itemCount == 0 }
        val zero = activities.findViewById<TextView>(R.id.tvMyActivitiesZeroStateActivity)
        assertEquals(app.getString(R.string.text_no_result_found), zero.text.toString())
        assertEquals(View.VISIBLE, activities.findViewById<View>(R.id.tvSelectStudio).visibility)

        val onDemand = Member.tab(home, R.id.ivNavOnDemand, "OnDemandFragment")
        val videos = onDemand.findViewById<RecyclerView>(R.id.rvOnDemandActivities)
        // The on-demand list has two videos unfiltered and one after a studio is picked.
        idleUntil { videos.adapter!!.itemCount == 2 }
        Member.pickStudio(onDemand.findViewById(R.id.tvSelectStudio), "Northside Cycle")
        idleUntil { videos.adapter!!.itemCount == 1 && hasText(videos, "Core Blast") }
    }

    @Test
    fun moreThanNineUnreadShowAsNinePlus() {
        // Eleven more studio links raise the unread count past nine, so the bell shows 9+.
        repeat(11) { StubBackend.admin("gym-link", "email" to "alex@example.com", "gym_id" to "gym-peak") }
        val count = Member.startHome().findViewById<TextView>(R.id.tvNotificationCount)
        idleUntil { count.visibility == View.VISIBLE && count.text == "9+" }
    }
}
