/*
 * Checks how DeeplinkHandlerActivity answers an activity link under different member states. open
 * builds a VIEW, BROWSABLE intent limited to the app's package, resolves it through the package
 * manager, asserts that it lands on DeeplinkHandlerActivity and builds that activity. Each test
 * then answers the dialog shown and reads the activity started next: class detail, welcome, the
 * studio code step, onboarding steps or home. A link with no id gets a toast instead.
 */
package com.dranorex.fitness.home

import android.content.Intent
import android.net.Uri
import com.dranorex.fitness.Host
import com.dranorex.fitness.R
import com.dranorex.fitness.StubBackend
import com.dranorex.fitness.deeplink.DeeplinkHandlerActivity
import com.dranorex.fitness.home.Member.app
import com.dranorex.fitness.idleUntil
import com.dranorex.fitness.startedUntil
import com.dranorex.fitness.storeMember
import com.dranorex.fitness.ui.ControllerActivity
import com.dranorex.fitness.ui.activity.scheduling.detail.ClassDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** An activity link opened from outside the app, resolved by the manifest's filter. */
@RunWith(RobolectricTestRunner::class)
class DeepLinkTest {

    @Before
    fun setUp() {
        // Resets the backend and starts the provider service before each test.
        StubBackend.startFresh()
        Host.runProviderService()
    }

    /** Opens the link as the system does: the activity its VIEW filter resolves to. */
    private fun open(link: String): DeeplinkHandlerActivity {
        val view = Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE).setPackage(app.packageName)
        // resolveActivity goes through the manifest's intent filters, and the assertion fails if a
        // different activity handles the link.
        val target = app.packageManager.resolveActivity(view, 0)!!.activityInfo.name
        assertEquals(DeeplinkHandlerActivity::class.java.name, target)
        return Robolectric.buildActivity(DeeplinkHandlerActivity::class.java, view).setup().get()
    }

    /**
     * A getter, so the OK label is read from the application each time it is used.
     */
    private val ok get() = app.getString(R.string.text_ok)

    @Test
    fun memberLinkOpensTheClass() {
        storeMember("alex@example.com")
        open("https://www.workout-app.example/activity?aid=act-hiit-later")
        // The started class detail's activity_data extra must carry the id from the link's aid
        // parameter.
        assertEquals("act-hiit-later", startedUntil(ClassDetailActivity::class.java)
            .getParcelableExtra<com.dranorex.fitness.data.entity.activities.ActivityData>("activity_data")!!.activity_id)
    }

    @Test
    fun linkWithoutMembershipOrSessionLeadsToAddStudioOrWelcome() {
        // signed out: no member stored
        open("https://www.workout-app.example/activity?pid=act-hiit-later")
        // This link uses pid, the other id parameter; only a link with neither id is rejected.
        // With no member stored, the not-signed-in dialog comes first, then the controller opens
        // on welcome.
        Member.tapInDialog(app.getString(R.string.text_user_not_signed_in), ok)
        assertEquals(R.id.welcomeFragment, startedUntil(ControllerActivity::class.java).getIntExtra(ControllerActivity.KEY_NAVIGATE_TO, 0))

        storeMember("sam@example.com")
        // With linked_status 2 the link leads to the add-studio prompt, while 0 in the next test
        // leads to approval pending.
        StubBackend.admin("gym-link", "email" to "sam@example.com", "gym_id" to "gym-north", "linked_status" to "2")
        open("https://www.workout-app.example/activity?aid=act-hiit-later")
        Member.tapInDialog(app.getString(R.string.text_create_gym_link_req, "Northside Cycle"), ok)
        val addStudio = startedUntil(ControllerActivity::class.java)
        assertEquals(R.id.studioCodeFragment, addStudio.getIntExtra(ControllerActivity.KEY_NAVIGATE_TO, 0))
        // KEY_DEEPLINK set to true marks the add-studio controller as opened from a link.
        assertTrue(addStudio.getBooleanExtra(ControllerActivity.KEY_DEEPLINK, false))
    }

    @Test
    fun linkForAMemberStillOnboardingOrAwaitingApproval() {
        storeMember("riley@example.com") // no device or sensor yet
        open("https://www.workout-app.example/activity?aid=act-hiit-later")
        Member.tapInDialog(app.getString(R.string.text_onboarding_pending), ok)
        val steps = startedUntil(ControllerActivity::class.java)
        // The onboarding controller is told where it came from through the handler's TAG.
        assertEquals(DeeplinkHandlerActivity.TAG, steps.getStringExtra(ControllerActivity.KEY_NAVIGATE_FROM))
        // A member without device or sensor is sent back into onboarding, which must reach the
        // user info step.
        com.dranorex.fitness.onboarding.Screens.awaitDestination(com.dranorex.fitness.onboarding.Screens.open(steps), R.id.userInfoFragment)

        storeMember("sam@example.com")
        StubBackend.admin("gym-link", "email" to "sam@example.com", "gym_id" to "gym-north", "linked_status" to "0")
        open("https://www.workout-app.example/activity?aid=act-hiit-later")
        Member.tapInDialog(app.getString(R.string.text_gym_approval_pending), ok)
        // A studio still awaiting approval sends the member home after the dialog.
        startedUntil(com.dranorex.fitness.ui.home.HomeActivity::class.java)
    }

    @Test
    fun linkWithNeitherIdIsRejected() {
        storeMember("alex@example.com")
        val handler = open("https://www.workout-app.example/activity?x=1")
        // A link with neither aid nor pid shows the invalid-URL toast, and the handler then
        // finishes.
        assertEquals(app.getString(R.string.text_invalid_url), ShadowToast.getTextOfLatestToast())
        idleUntil { handler.isFinishing }
    }
}
