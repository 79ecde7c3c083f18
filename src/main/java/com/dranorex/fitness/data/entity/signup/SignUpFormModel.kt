/*
 * Mutable holder for email and password signup input, with an optional deviceId.
 */
package com.dranorex.fitness.data.entity.signup

class SignUpFormModel {
    var email: String = ""
    var password: String = ""
    var deviceId: String? = null
}
