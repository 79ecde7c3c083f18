/*
 * Receives the intent built when a notification is tapped and asks the view model to check the
 * user session for it. It then routes by notification type to a class detail, activity summary,
 * upcoming list or on-demand list screen, or simply closes. The view model answers through the
 * observer methods overridden here, such as navigation, redirects and progress display. It is
 * attached as observer in attachComponent and detached in detachComponent. Every screen change
 * goes through startActivityByCheckingRoot, which also finishes this activity.
 */
package com.dranorex.fitness.notification

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.ProgressBar

import androidx.core.app.TaskStackBuilder
import androidx.lifecycle.ViewModelProvider

import com.dranorex.fitness.R
import com.dranorex.fitness.base.view.BaseActivity
import com.dranorex.fitness.base.viewmodel.ViewModelProviderFactory
import com.dranorex.fitness.constant.NotificationType
import com.dranorex.fitness.extention.hide
import com.dranorex.fitness.extention.show
import com.dranorex.fitness.ui.ControllerActivity
import com.dranorex.fitness.ui.SplashActivity
import com.dranorex.fitness.ui.activity.scheduling.detail.ClassDetailActivity
import com.dranorex.fitness.ui.activity.scheduling.upcoming.UpcomingActivityListingActivity
import com.dranorex.fitness.ui.activity.summary.ActivitySummaryActivity
import com.dranorex.fitness.ui.home.onDemand.OnDemandActivity

class NotificationHandlerActivity : BaseActivity<NotificationHandlerViewModel>(),
    NotificationHandlerViewModelObserver {

    companion object {
        /**
         * Copies every extra from the bundle, so keys such as notification_type, activity_id and
         * gym_id reach handleIntent unchanged.
         */
        fun createIntent(mContext: Context, mBundle: Bundle): Intent {
            val intent =
                Intent(mContext, NotificationHandlerActivity::class.java)
            intent.putExtras(mBundle)
            return intent
        }
    }


    override fun attachComponent() {
        super.attachComponent()
        setViewModel(ViewModelProvider(this, ViewModelProviderFactory()).get(NotificationHandlerViewModel::class.java))
        // The observer link set here is removed in detachComponent; calls through viewModel?. do
        // nothing while the view model is null.
        viewModel?.attachObserver(this)
    }

    override fun getLayout(): Int {
        return R.layout.activity_notification_handler
    }

    override fun setScreenTitle(title: String?) {}


    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            onBackPressed()
        }
        viewModel?.checkUserSession(intent)
    }


    /**
     * When this activity is reused, a newly tapped notification arrives here and goes through the
     * same session check as the first one.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        intent?.let { viewModel?.checkUserSession(it) }
    }

    override fun handleIntent(intent: Intent) {
        val extras = intent.extras
        // With no extras there is nothing to route, so the screen closes at once.
        if (extras == null) {
            finish()
            return
        }

        // The notification is marked as read before any routing, whatever its type; a missing id
        // skips this.
        if (extras.getString("notification_id") != null)
            viewModel?.readNotification(extras.getString("notification_id") ?: "")

        val type = NotificationType.fromString(extras.getString("notification_type"))

        when (type) {
            // These types do not navigate directly: the view model checks the gym id and later
            // calls one of the navigate methods, passing the tag given here.
            NotificationType.ACTIVITY_CANCELLED, NotificationType.NEW_ACTIVITY_SCHEDULED, NotificationType.GYM_LINK_APPROVED -> {
                viewModel?.checkInApprovedStudiosBeforeRedirect(
                    extras.getString("gym_id"),
                    "NAVIGATION_UPCOMING_LIST"
                )
            }

            NotificationType.ACTIVITY_ABOUT_TO_START, NotificationType.ACTIVITY_RESCHEDULED -> {
                navigateToActivityDetailScreen(extras.getString("activity_id"))
            }

            NotificationType.ACTIVITY_ENDED -> {
                navigateToActivitySummaryScreen(
                    extras.getString("activity_id"),
                    extras.getString("user_activity_session_id")
                )
            }

            NotificationType.NEW_ONDEMAND_ACTIVITY_ADDED -> {
                viewModel?.checkInApprovedStudiosBeforeRedirect(
                    extras.getString("gym_id"),
                    "NAVIGATION_ONDEMAND_LIST"
                )
            }

            // DEFAULT leads nowhere, so the screen just closes.
            NotificationType.DEFAULT -> {
                finish()
            }
        }
    }

    override fun navigateToOnBoardingScreen() {
        ControllerActivity.startFromNavigate(this, SplashActivity.TAG)
        finishAffinity()

    }

    override fun showProgressBar() {
        findViewById<ProgressBar>(R.id.progressBar).show()
    }

    override fun hideProgressbar() {
        findViewById<ProgressBar>(R.id.progressBar).hide()
    }

    private fun navigateToActivityDetailScreen(activityId: String?) {
        // A null or empty id closes the screen instead of opening a detail screen without an
        // activity.
        if (activityId.isNullOrEmpty()) {
            finish()
            return
        }
        startActivityByCheckingRoot(
            ClassDetailActivity.getIntent(context = this, activityId),
            ClassDetailActivity::class.java
        )
    }

    private fun navigateToActivitySummaryScreen(activityId: String?, userSessionId: String?) {
        if (activityId.isNullOrEmpty()) {
            finish()
            return
        }
        // The !! cannot fail here, because a null or empty activityId already returned above.
        startActivityByCheckingRoot(
            ActivitySummaryActivity.createIntent(this, activityId!!, userSessionId),
            ActivitySummaryActivity::class.java
        )
    }

    override fun navigateToOnDemandActivitiesListScreen(studioId: String?) {
        startActivityByCheckingRoot(
            OnDemandActivity.createIntent(this, studioId),
            OnDemandActivity::class.java
        )
    }

    override fun redirectToLoginScreen() {
        ControllerActivity.startToNavigate(this, R.id.welcomeFragment)
        finish()
    }

    override fun navigateToUpcomingActivitiesListScreen(studioId: String?) {
        startActivityByCheckingRoot(
            UpcomingActivityListingActivity.createIntent(
                this,
                studioId
            ),
            UpcomingActivityListingActivity::class.java
        )
    }

    private fun startActivityByCheckingRoot(intent: Intent, sourceActivityClass: Class<*>) {

        // As task root, for example when the notification started the app, the target's parent
        // stack is built first so Back leads into the app. Otherwise the existing stack stays, and
        // the home screen is marked for refresh.
        if (isTaskRoot)
            TaskStackBuilder.create(this)
                .addParentStack(sourceActivityClass)
                .addNextIntent(intent)
                .startActivities()
        else {
            setRefreshHomeScreen()
            startActivity(intent)
        }
        // Both branches finish this activity, so it never stays on the back stack behind the
        // target.
        finish()
    }

    override fun detachComponent() {
        // The view model lets go of this activity before the base class tears the component down.
        viewModel?.detachObserver()
        super.detachComponent()
    }
}
