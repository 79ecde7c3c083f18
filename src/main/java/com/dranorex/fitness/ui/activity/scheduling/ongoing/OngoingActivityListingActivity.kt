/*
 * Hosts the ongoing-activities list: it wires OngoingActivityAdapter to a RecyclerView, loads
 * pages through OngoingActivityListingViewModel and reacts to the observer callbacks. On start it
 * attaches itself as the observer and fetches the first page only if the list is empty. Scrolling
 * near the end asks for the next page, at an offset equal to the number of rows already shown. The
 * isLoadingUpcomingActivities flag is set when a fetch starts and cleared by the view model's
 * callback, which keeps scroll events from sending overlapping requests. Tapping a row opens
 * ClassDetailActivity.
 */
package com.dranorex.fitness.ui.activity.scheduling.ongoing

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dranorex.fitness.R
import com.dranorex.fitness.base.PaginationListener
import com.dranorex.fitness.base.view.BaseActivity
import com.dranorex.fitness.base.viewmodel.ViewModelProviderFactory
import com.dranorex.fitness.data.entity.activities.ActivityData
import com.dranorex.fitness.extention.hide
import com.dranorex.fitness.extention.show
import com.dranorex.fitness.ui.activity.scheduling.detail.ClassDetailActivity

class OngoingActivityListingActivity : BaseActivity<OngoingActivityListingViewModel>(),
        OngoingActivityListingViewModelObserver, OngoingActivityAdapter.OnItemClickListener {

    companion object {

        const val REQ_CODE = 1996

        /**
         * Launches with REQ_CODE so the calling screen can recognise this screen's result in its
         * own onActivityResult.
         */
        fun start(context: Activity) {
            context.startActivityForResult(Intent(context, OngoingActivityListingActivity::class.java), REQ_CODE)
        }
    }

    /**
     * True from the moment a fetch is issued until loadingUpcomingActivitiesStopped is called; the
     * pagination listener reads it through isLoading.
     */
    private var isLoadingUpcomingActivities: Boolean = false

    private var mOngoingActivityAdapter: OngoingActivityAdapter? = null

    override fun getLayout(): Int {
        return R.layout.activity_ongoing_listing
    }

    override fun attachComponent() {
        setViewModel(ViewModelProvider(this, ViewModelProviderFactory()).get(OngoingActivityListingViewModel::class.java))
    }

    override fun setScreenTitle(title: String?) {
        findViewById<TextView>(R.id.tvTitle).text = title
    }

    override fun initView(savedInstanceState: Bundle?) {
        setScreenTitle(getString(R.string.text_ongoing_activities))
        initOngoingTab()
        findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            onClickBack()
        }
    }

    override fun onStart() {
        super.onStart()
        getViewModel()?.attachObserver(this)
        // Checking the count stops a return to this screen from reloading a list it already shows;
        // with a null adapter the comparison is false and nothing is fetched.
        if (mOngoingActivityAdapter?.itemCount == 0)
            getOngoingActivities(0)
    }

    /**
     * Responses still reach this screen while it is stopped. Once detached, responses that arrive
     * later do not reach this screen.
     */
    override fun onDestroy() {
        getViewModel()?.detachObserver()
        super.onDestroy()
    }

    private fun initOngoingTab() {
        mOngoingActivityAdapter = OngoingActivityAdapter()
        mOngoingActivityAdapter?.setListener(this)
        findViewById<RecyclerView>(R.id.rvOngoing).adapter = mOngoingActivityAdapter
        val layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rvOngoing).layoutManager = layoutManager
        // The view model must already exist here because of the !!, and its LIMIT is the page size
        // the listener works with.
        findViewById<RecyclerView>(R.id.rvOngoing)?.addOnScrollListener(object : PaginationListener(layoutManager, getViewModel()!!.LIMIT) {
            override fun loadMoreItems() {
                // With 10 rows loaded, the next request uses offset 10.
                getOngoingActivities(mOngoingActivityAdapter!!.itemCount)
            }

            override fun isLastPage(): Boolean {
                // The end of the data is decided instead by shouldFetchOngoingActivities in the
                // view model.
                return false
            }

            override fun isLoading(): Boolean {
                return isLoadingUpcomingActivities
            }
        })
    }

    private fun getOngoingActivities(offset: Int) {
        // An offset of 0 is always fetched, while later offsets are fetched only as long as the
        // view model still expects more pages. The loading flag is raised only when a request
        // really goes out.
        if (getViewModel()!!.shouldFetchOngoingActivities(offset)) {
            isLoadingUpcomingActivities = true
            getViewModel()?.fetchOngoingActivities(offset)
        }
    }

    override fun onShowProgressBar() {
        findViewById<ProgressBar>(R.id.pbListing).show()
    }

    override fun onHideProgressBar() {
        findViewById<ProgressBar>(R.id.pbListing).hide()
    }

    override fun onShowZeroState() {
        findViewById<TextView>(R.id.tvZeroState).setText(R.string.text_ongoing_class_zero_state_msg)
        findViewById<TextView>(R.id.tvZeroState).show()
        findViewById<RecyclerView>(R.id.rvOngoing).hide()
    }

    /**
     * A first page replaces whatever the adapter held and hides any zero-state message.
     */
    override fun onOngoingAcititiesFetched(list: ArrayList<ActivityData>) {
        findViewById<TextView>(R.id.tvZeroState).hide()
        findViewById<RecyclerView>(R.id.rvOngoing).show()
        mOngoingActivityAdapter?.setList(list)
    }

    override fun onOngoingAcititiesPageFetched(list: ArrayList<ActivityData>) {
        findViewById<RecyclerView>(R.id.rvOngoing).show()
        mOngoingActivityAdapter?.setPageList(list)
    }

    override fun loadingUpcomingActivitiesStopped() {
        isLoadingUpcomingActivities = false
    }

    override fun openOngoingActivityDetail(activityData: ActivityData) {
        ClassDetailActivity.start(this, activityData)
    }

    private fun onClickBack() {
        closeActivity()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                // Only a successful result with this request code reloads from offset 0, which
                // replaces the list.
                1997 -> getOngoingActivities(0)
            }
        }
    }
}
