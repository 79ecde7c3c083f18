/*
 * Mutable login form input where email and password start empty and deviceId starts null.
 */
package com.dranorex.fitness.data.entity.login

class LoginFormModel {
    var email: String = ""
    var password: String = ""
    var deviceId: String? = null
}
