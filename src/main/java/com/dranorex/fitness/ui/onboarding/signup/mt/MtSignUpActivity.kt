/*
 * Collects a new account's sign-up details for one studio and passes validation, location loading
 * and submission to a view model, which answers through the observer callbacks in this class. A
 * caller starts it with a parcelable Studio extra and gets the outcome back under REQ_MT_SIGNUP.
 * initView reads that extra, builds the shared form model and attaches field listeners that write
 * into the model and revalidate on each change. The view model answers by toggling the sign-up
 * button, prefilling user data, offering locations and reporting success. The observer is attached
 * in attachComponent and detached in onDestroy.
 */
package com.dranorex.fitness.ui.onboarding.signup.mt

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.method.HideReturnsTransformationMethod
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.dranorex.fitness.R
import com.dranorex.fitness.base.view.BaseActivity
import com.dranorex.fitness.base.viewmodel.ViewModelProviderFactory
import com.dranorex.fitness.data.entity.UserData
import com.dranorex.fitness.data.entity.signup.MtSignUpFormModel
import com.dranorex.fitness.data.entity.studio.Studio
import com.dranorex.fitness.extention.getColorCompat
import com.dranorex.fitness.extention.onChangeEmail
import com.dranorex.fitness.extention.onChangeEmailNonEditable
import com.dranorex.fitness.extention.onChangeNameNonEditable
import com.dranorex.fitness.extention.onChangePassword
import com.dranorex.fitness.extention.loadGymLogo
import com.dranorex.fitness.extention.isPassLength
import com.dranorex.fitness.extention.isPassSpecial
import com.dranorex.fitness.ui.customview.SingleChoiceItemsDialog
import com.dranorex.fitness.utill.AsteriskPasswordTransformationMethod
import kotlinx.android.synthetic.main.activity_mt_sign_up.*
import java.util.Locale

