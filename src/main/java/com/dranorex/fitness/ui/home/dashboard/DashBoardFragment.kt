/*
 * Shows the home dashboard: the user's calorie and activity totals, pending studio link requests,
 * and the ongoing, upcoming, booked, on-demand and personal activity lists. The ViewModel drives
 * the screen through the DashboardViewModelObserver callbacks. The fragment registers itself as
 * observer in onStart, asks for data, and unregisters in onStop, so each show/hide callback
 * toggles one section's views and hands that section's adapter its list. Clicks that leave the
 * screen are passed to the host activity as a HomeScreenTabListener. Every dialog is stored in one
 * shared field, so opening a new dialog first dismisses the previous one.
 */
package com.dranorex.fitness.ui.home.dashboard

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.dranorex.fitness.R
import com.dranorex.fitness.base.view.BaseFragment
import com.dranorex.fitness.base.viewmodel.ViewModelProviderFactory
import com.dranorex.fitness.data.entity.Location
import com.dranorex.fitness.data.entity.UserData
import com.dranorex.fitness.data.entity.activities.ActivityData
import com.dranorex.fitness.data.entity.studio.Studio
import com.dranorex.fitness.extention.formatNumber
import com.dranorex.fitness.extention.formattedCalorie
import com.dranorex.fitness.extention.hide
import com.dranorex.fitness.extention.show
import com.dranorex.fitness.ui.MyActivitiesAdapter
import com.dranorex.fitness.ui.OnDemandActivitiesAdapter
import com.dranorex.fitness.ui.RecentStudiosAdapter
import com.dranorex.fitness.ui.activity.scheduling.booked.BookedActivityAdapter
import com.dranorex.fitness.ui.activity.scheduling.ongoing.OngoingActivityAdapter
import com.dranorex.fitness.ui.activity.scheduling.upcoming.UpcomingActivityAdapter
import com.dranorex.fitness.ui.customview.SingleButtonDialog
import com.dranorex.fitness.ui.customview.SingleChoiceItemsDialog
import com.dranorex.fitness.ui.customview.TwoButtonDialog
import com.dranorex.fitness.ui.home.HomeScreenTabListener
import com.dranorex.fitness.utill.DeviceUtil
import com.dranorex.fitness.utill.Utility
import kotlin.math.roundToInt

/**
 * Screen where user can view status of location and upcoming and ongoing activities
 */
