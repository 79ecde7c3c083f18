/*
 * Declares the callbacks a listener implements to receive a timer value, a workout with its
 * context, coach video sync and status events, and board data.
 */
package com.dranorex.fitness.ui.activity.ongoing

import android.content.Context
import com.dranorex.fitness.data.entity.activities.BoardModel
import com.dranorex.fitness.data.entity.workout.Workout

interface WorkoutHelperObserver {
  fun onWorkoutTimer(value:Long?)
  fun onMyWorkoutData(context: Context?, mPlayDayWorkout: Workout)
  fun onSyncCoachVideo()
  fun onCoachVideoStatus(s: String?)
  fun onBoardData(boardModel: BoardModel?)
}
