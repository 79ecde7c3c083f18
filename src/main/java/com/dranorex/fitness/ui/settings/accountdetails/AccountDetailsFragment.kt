/*
 * Shows the signed-in user's profile as an editable form and copies field edits into a
 * UserInfoFormModel, which the view model validates when Save is pressed. initView attaches the
 * field listeners, sets default units and then asks the view model for user data; setUserData
 * fills the fields from that data. Because each setText fires the field listeners, isChangesMade
 * is cleared after every bulk fill, so only later user edits count. Picker dialogs and error
 * dialogs share one dialog reference. A picked image is compressed before it is stored, and back
 * navigation asks for confirmation while unsaved changes exist.
 */
package com.dranorex.fitness.ui.settings.accountdetails

import android.app.Activity
import android.app.DatePickerDialog
import android.app.Dialog
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.DatePicker
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import com.kbeanie.multipicker.api.entity.ChosenImage
import com.klinker.android.link_builder.Link
import com.klinker.android.link_builder.LinkBuilder
import com.dranorex.fitness.R
import com.dranorex.fitness.base.view.BaseFragment
import com.dranorex.fitness.base.viewmodel.ViewModelProviderFactory
import com.dranorex.fitness.data.entity.UserData
import com.dranorex.fitness.data.entity.userinfo.UserInfoFormModel
import com.dranorex.fitness.extention.convertIntoHeightType
import com.dranorex.fitness.extention.convertIntoWeightType
import com.dranorex.fitness.extention.formatDate
import com.dranorex.fitness.extention.getColorCompat
import com.dranorex.fitness.extention.hide
import com.dranorex.fitness.extention.isHeight
import com.dranorex.fitness.extention.isWeight
import com.dranorex.fitness.extention.loadProfilePic
import com.dranorex.fitness.extention.onChange
import com.dranorex.fitness.extention.onChangeDob
import com.dranorex.fitness.extention.onChangeEmail
import com.dranorex.fitness.extention.onChangeEmailNonEditable
import com.dranorex.fitness.extention.onChangeName
import com.dranorex.fitness.extention.onChangeWeight
import com.dranorex.fitness.extention.setFormattedDob
import com.dranorex.fitness.extention.setHeightTag
import com.dranorex.fitness.extention.setWeightTag
import com.dranorex.fitness.extention.show
import com.dranorex.fitness.extention.toCamelCase
import com.dranorex.fitness.ui.customview.DatePickerDialogFragment
import com.dranorex.fitness.ui.customview.SingleButtonDialog
import com.dranorex.fitness.ui.customview.SingleChoiceItemsDialog
import com.dranorex.fitness.ui.customview.TwoButtonDialog
import com.dranorex.fitness.ui.multipicker.MultiPickerActivity
import com.dranorex.fitness.utill.HeightTextWatcher
import com.dranorex.fitness.utill.ImageCompressor
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlin.math.roundToInt

/**
 * Acts as the click handler for its own views and as the view model's observer, so results such as
 * setUserData and showFieldsValidationError arrive as method calls on this fragment.
 */
