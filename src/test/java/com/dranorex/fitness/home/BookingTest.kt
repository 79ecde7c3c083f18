/*
 * Runs booking flows against StubBackend. Each test stores a member, opens home on the dashboard
 * tab, taps a class row and builds ClassDetailActivity from the intent that tap started. Dialogs
 * are answered through Member.tapInDialog, which waits for a dialog showing the given message
 * before tapping a button. The tests cover booking and cancelling, the late-cancel penalty, a
 * class cancelled meanwhile, a studio with no account, booking with a chosen credit after the
 * studio sign-in, and paging in the three listings.
 */
package com.dranorex.fitness.home

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.dranorex.fitness.Host
import com.dranorex.fitness.R
import com.dranorex.fitness.StubBackend
import com.dranorex.fitness.home.Member.app
import com.dranorex.fitness.home.Member.hasText
import com.dranorex.fitness.home.Member.row
import com.dranorex.fitness.idleUntil
import com.dranorex.fitness.nextStarted
import com.dranorex.fitness.storeMember
import com.dranorex.fitness.ui.activity.scheduling.booked.BookedActivityListingActivity
import com.dranorex.fitness.ui.activity.scheduling.detail.ClassDetailActivity
import com.dranorex.fitness.ui.activity.scheduling.ongoing.OngoingActivityListingActivity
import com.dranorex.fitness.ui.activity.scheduling.upcoming.UpcomingActivityListingActivity
import com.dranorex.fitness.ui.onboarding.login.mt.MtLoginActivity
import java.net.HttpURLConnection
import java.net.URL
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** A live class's detail screen from the dashboard: booking, cancelling and the listings. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1600dp")
class BookingTest {

    @Before
    fun setUp() {
        // The backend is reset before the provider service starts, so each test begins from the
        // same data.
        StubBackend.startFresh()
        Host.runProviderService()
    }

    /**
     * Stores the member under the given email, opens home and switches to the dashboard tab, then
     * returns that tab's view.
     */
    private fun dashboard(email: String = "alex@example.com"): View {
        storeMember(email)
        return Member.tab(Member.startHome(), R.id.ivNavDashBoard, "DashBoardFragment")
    }

    /**
     * Builds the detail screen from the intent the tapped row started, so it can only follow a tap
     * that starts one.
     */
    private fun classDetail() =
        Robolectric.buildActivity(ClassDetailActivity::class.java, nextStarted(ClassDetailActivity::class.java)).setup().get()

    /** Taps Cancel once the class detail shows it, and confirms. */
    private fun cancelBooking(detail: ClassDetailActivity) {
        // Cancel shows only once the detail has loaded, so the tap waits for it to become visible.
        val cancel = detail.findViewById<View>(R.id.btnCancel)
        idleUntil { cancel.visibility == View.VISIBLE }
        cancel.performClick()
        // The confirmation dialog is found by its message and answered with Yes.
        Member.tapInDialog(app.getString(R.string.text_cancel_activity_confirmation_message), app.getString(R.string.text_yes))
    }

    /**
     * Taps OK on the dialog that shows the given message.
     */
    private fun ok(message: String) = Member.tapInDialog(message, app.getString(R.string.text_ok))

    @Test
    fun memberBooksAClassFromTheDashboardAndCancelsIt() {
        val upcoming = dashboard().findViewById<RecyclerView>(R.id.rvUpcomingActivities)
        row(upcoming, "Lunch HIIT").performClick()
        val detail = classDetail()
        val button = detail.findViewById<TextView>(R.id.tvJoinButton)
        // Waits until the button is both visible and reads the book-me text before booking is
        // tried.
        idleUntil { button.visibility == View.VISIBLE && button.text == app.getString(R.string.text_book_me) }
        // This class has one seat left, shown in the label.
        assertEquals("1 seat left", detail.findViewById<TextView>(R.id.tvWaitingRoomStartsLabel).text.toString())

        button.performClick()
        ok("You're booked for Lunch HIIT.")
        // A successful booking shows Cancel, and the next assertion checks that the book button is
        // gone.
        idleUntil { detail.findViewById<View>(R.id.btnCancel).visibility == View.VISIBLE }
        assertEquals(View.GONE, button.visibility)

        cancelBooking(detail)
        ok("Booking cancelled.")
        // After the cancel, the button returns with its book text.
        idleUntil { button.visibility == View.VISIBLE && button.text == app.getString(R.string.text_book_me) }

        detail.onBackPressed()
        // Leaving the detail with back sets RESULT_OK as its result.
        assertEquals(Activity.RESULT_OK, shadowOf(detail).resultCode)
    }

    @Test
    fun lateCancelAsksToAcceptThePenalty() {
        // Sam is booked for the class in its waiting room; Northside counts cancels within 60 minutes as late.
        row(dashboard("sam@example.com").findViewById(R.id.rvOngoingActivities), "Morning Ride").performClick()
        // For a late cancel, a penalty dialog follows the usual confirmation. Answering Yes
        // cancels anyway.
        cancelBooking(classDetail())
        Member.tapInDialog("Cancelling less than 60 minutes before the class is a late cancel and a penalty applies. Cancel anyway?",
            app.getString(R.string.text_yes))
        ok("Booking cancelled; the late-cancel penalty applies.")
    }

