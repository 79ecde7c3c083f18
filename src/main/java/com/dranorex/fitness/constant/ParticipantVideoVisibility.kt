package com.dranorex.fitness.constant

enum class ParticipantVideoVisibility (val value: String){
    COACH_ONLY ("COACH_ONLY"),

    FRIENDS_ONLY ("FRIENDS_ONLY"),

    /**
     * Not to allow any user
     */
    NONE ("NONE"),

    /**
     * Allow both coach and friends. It is default
     */
    ALL ("ALL");

    companion object {
        /**
         * Unknown or null values fall back to ALL, the widest visibility, not NONE.
         */
        @JvmStatic
        fun fromString(type: String?) = values().firstOrNull { it.value == type}?: ALL
    }
}
