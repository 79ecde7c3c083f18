/*
 * Contract for repositories that give database access, the stored user and paired devices, as
 * LiveData or suspend calls, within their own coroutine scope.
 */
package com.dranorex.fitness.repository

import androidx.lifecycle.LiveData
import com.dranorex.fitness.data.db.BaseDbHelper
import com.dranorex.fitness.data.entity.UserData
import com.dranorex.fitness.data.entity.companiondevice.PairedDevice
import kotlinx.coroutines.CoroutineScope

interface BaseRepository : BaseDbHelper, CoroutineScope {

    val userDataLiveData: LiveData<UserData>
    suspend fun getUserData(): UserData?
    fun deleteUserSession()

    val savedDevices: LiveData<List<PairedDevice>>
    suspend fun getSavedDevicesList(): List<PairedDevice>

    /**
     * Implementations end their scope's running work here.
     */
    fun onDestroy()
}
