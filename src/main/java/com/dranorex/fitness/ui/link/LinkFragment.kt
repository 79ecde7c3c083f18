/*
 * Shows one of two fixed web pages, chosen by a type string passed in the fragment arguments, with
 * a matching title and icon, in a WebView that has a loading progress bar. getBundle builds the
 * argument and onCreate reads it. initView maps the type to a URL, a title and a drawable, and
 * pops the back stack if the type is missing or unknown. setWebView configures the WebView and
 * switches the progress bar on page start and finish. onDestroyView destroys the WebView.
 */
package com.dranorex.fitness.ui.link

import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController

import com.dranorex.fitness.R
import com.dranorex.fitness.base.view.BaseFragment
import com.dranorex.fitness.base.viewmodel.BaseViewModel
import com.dranorex.fitness.base.viewmodel.ViewModelProviderFactory
import com.dranorex.fitness.extention.hide
import com.dranorex.fitness.extention.show

class LinkFragment : BaseFragment<BaseViewModel<*>>() {
    private var fragmentType: String? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            // The null default leaves fragmentType null when the key is absent, and initView
            // treats that as invalid.
            fragmentType = requireArguments().getString(ARG_FRAGMENT_TYPE, null)
        }
    }

    override fun attachComponent() {
        super.attachComponent()
        viewModel = ViewModelProvider(
            this,
            ViewModelProviderFactory()
        )[BaseViewModel::class.java]
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        // Returning right after the pop means the toolbar, title and web view are never touched
        // when the type is missing.
        if (fragmentType.isNullOrEmpty()) {
            findNavController().popBackStack()
            return
        }

        setToolbarVisibility(true)

        var url: String? = null
        var title = 0
        var drawable = 0
        // Any other type leaves url null and both title and drawable at 0, and the check below
        // catches that.
        when (fragmentType) {
            "terms_and_condition" -> {
                url = "https://www.fitapp.example/terms-conditions"
                title = R.string.text_term_condition
                drawable = R.drawable.ic_terms_and_conditions
            }
            "privacy_policy" -> {
                url = "https://fitapp.example/privacy-policy/"
                title = R.string.text_privacy_policy
                drawable = R.drawable.ic_privacy_policy
            }
        }
        if (url.isNullOrEmpty()) {
            findNavController().popBackStack()
            return
        }

        // The drawable goes on the left of the title; 0 leaves the other three sides empty.
        requireView().findViewById<TextView>(R.id.tvTitle).setCompoundDrawablesWithIntrinsicBounds(drawable, 0, 0, 0)
        requireView().findViewById<TextView>(R.id.tvTitle).text = getString(title)

        setWebView(url)
    }

    private fun setWebView(url: String) {
        // Shown before the load starts, so it is visible before the first onPageStarted callback.
        requireView().findViewById<ProgressBar>(R.id.progressBar).show()

        val webSettings = requireView().findViewById<WebView>(R.id.webView).settings
        webSettings.javaScriptEnabled = true
        webSettings.allowFileAccess = true
        webSettings.domStorageEnabled = true
        webSettings.loadWithOverviewMode = true
        webSettings.useWideViewPort = true
        requireView().findViewById<WebView>(R.id.webView).setLayerType(View.LAYER_TYPE_HARDWARE, null)
        requireView().findViewById<WebView>(R.id.webView).isVerticalScrollBarEnabled = false
        // The progress bar is shown when each page starts loading and hidden when it finishes,
        // including links the user follows inside the WebView.
        requireView().findViewById<WebView>(R.id.webView).webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                requireView().findViewById<ProgressBar>(R.id.progressBar).show()
            }

            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                requireView().findViewById<ProgressBar>(R.id.progressBar).hide()
            }
        }
        requireView().findViewById<WebView>(R.id.webView).loadUrl(url)
    }

    override fun onDestroyView() {
        // The WebView is destroyed before super.onDestroyView while requireView still returns the
        // view.
        requireView().findViewById<WebView>(R.id.webView).destroy()
        super.onDestroyView()
    }

    override fun getLayout(): Int = R.layout.fragment_link

    companion object {
        val TAG = LinkFragment::class.java.simpleName
        /**
         * Key shared by getBundle and onCreate; both must use the same key for the type to arrive.
         */
        val ARG_FRAGMENT_TYPE = "fragmentType"

        @JvmStatic
        fun getBundle(fragmentType: String) = bundleOf(ARG_FRAGMENT_TYPE to fragmentType)
    }
}
