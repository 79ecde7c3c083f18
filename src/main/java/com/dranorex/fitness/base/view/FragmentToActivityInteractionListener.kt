package com.dranorex.fitness.base.view

/**
 * Marks a listener through which a fragment talks to its host activity.
 */
interface FragmentToActivityInteractionListener
