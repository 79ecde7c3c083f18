/*
 * Onboarding screen where the user either skips or links a Facebook account before going to home.
 * The button drives FacebookSignInManager, whose callbacks land here. A signed-in user is passed
 * to the view model, which calls the repository. Skip takes the same path, and both report back
 * through LinkFacebookViewModelObserver, which navigates home.
 */
package com.dranorex.fitness.ui.onboarding.linkfacebook

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import com.dranorex.fitness.R
import com.dranorex.fitness.base.view.BaseFragment
import com.dranorex.fitness.base.viewmodel.ViewModelProviderFactory
import com.dranorex.fitness.facebook.FacebookSignInCallback
import com.dranorex.fitness.facebook.FacebookSignInManager
import com.dranorex.fitness.facebook.FacebookUser

class LinkFacebookFragment : BaseFragment<LinkFacebookFragmentViewModel>(),
    FacebookSignInCallback,
    LinkFacebookViewModelObserver {
    /**
     * Created on the first button press; the isInitialized checks keep it from being read earlier,
     * which would throw for a lateinit.
     */
    private lateinit var facebookSignInManager: FacebookSignInManager

    override fun getLayout(): Int {
        return R.layout.fragment_link_facebook
    }

    override fun attachComponent() {
        super.attachComponent()
        val providerFactory = ViewModelProviderFactory()
        // The fragment-scoped view model reaches the fragment through the attached observer until
        // detachComponent clears it.
        viewModel = ViewModelProvider(this, providerFactory).get(
            LinkFacebookFragmentViewModel::class.java
        )
        viewModel?.attachObserver(this)
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        setToolbarVisibility(true)

        this.view!!.findViewById<TextView>(R.id.tvSkip).setOnClickListener {
            viewModel?.skipLinkFacebook()
        }
        this.view!!.findViewById<Button>(R.id.btnFacebook).setOnClickListener {
            facebookLoginClicked()
        }
    }

    private fun facebookLoginClicked() {
        // Sign-in starts only when checkNetworkConnectedAndShowError returns true.
        if (checkNetworkConnectedAndShowError()) {
            if (this::facebookSignInManager.isInitialized.not()) {
                facebookSignInManager = FacebookSignInManager(this)
            }
            facebookSignInManager.login(this)
        }
    }

    override fun showFacebookLoading() {
        showLoader()
    }

    /**
     * After a successful sign-in the loader stays up so it carries into the link request, whose
     * response hides it.
     */
    override fun hideFacebookLoading(isAfterSuccess: Boolean) {
        if (isAfterSuccess.not()) {
            hideLoader()
        }
    }

    /**
     * A null user is dropped, so nothing is linked and no navigation happens.
     */
    override fun onSuccess(facebookUser: FacebookUser?) {
        facebookUser?.let {
            viewModel?.linkFacebook(it)
        }
    }

    /**
     * Cancel and error both just rerun the connectivity check.
     */
    override fun onCancel() {
        checkNetworkConnectedAndShowError()
    }

    override fun onError(e: Exception?) {
        checkNetworkConnectedAndShowError()
    }

    override fun afterSkipOrLinkFacebookSuccess() {
        findNavController().navigate(R.id.action_linkFacebookFragment_to_homeFragment)
    }

    /**
     * Results are forwarded only after a sign-in was started, since before the first click no
     * manager exists.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (this::facebookSignInManager.isInitialized) {
            facebookSignInManager.onActivityResult(requestCode, resultCode, data)
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun detachComponent() {
        // Detaching first means later API responses meet a null observer and are ignored.
        viewModel?.detachObserver()
        super.detachComponent()
    }
}
