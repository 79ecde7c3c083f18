package com.dranorex.fitness.libs.pulseview

import android.content.Context
import android.util.AttributeSet

/** The layouts' ripple view: the served com.skyfishjy ripple background. */
class RippleBackground(context: Context, attrs: AttributeSet) :
    com.skyfishjy.library.RippleBackground(context, attrs)
