/*
 * Base repository that serves user and paired-device data from the app database's DAOs and runs
 * its work in a coroutine scope made of the main dispatcher and one job. Reads and writes hop to
 * the IO dispatcher, and their results, such as API success callbacks, carry on on main.
 * Subclasses supply an API helper through initApiHelper. onDestroy cancels the job, which ends
 * every coroutine started from this scope.
 */
package com.dranorex.fitness.repository

import androidx.lifecycle.LiveData
import com.dranorex.fitness.data.ApiResponseListener
import com.dranorex.fitness.data.db.AppDatabase
import com.dranorex.fitness.data.db.BaseDbHelper
import com.dranorex.fitness.data.entity.UserData
import com.dranorex.fitness.data.entity.companiondevice.PairedDevice
import com.dranorex.fitness.data.local.PairedDevicesDao
import com.dranorex.fitness.data.local.UserDataDao
import com.dranorex.fitness.data.local.WorkoutDao
import com.dranorex.fitness.data.retrofit.ApiResponse
import java.util.Date
import java.util.TimeZone
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

open class BaseRepositoryImpl<ApiHelper> : BaseRepository {

    private var mApiHelper: ApiHelper? = null
    val apiHelper: ApiHelper?
        get() = mApiHelper

    /**
     * Subclasses call this to set the helper; until then apiHelper returns null.
     */
    protected fun initApiHelper(apiHelper: ApiHelper) {
        this.mApiHelper = apiHelper
    }

    suspend fun getAccesToken(): String? {
        // This async runs in the repository's scope, not the caller's, so onDestroy cancels it
        // too.
        val userData = async(Dispatchers.IO) {
            getUserData()
        }.await()
        return userData?.access_token
    }

    private var job: Job = Job()

    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job

    /**
     * Resolved once per instance; the non-null assertion throws at construction if the database
     * instance is null.
     */
    private var dbHelper: BaseDbHelper = AppDatabase.getInstance()!!

    override val userDataDao: UserDataDao
        get() = dbHelper.userDataDao

    override val paiderDevicesDao: PairedDevicesDao
        get() = dbHelper.paiderDevicesDao

    override val workoutDao: WorkoutDao
        get() = dbHelper.workoutDao

    override val userDataLiveData: LiveData<UserData>
        get() = userDataDao.findUser()

    override suspend fun getUserData(): UserData? = userDataDao.getUserData()

   override fun deleteUserSession() {
        // The call returns before the row is deleted.
        launch(Dispatchers.IO) {
            userDataDao.delete()
        }
    }

    override val savedDevices: LiveData<List<PairedDevice>>
        get() = paiderDevicesDao.getAllPairedDevices()

    override suspend fun getSavedDevicesList(): List<PairedDevice> =
        paiderDevicesDao.getAllPairedDeviceslist()

    override fun onDestroy() {
        job.cancel()
    }


    suspend fun saveUserData(apiResponse: ApiResponse) {
        async(Dispatchers.IO) {
            userDataDao.insert(apiResponse.toResponseModel(UserData::class.java))
        }.await()
    }


    fun saveAndSendResponse(apiResponse: ApiResponse, responseListener: ApiResponseListener?) {
        // Runs on Main, so the listener is called on the main thread and only after the insert has
        // finished.
        launch {
            saveUserData(apiResponse)
            responseListener?.onApiSuccess(apiResponse)
        }
    }

    // Offset of the default time zone from UTC, in minutes
    suspend fun getCurrentZoneOffset(): String {
        // Integer division truncates, e.g. an offset of 19800000 ms gives "330" and -18000000 ms
        // gives "-300".
        return (TimeZone.getDefault().getOffset(Date().time) / ONE_MIN_IN_MILLISECONDS).toString()
    }

    companion object{
        const val DEVICE_TYPE = "ANDROID"
        private const val ONE_MIN_IN_MILLISECONDS = 60000
    }
}
