/*
 * Makes a DateFormat read and write times in UTC.
 */
package com.dranorex.fitness.extention

import java.text.DateFormat
import java.util.TimeZone

fun DateFormat.setUTCTimeZone() {
    timeZone = TimeZone.getTimeZone("UTC")
}
