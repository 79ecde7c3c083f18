/*
 * Turns a millisecond count into an mm:ss or hh:mm:ss timer string, and computes a rounded tenth
 * of a Long.
 */
package com.dranorex.fitness.extention

import kotlin.math.roundToLong

private const val SIXTY_THOUSAND = 60000
private const val TEN = 10
private const val THIRTY_SIX_THOUSAND = 3.6E06
private const val THOUSAND = 1000

fun Long.getTimerTextFromMilli(): String {
    var value = this.toDouble()
    var timerText: String
    // Whole hours come off first; e.g. 3,725,000 ms gives 1 h, then 2 min, then 5 s, shown as
    // 01:02:05.
    val hours: Int = (value / THIRTY_SIX_THOUSAND).toInt()
    value -= hours * THIRTY_SIX_THOUSAND
    var min: Int = value.toInt()
    return try {
        min /= SIXTY_THOUSAND
        value -= min * SIXTY_THOUSAND
        var sec: Int = value.toInt()
        sec /= THOUSAND

        val hourInString = if (hours < TEN) "0$hours" else "$hours"
        val minInString = if (min < TEN) "0$min" else "$min"
        val secInString = if (sec < TEN) "0$sec" else "$sec"
        timerText = "$minInString:$secInString"
        // Hours appear only when nonzero, so 65,000 ms reads 01:05.
        if (hours > 0) {
            timerText = "$hourInString:$timerText"
        }
        timerText
    } catch (e: Exception) {
        e.printStackTrace()
        ""
    }
}

/**
 * E.g. 25 gives 2.5, rounded to 3.
 */
fun Long.get10PercentValue(): Long =(this*10*0.01).roundToLong()
