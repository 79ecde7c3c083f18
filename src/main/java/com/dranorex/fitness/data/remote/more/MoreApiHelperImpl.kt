/*
 * Posts a logout request with no body parameters, only the access-token header, and hands it with
 * the listener to executeApiCall.
 */
package com.dranorex.fitness.data.remote.more

import com.dranorex.fitness.data.ApiResponseListener
import com.dranorex.fitness.data.BaseApiHelperImpl

class MoreApiHelperImpl : MoreApiHelper, BaseApiHelperImpl() {

    companion object {
        private const val LOGOUT = "/v1/member/logout"
    }

    override fun apiCallToLogout(accessToken: String?, listener: ApiResponseListener?) {
        executeApiCall(
            getApiInterface(false)!!.postCall(LOGOUT, getApiHeader(accessToken)),
            listener
        )
    }
}