class MtSignUpActivity : BaseActivity<MtSignUpActivityViewModel>(), MtSignUpActivityViewModelObserver,
        View.OnClickListener {
    /**
     * Holds the current location picker so it can be closed before another opens and when the
     * screen is destroyed.
     */
    private var dialog: Dialog? = null
    /**
     * Both lateinit fields are assigned only in initView, and only when the studio extra is
     * present.
     */
    private lateinit var mStudio: Studio
    private lateinit var mMtSignUpFormModel: MtSignUpFormModel

    companion object {
        private const val EXTRA_STUDIO = "extra_studio"
        const val REQ_MT_SIGNUP = 101

        /**
         * The context must be an Activity, because the cast fails otherwise; the result comes back
         * to that activity under REQ_MT_SIGNUP.
         */
        fun startForResult(mContext: Context, studio: Studio) {
            val intent = Intent(mContext, MtSignUpActivity::class.java)
            intent.putExtra(EXTRA_STUDIO, studio)
            (mContext as Activity).startActivityForResult(intent, REQ_MT_SIGNUP)
        }

        /**
         * With this overload, the result is delivered to the fragment rather than to its host
         * activity.
         */
        fun startForResult(mFragment: Fragment, studio: Studio) {
            val intent = Intent(mFragment.requireContext(), MtSignUpActivity::class.java)
            intent.putExtra(EXTRA_STUDIO, studio)
            mFragment.startActivityForResult(intent, REQ_MT_SIGNUP)
        }
    }

    override fun setScreenTitle(title: String?) {
    }

    override fun attachComponent() {
        super.attachComponent()
        viewModel = ViewModelProvider(this, ViewModelProviderFactory()).get(MtSignUpActivityViewModel::class.java)
        // Attaching the observer lets view model callbacks such as enableDisableSignUpButton reach
        // this activity.
        viewModel?.attachObserver(this)
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        // Without the studio extra there is nothing to sign up for, so the screen closes at once.
        if (intent != null && intent.hasExtra(EXTRA_STUDIO)) {
            mStudio = intent.getParcelableExtra<Studio>(EXTRA_STUDIO)!!
            ivGymLogo.loadGymLogo(mStudio.logo_thumb)
            tvCreateAccountMessage.text = String.format(Locale.US, getString(R.string.text_create_an_account_on), mStudio.studioName)
            mMtSignUpFormModel = MtSignUpFormModel()
            mMtSignUpFormModel.mStudio = mStudio
            // Names are trimmed before they are stored, and every edit revalidates the whole form
            // so the button state follows the latest input.
            etFirstName.onChangeNameNonEditable {
                mMtSignUpFormModel.firstName = it.trim()
                validateForm()
            }
            etLastName.onChangeNameNonEditable {
                mMtSignUpFormModel.lastName = it.trim()
                validateForm()
            }
            // The password is stored untrimmed, and its rule checklist is refreshed before the
            // form is revalidated.
            etPassword.onChangePassword {
                mMtSignUpFormModel.password = it
                validatePassword()
                validateForm()
            }
            // The password starts masked; showHidePass switches between this and plain text.
            etPassword.transformationMethod = AsteriskPasswordTransformationMethod()
            tvShowHidePass.setOnClickListener(this)
            btnSignUp.setOnClickListener(this)
            ivBack.setOnClickListener(this)
            etLocation.setOnClickListener(this)
            // The initial load passes false, whereas tapping the location field passes true.
            viewModel?.getLocations(mStudio, false)
            // May call back into setUserData to prefill the name and email fields.
            viewModel?.checkAndSetUserData()
        } else {
            finish()
        }
    }

    private fun validateForm() {
        viewModel?.validateForm(mMtSignUpFormModel)
    }

    override fun setUserData(userData: UserData?) {
        etFirstName.setText(userData?.first_name)
        etLastName.setText(userData?.last_name)
        // A known email gets the non-editable listener and is stored as given; an empty one, or no
        // user data, gets the editable listener and is stored trimmed.
        if (userData?.email.isNullOrEmpty()) {
            etEmail.onChangeEmail {
                mMtSignUpFormModel.email = it.trim()
                validateForm()
            }
        } else {
            etEmail.onChangeEmailNonEditable {
                mMtSignUpFormModel.email = it
                validateForm()
            }
        }
        etEmail.setText(userData?.email)
    }

    override fun afterSignUpSuccess() {
        setResultOkAndCloseActivity()
    }

    override fun getLayout(): Int {
        return R.layout.activity_mt_sign_up
    }

    override fun isHideKeyBoardOnOutSideTouch(): Boolean {
        return true
    }

    override fun enableDisableSignUpButton(isEnable: Boolean) {
        btnSignUp.isEnabled = isEnable
    }

    override fun showLocationList(mLocationList: Array<String>) {
        // Closes any open picker so that only one location dialog is shown at a time; the field's
        // current text is passed as the existing choice.
        dismissDialog()
        dialog = SingleChoiceItemsDialog().showSingleSelectionDialog(this, mStudio.studioName, etLocation.text.toString().trim(), mLocationList, object : SingleChoiceItemsDialog.OnSingleChoiceItemsCallback {
            override fun onValueSelect(value: Int, text: String) {
                // The view model maps the chosen index back to a location ID; if there is no view
                // model, an empty ID is stored.
                mMtSignUpFormModel.locationId = viewModel?.getSelectedLocationId(value) ?: ""
                etLocation.setText(text)
                validateForm()
            }

            override fun onCancelClick() {
            }
        })
    }

    override fun onDestroy() {
        // Detaching before super.onDestroy stops view model callbacks from touching views that are
        // being torn down.
        viewModel?.detachObserver()
        dismissDialog()
        super.onDestroy()
    }

    override fun onClick(v: View?) {
        // The clicked view is assumed non-null; any other view ID is ignored.
        when (v!!.id) {
            R.id.tvShowHidePass -> showHidePass()
            R.id.ivBack -> finish()
            R.id.etLocation -> viewModel?.getLocations(mStudio, true)
            // Success comes back through afterSignUpSuccess, which sets an OK result and closes
            // the screen.
            R.id.btnSignUp -> viewModel?.goForSignUp(mMtSignUpFormModel)
            else -> {
            }
        }
    }

    private fun validatePassword() {
        // Each checkbox reflects one password rule on its own, so the user sees which rule is
        // still unmet.
        ctvCharacterLong.isChecked = mMtSignUpFormModel.password.isPassLength()
        ctvNumberSpecial.isChecked = mMtSignUpFormModel.password.isPassSpecial()
    }

    private fun showHidePass() {
        // The current state is read from the label: a "show" label means the password is masked,
        // so this tap reveals it.
        if (tvShowHidePass.text.toString() == getString(R.string.text_show)) {
            tvShowHidePass.setText(R.string.text_hide)
            tvShowHidePass.setTextColor(getColorCompat(R.color.color_CDCCCC))
            tvShowHidePass.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_hide_pass, 0, 0, 0)
            etPassword.transformationMethod = HideReturnsTransformationMethod.getInstance()
        } else {
            tvShowHidePass.setText(R.string.text_show)
            tvShowHidePass.setTextColor(getColorCompat(R.color.primaryTextColor))
            tvShowHidePass.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_show_pass, 0, 0, 0)
            etPassword.transformationMethod = AsteriskPasswordTransformationMethod()
        }
        // Changing the transformation method can move the cursor, so it is put back at the end;
        // for example, an 8-character password gets selection 8.
        etPassword.setSelection(etPassword.text.toString().length)
    }

    private fun dismissDialog() {
        // The reference is kept after dismissal, so later calls only act if the dialog is still
        // showing.
        dialog?.let { if (dialog!!.isShowing) dialog!!.dismiss() }
    }
}
