/*
 * Runs the email sign-up screen. Text watchers copy the email and password into one
 * SignUpFormModel and ask the view model to validate it after each edit. The view model answers
 * through SignUpViewModelObserver, enabling or disabling the sign-up button and reporting success.
 * A Facebook path creates its sign-in manager on the first tap, forwards activity results to it,
 * and passes the returned user, stamped with a device id, to the same view model. Both paths end
 * in afterSignUpOrFbLoginSuccess, which routes onward through the navigation controller. The
 * observer is attached in attachComponent and detached in detachComponent.
 */
package com.dranorex.fitness.ui.onboarding.signup

import android.app.Activity
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.text.method.HideReturnsTransformationMethod
import android.view.View
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import com.klinker.android.link_builder.Link
import com.klinker.android.link_builder.LinkBuilder
import com.dranorex.fitness.R
import com.dranorex.fitness.base.view.BaseFragment
import com.dranorex.fitness.base.viewmodel.ViewModelProviderFactory
import com.dranorex.fitness.data.entity.UserData
import com.dranorex.fitness.data.entity.signup.SignUpFormModel
import com.dranorex.fitness.extention.getColorCompat
import com.dranorex.fitness.extention.isPassLength
import com.dranorex.fitness.extention.isPassSpecial
import com.dranorex.fitness.extention.onChangeEmail
import com.dranorex.fitness.extention.onChangePassword
import com.dranorex.fitness.facebook.FacebookSignInCallback
import com.dranorex.fitness.facebook.FacebookSignInManager
import com.dranorex.fitness.facebook.FacebookUser
import com.dranorex.fitness.ui.onboarding.OnboardingNavigationController
import com.dranorex.fitness.utill.AsteriskPasswordTransformationMethod
import com.dranorex.fitness.utill.DeviceUtil
import kotlinx.android.synthetic.main.fragment_signup.view.*

