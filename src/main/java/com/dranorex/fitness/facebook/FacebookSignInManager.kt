/*
 * Runs Facebook login for an activity or fragment host and loads the signed-in user's profile into
 * a FacebookUser. login either reuses the current access token or starts the SDK login flow and
 * registers a callback on a CallbackManager. That callback only sees results once the host
 * forwards onActivityResult. An existing token or a successful login leads to getUserInfo, which
 * runs a blocking Graph me request on an IO coroutine and returns to the main thread to report the
 * outcome. job holds that coroutine so cancelRequest can cancel it, and an OAuth error on a reused
 * token clears the token and restarts login.
 */
package com.dranorex.fitness.facebook

import android.app.Activity
import android.content.Intent

import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment

import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FacebookSignInManager {
    /**
     * Read permissions asked for on a fresh login; email may still be missing from the response,
     * so it is read only when present.
     */
    private val PERMISSIONS_LIST: ArrayList<String> = arrayListOf("public_profile", "email")
    private lateinit var callbackManager: CallbackManager
    private lateinit var facebookSignInCallback: FacebookSignInCallback
    /**
     * Replaced on each getUserInfo call, so cancelRequest cancels only the most recent request.
     */
    private var job: CompletableJob? = null

    private val AUTH_EXCEPTION = "OAuthException"
    private val FIELDS = "fields"
    /**
     * The picture field is requested, but the stored URL is built from the id instead.
     */
    private val FIELDS_LIST = "id,first_name,last_name,name,email,gender,picture"
    private val EMAIL = "email"
    private val ID = "id"
    private val FIRST_NAME = "first_name"
    private val LAST_NAME = "last_name"
    private val GENDER = "gender"

    private var activity: Activity? = null
    private var fragment: Fragment? = null

    constructor(activity: Activity) {
        this.activity = activity
    }

    constructor(fragment: Fragment) {
        this.fragment = fragment
    }

    fun login(callback: FacebookSignInCallback) {
        facebookSignInCallback = callback
        // A current token skips the login UI, and true marks it as reused so an OAuth error can
        // trigger a fresh login.
        if (AccessToken.getCurrentAccessToken() != null) {
            getUserInfo(true)
        } else {
            if (activity != null)
                LoginManager.getInstance().logInWithReadPermissions(activity!!, PERMISSIONS_LIST)
            else
                LoginManager.getInstance().logInWithReadPermissions(fragment!!, PERMISSIONS_LIST)

            // A new CallbackManager is created on each fresh login; onActivityResult forwards to
            // the latest one.
            callbackManager = CallbackManager.Factory.create()

            LoginManager.getInstance().registerCallback(callbackManager,
                object : FacebookCallback<LoginResult?> {
                    override fun onSuccess(loginResult: LoginResult?) {
                        getUserInfo(false)
                    }

                    override fun onCancel() {
                        callback.onCancel()

                    }

                    override fun onError(e: FacebookException) {
                        callback.onError(e)
                    }
                })
        }
    }

    private fun getUserInfo(isFromOldAccessToken: Boolean) {
        facebookSignInCallback.showFacebookLoading()

        job = Job()
        job?.let { job ->
            CoroutineScope(Dispatchers.IO + job).launch {
                val request: GraphRequest = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), null)
                request.parameters = bundleOf(FIELDS to FIELDS_LIST)

                val graphResponse = request.executeAndWait()
                val err = graphResponse.error
                val obj = graphResponse.jsonObject
                val facebookUser = FacebookUser()

                // Fields are filled only when there is JSON and no error; otherwise facebookUser
                // stays empty and the error branch below handles the result.
                if (err == null && obj != null) {
                    facebookUser.facebookId = obj.getString(ID)
                    facebookUser.facebookAccessToken = AccessToken.getCurrentAccessToken()?.token
                    facebookUser.firstName = obj.getString(FIRST_NAME)
                    facebookUser.lastName = obj.getString(LAST_NAME)

                    if (obj.has(EMAIL)) {
                        facebookUser.facebookEmail = obj.getString(EMAIL)
                    }

                    if (obj.has(GENDER)) {
                        facebookUser.gender = obj.getString(GENDER)
                    }

                    val jsonObject = obj.getString(ID)
                    facebookUser.profilePictureUrl = getProfileImageUrl(jsonObject)
                }

                // Host callbacks run on the main thread; hideFacebookLoading receives true only
                // when the Graph request had no error.
                withContext(Dispatchers.Main) {
                    facebookSignInCallback.hideFacebookLoading(err == null)
                    if (err != null) {
                        if (isFromOldAccessToken && err.errorType == AUTH_EXCEPTION) {
                            // Stored token is no longer valid: drop it and start a fresh login
                            AccessToken.setCurrentAccessToken(null)
                            LoginManager.getInstance().logOut()
                            login(facebookSignInCallback)
                        } else {
                            // Other errors, including an OAuth error on a token from a fresh
                            // login, go to the host.
                            facebookSignInCallback.onError(err.exception as Exception)
                        }
                    } else {
                        facebookSignInCallback.onSuccess(facebookUser)
                    }
                }
            }
        }
    }

    fun cancelRequest() {
        job?.cancel()
    }

    /**
     * Builds the large picture URL from the Graph id without making a request.
     */
    private fun getProfileImageUrl(id: String): String {
        return "https://graph.facebook.com/$id/picture?type=large"
    }

    /**
     * The host must forward its onActivityResult here. It is ignored if login has not yet created
     * callbackManager, which also happens when login took the stored-token path.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (::callbackManager.isInitialized)
            callbackManager.onActivityResult(requestCode, resultCode, data)
    }
}
