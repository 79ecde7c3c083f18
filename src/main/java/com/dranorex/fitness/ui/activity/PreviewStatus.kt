/*
 * Lists the three preview states, with NONE kept apart from DISABLED.
 */
package com.dranorex.fitness.ui.activity

enum class PreviewStatus {
    NONE, ENABLED, DISABLED
}
