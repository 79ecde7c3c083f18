/*
 * Checks SystemPermissionActivity, which takes its kind from the extra_permission_type extra and
 * answers its caller through the result code. One test reaches it the way the photo picker does,
 * by replaying the intent the camera row started. It then grants the requested permission and
 * expects RESULT_OK and a finishing screen. Another test opens the screen once per other kind and
 * compares the heading. The last checks the skip and back controls and a denied camera request,
 * which shows an alert before cancelling.
 */
package com.dranorex.fitness.onboarding

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.dranorex.fitness.R
import com.dranorex.fitness.onboarding.Screens.app
import com.dranorex.fitness.ui.multipicker.MultiPickerActivity
import com.dranorex.fitness.ui.permission.SystemPermissionActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The permission screen: what it says for each kind, and what proceed, skip, back and a denial answer. */
@RunWith(RobolectricTestRunner::class)
class SystemPermissionTest {

    @Before
    fun setUp() = Screens.fresh()

    /**
     * Each call builds a new activity for one kind, so the screens within a test share no state.
     */
    private fun screenFor(type: Int) = Robolectric.buildActivity(SystemPermissionActivity::class.java,
        Intent(app, SystemPermissionActivity::class.java).putExtra("extra_permission_type", type)).setup().get()

    @Test
    fun cameraFromThePhotoPickerIsAskedForAndGranted() {
        val picker = Robolectric.buildActivity(MultiPickerActivity::class.java).setup().get()
        picker.findViewById<View>(R.id.llCamera).performClick()
        val started = shadowOf(picker).nextStartedActivityForResult
        // Building the screen from the picker's started intent means its extras come from the
        // picker, not from the test.
        val screen = Robolectric.buildActivity(SystemPermissionActivity::class.java, started.intent).setup().get()
        assertEquals(app.getString(R.string.text_permission_info_heading_camera),
            screen.findViewById<TextView>(R.id.tvLiveHeading).text.toString())

        screen.findViewById<View>(R.id.btnProceed).performClick()
        val asked = shadowOf(screen).lastRequestedPermission
        assertTrue(asked.requestedPermissions.contains("android.permission.CAMERA"))
        // Under Robolectric a request is not answered by itself. The test grants the permission at
        // app level so later permission checks pass, then calls the callback by hand with matching
        // GRANTED results.
        shadowOf(app).grantPermissions(*asked.requestedPermissions)
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
            IntArray(asked.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun eachKindHasItsTexts() {
        // Camera is left out of the map because the first test already checks its heading.
        val headings = mapOf(SystemPermissionActivity.GALLERY to R.string.text_permission_info_heading_gallery,
            SystemPermissionActivity.BLUETOOTH to R.string.text_permission_info_heading_bluetooth,
            SystemPermissionActivity.VIDEO_STREAMING to R.string.text_permission_info_heading_video_streaming)
        for ((type, heading) in headings) {
            assertEquals(app.getString(heading), screenFor(type).findViewById<TextView>(R.id.tvLiveHeading).text.toString())
        }
    }

    @Test
    fun skipBackAndDenialAnswerTheCaller() {
        val skipped = screenFor(SystemPermissionActivity.GALLERY)
        skipped.findViewById<View>(R.id.tvSkip).performClick()
        assertEquals(SystemPermissionActivity.RESULT_SKIP, shadowOf(skipped).resultCode)

        val back = screenFor(SystemPermissionActivity.GALLERY)
        back.findViewById<View>(R.id.ivToolbarBack).performClick()
        assertEquals(SystemPermissionActivity.RESULT_BACK_PRESS, shadowOf(back).resultCode)

        val denied = screenFor(SystemPermissionActivity.CAMERA)
        denied.findViewById<View>(R.id.btnProceed).performClick()
        val asked = shadowOf(denied).lastRequestedPermission
        denied.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
            IntArray(asked.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        // A denial does not finish the screen at once: it first shows an alert with the camera
        // explanation.
        val settings = Screens.awaitDialog { it is AlertDialog } as AlertDialog
        assertEquals(app.getString(R.string.text_enable_camera_msg),
            settings.findViewById<TextView>(android.R.id.message)!!.text.toString())
        // The negative button closes the alert. The screen then finishes with RESULT_CANCELED, and
        // the wait covers the finish coming after the click.
        settings.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        com.dranorex.fitness.idleUntil { denied.isFinishing }
        assertEquals(Activity.RESULT_CANCELED, shadowOf(denied).resultCode)
    }
}
