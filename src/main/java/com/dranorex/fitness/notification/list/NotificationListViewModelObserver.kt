/*
 * Defines the callbacks that the notification list view model calls on its view, on top of
 * BaseView. The view model uses them to replace or append list pages and to show or hide the zero
 * state, the progress indicators, swipe-to-refresh and the clear-all control. It also uses them to
 * edit single items and to open the activity list screens.
 */
package com.dranorex.fitness.notification.list

import com.dranorex.fitness.base.view.BaseView
import com.dranorex.fitness.data.entity.notification.Notification

/**
 * Callbacks the notification list view model uses to drive the view.
 */
interface NotificationListViewModelObserver : BaseView {

    fun setList(list: ArrayList<Notification>)

    fun insertList(list: ArrayList<Notification>)

    fun showZeroState()

    fun hideZeroState()

    fun showFullProgressbar()

    fun hideFullProgressbar()

    fun showPaginationProgressbar()

    fun hidePaginationProgressbar()

    /**
     * Lets the view model read how many rows the view currently shows.
     */
    fun getItemCount(): Int

    fun showSwipeToRefresh()

    fun hideSwipeToRefresh()

    /**
     * Puts a notification back at the position it was removed from.
     */
    fun insertAgainNotificationItem(notification: Notification, position: Int)

    fun removeAItemFromList(notificationId: String)

    fun onNotificationReadSuccess(notificationId: String)

    fun navigateToOnDemandActivitiesListScreen(studioId: String?)

    fun navigateToUpcomingActivitiesListScreen(studioId: String?)

    fun showClearAll()

    fun hideClearAll()

}
