/*
 * Integer identifiers for add-on integrations, numbered from one.
 */
package com.dranorex.fitness.constant

object AddOnType {
    const val MIND_BODY = 1
    const val MARIANA_TEK = 2
}