class AccountDetailsFragment : BaseFragment<AccountDetailsFragmentViewModel>(), View.OnClickListener,
    AccountDetailsFragmentViewModelObserver {

    companion object {
        val TAG: String = AccountDetailsFragment::class.java.simpleName
    }

    /**
     * Holds the most recent chooser or error dialog, so dismissDialog can close it before a new
     * one opens and again in detachComponent.
     */
    private var dialog: Dialog? = null
    /**
     * Set by the field listeners and by image picks, cleared after the programmatic fills in
     * initView and setUserData, and read by isBackPressAllowedFromFragment to decide whether to
     * warn.
     */
    private var isChangesMade = false
    /**
     * Created in initView before the listeners and checkAndSetUserData run, so every listener and
     * setUserData can write to it safely.
     */
    private lateinit var userInfoFormModel: UserInfoFormModel
    /**
     * Matched in onActivityResult to pick out the image picker's result.
     */
    private val REQ_CODE_CHOOSE_IMAGE = 100
    /**
     * Kept so that a picker that is still visible can be dismissed before a new one is shown.
     */
    private var datePickerDialogFragment: DatePickerDialogFragment? = null

    override fun getLayout(): Int {
        return R.layout.fragment_account_details
    }

    override fun attachComponent() {
        super.attachComponent()
        // The fragment registers itself as observer here and is removed again in detachComponent.
        viewModel = ViewModelProvider(this, ViewModelProviderFactory()).get(AccountDetailsFragmentViewModel::class.java)
        viewModel?.attachObserver(this)
    }

    override fun isHideKeyBoardOnOutSideTouch(): Boolean {
        return true
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        setToolbarVisibility(true)
        userInfoFormModel = UserInfoFormModel()
        requireView().findViewById<EditText>(R.id.etFirstName).onChangeName {
            userInfoFormModel.firstName = it.trim()
            isChangesMade = true
        }
        requireView().findViewById<EditText>(R.id.etLastName).onChangeName {
            userInfoFormModel.lastName = it.trim()
            isChangesMade = true
        }
        // Keeps the date as shown text, in the "MMMM dd, yyyy" form that showDateOfBirthPicker
        // later parses back into a Calendar.
        requireView().findViewById<EditText>(R.id.etDob).onChangeDob {
            userInfoFormModel.dateOfBirth = it
            isChangesMade = true
        }
        requireView().findViewById<EditText>(R.id.etGender).onChange {
            userInfoFormModel.gender = it
            isChangesMade = true
        }
        // The unit is stored as the weight field's tag before validation runs, because
        // validateWeightField reads that tag as the unit to check against.
        requireView().findViewById<EditText>(R.id.etWeightUnit).onChange {
            userInfoFormModel.weightUnit = it
            isChangesMade = true
            requireView().findViewById<EditText>(R.id.etWeight).setWeightTag(it)
            validateWeightField()
        }
        requireView().findViewById<EditText>(R.id.etWeight).onChangeWeight {
            userInfoFormModel.weightValue = it
            isChangesMade = true
            validateWeightField()
        }
        // The height unit is stored in the etHeight tag in the same way, and validateHeightField
        // reads it back.
        requireView().findViewById<EditText>(R.id.etHeightUnit).onChange {
            userInfoFormModel.heightUnit = it
            isChangesMade = true
            requireView().findViewById<EditText>(R.id.etHeight).setHeightTag(it)
            validateHeightField()
        }
        requireView().findViewById<EditText>(R.id.etHeight).onChange {
            userInfoFormModel.heightValue = it
            isChangesMade = true
            validateHeightField()
        }
        // Adds a second watcher on etHeight next to the onChange listener, so both react to each
        // height edit.
        requireView().findViewById<EditText>(R.id.etHeight).addTextChangedListener(
            HeightTextWatcher(
                requireView().findViewById<EditText>(
                    R.id.etHeight
                )
            )
        )
        // These defaults fire the unit listeners above, so the form model gets its units and the
        // value fields get their tags before any data arrives. The flag they set is then cleared.
        requireView().findViewById<EditText>(R.id.etWeightUnit).setText("Pounds")
        requireView().findViewById<EditText>(R.id.etHeightUnit).setText("Feet")
        isChangesMade = false

        requireView().findViewById<Button>(R.id.btnSave).setOnClickListener(this)
        requireView().findViewById<EditText>(R.id.etHeightUnit).setOnClickListener(this)
        requireView().findViewById<EditText>(R.id.etWeightUnit).setOnClickListener(this)
        requireView().findViewById<EditText>(R.id.etGender).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.ivDob).setOnClickListener(this)
        requireView().findViewById<EditText>(R.id.etDob).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvProfilePicHint).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvChangePassword).setOnClickListener(this)
        // The form model and all listeners must already exist at this point, because the loaded
        // data comes back through setUserData.
        viewModel?.checkAndSetUserData()
    }

    /**
     * Fills every field from the loaded user. Each setText goes through the listeners attached in
     * initView, so the form model is filled as a side effect.
     */
    override fun setUserData(userData: UserData) {
        userInfoFormModel.accessToken = userData.access_token.toString()
        userInfoFormModel.previousEmail = userData.email ?: ""
        // The change-password link is shown only when the user has a non-empty password.
        if (userData.password.isNullOrEmpty()) {
            requireView().findViewById<TextView>(R.id.tvChangePassword).hide()
        } else {
            requireView().findViewById<TextView>(R.id.tvChangePassword).show()
        }

        // profilePicSet tells the form model whether a picture exists, and the hint text switches
        // between "add" and "change" to match.
        if (!userData.profile_pic_thumb.isNullOrEmpty()) {
            requireView().findViewById<ImageView>(R.id.ivProfilePic).loadProfilePic(userData.profile_pic_thumb)
            userInfoFormModel.profilePicSet = true
            requireView().findViewById<TextView>(R.id.tvProfilePicHint)
                .setText(getString(R.string.text_change_profile_photo))
        } else {
            userInfoFormModel.profilePicSet = false
            requireView().findViewById<TextView>(R.id.tvProfilePicHint).setText(getString(R.string.text_add_profile_photo))
            requireView().findViewById<ImageView>(R.id.ivProfilePic).loadProfilePic(R.drawable.ic_user_placeholder)
        }

        requireView().findViewById<EditText>(R.id.etFirstName).setText(userData.first_name)
        requireView().findViewById<EditText>(R.id.etLastName).setText(userData.last_name)
        // With no stored email the field stays editable and counts as a change. Otherwise the
        // non-editable listener only copies the value. Either listener is attached before the
        // setText below, so userInfoFormModel.email is filled in both cases.
        if (userData.email.isNullOrEmpty()) {
            requireView().findViewById<EditText>(R.id.etEmail).onChangeEmail {
                userInfoFormModel.email = it.trim()
                isChangesMade = true
            }
        } else {
            requireView().findViewById<EditText>(R.id.etEmail).onChangeEmailNonEditable {
                userInfoFormModel.email = it
            }
        }
        requireView().findViewById<EditText>(R.id.etEmail).setText(userData.email)
        requireView().findViewById<TextView>(R.id.tvEmailLabel).show()
        requireView().findViewById<EditText>(R.id.etEmail).show()
        requireView().findViewById<EditText>(R.id.etGender).setText(userData.gender?.toCamelCase())
        // Units are set before values, so the tags used by validateHeightField and
        // validateWeightField are already in place when the values arrive. Zero, negative or null
        // values leave the field as it is.
        if (!userData.height_unit.isNullOrEmpty()) {
            requireView().findViewById<EditText>(R.id.etHeightUnit).setText(userData.height_unit)
        }
        userData.height_value?.let { height ->
            if (height > 0) {
                requireView().findViewById<EditText>(R.id.etHeight)
                    .setText(height.convertIntoHeightType(userData.height_unit))
            }
        }
        if (!userData.weight_unit.isNullOrEmpty()) {
            requireView().findViewById<EditText>(R.id.etWeightUnit).setText(userData.weight_unit)
        }
        userData.weight_value?.let { weight ->
            if (weight > 0) {
                requireView().findViewById<EditText>(R.id.etWeight)
                    .setText(weight.convertIntoWeightType(userData.weight_unit))
            }
        }

        // Reformats the stored timestamp pattern into the display pattern that
        // showDateOfBirthPicker parses.
        if (!userData.dob.isNullOrEmpty()) {
            requireView().findViewById<EditText>(R.id.etDob).setText(
                userData.dob!!.formatDate(
                    "yyyy-MM-dd'T'HH:mm:ss",
                    "MMMM dd, yyyy"
                )
            )
        }
        // Rounds to the nearest whole number, for example 187.6 becomes 188, before it is shown.
        val maxHeartRate = userData.maxHeartRate.roundToInt()
        setMaxHeartRateData(maxHeartRate.toString())
        // The five zone labels use 90, 80, 70, 60 and 50 percent of the user's maximum heart rate.
        // Each label is filled with the computed value and its percent text.
        requireView().findViewById<TextView>(R.id.tvRedBand).text = String.format(
            getString(R.string.text_red_band),
            userData.getPercentValueOfMaxHeartRate(90).toString(),
            "90%"
        )
        requireView().findViewById<TextView>(R.id.tvOrangeBand).text = String.format(
            getString(R.string.text_orange_band),
            userData.getPercentValueOfMaxHeartRate(80).toString(),
            "80%"
        )
        requireView().findViewById<TextView>(R.id.tvYellowBand).text = String.format(
            getString(R.string.text_yellow_band),
            userData.getPercentValueOfMaxHeartRate(70).toString(),
            "70%"
        )
        requireView().findViewById<TextView>(R.id.tvGreenBand).text = String.format(
            getString(R.string.text_green_band),
            userData.getPercentValueOfMaxHeartRate(60).toString(),
            "60%"
        )
        requireView().findViewById<TextView>(R.id.tvBlueBand).text = String.format(
            getString(R.string.text_blue_band),
            userData.getPercentValueOfMaxHeartRate(50).toString(),
            "50%"
        )
        // Cleared because all the setText calls above marked the form as changed.
        isChangesMade = false
    }

    /**
     * Puts the number into the formatted sentence. LinkBuilder then styles the matching number
     * text with the bundled font, a fixed color and no underline. Its click listener does nothing.
     */
    private fun setMaxHeartRateData(maxHeartRate: String) {
        requireView().findViewById<TextView>(R.id.tvMaxHeartRate).text = String.format(
            getString(R.string.text_account_details_max_heart_rate),
            maxHeartRate
        )
        val color =
            Link(maxHeartRate).setTypeface(Typeface.createFromAsset(context?.assets, "font/Avenir-Black.ttf"))
                .setTextColor(
                    requireContext().getColorCompat(R.color.color_FF0040)
                ).setUnderlined(
                    false
                ).setOnClickListener { }
        LinkBuilder.on(requireView().findViewById<TextView>(R.id.tvMaxHeartRate)).addLink(color).build()
    }

    /**
     * The gender and unit fields open a chooser that writes its choice back into the same field,
     * so that field's onChange listener updates the form model.
     */
    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.btnSave -> continueClicked()
            R.id.etGender -> {
                showSingleChoiceItemsDialog(
                    requireView().findViewById(R.id.etGender),
                    SingleChoiceItemsDialog.GENDER_LIST,
                    getString(R.string.text_gender)
                )
            }
            R.id.etHeightUnit -> {
                showSingleChoiceItemsDialog(
                    requireView().findViewById(R.id.etHeightUnit),
                    SingleChoiceItemsDialog.HEIGHT_UNIT_LIST,
                    getString(R.string.text_height)
                )
            }
            R.id.etWeightUnit -> {
                showSingleChoiceItemsDialog(
                    requireView().findViewById(R.id.etWeightUnit),
                    SingleChoiceItemsDialog.WEIGHT_UNIT_LIST,
                    getString(R.string.text_weight)
                )
            }
            R.id.etDob, R.id.ivDob -> {
                showDateOfBirthPicker()
            }
            R.id.tvProfilePicHint -> {
                showImageChooser()
            }
            R.id.tvChangePassword -> {
                findNavController().navigate(R.id.action_accountDetailsFragment_to_changePasswordFragment)
            }
        }
    }

    /**
     * The chosen images come back in onActivityResult under REQ_CODE_CHOOSE_IMAGE.
     */
    private fun showImageChooser() {
        startActivityForResult(Intent(context, MultiPickerActivity::class.java), REQ_CODE_CHOOSE_IMAGE)
    }

    /**
     * Seeds the picker from the current date-of-birth text when there is one, otherwise passes
     * null. Parsing uses Locale.US so English month names such as "March 05, 1990" match the "MMMM
     * dd, yyyy" pattern.
     */
    private fun showDateOfBirthPicker() {
        datePickerDialogFragment?.let {
            if (it.isVisible) it.dismiss()
        }
        var cal: Calendar? = null
        if (userInfoFormModel.dateOfBirth.isNotEmpty()) {
            cal = Calendar.getInstance()
            val sdf = SimpleDateFormat("MMMM dd, yyyy", Locale.US)
            cal.time = sdf.parse(userInfoFormModel.dateOfBirth)
        }
        datePickerDialogFragment = DatePickerDialogFragment(
            cal,
            true,
            object : DatePickerDialog.OnDateSetListener {
                // DatePickerDialog gives a zero-based month, so monthOfYear 2 is stored as month
                // 3. The text written into etDob fires onChangeDob, which updates dateOfBirth.
                override fun onDateSet(view: DatePicker?, year: Int, monthOfYear: Int, dayOfMonth: Int) {
                    userInfoFormModel.date = dayOfMonth
                    userInfoFormModel.month = monthOfYear + 1
                    userInfoFormModel.year = year
                    requireView().findViewById<EditText>(R.id.etDob)
                        .setFormattedDob(userInfoFormModel.year, userInfoFormModel.month, userInfoFormModel.date)
                }
            }
        )
        datePickerDialogFragment?.show(childFragmentManager, null)
    }

    /**
     * Validation and saving happen in the view model. A success comes back through
     * afterUpdateProfileApiSuccess, and a message through showFieldsValidationError.
     */
    private fun continueClicked() {
        viewModel?.validateForm(userInfoFormModel, requireContext())
    }

    /**
     * The field's current text is passed as the preselected item. Cancelling leaves the field
     * unchanged.
     */
    private fun showSingleChoiceItemsDialog(editText: EditText, items: Array<String>, title: String) {
        dismissDialog()
        dialog = SingleChoiceItemsDialog().showSingleSelectionDialog(
            context,
            title,
            editText.text.toString(),
            items,
            object : SingleChoiceItemsDialog.OnSingleChoiceItemsCallback {
                override fun onValueSelect(value: Int, text: String) {
                    editText.setText(text)
                }

                override fun onCancelClick() {}
            })
    }

    /**
     * Shows a tick in the right-hand drawable slot when isHeight accepts the value for the unit
     * stored in the tag, and clears it when 0 is passed. The tag must have been set by
     * setHeightTag before this runs.
     */
    private fun validateHeightField() {
        requireView().findViewById<EditText>(R.id.etHeight).setCompoundDrawablesWithIntrinsicBounds(
            0, 0, if (
                userInfoFormModel.heightValue.isHeight(
                    requireView().findViewById<EditText>(R.id.etHeight).tag as String
                )
            ) R.drawable.ic_tick else 0, 0
        )
    }

    /**
     * Same check for weight, using isWeight and the unit tag set by setWeightTag.
     */
    private fun validateWeightField() {
        requireView().findViewById<EditText>(R.id.etWeight).setCompoundDrawablesWithIntrinsicBounds(
            0, 0, if (
                userInfoFormModel.weightValue.isWeight(
                    requireView().findViewById<EditText>(
                        R.id.etWeight
                    ).tag as String
                )
            ) R.drawable.ic_tick else 0, 0
        )
    }

    /**
     * Only closes a dialog that is showing. The reference itself is kept.
     */
    private fun dismissDialog() {
        if (dialog != null) {
            if (dialog?.isShowing == true) {
                dialog?.dismiss()
            }
        }
    }

    /**
     * A null file is ignored. Otherwise the file is stored in the form model for the save, shown
     * in the avatar and counted as a change.
     */
    fun setImageFromFile(file: File?) {
        file?.run {
            requireView().findViewById<TextView>(R.id.tvProfilePicHint)
                .setText(getString(R.string.text_change_profile_photo))
            userInfoFormModel.profilePicFile = this
            requireView().findViewById<ImageView>(R.id.ivProfilePic).loadProfilePic(this)
            userInfoFormModel.profilePicSet = true
            isChangesMade = true
        }
    }

    /**
     * With no changes, this returns true so the back press goes ahead. Otherwise it shows a
     * confirmation and returns false. Only the negative button pops the back stack and drops the
     * edits, while OK just closes the dialog.
     */
    override fun isBackPressAllowedFromFragment(): Boolean {
        if (isChangesMade) {
            TwoButtonDialog.TwoButtonDialogBuilder(requireContext()).setMessage(R.string.text_changes_made_confirmation_message)
                .setPositiveListener(R.string.text_ok, null)
                .setNegativeListener(R.string.text_cancel, object : TwoButtonDialog.TwoButtonDialogListener {
                    override fun onClick() {
                        findNavController().popBackStack()
                    }
                }).setCancelable(true).show()
        } else {
            return true
        }
        return false
    }

    /**
     * Replaces any open dialog, so at most one dialog held in the dialog field is open at a time.
     */
    override fun showFieldsValidationError(errorMessage: String) {
        dismissDialog()
        dialog = SingleButtonDialog.SingleButtonDialogBuilder(requireContext()).setMessage(errorMessage)
            .setPositiveListener(getString(R.string.text_ok), null).setCancelable(true).show()
    }

    /**
     * Saving succeeded, so the screen is closed through the base class helper with an OK result.
     */
    override fun afterUpdateProfileApiSuccess(userData: UserData) {
        setResultOkAndCloseActivity()
    }

    /**
     * Only the first chosen image is used. It is compressed at quality 80. If compression reports
     * an error, the original file is used instead, and a null list of compressed files is ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQ_CODE_CHOOSE_IMAGE && resultCode == Activity.RESULT_OK) {
            val images: ArrayList<ChosenImage>? = data?.getParcelableArrayListExtra(MultiPickerActivity.EXTRA_CHOSEN_IMAGES)
            if (!images.isNullOrEmpty()) {
                ImageCompressor.Builder(context).setQuality(80)
                    .setFile(File(images[0].originalPath)).setCallback(object : ImageCompressor.OnCompressionDone {
                        override fun onDone(compressesFiles: ArrayList<File>?) {
                            compressesFiles?.let { setImageFromFile(it[0]) }
                        }

                        override fun onError(error: String?) {
                            setImageFromFile(File(images[0].originalPath))
                        }
                    }).build()
            }
        }
    }

    /**
     * Stops view model callbacks and closes any open dialog when the fragment is taken down.
     */
    override fun detachComponent() {
        super.detachComponent()
        viewModel?.detachObserver()
        dismissDialog()
    }
}
