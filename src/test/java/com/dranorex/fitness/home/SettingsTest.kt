/*
 * Tests the More tab's settings screens, each reached by tapping a menu row on home's More tab,
 * which starts ControllerActivity with a NavHostFragment holding the settings destinations.
 * fromMore builds that activity from the started intent and keeps its controller in a field, so a
 * later newIntent reaches the same instance. at polls until the nav controller sits on a given
 * destination. Saved changes are checked through Screens.storedMember, and the photo test plays
 * the picker's and camera's results back by hand through Robolectric shadows.
 */
package com.dranorex.fitness.home

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.provider.MediaStore
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.dranorex.fitness.Host
import com.dranorex.fitness.R
import com.dranorex.fitness.StubBackend
import com.dranorex.fitness.findText
import com.dranorex.fitness.home.Member.app
import com.dranorex.fitness.home.Member.hasText
import com.dranorex.fitness.idleUntil
import com.dranorex.fitness.nextStarted
import com.dranorex.fitness.onboarding.Screens
import com.dranorex.fitness.storeMember
import com.dranorex.fitness.ui.ControllerActivity
import com.dranorex.fitness.ui.multipicker.MultiPickerActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The More tab's settings: account details, change password, privacy settings, log-out. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1600dp")
class SettingsTest {

    @Before
    fun setUp() {
        StubBackend.startFresh()
        Host.runProviderService()
        // Every test here runs as Alex, whose first name the account screen is expected to show.
        storeMember("alex@example.com")
    }

    /**
     * Set by fromMore; the privacy test uses it afterwards to deliver a new intent to the open
     * screen.
     */
    private lateinit var controller: ActivityController<ControllerActivity>

    private fun fromMore(item: Int): ControllerActivity {
        val more = Member.tab(Member.startHome(), R.id.ivNavMore, "MoreFragment")
        val menu = more.findViewById<RecyclerView>(R.id.rvMenu)
        // The menu fills asynchronously, so the row's label is waited for before it is looked up.
        idleUntil { hasText(menu, app.getString(item)) }
        (findText(menu, app.getString(item))!!.parent as View).performClick()
        val intent = nextStarted(ControllerActivity::class.java)
        // setup() runs create, start and resume with the started intent, so the screen opens on
        // what that intent asks for.
        controller = Robolectric.buildActivity(ControllerActivity::class.java, intent).setup()
        return controller.get()
    }

