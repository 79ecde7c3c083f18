package com.dranorex.fitness.utill.tooltip

import android.view.View
import androidx.annotation.LayoutRes

/** One step of a tooltip set: the anchor view, its highlight, and a message or a layout of its own. */
class Tooltip(
    val view: View,
    val type: TooltipType,
    val message: String,
    val position: MessagePosition,
    @LayoutRes val layoutRes: Int = 0
)
