/*
 * Links the waiting-room screen with the activities repository and the shared workout helper. The
 * view attaches an observer. Leave requests go through the repository, and their loader, error and
 * result callbacks are relayed back to that observer. Board updates from the workout helper are
 * pushed to the observer on the main thread. Every call to the observer is a safe call, so results
 * that arrive after detach are dropped.
 */
package com.dranorex.fitness.ui.activity.waitingRoom

import android.content.Context
import androidx.lifecycle.viewModelScope
import com.dranorex.fitness.base.viewmodel.BaseViewModel
import com.dranorex.fitness.data.ApiResponseListener
import com.dranorex.fitness.data.entity.activities.BoardModel
import com.dranorex.fitness.data.entity.chat.ChatMessage
import com.dranorex.fitness.data.entity.studio.Studio
import com.dranorex.fitness.data.entity.workout.Workout
import com.dranorex.fitness.data.retrofit.ApiError
import com.dranorex.fitness.data.retrofit.ApiResponse
import com.dranorex.fitness.repository.activities.ActivitiesRepository
import com.dranorex.fitness.ui.activity.ongoing.WorkoutHelper
import com.dranorex.fitness.ui.activity.ongoing.WorkoutHelperObserver
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class WaitingRoomViewModel(repository: ActivitiesRepository) : BaseViewModel<ActivitiesRepository>(repository),
    WorkoutHelperObserver {

    /**
     * Nullable so that callbacks arriving after detachObserver or onCleared are skipped.
     */
    private var mWaitingObserver: WaitingRoomViewModelObserver? = null
    /**
     * Stays null until setWorkoutHelper runs, and until then sendWorkoutMessage does nothing.
     */
    private var mWorkoutHelper: WorkoutHelper? = null

    var studio: Studio? = null

    fun attachObserver(observer: WaitingRoomViewModelObserver) {
        mWaitingObserver = observer
    }

    fun detachObserver() {
        mWaitingObserver = null
    }

    fun leaveActivity(
        accessToken: String?,
        userActivitySessionId: String?,
        isBootedOut: Boolean
    ) {
        // Both callbacks below hide the loader, so every finished request turns it off.
        mWaitingObserver?.showLoader()
        repository.leaveActivity(
            accessToken,
            userActivitySessionId,
            object : ApiResponseListener {
                override fun onApiSuccess(apiResponse: ApiResponse) {
                    mWaitingObserver?.hideLoader()
                    mWaitingObserver?.afterLeaveActivitySuccess(isBootedOut)
                }

                override fun onApiFailure(apiError: ApiError) {
                    mWaitingObserver?.hideLoader()
                    // A booted-out user counts as having left even when the request fails, so the
                    // view still gets afterLeaveActivitySuccess(true); only a voluntary leave
                    // shows the API error.
                    if(isBootedOut) {
                        mWaitingObserver?.afterLeaveActivitySuccess(isBootedOut)
                    } else {
                        displayCommonApiError(apiError, mWaitingObserver)
                    }
                }
            }
        )
    }

    fun setWorkoutHelper(workoutHelper: WorkoutHelper?) {
        mWorkoutHelper = workoutHelper
        // Registers this view model so the helper's callbacks, including onBoardData, reach it;
        // passing null clears the reference without unregistering from an earlier helper.
        mWorkoutHelper?.attachWorkoutHelperObserber(this)
    }

    /**
     * Timer, coach-video and workout-data events are accepted but ignored here; this screen uses
     * only board data.
     */
    override fun onWorkoutTimer(value: Long?) {

    }

    override fun onSyncCoachVideo() {

    }

    override fun onCoachVideoStatus(videoUrl: String?) {

    }

    override fun onMyWorkoutData(context: Context?, workout: Workout) {

    }

    fun sendWorkoutMessage(
        receiverId: String,
        message: String,
        receiverName: String,
        isSendMessageToCoach: Boolean
    ) {
        // The helper takes the receiver name before the message, unlike this method's own
        // parameter order.
        mWorkoutHelper?.emitWorkoutChatMessageEvent(receiverId, receiverName, message, isSendMessageToCoach)
    }

    fun showNotification(chatMessage: ChatMessage) {
        mWaitingObserver?.showNewMessageNotification(chatMessage)
    }

    override fun onBoardData(model: BoardModel?) {
        // A null board is dropped without notifying the view.
        model?.let {
            // Runs on the main dispatcher so the observer's UI work happens on the main thread,
            // whatever thread the helper calls from.
            viewModelScope.launch(Dispatchers.Main) {
                mWaitingObserver?.updateBoard(model)

            }
        }
    }

    override fun onCleared() {
        super.onCleared()
        // Drops the view reference so that it is not held past the view model's lifetime.
        detachObserver()
    }
}
