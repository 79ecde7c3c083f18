/*
 * Mutable holder for signup form input; mStudio is lateinit, so reading it before assignment
 * throws UninitializedPropertyAccessException.
 */
package com.dranorex.fitness.data.entity.signup

import com.dranorex.fitness.data.entity.studio.Studio

class MtSignUpFormModel {
        var firstName: String = ""
        var lastName: String = ""
        var email: String = ""
        var password: String = ""

    lateinit var mStudio: Studio
    var locationId: String = ""
}
