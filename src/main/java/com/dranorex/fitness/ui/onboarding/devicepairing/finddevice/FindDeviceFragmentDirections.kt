/*
 * Builds the navigation actions that lead from the find-device screen to one of five device-search
 * screens. Each private action class pairs an action id from R with a Bundle that holds a single
 * isOnboarding flag. The companion's factory functions are the only way to create these actions
 * from outside this class. They return plain NavDirections, so callers hand them to a navigation
 * controller without seeing the concrete types.
 */
package com.dranorex.fitness.ui.onboarding.devicepairing.finddevice

import android.os.Bundle
import androidx.navigation.NavDirections
import com.dranorex.fitness.R

/**
 * The private constructor means the outer class is never instantiated from outside; it only groups
 * the actions and their factories.
 */
class FindDeviceFragmentDirections private constructor() {
    /**
     * isOnboarding defaults to true, so a call with no argument sends true unless the caller
     * passes false.
     */
    private data class ActionFindDeviceFragmentToSearchSensorFragment(
        val isOnboarding: Boolean = true
    ) : NavDirections {
        /**
         * The action id selects the navigation-graph edge to follow, and it is the only thing that
         * differs between the five action classes.
         */
        override fun getActionId(): Int = R.id.action_findDeviceFragment_to_searchSensorFragment

        /**
         * A new Bundle is built on every call, so a receiver that changes it does not affect later
         * calls. The "isOnboarding" key has to match the argument name that the destination reads.
         */
        override fun getArguments(): Bundle {
                val result = Bundle()
                result.putBoolean("isOnboarding", this.isOnboarding)
                return result
            }
    }

    private data class ActionFindDeviceFragmentToSearchGarminFragment(
        val isOnboarding: Boolean = true
    ) : NavDirections {
        override fun getActionId(): Int = R.id.action_findDeviceFragment_to_searchGarminFragment

        override fun getArguments(): Bundle {
                val result = Bundle()
                result.putBoolean("isOnboarding", this.isOnboarding)
                return result
            }
    }

    private data class ActionFindDeviceFragmentToSearchFitbitFragment(
        val isOnboarding: Boolean = true
    ) : NavDirections {
        override fun getActionId(): Int = R.id.action_findDeviceFragment_to_searchFitbitFragment

        override fun getArguments(): Bundle {
                val result = Bundle()
                result.putBoolean("isOnboarding", this.isOnboarding)
                return result
            }
    }

    private data class ActionFindDeviceFragmentToSearchSamsungWearFragment(
        val isOnboarding: Boolean = true
    ) : NavDirections {
        override fun getActionId(): Int = R.id.action_findDeviceFragment_to_searchSamsungWearFragment

        override fun getArguments(): Bundle {
                val result = Bundle()
                result.putBoolean("isOnboarding", this.isOnboarding)
                return result
            }
    }

    private data class ActionFindDeviceFragmentToSearchWearFragment(
        val isOnboarding: Boolean = true
    ) : NavDirections {
        override fun getActionId(): Int = R.id.action_findDeviceFragment_to_searchWearFragment

        override fun getArguments(): Bundle {
                val result = Bundle()
                result.putBoolean("isOnboarding", this.isOnboarding)
                return result
            }
    }

    /**
     * Each factory passes its flag through unchanged. For example,
     * actionFindDeviceFragmentToSearchGarminFragment(false) gives action id
     * action_findDeviceFragment_to_searchGarminFragment with arguments {isOnboarding=false}.
     */
    companion object {
        fun actionFindDeviceFragmentToSearchSensorFragment(isOnboarding: Boolean = true): NavDirections
                = ActionFindDeviceFragmentToSearchSensorFragment(isOnboarding)

        fun actionFindDeviceFragmentToSearchGarminFragment(isOnboarding: Boolean = true): NavDirections
                = ActionFindDeviceFragmentToSearchGarminFragment(isOnboarding)

        fun actionFindDeviceFragmentToSearchFitbitFragment(isOnboarding: Boolean = true): NavDirections
                = ActionFindDeviceFragmentToSearchFitbitFragment(isOnboarding)

        fun actionFindDeviceFragmentToSearchSamsungWearFragment(isOnboarding: Boolean = true): NavDirections
                = ActionFindDeviceFragmentToSearchSamsungWearFragment(isOnboarding)

        /**
         * This leads to the plain wear search screen, which is separate from the Samsung wear
         * action above even though both carry the same flag.
         */
        fun actionFindDeviceFragmentToSearchWearFragment(isOnboarding: Boolean = true): NavDirections
                = ActionFindDeviceFragmentToSearchWearFragment(isOnboarding)
    }
}
