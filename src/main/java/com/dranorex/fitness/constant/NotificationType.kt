/*
 * Notification type codes whose values match their constant names, covering activity start,
 * cancellation, end and rescheduling, gym link approval, and newly added activities.
 */
package com.dranorex.fitness.constant

enum class NotificationType (val value: String){
    DEFAULT ("DEFAULT"),

    ACTIVITY_ABOUT_TO_START ("ACTIVITY_ABOUT_TO_START"),

    ACTIVITY_CANCELLED ("ACTIVITY_CANCELLED"),

    ACTIVITY_ENDED ("ACTIVITY_ENDED"),

    ACTIVITY_RESCHEDULED ("ACTIVITY_RESCHEDULED"),

    GYM_LINK_APPROVED ("GYM_LINK_APPROVED"),

    NEW_ACTIVITY_SCHEDULED ("NEW_ACTIVITY_SCHEDULED"),

    NEW_ONDEMAND_ACTIVITY_ADDED ("NEW_ONDEMAND_ACTIVITY_ADDED");

    /**
     * The lookup compares values exactly, so case matters: "activity_ended" falls back to DEFAULT.
     */
    companion object {
        /** Unknown or null values fall back to DEFAULT. */
        @JvmStatic
        fun fromString(type: String?) = values().firstOrNull { it.value == type }?: DEFAULT
    }
}
