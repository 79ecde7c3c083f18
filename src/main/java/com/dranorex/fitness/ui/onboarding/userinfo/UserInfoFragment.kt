/*
 * Collects a user's profile details (names, date of birth, gender, email, height and weight with
 * their units, and a profile photo) into a UserInfoFormModel that the fragment owns. Each EditText
 * has a change listener that copies its text into the model, and the pickers only write text into
 * the fields, so every value reaches the model through those listeners. The view model is attached
 * as observer in attachComponent. It fills the form through setUserData after checkAndSetUserData,
 * and answers Continue with either an error dialog or a success callback that navigates on. The
 * model must exist, which initView ensures, before any listener or setUserData runs.
 */
package com.dranorex.fitness.ui.onboarding.userinfo

import android.app.Activity
import android.app.DatePickerDialog
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import com.kbeanie.multipicker.api.entity.ChosenImage
import com.dranorex.fitness.R
import com.dranorex.fitness.base.view.BaseFragment
import com.dranorex.fitness.base.viewmodel.ViewModelProviderFactory
import com.dranorex.fitness.data.entity.UserData
import com.dranorex.fitness.data.entity.userinfo.UserInfoFormModel
import com.dranorex.fitness.extention.convertIntoHeightType
import com.dranorex.fitness.extention.convertIntoWeightType
import com.dranorex.fitness.extention.formatDate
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
import com.dranorex.fitness.extention.toCamelCase
import com.dranorex.fitness.ui.customview.DatePickerDialogFragment
import com.dranorex.fitness.ui.customview.SingleButtonDialog
import com.dranorex.fitness.ui.customview.SingleChoiceItemsDialog
import com.dranorex.fitness.ui.multipicker.MultiPickerActivity
import com.dranorex.fitness.ui.onboarding.OnboardingNavigationController
import com.dranorex.fitness.utill.HeightTextWatcher
import com.dranorex.fitness.utill.ImageCompressor
import kotlinx.android.synthetic.main.fragment_user_info.*
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * The fragment is view component that is responsible for showing ui.
 * It extends BaseFragment with required argument
 * <b> UserInfoFragmentViewModel </b> so that all calling of
 *  retrieving data and business logic can be written in its
 *  associated View-Model which will reside in separate file.
 */
