/*
 * Wires EditText fields to input filters and to a change callback that also shows or clears a tick
 * drawable at the field's right edge. Each onChange* helper first replaces the field's filter
 * array, then registers a TextWatcher through onChange, so the caller's callback runs before the
 * tick is updated on each text change. The non-editable variants disable the field, grey its text
 * and reuse one tinted tick built up front. setWeightTag and setHeightTag keep the current unit in
 * the view's tag and rewrite the shown value when that unit changes.
 */
@file:JvmName("EditTextExtentionKt")

package com.dranorex.fitness.extention

import android.text.Editable
import android.text.InputFilter
import android.text.InputFilter.LengthFilter
import android.text.TextWatcher
import android.widget.EditText
import com.dranorex.fitness.R
import com.dranorex.fitness.utill.DecimalDigitsInputFilter
import com.dranorex.fitness.utill.Utility
import java.text.DecimalFormat
import java.util.regex.Pattern

const val MAX_EMAIL_LENGTH = 50
const val MAX_NAME_LENGTH = 50
const val MAX_PASSWORD_LENGTH = 50
const val MAX_WEIGHT_LENGTH = 3

// Rejects input whose text is contained in " " (a typed space)
val spaceFilter = InputFilter { source, _, _, _, _, _ ->
    if (source != null && " ".contains("" + source)) "" else null
}

// Rejects any input chunk that contains a non-Latin-letter character
var alphabetFilter = InputFilter { source, start, end, _, _, _ ->
    for (i in start until end) {
        // The pattern is compiled again for every character; pasting "ab1" fails at index 2 and
        // returns "", so "ab" is discarded as well.
        if (!Pattern.compile("[ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz]*")
                        .matcher(source[i].toString()).matches()) {
            return@InputFilter ""
        }
    }
    // Returning null tells the framework to keep the source text as typed.
    null
}

fun EditText.blockSpace() {
    // Assigning filters replaces the whole array, so blockSpace, maxLength and the helpers below
    // undo any filters set earlier; the later call wins.
    filters = arrayOf(spaceFilter)
}

fun EditText.maxLength(length: Int) {
    filters = arrayOf(LengthFilter(length))
}

fun EditText.onChange(cb: (String) -> Unit) {
    // Each call adds another watcher and none is removed, so calling it twice on one field runs
    // both callbacks per change.
    this.addTextChangedListener(object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            // Only afterTextChanged reports, passing the full current text rather than the changed
            // range.
            cb(s.toString())
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }
    })
}

fun EditText.onChangeName(cb: (String) -> Unit) {
    filters = arrayOf(spaceFilter, LengthFilter(MAX_NAME_LENGTH))
    onChange {
        cb(it)
        // Runs after the callback; resource id 0 clears the right drawable, so the tick disappears
        // as soon as isName() fails.
        setCompoundDrawablesWithIntrinsicBounds(0, 0, if (it.isName()) R.drawable.ic_tick else 0, 0)
    }
}

fun EditText.onChangeNameNonEditable(cb: (String) -> Unit) {
    filters = arrayOf(spaceFilter, LengthFilter(MAX_NAME_LENGTH))
    // A disabled field takes no typing, but setText still fires the watcher, so the tick follows
    // text set in code.
    isEnabled = false
    setTextColor(context.getColorCompat(R.color.color_808080))
    // Built once and captured by the listener, so every change reuses this drawable; the Drawable
    // overload below therefore clears it with null instead of 0.
    val drawableTick = Utility.getTintedDrawable(context,
            R.drawable.ic_tick,
            R.color.color_808080,
            context.resources.getDimension(R.dimen.dimen_19dp).toInt(),
            context.resources.getDimension(R.dimen.dimen_14dp).toInt())
    onChange {
        cb(it)
        setCompoundDrawablesWithIntrinsicBounds(
                null,
                null,
                if (it.isName()) drawableTick else null, null)
    }
}

fun EditText.onChangeEmail(cb: (String) -> Unit) {
    filters = arrayOf(spaceFilter, LengthFilter(MAX_NAME_LENGTH))
    onChange {
        cb(it)
        setCompoundDrawablesWithIntrinsicBounds(0, 0, if (it.isEmail()) R.drawable.ic_tick else 0, 0)
    }
}

fun EditText.onChangeEmailNonEditable(cb: (String) -> Unit) {
    filters = arrayOf(spaceFilter, LengthFilter(MAX_NAME_LENGTH))
    isEnabled = false
    setTextColor(context.getColorCompat(R.color.color_808080))
    val drawableTick = Utility.getTintedDrawable(context,
            R.drawable.ic_tick,
            R.color.color_808080,
            context.resources.getDimension(R.dimen.dimen_19dp).toInt(),
            context.resources.getDimension(R.dimen.dimen_14dp).toInt())
    onChange {
        cb(it)
        setCompoundDrawablesWithIntrinsicBounds(null, null, if (it.isEmail()) drawableTick else null, null)
    }
}


fun EditText.onChangePassword(cb: (String) -> Unit) {
    filters = arrayOf(spaceFilter, LengthFilter(MAX_PASSWORD_LENGTH))
    onChange {
        cb(it)
        setCompoundDrawablesWithIntrinsicBounds(0, 0, if (it.isPassword()) R.drawable.ic_tick else 0, 0)
    }
}

