/*
 * Declares the three DAO accessors that AppDatabase exposes, one per entity table.
 */
package com.dranorex.fitness.data.db

import com.dranorex.fitness.data.local.PairedDevicesDao
import com.dranorex.fitness.data.local.UserDataDao
import com.dranorex.fitness.data.local.WorkoutDao

interface BaseDbHelper {

       val  userDataDao: UserDataDao

    val  workoutDao: WorkoutDao

    val  paiderDevicesDao: PairedDevicesDao

}
