/*
 * Runs a web login for a booking. It takes a BookActivityResponse from the launching intent and
 * loads its login_redirection link in a WebView. It then checks each page start and finish for a
 * URL containing the response's redirect_uri. When that URL has non-empty code and state query
 * parameters, both are stored on the response, which goes back into the activity's intent, and the
 * screen closes with an OK result. Missing data or an empty link closes the screen at once.
 */
package com.dranorex.fitness.ui.onboarding.login.mt

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.dranorex.fitness.R
import com.dranorex.fitness.base.view.BaseActivity
import com.dranorex.fitness.base.viewmodel.ViewModelProviderFactory
import com.dranorex.fitness.data.entity.booking.BookActivityResponse
import com.dranorex.fitness.extention.hide
import com.dranorex.fitness.extention.show
import kotlinx.android.synthetic.main.activity_mt_login.*

class MtLoginActivity : BaseActivity<MtLoginActivityViewModel>(), MtLoginActivityViewModelObserver {

    // Set only in initView, before the WebView client that reads it through checkRedirectUri is
    // attached.
    private lateinit var bookingActivityResponse: BookActivityResponse

    companion object {
        /**
         * Request code that callers compare in onActivityResult to recognise this screen's result.
         */
        const val REQ_MT_LOGIN = 100
        private const val EXTRA_ACTIVITY_BOOKING = "extra_activity_booking"

        // Query params
        private const val QUERY_PARAM_CODE = "code"
        private const val QUERY_PARAM_STATE = "state"

        /**
         * The context must be an Activity, because it is cast to one to start this screen for a
         * result.
         */
        fun startForResult(mContext: Context, bookingActivityResponse: BookActivityResponse) {
            val intent = Intent(mContext, MtLoginActivity::class.java)
            intent.putExtra(EXTRA_ACTIVITY_BOOKING, bookingActivityResponse)
            (mContext as Activity).startActivityForResult(intent, REQ_MT_LOGIN)
        }

        /**
         * Starting through the fragment sends the result to that fragment's onActivityResult.
         */
        fun startForResult(mFragment: Fragment, bookingActivityResponse: BookActivityResponse) {
            val intent = Intent(mFragment.requireContext(), MtLoginActivity::class.java)
            intent.putExtra(EXTRA_ACTIVITY_BOOKING, bookingActivityResponse)
            mFragment.startActivityForResult(intent, REQ_MT_LOGIN)
        }

        /**
         * Returns null for a null intent or for an intent without the booking extra.
         */
        fun getBookingActivityData(intent: Intent?): BookActivityResponse? {
            if (intent != null) {
                return if (intent.hasExtra(EXTRA_ACTIVITY_BOOKING)) intent.getParcelableExtra(
                    EXTRA_ACTIVITY_BOOKING
                ) else null
            }
            return null
        }
    }

    // Creates the view model through the shared factory and registers this activity as its
    // observer; onDestroy removes the registration.
    override fun attachComponent() {
        super.attachComponent()
        viewModel = ViewModelProvider(
            this, ViewModelProviderFactory()
        ).get(MtLoginActivityViewModel::class.java)
        if (viewModel != null) {
            viewModel!!.attachObserver(this)
        }
    }

    override fun onBookingSuccess() {
        setResultOkAndCloseActivity()
    }

    override fun onBookingFailed() {
        finish()
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        // Without the booking extra, or with a null or empty login_redirection, the activity
        // finishes without loading any page.
        if (intent != null && intent.hasExtra(EXTRA_ACTIVITY_BOOKING)) {
            bookingActivityResponse = intent.getParcelableExtra(EXTRA_ACTIVITY_BOOKING)!!
            if (bookingActivityResponse.login_redirection.isNullOrEmpty()) finish()
            else {
                ivBack.setOnClickListener { finish() }
                setWebView(bookingActivityResponse.login_redirection!!)
            }
        } else finish()
    }

    override fun getLayout(): Int {
        return R.layout.activity_mt_login
    }

    override fun setScreenTitle(title: String) {
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun setWebView(link: String) {
        progressBar.show()

        with(webView.settings) {
            this.javaScriptEnabled = true
            this.allowFileAccess = true
            this.domStorageEnabled = true
            // LOAD_NO_CACHE sends every load to the network instead of to cached copies, and the
            // two viewport settings fit the page to the screen width.
            this.cacheMode = WebSettings.LOAD_NO_CACHE
            this.loadWithOverviewMode = true
            this.useWideViewPort = true
        }

        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        webView.isVerticalScrollBarEnabled = false

        webView.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                progressBar.show()
                // Checking at page start catches the redirect as soon as navigation begins, before
                // that page has loaded.
                checkRedirectUri(url)
            }

            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                progressBar.hide()
                checkRedirectUri(url)
            }
        }

        webView.loadUrl(link)
    }

    private fun checkRedirectUri(redirectUrl: String) {
        // This is a plain substring match, and a null redirect_uri turns the check off. For
        // example, a matching URL whose query is code=a1&state=s9 stores a1 and s9 on the
        // response.
        if (bookingActivityResponse.redirect_uri != null) if (redirectUrl.contains(
                bookingActivityResponse.redirect_uri!!
            )
        ) {
            // Uri object
            val redirectUri = Uri.parse(redirectUrl)

            // Check if the authorization code is present
            val paramsAvailable = redirectUri.queryParameterNames

            // Get data
            if (paramsAvailable.contains(QUERY_PARAM_CODE)) {
                val code = redirectUri.getQueryParameter(QUERY_PARAM_CODE)
                val state = redirectUri.getQueryParameter(QUERY_PARAM_STATE)
                // If either value is missing or empty, nothing happens and the WebView stays open.
                if (!code.isNullOrEmpty() && !state.isNullOrEmpty()) {
                    bookingActivityResponse.mtAuthorizationCode = code
                    bookingActivityResponse.mtAuthorizationState = state

                    // Set Result
                    val intent = intent
                    // The updated response replaces the extra in this activity's own intent under
                    // the same key.
                    intent.putExtra(EXTRA_ACTIVITY_BOOKING, bookingActivityResponse)

                    setResultOkAndCloseActivity()
                }
            }
        }
    }

    override fun onDestroy() {
        // The observer is detached so that the view model, which can outlive the activity, keeps
        // no reference to it.
        webView.destroy()
        if (viewModel != null) {
            viewModel!!.detachObserver()
        }
        super.onDestroy()
    }
}
