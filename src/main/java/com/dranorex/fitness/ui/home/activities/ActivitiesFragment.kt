/*
 * Shows the member's activity history as a paged list that can be searched and filtered by studio,
 * with an all-time activity count above it. User actions (pull-to-refresh, search, scrolling to
 * the end, picking a studio) go to ActivitiesFragmentViewModel. The view model calls back through
 * ActivitiesViewModelObserver to change the list, progress bars, zero-state text and filter
 * visibility. The fragment attaches itself as observer in initView and detaches in onDestroyView,
 * and the user-info LiveData observer is added and removed at the same two points. Tapping an item
 * is handed to the host through HomeScreenTabListener.
 */
package com.dranorex.fitness.ui.home.activities

import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.dranorex.fitness.R
import com.dranorex.fitness.base.view.BaseFragment
import com.dranorex.fitness.base.viewmodel.ViewModelProviderFactory
import com.dranorex.fitness.constant.RequestFor
import com.dranorex.fitness.data.entity.UserData
import com.dranorex.fitness.data.entity.activities.ActivityData
import com.dranorex.fitness.data.entity.studio.Studio
import com.dranorex.fitness.extention.formatNumber
import com.dranorex.fitness.extention.hide
import com.dranorex.fitness.extention.onChange
import com.dranorex.fitness.extention.show
import com.dranorex.fitness.ui.MyActivitiesAdapter
import com.dranorex.fitness.ui.customview.choosestudio.StudioMenu
import com.dranorex.fitness.ui.home.HomeScreenTabListener
import com.dranorex.fitness.utill.RecyclerViewPagingManager
import com.dranorex.fitness.utill.Utility
import kotlinx.android.synthetic.main.fragment_activities.*
import java.util.ArrayList

