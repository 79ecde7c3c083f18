/*
 * Hosts the on-demand list fragment, passes it an optional gym id from the intent, and serves as
 * that fragment's callback for opening details and showing tooltips. After the fragment is
 * committed, a delayed runnable asks it to check its list for tooltips, and the fragment answers
 * through showTooltipsForOnDemand. A RESULT_OK result with request code 2000 makes the fragment
 * refresh. The pending tooltip check is removed on back press and on destroy, so it cannot run on
 * a finished screen.
 */
package com.dranorex.fitness.ui.home.onDemand

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.dranorex.fitness.R
import com.dranorex.fitness.base.view.BaseActivity
import com.dranorex.fitness.base.viewmodel.BaseViewModel
import com.dranorex.fitness.data.entity.activities.ActivityData
import com.dranorex.fitness.ui.home.onDemand.detail.OnDemandDetailsActivity
import com.dranorex.fitness.utill.tooltip.Tooltip
import com.dranorex.fitness.utill.tooltip.TooltipManager

class OnDemandActivity : BaseActivity<BaseViewModel<*>>(), OnDemandFragmentToActivityCallback {
    private var mTooltipManager: TooltipManager? = null
    private var onDemandFragment: OnDemandFragment? = null
    /**
     * Runs 500 ms after the fragment is added and does nothing if the fragment reference is null.
     */
    private var tooltipRunnable = Runnable { onDemandFragment?.checkListForTooltips(false) }
    private var tooltipHandler = Handler(Looper.getMainLooper())

    companion object {

        private const val EXTRA_GYM_ID = "EXTRA_GYM_ID"
        private const val TOOLTIP_CHECK_TIME_CHECK = 500L //In MilliSeconds

        // gymId may be null, and the fragment then receives null from getStringExtra.
        fun createIntent(context: Context, gymId: String? = null): Intent {
            val intent = Intent(context, OnDemandActivity::class.java)
            intent.putExtra(EXTRA_GYM_ID, gymId)
            return intent
        }

        fun start(context: Context, gymId: String? = null) {
            context.startActivity(createIntent(context, gymId))
        }
    }

    override fun setScreenTitle(title: String?) {}

    override fun getLayout() = R.layout.activity_on_demand

    override fun initView(savedInstanceState: Bundle?) {
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
        mTooltipManager = TooltipManager(this)
        findViewById<TextView>(R.id.tvTitle).setText(R.string.text_on_demand)
        findViewById<ImageView>(R.id.ivBack).setOnClickListener { onBackPressed() }

        onDemandFragment = OnDemandFragment.newInstance(intent.getStringExtra(EXTRA_GYM_ID))

        onDemandFragment?.let {
            supportFragmentManager
                    .beginTransaction()
                    .replace(R.id.frameContainer, it, "OnDemandFragment")
                    .commitAllowingStateLoss()
            // The commit is asynchronous, so the check is delayed to give the fragment time to be
            // attached.
            tooltipHandler.postDelayed(tooltipRunnable, TOOLTIP_CHECK_TIME_CHECK)
        }
    }

    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
    }

    override fun openOnDemandDetailFromOnDemandFragment(activityData: ActivityData) {
        // Nothing opens when the activity has no id.
        activityData.activity_id?.run {
            OnDemandDetailsActivity.startForResult(this@OnDemandActivity, this)
        }
    }

    override fun showTooltipsForOnDemand(tooltipList: ArrayList<Tooltip>, tooltipId: String) {
        // Skips a new tooltip while one is showing or when the manager reports this id
        // unavailable; with a null manager both checks fail and the final safe call does nothing.
        if (mTooltipManager?.isVisible() == true) {
            return
        } else if (mTooltipManager?.checkTooltipAvailable(tooltipId) == false) {
            return
        }
        mTooltipManager?.showTooltip(tooltipList, tooltipId, findViewById<ViewGroup>(R.id.tooltipContainer))
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                2000 -> {
                    onDemandFragment?.run { this.onRefreshCalled() }
                }
            }
        }

    }

    override fun onBackPressed() {
        // While a tooltip is visible, back is consumed and the screen stays open.
        if (mTooltipManager?.isVisible() == true) {
            return
        }
        tooltipHandler.removeCallbacks(tooltipRunnable)
        super.onBackPressed()
    }

    override fun onDestroy() {
        tooltipHandler.removeCallbacks(tooltipRunnable)
        super.onDestroy()
    }
}
