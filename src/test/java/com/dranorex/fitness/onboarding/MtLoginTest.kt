package com.dranorex.fitness.onboarding

import android.app.Activity
import android.content.Intent
import android.webkit.WebView
import android.widget.EditText
import com.dranorex.fitness.R
import com.dranorex.fitness.data.entity.booking.BookActivityResponse
import com.dranorex.fitness.onboarding.Screens.app
import com.dranorex.fitness.data.entity.studio.Studio
import com.dranorex.fitness.idleUntil
import com.dranorex.fitness.storeMember
import com.dranorex.fitness.ui.onboarding.signup.mt.MtSignUpActivity
import com.dranorex.fitness.ui.onboarding.login.mt.MtLoginActivity
import com.google.gson.Gson
import com.google.gson.JsonParser
import java.net.HttpURLConnection
import java.net.URL
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The third-party studio's sign-in page: the screen opens it and hands back the code it redirects with.
 * Its sign-up form takes an email.
 */
@RunWith(RobolectricTestRunner::class)
class MtLoginTest {

    @Before
    fun setUp() = Screens.fresh()

    @Test
    fun signInPageAnswersWithTheCode() {
        val token = storeMember("alex@example.com").access_token!!
        val data = JsonParser.parseString(Screens.post("v1/member/mt-login", token, "gym_id" to "gym-peak"))
            .asJsonObject.get("data")
        val booking = Gson().fromJson(data, BookActivityResponse::class.java)

        val screen = Robolectric.buildActivity(MtLoginActivity::class.java,
            Intent(app, MtLoginActivity::class.java).putExtra("extra_activity_booking", booking)).setup().get()
        val web = screen.findViewById<WebView>(R.id.webView)
        assertEquals(booking.login_redirection, shadowOf(web).lastLoadedUrl)

        // What the page does when the member signs in: redirect to redirect_uri with code and state.
        val page = URL(booking.login_redirection).openConnection() as HttpURLConnection
        page.instanceFollowRedirects = false
        val redirect = page.getHeaderField("Location")
        shadowOf(web).webViewClient.onPageStarted(web, redirect, null)

        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        val answer = MtLoginActivity.getBookingActivityData(shadowOf(screen).resultIntent)!!
        assertEquals(android.net.Uri.parse(redirect).getQueryParameter("code"), answer.mtAuthorizationCode)
    }

    @Test
    fun signUpFormTakesAnEmailWithNoStoredMember() {
        val screen = Robolectric.buildActivity(MtSignUpActivity::class.java,
            Intent(app, MtSignUpActivity::class.java).putExtra("extra_studio", Studio("gym-peak", "Peak"))).setup().get()
        val email = screen.findViewById<EditText>(R.id.etEmail)
        // Typed until the form has set the field up: the tick shows once it takes a valid email.
        idleUntil { email.setText("new@example.com"); email.compoundDrawables[2] != null }
    }
}
