/*
 * On the main thread, removes a member's on-demand video by stopping it in the presentation and
 * dropping the user from the playlist. It hides the friends view once the list is null or empty,
 * then refreshes the board.
 */
package com.dranorex.fitness.ui.activity.ongoing

import com.dranorex.fitness.data.entity.activities.ActivityUsers
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun OngoingActivityViewModel.untagOndemandMemberVideo(user: ActivityUsers?) {
    withContext(Dispatchers.Main) {
        mPresentation?.stopMemberVideo(user?.user_id)
        mWorkoutHelper?.removeMemberFromPlayList(user?.user_id)
        val onDemandMemberVideoList = mWorkoutHelper?.getOnDemandMemberVideoList()
        if (onDemandMemberVideoList == null || onDemandMemberVideoList.isEmpty()) {
            mPresentation?.hideFriendsView()
        }
        mViewModelObserver?.refreshBorad()
    }
}
