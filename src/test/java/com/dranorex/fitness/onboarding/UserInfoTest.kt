/*
 * Drives the user info step of the controller screen for a stored member. open() waits until the
 * form shows the member's email, and pick() selects an entry from a list dialog and checks the
 * field took it. choosePhoto() plays the whole photo path by hand: the form starts the picker, the
 * picker starts the permission screen and then the gallery, and each result is fed back to its
 * starter with receiveResult. The filled form is submitted and the stored member checked; the date
 * picker must still work after a rotation; an empty form must list what is missing.
 */
package com.dranorex.fitness.onboarding

import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.dranorex.fitness.Host
import com.dranorex.fitness.R
import com.dranorex.fitness.StubBackend
import com.dranorex.fitness.idleUntil
import com.dranorex.fitness.onboarding.Screens.app
import com.dranorex.fitness.onboarding.Screens.view
import com.dranorex.fitness.storeMember
import com.dranorex.fitness.ui.ControllerActivity
import com.dranorex.fitness.ui.multipicker.MultiPickerActivity
import com.dranorex.fitness.ui.permission.SystemPermissionActivity
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The user info step: every field through its own control, the photo through the picker, the update. */
@RunWith(RobolectricTestRunner::class)
class UserInfoTest {

    @Before
    fun setUp() = Screens.fresh()

    private fun open(): ControllerActivity {
        storeMember("riley@example.com")
        val screen = Screens.openAt(R.id.userInfoFragment)
        Screens.awaitDestination(screen, R.id.userInfoFragment)
        // The email is filled in from the stored member, so waiting for it means the member has
        // been loaded into the form before other fields are touched.
        idleUntil { screen.view<EditText>(R.id.etEmail).text.toString() == "riley@example.com" }
        return screen
    }

    private fun pick(screen: ControllerActivity, field: Int, item: String) {
        screen.view<View>(field).performClick()
        val dialog = Screens.awaitDialog { it is AlertDialog } as AlertDialog
        // Entries are found by their adapter value rather than by position, so the order of the
        // options does not matter. first throws if the item is absent.
        val index = (0 until dialog.listView.adapter.count).first { dialog.listView.adapter.getItem(it) == item }
        dialog.listView.performItemClick(null, index, index.toLong())
        assertEquals(item, screen.view<EditText>(field).text.toString())
    }

