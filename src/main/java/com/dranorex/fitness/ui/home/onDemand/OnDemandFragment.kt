/*
 * Shows a searchable, pageable list of on-demand activities that can be filtered by studio and
 * switched between card and list layouts. The view model drives the screen: initView registers
 * this fragment as its observer, and the view model calls back the show/hide, setList/insertList
 * and zero-state methods. Each user-data emission starts the approved-gym check and list fetch.
 * Search, refresh and scrolling to the end all go through getList, which passes a RequestFor mode
 * to the view model. When the tooltip key is enabled, the fragment scans the fully visible rows
 * after scrolling stops and asks the host activity to show two tooltips.
 */
package com.dranorex.fitness.ui.home.onDemand

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.core.os.bundleOf
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dranorex.fitness.R
import com.dranorex.fitness.base.view.BaseFragment
import com.dranorex.fitness.base.viewmodel.ViewModelProviderFactory
import com.dranorex.fitness.config.Config
import com.dranorex.fitness.constant.RequestFor
import com.dranorex.fitness.data.entity.UserData
import com.dranorex.fitness.data.entity.activities.ActivityData
import com.dranorex.fitness.data.entity.studio.Studio
import com.dranorex.fitness.extention.hide
import com.dranorex.fitness.extention.onChange
import com.dranorex.fitness.extention.show
import com.dranorex.fitness.ui.OnDemandActivitiesAdapter
import com.dranorex.fitness.ui.customview.choosestudio.StudioMenu
import com.dranorex.fitness.utill.RecyclerViewPagingManager
import com.dranorex.fitness.utill.Utility
import com.dranorex.fitness.utill.tooltip.MessagePosition
import com.dranorex.fitness.utill.tooltip.Tooltip
import com.dranorex.fitness.utill.tooltip.TooltipType
import kotlinx.android.synthetic.main.fragment_on_demand.*

