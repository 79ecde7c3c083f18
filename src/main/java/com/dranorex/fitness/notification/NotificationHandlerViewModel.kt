/*
 * Decides where a tapped notification leads. checkUserSession loads user data and paired devices
 * on the IO dispatcher, then switches to the main thread to pick one outcome: handle the intent,
 * go to onboarding, or go to login. checkInApprovedStudiosBeforeRedirect looks for the studio
 * among the user's approved studios and navigates at once if it is there. Otherwise it refreshes
 * user data through the repository and navigates on success, or offers a retry on failure. Every
 * UI call goes through the nullable observer, so the observer must be attached before these calls
 * for anything to appear.
 */
package com.dranorex.fitness.notification

import android.content.Intent
import androidx.lifecycle.viewModelScope
import com.dranorex.fitness.base.view.BaseView
import com.dranorex.fitness.base.viewmodel.BaseViewModel
import com.dranorex.fitness.data.ApiResponseListener
import com.dranorex.fitness.data.retrofit.ApiError
import com.dranorex.fitness.data.retrofit.ApiResponse
import com.dranorex.fitness.repository.notification.NotificationRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class NotificationHandlerViewModel(repository: NotificationRepository) : BaseViewModel<NotificationRepository>(repository) {
    companion object {
        /**
         * Only these two strings trigger navigation in navigateToScreenOnNavigationType; any other
         * value is silently ignored.
         */
        const val NAVIGATION_ONDEMAND_LIST = "NAVIGATION_ONDEMAND_LIST"
        const val NAVIGATION_UPCOMING_LIST = "NAVIGATION_UPCOMING_LIST"
    }

    /**
     * Every use goes through a safe call, so results that arrive after detachObserver are dropped
     * instead of reaching a view that is gone.
     */
    private var mObserver: NotificationHandlerViewModelObserver? = null

    fun attachObserver(observer: NotificationHandlerViewModelObserver) {
        mObserver = observer
    }

    fun readNotification(notificationId: String) {
        repository.readNotification(notificationId)
    }

    fun checkUserSession(intent: Intent) {
        mObserver?.showProgressBar()
        viewModelScope.launch(Dispatchers.IO) {
            val userData = getUserData()
            val pairedDevices = getPairedDevices()
            withContext(Dispatchers.Main) {
                // A null user or a null or empty token goes to login before onboarding is checked;
                // for example, an access_token of "" calls redirectToLoginScreen.
                if (userData != null && !userData.access_token.isNullOrEmpty()) {
                    if (userData.isOnBoardingCompleted(pairedDevices)) {
                        mObserver?.handleIntent(intent)
                    } else
                        mObserver?.navigateToOnBoardingScreen()

                } else mObserver?.redirectToLoginScreen()
            }
        }
    }


    /*
     * Navigate directly if the studio is among the user's approved studios, otherwise refresh the user data first...
     */
    fun checkInApprovedStudiosBeforeRedirect(studioId: String?, navigationType: String) {
        //If no Data then case will handle in navigateToScreenOnNavigationType() Function....
        if (studioId.isNullOrEmpty()) {
            // A null or empty id skips the lookup and is passed as is to the navigation callback.
            navigateToScreenOnNavigationType(studioId, navigationType)
            return
        }
        viewModelScope.launch(Dispatchers.IO) {
            val data = getUserData()
            val approvedStudios = data?.approvedStudios
            if (!approvedStudios.isNullOrEmpty()) {
                // The match is by gym_id equality, and the first matching studio is taken.
                val studio = approvedStudios.firstOrNull { it.gym_id == studioId }
                if (studio != null) {
                    withContext(Dispatchers.Main) {
                        navigateToScreenOnNavigationType(studioId, navigationType)
                    }
                    // Returning here skips the refresh fallback below.
                    return@launch
                }
            }
            // This is reached when there is no user data, the approved list is empty, or no studio
            // matches.
            withContext(Dispatchers.Main) {
                goForRefreshUserData(studioId, navigationType)
            }
        }
    }

    /*
    * Select and navigate to specific screen according to @param[navigationType]...
    * */
    private fun navigateToScreenOnNavigationType(studioId: String?, navigationType: String) {
        when (navigationType) {
            NAVIGATION_ONDEMAND_LIST -> mObserver?.navigateToOnDemandActivitiesListScreen(studioId)
            NAVIGATION_UPCOMING_LIST -> mObserver?.navigateToUpcomingActivitiesListScreen(studioId)
        }
    }


    /*
    * Refresh UserData, then navigate; on failure offer a retry...
    * */
    private fun goForRefreshUserData(studioId: String?, navigationType: String) {
        mObserver?.showProgressBar()
        // Both callbacks hide the progress bar before they make any further observer call.
        repository.refreshUserData(object : ApiResponseListener {
            override fun onApiSuccess(apiResponse: ApiResponse) {
                mObserver?.hideProgressbar()
                navigateToScreenOnNavigationType(studioId, navigationType)
            }

            override fun onApiFailure(apiError: ApiError) {
                mObserver?.hideProgressbar()
                mObserver?.handleApiErrorWithRetry(apiError, true, object : BaseView.OnErrorCallback {
                    override fun onErrorClick() {
                        // Retrying re-enters this method with the same arguments, so the progress
                        // bar shows again. Each new failure offers another retry, with no limit.
                        goForRefreshUserData(studioId, navigationType)
                    }

                })
            }
        })
    }

    /**
     * After this, every observer call becomes a no-op, including calls from coroutines or API
     * callbacks that are still running.
     */
    fun detachObserver() {
        mObserver = null
    }

}
