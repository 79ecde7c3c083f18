/*
 * Lowercase web preview states: started, stopped, not available, and an error state.
 */
package com.dranorex.fitness.constant

class WebPreviewStatus {
    companion object {
        const val STARTED = "started"
        const val STOPPED = "stopped"
        const val NA = "na"
        const val ERROR = "erroor"
    }
}