class OnDemandFragment : BaseFragment<OnDemandViewModel>(),
    OnDemandActivitiesAdapter.OnDemandActivityViewHolderOnItemClickListener,
    OnDemandViewModelObserver,
    StudioMenu.StudioSelectionListener {

    // Set only when the hosting activity implements the callback. Otherwise item clicks and
    // tooltips are silently dropped because every use is a safe call.
    private var mOnDemandFragmentToActivityCallback: OnDemandFragmentToActivityCallback? = null

    private var onDemandActivitiesAdapter: OnDemandActivitiesAdapter? = null
    // Starts in card mode. checkAndShowTooltips reads it to pick which view in a row carries the
    // member count.
    private var isCardViewType = true
    // Kept so the pager and the tooltip scan can query visible positions.
    private var layoutManager: LinearLayoutManager? = null
    // Bound to the main looper so the delayed tooltip runnable runs on the UI thread.
    private var handler = Handler(Looper.getMainLooper())
    private var mStudioMenu: StudioMenu? = null

    override fun getLayout(): Int = R.layout.fragment_on_demand
    // Runs before initView, so the preselected studio from the arguments reaches the view model
    // before any fetch. A missing argument passes null.
    override fun attachComponent() {
        super.attachComponent()
        viewModel = ViewModelProvider(
            this,
            ViewModelProviderFactory()
        ).get(OnDemandViewModel::class.java)

        viewModel?.setPreSelectedStudio(arguments?.getString(ARG_STUDIO_ID))

        (requireActivity() as? OnDemandFragmentToActivityCallback)?.let {
            mOnDemandFragmentToActivityCallback = it
        }
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        viewModel?.attachObserver(this)

        setToolbarVisibility(false)
        initOnDemandVideosRecyclerView()
        initFilterOptions()
        swipeRefreshLayout.setOnRefreshListener {
            onRefreshCalled()
        }
        tvCardView.setOnClickListener {
            cardAndListSwitchClicked(true)
        }
        tvListView.setOnClickListener {
            cardAndListSwitchClicked(false)
        }
        // Registered with the fragment lifecycle rather than the view lifecycle. onDestroyView
        // therefore removes it explicitly.
        viewModel?.userInfoObserver?.observe(this, mUserInfoObserver)
    }

    // Each emitted user re-runs the approved-gym check and list fetch, including the current value
    // delivered when observation starts.
    private val mUserInfoObserver = Observer<UserData> {
        viewModel?.checkForApprovedGymsAndFetchList()
    }

    private fun initFilterOptions() {
        ivSearchWithEdittext.setOnClickListener {
            onSearchClicked()
        }
        etSearch.onChange {
            // Clearing the box counts as a search. A previously filtered list therefore reloads
            // unfiltered, while clearing an already empty search does nothing.
            if(it.trim().isEmpty()){
                onSearchClicked()
            }
        }
        etSearch.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                onSearchClicked()
                // Returning true consumes the IME search action. Other actions fall through to
                // default handling.
                return@setOnEditorActionListener true
            }
            return@setOnEditorActionListener false
        }

        val dropDownDrawable = Utility.getDrawable(
            requireContext(),
            R.drawable.ic_drop_down_white,
            resources.getDimension(R.dimen.dimen_6dp).toInt(),
            resources.getDimension(R.dimen.dimen_11dp).toInt()
        )

        // The drop-down icon sits at the end of the studio label, with bounds sized from the 6dp
        // and 11dp dimensions.
        tvSelectStudio.setCompoundDrawables(null, null, dropDownDrawable, null)
        tvSelectStudio.setOnClickListener {
            viewModel?.showFilterList()
        }
    }

    // Detaches both observers before the views go away, so view-model callbacks can no longer
    // reach the destroyed widgets.
    override fun onDestroyView() {
        viewModel?.userInfoObserver?.removeObserver(mUserInfoObserver)
        viewModel?.detachObserver()
        super.onDestroyView()
    }

    private fun onSearchClicked() {
        // Both sides are trimmed or defaulted to empty. Example: stored "yoga" and typed " yoga "
        // compare equal, so no reload happens.
        val isSameSearch =
            (etSearch?.text?.toString()?.trim() ?: "") == viewModel?.getSearchValue() ?: ""
        if (!isSameSearch) {
            viewModel?.setSearchValue(etSearch.text.toString().trim())
            onRefreshCalled()
        }
    }

    private fun cardAndListSwitchClicked(isCardViewSelected: Boolean) {
        tvCardView.isSelected = isCardViewSelected
        tvListView.isSelected = !isCardViewSelected
        isCardViewType = isCardViewSelected
        onDemandActivitiesAdapter?.setViewType(isCardViewSelected)
        // Reassigning the same adapter makes RecyclerView drop its existing row views and bind
        // fresh ones, so every visible row redraws in the chosen layout.
        rvOnDemandActivities.adapter = onDemandActivitiesAdapter
        // The visible row views have changed, so the tooltip check is handed to the view model
        // again.
        checkListForTooltips(true)
    }

    private fun initOnDemandVideosRecyclerView() {

        onDemandActivitiesAdapter =
            OnDemandActivitiesAdapter(
                requireContext()
            )
        onDemandActivitiesAdapter?.setListener(this)
        onDemandActivitiesAdapter?.setViewType(isCardViewType)

        tvCardView.isSelected = isCardViewType
        tvListView.isSelected = !isCardViewType

        layoutManager = LinearLayoutManager(requireContext())
        rvOnDemandActivities?.layoutManager = layoutManager

        rvOnDemandActivities?.adapter = onDemandActivitiesAdapter

        rvOnDemandActivities.addOnScrollListener(object :
            RecyclerViewPagingManager(layoutManager!!, 5) {
            override fun onEndReached() {
                if (viewModel?.isPaginationRequired() == true) {
                    getList(RequestFor.PAGINATION)
                }
            }
        })

        // The idle listener exists only while this tooltip is enabled. checkAndShowTooltips
        // removes it once tooltips are shown.
        if (Config.checkToolTipAvailable("tooltip_on_demand_list")) {
            rvOnDemandActivities?.addOnScrollListener(recyclerViewIdleListener)
        }
    }

    // Public so other code can force a full reload. It closes the keyboard first so the refreshed
    // list isn't hidden behind it.
    fun onRefreshCalled() {
        hideKeyboard()
        getList(RequestFor.FIRST_TIME_OR_REFRESH)
    }

    private fun getList(requestFor: RequestFor) {
        viewModel?.getOnDemandActivitiesList(requestFor)
    }

    fun updateNewStatusOfOnDemandActivity(activityId: String) {
        onDemandActivitiesAdapter?.updateNewStatusOfOnDemandActivity(activityId)
    }

    override fun onItemClickOnDemandActivity(activityData: ActivityData) {
        mOnDemandFragmentToActivityCallback?.openOnDemandDetailFromOnDemandFragment(
            activityData
        )
    }

    override fun hideZeroState() {
        tvNoActivities.hide()
    }

    override fun showGymNotApprovedZeroState() {
        tvNoActivities.setText(R.string.text_on_demand_gym_not_approved_text)
        tvNoActivities.show()
    }

    override fun showZeroState(forSearch: Boolean) {
        val id =
            if (forSearch) R.string.text_no_result_found else R.string.text_on_demand_zeor_state
        tvNoActivities.setText(id)
        tvNoActivities.show()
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

    // Reports 0 before the adapter exists.
    override fun getItemCount(): Int {
        return onDemandActivitiesAdapter?.itemCount ?: 0
    }

    override fun setList(list: ArrayList<ActivityData>) {
        onDemandActivitiesAdapter?.setData(list)
    }

    override fun insertList(list: ArrayList<ActivityData>) {
        onDemandActivitiesAdapter?.insertData(list)
    }


    //*************************() Tooltip Implementation Starts From Here !() ********************//

    private var runnable: Runnable = object : Runnable {
        override fun run() {
            checkListForTooltips(false)
        }
    }

    // Scrolling cancels any pending scan, and settling schedules one 50 ms later. Only a list that
    // has stayed idle is therefore inspected.
    private val recyclerViewIdleListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                handler.postDelayed(runnable, 50)
            } else {
                handler.removeCallbacks(runnable)
            }
        }
    }

    // Returns at once when the tooltip is disabled. false scans immediately, and true lets the
    // view model decide when checkAndShowTooltips runs.
    fun checkListForTooltips(isWithDelay: Boolean) {
        if (!Config.checkToolTipAvailable("tooltip_on_demand_list")) {
            return
        }
        if (!isWithDelay) {
            checkAndShowTooltips()
        } else {
            viewModel?.performToolTipCheck()
        }
    }

    // Walks only completely visible rows. Any exception is printed and swallowed, so a failed scan
    // never breaks the list.
    override fun checkAndShowTooltips() {
        try {
            layoutManager?.let {
                val firstVisiblePosition =
                    it.findFirstCompletelyVisibleItemPosition()
                val lastVisiblePosition = it.findLastCompletelyVisibleItemPosition()

                val viewsForTooltip = ArrayList<View>()

                for (i in firstVisiblePosition..lastVisiblePosition) {
                    val videoData = onDemandActivitiesAdapter?.getItem(i)
                    if (videoData != null) {
                        val viewHolder = rvOnDemandActivities?.findViewHolderForLayoutPosition(i)
                        if (viewHolder is OnDemandActivitiesAdapter.OnDemandActivityViewHolder) {
                            // The first row with a positive member count supplies the first view:
                            // the member-count block in card mode, or the count text in list mode.
                            // The count is stored as a tag so the message can be formatted later.
                            if (viewsForTooltip.isEmpty() && videoData.users_in_activity > 0) {
                                if (isCardViewType) {
                                    // setTag with a key needs a resource id, so a string resource
                                    // id serves as the key.
                                    viewHolder.rlMemberCountParent?.setTag(R.string.text_tooltip_tag_on_demand_member_count,videoData.users_in_activity)
                                    viewHolder.rlMemberCountParent?.let {
                                        viewsForTooltip.add(
                                            it
                                        )
                                    }
                                } else {
                                    viewHolder.tvMemberCount?.setTag(R.string.text_tooltip_tag_on_demand_member_count,videoData.users_in_activity)
                                    viewHolder.tvMemberCount?.let {
                                        viewsForTooltip.add(
                                            it
                                        )
                                    }
                                }
                            }

                            // The attempt icon is taken only after a member-count view exists. It
                            // may come from the same row or a later one whose session id is
                            // non-empty.
                            if (viewsForTooltip.size == 1 && !videoData.user_activity_session_id.isNullOrEmpty()) {
                                viewHolder.ivAttempt?.let { viewsForTooltip.add(it) }
                            }

                        }
                        // With two views the scan stops. The idle listener is removed so the
                        // tooltips are requested only once while this view exists.
                        if (viewsForTooltip.size == 2) {
                            rvOnDemandActivities?.removeOnScrollListener(recyclerViewIdleListener)
                            checkAndShowTooltip(viewsForTooltip)
                            break
                        }
                    }
                }
            }
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
    }

    // Needs at least two views: index 0 gets the member-count tooltip below it, and index 1 gets
    // the attempt tooltip above it.
    private fun checkAndShowTooltip(listOfViewsForTooltip: ArrayList<View>) {
        if (!listOfViewsForTooltip.isNullOrEmpty()) {
            if (listOfViewsForTooltip.size >= 2) {
                val listOfTooltips = arrayListOf<Tooltip>()
                listOfTooltips.add(
                    Tooltip(
                        listOfViewsForTooltip[0],
                        if (isCardViewType) TooltipType.RECTANGLE else TooltipType.CIRCLE,
                        String.format(
                            getString(R.string.text_tooltip_on_demand_member_count),
                            listOfViewsForTooltip[0].getTag(R.string.text_tooltip_tag_on_demand_member_count)),
                        MessagePosition.BOTTOM
                    )
                )
                listOfTooltips.add(
                    Tooltip(
                        listOfViewsForTooltip[1],
                        TooltipType.CIRCLE,
                        getString(R.string.text_tooltip_current_user_attempt),
                        MessagePosition.TOP
                    )
                )

                // The host activity shows the tooltips, keyed by the same name checked in Config.
                mOnDemandFragmentToActivityCallback?.showTooltipsForOnDemand(
                    listOfTooltips,
                    "tooltip_on_demand_list"
                )

            }
        }

    }

    //********************* Tooltip Implementation Ends Here  ****************//

    override fun setSelectStudioText(studioName: String) {
        tvSelectStudio.text = studioName
    }

    // An empty query focuses the box for typing. Otherwise the cursor moves to the end of the
    // restored text.
    override fun setSearchText(searchText: String) {
        etSearch.setText(searchText)
        if (searchText.isEmpty()) {
            etSearch.requestFocus()
        } else {
            etSearch.setSelection(searchText.length)
        }
    }

    override fun showSelectStudioPopup(gymsList: ArrayList<Studio>) {
        // A new menu is built on every open, with this fragment as the listener for the chosen
        // studio.
        mStudioMenu = StudioMenu()
        mStudioMenu?.attachListener(this)
        mStudioMenu?.let {
            it.showPopupWindow(tvSelectStudio, gymsList)
        }
    }

    override fun showCardAndListSwitchView() {
        tvCardView.show()
        tvListView.show()
    }

    override fun hideCardAndListSwitchView() {
        tvCardView.hide()
        tvListView.hide()
    }

    override fun setErrorMessage(errorMessage: String) {
        // Error text reuses the zero-state label, so any later hideZeroState also clears it.
        tvNoActivities.text = errorMessage
        tvNoActivities.show()
    }

    override fun onStudioSelected(studio: Studio?) {
        // A null selection leaves the current filter unchanged.
        studio?.let {
            viewModel?.setSelectedStudio(it)
        }
    }

    companion object {
        private const val ARG_STUDIO_ID = "arg_studio_id"
        const val TAG="OnDemandFragment"
        @JvmStatic
        fun newInstance(studioId: String? = null) = OnDemandFragment().apply {
            arguments = bundleOf(
                ARG_STUDIO_ID to studioId
            )
        }
    }
}
