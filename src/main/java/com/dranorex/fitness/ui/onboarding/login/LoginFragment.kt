/*
 * Collects email and password into a LoginFormModel, revalidates it through LoginFragmentViewModel
 * on every edit, and asks the view model to log in when the login button is pressed. The fragment
 * implements LoginViewModelObserver, so the view model calls back into it to enable or disable the
 * button, show a 401 message, or hand the returned UserData to OnboardingNavigationController. The
 * view model and observer link are set up in attachComponent and released in detachComponent. A
 * show/hide toggle swaps the password field between asterisk masking and plain text.
 */
package com.dranorex.fitness.ui.onboarding.login

import android.os.Bundle
import android.text.method.HideReturnsTransformationMethod
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import com.dranorex.fitness.R
import com.dranorex.fitness.base.view.BaseFragment
import com.dranorex.fitness.base.viewmodel.ViewModelProviderFactory
import com.dranorex.fitness.data.entity.UserData
import com.dranorex.fitness.data.entity.login.LoginFormModel
import com.dranorex.fitness.extention.getColorCompat
import com.dranorex.fitness.extention.hide
import com.dranorex.fitness.extention.onChangeEmail
import com.dranorex.fitness.extention.onChangePassword
import com.dranorex.fitness.extention.show
import com.dranorex.fitness.ui.onboarding.OnboardingNavigationController
import com.dranorex.fitness.utill.AsteriskPasswordTransformationMethod
import com.dranorex.fitness.utill.DeviceUtil