class ActivitiesFragment : BaseFragment<ActivitiesFragmentViewModel>(),
        MyActivitiesAdapter.MyActivityViewHolderOnItemClickListener, ActivitiesViewModelObserver,
        StudioMenu.StudioSelectionListener {

    private var mHomeScreenTabListener: HomeScreenTabListener? = null
    private var myActivityAdapter: MyActivitiesAdapter? = null
    private    var mStudioMenu: StudioMenu? = null

    override fun getLayout() = R.layout.fragment_activities

    override fun attachComponent() {
        super.attachComponent()
        viewModel = ViewModelProvider(this, ViewModelProviderFactory()).get(ActivitiesFragmentViewModel::class.java)
        // The host context must implement HomeScreenTabListener, or this cast throws
        // ClassCastException when the component is attached.
        mHomeScreenTabListener = requireContext() as HomeScreenTabListener
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        // Attached before the list and filters are set up, so callbacks the view model makes
        // during setup already reach this fragment.
        viewModel?.attachObserver(this)
        initMyActivityRecyclerView()
        initFilterOptions()
        swipeRefreshLayout.setOnRefreshListener { onRefreshCalled() }
        // The fragment itself is the lifecycle owner here, so onDestroyView removes the observer
        // explicitly to stop it firing after the view is gone.
        viewModel?.userInfoObserver?.observe(this,mUserInfoObserver)
    }

    private fun initMyActivityRecyclerView() {
        val linearLayoutManager = LinearLayoutManager(requireContext())
        myActivityAdapter = MyActivitiesAdapter().apply {
            setListener(this@ActivitiesFragment)
        }
        rvMyActivity.apply {
            layoutManager = linearLayoutManager
            adapter = myActivityAdapter
            // At the end of the list, a page is requested only when the view model reports that
            // more pages exist, so repeated end events past the last page do nothing.
            addOnScrollListener(object : RecyclerViewPagingManager(linearLayoutManager, 5) {
                override fun onEndReached() {
                    if (viewModel?.isPaginationRequired() == true)
                        getList(RequestFor.PAGINATION)
                }
            })
        }
    }

    private fun initFilterOptions() {
        ivSearchWithEdittext.setOnClickListener { onSearchClicked() }
        etSearch.onChange {
            // Clearing the box, or leaving only spaces, re-runs the search so the unfiltered list
            // comes back without pressing search; onSearchClicked skips it if the stored value is
            // already empty.
            if (it.trim().length==0){
                onSearchClicked()
            }
        }
        // Returning true consumes the IME search action; any other action returns false and gets
        // default handling.
        etSearch.setOnEditorActionListener(TextView.OnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                onSearchClicked()
                true
            } else
                false
        })
        val drawable = Utility.getDrawable(requireContext(), R.drawable.ic_drop_down_white, resources.getDimension(R.dimen.dimen_6dp).toInt(), resources.getDimension(R.dimen.dimen_11dp).toInt())
        tvSelectStudio.setCompoundDrawables(null, null, drawable, null)
        tvSelectStudio.setOnClickListener {
            viewModel?.showFilterList()
        }

    }


    override fun onDestroyView() {
        // Tears down in the reverse order of initView, before super removes the view.
        viewModel?.userInfoObserver?.removeObserver(mUserInfoObserver)
        viewModel?.detachObserver()
        super.onDestroyView()
    }

    private fun onSearchClicked() {
        val searchValue = etSearch.text.toString().trim()
        // A null view model value counts as empty, so searching "yoga" twice in a row reloads only
        // the first time, and an empty box against an empty stored value does nothing.
        if (searchValue != (viewModel?.getSearchValue() ?: "")) {
            viewModel?.setSearchValue(searchValue)
            onRefreshCalled()
        }

    }

    /**
     * Hides the keyboard, then asks for the first page, which also serves pull-to-refresh and a
     * changed search.
     */
    fun onRefreshCalled() {
        hideKeyboard()
        getList(RequestFor.FIRST_TIME_OR_REFRESH)
    }

    private fun getList(requestFor: RequestFor) {
        viewModel?.getActivityHistoryList(requestFor)
    }

    override fun setUserInfo(userData: UserData) {
        // The count is shown formatted only when it is above zero; null or 0 shows the text_go
        // string instead.
        if (userData.total_activities_as_member != null && userData.total_activities_as_member!! > 0)
            tvActivityCountActivity.text = userData.total_activities_as_member!!.formatNumber()
        else
            tvActivityCountActivity.text = getString(R.string.text_go)
        ivCaloriesIconActivities.show()
        tvActivityAllTimeActivity.show()
    }

    override fun hideZeroState() {
        tvMyActivitiesZeroStateActivity.hide()
    }

    override fun showGymNotApprovedZeroState() {
        tvMyActivitiesZeroStateActivity.setText(R.string.text_my_activity_gym_not_approved_text)
        tvMyActivitiesZeroStateActivity.show()
    }

    override fun showZeroState(forSearch: Boolean) {
        // An empty result after a search shows the no-result text, while an empty unfiltered
        // history shows the general zero-state text.
        tvMyActivitiesZeroStateActivity.setText(if (!forSearch) R.string.text_my_activity_zero_state else R.string.text_no_result_found)
        tvMyActivitiesZeroStateActivity.show()
    }

    override fun showFullProgressbar() {
        progressBarFull.show()
    }

    override fun hideFullProgressbar() {
        progressBarFull.hide()
    }

    override fun showPaginationProgressbar() {
        progressBarPagination.show()
    }

    override fun hidePaginationProgressbar() {
        progressBarPagination.hide()
    }

    override fun showSwipeToRefresh() {
        swipeRefreshLayout.isRefreshing = true
    }

    override fun hideSwipeToRefresh() {
        swipeRefreshLayout.isRefreshing = false
    }

    override fun showStudioFilterOption() {
        tvSelectStudio.show()
    }

    override fun hideStudioFilterOption() {
        tvSelectStudio.hide()
    }

    override fun showSearchOption() {
        rlSearchLayout.show()
    }

    override fun hideSearchOption() {
        rlSearchLayout.hide()
    }




    /**
     * Reports 0 before the adapter is created.
     */
    override fun getItemCount() = myActivityAdapter?.itemCount ?: 0

    override fun setList(list: ArrayList<ActivityData>) {
        myActivityAdapter?.setData(list)
    }

    override fun insertList(list: ArrayList<ActivityData>) {
        myActivityAdapter?.insertData(list)
    }

    override fun setSelectStudioText(studioName: String) {
        tvSelectStudio.text = studioName
    }

    /**
     * Restored text puts the cursor at its end; empty text takes focus instead so the user can
     * type at once.
     */
    override fun setSearchText(searchText: String) {
        etSearch.setText(searchText)
        if (searchText.isEmpty())
            etSearch.requestFocus()
        else
            etSearch.setSelection(searchText.length)
    }

    /**
     * Each call builds a new StudioMenu anchored under the selector, and the choice comes back
     * through onStudioSelected.
     */
    override fun showSelectStudioPopup(gymsList: ArrayList<Studio>) {
        mStudioMenu = StudioMenu()
        mStudioMenu?.attachListener(this)
        mStudioMenu?.showPopupWindow(tvSelectStudio,gymsList)
    }

    override fun setErrorMessage(errorMessage: String) {
        tvMyActivitiesZeroStateActivity.text = errorMessage
        tvMyActivitiesZeroStateActivity.show()
    }

    override fun onItemClickMyActivity(data: ActivityData) {
        // Items with a playback URL or on-demand videos open the on-demand detail screen; all
        // others open the activity summary.
        if (!data.playback_url.isNullOrEmpty() || !data.ondemand_videos.isNullOrEmpty()) {
            mHomeScreenTabListener?.openOnDemandActivityDetail(data)
        } else {
            mHomeScreenTabListener?.openActivitySummary(data)
        }

    }

    override fun onStudioSelected(studio: Studio?) {
        // A null selection is ignored and leaves the current filter unchanged.
        studio?.let {
            viewModel?.setSelectedStudio(it)
        }
    }

    /**
     * The emitted UserData is not read; each emission only makes the view model fetch user info
     * and re-check approved gyms before loading the list.
     */
    private val mUserInfoObserver = Observer<UserData> {
        viewModel?.fetchUserInfo()
        viewModel?.checkForApprovedGymsAndFetchList()
    }

    companion object {
        const val TAG = "ActivitiesFragment"

        @kotlin.jvm.JvmStatic
        fun newInstance() = ActivitiesFragment()
    }

}
