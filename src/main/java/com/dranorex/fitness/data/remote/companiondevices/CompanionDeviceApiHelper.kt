/*
 * Declares the one request that tells the server a sensor was added.
 */
package com.dranorex.fitness.data.remote.companiondevices

import com.dranorex.fitness.data.ApiResponseListener

interface CompanionDeviceApiHelper {
    fun sensorAdded(
        accessToken: String?,
        listener: ApiResponseListener?
    )
}
