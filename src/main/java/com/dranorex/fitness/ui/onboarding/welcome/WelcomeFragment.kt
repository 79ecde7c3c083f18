/*
 * Runs the first onboarding screen: a looping welcome video, links to the user agreement and
 * privacy policy, and entry points for login, sign-up and Facebook sign-in. The fragment creates
 * WelcomeViewModel in attachComponent and registers itself as its observer, so results come back
 * through BaseView methods and afterFbLoginSuccess until detachComponent unregisters it. A
 * Facebook click goes through FacebookSignInManager, whose callbacks land in onSuccess, onCancel
 * or onError. A successful user is passed to the view model's facebookLogin, and the returned user
 * data goes to OnboardingNavigationController. The view model keeps the video position across
 * pause and resume.
 */
package com.dranorex.fitness.ui.onboarding.welcome

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import com.klinker.android.link_builder.Link
import com.klinker.android.link_builder.LinkBuilder
import com.dranorex.fitness.R
import com.dranorex.fitness.base.view.BaseFragment
import com.dranorex.fitness.base.viewmodel.ViewModelProviderFactory
import com.dranorex.fitness.config.ChangeEnvironmentUtil
import com.dranorex.fitness.data.entity.UserData
import com.dranorex.fitness.facebook.FacebookSignInCallback
import com.dranorex.fitness.facebook.FacebookSignInManager
import com.dranorex.fitness.facebook.FacebookUser
import com.dranorex.fitness.ui.onboarding.OnboardingNavigationController
import com.dranorex.fitness.utill.DeviceUtil
import kotlinx.android.synthetic.main.fragment_welcome.*

class WelcomeFragment : BaseFragment<WelcomeViewModel>(), View.OnClickListener, FacebookSignInCallback,
    WelcomeViewModelObserver {

    private var onboardingNavigationController: OnboardingNavigationController? = null
    private var mChangeEnvironmentUtil: ChangeEnvironmentUtil? = null

    override fun attachComponent() {
        super.attachComponent()

        val factory = ViewModelProviderFactory()
        // ViewModelProvider keeps one WelcomeViewModel for this fragment's scope, so the saved
        // video position outlives a configuration change. The observer is attached immediately so
        // that later login results have somewhere to go.
        viewModel = ViewModelProvider(this, factory).get(WelcomeViewModel::class.java)
        viewModel?.attachObserver(this)

        // Created here because requireActivity and findNavController only work once the fragment
        // is attached.
        onboardingNavigationController = OnboardingNavigationController(requireActivity(), findNavController())
    }

    override fun getLayout(): Int {
        return R.layout.fragment_welcome
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        mChangeEnvironmentUtil = ChangeEnvironmentUtil(requireContext())

        setToolbarVisibility(false)

        setWelcomeVideo()
        btnFacebook.setOnClickListener(this)
        tvLogin.setOnClickListener(this)
        tvSignUp.setOnClickListener(this)
        ivAppLogo.setOnClickListener(this)
        setLinksForAgreementPrivacy()
    }

    private fun setWelcomeVideo() {
        // Refers to the raw video by its numeric resource id under the app's package, a URI form
        // that VideoView can open.
        val uri: Uri = Uri.parse("android.resource://com.dranorex.fitness/" + R.raw.welcome_video)
        videoView.setVideoURI(uri)
        // Restart the video when it ends so it loops
        videoView.setOnCompletionListener {
            videoView.start()
        }
    }

    private fun setLinksForAgreementPrivacy() {

        // Each Link matches its string resource inside the agreement text and opens that page by
        // key. Underlines are turned off so the links keep the text's look.
        val links = mutableListOf<Link>(
            Link(getString(R.string.text_user_agreements)).setOnClickListener {
                showLinkFragmentScreen("terms_and_condition")
            }.setUnderlined(false),
            Link(getString(R.string.text_privacy_policy)).setOnClickListener {
                showLinkFragmentScreen("privacy_policy")
            }.setUnderlined(false)
        )
        LinkBuilder.on(tvUserAgreementsAndPrivacyPolicy).addLinks(links).build()
    }

    override fun onResume() {
        super.onResume()
        // Resumes from the position saved in onPause. On the first show the stored value is 0, so
        // playback starts at the beginning.
        viewModel?.let { videoView.seekTo(it.videoViewStopPosition) }
        videoView.start()
    }

    override fun onPause() {
        super.onPause()
        // Saved before pausing so the next onResume can seek back to the same spot.
        viewModel?.videoViewStopPosition = videoView.currentPosition
        videoView.pause()
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.tvLogin -> onClickLogin()
            R.id.tvSignUp -> onClickSignUp()
            R.id.btnFacebook -> facebookLoginClicked()
            R.id.ivAppLogo -> onAppLogoClick()
        }
    }

    private fun onAppLogoClick() {
        // Gives ChangeEnvironmentUtil a callback. Whatever string it reports back is passed
        // straight to onChangeEnvironmentSuccess.
        mChangeEnvironmentUtil?.onChangeEnvironmentClick(object : ChangeEnvironmentUtil.ChangeEnvironmentUtilCallback {
            override fun onGoForChangeEnvironment(m: String) {
                mChangeEnvironmentUtil?.onChangeEnvironmentSuccess(m)
            }
        })
    }

    private fun onClickLogin() {
        findNavController().navigate(R.id.loginFragment, Bundle(), navOptionsBuilder.build())
    }

    private fun onClickSignUp() {
        findNavController().navigate(R.id.signUpFragment, Bundle(), navOptionsBuilder.build())
    }

    // Created on the first Facebook click that passes the network check, then reused for later
    // clicks.
    private lateinit var facebookSignInManager: FacebookSignInManager

    private fun facebookLoginClicked() {
        // When the check fails, the only feedback is whatever the check itself shows.
        if (checkNetworkConnectedAndShowError()) {
            if (!::facebookSignInManager.isInitialized) {
                facebookSignInManager = FacebookSignInManager(this)
            }
            facebookSignInManager.login(this)
        }
    }

    override fun showFacebookLoading() {
        showLoader()
    }

    override fun hideFacebookLoading(isAfterSuccess: Boolean) {
        // After success the loader stays up, because facebookLogin shows it again and hides it
        // only when the server answers.
        if (!isAfterSuccess) {
            hideLoader()
        }
    }

    override fun onSuccess(facebookUser: FacebookUser?) {
        // A null user is ignored.
        if (facebookUser != null) {
            facebookUser.apply {
                // The device id is stamped onto the user before it is sent to the server.
                deviceId = DeviceUtil.getUniqueID()
            }
            viewModel?.facebookLogin(facebookUser)
        }
    }

    override fun onCancel() {
        // Cancel and error both just re-run the network check, so any message the user sees comes
        // from that check.
        checkNetworkConnectedAndShowError()
    }

    override fun onError(e: Exception?) {
        checkNetworkConnectedAndShowError()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The guard is needed because reading a lateinit field before it is assigned throws.
        // Results that arrive before any Facebook click skip the manager.
        if (::facebookSignInManager.isInitialized)
            facebookSignInManager.onActivityResult(requestCode, resultCode, data)

        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun afterFbLoginSuccess(userData: UserData) {
        // The navigation controller picks the next screen from the returned user data; TAG
        // identifies this fragment as the caller.
        onboardingNavigationController?.navigateToRespectiveScreens(userData, TAG)
    }

    companion object {
        val TAG: String = WelcomeFragment::class.java.simpleName
    }

    override fun detachComponent() {
        // Cleared before super, so view-model callbacks that arrive later find a null observer and
        // are skipped.
        viewModel?.detachObserver()
        super.detachComponent()
    }
}
