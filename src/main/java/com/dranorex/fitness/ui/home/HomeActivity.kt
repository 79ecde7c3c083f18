/*
 * Runs the app's home screen: a ViewPager of five fragments, a bottom navigation bar that switches
 * between them, and a toolbar with a title, profile picture and notification badge.
 * attachComponent creates the view model and fills fragmentList, and setViewPager reads that list,
 * so attachComponent must run before initView. Page changes from swipes, nav taps or fragment
 * callbacks all end in onPageSelected, which sets the toolbar and the highlighted tab. Fragments
 * reach other screens through the overridden callback methods. Activity results, onNewIntent and
 * the service's workout-ended LiveData reach the dashboard and on-demand fragments by their fixed
 * index in fragmentList.
 */
package com.dranorex.fitness.ui.home

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import com.dranorex.fitness.R
import com.dranorex.fitness.base.view.BaseActivity
import com.dranorex.fitness.base.view.PagerAdapter
import com.dranorex.fitness.base.viewmodel.ViewModelProviderFactory
import com.dranorex.fitness.companionDevices.ProviderService
import com.dranorex.fitness.config.ChangeEnvironmentUtil
import com.dranorex.fitness.config.Config
import com.dranorex.fitness.data.entity.activities.ActivityData
import com.dranorex.fitness.extention.getColorCompat
import com.dranorex.fitness.extention.hide
import com.dranorex.fitness.extention.loadProfilePic
import com.dranorex.fitness.extention.show
import com.dranorex.fitness.notification.list.NotificationListActivity
import com.dranorex.fitness.ui.ControllerActivity
import com.dranorex.fitness.ui.activity.ongoing.OnGoingLandscapeActivity
import com.dranorex.fitness.ui.activity.scheduling.booked.BookedActivityListingActivity
import com.dranorex.fitness.ui.activity.scheduling.detail.ClassDetailActivity
import com.dranorex.fitness.ui.activity.scheduling.ongoing.OngoingActivityListingActivity
import com.dranorex.fitness.ui.activity.scheduling.upcoming.UpcomingActivityListingActivity
import com.dranorex.fitness.ui.activity.summary.ActivitySummaryActivity
import com.dranorex.fitness.ui.home.activities.ActivitiesFragment
import com.dranorex.fitness.ui.home.dashboard.DashBoardFragment
import com.dranorex.fitness.ui.home.more.MoreFragment
import com.dranorex.fitness.ui.home.onDemand.OnDemandFragment
import com.dranorex.fitness.ui.home.onDemand.OnDemandFragmentToActivityCallback
import com.dranorex.fitness.ui.home.onDemand.detail.OnDemandDetailsActivity
import com.dranorex.fitness.ui.home.sensor.SensorFragment
import com.dranorex.fitness.ui.onboarding.studio.StudioListingActivity
import com.dranorex.fitness.utill.tooltip.Tooltip
import com.dranorex.fitness.utill.tooltip.TooltipManager
import kotlinx.android.synthetic.main.activity_home.*

