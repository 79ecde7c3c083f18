/*
 * Room access to user_data, read as a single row: insert replaces a conflicting row, findUser
 * emits it as LiveData, getUserData suspends and gives null on an empty table, and delete clears
 * every row.
 */
package com.dranorex.fitness.data.local

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.dranorex.fitness.data.entity.UserData

@Dao
interface UserDataDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(userData: UserData)

    @Query("SELECT * FROM user_data")
    fun findUser(): LiveData<UserData>

    @Query("SELECT * FROM user_data")
    suspend fun getUserData(): UserData?

    @Update
    fun update(userData: UserData): Int

    @Query("DELETE FROM user_data")
    fun delete()
}
