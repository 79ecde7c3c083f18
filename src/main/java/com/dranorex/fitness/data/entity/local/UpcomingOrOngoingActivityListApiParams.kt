/*
 * Request parameters for a paged activity list; the page size is fixed at 20 and exposed through
 * getLimit.
 */
package com.dranorex.fitness.data.entity.local

import java.util.ArrayList

data class UpcomingOrOngoingActivityListApiParams(
    var accessToken: String? = null,
    var gymIds: ArrayList<String>? = null,
    var offset: Int? = 0,
    var search: String? = null
) {

    fun getLimit() = LIMIT

    companion object {
        const val LIMIT = 20
    }
}
