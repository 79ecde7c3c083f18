/*
 * Hosts a navigation graph and sends the user to a screen chosen by intent extras. Callers launch
 * it with a source-screen tag or a destination id. When onServiceBinded runs, a tag makes the view
 * model fetch user data, which comes back through onboardingNavigation to
 * OnboardingNavigationController. A destination id is navigated to directly, and with neither
 * extra the activity finishes. The view model observer is attached in attachComponent and detached
 * in detachComponent, and a deeplink flag makes back also open HomeActivity.
 */
package com.dranorex.fitness.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavController
import androidx.navigation.fragment.findNavController
import com.dranorex.fitness.R
import com.dranorex.fitness.base.view.BaseActivity
import com.dranorex.fitness.base.viewmodel.ViewModelProviderFactory
import com.dranorex.fitness.data.entity.UserData
import com.dranorex.fitness.data.entity.companiondevice.PairedDevice
import com.dranorex.fitness.extention.getColorCompat
import com.dranorex.fitness.ui.home.HomeActivity
import com.dranorex.fitness.ui.onboarding.OnboardingNavigationController

class ControllerActivity : BaseActivity<ControllerViewModel>(), ControllerViewModelObserver {

    private var navController: NavController? = null
    private var onboardingNavigationController: OnboardingNavigationController? = null

    override fun getLayout(): Int {
        // Sets the window background as a side effect each time the base class asks for the
        // layout.
        window.decorView.setBackgroundColor(getColorCompat(this, R.color.color_screenBackground))
        return R.layout.activity_controller
    }

    override fun setScreenTitle(title: String?) {
        findViewById<TextView>(R.id.tvTitle)?.text = title ?: ""
    }

    override fun attachComponent() {
        setViewModel(
            ViewModelProvider(
                this,
                ViewModelProviderFactory()
            )[ControllerViewModel::class.java]
        )

        // The observer is attached before any fetch, so fetchUserData results can reach
        // onboardingNavigation.
        getViewModel()?.attachObserver(this)

        navController = supportFragmentManager.findFragmentById(R.id.nav_host_fragment)?.findNavController()
        // The `!!` throws if R.id.nav_host_fragment is missing or is not a NavHostFragment.
        onboardingNavigationController = OnboardingNavigationController(this, navController!!)
    }

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            onBackPressed()
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent comes first so that onServiceBinded reads the new extras, re-routing this
        // reused instance.
        setIntent(intent)
        onServiceBinded()
    }

    override fun setToolbarVisibility(isShowToolbar: Boolean) {
        findViewById<View>(R.id.splashToolbar)?.visibility = if (isShowToolbar) View.VISIBLE else View.GONE
    }

    override fun onBackPressed() {
        if (isBackPressedAllowed()) {
            // For a deeplink launch, HomeActivity opens before the normal back handling, so back
            // does not leave the app empty.
            if (intent.getBooleanExtra(KEY_DEEPLINK, false)) {
                HomeActivity.start(this)
            }
            super.onBackPressed()
        }
    }

    override fun onServiceBinded() {
        val navigatingFromScreen = intent.getStringExtra(KEY_NAVIGATE_FROM)
        val navigatingToScreen = intent.getIntExtra(KEY_NAVIGATE_TO, 0)

        // A non-empty tag wins over a destination id; an id of 0, which is also the default when
        // the extra is absent, or below 0 closes the activity.
        when {
            !navigatingFromScreen.isNullOrEmpty() -> {
                getViewModel()?.fetchUserData(navigatingFromScreen)
            }

            navigatingToScreen > 0 -> {
                homeScreenNavigation(navigatingToScreen)
            }

            else -> {
                finish()
            }
        }
    }

    override fun onboardingNavigation(userData: UserData?, pairedDevices: List<PairedDevice>?, navigatingFromScreen: String) {
        when {
            // Without user data there is nowhere to route, so the activity closes.
            userData == null -> {
                finish()
            }
            else -> {
                onboardingNavigationController?.apply {
                    // pairedDevices is set before navigateToRespectiveScreens so that routing sees
                    // the current list.
                    this.pairedDevices = pairedDevices
                    navigateToRespectiveScreens(userData, navigatingFromScreen)
                }
            }
        }
    }

    /**
     * Pops the current destination, then opens the target with every intent extra as arguments; a
     * null navController does nothing.
     */
    private fun homeScreenNavigation(navigatingToScreen: Int) {
        with(navController) {
            this?.popBackStack()
            this?.navigate(
                navigatingToScreen,
                intent.extras,
                onboardingNavigationController?.getNavOptionsBuilder()?.build()
            )
        }
    }

    override fun detachComponent() {
        super.detachComponent()
        getViewModel()?.detachObserver()
    }

    companion object {
        val KEY_NAVIGATE_FROM = "navigatingFromScreen"
        val KEY_NAVIGATE_TO = "navigatingToScreen"
        val KEY_DEEPLINK = "isComingFromDeeplink"
        /**
         * Request code that start passes to startActivityForResult.
         */
        val REQ_CODE = 1999

        fun startToNavigate(context: Context, navigationToScreenId: Int) {
            context.startActivity(Intent(context, ControllerActivity::class.java).apply {
                putExtra(KEY_NAVIGATE_TO, navigationToScreenId)
            })
        }

        fun startFromNavigate(context: Context, navigationFromScreenTag: String) {
            context.startActivity(Intent(context, ControllerActivity::class.java).apply {
                putExtra(KEY_NAVIGATE_FROM, navigationFromScreenTag)
            })
        }

        /**
         * The bundle's extras go in first, so KEY_NAVIGATE_TO overrides any same key inside the
         * bundle.
         */
        fun start(context: Activity, screenToOpen: Int, bundle: Bundle? = null) {
            context.startActivityForResult(Intent(context, ControllerActivity::class.java).apply {
                if (bundle != null)
                    putExtras(bundle)
                putExtra(KEY_NAVIGATE_TO, screenToOpen)
            }, REQ_CODE)
        }
    }
}