    /**
     * Navigation runs after posted work, so currentDestination is polled until it matches; a null
     * destination counts as not there yet.
     */
    private fun ControllerActivity.at(destination: Int) = idleUntil {
        (supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController.currentDestination?.id == destination
    }

    @Test
    fun memberChangesThePasswordFromAccountDetails() {
        val screen = fromMore(R.string.text_account_details)
        screen.at(R.id.accountDetailsFragment)
        idleUntil { screen.findViewById<EditText>(R.id.etFirstName).text.toString() == "Alex" }
        screen.findViewById<View>(R.id.tvChangePassword).performClick()
        screen.at(R.id.changePasswordFragment)

        // The change-password fields appear only after navigation, so the test polls until
        // etOldPassword exists.
        idleUntil { screen.findViewById<EditText>(R.id.etOldPassword) != null }
        val old = screen.findViewById<EditText>(R.id.etOldPassword)
        old.setText("wrong-one")
        screen.findViewById<View>(R.id.btnSubmit).performClick()
        // A wrong current password must bring the server's message up somewhere in the window.
        idleUntil { hasText(screen.window.decorView, "Your current password is not correct.") }

        // With the right current password the new-password field appears as a second step.
        old.setText("secret12345")
        screen.findViewById<View>(R.id.btnSubmit).performClick()
        val new = screen.findViewById<EditText>(R.id.etNewPassword)
        idleUntil { new.isShown }
        // The current password again as the new one: the error line says why, nothing is sent.
        new.setText("secret12345")
        screen.findViewById<View>(R.id.btnSubmit).performClick()
        val error = screen.findViewById<TextView>(R.id.tvErrorMessage)
        assertTrue(error.isShown)
        assertEquals(app.getString(R.string.label_same_password), error.text.toString())
        // A different new password goes through and lands on the success destination.
        new.setText("secret456!")
        screen.findViewById<View>(R.id.btnSubmit).performClick()
        screen.at(R.id.changePasswordSuccessFragment)
    }

    @Test
    fun accountDetailsTakesAPhotoWithTheCameraAndSaves() {
        val screen = fromMore(R.string.text_account_details)
        screen.at(R.id.accountDetailsFragment)
        val name = screen.findViewById<EditText>(R.id.etFirstName)
        idleUntil { name.text.toString() == "Alex" }
        name.setText("Alexis")
        // The photo hint starts MultiPickerActivity for a result, built here from the recorded
        // intent.
        screen.findViewById<View>(R.id.tvProfilePicHint).performClick()
        val toPicker = shadowOf(screen).nextStartedActivityForResult
        val picker = Robolectric.buildActivity(MultiPickerActivity::class.java, toPicker.intent).setup().get()
        picker.findViewById<View>(R.id.llCamera).performClick()
        // The first request after the camera tap is answered RESULT_OK with no data; the picker's
        // next request is then the image capture.
        shadowOf(picker).receiveResult(shadowOf(picker).nextStartedActivityForResult.intent, Activity.RESULT_OK, null)
        val camera = shadowOf(picker).nextStartedActivityForResult.intent
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.action)
        // The picker's file provider serves files/pictures as "photos".
        val photo = camera.getParcelableExtra<android.net.Uri>(MediaStore.EXTRA_OUTPUT)!!.lastPathSegment!!
        // A 40 by 40 JPEG is written at that name, so the capture has a real image to read when
        // its result arrives.
        java.io.File(app.filesDir, "pictures/$photo").outputStream().use {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it)
        }
        shadowOf(picker).receiveResult(camera, Activity.RESULT_OK, null)
        idleUntil { picker.isFinishing }
        // The picker's own result is passed to the settings screen by hand, since Robolectric does
        // not deliver it.
        shadowOf(screen).receiveResult(toPicker.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        // The hint switching to the change-photo text shows the image was taken in.
        idleUntil { screen.findViewById<TextView>(R.id.tvProfilePicHint).text == app.getString(R.string.text_change_profile_photo) }

        // Saving finishes the screen with RESULT_OK; the stored member then holds the new first
        // name and a picture URL under the stub server's uploads.
        screen.findViewById<View>(R.id.btnSave).performClick()
        idleUntil { screen.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        assertEquals("Alexis", Screens.storedMember()!!.first_name)
        assertTrue(Screens.storedMember()!!.profile_pic_original!!.startsWith("http://localhost:3100/uploads/"))
    }

    @Test
    fun privacySettingsReachTheServer() {
        val screen = fromMore(R.string.text_privacy_setting)
        screen.at(R.id.privacySettingsFragment)
        idleUntil { screen.findViewById<View>(R.id.rgWorkoutVideos).isShown }
        screen.findViewById<View>(R.id.rbCoach).performClick()
        // Tapping the coach option saves at once, seen as COACH_ONLY on the stored member.
        idleUntil { Screens.storedMember()?.participant_video_visibility == "COACH_ONLY" }

        val list = screen.findViewById<RecyclerView>(R.id.rvPrivacySettings)
        // The list holds one setting here; tapping its checkbox asks for confirmation, and Yes
        // sets the profile to not public.
        idleUntil { list.childCount == 1 }
        list.getChildAt(0).findViewById<View>(R.id.ivCheckBox).performClick()
        Member.tapInDialog(app.getString(R.string.text_privacy_settings_confirmation_1), app.getString(R.string.text_yes))
        idleUntil { Screens.storedMember()?.is_profile_public == false }

        // A new intent to the open screen is routed by its own extras.
        controller.newIntent(Intent(app, ControllerActivity::class.java)
            .putExtra(ControllerActivity.KEY_NAVIGATE_TO, R.id.accountDetailsFragment))
        screen.at(R.id.accountDetailsFragment)
    }

    @Test
    fun logOutGoesBackToWelcome() {
        // Log-out is not reached through fromMore, because ControllerActivity starts only after
        // the confirmation.
        val more = Member.tab(Member.startHome(), R.id.ivNavMore, "MoreFragment")
        val menu = more.findViewById<RecyclerView>(R.id.rvMenu)
        idleUntil { hasText(menu, app.getString(R.string.text_logout)) }
        (findText(menu, app.getString(R.string.text_logout))!!.parent as View).performClick()
        Member.tapInDialog(app.getString(R.string.text_logout_confirmation_message), app.getString(R.string.text_logout))
        val intent = nextStarted(ControllerActivity::class.java)
        // A default of 0 makes a missing extra fail the check.
        assertEquals(R.id.welcomeFragment, intent.getIntExtra(ControllerActivity.KEY_NAVIGATE_TO, 0))
        // The stored member is cleared asynchronously, so it is polled until gone.
        idleUntil { Screens.storedMember() == null }
    }
}
