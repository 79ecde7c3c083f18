/*
 * Mutable holder for a user profile form, with empty-string and zero defaults. Height and weight
 * units start as "Feet" and "Pounds", and the picture file stays null until one is set.
 */
package com.dranorex.fitness.data.entity.userinfo

import java.io.File

class UserInfoFormModel {
    var date: Int = 0
    var month: Int = 0
    var year: Int = 0
    var profilePicSet: Boolean = false
    var firstName: String = ""
    var lastName: String = ""
    var email: String = ""
    var previousEmail: String = ""
    var dateOfBirth: String = ""
    var gender: String = ""
    var accessToken: String = ""
    var heightUnit: String = "Feet"
    var weightUnit: String = "Pounds"

    var profilePicFile: File? = null

    var weightValue: String = ""
    var heightValue: String = ""
}
