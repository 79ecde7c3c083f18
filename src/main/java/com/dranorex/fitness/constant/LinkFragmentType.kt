/*
 * String keys for the privacy policy and terms-and-conditions link types.
 */
package com.dranorex.fitness.constant

class LinkFragmentType {
    companion object {
        const val PRIVACY_POLICY = "privacy_policy"
        const val TERMS_AND_CONDITION = "terms_and_condition"
    }
}
