/*
 * Hosts the activity summary screen. Callers build the intent with start or createIntent, which
 * store the activity id, an optional user session id and a flag that decides whether the home
 * screen opens on exit. initView closes the screen at once when the id extra is missing. Otherwise
 * it sets up the toolbar and places an ActivitySummaryFragment, built from the same extras, into
 * the frame container. Back navigation may launch HomeActivity before closing, and finish plays
 * the reverse of the opening slide animation.
 */
package com.dranorex.fitness.ui.activity.summary

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.dranorex.fitness.R
import com.dranorex.fitness.base.view.BaseActivity
import com.dranorex.fitness.ui.home.HomeActivity

class ActivitySummaryActivity : BaseActivity<ActivitySummaryViewModel>() {

    override fun initView(savedInstanceState: Bundle?) {
        // hasExtra only checks that the key is present, so every intent built by createIntent
        // passes this check.
        if (intent == null || !intent.hasExtra(EXTRA_ACTIVITY_ID)) {
            finish()
            return
        }
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)

        val tvTitle = findViewById<View>(R.id.toolbarSummary).findViewById(R.id.tvToolbarTitle) as TextView
        tvTitle.text = getString(R.string.text_overview)
        findViewById<ImageView>(R.id.ivBack).setOnClickListener { onBackPressed() }

        val activityId = intent.getStringExtra(EXTRA_ACTIVITY_ID)
        val userActivitySessionId = intent.getStringExtra(EXTRA_USER_ACTIVITY_SESSION_ID)
        // The fragment reads these two values back through ActivitySummaryFragmentArgs, so the
        // keys used by getInstance must stay in line with fromBundle.
        val container = ActivitySummaryFragment.getInstance(activityId, userActivitySessionId)
        supportFragmentManager.beginTransaction().apply {
            replace(R.id.frameContainer, container, ActivitySummaryFragment.TAG)
            // commitAllowingStateLoss lets the commit go ahead even after the activity's state has
            // been saved, at the cost of the transaction possibly not surviving a state restore.
            commitAllowingStateLoss()
        }
    }

    override fun onBackPressed() {
        // The flag defaults to false. When it is true, HomeActivity is started first, and
        // closeActivity runs in both cases.
        if(intent.getBooleanExtra(EXTRA_OPEN_HOME_SCREEN, false)) {
            HomeActivity.start(this)
        }
        closeActivity()
    }

    override fun setToolbarVisibility(isShowToolbar: Boolean) {
        findViewById<View>(R.id.toolbarSummary).visibility = if (isShowToolbar) View.VISIBLE else View.GONE
    }

    override fun setScreenTitle(title: String?) {
        // No implementation required for this activity
    }

    override fun finish() {
        super.finish()
        // These animations mirror the slide_in_right/slide_out_left pair used when the screen
        // opens, so leaving slides the other way.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
    }

    override fun getLayout(): Int = R.layout.activity_summary_activity

    companion object {
        const val EXTRA_ACTIVITY_ID = "EXTRA_ACTIVITY_ID"
        const val EXTRA_USER_ACTIVITY_SESSION_ID = "EXTRA_USER_ACTIVITY_SESSION_ID"
        /**
         * The key string differs from the constant's name, so callers must go through the constant
         * and not the literal name.
         */
        const val EXTRA_OPEN_HOME_SCREEN = "toOpenHomeScreen"
        fun start(context: Context, activityId: String,
                  activityUserSessionId: String?, toOpenHomeScreen: Boolean = false) {
            context.startActivity(createIntent(context, activityId, activityUserSessionId, toOpenHomeScreen))
        }

        fun createIntent(context: Context, activityId: String,
                         activityUserSessionId: String?, toOpenHomeScreen: Boolean = false): Intent {
            return Intent(context, ActivitySummaryActivity::class.java).apply {
                putExtra(EXTRA_ACTIVITY_ID, activityId)
                putExtra(EXTRA_USER_ACTIVITY_SESSION_ID, activityUserSessionId)
                putExtra(EXTRA_OPEN_HOME_SCREEN, toOpenHomeScreen)
            }
        }
    }
}
