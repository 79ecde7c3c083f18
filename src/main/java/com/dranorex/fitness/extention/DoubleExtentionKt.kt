/*
 * Formats doubles as display strings or rounded numbers, converts stored grams and centimeters
 * into a chosen unit, and builds heart-rate, calorie and duration text. Unit conversion divides by
 * the Weight and Height constants, then passes through formatDecimal, which turns any value of
 * zero or less into an empty string.
 */
package com.dranorex.fitness.extention

import android.content.Context
import com.dranorex.fitness.R
import com.dranorex.fitness.constant.Height
import com.dranorex.fitness.constant.Weight
import com.dranorex.fitness.utill.Utility
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale
import kotlin.math.roundToInt

fun Double.formatDecimal(): String {
    // Zero and negative values give an empty string; pattern 0.# keeps at most one decimal, so
    // 72.46 formats as 72.5.
    if (this <= 0) return ""
    return try {
        DecimalFormat("0.#").format(this)
    } catch (e: Exception) {
        e.printStackTrace()
        ""
    }
}

fun Double.formatDecimalUptoTwo(): Double {
    if (this <= 0) return 0.toDouble()
    return try {
        DecimalFormat("0.##", DecimalFormatSymbols(Locale.ROOT)).format(this).toDouble()
    } catch (e: Exception) {
        e.printStackTrace()
        0.toDouble()
    }
}

fun Double.convertIntoWeightType(weightType: String?): String {
    return try {
        // Any other unit, including null, yields 0.0, which formatDecimal turns into an empty
        // string.
        when (weightType) {
            "Kg" -> convertKgFromGram()
            "Pounds" -> convertPoundFromGram()
            else -> 0.toDouble()
        }.formatDecimal()
    } catch (e: Exception) {
        e.printStackTrace()
        ""
    }
}

fun Double.convertIntoHeightType(heightType: String?): String {
    return try {
        var height = 0.toDouble()
        when (heightType) {
            "Feet" -> {
                height =
                    convertInchFromCentimeters()
                // Total inches split into whole feet and a remainder below 12; e.g. 70.6 inches
                // gives feet 5 and remainder 10.6, rounded HALF_UP to 11.
                val feet = (height / 12).toInt()
                height %= 12
                val inch = try {
                    height.toBigDecimal().setScale(0, RoundingMode.HALF_UP).intValueExact()
                } catch (e: Exception) {
                    e.printStackTrace()
                    height.toInt()
                }
                // Feet and rounded inches are joined without a separator
                var heightInFeet = "0"
                if (feet > 0) {
                    heightInFeet = "$feet"
                    if (inch > 0) {
                        heightInFeet = "$heightInFeet$inch"
                    }
                } else {
                    if (inch > 0) {
                        heightInFeet = "0$inch"
                    }
                }
                // Returns from the whole function, skipping formatDecimal; e.g. 5 ft 11 in gives
                // "511", 0 ft 8 in gives "08", 5 ft 0 in gives "5".
                return heightInFeet
            }
            "CMs" -> height=this
            else -> height = 0.toDouble()
        }
        height.formatDecimal()
    } catch (e: Exception) {
        e.printStackTrace()
        ""
    }
}

fun Int.getMaxHeartRate(): Int {
    // Receiver 40 gives 208 - 28 = 180.
    return (208-(this * 0.7)).roundToInt()
}

fun Double.formatDecimalUpToFour(): Double {
    if (this<=0) return 0.toDouble()
    return try {
        DecimalFormat("0.####", DecimalFormatSymbols(Locale.ROOT)).format(this).toDouble()
    } catch (e: Exception) {
        e.printStackTrace()
        // Unlike the two-decimal variant, a failure returns the unrounded receiver rather than 0.
        this
    }
}

/**
 * Rounds before formatting, so 12.5 becomes 13.
 */
fun Double.formattedCalorie()=this.roundToInt().formatNumber()

fun Int.formatNumber()=Utility.formattedNumber(this)

fun Double?.formatDuration(context: Context): String {
    // Null counts as 0; only values above 1 take the plural string, so 1.4 rounds to 1 and reads
    // singular.
    val duration = this?.roundToInt()?:0
    return "$duration ${if (duration > 1) context.getString(R.string.text_mins) else context.getString(R.string.text_min)}"
}

fun Double.convertKgFromGram()= this.div(Weight.ONE_KG_IN_GRAM)

fun Double.convertInchFromCentimeters()=this.div(Height.ONE_INCH_IN_CM)

fun Double.convertPoundFromGram()= this.div(Weight.ONE_POUND_IN_GRAM)
