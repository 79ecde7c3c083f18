/*
 * Host callbacks for a Facebook sign-in: loading show and hide, and the final outcome.
 */
package com.dranorex.fitness.facebook

interface FacebookSignInCallback {
    fun showFacebookLoading()
    fun hideFacebookLoading(isAfterSuccess: Boolean)
    fun onSuccess(facebookUser: FacebookUser?)
    fun onCancel()
    fun onError(e: Exception?)
}
