/*
 * Names of the two build variants, as lowercase strings.
 */
package com.dranorex.fitness.constant

object BuildVariant {
    const val UPSTATE = "upstate"
    const val UPBEAT = "upbeat"
}
