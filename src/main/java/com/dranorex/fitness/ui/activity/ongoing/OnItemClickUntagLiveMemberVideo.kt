package com.dranorex.fitness.ui.activity.ongoing

import com.dranorex.fitness.data.entity.activities.ActivityUsers

/**
 * Executes the action based on item clicked of member
 *
 * @param user Clicked member details
 */
fun OngoingActivityViewModel.untagLiveMemberVideoOnMain(user: ActivityUsers?) {
    // remove member from ui
    mPresentation?.stopMemberVideo(user?.user_id)
    // remove from play list maintained
    mWorkoutHelper?.removeMemberFromPlayList(user?.user_id)
    // check to hide layout holding members view
    val playList = mWorkoutHelper?.getMemberVideoPlayList()
    // A null play list, such as when there is no workout helper, also hides the friends view.
    if (playList.isNullOrEmpty()) {
        mPresentation?.hideFriendsView()
    }
    // hide loading
    mViewModelObserver?.hideLoading()
    // update layout
    mViewModelObserver?.refreshBorad()
}
