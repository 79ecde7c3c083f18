/*
 * Enumerates white-label account states; each constant's value string equals its name.
 */
package com.dranorex.fitness.constant

enum class AccountStatusForWhiteLabel(val value: String) {
    COMPLETED("COMPLETED"),
    CREATE_ACCOUNT_ON_MB("CREATE_ACCOUNT_ON_MB"),
    CREATE_ACCOUNT_ON_MT("CREATE_ACCOUNT_ON_MT"),
    LOGIN_ON_MT("LOGIN_ON_MT"),

}
