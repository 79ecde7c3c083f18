/*
 * Runs the splash startup sequence. It checks whether the device is rooted, then network and Play
 * services before asking the view for an FCM token. A separate entry point then checks the app
 * version, logs in with any stored access token and routes to the home, onboarding or welcome
 * screen. The view attaches itself as observer, and every UI action goes through that nullable
 * reference. Server calls report through ApiResponseListener callbacks, and each failure that has
 * a message offers a retry of the same step. Nothing in this class starts the version check, so
 * the caller must invoke checkAppType or checkAppVersioning.
 */
package com.dranorex.fitness.ui

import androidx.lifecycle.viewModelScope
import com.dranorex.fitness.R
import com.dranorex.fitness.base.view.BaseView
import com.dranorex.fitness.base.viewmodel.BaseViewModel
import com.dranorex.fitness.config.Config
import com.dranorex.fitness.data.ApiResponseListener
import com.dranorex.fitness.data.entity.AppVersion
import com.dranorex.fitness.data.retrofit.ApiError
import com.dranorex.fitness.data.retrofit.ApiResponse
import com.dranorex.fitness.repository.splash.SplashRepository
import com.dranorex.fitness.ui.onboarding.OnboardingNavigationController
import com.dranorex.fitness.utill.RootUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SplashViewModel(repository: SplashRepository) : BaseViewModel<SplashRepository>(repository) {

    /**
     * Nullable so detachObserver can drop the view; every UI call uses a safe call and does
     * nothing while this is null.
     */
    private var mSplashViewModelObserver: SplashViewModelObserver? = null

    fun attachObserver(observer: SplashViewModelObserver) {
        this.mSplashViewModelObserver = observer
    }

    fun init() {
        // On a rooted device the flow waits for the user's choice, and proceeding continues
        // exactly as the non-rooted branch does.
        if (RootUtil.isDeviceRooted()) {
            mSplashViewModelObserver?.showDeviceRootedAlert(object : RootConfirmationListener {
                override fun onProceed() {
                    registerForFcmToken()
                }

                override fun onExit() {
                    mSplashViewModelObserver?.exit()
                }
            })
        } else {
            registerForFcmToken()
        }
    }

    fun registerForFcmToken() {
        // Without an observer nothing can be shown or fetched, so the whole step is skipped.
        val observer = mSplashViewModelObserver ?: return
        if (!observer.isNetworkConnected()) {
            // The retry calls this method again, so the network check repeats until a connection
            // is found.
            observer.displayErrorWithRetry(R.string.error_internet_not_connected,
                object : BaseView.OnErrorCallback {
                    override fun onErrorClick() {
                        registerForFcmToken()
                    }
                })
            return
        }

        if (!observer.isPlayServiceAvailable()) {
            // Returns with no message or callback, so the flow stops here unless the observer
            // reports the problem itself.
            return
        }
        observer.fetchFcmToken()
    }

    /**
     * Only delegates; no decision based on app type is made here.
     */
    fun checkAppType(onboardingController: OnboardingNavigationController?) {
        checkAppVersioning(onboardingController)
    }

    fun checkAppVersioning(onboardingController: OnboardingNavigationController?) {
        repository.apiCallToGetAppVersioning(object : ApiResponseListener {
            override fun onApiSuccess(apiResponse: ApiResponse) {
                val appVersion = apiResponse.toResponseModel(AppVersion::class.java)
                // Saved before the comparison, so the constants are stored even when an update
                // dialog is shown.
                Config.saveAppConstant(appVersion)

                // Both versions must be at or below 215 to continue. For example, critical 210 and
                // latest 220 show the dialog with isCritical false, while critical 216 makes it
                // true.
                if (appVersion.android_critical_version <= 215 && appVersion.android_latest_version <= 215) {
                    checkForAccessToken(onboardingController)
                } else {
                    val isCritical =
                        appVersion.android_critical_version > 215
                    mSplashViewModelObserver?.showAppUpdateDialog(
                        isCritical,
                        appVersion.android_title,
                        appVersion.android_message
                    )
                }

            }

            override fun onApiFailure(apiError: ApiError) {
                // An error with a null message shows nothing and offers no retry.
                apiError.message?.let {
                    mSplashViewModelObserver?.displayErrorWithRetry(
                        it,
                        object : BaseView.OnErrorCallback {
                            override fun onErrorClick() {
                                checkAppVersioning(onboardingController)
                            }
                        })
                }
            }
        })

    }

    fun checkForAccessToken(onboardingController: OnboardingNavigationController?) {
        // User data is read on the IO dispatcher, and the result moves back to Main before the
        // observer is called.
        viewModelScope.launch(Dispatchers.IO) {
            val userData = getUserData()
            withContext(Dispatchers.Main) {
                val accessToken = userData?.access_token
                // isNullOrEmpty covers missing user data, a null token and an empty token, and all
                // three lead to the welcome screen.
                if (!accessToken.isNullOrEmpty()) {
                    goForAccessTokenLogin(accessToken, onboardingController)
                } else {
                    mSplashViewModelObserver?.openWelcomeScreen()
                }
            }
        }
    }

    private fun goForAccessTokenLogin(accessToken: String, onboardingController: OnboardingNavigationController?) {
        val observer = mSplashViewModelObserver
        // The device id is null when no observer is attached.
        repository.apiCallToAccessTokenLogin(
            accessToken,
            observer?.getUniqueDeviceId(),
            object : ApiResponseListener {
                override fun onApiSuccess(apiResponse: ApiResponse) {
                    handleAccessTokenLoginSuccess(onboardingController)
                }

                override fun onApiFailure(apiError: ApiError) {
                    // Only a 401 clears the session. Other failures keep the token, and the retry
                    // repeats the same login.
                    if (apiError.statusCode == 401) {
                        // Invalid/expired token
                        clearUserSession()
                        mSplashViewModelObserver?.openWelcomeScreen()
                    } else {
                        apiError.message?.let {
                            mSplashViewModelObserver?.displayErrorWithRetry(
                                it,
                                object : BaseView.OnErrorCallback {
                                    override fun onErrorClick() {
                                        goForAccessTokenLogin(accessToken, onboardingController)
                                    }
                                })
                        }
                    }
                }
            }
        )
    }

    private fun handleAccessTokenLoginSuccess(onboardingController: OnboardingNavigationController?) {
        viewModelScope.launch(Dispatchers.IO) {
            val data = getUserData()
            val list = getPairedDevices()

            // A null controller yields null, which fails the == true test below and routes to
            // onboarding.
            val isOnboardingComplete = onboardingController?.isOnBoardingComplete(data, list)

            withContext(Dispatchers.Main) {
                if (isOnboardingComplete == true) {
                    mSplashViewModelObserver?.openHomeScreen()
                } else {
                    mSplashViewModelObserver?.openOnboardingFlow()
                }
            }
        }
    }


    fun detachObserver() {
        this.mSplashViewModelObserver = null
    }
}
