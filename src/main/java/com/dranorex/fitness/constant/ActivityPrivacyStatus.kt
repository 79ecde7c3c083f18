/*
 * Activity privacy strings; MEMBER_ONLY holds the plural value MEMBERS_ONLY.
 */
package com.dranorex.fitness.constant

class ActivityPrivacyStatus {
    companion object {
        const val PUBLIC = "PUBLIC"
        const val MEMBER_ONLY = "MEMBERS_ONLY"
        const val PASSWORD_PROTECTED = "PASSWORD_PROTECTED"
    }
}