    @Test
    fun filledFormUpdatesTheProfileAndGoesOn() {
        val screen = open()
        choosePhoto(screen)
        pick(screen, R.id.etGender, "Female")
        pick(screen, R.id.etHeightUnit, "CMs")
        screen.view<EditText>(R.id.etHeight).setText("170")
        pick(screen, R.id.etWeightUnit, "Kg")
        screen.view<EditText>(R.id.etWeight).setText("64")

        screen.view<View>(R.id.etDob).performClick()
        (Screens.awaitDialog { it is DatePickerDialog } as DatePickerDialog).apply {
            // DatePicker months start at zero, so 2 is March: the field shows March 14, 1992 and
            // the member gets 1992-03-14T00:00:00.
            updateDate(1992, 2, 14)
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        idleUntil { screen.view<EditText>(R.id.etDob).text.toString() == "March 14, 1992" }

        screen.view<View>(R.id.btnContinue).performClick()
        // Riley's email is not verified yet: that is the next step.
        Screens.awaitDestination(screen, R.id.emailVerificationFragment)
        val member = Screens.storedMember()!!
        assertEquals(listOf("FEMALE", "CMs", "Kg", "1992-03-14T00:00:00"),
            listOf(member.gender, member.height_unit, member.weight_unit, member.dob))
        assertEquals(170.0, member.height_value!!, 0.5)
        // A weight typed as 64 is stored as 64000, a thousand times the typed value, while a
        // height of 170 is stored as typed.
        assertEquals(64000.0, member.weight_value!!, 1.0)
        // The photo URL points into the stub's uploads path, which shows the chosen picture was
        // uploaded to the backend.
        assertTrue(member.profile_pic_original!!.startsWith("http://localhost:3100/uploads/"))
    }

    @Test
    fun theDatePickerClosesOnARotationAndOpensAgain() {
        storeMember("riley@example.com")
        // The ActivityController is kept, instead of going through Screens.open, so that
        // recreate() can rebuild the screen like a configuration change.
        val controller = Robolectric.buildActivity(ControllerActivity::class.java, Intent(app, ControllerActivity::class.java)
            .putExtra(ControllerActivity.KEY_NAVIGATE_TO, R.id.userInfoFragment)).setup()
        Screens.awaitDestination(controller.get(), R.id.userInfoFragment)
        controller.get().view<View>(R.id.etDob).performClick()
        Screens.awaitDialog { it is DatePickerDialog }

        // recreate() tears down the activity while the picker is showing and builds a new one. The
        // date field must then open a new picker that still writes back to the new form.
        val screen = controller.recreate().get()
        Screens.awaitDestination(screen, R.id.userInfoFragment)
        screen.view<View>(R.id.etDob).performClick()
        (Screens.awaitDialog { it is DatePickerDialog } as DatePickerDialog).apply {
            updateDate(1992, 2, 14)
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        idleUntil { screen.view<EditText>(R.id.etDob).text.toString() == "March 14, 1992" }
    }

    /** Add photo → the picker → gallery permission → the gallery's answer → back on the form. */
    private fun choosePhoto(screen: ControllerActivity) {
        screen.view<View>(R.id.tvProfilePicHint).performClick()
        // No real activity start happens under Robolectric, so each started intent is taken from
        // the shadow and the next activity is built from it.
        val toPicker = shadowOf(screen).nextStartedActivityForResult
        assertEquals(MultiPickerActivity::class.java.name, toPicker.intent.component!!.className)
        val picker = Robolectric.buildActivity(MultiPickerActivity::class.java, toPicker.intent).setup().get()
        picker.findViewById<View>(R.id.llGallery).performClick()
        val toPermission = shadowOf(picker).nextStartedActivityForResult
        assertEquals(SystemPermissionActivity::class.java.name, toPermission.intent.component!!.className)
        // RESULT_OK from the permission screen counts as granted, and the picker then starts the
        // gallery.
        shadowOf(picker).receiveResult(toPermission.intent, Activity.RESULT_OK, null)

        val toGallery = shadowOf(picker).nextStartedActivityForResult
        // A real 40 by 40 PNG is written to the cache so that the gallery's answer is a readable
        // file URI.
        val photo = File(app.cacheDir, "photo.png").apply {
            outputStream().use { Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        shadowOf(picker).receiveResult(toGallery.intent, Activity.RESULT_OK,
            android.content.Intent().setData(Uri.fromFile(photo)))
        idleUntil { picker.isFinishing }
        // The picker finishes once it has the image. Its result code and intent are then handed to
        // the form as the answer to the intent that started the picker.
        shadowOf(screen).receiveResult(toPicker.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        // The hint switching to the change-photo text is the sign that the form accepted the
        // photo.
        idleUntil { screen.view<TextView>(R.id.tvProfilePicHint).text == app.getString(R.string.text_change_profile_photo) }
    }

    @Test
    fun missingFieldsAreListed() {
        val screen = open()
        screen.view<View>(R.id.btnContinue).performClick()
        // dialogMessage waits for a dialog that has tvMessage, which skips the loader.
        val message = Screens.dialogMessage()
        for (field in listOf(R.string.text_profile_photo, R.string.text_height, R.string.text_weight,
                R.string.text_date_of_birth, R.string.text_gender)) {
            assertTrue(message, message.contains("- " + app.getString(field)))
        }
        // The list must leave out first name, so the message is not simply every field of the
        // form.
        assertTrue(message, !message.contains("- " + app.getString(R.string.text_first_name)))
    }
}
