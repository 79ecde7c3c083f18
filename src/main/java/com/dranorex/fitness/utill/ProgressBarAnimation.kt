/*
 * Animates a ProgressBar between two progress values.
 */
package com.dranorex.fitness.utill

import android.view.animation.Animation
import android.view.animation.Transformation
import android.widget.ProgressBar

class ProgressBarAnimation(private val progressBar: ProgressBar, val from: Float, val to: Float) :
    Animation() {

    override fun applyTransformation(interpolatedTime: Float, t: Transformation?) {
        super.applyTransformation(interpolatedTime, t)
        // Linear step: from 0 to 80 at time 0.5 gives 40, and toInt truncates any fraction.
        val value = from + (to - from) * interpolatedTime
        progressBar.progress = value.toInt()
    }
}
