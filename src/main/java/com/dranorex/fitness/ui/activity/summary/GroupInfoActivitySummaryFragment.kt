/*
 * Shows a group activity summary passed in through the fragment arguments: the user's and the
 * class's heart-rate and calorie figures, the member count, a board grid, and up to three profile
 * pictures with a "+N" count. Create it with newInstance so that attachComponent can read the
 * parcelable summary and the session id. initView builds the grid adapter before it observes user
 * info, because the observer callback uses boardAdapter. Each time user info emits, setData
 * redraws every figure from the stored summary and marks the logged-in user on the board.
 */
package com.dranorex.fitness.ui.activity.summary

import android.os.Bundle
import android.view.View

import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager

import com.dranorex.fitness.R
import com.dranorex.fitness.base.view.BaseFragment
import com.dranorex.fitness.base.viewmodel.BaseViewModel
import com.dranorex.fitness.base.viewmodel.ViewModelProviderFactory
import com.dranorex.fitness.data.entity.UserData
import com.dranorex.fitness.data.entity.activities.ActivitySummary
import com.dranorex.fitness.data.entity.activities.ActivityUsers
import com.dranorex.fitness.extention.formattedCalorie
import com.dranorex.fitness.extention.hide
import com.dranorex.fitness.extention.loadProfilePic
import com.dranorex.fitness.extention.setHeartBeatPercentageTextColor
import com.dranorex.fitness.extention.show
import kotlinx.android.synthetic.main.fragment_group_info_activity_summary.view.*

class GroupInfoActivitySummaryFragment : BaseFragment<BaseViewModel<*>>() {

    companion object {
        private const val ARG_ACTIVITY_SUMMARY = "ARG_ACTIVITY_SUMMARY"
        private const val ARG_USER_SESSION_ID = "ARG_USER_SESSION_ID"
        /**
         * bundleOf accepts the summary because it is a Parcelable, which is also the form
         * getParcelable reads it back in.
         */
        fun newInstance(activitySummary: ActivitySummary,
                        userActivitySessionId: String?
        ): Fragment = bundleOf(
                ARG_ACTIVITY_SUMMARY to activitySummary,
                ARG_USER_SESSION_ID to userActivitySessionId
        ).let {
            GroupInfoActivitySummaryFragment().apply {
                arguments = it
            }
        }
    }

    // When this is null, every figure shows "-" and the board and pictures are left untouched.
    private var activitySummary: ActivitySummary? = null
    private var userSessionId: String? = null
    // Set in initBoardRecyclerView, which initView runs before fetchUserData registers the
    // observer that uses the adapter.
    private lateinit var boardAdapter: SummaryBoardAdapter

    override fun attachComponent() {
        super.attachComponent()
        arguments?.run {
            activitySummary = getParcelable(ARG_ACTIVITY_SUMMARY)
            userSessionId = getString(ARG_USER_SESSION_ID)
        }

        // A plain BaseViewModel is enough here, because only its userInfoObserver is used.
        viewModel = ViewModelProvider(this, ViewModelProviderFactory())[BaseViewModel::class.java]
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        initBoardRecyclerView()
        fetchUserData()
    }

    private fun initBoardRecyclerView() {
        boardAdapter = SummaryBoardAdapter()
        // The board grid lays out four cells per row.
        GridLayoutManager(requireContext(), 4).also {
            requireView().rvBoardList.layoutManager = it
            requireView().rvBoardList.adapter = boardAdapter
        }
    }

    private fun fetchUserData() {
        // Bound to viewLifecycleOwner, so updates stop once the view is destroyed; the requireView
        // calls below depend on that.
        viewModel?.userInfoObserver?.observe(viewLifecycleOwner, Observer {
            boardAdapter.setCurrentLoggedInUserId(it.user_id)
            setData(it)
        })
    }

