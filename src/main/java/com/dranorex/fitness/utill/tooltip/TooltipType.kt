package com.dranorex.fitness.utill.tooltip

/** Shape of the highlight cut around the tooltip's anchor view. */
enum class TooltipType { CIRCLE, RECTANGLE }
