/*
 * Forwards skip and link requests to UserInfoRepository, showing the loader through the observer
 * first. Both requests share one response listener, which hides the loader and then either signals
 * success or hands the error to displayCommonApiError. With no observer attached, the calls still
 * reach the repository but every UI update is dropped.
 */
package com.dranorex.fitness.ui.onboarding.linkfacebook

import com.dranorex.fitness.base.viewmodel.BaseViewModel
import com.dranorex.fitness.data.ApiResponseListener
import com.dranorex.fitness.data.retrofit.ApiError
import com.dranorex.fitness.data.retrofit.ApiResponse
import com.dranorex.fitness.facebook.FacebookUser
import com.dranorex.fitness.repository.onboarding.userinfo.UserInfoRepository

class LinkFacebookFragmentViewModel(repository: UserInfoRepository) : BaseViewModel<UserInfoRepository>(repository) {

    /**
     * Set by attachObserver and cleared by detachObserver; all uses are null-safe, so a detached
     * view simply misses updates.
     */
    private var mLinkFacebookViewModelObserver: LinkFacebookViewModelObserver? = null

    fun attachObserver(observer: LinkFacebookViewModelObserver) {
        mLinkFacebookViewModelObserver = observer
    }

    fun detachObserver() {
        mLinkFacebookViewModelObserver = null
    }

    fun skipLinkFacebook() {
        mLinkFacebookViewModelObserver?.showLoader()
        repository.skipLinkFacebook(mSkipOrLinkFacebookApiResponse)
    }

    fun linkFacebook(facebookUser: FacebookUser) {
        mLinkFacebookViewModelObserver?.showLoader()
        repository.linkFacebook(facebookUser, mSkipOrLinkFacebookApiResponse)
    }

    /**
     * One listener serves both requests, so the observer cannot tell a skip success from a link
     * success; both lead to the same navigation.
     */
    private val mSkipOrLinkFacebookApiResponse = object: ApiResponseListener {
        override fun onApiSuccess(apiResponse: ApiResponse) {
            mLinkFacebookViewModelObserver?.hideLoader()
            mLinkFacebookViewModelObserver?.afterSkipOrLinkFacebookSuccess()
        }

        override fun onApiFailure(apiError: ApiError) {
            mLinkFacebookViewModelObserver?.hideLoader()
            displayCommonApiError(apiError, mLinkFacebookViewModelObserver)
        }
    }
}
