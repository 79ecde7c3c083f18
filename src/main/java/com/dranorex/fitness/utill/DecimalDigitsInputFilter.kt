/*
 * Rejects edits that would leave a text field outside a signed decimal pattern with limited digits
 * before and after the point.
 */
package com.dranorex.fitness.utill

import android.text.InputFilter
import android.text.Spanned
import android.text.TextUtils

import java.util.regex.Matcher
import java.util.regex.Pattern

class DecimalDigitsInputFilter(digitsBeforeZero: Int? = 5, digitsAfterZero: Int? = 2) :
    InputFilter {

    private val mPattern: Pattern = Pattern.compile(
        "-?[0-9]{0," + digitsBeforeZero + "}+((\\.[0-9]{0," + digitsAfterZero + "})?)||(\\.)?"
    )

    /**
     * Builds the text as it would be after the edit; null keeps the edit, and a failed match
     * returns the replaced span for deletions, which undoes them, or an empty string for
     * insertions, which drops them; with (3, 1), "170.5" passes but another digit typed after it
     * is dropped.
     */
    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        val replacement: String = source.subSequence(start, end).toString()
        val newVal = dest.subSequence(0, dstart).toString() + replacement + dest.subSequence(dend, dest.length).toString()
        val matcher: Matcher = this.mPattern.matcher(newVal)

        return if (matcher.matches()) {
            null
        } else {
            if (TextUtils.isEmpty(source)) {
                dest.subSequence(dstart, dend)
            } else ""
        }
    }
}
