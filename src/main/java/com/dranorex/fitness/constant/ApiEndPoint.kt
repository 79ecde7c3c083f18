/*
 * Relative API paths under version v1, most in the member area and one in the gym area. They are
 * grouped by feature: notifications, studio code checks and linking, profile updates, third-party
 * account checks, gym locations, and the MT location, token, login and signup flows.
 */
package com.dranorex.fitness.constant

object ApiEndPoint {
    const val LIST_NOTIFICATIONS = "v1/member/list-notifications"
    const val VERIFY_STUDIO_CODE = "v1/member/gym-info"
    const val JOIN_STUDIO_CODE = "v1/member/link-gym"
    /**
     * Only this path starts with a slash; every other path here has none.
     */
    const val UPDATE_USER_DATA = "/v1/member/update-profile"
    const val CHECK_USER_ACCOUNT_ON_THIRD_PARTY : String = "v1/member/check-user-on-third-party"
    const val ACCESS_TOKEN_LOGIN: String = "v1/member/access-token-login"
    const val RESEND_EMAIL_VERIFY_LINK = "v1/member/resend-verify-email"
    const val FETCH_WHITE_LABEL_STUDIO_LIST = "v1/gym/fetch-whitelabel-gyms"
    const val CLEAR_NOTIFICATION = "v1/member/clear-notifications"
    const val READ_NOTIFICATION = "v1/member/read-notification"
    const val GET_NOTIFICATION_COUNT = "v1/member/get-unread-notifications-count"
    const val LINK_FACEBOOK = "v1/member/link-facebook"
    const val UPDATE_GYM_LOCATION = "v1/member/update-gym-location"
    const val GET_GYM_LOCATIONS = "v1/member/list-gym-locations"

    /* API to get the MT location list */
    const val MT_GET_LOCATIONS = "v1/member/fetch-mt-location"

    /* API to generate the local MT access token and get number of credits available */
    const val MT_GENERATE_ACCESS_TOKEN = "v1/member/generate-mt-access-token-and-fetch-credits"

    /**
     * Together with the other MT paths, this covers the location, token, login and signup calls.
     */
    const val MT_GET_LOGIN_REDIRECTION_DETAIL = "v1/member/mt-login"

    const val MT_SIGN_UP = "v1/member/signup-on-mt"
}
