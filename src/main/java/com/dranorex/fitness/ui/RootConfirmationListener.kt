/*
 * Lets a caller react to the two outcomes of a confirmation: proceeding or exiting.
 */
package com.dranorex.fitness.ui

interface RootConfirmationListener {
    fun onProceed()
    fun onExit()
}
