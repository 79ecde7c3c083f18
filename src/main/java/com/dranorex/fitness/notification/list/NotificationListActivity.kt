/*
 * Shows the user's notifications in a paged list with sticky headers. Rows can be swiped away,
 * cleared all at once, pulled to refresh or tapped to open a related screen. Every data request
 * goes to NotificationListViewModel, and its results come back through the observer callbacks
 * here, which only change the adapter and the progress, zero-state and clear-all views. Deleting
 * is optimistic: the row leaves the adapter first and is passed with its position to the view
 * model, and insertAgainNotificationItem can put it back at that position. The observer is
 * attached in attachComponent and detached in onDestroy.
 */
package com.dranorex.fitness.notification.list

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.dranorex.fitness.R
import com.dranorex.fitness.base.view.BaseActivity
import com.dranorex.fitness.base.viewmodel.ViewModelProviderFactory
import com.dranorex.fitness.constant.NotificationType
import com.dranorex.fitness.constant.RequestFor
import com.dranorex.fitness.data.entity.notification.Notification
import com.dranorex.fitness.extention.hide
import com.dranorex.fitness.extention.show
import com.dranorex.fitness.libs.stickyheadersrecyclerview.StickyRecyclerHeaderDecoration
import com.dranorex.fitness.ui.activity.scheduling.detail.ClassDetailActivity
import com.dranorex.fitness.ui.activity.scheduling.upcoming.UpcomingActivityListingActivity
import com.dranorex.fitness.ui.activity.summary.ActivitySummaryActivity
import com.dranorex.fitness.ui.home.onDemand.OnDemandActivity
import com.dranorex.fitness.utill.RecyclerViewPagingManager
import com.dranorex.fitness.utill.SwipeToDeleteCallback
import kotlinx.android.synthetic.main.activity_notification_list.*

