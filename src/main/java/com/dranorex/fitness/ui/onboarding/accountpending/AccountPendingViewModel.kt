/*
 * Drives an account-pending onboarding screen from the user's white-label account status. Each
 * status update passes through setUIAccordingToAccountStatus, which tells the attached observer
 * which view to show, shows a toast when the status moves from one step to the next, and schedules
 * a repeat refresh until the status is COMPLETED. Repository calls report back through
 * ApiResponseListener callbacks that toggle the loader and then either feed new user data back
 * into that method or pass errors to the observer. mUserData and mStudio must be loaded (through
 * checkAndSetData) before navigation or button handling does anything.
 */
package com.dranorex.fitness.ui.onboarding.accountpending

import androidx.lifecycle.viewModelScope
import com.dranorex.fitness.R
import com.dranorex.fitness.base.viewmodel.BaseViewModel
import com.dranorex.fitness.constant.AccountStatusForWhiteLabel
import com.dranorex.fitness.data.ApiResponseListener
import com.dranorex.fitness.data.entity.UserData
import com.dranorex.fitness.data.entity.booking.BookActivityResponse
import com.dranorex.fitness.data.entity.studio.Studio
import com.dranorex.fitness.data.retrofit.ApiError
import com.dranorex.fitness.data.retrofit.ApiResponse
import com.dranorex.fitness.repository.onboarding.userinfo.UserInfoRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AccountPendingViewModel(repository: UserInfoRepository) : BaseViewModel<UserInfoRepository>(repository) {

    /**
     * Status from the previous update, compared with the new one to choose a toast; it is null
     * before the first update, so no toast is shown then.
     */
    private var previousAccountStatus: AccountStatusForWhiteLabel? = null

    /**
     * At most one pending refresh is tracked here, so a new schedule cancels the old one.
     */
    private var refreshUserDataJob: Job? = null
    private var mUserData: UserData? = null

    /**
     * Every UI call goes through a null-safe call on this field, so while detached the status
     * logic still runs but nothing is shown.
     */
    var mObserver: AccountPendingViewModelObserver? = null
    var mStudio: Studio? = null

    fun attachObserver(observer: AccountPendingViewModelObserver) {
        mObserver = observer
    }

    fun detachObserver() {
        mObserver = null
    }

    /**
     * Loads user data on the IO dispatcher, then switches to Main for all observer calls; a null
     * result leaves the screen unchanged.
     */
    fun checkAndSetData(isWithNavigation: Boolean) {
        viewModelScope.launch(Dispatchers.IO) {
            val userData = getUserData()
            if (userData != null) {
                mStudio = userData.getFirstIndexStudio()

                withContext(Dispatchers.Main) {
                    mStudio?.let { studio ->
                        mObserver?.setStudioInfo(studio)
                    }

                    // Must run before navigateToRespectiveState, because it stores the mUserData
                    // that navigation reads.
                    setUIAccordingToAccountStatus(userData)

                    if (isWithNavigation) {
                        navigateToRespectiveState()
                    }
                }
            }
        }
    }

    /**
     * Also the callback target for token generation and polling, so each new status reschedules
     * the poll until it reaches COMPLETED.
     */
    fun setUIAccordingToAccountStatus(userData: UserData) {
        mUserData = userData

        val accountStatus = userData.getAccountStatusForWhiteLabel()
        when (accountStatus) {
            AccountStatusForWhiteLabel.CREATE_ACCOUNT_ON_MB -> mObserver?.showCreateAccountOnMindBodyView()

            AccountStatusForWhiteLabel.CREATE_ACCOUNT_ON_MT -> mObserver?.showCreateAccountOnMarianaTekView()

            AccountStatusForWhiteLabel.LOGIN_ON_MT -> {
                // Example: CREATE_ACCOUNT_ON_MT followed by LOGIN_ON_MT shows the account-created
                // toast and then the login view; LOGIN_ON_MT seen twice shows only the view.
                if (previousAccountStatus == AccountStatusForWhiteLabel.CREATE_ACCOUNT_ON_MT) {
                    mObserver?.showToast(R.string.text_account_created_successfully)
                }

                mObserver?.showLoginOnMarianaTekView()
            }

            AccountStatusForWhiteLabel.COMPLETED -> {
                // The toast depends on the step just left: either create-account status gives the
                // account-created text, LOGIN_ON_MT gives the logged-in text.
                previousAccountStatus?.let { previousAccountStatus ->
                    when (previousAccountStatus) {
                        AccountStatusForWhiteLabel.CREATE_ACCOUNT_ON_MB,
                        AccountStatusForWhiteLabel.CREATE_ACCOUNT_ON_MT -> {
                            mObserver?.showToast(R.string.text_account_created_successfully)
                        }

                        AccountStatusForWhiteLabel.LOGIN_ON_MT -> {
                            mObserver?.showToast(R.string.text_logged_in_successfully)
                        }

                        else -> {
                            // Do not do anything
                        }
                    }
                }

                mObserver?.afterAccountSetupSuccess(userData)
            }
        }

        // Updated after the toast checks so they compare against the status before this update.
        previousAccountStatus = accountStatus

        if (accountStatus != AccountStatusForWhiteLabel.COMPLETED) {
            goForRefreshUserData()
        }
    }

    /**
     * Does nothing until setUIAccordingToAccountStatus has stored user data; the two
     * create-account cases also need a studio with a non-null site_url.
     */
    fun navigateToRespectiveState() {
        mUserData?.let { userData ->
            when (userData.getAccountStatusForWhiteLabel()) {
                AccountStatusForWhiteLabel.CREATE_ACCOUNT_ON_MB -> {
                    mStudio?.site_url?.let { siteUrl ->
                        mObserver?.navigateToCreateAccountOnMindBody(siteUrl)
                    }
                }

                AccountStatusForWhiteLabel.CREATE_ACCOUNT_ON_MT -> {
                    mStudio?.site_url?.let { siteUrl ->
                        mObserver?.navigateToCreateAccountOnMarianaTek(siteUrl)
                    }
                }

                AccountStatusForWhiteLabel.LOGIN_ON_MT -> getMarianaTekLoginDetails()

                AccountStatusForWhiteLabel.COMPLETED -> mObserver?.afterAccountSetupSuccess(userData)
            }
        }
    }

    /**
     * The create path asks the repository to check the third-party account and, on success,
     * reloads user data and navigates; the other path only navigates with the data already held.
     */
    fun createAccountOrLoginButtonClicked(isForCreateAccount: Boolean) {
        if (mStudio == null) {
            return
        }

        if (isForCreateAccount) {
            mObserver?.showLoader()

            repository.checkUserAccountOnThirdParty(
                mStudio!!,
                object : ApiResponseListener {
                    override fun onApiSuccess(apiResponse: ApiResponse) {
                        mObserver?.hideLoader()

                        checkAndSetData(true)
                    }

                    override fun onApiFailure(apiError: ApiError) {
                        mObserver?.hideLoader()
                        mObserver?.handleApiError(apiError)
                    }
                }
            )
        } else {
            navigateToRespectiveState()
        }
    }

    /**
     * The response is converted to BookActivityResponse and handed to the observer to open the
     * login flow.
     */
    fun getMarianaTekLoginDetails() {
        if (mStudio == null) {
            return
        }

        mObserver?.showLoader()

        repository.getMarianaTekLoginRedirectDetail(
            mStudio!!,
            object : ApiResponseListener {
                override fun onApiSuccess(apiResponse: ApiResponse) {
                    mObserver?.hideLoader()

                    mObserver?.navigateToLoginOnMarianaTek(
                        apiResponse.toResponseModel(BookActivityResponse::class.java)
                    )
                }

                override fun onApiFailure(apiError: ApiError) {
                    mObserver?.hideLoader()
                    mObserver?.handleApiError(apiError)
                }
            }
        )
    }

    fun generateMarianaTekAccessToken(bookActivityResponse: BookActivityResponse) {
        // The passed object is changed in place before it is sent, so the caller's instance keeps
        // is_credit_required set to false.
        bookActivityResponse.is_credit_required = false

        mObserver?.showLoader()

        repository.generateMarianaTekAccessToken(
            bookActivityResponse,
            object : ApiResponseListener {
                override fun onApiSuccess(apiResponse: ApiResponse) {
                    mObserver?.hideLoader()

                    setUIAccordingToAccountStatus(userData = apiResponse.toResponseModel(UserData::class.java))
                }

                override fun onApiFailure(error: ApiError) {
                    mObserver?.hideLoader()

                    // Status codes 401 and 900 go to the shared error display; any other failure
                    // shows the error message in a dialog.
                    if (error.statusCode == 401 || error.statusCode == 900) {
                        displayCommonApiError(error, mObserver)
                    } else {
                        mObserver?.showDialog(error.message)
                    }
                }
            }
        )
    }

    /**
     * Waits REFRESH_USER_DATA_INTERVAL on IO, then calls the repository on Main. Success goes back
     * through setUIAccordingToAccountStatus, which schedules the next refresh unless COMPLETED. A
     * 401 failure clears the session and stops polling, and any other failure retries after
     * another full interval.
     */
    fun goForRefreshUserData() {
        refreshUserDataJob?.cancel()

        refreshUserDataJob = viewModelScope.launch(Dispatchers.IO) {
            delay(REFRESH_USER_DATA_INTERVAL)

            withContext(Dispatchers.Main) {
                repository.refreshUserData(object : ApiResponseListener {
                    override fun onApiSuccess(apiResponse: ApiResponse) {
                        setUIAccordingToAccountStatus(apiResponse.toResponseModel(UserData::class.java))
                    }

                    override fun onApiFailure(apiError: ApiError) {
                        if (apiError.statusCode == 401) {
                            clearUserSession()
                        } else {
                            goForRefreshUserData()
                        }
                    }
                })
            }
        }
    }

    override fun onCleared() {
        // Cancels a refresh that is still waiting on its delay so no poll starts after the
        // ViewModel is gone.
        refreshUserDataJob?.cancel()

        super.onCleared()
    }

    companion object {
        /**
         * Milliseconds for delay, so each refresh happens 30 seconds after it is scheduled.
         */
        private const val REFRESH_USER_DATA_INTERVAL = 30_000L
    }
}