class UserInfoFragment : BaseFragment<UserInfoFragmentViewModel>(),
        View.OnClickListener, UserInfoFragmentViewModelObserver {

    /**
     * Created in attachComponent and used only after a successful update when the screen was
     * opened from onboarding.
     */
    private var onboardingNavigationController: OnboardingNavigationController? = null
    /**
     * Holds whichever single-choice or error dialog is open, so dismissDialog can close it before
     * a new one replaces it and on detach.
     */
    private var dialog: Dialog? = null
    /**
     * Kept so that a second tap on the date field can dismiss a picker that is still visible
     * before a new one is shown.
     */
    private var datePickerDialogFragment: DatePickerDialogFragment? = null
    /**
     * Assigned in initView; the text listeners and setUserData all write into it, so they must not
     * run before initView.
     */
    private lateinit var userInfoFormModel: UserInfoFormModel
    /**
     * Stays true when there are no arguments or the key is absent; it controls session clearing on
     * back press and where a successful update navigates.
     */
    private var isFromOnBoarding: Boolean = true

    companion object {
        val TAG = UserInfoFragment::class.java.simpleName!!
        /**
         * Matched in onActivityResult to recognise the image picker's result.
         */
        private const val REQ_CODE_CHOOSE_IMAGE = 100
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // The arguments are already known to be non-null inside this block, so
            // requireArguments returns them here.
            isFromOnBoarding = requireArguments().getBoolean("isFromOnBoarding", true)
        }
    }

    override fun attachComponent() {
        super.attachComponent()
        // The view model is set before attachObserver is called on it, since viewModel is read
        // right after.
        setViewModel(ViewModelProvider(this, ViewModelProviderFactory()).get(UserInfoFragmentViewModel::class.java))
        onboardingNavigationController = OnboardingNavigationController(requireActivity(), findNavController())
        viewModel?.apply {
            attachObserver(this@UserInfoFragment)
        }
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {

        setToolbarVisibility(false)
        // A fresh model is built each time the view is created; stored values come back only
        // through setUserData's setText calls firing the listeners below.
        userInfoFormModel = UserInfoFormModel()

        //------Add Text change change listener of all edit text-------
        etFirstName.onChangeName {
            userInfoFormModel.firstName = it.trim()
        }

        etLastName.onChangeName {
            userInfoFormModel.lastName = it.trim()
        }
        etDob.onChangeDob() {
            userInfoFormModel.dateOfBirth = it
        }

        etGender.onChange() {
            userInfoFormModel.gender = it
        }

        // Changing the unit re-tags etWeight and revalidates, so an already entered value is
        // rechecked against the new unit.
        etWeightUnit.onChange() {
            userInfoFormModel.weightUnit = it
            etWeight.setWeightTag(it)
            validateWeightField()
        }
        etWeight.onChangeWeight() {
            userInfoFormModel.weightValue = it
            validateWeightField()
        }

        etHeightUnit.onChange {
            userInfoFormModel.heightUnit = it
            etHeight.setHeightTag(it)
            validateHeightField()

        }
        etHeight.onChange() {
            userInfoFormModel.heightValue = it
            validateHeightField()
        }
        etHeight.addTextChangedListener(HeightTextWatcher(etHeight))
        // These defaults are set after the unit listeners are registered, so the model receives
        // them and setWeightTag and setHeightTag run before the user types a value; setUserData
        // may replace them.
        etWeightUnit.setText("Pounds")
        etHeightUnit.setText("Feet")

        //--------- Set all click listener-----------------
        btnContinue.setOnClickListener(this)
        etHeightUnit.setOnClickListener(this)
        etWeightUnit.setOnClickListener(this)
        etGender.setOnClickListener(this)
        ivDob.setOnClickListener(this)
        etDob.setOnClickListener(this)
        tvProfilePicHint.setOnClickListener(this)

        // The loaded user arrives back through setUserData.
        viewModel?.checkAndSetUserData()
    }


    override fun isBackPressAllowedFromFragment(): Boolean {
        // Going back from the onboarding form clears the session first; from elsewhere only the
        // base handling applies.
        if (isFromOnBoarding) {
            viewModel?.clearUserSession()
        }
        return super.isBackPressAllowedFromFragment()
    }

    override fun onClick(v: View?) {

        when (v!!.id) {
            R.id.etDob, R.id.ivDob -> {
                showDateOfBirthPicker()
            }
            R.id.etGender -> {
                showSingleChoiceItemsDialog(
                    etGender,
                    SingleChoiceItemsDialog.GENDER_LIST,
                    getString(R.string.text_gender)
                )
            }
            R.id.etHeightUnit -> {
                showSingleChoiceItemsDialog(
                    etHeightUnit,
                    SingleChoiceItemsDialog.HEIGHT_UNIT_LIST,
                    getString(R.string.text_height)
                )
            }
            R.id.etWeightUnit -> {
                showSingleChoiceItemsDialog(
                    etWeightUnit,
                    SingleChoiceItemsDialog.WEIGHT_UNIT_LIST,
                    getString(R.string.text_weight)
                )
            }
            R.id.btnContinue -> continueClicked()
            R.id.tvProfilePicHint -> {
                showImageChooser()
            }
        }
    }

    private fun showImageChooser() {
        val intent = Intent(context, MultiPickerActivity::class.java)
        startActivityForResult(intent, REQ_CODE_CHOOSE_IMAGE)
    }

    private fun showDateOfBirthPicker() {
        // Closes a picker that is already showing so only one is on screen.
        if (datePickerDialogFragment?.isVisible == true) {
            datePickerDialogFragment!!.dismiss()
        }
        // The field text is parsed back with the same US "MMMM dd, yyyy" pattern the field
        // displays, e.g. "March 05, 1990"; an empty value passes null so the picker opens without
        // a preset date.
        val calendar: Calendar? = if (userInfoFormModel.dateOfBirth.isNotEmpty()) {
            val myCalendar = Calendar.getInstance()
            val simpleDateFormat = SimpleDateFormat("MMMM dd, yyyy", Locale.US)
            myCalendar.time = simpleDateFormat.parse(userInfoFormModel.dateOfBirth)!!
            myCalendar
        } else {
            null
        }

        datePickerDialogFragment = DatePickerDialogFragment(calendar,
            true,
                DatePickerDialog.OnDateSetListener { view,
                                                     year,
                                                     monthOfYear,
                                                     dayOfMonth ->
            userInfoFormModel.date = dayOfMonth
            // DatePickerDialog months are zero-based, so picking March gives monthOfYear 2, stored
            // as 3. Writing etDob then fires its onChangeDob listener, which updates dateOfBirth.
            userInfoFormModel.month = monthOfYear + 1
            userInfoFormModel.year = year
            etDob.setFormattedDob(
                userInfoFormModel.year,
                userInfoFormModel.month,
                userInfoFormModel.date
            )
        })
        datePickerDialogFragment!!.show(childFragmentManager, null)
    }


    private fun continueClicked() {
        // The view model answers through showFieldsValidationError or
        // afterUpdateProfileApiSuccess.
        viewModel?.validateForm(userInfoFormModel, requireContext())
    }

    /**
     * The field's current text is passed as the preselected item, and the chosen text is written
     * back into the EditText. Its change listener then updates the model, so nothing is assigned
     * here directly.
     */
    private fun showSingleChoiceItemsDialog(editText: EditText, items: Array<String>, title: String) {
        dismissDialog()
        dialog = SingleChoiceItemsDialog()
            .showSingleSelectionDialog(
                context,
                title,
                editText.text.toString(),
                items,
                object : SingleChoiceItemsDialog.OnSingleChoiceItemsCallback {
                    override fun onValueSelect(value: Int, text: String) {
                        editText.setText(text)
                    }

                    override fun onCancelClick() {
                    }

                })
    }

    /**
     * Shows a tick at the right end when heightValue is valid for the unit held in the tag;
     * passing 0 removes the drawable.
     */
    private fun validateHeightField() {
        etHeight.setCompoundDrawablesWithIntrinsicBounds(
            0,
            0,
            if (userInfoFormModel.heightValue.isHeight(
                    etHeight.tag as String
                )
            ) R.drawable.ic_tick else 0,
            0
        )
    }

    /**
     * Same tick rule as validateHeightField, applied to the weight value and its unit tag.
     */
    private fun validateWeightField() {
        etWeight.setCompoundDrawablesWithIntrinsicBounds(
            0,
            0,
            if (userInfoFormModel.weightValue.isWeight(
                    etWeight.tag as String
                )
            ) R.drawable.ic_tick else 0,
            0
        )
    }

    /**
     * Only a dialog that is still showing is dismissed; the reference is kept, not cleared.
     */
    private fun dismissDialog() {
        if (dialog?.isShowing == true) {
            dialog?.dismiss()
        }
    }

    override fun getLayout(): Int {
        return R.layout.fragment_user_info
    }

    /**
     * Tells the base fragment to hide the keyboard on touches outside input fields.
     */
    override fun isHideKeyBoardOnOutSideTouch(): Boolean {
        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result for this request code is handled, and only the first chosen image is
        // used.
        if (requestCode == REQ_CODE_CHOOSE_IMAGE && resultCode == Activity.RESULT_OK) {
            val list = data?.getParcelableArrayListExtra<ChosenImage>(MultiPickerActivity.EXTRA_CHOSEN_IMAGES)

            if (list != null && list.size > 0) {
                // The image is compressed at quality 80 and the first compressed file is shown. If
                // compression reports an error, the original file is used instead.
                ImageCompressor.Builder(context)
                    .setQuality(80)
                    .setFile(File(list[0].originalPath))
                    .setCallback(object : ImageCompressor.OnCompressionDone {
                        override fun onDone(compressesFiles: ArrayList<File>?) {
                            compressesFiles?.let {
                                setImageFromFile(it[0])
                            }
                        }

                        override fun onError(error: String?) {
                            setImageFromFile(File(list[0].originalPath))
                        }
                    })
                    .build()

            }
        }
    }

    /**
     * A null file is ignored; otherwise the file and profilePicSet are stored in the model and the
     * hint changes to the change-photo text.
     */
    fun setImageFromFile(file: File?) {
        if (file == null) return
        tvProfilePicHint.text = getString(R.string.text_change_profile_photo)
        userInfoFormModel.profilePicFile = file
        ivProfilePic.loadProfilePic(file)
        userInfoFormModel.profilePicSet = true
    }

    /**
     * The names, gender, units, values and dob are copied into the model by the listeners that
     * setText fires. Only the access token, previous email and profilePicSet are assigned
     * directly.
     */
    override fun setUserData(userData: UserData) {
        userInfoFormModel.accessToken = userData.access_token.toString()
        userInfoFormModel.previousEmail = userData.email ?: ""
        if (!userData.profile_pic_thumb.isNullOrEmpty()) {
            userInfoFormModel.profilePicSet = true
            tvProfilePicHint.text = getString(R.string.text_change_profile_photo)
            ivProfilePic.loadProfilePic(userData.profile_pic_thumb)
        } else {
            userInfoFormModel.profilePicSet = false
            tvProfilePicHint.text = getString(R.string.text_add_profile_photo)
            ivProfilePic.loadProfilePic(R.drawable.ic_user_placeholder)
        }
        etFirstName.setText(userData.first_name)
        etLastName.setText(userData.last_name)
        // Email stays editable unless an email exists and is_email_verified is exactly true; a
        // null flag counts as unverified. The listener is attached before setText below so the
        // model receives the loaded email.
        if (userData.email.isNullOrEmpty() || userData.is_email_verified == null || userData.is_email_verified == false) {
            etEmail.onChangeEmail {
                userInfoFormModel.email = it.trim()
            }
        } else {
            etEmail.onChangeEmailNonEditable {
                userInfoFormModel.email = it
            }
        }
        etEmail.setText(userData.email)
        etGender.setText(userData.gender?.toCamelCase())


        // Units are set before the values so the tags match when the value listeners validate; a
        // missing unit keeps the Pounds or Feet default.
        if (!userData.height_unit.isNullOrEmpty()) {
            etHeightUnit.setText(userData.height_unit)
        }
        // A height of zero or less leaves the field as it is.
        userData.height_value?.let {
            if (userData.height_value!! > 0) {
                etHeight.setText(it.convertIntoHeightType(userData.height_unit))
            }
        }

        if (!userData.weight_unit.isNullOrEmpty()) {
            etWeightUnit.setText(userData.weight_unit)
        }
        // As with height, only a positive weight is converted and shown.
        userData.weight_value?.let {
            if (userData.weight_value!! > 0) {
                etWeight.setText(it.convertIntoWeightType(userData.weight_unit))
            }
        }
        // The stored "yyyy-MM-dd'T'HH:mm:ss" value is reformatted for display, e.g.
        // "1990-03-05T00:00:00" becomes "March 05, 1990", the form showDateOfBirthPicker parses.
        if (!userData.dob.isNullOrEmpty()) {
            etDob.setText(
                userData.dob!!.formatDate(
                    "yyyy-MM-dd'T'HH:mm:ss",
                    "MMMM dd, yyyy"
                )
            )
        }
    }

    /**
     * Replaces any open dialog with the error message; OK only closes it.
     */
    override fun showFieldsValidationError(errorMessage: String) {
        dismissDialog()
        dialog = SingleButtonDialog.SingleButtonDialogBuilder(requireContext())
            .setMessage(errorMessage)
            .setPositiveListener(
                getString(R.string.text_ok),
                null
            )
            .setCancelable(true)
            .show()
    }

    /**
     * From onboarding, the controller chooses the next screen from the returned user data;
     * otherwise the fragment returns to the previous screen.
     */
    override fun afterUpdateProfileApiSuccess(userData: UserData) {
        if (isFromOnBoarding) {
            onboardingNavigationController?.navigateToRespectiveScreens(userData, TAG)
        } else {
            findNavController().popBackStack()
        }

    }

    /**
     * The observer is detached and any open dialog closed before the base teardown runs.
     */
    override fun detachComponent() {
        viewModel?.detachObserver()
        dismissDialog()
        super.detachComponent()
    }
}
