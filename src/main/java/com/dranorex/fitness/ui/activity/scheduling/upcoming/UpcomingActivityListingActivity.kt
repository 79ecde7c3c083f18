/*
 * Shows a paged list of upcoming activities under sticky headers, with a text search and a studio
 * filter. User actions (refresh, search, scroll to the end, picking a studio) go to
 * UpcomingActivityListingViewModel. The view model answers through the observer callbacks, which
 * toggle progress bars, zero-state text and filter visibility, and either replace the adapter's
 * list or add a page to it. attachComponent registers this screen as the observer, and onDestroy
 * removes it.
 */
package com.dranorex.fitness.ui.activity.scheduling.upcoming

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.inputmethod.EditorInfo
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.dranorex.fitness.R
import com.dranorex.fitness.base.view.BaseActivity
import com.dranorex.fitness.base.viewmodel.ViewModelProviderFactory
import com.dranorex.fitness.constant.RequestFor
import com.dranorex.fitness.data.entity.activities.ActivityData
import com.dranorex.fitness.data.entity.studio.Studio
import com.dranorex.fitness.extention.hide
import com.dranorex.fitness.extention.onChange
import com.dranorex.fitness.extention.show
import com.dranorex.fitness.libs.stickyheadersrecyclerview.StickyRecyclerHeaderDecoration
import com.dranorex.fitness.ui.activity.scheduling.detail.ClassDetailActivity
import com.dranorex.fitness.ui.customview.choosestudio.StudioMenu
import com.dranorex.fitness.utill.RecyclerViewPagingManager
import com.dranorex.fitness.utill.Utility
import kotlinx.android.synthetic.main.activity_upcoming_listing.*

