/*
 * Validates form input (email, password, name, studio code, app id, weight, height), converts
 * weights to grams and heights to centimetres, reformats date strings between SimpleDateFormat
 * patterns and sorts dates into list header buckets. The height functions share rawHeightData,
 * which strips quote and dot marks so that the first remaining digit is read as feet and the rest
 * as inches. Date bucketing runs in two steps: getStickyHeaderTypeByDate turns a UTC timestamp
 * into a numeric code, and the text functions map that code to a string resource. Most functions
 * treat blank input as invalid or zero and swallow parse exceptions rather than throwing.
 */
package com.dranorex.fitness.extention

import android.content.Context
import com.dranorex.fitness.R
import com.dranorex.fitness.constant.Height
import com.dranorex.fitness.constant.Weight
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Used with matches(), so the whole string must fit: 1 to 256 local characters from letters,
 * digits and + . _ % -, then @, then a label starting with a letter or digit, then one or more
 * dot-separated labels.
 */
const val REGEX_EMAIL_ADDRESS =
    "[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}\\@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+"
const val PASSWORD_MIN_LENGTH = 10
/**
 * Accepts letters of any script plus space, dot, apostrophe, parentheses and hyphen, at least two
 * characters in total.
 */
const val REGEX_NAME = "^[\\p{L} .'()-]{2,}+\$"
/**
 * Because matches() must cover the whole input, this accepts exactly eight ASCII letters or
 * digits.
 */
const val REGEX_STUDIO_CODE = "^[A-Za-z0-9]{8}"
/**
 * Six letters followed by thirteen digits, 19 characters in total, which agrees with
 * APP_ID_MAX_LENGTH.
 */
const val REGEX_APP_ID = "^[A-Za-z]{6}[0-9]{13}"

const val TIME_FORMAT = "hh:mm a"
const val DATE_FORMAT_WITH_DAY = "EEE dd MMM yyyy"
const val DATE_FORMAT_WITH_DAY_TIME="EEE dd MMM, hh:mm a"
const val DATE_FORMAT_WITH_DATE_TIME ="dd MMM yyyy, hh:mm a"
const val FORMAT_YYYY_MM_DD = "yyyy-MM-dd"
const val FORMAT_YYYY_MM = "yyyy-MM"
/**
 * The pattern has a literal T and no zone suffix, so the time zone comes only from the formatter
 * that uses it.
 */
const val UTC_FORMAT = "yyyy-MM-dd'T'HH:mm:ss"
const val STUDIO_CODE_MAX_LENGTH = 8
const val APP_ID_MAX_LENGTH = 19
const val DOB_FORMAT = "MMMM dd, yyyy"

fun String.isEmail(): Boolean {
    if (this.trim().isEmpty()) return false
    return this.matches(Regex(REGEX_EMAIL_ADDRESS))
}

fun String.isPassword(): Boolean {

    return (this.isNotEmpty() && this.isPassLength() && this.isPassSpecial())
}

fun String.isPassLength() = this.length >= PASSWORD_MIN_LENGTH

/**
 * Every character that is neither a letter nor a digit counts as special, including spaces.
 */
fun String.isPassSpecial(): Boolean {
    if (this.isNotEmpty()) {
        var digitCount = 0
        var specialCharCount = 0
        this.toCharArray().forEach {
            when {
                Character.isLetter(it) -> {
                }
                Character.isDigit(it) -> digitCount++
                else -> specialCharCount++
            }
        }
        // The three cases together mean at least two non-letter characters in total: "abcdefghi1!"
        // passes, while "abcdefghij1" fails.
        return (digitCount >= 2 || specialCharCount >= 2 || (digitCount >= 1 && specialCharCount >= 1))
    }
    return false
}

fun String.isName(): Boolean {
    // The length check uses the trimmed text, but the regex is matched against the raw string,
    // which may still contain spaces since the pattern allows them.
    if (this.trim().isEmpty() || this.trim().length < 2) return false
    return this.matches(Regex(REGEX_NAME))
}

fun String.isWeight(weightType: String): Boolean {
    try {
        if (this.trim().isEmpty()) return false
        val weight = this.toDouble()
        when (weightType) {
            "Kg" -> run {
                return (weight >= Weight.KG_MIN && weight <= Weight.KG_MAX)
            }
            "Pounds" -> run {
                return (weight >= Weight.POUNDS_MIN && weight <= Weight.POUNDS_MAX)
            }
        }
    } catch (e: Exception) {
    }
    return false
}

