/*
 * A ProgressBar turned on and off by its indeterminate flag: spin() sets the flag to start the
 * animation, and stopSpinning() clears it to stop.
 */
package com.dranorex.fitness.base.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ProgressBar

/**
 * The spinning wheel shown while a video loads.
 */
class ProgressWheel @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ProgressBar(context, attrs) {

    fun spin() {
        isIndeterminate = true
    }

    fun stopSpinning() {
        isIndeterminate = false
    }
}