class NotificationListActivity : BaseActivity<NotificationListViewModel>(),
    NotificationListViewModelObserver, NotificationListAdapter.OnItemClickListener {

    private var mNotificationListAdapter: NotificationListAdapter? = null
    private var itemTouchHelper: ItemTouchHelper? = null
    // Set when any screen started from here returns RESULT_OK and never cleared; onBackPressed
    // reads it to pass RESULT_OK on to whoever opened this list.
    private var isSendResultOk = false

    companion object {
        /**
         * Both startForResult overloads use this request code, so callers can match it in their
         * own onActivityResult.
         */
        const val REQ_CODE = 2111

        /**
         * The context must be an Activity; any other Context fails the cast with a
         * ClassCastException.
         */
        fun startForResult(context: Context) {
            (context as Activity).startActivityForResult(
                Intent(context, NotificationListActivity::class.java), REQ_CODE
            )
        }

        /**
         * Starting through the fragment sends the result to the fragment's onActivityResult
         * instead of the host activity's.
         */
        fun startForResult(mFragment: Fragment) {
            mFragment.startActivityForResult(
                Intent(mFragment.requireContext(), NotificationListActivity::class.java),
                REQ_CODE
            )
        }
    }

    override fun attachComponent() {
        setViewModel(
            ViewModelProvider(
                this,
                ViewModelProviderFactory()
            )[NotificationListViewModel::class.java]
        )
        viewModel?.attachObserver(this)
    }

    override fun setScreenTitle(title: String?) {
        findViewById<TextView>(R.id.tvTitle).text = title
    }

    override fun getLayout(): Int {
        return R.layout.activity_notification_list
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        setScreenTitle(getString(R.string.text_notifications))
        ivBack.setOnClickListener { onBackPressed() }
        tvActionRight.setText(R.string.text_clear_all)
        tvActionRight.setOnClickListener { viewModel?.clearAllNotification() }
        initNotificationRecyclerView()
        swipeRefreshLayout.setOnRefreshListener {
            getList(RequestFor.FIRST_TIME_OR_REFRESH)
        }
        // The first load uses the same request type as pull-to-refresh.
        getList(RequestFor.FIRST_TIME_OR_REFRESH)
    }

    private fun initNotificationRecyclerView() {
        val linearLayoutManager = LinearLayoutManager(this)
        rvList.layoutManager = linearLayoutManager
        rvList.hasFixedSize()
        // With change animations off, rows do not flash when an item is updated in place, as when
        // readNotification marks one read. The !! throws if the animator is null.
        val itemAnimator = rvList.itemAnimator as SimpleItemAnimator?
        itemAnimator!!.supportsChangeAnimations = false
        rvList.addOnScrollListener(object :
            RecyclerViewPagingManager(linearLayoutManager, 5) {
            override fun onEndReached() {
                // onEndReached only leads to a request when the view model reports that more pages
                // are needed, which avoids repeated calls at the end of the list.
                if (viewModel?.isPaginationRequired == true) {
                    getList(RequestFor.PAGINATION)
                }
            }
        })
        mNotificationListAdapter = NotificationListAdapter()
        mNotificationListAdapter!!.setListener(this)
        rvList.adapter = mNotificationListAdapter

        // The decoration takes its headers from the adapter, so it can only be created once the
        // adapter exists.
        rvList.addItemDecoration(StickyRecyclerHeaderDecoration(mNotificationListAdapter!!))

        itemTouchHelper = ItemTouchHelper(object : SwipeToDeleteCallback(this) {
            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                // A true result deletes the row. A false result keeps it, and the helper is reset
                // below.
                if (checkNetworkConnectedAndShowError()) {
                    onItemSwipedToDelete(viewHolder)
                } else {
                    // re-attach so the swiped row springs back into place
                    itemTouchHelper?.attachToRecyclerView(null)
                    itemTouchHelper?.attachToRecyclerView(rvList)
                }
            }
        })
        // The field is assigned before this call because the swipe callback reads itemTouchHelper
        // to re-attach it.
        itemTouchHelper?.attachToRecyclerView(rvList)
    }

    private fun onItemSwipedToDelete(viewHolder: RecyclerView.ViewHolder) {
        // The position is read before removal so the view model can restore the item at the same
        // index; swiping the third row passes 2.
        val position = viewHolder.adapterPosition // get position which is swipe
        // removeItem returns the removed notification or null, and only a non-null result is sent
        // on for deletion.
        mNotificationListAdapter?.removeItem(position)?.let { notification ->
            viewModel?.clearNotification(notification, position)
        }
    }

    private fun getList(requestFor: RequestFor) {
        viewModel?.getNotificationList(requestFor)
    }

    override fun hideZeroState() {
        tvZeroStateMessage.hide()
    }

    override fun showZeroState() {
        tvZeroStateMessage.setText(R.string.text_notifications_zero_state)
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

    // Returns 0 until the adapter has been created, so this can be called before initView
    // finishes.
    override fun getItemCount(): Int {
        return mNotificationListAdapter?.itemCount ?: 0
    }

    override fun setList(list: ArrayList<Notification>) {
        mNotificationListAdapter?.setData(list)
    }

    override fun insertList(list: ArrayList<Notification>) {
        mNotificationListAdapter?.insertData(list)
    }

    override fun showClearAll() {
        tvActionRight.show()
    }

    override fun hideClearAll() {
        tvActionRight.hide()
    }

    // Removes by id rather than by position, unlike the swipe path, which removes by adapter
    // position.
    override fun removeAItemFromList(notificationId: String) {
        mNotificationListAdapter?.removeItem(notificationId)
    }

    // Puts a notification back at the position captured at swipe time.
    override fun insertAgainNotificationItem(notification: Notification, position: Int) {
        mNotificationListAdapter?.insertItem(notification, position)
    }

    override fun onNotificationReadSuccess(notificationId: String) {
        mNotificationListAdapter?.readNotification(notificationId)
    }

    override fun navigateToUpcomingActivitiesListScreen(studioId: String?) {
        UpcomingActivityListingActivity.start(this, studioId)
    }

    override fun navigateToOnDemandActivitiesListScreen(studioId: String?) {
        OnDemandActivity.start(this, studioId)
    }

    override fun onNotificationItemClick(notification: Notification) {
        // A read request is sent only when read_at is null or empty. Redirection runs in every
        // case and does not wait for that request.
        if (notification.read_at.isNullOrEmpty()) {
            notification.notification_id?.let {
                viewModel?.readNotification(it)
            }
        }
        notificationRedirection(notification)
    }

    // After the base handling of an incoming notification intent, the list is loaded again from
    // the first page.
    override fun handleNotification(intent: Intent) {
        super.handleNotification(intent)
        getList(RequestFor.FIRST_TIME_OR_REFRESH)
    }

    private fun notificationRedirection(notification: Notification) {
        // Detail and summary types open their screen directly. Gym-related types go through the
        // view model's studio check with a navigation tag string. DEFAULT closes this screen, and
        // any other type does nothing.
        when (NotificationType.fromString(notification.notification_type)) {
            NotificationType.ACTIVITY_ABOUT_TO_START,
            NotificationType.ACTIVITY_RESCHEDULED -> {
                navigateToActivityDetailScreen(notification.getActivityId())
            }
            NotificationType.ACTIVITY_CANCELLED,
            NotificationType.NEW_ACTIVITY_SCHEDULED,
            NotificationType.GYM_LINK_APPROVED -> {
                viewModel?.checkInApprovedStudiosBeforeRedirect(
                    notification.getGymId(),
                    "NAVIGATION_UPCOMING_LIST"
                )
            }
            NotificationType.ACTIVITY_ENDED -> {
                navigateToActivitySummaryScreen(notification.getActivityId())
            }
            NotificationType.NEW_ONDEMAND_ACTIVITY_ADDED -> {
                viewModel?.checkInApprovedStudiosBeforeRedirect(
                    notification.getGymId(),
                    "NAVIGATION_ONDEMAND_LIST"
                )
            }
            NotificationType.DEFAULT -> finish()
            else -> {}
        }
    }

    private fun navigateToActivityDetailScreen(activityId: String?) {
        // A missing activity id closes this list instead of opening a detail screen with no id.
        if (activityId.isNullOrEmpty()) {
            finish()
            return
        }
        ClassDetailActivity.start(this, activityId)
    }

    private fun navigateToActivitySummaryScreen(activityId: String?) {
        if (activityId.isNullOrEmpty()) {
            finish()
            return
        }
        ActivitySummaryActivity.start(this, activityId, null)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The request code is not checked, so RESULT_OK from any child screen sets the flag.
        if (resultCode == Activity.RESULT_OK) {
            isSendResultOk = true
        }
    }

    override fun onBackPressed() {
        // Back always finishes. Without the flag the result keeps Android's default of
        // RESULT_CANCELED.
        if (isSendResultOk) {
            setResult(Activity.RESULT_OK)
        }
        finish()
    }

    override fun onDestroy() {
        // Pairs with attachObserver in attachComponent, so the view model stops calling this
        // activity once it is destroyed.
        viewModel?.detachObserver()
        super.onDestroy()
    }

}
