/*
 * Drives Facebook sign-in through ControllerActivity destinations opened by Screens.openAt. Before
 * each tap the test writes the profile the sign-in service should return into a system property as
 * JSON, and tearDown clears it so no profile leaks into the next test in the same JVM. Results are
 * checked through the activity started next and through Screens.storedMember.
 */
package com.dranorex.fitness.onboarding

import android.view.View
import com.dranorex.fitness.Host
import com.dranorex.fitness.R
import com.dranorex.fitness.StubBackend
import com.dranorex.fitness.idleUntil
import com.dranorex.fitness.nextStarted
import com.dranorex.fitness.onboarding.Screens.view
import com.dranorex.fitness.storeMember
import com.dranorex.fitness.ui.home.HomeActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Facebook log-in and sign-up from welcome and sign-up, and linking Facebook afterwards. The
 * sign-in service is the stand-in of stubs/android/java/com/facebook, given its identity here.
 */
@RunWith(RobolectricTestRunner::class)
class FacebookTest {

    @Before
    fun setUp() = Screens.fresh()

    @After
    fun tearDown() {
        System.clearProperty("facebook.standin.me")
    }

    /**
     * Only the id and email vary; the name fields are fixed, which the sign-up test relies on when
     * it checks Dana Fox.
     */
    private fun facebookIs(id: String, email: String) = System.setProperty("facebook.standin.me",
        """{"id":"$id","first_name":"Dana","last_name":"Fox","name":"Dana Fox","email":"$email"}""")

    @Test
    fun facebookOnWelcomeLogsAnExistingMemberIn() {
        // Alex is expected to exist already on the stub backend, so log-in attaches the Facebook
        // id and opens home.
        facebookIs("10001", "alex@example.com")
        val screen = Screens.openAt(R.id.welcomeFragment)
        Screens.awaitDestination(screen, R.id.welcomeFragment)
        screen.view<View>(R.id.btnFacebook).performClick()
        assertEquals(HomeActivity::class.java.name, nextStarted().component!!.className)
        assertEquals("10001", Screens.storedMember()!!.facebook_id)
    }

    @Test
    fun facebookOnSignUpMakesANewMemberWhoGoesToUserInfo() {
        facebookIs("20002", "dana@example.com")
        val screen = Screens.openAt(R.id.signUpFragment)
        Screens.awaitDestination(screen, R.id.signUpFragment)
        screen.view<View>(R.id.btnFacebook).performClick()
        // A new member goes on to the user-info step instead of home, with the name and email
        // taken from the profile.
        Screens.awaitDestination(screen, R.id.userInfoFragment)
        val member = Screens.storedMember()!!
        assertEquals(listOf("dana@example.com", "Dana", "Fox"), listOf(member.email, member.first_name, member.last_name))
    }

    @Test
    fun linkFacebookOrSkipGoesHome() {
        storeMember("sam@example.com")
        facebookIs("30003", "sam.fb@example.com")
        val screen = Screens.openAt(R.id.linkFacebookFragment)
        Screens.awaitDestination(screen, R.id.linkFacebookFragment)
        screen.view<View>(R.id.btnFacebook).performClick()
        assertEquals(HomeActivity::class.java.name, nextStarted().component!!.className)
        assertEquals("30003", Screens.storedMember()!!.facebook_id)

        // A second screen at the same destination tests skipping; it also goes home, and the skip
        // flag is polled because it is saved afterwards.
        val again = Screens.openAt(R.id.linkFacebookFragment)
        Screens.awaitDestination(again, R.id.linkFacebookFragment)
        again.view<View>(R.id.tvSkip).performClick()
        assertEquals(HomeActivity::class.java.name, nextStarted().component!!.className)
        idleUntil { Screens.storedMember()!!.has_skipped_link_facebook == true }
    }
}
