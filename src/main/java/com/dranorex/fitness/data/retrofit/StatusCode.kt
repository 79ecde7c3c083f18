/*
 * Named status codes for API results. DEFAULT_STATUS_CODE is the fallback that ApiError and
 * RetrofitUtils use when a code is 0.
 */
package com.dranorex.fitness.data.retrofit

class StatusCode {
    companion object {
        const val BAD_REQUEST = 400
        const val UNAUTHORIZED = 401
        /**
         * Same value as PRECONDITION_REQUIRED, so a 428 matches both names.
         */
        const val CREATE_ACCOUNT_ON_THIRD_PARTY = 428
        const val NOT_FOUND = 404
        const val NOT_ACCEPTABLE = 406
        const val ACTIVITY_ENDED_TO_EARLY = 425
        const val PRECONDITION_REQUIRED = 428
        const val WORKOUT_NOT_AVAILABLE = 422
        const val DEFAULT_STATUS_CODE = 900
        const val CONFLICT = 409
        const val GONE = 410
    }
}
