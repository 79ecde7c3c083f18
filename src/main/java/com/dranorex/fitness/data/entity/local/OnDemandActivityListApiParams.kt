/*
 * Request parameters for a paged on-demand activity query, filtered by gym ids, coach user id and
 * search text.
 */
package com.dranorex.fitness.data.entity.local

import java.util.ArrayList

/**
 * Parameters of OnDemand Activity List API call
 */
data class OnDemandActivityListApiParams(
    var accessToken: String? = null,
    var gymIds: ArrayList<String>? = null,
    var coachUserId: String? = null,
    var offset: Int? = 0,
    var search: String? = null
) {
    /**
     * The page size is fixed at the companion's 20.
     */
    val limit: Int
        get() = LIMIT

    companion object {
        const val LIMIT = 20
    }
}