class SignUpFragment : BaseFragment<SignUpFragmentViewModel>(), View.OnClickListener,
    FacebookSignInCallback, SignUpViewModelObserver {

    companion object {
        val TAG: String = SignUpFragment::class.java.simpleName
    }

    private lateinit var signUpFormModel: SignUpFormModel
    private lateinit var facebookSignInManager: FacebookSignInManager

    private var onboardingNavigationController: OnboardingNavigationController? = null

    override fun getLayout() = R.layout.fragment_signup

    override fun isHideKeyBoardOnOutSideTouch() = true

    override fun attachComponent() {
        super.attachComponent()

        // The view model must exist before attachObserver below and before any watcher in initView
        // fires; every later use goes through viewModel?.
        viewModel = ViewModelProvider(this, ViewModelProviderFactory()).get(SignUpFragmentViewModel::class.java)

        // Needs the hosting activity and nav controller, so it is built here and used only when a
        // sign-up or Facebook login succeeds.
        onboardingNavigationController = OnboardingNavigationController(requireActivity() as Activity, findNavController())
        viewModel?.attachObserver(this)
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        setToolbarVisibility(true)
        // The form model is recreated on every initView and must exist before the watchers below
        // run, since they write straight into it.
        signUpFormModel = SignUpFormModel()

        requireView().etEmail.onChangeEmail { email ->
            signUpFormModel.email = email
            validateForm()
        }

        requireView().etPassword.onChangePassword { password ->
            signUpFormModel.password = password
            // Updates the two rule checkboxes before validating the whole form, so the checklist
            // tracks each keystroke even while the form stays invalid.
            validatePassword()
            validateForm()
        }

        // The password starts masked, which matches showHidePass reading the "show" label as the
        // masked state.
        requireView().etPassword.transformationMethod = AsteriskPasswordTransformationMethod()

        requireView().tvShowHidePass.setOnClickListener(this)
        requireView().btnSignUp.setOnClickListener(this)
        // onClick has no branch for tvLogin; navigation to login comes from the link attached in
        // setLinkForLogin.
        requireView().tvLogin.setOnClickListener(this)
        requireView().btnFacebook.setOnClickListener(this)

        setLinkForLogin()
    }

    private fun validateForm() {
        viewModel?.validateForm(signUpFormModel)
    }

    private fun validatePassword() {
        // Each checkbox reflects one rule on its own, so one can be checked while the other is
        // not.
        requireView().ctvCharacterLong.isChecked = signUpFormModel.password.isPassLength()
        requireView().ctvNumberSpecial.isChecked = signUpFormModel.password.isPassSpecial()
    }

    private fun setLinkForLogin() {
        val link = Link(getString(R.string.text_login))
        link.setUnderlined(false)
        link.typeface = Typeface.createFromAsset(context?.assets, "font/Avenir-Heavy.ttf")
        link.setOnClickListener {
            // Uses the same "isFromSignUp" key that SignUpFragmentDirections writes, so the login
            // screen can tell it was opened from here.
            val argument = bundleOf("isFromSignUp" to true)
            findNavController().navigate(R.id.action_signUpFragment_to_loginFragment, argument)
        }

        // Turns the text in tvLogin that matches R.string.text_login into the clickable link.
        LinkBuilder.on(requireView().tvLogin).addLink(link).build()
    }

    //******************************************** Facebook Login Start ****************************************************//

    private fun facebookLoginClicked() {
        // When offline, the check shows its own error and no manager is created or used.
        if (checkNetworkConnectedAndShowError()) {
            // Created lazily and then reused, so onActivityResult reaches the same manager that
            // started the login.
            if (!::facebookSignInManager.isInitialized)
                facebookSignInManager = FacebookSignInManager(this)
            facebookSignInManager.login(this)
        }
    }

    override fun showFacebookLoading() {
        showLoader()
    }

    override fun hideFacebookLoading(isAfterSuccess: Boolean) {
        // After a success the loader is left showing; only an unsuccessful attempt hides it here.
        if (!isAfterSuccess)
            hideLoader()
    }

    override fun onSuccess(facebookUser: FacebookUser?) {
        // A null user is ignored without hiding the loader or showing an error.
        if (facebookUser != null) {
            facebookUser.deviceId = DeviceUtil.getUniqueID()
            viewModel?.facebookLogin(facebookUser)
        }
    }

    override fun onCancel() {
        // Cancel and error both only re-run the connectivity check, which shows a message only
        // when there is no network.
        checkNetworkConnectedAndShowError()
    }

    override fun onError(e: Exception?) {
        checkNetworkConnectedAndShowError()
    }

    //******************************************** Facebook Login End ****************************************************//


    //******************************************** SignUp or Facebook Login success callback ****************************************************//
    override fun afterSignUpOrFbLoginSuccess(userData: UserData) {
        onboardingNavigationController?.navigateToRespectiveScreens(userData, TAG)
    }


    //******************************************** SignUp ****************************************************//
    override fun enableDisableSignUpButton(isEnable: Boolean) {
        requireView().btnSignUp.isEnabled = isEnable
    }

    private fun signUpClicked() {
        // The device id is stamped just before submission, as on the Facebook path.
        signUpFormModel.deviceId = DeviceUtil.getUniqueID()
        viewModel?.goForEmailSignUp(signUpFormModel)
    }

    //******************************************** Password visibility toggle ****************************************************//
    private fun showHidePass() {
        // The state is read from the label: "show" means the password is masked, so a tap reveals
        // it and switches the label to "hide". Any other label masks it again.
        if (view?.tvShowHidePass!!.text.toString() == getString(R.string.text_show)) {
            view?.tvShowHidePass!!.setText(R.string.text_hide)
            view?.tvShowHidePass!!.setTextColor(getColorCompat(requireContext(), R.color.color_CDCCCC))
            view?.tvShowHidePass!!.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_hide_pass, 0, 0, 0)
            view?.etPassword!!.transformationMethod = HideReturnsTransformationMethod.getInstance()
        } else {
            view?.tvShowHidePass!!.setText(R.string.text_show)
            view?.tvShowHidePass!!.setTextColor(getColorCompat(requireContext(), R.color.primaryTextColor))
            view?.tvShowHidePass!!.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_show_pass, 0, 0, 0)
            view?.etPassword!!.transformationMethod = AsteriskPasswordTransformationMethod()
        }
        // Swapping the transformation method moves the cursor, so it is put back at the end of the
        // text.
        requireView().etPassword.setSelection(requireView().etPassword.text.toString().length)
    }


    override fun onClick(v: View?) {
        // Ids without a branch, such as tvLogin, do nothing.
        when (v!!.id) {
            R.id.tvShowHidePass -> showHidePass()
            R.id.btnSignUp -> signUpClicked()
            R.id.btnFacebook -> facebookLoginClicked()
        }
    }

    //******************************************** Facebook Activity Result Callback ****************************************************//

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results are forwarded only if a Facebook login was started in this instance; otherwise
        // they go straight to super.
        if (::facebookSignInManager.isInitialized)
            facebookSignInManager.onActivityResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun detachComponent() {
        // Mirrors attachComponent by detaching the observer before the base teardown runs.
        viewModel?.detachObserver()
        super.detachComponent()
    }
}