fun EditText.onChangeDob(cb: (String) -> Unit) {
    onChange {
        cb(it)
        // No filters are set and no check beyond emptiness is made; any non-empty text shows the
        // tick.
        setCompoundDrawablesWithIntrinsicBounds(0, 0, if (it.isEmpty()) 0 else R.drawable.ic_tick, 0)
    }
}

fun EditText.onChangeStudioCode(cb: (String) -> Unit) {
    // Studio codes are capped at 8 characters and typed spaces are dropped; app ids below use a
    // 19-character cap.
    filters = arrayOf(spaceFilter, LengthFilter(8))
    onChange {
        cb(it)
        setCompoundDrawablesWithIntrinsicBounds(0, 0, if (it.isStudioCode()) R.drawable.ic_tick else 0, 0)
    }
}

fun EditText.onChangeAppId(cb: (String) -> Unit) {
    filters = arrayOf(spaceFilter, LengthFilter(19))
    onChange {
        cb(it)
        setCompoundDrawablesWithIntrinsicBounds(0, 0, if (it.isAppId()) R.drawable.ic_tick else 0, 0)
    }
}

fun EditText.setFormattedDob(year: Int, month: Int, dayOfMonth: Int) {
    // A zero in any part is treated as unset and leaves the text as it is.
    if (year == 0 || month == 0 || dayOfMonth == 0)
        return

    // Pads to two digits: year 1990, month 3, day 7 gives "1990-03-07", which formatDate reads
    // with yyyy-MM-dd and rewrites using MMMM dd, yyyy.
    val f = DecimalFormat("00")
    "$year-${f.format(month)}-${f.format(dayOfMonth)}".formatDate("yyyy-MM-dd", "MMMM dd, yyyy").apply {
        setText(this)
    }
}

/**
 * The view's tag holds the unit the shown weight is in; the first call only records it, and
 * repeating the same unit does nothing.
 */
fun EditText.setWeightTag(tag: String) {
    val oldTag = this.tag
    if (oldTag != null && oldTag == tag)
        return

    this.tag = tag

    if (oldTag == null)
        return

    // Inside apply the receiver is the trimmed string, while setText, setSelection and text
    // resolve to the EditText; return exits setWeightTag itself.
    text.toString().trim().apply {
        if (isEmpty())
            return

        // Converts through grams: the value is read in the old unit, rendered in the new one, and
        // the cursor is moved to the end of the new text.
        setText(getWeightInGrams(oldTag.toString()).convertIntoWeightType(tag))
        setSelection(text.length)
    }
}

fun EditText.onChangeWeight(cb: (String) -> Unit) {
    // Replaces any earlier filters, and no tick is shown for weight.
    filters = arrayOf(DecimalDigitsInputFilter(MAX_WEIGHT_LENGTH, 1))
    onChange {
        cb(it)
    }
}

fun EditText.setHeightTag(tag: String) {
    val oldTag = this.tag
    if (oldTag != null && oldTag == tag)
        return

    this.tag = tag

    if (oldTag == null)
        return

    text.toString().trim().apply {
        if (isEmpty())
            return

        // Same flow as setWeightTag, with centimetres as the common unit.
        val heightInCm = getHeightInCm(oldTag.toString())
        setText(heightInCm.convertIntoHeightType(tag))
        setSelection(text.length)
    }
}
fun EditText.onChangeAddress(cb: (String) -> Unit) {
    // No spaceFilter here or in the city, state and referred-by helpers, so spaces are allowed
    // while the tick still depends on isName().
    filters = arrayOf(LengthFilter(MAX_NAME_LENGTH))
    onChange {
        cb(it)
        setCompoundDrawablesWithIntrinsicBounds(0, 0, if (it.isName()) R.drawable.ic_tick else 0, 0)
    }
}
fun EditText.onChangeCity(cb: (String) -> Unit) {
    filters = arrayOf(LengthFilter(MAX_NAME_LENGTH))
    onChange {
        cb(it)
        setCompoundDrawablesWithIntrinsicBounds(0, 0, if (it.isName()) R.drawable.ic_tick else 0, 0)
    }
}
fun EditText.onChangeState(cb: (String) -> Unit) {
    filters = arrayOf(LengthFilter(MAX_NAME_LENGTH))
    onChange {
        cb(it)
        setCompoundDrawablesWithIntrinsicBounds(0, 0, if (it.isName()) R.drawable.ic_tick else 0, 0)
    }
}
fun EditText.onChangePostalCode(cb: (String) -> Unit) {
    // Postal code and mobile fields block typed spaces and share the 50-character cap.
    filters = arrayOf(spaceFilter, LengthFilter(MAX_NAME_LENGTH))
    onChange {
        cb(it)
        setCompoundDrawablesWithIntrinsicBounds(0, 0, if (it.postalCode()) R.drawable.ic_tick else 0, 0)
    }
}
fun EditText.onChangeReferdBy(cb: (String) -> Unit) {
    filters = arrayOf(LengthFilter(MAX_NAME_LENGTH))
    onChange {
        cb(it)
        setCompoundDrawablesWithIntrinsicBounds(0, 0, if (it.isName()) R.drawable.ic_tick else 0, 0)
    }
}

fun EditText.onChangeMob(cb: (String) -> Unit) {
    filters = arrayOf(spaceFilter, LengthFilter(MAX_NAME_LENGTH))
    onChange {
        cb(it)
        setCompoundDrawablesWithIntrinsicBounds(0, 0, if (it.phone()) R.drawable.ic_tick else 0, 0)
    }
}
