/*
 * Runs the studio-code step: the user types a membership code, the view model verifies it, the
 * user may pick a location, and then joins or skips. The view model answers through the observer
 * callbacks, which change the views. The texts on btnSubmit and tvSkip hold the current step, and
 * the click handlers branch on them. The observer is attached in attachComponent and detached in
 * detachComponent. isComingFromOnBoarding decides whether finishing navigates inside the graph or
 * closes the activity with an OK result.
 */
package com.dranorex.fitness.ui.onboarding.studio.addstudio

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController

import com.dranorex.fitness.R
import com.dranorex.fitness.base.view.BaseFragment
import com.dranorex.fitness.base.viewmodel.ViewModelProviderFactory
import com.dranorex.fitness.data.entity.Location
import com.dranorex.fitness.data.entity.UserData
import com.dranorex.fitness.data.entity.studio.Studio
import com.dranorex.fitness.extention.hide
import com.dranorex.fitness.extention.isStudioCode
import com.dranorex.fitness.extention.loadGymLogo
import com.dranorex.fitness.extention.onChangeStudioCode
import com.dranorex.fitness.extention.show
import com.dranorex.fitness.ui.ControllerActivity
import com.dranorex.fitness.ui.customview.SingleButtonDialog
import com.dranorex.fitness.ui.customview.SingleChoiceItemsDialog
import com.dranorex.fitness.ui.home.HomeActivity

import kotlinx.android.synthetic.main.fragment_studio_code.*

import java.util.ArrayList

