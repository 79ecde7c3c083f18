/*
 * Shows one coach's on-demand videos in a paged, searchable list that can be filtered by studio.
 * The view model is created and given this screen as its observer, and it is detached in
 * onDestroy. From then on the view model drives the screen through the observer callbacks:
 * progress bars, zero states, list contents, and the filter and search controls. User actions flow
 * back the other way. Search, pull-to-refresh, scrolling near the end of the list and picking a
 * studio each call the view model, which then reports back through those same callbacks.
 */
package com.dranorex.fitness.ui.home.onDemand.videos

import android.app.Activity
import android.content.Context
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
import com.dranorex.fitness.ui.CoachVideosListAdapter
import com.dranorex.fitness.ui.CoachVideosListAdapter.CoachVideoViewHolderOnItemClickListener
import com.dranorex.fitness.ui.customview.choosestudio.StudioMenu
import com.dranorex.fitness.ui.customview.choosestudio.StudioMenu.StudioSelectionListener
import com.dranorex.fitness.ui.home.onDemand.detail.OnDemandDetailsActivity
import com.dranorex.fitness.utill.RecyclerViewPagingManager
import com.dranorex.fitness.utill.Utility
import kotlinx.android.synthetic.main.activity_ondemand_detail_videos.*

class CoachVideosActivity : BaseActivity<CoachVideosViewModel>(),
  CoachVideoViewHolderOnItemClickListener, CoachVideosViewModelObserver,
  StudioSelectionListener {

  private var coachVideosListAdapter: CoachVideosListAdapter? = null
  private var mStudioMenu: StudioMenu? = null
  private var coachID:String?=null
  private var coachName:String?=null

  override fun attachComponent() {
    super.attachComponent()
    // The factory-built view model receives this activity as its observer; onDestroy detaches it
    // again.
    viewModel = ViewModelProvider(
      this,
      ViewModelProviderFactory()
    ).get(
      CoachVideosViewModel::class.java
    )
    viewModel?.attachObserver(this)
  }

  override fun getLayout() = R.layout.activity_ondemand_detail_videos

  override fun setScreenTitle(title: String?) {
    tvTitle.text = title
  }

  override fun initView(savedInstanceState: Bundle?) {
    // Without a coach id there is nothing to load, so the screen closes itself before any view is
    // wired.
    if(intent==null || !intent.hasExtra(KEY_COACH_ID)){
      finish()
      return
    }
    coachID=intent?.getStringExtra(KEY_COACH_ID)
    coachName=intent?.getStringExtra(KEY_COACH_NAME)
    viewModel?.setCoachId(coachID)
    tvTitle.setText(coachName)
    ivBack.setOnClickListener {
      onBackPressed()
    }
    initCoachVideosRecyclerView()
    initFilterOptions()

    swipeRefreshLayout.setOnRefreshListener {
      onRefreshCalled()
    }
    // This runs last so the adapter and listeners already exist when the view model's callbacks,
    // such as setList, start arriving.
    viewModel?.checkForApprovedGymsAndFetchList()
  }


  private fun initFilterOptions() {
    ivSearchWithEdittext.setOnClickListener {
      onSearchClicked()
    }

    // When the field is cleared, onSearchClicked only reloads if a non-empty search was stored. So
    // clearing "yoga" resets the list once, and further empty edits do nothing.
    etSearch.onChange {
      if (it.trim().isEmpty()) {
        //Whenever search text is empty call for zero pagination automatically
        onSearchClicked()
      }
    }

    etSearch.setOnEditorActionListener { _, actionId, _ ->
      if (actionId == EditorInfo.IME_ACTION_SEARCH) {
        onSearchClicked()
        return@setOnEditorActionListener true
      }
      false
    }

    val drawable = Utility.getDrawable(
      this,
      R.drawable.ic_drop_down_white,
      resources.getDimension(R.dimen.dimen_6dp).toInt(),
      resources.getDimension(R.dimen.dimen_11dp).toInt(),
    )
    tvSelectStudio.setCompoundDrawables(null, null, drawable, null)
    tvSelectStudio.setOnClickListener {
      // Tap on select studio (Filter) to show list of available gyms for this user
      viewModel?.showFilterList()
    }
  }

  // Every full reload, whether from swipe, search or clearing the field, hides the keyboard and
  // asks for the first page again.
  private fun onRefreshCalled() {
    hideKeyboard()
    getList(RequestFor.FIRST_TIME_OR_REFRESH)
  }

  private fun initCoachVideosRecyclerView() {
    coachVideosListAdapter = CoachVideosListAdapter()
    coachVideosListAdapter?.apply {
      setListener(this@CoachVideosActivity)
    }
    val mLayoutManager = LinearLayoutManager(this)
    rvOnDemandActivities.layoutManager = mLayoutManager
    rvOnDemandActivities.adapter = coachVideosListAdapter
    // onEndReached fires while scrolling near the bottom, but the next page is requested only if
    // the view model reports that more pages are needed.
    rvOnDemandActivities?.addOnScrollListener(
      object : RecyclerViewPagingManager(mLayoutManager, 5) {
        override fun onEndReached() {
          viewModel?.let {
            if (it.isPaginationRequired()) {
              getList(RequestFor.PAGINATION)
            }
          }
        }
      })
  }

  private fun onSearchClicked() {
    val searchValue = etSearch.text.toString().trim()
    // The elvis operator binds before the comparison, so a null stored value counts as empty. For
    // example, "  yoga " trims to "yoga", which differs from a null stored value, so it is stored
    // and the list reloads; repeating the same text does nothing.
    if (searchValue != viewModel?.getSearchValue() ?: "") {
      viewModel?.setSearchValue(searchValue)
      onRefreshCalled()
    }
  }

  private fun getList(requestFor: RequestFor) {
    viewModel?.getOnDemandActivitiesList(requestFor)
  }

  override fun hideZeroState() {
    tvZeroStateMessage.hide()
  }

  override fun showGymNotApprovedZeroState() {
    tvZeroStateMessage.setText(R.string.text_on_demand_gym_not_approved_text)
    tvZeroStateMessage.show()
  }

  override  fun showZeroState(forSearch: Boolean) {
    if (forSearch) {
      tvZeroStateMessage.setText(R.string.text_no_result_found)
    } else {
      tvZeroStateMessage.setText(R.string.text_no_videos_available)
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

  // Returns 0 before the adapter is created, so the view model sees an empty list.
  override fun getItemCount(): Int {
    return coachVideosListAdapter?.itemCount ?: 0
  }

  override fun setList(list: ArrayList<ActivityData>) {
    coachVideosListAdapter?.setData(list)
  }

  override fun insertList(list: ArrayList<ActivityData>) {
    coachVideosListAdapter?.insertData(list)
  }

  override fun setSelectStudioText(studioName: String) {
    tvSelectStudio.text = studioName
  }

  // Setting the text also fires the onChange handler, and an empty string leads to
  // onSearchClicked. A non-empty value puts the cursor at its end.
  override fun setSearchText(searchText: String) {
    etSearch.setText(searchText)
    if (searchText.isEmpty()) {
      etSearch.requestFocus()
    } else {
      etSearch.setSelection(searchText.length)
    }
  }

  override fun showSelectStudioPopup(gymsList: ArrayList<Studio>) {
    // A new menu is built for each popup and replaces the previous reference, so onDestroy
    // detaches the listener only from the latest menu.
    mStudioMenu = StudioMenu()
    mStudioMenu?.apply {
      attachListener(this@CoachVideosActivity)
      showPopupWindow(tvSelectStudio, gymsList)
    }
  }

  // A null selection is ignored and leaves the current filter unchanged.
  override fun onStudioSelected(studio: Studio?) {
    // When user select any gym from filter list
    studio?.let {
      viewModel?.setSelectedStudio(it)
    }
  }

  override fun onItemClicked(activityData: ActivityData) {
    // The activity id is passed as a string with the flag set to true.
    OnDemandDetailsActivity.startForResult(this, activityData.activity_id.toString(), true)
  }

  override fun onDestroy() {
    viewModel?.detachObserver()
    mStudioMenu?.detachListener()
    super.onDestroy()
  }

  companion object {
    private val KEY_COACH_ID="KEY_COACH_ID"
    private val KEY_COACH_NAME="KEY_COACH_NAME"
    const val REQ_CODE=1112
    /**
     * The context must be an Activity, because it is cast to one to start this screen for a result
     * with REQ_CODE.
     */
    fun startForResult(context: Context, coachname: String,coachId:String) {
      val intent = Intent(context, CoachVideosActivity::class.java).also {
        it.putExtra(KEY_COACH_NAME,coachname)
        it.putExtra(KEY_COACH_ID,coachId)
      }
      (context as Activity).startActivityForResult(intent,REQ_CODE)
    }
  }
}