    private fun setData(userData: UserData) {
        val classActivitySummary = activitySummary?.class_summary
        val userActivitySummary = activitySummary?.user_summary

        if (userActivitySummary != null) {
            requireView().tvMeAverage.setHeartBeatPercentageTextColor(userActivitySummary.avg_of_max_heart_rate_percent)
            requireView().tvMeMax.setHeartBeatPercentageTextColor(userActivitySummary.max_of_max_heart_rate_percent)
            requireView().tvMeMin.setHeartBeatPercentageTextColor(userActivitySummary.min_of_max_heart_rate_percent)
            // A null or negative value shows "0". For example, -5 fails the takeIf, so the elvis
            // branch runs.
            userActivitySummary.calories_burnt?.takeIf { !(it < 0) }?.let {
                requireView().tvMeCalories.text = it.formattedCalorie()
            } ?: requireView().tvMeCalories.setText("0")
        } else {
            requireView().tvMeAverage.text = "-"
            requireView().tvMeMax.text = "-"
            requireView().tvMeMin.text = "-"
            requireView().tvMeCalories.text = "-"
        }

        // Counts every usersInActivity entry, duplicates included; an empty or missing list shows
        // "-".
        val memberCount: Int = activitySummary?.usersInActivity?.size ?: 0
        requireView().tvMemberCount.text = memberCount.takeIf { it > 0 }?.toString() ?: "-"

        if (classActivitySummary != null) {
            requireView().tvClassAverage.setHeartBeatPercentageTextColor(classActivitySummary.avg_of_max_heart_rate_percent)
            requireView().tvClassMax.setHeartBeatPercentageTextColor(classActivitySummary.max_of_max_heart_rate_percent)
            requireView().tvClassMin.setHeartBeatPercentageTextColor(classActivitySummary.min_of_max_heart_rate_percent)
            // Applies the same null-or-negative rule to the class average.
            classActivitySummary.avg_calories_burnt?.takeIf { !(it < 0) }?.let {
                requireView().tvClassCalories.text = it.formattedCalorie()
            } ?: requireView().tvClassCalories.setText("0")
        } else {
            requireView().tvClassAverage.text = "-"
            requireView().tvClassMax.text = "-"
            requireView().tvClassMin.text = "-"
            requireView().tvClassCalories.text = "-"
        }

        showUsersProfilePicAndBoardData(userData)
    }

    private fun showUsersProfilePicAndBoardData(userData: UserData) {
        // clubbedUsers is used when it has entries; a null or empty list falls back to
        // usersInActivity.
        val clubbedUsers = activitySummary?.clubbedUsers.takeIf { !it.isNullOrEmpty() }
                ?: activitySummary?.usersInActivity
        clubbedUsers?.takeIf { it.isNotEmpty() }?.let { filteredUsers ->
            // NOTE: Updating board with activity summary user list
            boardAdapter.setData(
                    usersList = filteredUsers,
                    userSessionId = userSessionId
            )

            // Keeps the first occurrence of each user_id in list order and stops at three. For
            // example, ids A, A, B, C, D yield A, B, C.
            val topThreeUsers = mutableListOf<ActivityUsers>()
            for (user in filteredUsers) {
                if (topThreeUsers.find { it.user_id == user.user_id } != null) {
                    continue
                }

                // NOTE: Added first occurrence of each user in group user list
                topThreeUsers.add(user)

                if (topThreeUsers.size == 3) {
                    // NOTE: Break loop, after adding 3 users because, we need
                    // to show at most 3 profile pic in UI, rest would be shown
                    // count with + prefix.
                    break
                }
            }

            // The remainder is counted from usersInActivity, not from the filtered list. For
            // example, 5 entries with 3 picked shows "+2".
            val remainingUserCount =
                    activitySummary?.usersInActivity?.size!!.minus(topThreeUsers.size)

            if (remainingUserCount > 0) {
                requireView().rlUserCount.show()
                requireView().tvUserCount.text = "+$remainingUserCount"
            } else {
                requireView().rlUserCount.hide()
            }

            // Loads the logged-in user's picture only if they appear in the shown list; otherwise
            // ivMyProfilePic keeps its current image.
            filteredUsers.firstOrNull { it.user_id == userData.user_id }
                    ?.let { loggedInUser ->
                        requireView().ivMyProfilePic.loadProfilePic(loggedInUser.profile_pic_thumb)
                    }

            // NOTE: Show profile pic only, when user is available
            requireView().ivUser1.show()
            // topThreeUsers has at least one entry here, because filteredUsers is non-empty.
            requireView().ivUser1.loadProfilePic(topThreeUsers[0].profile_pic_thumb)

            // This code only ever shows slots 2 and 3 and never hides them.
            if (topThreeUsers.size == 2) {
                requireView().ivUser2.show()
                requireView().ivUser2.loadProfilePic(topThreeUsers[1].profile_pic_thumb)
            } else if (topThreeUsers.size >= 3) {
                requireView().ivUser2.show()
                requireView().ivUser2.loadProfilePic(topThreeUsers[1].profile_pic_thumb)
                requireView().ivUser3.show()
                requireView().ivUser3.loadProfilePic(topThreeUsers[2].profile_pic_thumb)
            }
        }
    }

    override fun getLayout(): Int = R.layout.fragment_group_info_activity_summary

}