class StudioCodeFragment : BaseFragment<StudioCodeFragmentViewModel>(),
    View.OnClickListener,
    StudioCodeViewModelObserver {

    companion object {
        val TAG = StudioCodeFragment::class.java.simpleName

        /**
         * The key's value matches the argument name that StudioCodeFragmentArgs reads.
         */
        const val KEY_IS_COMING_FROM_FINDSENSOR = "isComingOnboarding"
    }

    /**
     * True sends completion to the find-device navigation actions; false finishes the host
     * activity with an OK result.
     */
    private var isComingFromOnBoarding = true
    /**
     * Only one dialog is tracked at a time: showError and showLocationSelectDialog dismiss the
     * previous one first, and detachComponent dismisses it so it does not outlive the view.
     */
    private var mDialog: Dialog? = null

    override fun getLayout(): Int {
        return R.layout.fragment_studio_code
    }

    override fun attachComponent() {
        super.attachComponent()

        viewModel = ViewModelProvider(
            this,
            ViewModelProviderFactory()
        )[StudioCodeFragmentViewModel::class.java]

        // A missing arguments bundle and a missing key both give true.
        isComingFromOnBoarding =
            arguments?.getBoolean(KEY_IS_COMING_FROM_FINDSENSOR, true) ?: true

        viewModel?.attachObserver(this)
    }

    override fun detachComponent() {
        viewModel?.detachObserver()
        dismissDialog()
        super.detachComponent()
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        setToolbarVisibility(true)

        // After an invalid code the button reads Try again, so typing while the input is visible
        // turns it back into Submit. The button is enabled only while the text passes
        // isStudioCode, and only when it reads Submit, so its state is left alone when it reads
        // Continue.
        etMembershipCode.onChangeStudioCode {
            tvErrorMessage.hide()
            if (llInputLayout.visibility == View.VISIBLE && !btnSubmit.text.equals(
                    getString(R.string.text_submit)
                )
            ) {
                btnSubmit.text = getString(R.string.text_submit)
            }
            if (btnSubmit.text.equals(getString(R.string.text_submit))) {
                btnSubmit.isEnabled = it.isStudioCode()
            }
        }

        tvSkip.setOnClickListener(this)
        btnSubmit.setOnClickListener(this)
        etLocation.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // Only tvSkip, btnSubmit and etLocation register this listener, so any other id does
        // nothing.
        when (v!!.id) {
            R.id.tvSkip -> onSkipButtonClicked()
            R.id.btnSubmit -> onButtonClicked()
            R.id.etLocation -> viewModel?.getLocations()
        }
    }

    private fun onClickSelectStudio() {
        val bundle = Bundle()
        // Passes the flag on under the same key, so the destination reads it the way this fragment
        // does.
        bundle.putBoolean(KEY_IS_COMING_FROM_FINDSENSOR, isComingFromOnBoarding)
        findNavController().navigate(
            R.id.selectStudioFragment,
            bundle
        )
    }

    private fun onSkipButtonClicked() {
        // The label is compared with string resources, so if the label text changes, this branch
        // no longer matches.
        val tvSkip = tvSkip.text
        when {
            tvSkip == getString(R.string.text_skip) -> {
                // No code clicked.

                skipStudioCode()
            }
            tvSkip == getString(R.string.text_try_again) -> {
                // Try different code clicked.

                tryAgainStudioCodeClicked()
            }
        }
    }

    private fun skipStudioCode() {
        // In onboarding the view model handles the skip and answers through
        // afterSkipJoinStudioSuccess; otherwise the activity closes at once.
        if (isComingFromOnBoarding) {
            viewModel?.skipStudioCode()
        } else {
            setResultOkAndCloseActivity()
        }
    }

    private fun onButtonClicked() {
        val btnSubmit = btnSubmit.text
        // Submit verifies the typed code, Continue joins with it, and Try again resets the screen;
        // any other label does nothing.
        when {
            btnSubmit == getString(R.string.text_try_again) -> {
                // Try different code clicked.
                tryAgainStudioCodeClicked()
            }
            btnSubmit == getString(R.string.text_submit) -> {
                // Submit clicked.

                viewModel?.verifyStudioCode(etMembershipCode.text.toString())
            }
            btnSubmit == getString(R.string.text_continue) -> {
                // Continue clicked.

                viewModel?.joinStudioCode(etMembershipCode.text.toString())
            }
        }
    }

    /**
     * Returns to the code-entry step with an empty field. It is reached from either Try again
     * label and from a back press while the gym info is shown.
     */
    private fun tryAgainStudioCodeClicked() {
        // Try different code clicked.

        tvErrorMessage.hide()

        btnSubmit.setText(R.string.text_submit)
        tvSkip.setText(R.string.text_skip)

        etMembershipCode.setText("")
        etMembershipCode.requestFocus()

        llInputLayout.show()
        clGymInfo.hide()
    }

    /**
    * Email missing observable callback.
    */
    override fun showEmailMissingError() {
        showToast(getString(R.string.text_email_missing))
    }

    /**
     * Invalid studio code observable callback.
     */
    override fun showInvalidStudioCodeError() {
        // The input stays visible and the button becomes Try again. The next click resets the
        // screen, or the next keystroke turns the button back into Submit.
        tvErrorMessage.show()

        btnSubmit.setText(R.string.text_try_again)

        etMembershipCode.setCompoundDrawablesWithIntrinsicBounds(
            0,
            0,
            0,
            0
        )
    }

    /**
     * Error observable callback.
     */
    override fun showError(errorMessageId: Int) {
        // Replaces any open dialog with a single-button error dialog that can be cancelled.
        dismissDialog()

        mDialog = SingleButtonDialog.SingleButtonDialogBuilder(requireContext())
            .setMessage(errorMessageId)
            .setPositiveListener(getString(R.string.text_ok), null)
            .setCancelable(true)
            .show()
    }

    /**
     * Verify studio code observable callback.
     */
    override fun afterVerifyStudioCodeSuccess(studio: Studio) {
        // Switches to the confirmation step: the input is hidden, the button continues, and the
        // skip label offers Try again.
        llInputLayout.hide()
        clGymInfo.show()

        btnSubmit.setText(R.string.text_continue)
        tvSkip.setText(R.string.text_try_again)
        ivGymLogo.loadGymLogo(studio.logo_thumb)
        if (studio.isLocationEnabled) {
            llSelectLocation.show()
            // Clears any location text left from an earlier verified studio.
            etLocation.setText("")
        } else {
            llSelectLocation.hide()
        }
        tvGymNameAndLoction.text = studio.gymNameAndAddress
    }

    /**
     * Join studio code observable callback.
     */
    override fun afterSkipJoinStudioSuccess(userData: UserData) {
        navigateOntoNextScreen(true)
    }

    override fun showLocationSelectDialog(
        mLocationList: ArrayList<Location>,
        mLocationNameList: Array<String>,
        studio: Studio
    ) {
        dismissDialog()
        // The chosen index looks up mLocationList, so that list and mLocationNameList must have
        // the same order and length.
        mDialog = SingleChoiceItemsDialog().showSingleSelectionDialog(requireContext(),
            studio.studioName,
            etLocation.text.toString().trim(),
            mLocationNameList, object : SingleChoiceItemsDialog.OnSingleChoiceItemsCallback {
                override fun onValueSelect(`val`: Int, text: String) {
                    viewModel?.setSelectedLocation(mLocationList.get(`val`))
                    etLocation.setText(text)
                }

                override fun onCancelClick() {}

            })
    }

    override fun afterJoinStudioSuccess(userData: UserData) {
        navigateOntoNextScreen(false)
    }

    /**
     * isSkip chooses which of the two find-device actions is used. Outside onboarding, a deeplink
     * extra set to true on the host intent also starts HomeActivity before the activity closes.
     */
    private fun navigateOntoNextScreen(isSkip: Boolean) {
        if (isComingFromOnBoarding) {
            val bundle = bundleOf(
                "isComingOnBoarding" to true
            )
            when {
                isSkip -> findNavController().navigate(
                    R.id.action_studioCodeFragment_to_findDeviceFragment,
                    bundle
                )
                else -> findNavController().navigate(
                    R.id.action_studioCodeFragment_to_findDeviceFragment_with_pop,
                    bundle
                )
            }
        } else {
            if ((lifecycleActivity?.intent?.getBooleanExtra(
                    ControllerActivity.KEY_DEEPLINK,
                    false
                )) == true
            ) {
                HomeActivity.start(requireContext())
            }
            setResultOkAndCloseActivity()
        }
    }

    private fun dismissDialog() {
        // The dialog is dismissed only while showing; the reference is kept afterwards.
        if (mDialog != null && mDialog!!.isShowing) {
            mDialog!!.dismiss()
        }
    }

    /**
     * Invoked when back button is clicked from toolbar or when device's back button is clicked
     *
     * @return `true` if back press is allowed, `false` otherwise
     */
    override fun isBackPressAllowedFromFragment(): Boolean {
        // While the gym info is shown, back returns to code entry and consumes the press, so a
        // second back is needed to leave.
        if (clGymInfo.visibility == View.VISIBLE) {
            tryAgainStudioCodeClicked()
            return false
        }
        return true
    }
}
