package com.dranorex.fitness.base.view

import com.dranorex.fitness.data.retrofit.ApiError

/**
 * What every screen offers its view model: loaders, errors, toasts and the session.
 */
interface BaseView {

    fun showLoader()

    fun hideLoader()

    fun displayError(message: String)

    fun displayErrorWithRetry(message: String, callback: OnErrorCallback)

    fun displayErrorWithRetry(messageResId: Int, callback: OnErrorCallback)

    /**
     * A 401 ends the session unless isCheckSessionExpired is false.
     */
    fun handleApiError(apiError: ApiError, isCheckSessionExpired: Boolean = true)

    fun handleApiErrorWithRetry(apiError: ApiError, isCheckSessionExpired: Boolean, onErrorCallback: OnErrorCallback)

    fun showToast(message: String)

    fun showToast(resId: Int)

    /**
     * An empty message shows the text of resId.
     */
    fun showToast(message: String, resId: Int)

    fun isNetworkConnected(): Boolean

    fun clearDataAndNavigateToLoginScreen()

    fun dismissSnackbar()

    fun showCreateAccountOnThirdPartyError(message: String?, siteUrl: String?, callback: CreateAccountOnThirdPartyCallback)

    interface OnErrorCallback {
        fun onErrorClick()
    }

    interface CreateAccountOnThirdPartyCallback {
        fun onCancelCreateAccountClick()
    }
}
