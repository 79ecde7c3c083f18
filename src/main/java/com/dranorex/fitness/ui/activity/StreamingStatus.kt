/*
 * Lists the three streaming states, with NONE kept apart from STOPPED.
 */
package com.dranorex.fitness.ui.activity

enum class StreamingStatus {
    NONE, STARTED, STOPPED
}