class HomeActivity : BaseActivity<HomeActivityViewModel>(),
    HomeScreenTabListener, OnDemandFragmentToActivityCallback,
    HomeActivityViewModelObserver {

    // The order of this list must match the ID_ constants below, because later code reads entries
    // by fixed index (1 for on-demand, 2 for dashboard) and checks their type before use.
    private lateinit var fragmentList: ArrayList<Fragment>

    // Each ID is a pager position and also an index into fragmentList.
    private val ID_ACTIVITIES: Int =0
    private val ID_ONDEMAND: Int = 1
    private val ID_DASHBOARD: Int = 2
    private val ID_HEART_RATE_SENSORS: Int = 3
    private val ID_MORE: Int = 4


    // Created in initView; onNavMoreClicked dereferences it with !!, so it must be set before any
    // nav tap.
    private var mChangeEnvironmentUtil:ChangeEnvironmentUtil?=null
    private var mTooltipManager: TooltipManager? = null

    // Registers this activity as the view model's observer, which onDestroy undoes, then builds
    // one instance of each tab fragment in pager order.
    override fun attachComponent() {
        super.attachComponent()
        viewModel = ViewModelProvider(this, ViewModelProviderFactory()).get(HomeActivityViewModel::class.java)
        viewModel?.attachObserver(this)
        //Attaching all the instances
        fragmentList = ArrayList<Fragment>()
        fragmentList.add(ActivitiesFragment.newInstance())//MyActivty
        fragmentList.add(OnDemandFragment.newInstance())//OnDemand
        fragmentList.add(DashBoardFragment.newInstance())//DashBoard
        fragmentList.add(SensorFragment.newInstance())//Heart Rate Sensors
        fragmentList.add(MoreFragment.newInstance())//More
    }

    // Besides returning the layout, this sets the window background colour.
    override fun getLayout(): Int {
        window.decorView.setBackgroundColor(getColorCompat(this, R.color.color_screenBackground))
        return R.layout.activity_home
    }

    override fun initView(savedInstanceState: Bundle?) {
        mChangeEnvironmentUtil = ChangeEnvironmentUtil(this)
        mTooltipManager = TooltipManager(this)
        setToolbarVisibility(false)
        setViewPager()
        ivNavActivities.setOnClickListener { onNavMyActivitiesClicked() }
        ivNavOnDemand.setOnClickListener { onNavOnDemandClicked() }
        ivNavDashBoard.setOnClickListener { onNavDashboardClicked() }
        ivNavHearRateSensors.setOnClickListener { onNavHeartRateSensorsClicked() }
        ivNavMore.setOnClickListener { onNavMoreClicked() }
        ivHomeProfilePic.setOnClickListener { openAccountDetail() }
        ivNotification.setOnClickListener { onNotificationIconClicked() }
    }


    private lateinit var mPagerAdapter: PagerAdapter

    // The pager starts on the dashboard page.
    private fun setViewPager() {
        mPagerAdapter = PagerAdapter(supportFragmentManager, fragmentList)

        vpHomeScreen.adapter = mPagerAdapter
        // The page listener is added only after this line, so setting the initial page does not
        // run onPageSelected; setBottomNav is called directly below to highlight the starting tab.
        vpHomeScreen.currentItem = ID_DASHBOARD//by default, Dashbaord is selected

        setBottomNav(vpHomeScreen.currentItem)
        // With five pages, a limit of four keeps every page within reach of the current one, so no
        // fragment is destroyed by paging while fragmentList still holds it.
        vpHomeScreen.offscreenPageLimit = 4

        vpHomeScreen.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                // An open tooltip is dismissed on every page change, so it never stays over
                // another tab.
                dismissTooltip()
                setToolbar(position)
                setBottomNav(position)
            }
        })
    }

    // Only the More page hides the toolbar; every other position shows it.
    private fun setToolbar(position: Int) {
        if (position == ID_MORE){
            rlHomeToolbar.hide()
        }else{
            rlHomeToolbar.show()
        }
    }

    // A position that matches no ID leaves the title and tab highlights as they are.
    private fun setBottomNav(position: Int) {
        when (position) {
            ID_ACTIVITIES -> {
                selectActivitiesTab()
            }
            ID_ONDEMAND -> {
                selectOnDemandTab()
            }

            ID_DASHBOARD -> {
                selectDashboardTab()
            }

            ID_HEART_RATE_SENSORS -> {
                selectHeartRateSensorTab()
            }

            ID_MORE -> {
                selectMoreTab()
            }
        }

    }

    // On each start, the profile picture is bound to the user info LiveData and the notification
    // count is requested again.
    override fun onStart() {
        super.onStart()
        setProfilePic()
        viewModel?.getNotificationCount()
    }

    // On return to this activity, it checks again whether a workout is running; onServiceBinded
    // makes the same check once the service is connected.
    override fun onRestart() {
        super.onRestart()
        checkIfWokroutRunning()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Index 2 is the dashboard, which reloads its status from local storage whenever a new
        // intent arrives.
        val dashboardFragment = fragmentList[2]
        if (dashboardFragment is DashBoardFragment) {
            dashboardFragment.refreshStatusFromLocalStorage()
        }
    }

    private fun setProfilePic() {
        viewModel?.userInfoObserver?.observe(this, Observer {
            // Null user info leaves the current picture unchanged.
            if (it != null) {
                ivHomeProfilePic.loadProfilePic(it.profile_pic_thumb)
            }
        })
    }


    private fun onNavMyActivitiesClicked() {
        vpHomeScreen.setCurrentItem(ID_ACTIVITIES, true)
    }

    private fun onNavDashboardClicked() {
        vpHomeScreen.setCurrentItem(ID_DASHBOARD, true)
    }

    private fun onNavHeartRateSensorsClicked() {
        vpHomeScreen.setCurrentItem(ID_HEART_RATE_SENSORS, true)
    }

    private fun onNavOnDemandClicked() {
        vpHomeScreen.setCurrentItem(ID_ONDEMAND, true)
        // The page switches first; tooltips are checked only when the config reports the on-demand
        // list tooltip as available.
        if (!Config.checkToolTipAvailable("tooltip_on_demand_list")) {
            return
        }
        val onDeamndFragment = fragmentList[1]
        if (onDeamndFragment is OnDemandFragment)
            onDeamndFragment.checkListForTooltips(true)
    }

    private fun onNavMoreClicked() {
        // Each tap on More first passes a callback to the environment utility, and that callback
        // only hands the received base URL back to the same utility. The page switch follows.
        mChangeEnvironmentUtil!!.onChangeEnvironmentClick(object : ChangeEnvironmentUtil.ChangeEnvironmentUtilCallback {
            override fun onGoForChangeEnvironment(currentBaseUrl: String?) {
                mChangeEnvironmentUtil?.onChangeEnvironmentSuccess(currentBaseUrl)
            }
        })

        vpHomeScreen.setCurrentItem(ID_MORE, true)
    }

    private fun selectActivitiesTab() {
        tvHomeTitle.setText(R.string.text_my_activity)
        unSelectAllTab()
        selectTab(ivNavActivities)
    }

    private fun selectOnDemandTab() {
        tvHomeTitle.setText(R.string.text_on_demand)
        unSelectAllTab()
        selectTab(ivNavOnDemand)
    }

    private fun selectDashboardTab() {
        tvHomeTitle.setText(R.string.text_dashboard)
        unSelectAllTab()
        // The dashboard icon is highlighted through its selected state, unlike the other icons,
        // which are tinted by selectTab.
        ivNavDashBoard.isSelected = true
    }

    private fun selectHeartRateSensorTab() {
        tvHomeTitle.setText(R.string.text_heart_rate_sensors)
        unSelectAllTab()
        selectTab(ivNavHearRateSensors)
    }

    // The More tab sets no title because the toolbar is hidden on that page.
    private fun selectMoreTab() {
        unSelectAllTab()
        selectTab(ivNavMore)
    }

    private fun unSelectAllTab() {

        // Reset the nav icons to the unselected color; the dashboard icon uses its selected state
        ivNavActivities.setColorFilter(getColorCompat(this,R.color.color_white_with_light_theme_compatibility), android.graphics.PorterDuff.Mode.SRC_IN)
        ivNavOnDemand.setColorFilter(getColorCompat(this,R.color.color_white_with_light_theme_compatibility), android.graphics.PorterDuff.Mode.SRC_IN)
        ivNavMore.setColorFilter(getColorCompat(this,R.color.color_white_with_light_theme_compatibility), android.graphics.PorterDuff.Mode.SRC_IN)
        ivNavHearRateSensors.setColorFilter(getColorCompat(this,R.color.color_white_with_light_theme_compatibility), android.graphics.PorterDuff.Mode.SRC_IN)
        ivNavDashBoard.isSelected = false
    }

    private fun selectTab(navTab: ImageView) {
        // Tints a single icon with the primary text colour; unSelectAllTab must run first so that
        // only one icon stays tinted.
        navTab.setColorFilter(getColorCompat(this,R.color.primaryTextColor),android.graphics.PorterDuff.Mode.SRC_IN)
    }

    override fun setScreenTitle(title: String?) {
    }

    private fun onNotificationIconClicked() {
        // The badge is hidden as soon as the list opens, without waiting for a new count.
        NotificationListActivity.startForResult(this)
        tvNotificationCount.hide()
    }

    /**
     * Set notification count to notification counter
     */
    override fun setNotificationCount(count: Int) {
        // Worked examples: 0 or a negative count hides the badge, 5 shows "5", and 12 shows "9+",
        // so the text is never longer than two characters.
        if (count <= 0) {
            tvNotificationCount.hide()
        } else {
            tvNotificationCount.show()
            val countText = if (count > 9) "9+" else count.toString()
            tvNotificationCount.setText(countText)
        }
    }

    override fun showMyActivitiesScreen() {
        vpHomeScreen.setCurrentItem(ID_ACTIVITIES, true)
    }

    override fun showOnDemandActivitiesScreen() {
        vpHomeScreen.setCurrentItem(ID_ONDEMAND, true)
    }

    override fun openAccountDetail() {
        ControllerActivity.start(this, R.id.accountDetailsFragment)
    }

    override fun openControllerActivity(screenToOpen: Int, bundle: Bundle?) {
        ControllerActivity.start(this, screenToOpen, bundle)
    }

    // Nothing opens when the session id is null; activity_id is asserted non-null with !!.
    override fun openActivitySummary(data: ActivityData) {
        val session_id = data.user_activity_session_id
        if (session_id != null)
            ActivitySummaryActivity.start(this, data.activity_id!!, session_id)
    }

    override fun openActivitySummary(activityId: String, session_id: String) {
        ActivitySummaryActivity.start(this, activityId, session_id)
    }

    private fun navigateOntoOngoing() {
        OnGoingLandscapeActivity.start(this)
    }

    override fun openUpcomingActivityListing(studioId: String?) {
        UpcomingActivityListingActivity.start(this, studioId)
    }

    override fun openOngoingActivityListing() {
        OngoingActivityListingActivity.start(this)
    }

    override fun openMyClassesListing() {
        BookedActivityListingActivity.startForResult(this)
    }

    override fun openOngoingActivityDetail(data: ActivityData) {
        ClassDetailActivity.start(this, data)
    }

    override fun openUpcomingActivityDetail(data: ActivityData) {
        ClassDetailActivity.start(this, data)
    }

    override fun openBookedActivityDetail(data: ActivityData) {
        ClassDetailActivity.start(this, data)
    }

    override fun openStudioListingScreen() {
        StudioListingActivity.start(this)
    }

    // Nothing happens without an activity id. If the item is flagged new, both fragments clear
    // that flag before the detail screen opens for a result.
    override fun openOnDemandActivityDetail(data: ActivityData) {
        val activityID = data.activity_id
        if (activityID != null){
        if (data.is_new != null && data.is_new!!) {
            updateNewStatusOfOnDemandActivity(activityID)
        }
        OnDemandDetailsActivity.startForResult(this, activityID)
        }

    }

    // Both fragments hold the same on-demand item, so each gets the update by its fixed index.
    private fun updateNewStatusOfOnDemandActivity(activityID: String) {
        val onDemandFragment = fragmentList[1]
        val dashboardFragment = fragmentList[2]

        if (onDemandFragment is OnDemandFragment) {
            onDemandFragment.updateNewStatusOfOnDemandActivity(activityID)
        }

        if (dashboardFragment is DashBoardFragment) {
            dashboardFragment.updateNewStatusOfOnDemandActivity(activityID)
        }
    }

    override fun openOnDemandDetailFromOnDemandFragment(activityData: ActivityData) {
        openOnDemandActivityDetail(activityData)
    }

    override fun showTooltipsForOnDemand(tooltipList: ArrayList<Tooltip>, tooltipId: String) {
        // Traced with a null manager: isVisible gives false, checkTooltipAvailable gives true and
        // its negation false, so there is no early return, and the safe call below then does
        // nothing. With a manager, it returns early if a tooltip is already showing or the id is
        // unavailable.
        if (mTooltipManager?.isVisible() ?: false || !(mTooltipManager?.checkTooltipAvailable(tooltipId) ?: true)) return
        mTooltipManager?.showTooltip(tooltipList, tooltipId, findViewById<ViewGroup>(R.id.tooltipContainer))
    }

    fun dismissTooltip() {
        mTooltipManager?.dismiss()
    }

    // Runs once the service is bound, because both the workout check and the refresh observer need
    // the service.
    override fun onServiceBinded() {
        checkIfWokroutRunning()
        attachRefreshScreenObserber()
    }

    private fun checkIfWokroutRunning() {
        try {
            // If service is null, the !! throws, the catch prints it, and neither the ongoing
            // screen nor the background service is started.
            if (service?.isWorkoutInProgress()!!) {
                navigateOntoOngoing()
            } else {
                // Only when no workout is in progress does the provider service start in the
                // background; otherwise the ongoing workout screen opens.
                ProviderService.runInBackground(this)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun attachRefreshScreenObserber() {
        val providerService = service
        // Only a true value triggers a refresh; null and false are ignored.
        providerService?.workoutEndedLiveData?.observe(this, Observer {
            if (it != null&&it) {
                viewModel?.getNotificationCount()
                refreshData()
                // Called after the refresh, on every true value the LiveData emits.
                providerService?.disableRefreshHomeScreen()
            }
        })
    }

    private fun refreshData() {
        refreshDashboardData(true, true)
    }

    // Passes the flags on to the dashboard fragment at index 2 and does nothing if that entry is a
    // different type.
    private fun refreshDashboardData(refreshActivities: Boolean, refreshStats: Boolean) {
        val dashboardFragment = fragmentList[2]
        if (dashboardFragment is DashBoardFragment) {
            dashboardFragment.fetchScreenData(refreshActivities, refreshStats)
        }
    }

    // Back returns to the dashboard from any other tab; only from the dashboard does it leave the
    // activity.
    override fun onBackPressed() {
        if (vpHomeScreen.currentItem != ID_DASHBOARD) {
            onNavDashboardClicked()
        } else
            super.onBackPressed()
    }

    override fun isHideKeyBoardOnOutSideTouch(): Boolean = true

    // With RESULT_OK, codes 2111, 2000 and the ControllerActivity and StudioListingActivity codes
    // refresh both dashboard activities and stats, and 1997 refreshes activities only. With any
    // other result code, 1995, 1996 and 1999 refresh activities only. Unlisted codes are ignored.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                2111 -> {
                    refreshData()
                }
                2000 -> {
                    refreshData()
                }
                ControllerActivity.REQ_CODE -> {
                    refreshData()
                }
                StudioListingActivity.REQ_CODE -> {
                    refreshData()
                }

                1997 -> {
                    refreshDashboardData(true, false)
                }


            }
        } else {
            when (requestCode) {
                1995 -> {
                    refreshDashboardData(true, false)
                }
                1996 -> {
                    refreshDashboardData(true, false)
                }

                1999 -> {
                    refreshDashboardData(true, false)
                }


            }
        }
    }

    override fun onDestroy() {
        // The observer is detached before super.onDestroy, so no view-model callback reaches the
        // activity while it is being torn down.
        viewModel?.detachObserver()
        super.onDestroy()
    }


    companion object {
        fun start(context: Context) {
            val intent = Intent(context, HomeActivity::class.java)
            // NEW_TASK allows a non-Activity context to start the screen, and CLEAR_TOP removes
            // any activities above an existing HomeActivity in the task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            context.startActivity(intent)
        }


    }
}
