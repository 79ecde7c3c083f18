package com.dranorex.fitness.constant

/**
 * Values equal the constant names; fromString matching is exact and case-sensitive.
 */
enum class AddOnStatus (val value: String){
    CONFIGURED ("CONFIGURED"),

    IN_PROGRESS ("IN_PROGRESS"),

    ACTIVATED ("ACTIVATED"),

    DEACTIVATED ("DEACTIVATED");

    companion object {
        /** Unknown or null values fall back to CONFIGURED. */
        @JvmStatic
        fun fromString(type: String?) = values().firstOrNull { it.value == type }?: CONFIGURED
    }
}