    @Test
    fun cancellingAGoneClassAndBookingWithoutAStudioAccountAreRefused() {
        // This member is already booked on the class, so Cancel shows without booking first.
        row(dashboard("sam@example.com").findViewById(R.id.rvUpcomingActivities), "Lunch HIIT").performClick()
        val detail = classDetail()
        idleUntil { detail.findViewById<View>(R.id.btnCancel).visibility == View.VISIBLE }
        // The class is cancelled on the backend after the detail loaded, so the cancel is refused
        // and the screen then finishes.
        StubBackend.admin("activity", "activity_id" to "act-hiit-later", "status" to "CANCELLED")
        cancelBooking(detail)
        ok("This workout is no longer available.")
        idleUntil { detail.isFinishing }

        // Sam joins the third-party studio but has no account on its site; its class opened as a notification tap does.
        StubBackend.admin("gym-link", "email" to "sam@example.com", "gym_id" to "gym-peak")
        // The detail is built straight from ClassDetailActivity.getIntent with a class id, not
        // from a dashboard row.
        val peak = Robolectric.buildActivity(ClassDetailActivity::class.java, ClassDetailActivity.getIntent(detail, "act-peak-flow")).setup().get()
        val book = peak.findViewById<View>(R.id.tvJoinButton)
        idleUntil { book.visibility == View.VISIBLE }
        book.performClick()
        // With no account at that studio, booking is refused with a prompt to create one, which
        // the test dismisses with Cancel.
        Member.tapInDialog("Create your Peak Studio account to book this class.", app.getString(R.string.text_cancel))
    }

    @Test
    fun creditClassSignsInAtTheStudioThenBooksWithTheChosenCredit() {
        row(dashboard().findViewById(R.id.rvUpcomingActivities), "Peak Flow").performClick()
        val detail = classDetail()
        val button = detail.findViewById<TextView>(R.id.tvJoinButton)
        idleUntil { button.visibility == View.VISIBLE }
        // For this class, tapping the button starts the studio's sign-in screen before any
        // booking.
        button.performClick()

        // The studio's sign-in page, which the app shows in a web view, answers with a redirect.
        val signIn = Robolectric.buildActivity(MtLoginActivity::class.java, nextStarted(MtLoginActivity::class.java)).setup().get()
        val web = signIn.findViewById<android.webkit.WebView>(R.id.webView)
        // The sign-in URL is requested with redirects turned off so that its Location header can
        // be read.
        val page = URL(shadowOf(web).lastLoadedUrl).openConnection() as HttpURLConnection
        page.instanceFollowRedirects = false
        // The redirect target is passed to onPageStarted, as the web view would report it when it
        // starts loading.
        shadowOf(web).webViewClient.onPageStarted(web, page.getHeaderField("Location"), null)
        // The sign-in screen's result is handed back to the detail screen by hand, with its result
        // code and intent.
        shadowOf(detail).receiveResult(signIn.intent,
            shadowOf(signIn).resultCode, shadowOf(signIn).resultIntent)

        var credits: DialogFragment? = null
        // The credit dialog is looked up by fragment tag on each pass until its dialog is showing.
        idleUntil { credits = detail.supportFragmentManager.findFragmentByTag("MemberCreditSelectionDialogFragment") as DialogFragment?; credits?.dialog?.isShowing == true }
        val list = credits!!.requireView().findViewById<RecyclerView>(R.id.rvCreditList)
        // A fixed 1000 by 1000 pixel measure and layout give the list child rows that row() can
        // find.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1000, 1000) // the dialog's window is not laid out here
        row(list, "10-class pack").performClick()
        ok("You're booked for Peak Flow.")
    }

    @Test
    fun upcomingOngoingAndBookedListingsPageOn() {
        // Extra copies of two classes: 10 of the ongoing one and 20 of the later one, so each
        // listing holds more than its first page.
        StubBackend.admin("copies", "activity_id" to "act-ride-soon", "count" to "10")
        StubBackend.admin("copies", "activity_id" to "act-hiit-later", "count" to "20")
        val board = dashboard("sam@example.com")
        // Each entry pairs a See all link, the listing activity it starts and that activity's list
        // with the row count its first page must reach.
        listOf(
            Triple(R.id.tvSeeAllUpcomingActivities, UpcomingActivityListingActivity::class.java, R.id.rvUpcoming) to 20,
            Triple(R.id.tvSeeAllOngoingActivities, OngoingActivityListingActivity::class.java, R.id.rvOngoing) to 10,
            Triple(R.id.tvSeeAllMyClasses, BookedActivityListingActivity::class.java, R.id.rvList) to 20
        ).forEach { (screen, page) ->
            val seeAll = board.findViewById<View>(screen.first)
            idleUntil { seeAll.isShown }
            seeAll.performClick()
            val listing = Robolectric.buildActivity(screen.second, nextStarted(screen.second)).setup().get()
            val list = listing.findViewById<RecyclerView>(screen.third)
            // Waits for at least the page size, records the count, and then scrolling to the end
            // must load more rows than that.
            idleUntil { (list.adapter?.itemCount ?: 0) >= page }
            val first = list.adapter!!.itemCount
            Member.scrollToEnd(list)
            idleUntil { list.adapter!!.itemCount > first }
        }
    }
}
