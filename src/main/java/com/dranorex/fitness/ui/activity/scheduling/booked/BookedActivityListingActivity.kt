/*
 * Runs the "my classes" screen, which lists booked classes and lets the user search them and
 * filter them by studio. The activity creates the view model in attachComponent and detaches from
 * it in onDestroy. The view model decides what the screen shows and calls back through
 * BookedActivityListingViewModelObserver to toggle loaders, zero-state messages and filter
 * controls, and to fill the list. Swipe-to-refresh, a changed search term and an OK result from
 * the class detail screen all go through onRefreshCalled, which requests the first page. Scrolling
 * near the end requests the next page only while the view model reports that more pages are
 * needed.
 */
package com.dranorex.fitness.ui.activity.scheduling.booked

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.inputmethod.EditorInfo
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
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
import kotlinx.android.synthetic.main.activity_booked_activity_lisiting.*

class BookedActivityListingActivity : BaseActivity<BookedActivityListingViewModel>(),
    BookedActivityListingViewModelObserver, BookedActivityAdapter.OnItemClickListener,
    StudioMenu.StudioSelectionListener {

    // Stays null until initBookedRecyclerView runs, so getItemCount reports 0 before that; the
    // same adapter also feeds the sticky header decoration.
    private var mBookedActivityAdapter: BookedActivityAdapter? = null
    // Kept so onDestroy can detach the listener; each popup replaces it, so only the most recently
    // shown menu is detached there.
    private var mStudioMenu: StudioMenu? = null


    override fun getLayout(): Int {
        return R.layout.activity_booked_activity_lisiting
    }

    override fun attachComponent() {
        viewModel = ViewModelProvider(this, ViewModelProviderFactory()).get(
            BookedActivityListingViewModel::class.java
        )
        // Attached right after creation so every view model callback below reaches this activity
        // until onDestroy detaches it.
        viewModel?.attachObserver(this)
    }

    override fun setScreenTitle(title: String?) {
        tvTitle.text = title
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        setScreenTitle(getString(R.string.text_my_classes))
        ivBack.setOnClickListener {
            onBackPressed()
        }
        initBookedRecyclerView()
        initFilterOptions()
        swipeRefreshLayout.setOnRefreshListener {
            onRefreshCalled()
        }
        // Runs last, after the adapter and listeners exist, so list and loader callbacks from the
        // view model find the views ready.
        viewModel?.checkForApprovedGymsAndFetchList()
    }

    private fun initFilterOptions() {
        ivSearchWithEdittext.setOnClickListener {
            onSearchClicked()
        }
        // Clearing the field, or leaving only spaces, reruns the search at once without the search
        // key; onSearchClicked still skips the request if the stored term is already empty.
        etSearch.onChange {
            if (it.trim().isEmpty()) {
                onSearchClicked()
            }
        }
        // Returning true consumes the keyboard search action; any other action returns false and
        // falls through to default handling.
        etSearch.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                onSearchClicked()
                true
            } else {
                false
            }
        }
        /* Adding dropdown arrow at the end of studio filter*/
        val drawable =
            Utility.getDrawable(
                this,
                R.drawable.ic_drop_down_white,
                resources.getDimension(R.dimen.dimen_6dp).toInt(),
                resources.getDimension(R.dimen.dimen_11dp).toInt()
            )
        tvSelectStudio.setCompoundDrawables(null, null, drawable, null)
        tvSelectStudio.setOnClickListener {
            viewModel?.showFilterList()
        }
    }

    private fun onRefreshCalled() {
        // The keyboard is hidden first, then the first page is requested for swipe, search and
        // detail-result refreshes alike.
        hideKeyboard()
        getList(RequestFor.FIRST_TIME_OR_REFRESH)
    }

    /**
     * Init Recyclerview and adapter
     */
    private fun initBookedRecyclerView() {
        val linearLayoutManager = LinearLayoutManager(this)
        rvList.layoutManager = linearLayoutManager
        rvList.hasFixedSize()
        (rvList.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        rvList.addOnScrollListener(object :
            RecyclerViewPagingManager(linearLayoutManager, 5) {
            override fun onEndReached() {
                // The view model alone decides whether another page exists; a null view model
                // means no request.
                if (viewModel != null && viewModel!!.isPaginationRequired) {
                    getList(RequestFor.PAGINATION)
                }
            }
        })

        mBookedActivityAdapter = BookedActivityAdapter(this).apply {
            setListener(this@BookedActivityListingActivity)
        }
        rvList.adapter = mBookedActivityAdapter
        rvList.addItemDecoration(StickyRecyclerHeaderDecoration(mBookedActivityAdapter))
    }

    private fun onSearchClicked() {
        val newSearchValue = etSearch.text.toString().trim()
        // The elvis binds before !=, so a null view model compares against "". For example, with
        // stored "yoga", typing "yoga " trims to "yoga" and sends no request, while "pilates"
        // stores the term and refreshes.
        if (newSearchValue != viewModel?.getSearchValue() ?: "") {
            viewModel?.setSearchValue(newSearchValue)
            onRefreshCalled()
        }
    }

    /**
     * Generic Function to call get All Booked classes and passing the request for to decide the visibility of loaders.
     * @param requestFor is enum to decide the loader visibility
     */
    private fun getList(requestFor: RequestFor) {
        viewModel?.getBookedActivitiesList(requestFor)
    }

    override fun hideZeroState() {
        tvZeroStateMessage.hide()
    }

    override fun showGymNotApprovedZeroState() {
        tvZeroStateMessage.setText(R.string.text_booked_activity_gym_not_approved_text)
        tvZeroStateMessage.show()
    }

    // forSearch picks "no result found" for an empty search instead of the general
    // no-booked-classes message.
    override fun showZeroState(forSearch: Boolean) {
        if (forSearch) {
            tvZeroStateMessage.setText(R.string.text_no_result_found)
        } else {
            tvZeroStateMessage.setText(R.string.text_booked_class_zero_state_msg)
        }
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
        return mBookedActivityAdapter?.itemCount ?: 0
    }


    override fun setList(list: ArrayList<ActivityData>) {
        mBookedActivityAdapter?.setData(list)
    }

    override fun insertList(list: ArrayList<ActivityData>) {
        mBookedActivityAdapter?.insertData(list)
    }

    override fun setSelectStudioText(studioName: String) {
        tvSelectStudio.text = studioName
    }

    // An empty term focuses the field so the user can type; otherwise the cursor moves to the end,
    // e.g. position 4 for "yoga".
    override fun setSearchText(searchText: String) {
        etSearch.setText(searchText)
        if (searchText.isEmpty()) {
            etSearch.requestFocus()
        } else {
            etSearch.setSelection(searchText.length)
        }
    }


    override fun showSelectStudioPopup(gymsList: ArrayList<Studio>) {
        // A new menu is built on every request and anchored under the studio label; its choice
        // returns through onStudioSelected.
        mStudioMenu = StudioMenu()
        mStudioMenu?.attachListener(this)
        mStudioMenu?.showPopupWindow(tvSelectStudio, gymsList)
    }

    override fun onStudioSelected(studio: Studio?) {
        // A null choice is ignored and the current studio filter stays as it was.
        if (studio != null) {
            viewModel?.setSelectedStudio(studio)
        }
    }

    /**
     * only for {@linkplain BookedActivityAdapter.OnItemClickListener}
     */
    override fun openBookedActivityDetail(activityData: ActivityData) {
        ClassDetailActivity.start(this, activityData)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only this request code is handled; any other code, or a non-OK result, leaves the list
        // unchanged.
        when (requestCode) {
            // result of the class detail screen
            1997 -> {
                if (resultCode == Activity.RESULT_OK) {
                    onRefreshCalled()
                }
            }
        }
    }

    override fun onDestroy() {
        // Both listeners are cleared before super.onDestroy so neither the view model nor the menu
        // calls into a destroyed activity.
        viewModel?.detachObserver()
        mStudioMenu?.detachListener()
        super.onDestroy()
    }

    companion object {

        /**
         * Request code callers use to recognise this screen's result in their own
         * onActivityResult.
         */
        const val REQ_CODE = 1999

        fun startForResult(context: Context) {
            val intent = Intent(context, BookedActivityListingActivity::class.java)
            (context as Activity).startActivityForResult(
                intent,
                REQ_CODE
            )
        }

        fun startForResult(mFragment: Fragment) {
            val intent = Intent(mFragment.requireContext(), BookedActivityListingActivity::class.java)
            // Started from the fragment so the result comes back to that fragment's
            // onActivityResult rather than only its host activity.
            mFragment.startActivityForResult(
                intent,
                REQ_CODE
            )
        }
    }
}