class LoginFragment : BaseFragment<LoginFragmentViewModel>(), View.OnClickListener,
    LoginViewModelObserver {

    /**
     * Read from the "isFromSignUp" argument and stays false when there are no arguments; it picks
     * which screen id is passed on after a successful login.
     */
    private var isFromSignUp: Boolean = false
    /**
     * Assigned in initView before any listener that reads it is registered, so the listeners and
     * loginClicked never see it uninitialised.
     */
    private lateinit var loginFormModel: LoginFormModel

    private var onboardingNavigationController: OnboardingNavigationController? = null

    companion object {
        val TAG: String = LoginFragment::class.java.simpleName
    }

    /**
     * One-shot flag set by showHidePass: the next validateForm call skips hiding the error message
     * and resets the flag instead.
     */
    private var isShowHidePasswordClicked = false

    override fun getLayout(): Int {
        return R.layout.fragment_login
    }

    override fun isHideKeyBoardOnOutSideTouch(): Boolean {
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            // Same key that LoginFragmentArgs.toBundle writes.
            isFromSignUp = requireArguments().getBoolean("isFromSignUp", false)
        }
    }

    override fun attachComponent() {
        super.attachComponent()
        viewModel = ViewModelProvider(
            this,
            ViewModelProviderFactory()
        ).get(LoginFragmentViewModel::class.java)
        // Stays null until this runs, in which case afterLoginSuccess does nothing.
        onboardingNavigationController =
            OnboardingNavigationController(requireActivity(), findNavController())
        // Paired with detachObserver in detachComponent; until then the view model's callbacks
        // reach this fragment.
        viewModel?.attachObserver(this)
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        setToolbarVisibility(true)
        // A fresh model each time the view is built, so input from an earlier view is not carried
        // over.
        loginFormModel = LoginFormModel()
        // Each email change updates the model and revalidates, which enables or disables the login
        // button.
        requireView().findViewById<EditText>(R.id.etEmail).onChangeEmail {
            loginFormModel.email = it
            validateForm()
        }

        requireView().findViewById<EditText>(R.id.etPassword).onChangePassword {
            loginFormModel.password = it
            validateForm()
        }

        // The field starts masked; showHidePass swaps this for plain text and back.
        requireView().findViewById<EditText>(R.id.etPassword).transformationMethod =
            AsteriskPasswordTransformationMethod()

        requireView().findViewById<TextView>(R.id.tvShowHidePass).setOnClickListener(this)

        requireView().findViewById<Button>(R.id.btnLogin).setOnClickListener(this)

        requireView().findViewById<TextView>(R.id.tvForgotPassword).setOnClickListener(this)
    }

    /**
     * On each edit the error message is hidden, except on the first call after a toggle, which
     * only clears the flag; then the view model checks the model and answers through
     * enableDisableLoginButton.
     */
    private fun validateForm() {
        if (!isShowHidePasswordClicked) {
            requireView().findViewById<TextView>(R.id.tvErrorMessage).hide()
        } else {
            isShowHidePasswordClicked = false
        }
        viewModel?.validateForm(loginFormModel)
    }

    override fun onClick(v: View?) {
        // Dispatches on the ids of the three views registered in initView; any other id falls
        // through with no action.
        when (v!!.id) {
            R.id.btnLogin -> {
                loginClicked()
            }
            R.id.tvShowHidePass -> {
                showHidePass()
            }
            R.id.tvForgotPassword -> {
                findNavController().navigate(R.id.action_loginFragment_to_forgotPasswordFragment)
            }
        }
    }

    private fun loginClicked() {
        // The device id is filled in only when submitting, not during validation.
        loginFormModel.deviceId = DeviceUtil.getUniqueID()
        viewModel?.goForLogin(loginFormModel)
    }

    /**
     * Called by the view model on API success; signUpFragment is passed when the screen was opened
     * from sign-up, otherwise loginFragment.
     */
    override fun afterLoginSuccess(userData: UserData) {
        onboardingNavigationController?.navigateToRespectiveScreens(
            userData,
            TAG,
            if (isFromSignUp) R.id.signUpFragment else R.id.loginFragment
        )
    }

    /**
     * Used for 401 responses; the message stays visible until the next edit that is not preceded
     * by a toggle.
     */
    override fun showLoginUnauthorizedError(errorMessage: String) {
        requireView().findViewById<TextView>(R.id.tvErrorMessage).show()
        requireView().findViewById<TextView>(R.id.tvErrorMessage).text = errorMessage
    }

    override fun enableDisableLoginButton(isEnable: Boolean) {
        requireView().findViewById<Button>(R.id.btnLogin).isEnabled = isEnable
    }

    /**
     * The toggle's own label is the state: if it reads text_show, the password is revealed, the
     * label becomes text_hide in grey with the hide icon; otherwise the label goes back to
     * text_show and asterisk masking returns. Example: label "show" → click → plain text and
     * "hide"; click again → asterisks and "show".
     */
    private fun showHidePass() {
        isShowHidePasswordClicked = true
        if (requireView().findViewById<TextView>(R.id.tvShowHidePass).text.toString() == getString(
                R.string.text_show
            )
        ) {
            requireView().findViewById<TextView>(R.id.tvShowHidePass).setText(R.string.text_hide)
            requireView().findViewById<TextView>(R.id.tvShowHidePass).setTextColor(
                getColorCompat(
                    requireContext(),
                    R.color.color_CDCCCC
                )
            )
            requireView().findViewById<TextView>(R.id.tvShowHidePass)
                .setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_hide_pass, 0, 0, 0)
            requireView().findViewById<EditText>(R.id.etPassword).transformationMethod =
                HideReturnsTransformationMethod.getInstance()
        } else {
            requireView().findViewById<TextView>(R.id.tvShowHidePass).setText(R.string.text_show)
            requireView().findViewById<TextView>(R.id.tvShowHidePass).setTextColor(
                getColorCompat(requireContext(), R.color.primaryTextColor)
            )
            requireView().findViewById<TextView>(R.id.tvShowHidePass)
                .setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_show_pass, 0, 0, 0)
            requireView().findViewById<EditText>(R.id.etPassword).transformationMethod =
                AsteriskPasswordTransformationMethod()
        }
        // For setting Cursor On Last Char
        requireView().findViewById<EditText>(R.id.etPassword).setSelection(
            requireView().findViewById<EditText>(R.id.etPassword).text.toString().length
        )
    }

    /**
     * The observer is cleared before base teardown, so API results arriving later are not
     * delivered to this fragment.
     */
    override fun detachComponent() {
        viewModel?.detachObserver()
        super.detachComponent()
    }
}
