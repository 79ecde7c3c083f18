package com.dranorex.fitness.constant

enum class LinkedStatus (val value: Int){
    PENDING(0),
    APPROVED(1),
    REJECTED(2),
    REMOVED(3),
    CANCELED_BY_MEMBER(4),
    /**
     * Jumps from 4 to 10; values are not contiguous, so never index by value.
     */
    INVITED(10);

    companion object {
        /** Unknown or null values fall back to PENDING. */
        @JvmStatic
        fun fromInt(type: Int?) = values().firstOrNull { it.value == type }?: PENDING
    }
}
