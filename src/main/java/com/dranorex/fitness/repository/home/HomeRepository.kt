/*
 * Declares one call that fetches the notification count through a required, non-null listener.
 */
package com.dranorex.fitness.repository.home

import com.dranorex.fitness.data.ApiResponseListener
import com.dranorex.fitness.repository.BaseRepository

interface HomeRepository : BaseRepository {
    fun getNotificationCount(apiResponseListener: ApiResponseListener)
}
