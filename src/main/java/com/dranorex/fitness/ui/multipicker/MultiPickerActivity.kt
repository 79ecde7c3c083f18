/*
 * Lets the user pick an image from the gallery or take one with the camera, then hands the chosen
 * images back to the caller as a parcelable list. Tapping a source first opens
 * SystemPermissionActivity. When that returns OK, the matching picker starts, and the picker's own
 * results (request codes 4222 and 3111) are submitted back to it, which then calls onImagesChosen
 * or onError. The camera output path lives in outputPath and is carried through the saved-instance
 * bundle, because the capture result may arrive after the activity was recreated.
 */
package com.dranorex.fitness.ui.multipicker

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import com.kbeanie.multipicker.api.CameraImagePicker
import com.kbeanie.multipicker.api.ImagePicker
import com.kbeanie.multipicker.api.callbacks.ImagePickerCallback
import com.kbeanie.multipicker.api.entity.ChosenImage
import com.dranorex.fitness.R
import com.dranorex.fitness.base.view.BaseActivity
import com.dranorex.fitness.base.view.BaseView
import com.dranorex.fitness.base.viewmodel.BaseViewModel
import com.dranorex.fitness.ui.permission.SystemPermissionActivity
import java.util.ArrayList
import java.util.Calendar

class MultiPickerActivity : BaseActivity<BaseViewModel<*>>(), View.OnClickListener, ImagePickerCallback {

    /**
     * Request codes passed to SystemPermissionActivity, which onActivityResult uses to tell which
     * source's permission flow came back.
     */
    private val REQ_CODE_GALLERY = 102
    private val REQ_CODE_CAMERA = 103
    private val BUNDLE_PICKER_PATH = "bundle_picker_path"

    private lateinit var imagePicker: ImagePicker
    private lateinit var cameraImagePicker: CameraImagePicker
    /**
     * Set when a permission screen is launched and cleared only when its result arrives, so a
     * second tap on either source starts nothing meanwhile.
     */
    private var isSystemPermissionCalled = false

    /**
     * Path returned by cameraImagePicker.pickImage(), needed again when the capture result comes
     * back.
     */
    private var outputPath: String? = null

    override fun setScreenTitle(title: String?) {
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Both pickers get identical settings and report to this activity, so gallery and camera
        // results end in the same callbacks.
        imagePicker = ImagePicker(this).apply {
            setCacheLocation(400)
            shouldGenerateMetadata(false)
            shouldGenerateThumbnails(false)
            setImagePickerCallback(this@MultiPickerActivity)
        }
        cameraImagePicker = CameraImagePicker(this).apply {
            setCacheLocation(400)
            shouldGenerateMetadata(false)
            shouldGenerateThumbnails(false)
            setImagePickerCallback(this@MultiPickerActivity)
        }
        // Tapping emptyView closes the screen without setting a result.
        findViewById<View>(R.id.emptyView).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.llCamera).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.llGallery).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.llInternet).setOnClickListener(this)
    }

    override fun getLayout(): Int {
        return R.layout.activity_multi_picker
    }

    override fun onClick(view: View?) {
        when (view!!.id) {
            R.id.emptyView -> finish()
            // The gallery row routes to onClickGamera, which asks for permission with mode 0.
            R.id.llGallery -> onClickGamera()
            R.id.llCamera -> onClickCamera()
            R.id.llInternet -> {
                showToast(getString(R.string.text_coming_soon))
            }
        }
    }

    private fun onClickCamera() {
        if (!isSystemPermissionCalled) {
            isSystemPermissionCalled = true
            SystemPermissionActivity.start(this@MultiPickerActivity, 2, REQ_CODE_CAMERA)
        }
    }

    private fun onClickGamera() {
        if (!isSystemPermissionCalled) {
            isSystemPermissionCalled = true
            SystemPermissionActivity.start(this@MultiPickerActivity, 0, REQ_CODE_GALLERY)
        }
    }

    companion object {
        const val EXTRA_CHOSEN_IMAGES = "extra_chosen_images"
    }

    /**
     * Stored even when null, so a recreation between starting the camera and getting its result
     * keeps the path.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putString(BUNDLE_PICKER_PATH, this.outputPath)
        super.onSaveInstanceState(outState)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        // Without the key, any outputPath already held is left as is.
        if (savedInstanceState.containsKey(BUNDLE_PICKER_PATH)) {
            this.outputPath = savedInstanceState.getString(BUNDLE_PICKER_PATH)
        }
        super.onRestoreInstanceState(savedInstanceState)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The flag is reset whatever the result, so a denied permission lets the user tap again;
        // only RESULT_OK starts the picker.
        if (requestCode == REQ_CODE_GALLERY) {
            isSystemPermissionCalled = false
            if (resultCode == RESULT_OK) {
                imagePicker.pickImage()
            }
        } else if (requestCode == REQ_CODE_CAMERA) {
            isSystemPermissionCalled = false
            if (resultCode == RESULT_OK) {
                if (cameraImagePicker == null) {
                    cameraImagePicker = CameraImagePicker(this).apply {
                        setImagePickerCallback(this@MultiPickerActivity)
                    }
                }
                // The returned path is kept for the capture result handled below.
                outputPath = cameraImagePicker.pickImage()
            }
        } else if (requestCode == 4222) {
            // result of the camera capture
            if (resultCode == Activity.RESULT_OK) {
                if (cameraImagePicker == null) {
                    cameraImagePicker = CameraImagePicker(this, outputPath).apply {
                        setImagePickerCallback(this@MultiPickerActivity)
                    }
                }
                // Reinitializing with the stored path lets a recreated picker process the same
                // capture that was started before recreation.
                cameraImagePicker.reinitialize(outputPath)
                cameraImagePicker.submit(data)
            }
        } else if (requestCode == 3111) {
            // result of the gallery pick
            if (resultCode == Activity.RESULT_OK) {
                if (imagePicker == null) {
                    imagePicker = ImagePicker(this).apply {
                        setImagePickerCallback(this@MultiPickerActivity)
                    }
                }
                imagePicker.submit(data)
            }
        }
    }

    override fun onImagesChosen(images: List<ChosenImage>?) {
        // A null or empty list is ignored and the screen stays open.
        if (images == null || images.isEmpty()) {
            return
        }

        for (image in images) {
            // Each image is stamped with the time it was chosen, replacing whatever createdAt the
            // picker set.
            image.createdAt = Calendar.getInstance().time
        }

        val intent = intent
        // The launching intent is reused as the result, so its original extras go back too; the
        // cast requires the list to be an ArrayList.
        intent.putParcelableArrayListExtra(EXTRA_CHOSEN_IMAGES, images as ArrayList<ChosenImage>)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    override fun onError(message: String?) {
        // Null messages are dropped without showing anything.
        if (message != null) {
            this.displayError(message)
        }
    }
}
