/*
 * Long codes for time-bucket list headers; numeric order isn't time order, since EARLIER is 7
 * while PAST is 1.
 */
package com.dranorex.fitness.constant

object StickyHeaderType {
    const val PAST = 1L
    const val TODAY = 2L
    const val NONE = 0L
    const val THIS_WEEK = 3L
    const val NEXT_WEEK = 4L
    const val LATER = 5L
    const val THIS_MONTH = 6L
    const val EARLIER = 7L
}
