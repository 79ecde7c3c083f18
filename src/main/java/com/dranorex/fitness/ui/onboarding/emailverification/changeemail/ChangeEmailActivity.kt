/*
 * Runs the change-email screen. It creates its view model, registers as that model's observer, and
 * passes typed text and the Continue tap to it. The model calls back to prefill the field, enable
 * or disable the button and report a successful save. The observer is attached in attachComponent
 * and cleared in onDestroy, so any callback that arrives after destruction does nothing.
 */
package com.dranorex.fitness.ui.onboarding.emailverification.changeemail

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.dranorex.fitness.R
import com.dranorex.fitness.base.view.BaseActivity
import com.dranorex.fitness.base.viewmodel.ViewModelProviderFactory
import com.dranorex.fitness.extention.onChangeEmail
import kotlinx.android.synthetic.main.activity_change_email.*

class ChangeEmailActivity :
    BaseActivity<ChangeEmailActivityViewModel>(),
    ChangeEmailActivityViewModelObserver {

    override fun getLayout(): Int =
        R.layout.activity_change_email

    override fun setScreenTitle(title: String?) {}

    override fun attachComponent() {
        super.attachComponent()
        // ViewModelProvider scoped to this activity returns the same instance after a
        // configuration change, so attachObserver has to run again each time to point the model at
        // the new activity.
        viewModel = ViewModelProvider(this, ViewModelProviderFactory())
            .get(ChangeEmailActivityViewModel::class.java)
        viewModel?.attachObserver(this)
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)

        // Every text change revalidates the field, so the Continue button always follows its
        // current content.
        etEmail.onChangeEmail {
            viewModel?.validateForm(it)
        }

        // Loads the stored address in the background; it arrives later through
        // setUserPreviousEmail.
        viewModel?.checkAndSetEmail()

        btnContinue.setOnClickListener {

            viewModel?.setNewEmailAddress(
                etEmail.text.toString().trim()
            )
        }

        ivBack.setOnClickListener {
            finish()
        }
    }

    override fun setUserPreviousEmail(email: String) {
        etEmail.setText(email)
    }

    override fun enableDisableContinueButton(isEnable: Boolean) {
        btnContinue.isEnabled = isEnable
    }

    override fun onNewEmailSavedSuccess() {
        setResultOkAndCloseActivity()
        showToast(
            getString(R.string.text_success_msg_update_email)
        )
    }

    override fun onDestroy() {
        // Cleared before super so the view model, which can outlive this activity, stops holding a
        // reference to it.
        viewModel?.detachObserver()
        super.onDestroy()
    }

    companion object {
        const val REQ_CODE_CHANGE_EMAIL = 1001

        /**
         * mContext must be an Activity or the cast throws. Results come back under
         * REQ_CODE_CHANGE_EMAIL.
         */
        fun startForResult(mContext: Context) {
            (mContext as Activity).startActivityForResult(
                Intent(mContext, ChangeEmailActivity::class.java),
                REQ_CODE_CHANGE_EMAIL
            )
        }

        /**
         * With this overload the result goes to the fragment's onActivityResult, not the host
         * activity's.
         */
        fun startForResult(mFragment: Fragment) {
            mFragment.startActivityForResult(
                Intent(mFragment.requireContext(), ChangeEmailActivity::class.java),
                REQ_CODE_CHANGE_EMAIL
            )
        }
    }
}
