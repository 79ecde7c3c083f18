package com.dranorex.fitness.extention

/**
 *Get width of card for clipping (75% of this value)
 */
fun Int.getCardWidthForClipping()=(this*75*0.01).toInt()
