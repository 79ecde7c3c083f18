/*
 * Tests the on-demand flow two ways. Through the screens, it taps rows found by their text and
 * builds each started activity by hand from the intent nextStarted takes. Through
 * ActivitiesRepositoryImpl directly, awaitValue turns the listener callback into a return value.
 * Both tests start from a stub backend reset in setUp, and the second adds copies of a workout
 * through StubBackend.admin before the member is stored.
 */
package com.dranorex.fitness.home

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dranorex.fitness.Host
import com.dranorex.fitness.R
import com.dranorex.fitness.StubBackend
import com.dranorex.fitness.awaitValue
import com.dranorex.fitness.data.ApiResponseListener
import com.dranorex.fitness.data.entity.activities.DashboardApiResponse
import com.dranorex.fitness.data.retrofit.ApiError
import com.dranorex.fitness.data.retrofit.ApiResponse
import com.dranorex.fitness.home.Member.hasText
import com.dranorex.fitness.home.Member.row
import com.dranorex.fitness.idleUntil
import com.dranorex.fitness.nextStarted
import com.dranorex.fitness.repository.activities.ActivitiesRepositoryImpl
import com.dranorex.fitness.storeMember
import com.dranorex.fitness.ui.home.onDemand.detail.OnDemandDetailsActivity
import com.dranorex.fitness.ui.home.onDemand.videos.CoachVideosActivity
import com.dranorex.fitness.ui.onboarding.devicepairing.pairing.DevicePairingDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** An on-demand workout's detail screen and its coach's videos, opened from home's on-demand tab. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1600dp")
class OnDemandTest {

    @Before
    fun setUp() {
        StubBackend.startFresh()
        Host.runProviderService()
    }

    @Test
    fun detailShowsTheWorkoutItsRecordsAndCoachAndStarts() {
        storeMember("sam@example.com")
        val home = Member.startHome()
        val tab = Member.tab(home, R.id.ivNavOnDemand, "OnDemandFragment")
        row(tab.findViewById(R.id.rvOnDemandActivities), "Core Blast").performClick()
        // Robolectric does not launch started activities, so the detail screen is built from the
        // intent nextStarted takes off the queue.
        val detail = Robolectric.buildActivity(OnDemandDetailsActivity::class.java, nextStarted(OnDemandDetailsActivity::class.java)).setup().get()

        idleUntil { detail.findViewById<TextView>(R.id.tvClassTitle).text == "Core Blast" }
        row(detail.findViewById(R.id.rvEquipments), "Mat*") // * marks required equipment
        // Records load separately from the title, so the test waits for the attempts adapter
        // before checking the personal-record block and the rank of 1.
        idleUntil { detail.findViewById<RecyclerView>(R.id.rvAttempts).adapter?.itemCount == 1 }
        assertEquals(View.VISIBLE, detail.findViewById<View>(R.id.layoutPersonalRecordMain).visibility)
        assertEquals("1", detail.findViewById<TextView>(R.id.tvRank).text.toString())

        // The coach's videos open from the detail screen; tapping the same workout there starts a
        // new detail screen, which is only inspected, never built.
        detail.findViewById<View>(R.id.rlCoachDetails).performClick()
        val videos = Robolectric.buildActivity(CoachVideosActivity::class.java, nextStarted(CoachVideosActivity::class.java)).setup().get()
        row(videos.findViewById(R.id.rvOnDemandActivities), "Core Blast").performClick()
        // The default of false makes a missing extra fail the check.
        assertTrue(nextStarted(OnDemandDetailsActivity::class.java).getBooleanExtra("EXTRA_IS_FROM_COACH_VIDEOS_LIST", false))

        // Back on the first detail screen, Start Now opens the pairing dialog as a fragment, which
        // is waited for in the fragment manager.
        detail.findViewById<View>(R.id.tvStartNow).performClick()
        idleUntil { detail.supportFragmentManager.fragments.any { it is DevicePairingDialog } }
    }

    @Test
    fun coachVideosPageOnAndFilterByStudio() {
        // Twenty copies are seeded; with the original workout the coach's list reaches 21, as the
        // later waits show.
        StubBackend.admin("copies", "activity_id" to "act-od-core", "count" to "20")
        storeMember("alex@example.com")
        // The limit, offset and coach form of the list asks for the caller's page size.
        val page = awaitValue<ApiResponse> { done ->
            ActivitiesRepositoryImpl().getOnDemandActivitiesList(5, 0, "coach-jordan", object : ApiResponseListener {
                override fun onApiSuccess(apiResponse: ApiResponse) = done(apiResponse)
                // Any API failure becomes an AssertionError carrying the error's message.
                override fun onApiFailure(apiError: ApiError) = throw AssertionError(apiError.message)
            })
        }
        // Asked for 5 from offset 0, the page must hold exactly 5 of the 21.
        assertEquals(5, page.toResponseModel(DashboardApiResponse::class.java).list.size)
        CoachVideosActivity.startForResult(Member.startHome(), "Jordan", "coach-jordan")
        // startForResult on the home activity records the start; the videos screen is then built
        // from that intent.
        val videos = Robolectric.buildActivity(CoachVideosActivity::class.java, nextStarted(CoachVideosActivity::class.java)).setup().get()
        val list = videos.findViewById<RecyclerView>(R.id.rvOnDemandActivities)
        // The first page shows 20; scrolling to the end fetches the rest, 21 in all.
        idleUntil { list.adapter?.itemCount == 20 }
        Member.scrollToEnd(list)
        idleUntil { list.adapter?.itemCount == 21 }

        // Choosing a studio with none of this coach's videos must empty the list and show the
        // zero-state message.
        Member.pickStudio(videos.findViewById(R.id.tvSelectStudio), "Harbor Strength")
        idleUntil { list.adapter?.itemCount == 0 }
        assertEquals(View.VISIBLE, videos.findViewById<View>(R.id.tvZeroStateMessage).visibility)
    }
}
