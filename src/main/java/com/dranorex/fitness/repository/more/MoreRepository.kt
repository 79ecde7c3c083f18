/*
 * Declares logout, which reports its outcome through a required, non-null listener.
 */
package com.dranorex.fitness.repository.more

import com.dranorex.fitness.data.ApiResponseListener
import com.dranorex.fitness.repository.BaseRepository

interface MoreRepository : BaseRepository {
    fun logout(apiResponseListener: ApiResponseListener)
}
