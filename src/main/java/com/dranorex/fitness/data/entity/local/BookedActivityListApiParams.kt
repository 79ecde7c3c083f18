/*
 * Request parameters for a paged booked-activity query, filtered by gym ids and search text.
 */
package com.dranorex.fitness.data.entity.local

import java.util.ArrayList

/**
 * Parameters of Booked Activity List API call
 */
data class BookedActivityListApiParams(
    var accessToken: String? = null,
    var gymIds: ArrayList<String>? = null,
    var offset: Int? = 0,
    var search: String? = null
) {
    /**
     * The page size comes from the companion constant, so it is fixed at 20.
     */
    val limit: Int
        get() = LIMIT

    companion object {
        const val LIMIT = 20
    }
}