class DashBoardFragment : BaseFragment<DashboardViewModel>(), RecentStudiosAdapter.RecentStudioOnItemClickListener,
    OnDemandActivitiesAdapter.OnDemandActivityViewHolderOnItemClickListener, View.OnClickListener,
    MyActivitiesAdapter.MyActivityViewHolderOnItemClickListener, DashboardViewModelObserver,
    UpcomingActivityAdapter.OnItemClickListener, OngoingActivityAdapter.OnItemClickListener, BookedActivityAdapter.OnItemClickListener {

    //region members

    private var pendingStudiosAdapter: RecentStudiosAdapter? = null
    /**
     * Backs the "my classes" section (rvBookedActivities), which is shown by showMyClassesSection
     * and hidden by hideMyClassesSection.
     */
    private var bookedActivityAdapter: BookedActivityAdapter? = null
    /**
     * Backs the "my activities" list; its item clicks come back through onItemClickMyActivity.
     */
    private var myActivityAdapter: MyActivitiesAdapter? = null
    /**
     * Backs the horizontal on-demand carousel; updateNewStatusOfOnDemandActivity also reaches this
     * adapter directly, outside the observer flow.
     */
    private var onDemandActivitiesAdapter: OnDemandActivitiesAdapter? = null
    /**
     * Backs the ongoing section; the hide callback clears it by passing a null list.
     */
    private var ongoingActivityAdapter: OngoingActivityAdapter? = null
    /**
     * Holds whichever dialog is open: location picker, cancel confirmation or cancel-success
     * message. Each of these is preceded by dismissCancelStudioDialog so that two of them are
     * never on screen together, and onDestroyView closes whichever one remains.
     */
    private var cancelStudioDialog: Dialog? = null
    /**
     * The host activity, typed as HomeScreenTabListener; every navigation helper calls it with ?.
     * and does nothing while it is null.
     */
    private var mHomeActivityCallbackDispatcher: HomeScreenTabListener? = null
    /**
     * Backs the horizontal upcoming carousel; the hide callback clears it with a null list.
     */
    private var upcomingActivityAdapter: UpcomingActivityAdapter? = null

    //endregion

    //region public methods

    override fun getLayout() = R.layout.fragment_dash_board_new

    /**
     * Creates a ViewModel scoped to this fragment through the project factory, then casts the host
     * activity to HomeScreenTabListener. The cast throws ClassCastException if the host does not
     * implement that interface, so any host of this fragment must implement it.
     */
    override fun attachComponent() {
        super.attachComponent()

        viewModel = ViewModelProvider(this, ViewModelProviderFactory()).get(DashboardViewModel::class.java)

        //Host activity handles navigation between home screen tabs
        mHomeActivityCallbackDispatcher = lifecycleActivity as HomeScreenTabListener
    }

    /**
     * Builds the calorie icon, creates all six lists and registers click and refresh listeners.
     * Every step looks views up with requireView(), so this must run only once the view exists.
     */
    override fun initView(view: View, savedInstanceState: Bundle?) {
        //Set left drawable calorie icon
        val iconDimen = requireContext().resources!!.getDimension(R.dimen.dimen_38dp).toInt()
        // setCompoundDrawables keeps the drawable's existing bounds rather than its intrinsic
        // size, so the icon is drawn at whatever size this helper gives it from the two dimension
        // resources.
        val drawableLeft = Utility.getDrawable(
            requireContext(), R.drawable.ic_calories, iconDimen, requireContext().resources!!.getDimension(R.dimen.dimen_30dp).toInt()
        )
        requireView().findViewById<TextView>(R.id.tvCalorieBurnedDashboard).setCompoundDrawables(drawableLeft, null, null, null)

        // Each init method creates an adapter, sets this fragment as its listener and attaches it.
        // The upcoming, ongoing and booked init methods also register their own "see all" click
        // listeners, so only the two "see all" links below are wired here.
        initPendingStudiosRecyckerView()
        initMyActivityRecyclerViewRecyckerView()
        initOnDemandActivityRecyclerView()
        initUpcomingActivityRecyclerView()
        initOngoingActivityRecyclerView()
        initBookedActivityRecyclerView()

        //Register click listeners
        requireView().findViewById<TextView>(R.id.tvSeeAllMyActivities).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvSeeAllOnDemandActivities).setOnClickListener(this)

        // A pull to refresh asks for fresh server data for both activities and user data. The
        // spinner is turned off only in setCommonDetails.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                fetchScreenData(true, true)
            }
        })
    }

    /**
     * Routes the five "see all" links. The upcoming listing is opened with a null studio id,
     * whereas openUpcomingActivityListing elsewhere can be given a specific one.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.tvSeeAllMyClasses -> openMyClassesListing()
            R.id.tvSeeAllMyActivities -> openMyActivitiesScreen()
            R.id.tvSeeAllOnDemandActivities -> openOnDemandActivitiesScreen()
            R.id.tvSeeAllOngoingActivities -> openOngoingActivityListing()
            R.id.tvSeeAllUpcomingActivities -> openUpcomingActivityListing(null)
        }
    }

    /**
     * The observer is attached before the fetch so that results delivered by the fetch reach this
     * fragment. Both flags are false here, in contrast to the pull-to-refresh path, which passes
     * true for both.
     */
    override fun onStart() {
        super.onStart()
        viewModel?.attachObserver(this)
        fetchScreenData(false, false)
    }

    /**
     * Detaching stops ViewModel callbacks from calling requireView() while the fragment is
     * stopped.
     */
    override fun onStop() {
        super.onStop()
        viewModel?.detachObserver()
    }

    /**
     * Closes any open dialog before the view is destroyed, so no dialog window is left attached to
     * a finished view.
     */
    override fun onDestroyView() {
        dismissCancelStudioDialog()
        super.onDestroyView()
    }

    /**
     * Runs the default body declared in RecentStudioOnItemClickListener. The qualified super<...>
     * form is needed because the call names one interface's implementation among several
     * supertypes.
     */
    override fun onRequestAgainClicked(recentStudio: Studio) {
        super<RecentStudiosAdapter.RecentStudioOnItemClickListener>.onRequestAgainClicked(recentStudio)
    }

    /**
     * Public entry point for reloading the dashboard; it adds the device's unique id and passes
     * the two flags on to the ViewModel unchanged.
     */
    fun fetchScreenData(fetchActivitiesFromServer: Boolean, fetchUserDataFromServer: Boolean) {
        viewModel?.fetchDashboardScreenData(DeviceUtil.getUniqueID(), fetchActivitiesFromServer, fetchUserDataFromServer)
    }

    /**
     * Asks the ViewModel to re-read status from local storage without going through
     * fetchScreenData.
     */
    fun refreshStatusFromLocalStorage() {
        viewModel?.refreshStatusFromLocalStorage()
    }

    /**
     * update new status of the on-demand activity with id "activityId"
     */
    fun updateNewStatusOfOnDemandActivity(activityId: String){
        // Forwards straight to the on-demand adapter; no observer callback is involved.
        onDemandActivitiesAdapter?.updateNewStatusOfOnDemandActivity(activityId)
    }

    //endregion

    //region DashboardViewModel Observer methods

    override fun setCommonDetails(userData: UserData) {
        // Clears the pull-to-refresh spinner started in initView, since this callback marks the
        // end of a refresh.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
        val totalCalories = userData.total_calories_burnt
        val totalActivities = userData.total_activities_as_member

        // The total is rounded before the check, so 0.4 rounds to 0 and shows the "go" text, while
        // 0.5 rounds to 1 and shows the formatted calorie value; a null total also shows "go".
        if (totalCalories != null && totalCalories.roundToInt() > 0) {
            requireView().findViewById<TextView>(R.id.tvCalorieBurnedDashboard).text = totalCalories.formattedCalorie()
        } else {
            requireView().findViewById<TextView>(R.id.tvCalorieBurnedDashboard).text = getString(R.string.text_go)
        }

        // A null or zero activity count likewise falls back to the "go" text instead of showing 0.
        if (totalActivities != null && totalActivities > 0) {
            requireView().findViewById<TextView>(R.id.tvCalorieActivityCount).text = totalActivities.formatNumber()
        } else {
            requireView().findViewById<TextView>(R.id.tvCalorieActivityCount).text = getString(R.string.text_go)
        }
    }

    override fun setPendingStudios(studios: ArrayList<Studio>) {
        requireView().findViewById<TextView>(R.id.tvLabelPendingStudios).show()
        requireView().findViewById<RecyclerView>(R.id.rvPendingStudios).show()
        // The singular label is used for sizes 0 and 1, and the plural for 2 or more.
        val text = if (studios.size <= 1) R.string.text_pending_studio else R.string.text_pending_studios
        requireView().findViewById<TextView>(R.id.tvLabelPendingStudios).setText(text)

        pendingStudiosAdapter?.setData(studios)
    }

    /**
     * Hides the label, the zero-state text and the list, and gives the adapter an empty list, so
     * the whole pending-studios area disappears.
     */
    override fun showPendingStudioZeroState() {
        requireView().findViewById<TextView>(R.id.tvLabelPendingStudios).hide()
        requireView().findViewById<TextView>(R.id.tvPendingStuddioZeroState).hide()
        pendingStudiosAdapter?.setData(ArrayList())
        requireView().findViewById<RecyclerView>(R.id.rvPendingStudios).hide()
    }

    /**
     * Hides the label, "see all" link and list, and passes null to the adapter to drop the old
     * items.
     */
    override fun hideOngoingSection() {
        requireView().findViewById<TextView>(R.id.tvLabelOngoing).hide()
        requireView().findViewById<TextView>(R.id.tvSeeAllOngoingActivities).hide()
        requireView().findViewById<RecyclerView>(R.id.rvOngoingActivities).hide()
        ongoingActivityAdapter?.setList(null)
    }

    /**
     * The "see all" link appears only when the ViewModel asks for it through showSeeAll; the label
     * and list are always shown.
     */
    override fun showOnGoingSection(list: ArrayList<ActivityData>, showSeeAll: Boolean) {
        requireView().findViewById<TextView>(R.id.tvLabelOngoing).show()
        requireView().findViewById<RecyclerView>(R.id.rvOngoingActivities).show()

        if (showSeeAll) {
            requireView().findViewById<TextView>(R.id.tvSeeAllOngoingActivities).show()
        } else {
            requireView().findViewById<TextView>(R.id.tvSeeAllOngoingActivities).hide()
        }
        ongoingActivityAdapter?.setList(list)
    }

    /**
     * Same pattern as the other hide callbacks, except that the booked adapter is cleared with an
     * empty ArrayList rather than null.
     */
    override fun hideMyClassesSection() {
        requireView().findViewById<TextView>(R.id.tvLabelMyClasses).hide()
        requireView().findViewById<TextView>(R.id.tvSeeAllMyClasses).hide()
        requireView().findViewById<RecyclerView>(R.id.rvBookedActivities).hide()
        bookedActivityAdapter?.setData(ArrayList())
    }

    override fun showMyClassesSection(list: ArrayList<ActivityData>, showSeeAll: Boolean) {
        requireView().findViewById<TextView>(R.id.tvLabelMyClasses).show()
        requireView().findViewById<RecyclerView>(R.id.rvBookedActivities).show()

        if (showSeeAll) {
            requireView().findViewById<TextView>(R.id.tvSeeAllMyClasses).show()
        } else {
            requireView().findViewById<TextView>(R.id.tvSeeAllMyClasses).hide()
        }
        bookedActivityAdapter?.setData(list)
    }

    override fun hideUpcomingActivitySection() {
        requireView().findViewById<TextView>(R.id.tvLabelUpcoming).hide()
        requireView().findViewById<TextView>(R.id.tvSeeAllUpcomingActivities).hide()
        requireView().findViewById<RecyclerView>(R.id.rvUpcomingActivities).hide()
        upcomingActivityAdapter?.setList(null)
    }

    /**
     * Shows the list and label, toggles "see all" from the flag, and replaces the adapter's list.
     */
    override fun showUpcomingActivitySection(list: ArrayList<ActivityData>, showSeeAll: Boolean) {
        requireView().findViewById<RecyclerView>(R.id.rvUpcomingActivities).show()
        requireView().findViewById<TextView>(R.id.tvLabelUpcoming).show()

        if (showSeeAll) {
            requireView().findViewById<TextView>(R.id.tvSeeAllUpcomingActivities).show()
        } else {
            requireView().findViewById<TextView>(R.id.tvSeeAllUpcomingActivities).hide()
        }
        upcomingActivityAdapter?.setList(list)
    }

    /**
     * Hides the label, carousel and "see all" link but leaves the adapter's data untouched; the
     * next showOnDemandSection call replaces it.
     */
    override fun hideOnDemandSection() {
        requireView().findViewById<TextView>(R.id.tvLabelOndemand).hide()
        requireView().findViewById<RecyclerView>(R.id.rvOnDemandActivities).hide()
        requireView().findViewById<TextView>(R.id.tvSeeAllOnDemandActivities).hide()
    }

    override fun showOnDemandSection(list: ArrayList<ActivityData>, showSeeAll: Boolean) {
        requireView().findViewById<TextView>(R.id.tvLabelOndemand).show()
        requireView().findViewById<RecyclerView>(R.id.rvOnDemandActivities).show()
        if (showSeeAll) {
            requireView().findViewById<TextView>(R.id.tvSeeAllOnDemandActivities).show()
        } else {
            requireView().findViewById<TextView>(R.id.tvSeeAllOnDemandActivities).hide()
        }

        onDemandActivitiesAdapter?.setData(list)
    }

    /**
     * The label stays visible and a message replaces the list, so this section, unlike the others,
     * is never fully hidden.
     */
    override fun setMyActivitiesZeroState() {
        requireView().findViewById<TextView>(R.id.tvLabelMyActivity).show()
        requireView().findViewById<TextView>(R.id.tvMyActivitiesZeroStateMessage).show()
        requireView().findViewById<RecyclerView>(R.id.rvMyActivity).hide()
        requireView().findViewById<TextView>(R.id.tvSeeAllMyActivities).hide()
    }

    /**
     * Reverses the zero state: hides the message, shows the list and replaces the adapter data.
     */
    override fun showMyActivities(list: ArrayList<ActivityData>, showSeeAll: Boolean) {
        requireView().findViewById<TextView>(R.id.tvLabelMyActivity).show()
        requireView().findViewById<TextView>(R.id.tvMyActivitiesZeroStateMessage).hide()
        requireView().findViewById<RecyclerView>(R.id.rvMyActivity).show()

        if (showSeeAll) {
            requireView().findViewById<TextView>(R.id.tvSeeAllMyActivities).show()
        } else {
            requireView().findViewById<TextView>(R.id.tvSeeAllMyActivities).hide()
        }
        myActivityAdapter?.setData(list)
    }

    /**
     * Hides the loader shown by apiCallToCancelStudioLinkPendingRequest, then displays the
     * message.
     */
    override fun showError(errorMessage: String) {
        hideLoader()
        displayError(errorMessage)
    }

    /**
     * mLocationNameList provides the labels the user sees, and mLocationList is indexed with the
     * position the dialog returns, so both arrays must be in the same order.
     */
    override fun showLocationSelectDialog(mLocationList: ArrayList<Location>, mLocationNameList: Array<String>, studio: Studio) {
        dismissCancelStudioDialog()
        cancelStudioDialog = SingleChoiceItemsDialog().showSingleSelectionDialog(
            requireContext(),
            studio.studioName,
            studio.location_name,
            mLocationNameList,
            object : SingleChoiceItemsDialog.OnSingleChoiceItemsCallback {
                override fun onValueSelect(value: Int, text: String) {
                    try {
                        // An index with no matching location throws. The exception is caught and
                        // printed, so nothing is set and no error is shown.
                        viewModel?.setGymLocation(studio, mLocationList[value])
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                // Cancelling the picker does nothing; the ViewModel is not called.
                override fun onCancelClick() {}
            }
        )
    }

    /**
     * Dashboard API errors appear as a toast and, unlike showError, leave the loader state
     * unchanged.
     */
    override fun showApiDashboardError(errorMessage: String) {
        showToast(errorMessage)
    }

    //endregion

    //region private helper methods

    private fun openMyActivitiesScreen() {
        // Like the helpers below, this only forwards to the host activity and does nothing when
        // the host reference is null.
        mHomeActivityCallbackDispatcher?.showMyActivitiesScreen()
    }

    private fun openOnDemandActivitiesScreen() {
        mHomeActivityCallbackDispatcher?.showOnDemandActivitiesScreen()
    }

    /**
     * The loader shown here is hidden again by cancelLinkStudioRequestSuccess or showError.
     */
    private fun apiCallToCancelStudioLinkPendingRequest(recentStudio: Studio) {
        showLoader()
        viewModel?.cancelStudioLinkRequest(recentStudio)
    }

    /**
     * studioId is passed through unchanged; onClick always supplies null.
     */
    private fun openUpcomingActivityListing(studioId: String?) {
        mHomeActivityCallbackDispatcher?.openUpcomingActivityListing(studioId)
    }

    private fun openOngoingActivityListing() {
        mHomeActivityCallbackDispatcher?.openOngoingActivityListing()
    }

    private fun openMyClassesListing() {
        mHomeActivityCallbackDispatcher?.openMyClassesListing()
    }

    /**
     * Adapter item clicks for upcoming, ongoing and booked activities all go straight to the host
     * with the tapped ActivityData.
     */
    override fun openUpcomingActivityDetail(activityData: ActivityData) {
        mHomeActivityCallbackDispatcher?.openUpcomingActivityDetail(activityData)
    }

    override fun openOngoingActivityDetail(activityData: ActivityData) {
        mHomeActivityCallbackDispatcher?.openOngoingActivityDetail(activityData)
    }

    override fun openBookedActivityDetail(activityData: ActivityData) {
        mHomeActivityCallbackDispatcher?.openBookedActivityDetail(activityData)
    }

    /**
     * The pending-studios adapter is created with true and uses a vertical layout; its cancel and
     * location callbacks come back to this fragment.
     */
    private fun initPendingStudiosRecyckerView() {
        pendingStudiosAdapter = RecentStudiosAdapter(true)
        pendingStudiosAdapter!!.setListener(this)
        requireView().findViewById<RecyclerView>(R.id.rvPendingStudios).layoutManager = Utility.getLayoutManager(
            requireContext(), RecyclerView.VERTICAL, false
        )
        requireView().findViewById<RecyclerView>(R.id.rvPendingStudios).adapter = pendingStudiosAdapter
    }

    /**
     * My activities use a vertical layout; taps are handled in onItemClickMyActivity.
     */
    private fun initMyActivityRecyclerViewRecyckerView() {
        myActivityAdapter = MyActivitiesAdapter()
        myActivityAdapter!!.setListener(this)
        requireView().findViewById<RecyclerView>(R.id.rvMyActivity).layoutManager = Utility.getLayoutManager(
            requireContext(), RecyclerView.VERTICAL, false
        )
        requireView().findViewById<RecyclerView>(R.id.rvMyActivity).adapter = myActivityAdapter
    }

    /**
     * setViewType(false) is called before the adapter is attached. PagerSnapHelper makes the
     * horizontal list settle on one item per swipe.
     */
    private fun initOnDemandActivityRecyclerView() {
        onDemandActivitiesAdapter = OnDemandActivitiesAdapter(requireContext(), true)
        onDemandActivitiesAdapter?.setViewType(false)
        onDemandActivitiesAdapter!!.setListener(this)
        requireView().findViewById<RecyclerView>(R.id.rvOnDemandActivities).layoutManager = Utility.getLayoutManager(
            requireContext(), RecyclerView.HORIZONTAL, true
        )
        requireView().findViewById<RecyclerView>(R.id.rvOnDemandActivities).adapter = onDemandActivitiesAdapter
        PagerSnapHelper().attachToRecyclerView(requireView().findViewById<RecyclerView>(R.id.rvOnDemandActivities))
    }

    private fun initUpcomingActivityRecyclerView() {
        // Horizontal carousel with one-item snapping, the same setup used for the on-demand and
        // booked lists.
        upcomingActivityAdapter = UpcomingActivityAdapter(requireContext(), true)
        upcomingActivityAdapter!!.setListener(this)
        requireView().findViewById<RecyclerView>(R.id.rvUpcomingActivities).layoutManager =
            Utility.getLayoutManager(requireContext(), RecyclerView.HORIZONTAL, true)
        requireView().findViewById<RecyclerView>(R.id.rvUpcomingActivities).adapter = upcomingActivityAdapter
        PagerSnapHelper().attachToRecyclerView(requireView().findViewById<RecyclerView>(R.id.rvUpcomingActivities))
        requireView().findViewById<TextView>(R.id.tvSeeAllUpcomingActivities).setOnClickListener(this)
    }

    /**
     * The ongoing list is vertical, with no snap helper.
     */
    private fun initOngoingActivityRecyclerView() {
        ongoingActivityAdapter = OngoingActivityAdapter()
        ongoingActivityAdapter!!.setListener(this)
        requireView().findViewById<RecyclerView>(R.id.rvOngoingActivities).layoutManager =
            Utility.getLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.rvOngoingActivities).adapter = ongoingActivityAdapter
        requireView().findViewById<TextView>(R.id.tvSeeAllOngoingActivities).setOnClickListener(this)
    }

    private fun initBookedActivityRecyclerView() {
        // The booked ("my classes") carousel is horizontal and snaps one item at a time; its "see
        // all" link is wired here.
        bookedActivityAdapter = BookedActivityAdapter(requireContext(), true)
        bookedActivityAdapter!!.setListener(this)
        requireView().findViewById<RecyclerView>(R.id.rvBookedActivities).layoutManager = Utility.getLayoutManager(
            requireContext(), RecyclerView.HORIZONTAL, true
        )
        requireView().findViewById<RecyclerView>(R.id.rvBookedActivities).adapter = bookedActivityAdapter
        PagerSnapHelper().attachToRecyclerView(requireView().findViewById<RecyclerView>(R.id.rvBookedActivities))
        requireView().findViewById<TextView>(R.id.tvSeeAllMyClasses).setOnClickListener(this)
    }

    /**
     * Items with a playback URL or on-demand videos open the on-demand detail screen. Otherwise
     * the summary opens only when a session id exists, and in that case activity_id must be
     * non-null or the !! throws. An item with none of these does nothing.
     */
    override fun onItemClickMyActivity(data: ActivityData) {
        if (!data.playback_url.isNullOrEmpty() || !data.ondemand_videos.isNullOrEmpty()) {
            onItemClickOnDemandActivity(data)
        } else {
            data.user_activity_session_id?.let {
                navigateToActivitySummary(data.activity_id!!, it)
            }
        }
    }

    /**
     * Used both by the on-demand carousel and by on-demand items in the my-activities list.
     */
    override fun onItemClickOnDemandActivity(activityData: ActivityData) {
        mHomeActivityCallbackDispatcher?.openOnDemandActivityDetail(activityData)
    }

    private fun navigateToActivitySummary(activityId: String, user_activity_session_id: String) {
        mHomeActivityCallbackDispatcher?.openActivitySummary(activityId, user_activity_session_id)
    }

    /**
     * Asks for confirmation before cancelling a pending studio link. Only the confirm button
     * triggers the API call, and the dialog can be dismissed by tapping outside it.
     */
    override fun onCancelClicked(recentStudio: Studio) {
        dismissCancelStudioDialog()
        cancelStudioDialog = TwoButtonDialog.TwoButtonDialogBuilder(requireContext())
            .setMessage(R.string.text_cancel_studio_confirmation)
            .setPositiveListener(R.string.text_confirm,
                object : TwoButtonDialog.TwoButtonDialogListener {
                    override fun onClick() {
                        apiCallToCancelStudioLinkPendingRequest(recentStudio)
                    }
                })
            .setNegativeListener(R.string.text_close, null)
            .setCancelable(true)
            .show()
    }

    /**
     * Asks the ViewModel for the studio's locations; the picker itself is opened by
     * showLocationSelectDialog.
     */
    override fun onSelectGymLocationClicked(recentStudio: Studio) {
        viewModel?.getLocations(recentStudio)
    }

    /**
     * Ends a successful cancel: it hides the loader, closes the confirmation dialog and shows a
     * one-button message with the studio name formatted into a string resource.
     */
    override fun cancelLinkStudioRequestSuccess(studio: Studio) {
        hideLoader()
        dismissCancelStudioDialog()
        val message = String.format(getString(R.string.text_cancel_gym_request_success), studio.studioName)

        dismissCancelStudioDialog()
        cancelStudioDialog = SingleButtonDialog.SingleButtonDialogBuilder(requireContext())
            .setMessage(message)
            .setPositiveListener(getString(R.string.text_ok), null)
            .setCancelable(true)
            .show()
    }

    /**
     * Dismisses only a dialog that is still showing; the field keeps its reference, and the next
     * dialog overwrites it.
     */
    private fun dismissCancelStudioDialog() {
        cancelStudioDialog?.let {
            if (it.isShowing) it.dismiss()
        }
    }

    /**
     * TAG holds a fixed string for this fragment.
     */
    companion object {
        const val TAG = "DashBoardFragment"

        /**
         * Takes no arguments, so the fragment is built with no Bundle.
         */
        fun newInstance(): DashBoardFragment {
            return DashBoardFragment()
        }
    }

    //endregion
}
