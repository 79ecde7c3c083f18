/*
 * Screens a flow can be entered from, passed as a serializable argument.
 */
package com.dranorex.fitness.ui.onboarding.devicepairing

enum class ScreenOpenedFrom {
    ONBOARDING, DEVICE_LISTING, WAITING_ROOM, HOME
}
