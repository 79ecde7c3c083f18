/*
 * Room access to workout_session_table: insert replaces a conflicting row, getWorkout and
 * getWorkoutById read one session by id as LiveData or by suspending, and getPendingWorkoutsToSync
 * returns every row with isSynced = 0 plus the row with the given id, even when that row is
 * already synced.
 */
package com.dranorex.fitness.data.local

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.dranorex.fitness.data.entity.workout.Workout

@Dao
interface WorkoutDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(device: Workout)

    /**
     * There is no filter, so every stored session is emitted.
     */
    @Query("SELECT * FROM workout_session_table")
    fun findAllWorkoutSession(): LiveData<List<Workout>>?

    @Query("SELECT * FROM workout_session_table WHERE id = :workoutId")
    fun getWorkout(workoutId: String?): LiveData<Workout?>?

    @Query("SELECT * FROM workout_session_table WHERE id = :workoutId")
    suspend fun getWorkoutById(workoutId: String?): Workout?

    @Query("SELECT * FROM workout_session_table WHERE isSynced = 0 OR id = :workoutId")
    fun getPendingWorkoutsToSync(workoutId: String?): List<Workout?>?

    @Update
    fun update(device: Workout?): Int

    /**
     * Updates each workout by primary key; list items with no matching row change nothing.
     */
    @Update
    fun updateAll(list: List<Workout?>?)

    @Query("DELETE FROM workout_session_table WHERE id = :workoutId")
    fun delete(workoutId: String?)

    @Query("DELETE FROM workout_session_table")
    fun deleteAll()
}
