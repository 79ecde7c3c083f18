/*
 * Shows the members who have joined the waiting room as a four-column grid. On attach it takes the
 * workout helper from the host activity's service, joins the activity, and binds the
 * activity-scoped WaitingRoomViewModel. Once the view exists, it builds the grid adapter and marks
 * the logged-in user in it. Each board passed to updateBoard then refreshes the grid.
 */
package com.dranorex.fitness.ui.activity.waitingRoom

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dranorex.fitness.R
import com.dranorex.fitness.base.view.BaseActivity
import com.dranorex.fitness.base.view.BaseFragment
import com.dranorex.fitness.base.viewmodel.ViewModelProviderFactory
import com.dranorex.fitness.data.entity.activities.BoardModel
import com.dranorex.fitness.ui.activity.ongoing.WorkoutHelper

class WaitingRoomsMemberFragment : BaseFragment<WaitingRoomViewModel>() {

    companion object {

        fun newInstance(): Fragment {
            return WaitingRoomsMemberFragment()
        }
    }

    private var waitingMembersAdapter: WaitingRoomMembersAdapter? = null
    private var workoutHelper: WorkoutHelper? = null
    override fun attachComponent() {
        super.attachComponent()
        try {
            // The context must be a BaseActivity; if this cast or any later step throws, the empty
            // catch leaves the helper or view model unset.
            workoutHelper = (context as BaseActivity<*>).service?.workoutHelper
            workoutHelper?.joinActivity()
            // Scoped to requireActivity, so the host activity and this fragment share one
            // WaitingRoomViewModel instance.
            setViewModel(
                ViewModelProvider(
                    requireActivity(),
                    ViewModelProviderFactory()
                ).get(
                    WaitingRoomViewModel::class.java
                )
            )

        } catch (e: Exception) {

        }
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        setToolbarVisibility(true)

        // Must run before the next line, because it creates the adapter that receives the user id.
        initMembersJoinedRecyclerView()

        // Falls back to an empty id when the helper or its user data is missing.
        waitingMembersAdapter?.setCurrentLoggedInUserId(workoutHelper?.userData?.user_id?:"")

    }

    // region member recycler view
    /**
     *
     * this method is used to initialize Recycler View
     * **/
    private fun initMembersJoinedRecyclerView() {
        waitingMembersAdapter = WaitingRoomMembersAdapter()
        // Four members per row.
        val layoutManager = GridLayoutManager(context, 4)
        requireView().findViewById<RecyclerView>(R.id.rvMembersJoined).layoutManager = layoutManager
        requireView().findViewById<RecyclerView>(R.id.rvMembersJoined).adapter = waitingMembersAdapter
    }

    fun updateBoard(boardModel: BoardModel) {
        // Skips boards that arrive while the fragment has no view, such as before creation or
        // after destruction.
        if (view == null)
            return
        // Replaces the grid's contents with the board's rankings and user map.
        waitingMembersAdapter?.setData(boardModel.rankings, boardModel.usersMap)
    }

    override fun getLayout(): Int {
        return R.layout.fragment_waiting
    }
}