/**
 * Used while the user is typing, so blank text is allowed and only the upper bound is checked,
 * which lets a partly typed value below the minimum through. Text that cannot be parsed yet, such
 * as "-", gives false.
 */
fun String.isWeightTypingAllowed(weightType: String): Boolean {
    if (this.trim().isEmpty()) return true
    try {
        val weight = this.toDouble()
        when (weightType) {
            "Kg" -> run {
                return weight <= Weight.KG_MAX
            }
            "Pounds" -> run {
                return weight <= Weight.POUNDS_MAX
            }
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return false
}

fun String.isHeight(heightType: String): Boolean {
    try {
        if (this.trim().isEmpty()) return false
        when (heightType) {
            "CMs" -> run {
                // Only the "CMs" and "Feet" units are handled; any other unit falls through to
                // false.
                val height = this.toDouble()
                return (height >= Height.CM_MIN && height <= Height.CM_MAX)
            }
            "Feet" -> run {
                // First digit is feet, the remaining digits are inches
                val heightFormatted = this.rawHeightData()
                // Feet is taken from one character only, so "10" is read as 1 foot 0 inches. An
                // empty string gives 0 feet, which is then checked against FEET_MIN.
                val feet = when {
                    heightFormatted.length == 1 -> {
                        heightFormatted.toInt()
                    }
                    heightFormatted.length > 1 -> {
                        heightFormatted.substring(0, 1).toInt()
                    }
                    else -> 0
                }
                val inches = when {
                    heightFormatted.length <= 1 -> {
                        0
                    }
                    heightFormatted.length > 1 -> {
                        heightFormatted.substring(1, heightFormatted.length).toInt()
                    }
                    else -> {
                        0
                    }
                }
                // Only a lower bound on feet and an upper bound on inches are checked. Any
                // non-digit left after stripping makes toInt throw, and the method returns false.
                if (feet < Height.FEET_MIN)
                    return false
                return inches <= Height.INCH_MAX
            }
        }
    } catch (e: Exception) {
    }
    return false
}

fun String.isStudioCode(): Boolean {
    // Inputs shorter than eight characters are rejected early, and the regex then requires exactly
    // eight.
    if (this.trim().isEmpty() || this.trim().length < STUDIO_CODE_MAX_LENGTH) return false
    return this.matches(Regex(REGEX_STUDIO_CODE))
}

fun String.isAppId(): Boolean {
    if (this.trim().isEmpty() || this.trim().length < APP_ID_MAX_LENGTH) return false
    return this.matches(Regex(REGEX_APP_ID))
}

/**
 * Blank text, text that cannot be parsed and unknown units all give 0.0, so callers cannot tell
 * them apart from a real zero weight.
 */
fun String.getWeightInGrams(weightType: String): Double {
    if (this.trim().isEmpty()) return 0.0
    try {
        val weight = this.toDouble()
        when (weightType) {
            "Kg" -> run {
                return weight * Weight.ONE_KG_IN_GRAM
            }
            "Pounds" -> run {
                return weight * Weight.ONE_POUND_IN_GRAM
            }
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return 0.0
}

/**
 * Uses the same feet and inches split as isHeight; for example, 5'11" gives 5 * 12 + 11 = 71
 * inches, which is multiplied by ONE_INCH_IN_CM. Failures and unknown units give 0.0.
 */
fun String.getHeightInCm(heightType: String): Double {
    if (this.trim().isEmpty()) return 0.0
    try {
        when (heightType) {
            "CMs" -> run {
                return this.toDouble()
            }
            "Feet" -> run {
                // First digit is feet, the remaining digits are inches
                val heightFormatted = this.rawHeightData()
                val feet = when {
                    heightFormatted.length == 1 -> {
                        heightFormatted.toInt()
                    }
                    heightFormatted.length > 1 -> {
                        heightFormatted.substring(0, 1).toInt()
                    }
                    else -> 0
                }
                val inches = when {
                    heightFormatted.length <= 1 -> {
                        0
                    }
                    heightFormatted.length > 1 -> {
                        heightFormatted.substring(1, heightFormatted.length).toInt()
                    }
                    else -> {
                        0
                    }
                }
                return ((feet * 12) + inches) * Height.ONE_INCH_IN_CM
            }
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return 0.0
}

fun String.rawHeightData(): String {
    if (this.trim().isEmpty()) return ""
    // Only ', " and . are removed; spaces and other characters stay in the string and make the
    // later toInt calls fail.
    return this.replace("'", "").replace("\"", "").replace(".", "")
}

/**
 * Title-cases the trimmed text: the first character and every character after a space are
 * upper-cased, and all others are lower-cased, so "  jOHN smith" gives "John Smith". Runs of inner
 * spaces are kept.
 */
fun String.toCamelCase(): String {
    val str = StringBuilder()
    if (this.trim().isEmpty()) return str.toString()
    val value = this.trim()
    var currentChar: Char
    var prevChar: Char
    for (i in 0 until value.length) {
        currentChar = value[i]
        prevChar =
            if (i > 0)
                value[i - 1]
            else ' '
        if (i == 0) {
            str.append(Character.toUpperCase(currentChar))
        } else {
            if (prevChar == ' ') {
                str.append(Character.toUpperCase(currentChar))
            } else {
                str.append(Character.toLowerCase(currentChar))
            }
        }
    }
    return str.toString()
}

/**
 * Passes false, so the input is parsed in the device's default time zone.
 */
fun String.formatDate(currentFormat: String, desiredFormat: String) = this.formatDate(currentFormat,desiredFormat,false)

/**
 * Locale.US keeps month and day names in English for both parsing and output. The input is parsed
 * as UTC when isInUtc is set and always formatted in the default zone, which moves UTC times into
 * local time. A parse failure prints the trace and returns "".
 */
fun String.formatDate(currentFormat: String, desiredFormat: String,isInUtc:Boolean): String {
    if (this.trim().isEmpty()) return ""
    var formattedDate = ""
    val currentFormatter = SimpleDateFormat(currentFormat, Locale.US)
    if(isInUtc) currentFormatter.timeZone = TimeZone.getTimeZone("UTC")
    try {
        val date: Date? = currentFormatter.parse(this.trim())
        val desiredFormatter = SimpleDateFormat(desiredFormat, Locale.US)
        formattedDate = desiredFormatter.format(date)
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return formattedDate
}


/**
 * Checks length only, requiring at least four characters; the characters themselves are not
 * checked.
 */
fun String.postalCode() = this.isNotEmpty() && this.length > 3

/**
 * Requires at least nine characters of any kind.
 */
fun String.phone() = this.isNotEmpty() && this.length > 8

/**
 * Returns the past, today or this-week text; anything from next Monday on, and any parse failure,
 * falls through to the "later" text.
 */
fun String.getMbActivitiesHeaderText(context: Context, currentFormat: String,isInUtc:Boolean): String {

    try {
        val currentFormatter = SimpleDateFormat(currentFormat, Locale.US)
        if(isInUtc) currentFormatter.timeZone = TimeZone.getTimeZone("UTC")
        val date1: Date? = currentFormatter.parse(this.trim())
        val localFormatter = SimpleDateFormat(DATE_FORMAT_WITH_DAY, Locale.US)
        // Formatting with the day pattern and parsing it back drops the time of day, leaving local
        // midnight, so the date can be compared for equality with dateOfToday.
        val localDate = localFormatter.parse(localFormatter.format(date1))

        // firstDayOfWeek is set before DAY_OF_WEEK so the week counts from Monday; the result is
        // Monday of the current week at local midnight.
        val calendarStart: Calendar = Calendar.getInstance().apply {
            firstDayOfWeek = Calendar.MONDAY
            set(Calendar.DAY_OF_WEEK, Calendar.MONDAY)
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }

        val calendarOfToday: Calendar = Calendar.getInstance().apply {
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }

        val dateOfStartWeek = calendarStart.time
        val dateOfToday = calendarOfToday.time
        // Adds 7 days in milliseconds (604,800,000, which fits in an Int) to give next Monday;
        // before() makes that bound exclusive.
        val dateOfEndWeek = Date(dateOfStartWeek.time + (7 * 24 * 60 * 60 * 1000))


        if (localDate.before(dateOfToday)) {
            return context.getString(R.string.text_past)
        } else if (localDate == dateOfToday){
            return context.getString(R.string.text_today)
        } else if (localDate.after(dateOfToday) && localDate.before(dateOfEndWeek)){
            return context.getString(R.string.text_this_week)
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return context.getString(R.string.text_later)
}

fun String?.formatDouble():String {
    try {
        if (this == null || this.isEmpty()|| this.trim().isEmpty()) return "0"
        val tempValue = this.trim().toDouble()
        return tempValue.formatDecimal()
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return "0"
}

// Header types: 0 none, 1 past, 2 today, 3 this week, 4 next week, 5 later, 6 this month, 7 earlier
fun String?.getStickyHeaderTypeByDate(forFutureDate:Boolean): Long {

    // Both date branches reduce the parsed instant to local midnight before comparing it with
    // today and with this week's Monday. A null or empty string, a parse failure or a null parse
    // all give 0, the "none" code.
    try {
        if (this == null || this.isEmpty()) return 0L
        val utcFormatter = SimpleDateFormat(UTC_FORMAT, Locale.US)
        utcFormatter.setUTCTimeZone()
        val localFormatter = SimpleDateFormat(FORMAT_YYYY_MM_DD, Locale.US)

        val calendarStart: Calendar = Calendar.getInstance().apply {
            firstDayOfWeek = Calendar.MONDAY
            set(Calendar.DAY_OF_WEEK, Calendar.MONDAY)
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }

        val calendarOfToday: Calendar = Calendar.getInstance().apply {
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }

        val dateOfStartWeek = calendarStart.time

        val dateOfToday = calendarOfToday.time

        // For future dates the result is 1, 2, 3 or 5; this method never returns code 4.
        if (forFutureDate) {
            val dateOfEndWeek = Date(dateOfStartWeek.time + (7 * 24 * 60 * 60 * 1000))
            val dateOfEndOfEndWeek = Date(dateOfEndWeek.time + (7 * 24 * 60 * 60 * 1000))
            val date = utcFormatter.parse(this.trim())
            date?.let {date1->
                val localDate = localFormatter.parse(localFormatter.format(date1)) ?: return 0L

                return when {
                    localDate.before(dateOfToday) -> 1L
                    localDate == dateOfToday -> 2L
                    localDate.after(dateOfToday) && localDate.before(dateOfEndWeek) -> 3L
                    else -> 5L
                }
            }
        } else {
            // For past dates: future dates give 5, today gives 2, this week's Monday up to
            // yesterday gives 3, other dates in the current calendar month give 6 and older dates
            // give 7. For example, if today is Wednesday the 15th, Monday the 13th gives 3, the
            // 2nd gives 6 and last month gives 7.
            val dateForMonth = SimpleDateFormat(FORMAT_YYYY_MM, Locale.US)
            val parsingDate = utcFormatter.parse(this.trim())
            parsingDate?.let {parseDate->
                val localDate = localFormatter.parse(localFormatter.format(parseDate)) ?: return 0L
                // Formatting and parsing with yyyy-MM reduces both dates to the first day of their
                // month, so equality means same year and month.
                val currentDateMonth = dateForMonth.parse(dateForMonth.format(parseDate)) ?: return 0L
                val todayDateMonth = dateForMonth.parse(dateForMonth.format(dateOfToday)) ?: return 0L

                return when {
                    localDate.after(dateOfToday) -> 5L
                    localDate == dateOfToday -> 2L
                    (localDate.before(dateOfToday) && localDate.after(dateOfStartWeek)) || localDate == dateOfStartWeek -> 3L
                    currentDateMonth == todayDateMonth -> 6L
                    else -> 7L
                }
            }
        }


    } catch (e: Exception) {
        e.printStackTrace()
    }
    return 0L
}

/**
 * Any code outside 1 to 7, including 0, maps to the "none" text.
 */
fun Long.getStickyHeaderTextByType(context: Context):String {
    return if (this == 1L)
        context.getString(R.string.text_past)
    else if (this == 2L)
        context.getString(R.string.text_today)
    else if (this == 3L)
        context.getString(R.string.text_this_week)
    else if (this == 4L)
        context.getString(R.string.text_next_week)
    else if (this == 5L)
        context.getString(R.string.text_later)
    else if (this == 6L)
        context.getString(R.string.text_this_month)
    else if (this == 7L)
        context.getString(R.string.text_earlier)
    else
        context.getString(R.string.text_none)
}

fun String?.getStickyHeaderTextByDate(context: Context,forFutureDate:Boolean): String {
    // Uses the same mapping as getStickyHeaderTextByType, so both give the same text for the same
    // code.
    val type = this.getStickyHeaderTypeByDate(forFutureDate)
    return if (type == 1L)
        context.getString(R.string.text_past)
    else if (type == 2L)
        context.getString(R.string.text_today)
    else if (type == 3L)
        context.getString(R.string.text_this_week)
    else if (type == 4L)
        context.getString(R.string.text_next_week)
    else if (type == 5L)
        context.getString(R.string.text_later)
    else if (type == 6L)
        context.getString(R.string.text_this_month)
    else if (type == 7L)
        context.getString(R.string.text_earlier)
    else
        context.getString(R.string.text_none)
}
