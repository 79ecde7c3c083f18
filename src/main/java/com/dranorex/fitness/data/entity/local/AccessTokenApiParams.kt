package com.dranorex.fitness.data.entity.local

/**
 * Parameters of the access token API call
 */
data class AccessTokenApiParams (
    var accessToken: String? = null,
    var deviceId: String? = null,
    var deviceToken: String? = null,
    var deviceType: String? = null,
    var timezone_offset: String? = null,
    val appVersion: Int = 215
)
