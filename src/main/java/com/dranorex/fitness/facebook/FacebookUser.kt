package com.dranorex.fitness.facebook

/**
 * The member's identity as read from Facebook's Graph "me" request.
 */
class FacebookUser {
    var facebookId: String? = null
    var facebookAccessToken: String? = null
    var firstName: String? = null
    var lastName: String? = null
    var facebookEmail: String? = null
    var gender: String? = null
    var profilePictureUrl: String? = null
    var deviceId: String? = null
}
