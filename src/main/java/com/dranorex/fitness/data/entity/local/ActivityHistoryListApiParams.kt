/*
 * Request parameters for a paged activity-history query, filtered by gym ids and search text.
 */
package com.dranorex.fitness.data.entity.local

import java.util.ArrayList

/**
 * Parameters of Activity History API call
 */
data class ActivityHistoryListApiParams(
    var accessToken: String? = null,
    var gymIds: ArrayList<String>? = null,
    var offset: Int? = 0,
    var search: String? = null
) {
    /**
     * The page size is always 20 and cannot be set per request.
     */
    val limit: Int
        get() = LIMIT

    companion object {
        const val LIMIT = 20
    }
}