class UpcomingActivityListingActivity : BaseActivity<UpcomingActivityListingViewModel>(),
    UpcomingActivityListingViewModelObserver, UpcomingActivityAdapter.OnItemClickListener,
     StudioMenu.StudioSelectionListener {


    companion object {

        private const val EXTRA_STUDIO_ID = "extra_studio_id"

        const val REQ_CODE = 1995

        /**
         * The studio extra is added only when studioId is non-empty, so a null or "" id gives an
         * intent with no extra.
         */
        fun createIntent(context: Activity, studioId: String? = null): Intent {
            val intent = Intent(context, UpcomingActivityListingActivity::class.java)
            if (!studioId.isNullOrEmpty()) {
                intent.putExtra(EXTRA_STUDIO_ID, studioId)
            }
            return intent
        }

        /**
         * Starts the screen with startActivityForResult and REQ_CODE, so the calling activity can
         * get a result back.
         */
        fun start(context: Activity, studioId: String? = null) {
            context.startActivityForResult(createIntent(context, studioId),REQ_CODE)
        }
    }

    override fun getLayout() = R.layout.activity_upcoming_listing

    private var mStudioMenu: StudioMenu? = null

    private var upcomingClassAdapter: UpcomingActivityAdapter? = null

    override fun attachComponent() {
        viewModel = ViewModelProvider(this, ViewModelProviderFactory()).
                get(UpcomingActivityListingViewModel::class.java)
        viewModel?.attachObserver(this)
        // getStringExtra returns null when createIntent left the extra out, so the view model then
        // gets no preselected studio.
        viewModel?.setPreSelectedStudio(intent.getStringExtra(EXTRA_STUDIO_ID))
    }


    override fun setScreenTitle(title: String) {
        tvTitle.text = title
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        setScreenTitle(getString(R.string.text_upcoming_activities))

        ivBack.setOnClickListener {
            onBackPressed()
        }

        initUpcomingRecyclerView()

        initFilterOptions()

        swipeRefreshLayout.setOnRefreshListener {
            onRefreshCalled()
        }

    }

    private fun initFilterOptions() {
        ivSearchWithEdittext.setOnClickListener {
            onSearchClicked()
        }

        // Clearing the search field resets the results
        etSearch.onChange { searchText ->
            if (searchText.trim().isEmpty()) {
                onSearchClicked()
            }
        }

        // Returning true consumes the IME search action, and any other action is left to default
        // handling.
        etSearch.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                onSearchClicked()
                true
            } else false
        }

        val drawable = Utility.getDrawable(
            this,
            R.drawable.ic_drop_down_white,
            resources.getDimension(R.dimen.dimen_6dp).toInt(),
            resources.getDimension(R.dimen.dimen_11dp).toInt()
        )

        // setCompoundDrawables uses the drawable's own bounds, so the 6dp by 11dp size comes from
        // Utility.getDrawable.
        tvSelectStudio.setCompoundDrawables(null, null, drawable, null)

        tvSelectStudio.setOnClickListener {
            viewModel?.showFilterList()
        }


    }

    override fun onStart() {
        super.onStart()
        mStudioMenu?.attachListener(this)
        // Fetches only while the adapter is empty, so items already loaded are kept when the
        // screen comes back into view. If the adapter is null, null == 0 is false and nothing is
        // fetched.
        if (upcomingClassAdapter?.itemCount == 0)
            viewModel?.checkForApprovedGymsAndFetchList()

    }

    override fun onStop() {
        super.onStop()
        // Detaching here and reattaching in onStart limits studio selection callbacks to while the
        // screen is started.
        mStudioMenu?.detachListener()
    }

    // Closes the keyboard first, because a refresh can come from the search field.
    private fun onRefreshCalled() {
        hideKeyboard()
        getList(RequestFor.FIRST_TIME_OR_REFRESH)
    }

    private fun initUpcomingRecyclerView() {
        upcomingClassAdapter = UpcomingActivityAdapter(this)

        upcomingClassAdapter?.setListener(this)

        rvUpcoming.adapter = upcomingClassAdapter
        val layoutManager =
            LinearLayoutManager(this)
        rvUpcoming.layoutManager = layoutManager



        // The decoration reads its header data from the same adapter that holds the rows.
        val headersDecor =
            StickyRecyclerHeaderDecoration(upcomingClassAdapter)
        rvUpcoming.addItemDecoration(headersDecor)
        rvUpcoming?.addOnScrollListener(object : RecyclerViewPagingManager(layoutManager, 5) {
            override fun onEndReached() {
                // Reaching the end of the list only asks for another page when the view model says
                // more pages are needed. This stops extra requests after the last page.
                if (viewModel != null && viewModel!!.isPaginationRequired()) {
                    getList(RequestFor.PAGINATION)
                }
            }
        })

    }

    private fun onSearchClicked() {
        val searchValue = etSearch.text.toString().trim()
        // The elvis operator binds tighter than !=, so a missing stored value counts as "".
        // Example: the field holds "  " and nothing is stored; the trimmed "" equals "", so no
        // refresh happens.
        if (searchValue != viewModel?.getSearchValue() ?: "") {
            // The new value is stored before the refresh, so the first-page request uses it.
            viewModel?.setSearchValue(searchValue)
            onRefreshCalled()
        }
    }

    private fun getList(requestFor: RequestFor) {
        viewModel?.getUpcomingActivityList(requestFor)
    }

    override fun hideZeroState() {
        tvZeroStateMessage.hide()
    }

    override fun showGymNotApprovedZeroState() {
        tvZeroStateMessage.setText(R.string.text_upcoming_activity_gym_not_approved_text)
        tvZeroStateMessage.show()
    }

    override fun showZeroState(forSearch: Boolean) {
        if (forSearch)
            tvZeroStateMessage.setText(R.string.text_no_result_found)
        else
            tvZeroStateMessage.setText(R.string.text_upcoming_activity_zero_state_text)
        tvZeroStateMessage.show()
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

    override fun getItemCount(): Int {
        return upcomingClassAdapter?.itemCount ?: 0
    }

    override fun setList(list: ArrayList<ActivityData>) {
        upcomingClassAdapter?.setList(list)
    }

    // Adds a page of results through setPageList, whereas setList replaces the whole list.
    override fun insertList(list: ArrayList<ActivityData>) {
        upcomingClassAdapter?.setPageList(list)
    }

    override fun setSelectStudioText(studioName: String) {
        tvSelectStudio.text = studioName
    }

    override fun setSearchText(searchText: String) {
        etSearch.setText(searchText)
        // With empty text the field takes focus. Otherwise the cursor moves to the end of the
        // restored text.
        if (searchText.isEmpty())
            etSearch.requestFocus()
            else
        etSearch.setSelection(searchText.length)
    }

    override fun showSelectStudioPopup(gymsList: ArrayList<Studio>) {
        // Each popup gets a new StudioMenu. The field then points at the newest one, and onStart
        // and onStop attach and detach only that one.
        mStudioMenu = StudioMenu()
        mStudioMenu?.attachListener(this)
        mStudioMenu?.showPopupWindow(tvSelectStudio, gymsList)
    }

    override fun onStudioSelected(studio: Studio?) {
        // A null selection changes nothing, and the current filter stays.
        if (studio != null) {
            viewModel?.setSelectedStudio(studio)
        }

    }

    override fun openUpcomingActivityDetail(activityData: ActivityData) {
        ClassDetailActivity.start(this, activityData)
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a RESULT_OK result with request code 1997 reloads the list from the first page.
        // Other results are ignored.
        if (resultCode == Activity.RESULT_OK){
            when(requestCode){
                1997 -> {
                    onRefreshCalled()
                }
            }

        }
    }

    override fun onDestroy() {
        // Detaching before super.onDestroy stops the view model from calling back into a destroyed
        // screen.
        viewModel?.detachObserver()
        super.onDestroy()
    }
}
