/*
 * Formats a height EditText as feet and inches while the user types, switching input limits by the
 * unit string kept in the field's tag. The key listener trims formatted feet text on delete, the
 * watcher sets length or decimal filters before each change and rewrites feet text afterwards, and
 * heightFormatter inserts the foot and inch marks. The tag must be a String, because every
 * callback casts it.
 */
package com.dranorex.fitness.utill

import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.widget.EditText

import com.dranorex.fitness.extention.rawHeightData

class HeightTextWatcher(var edTxt: EditText) : TextWatcher {                                              //edTxt = editText control of height
    /**
     * True only while the delete handler is setting its trimmed text.
     */
    private var isDelete = false
    private val TAG = HeightTextWatcher::class.java.simpleName

    init {
        edTxt.setOnKeyListener(object : View.OnKeyListener {
            override fun onKey(view: View, keyCode: Int, keyEvent: KeyEvent): Boolean {
                val heightUnitType = edTxt.tag as String
                if (keyCode == KeyEvent.KEYCODE_DEL && keyEvent.action == KeyEvent.ACTION_DOWN) {
                    if (heightUnitType == "Feet" && !isDelete) {
                        isDelete = true
                        val heightLength = edTxt.text.length
                        var string: String = edTxt.text.toString()
                        // Removes the inch part with its mark, so 5'6" (4 characters) becomes 5'
                        // and 5'10" (5 characters) becomes 5'1; any other length is set back
                        // unchanged.
                        when {
                            heightLength <= 2 -> string = ""
                            heightLength == 4 -> string = string.substring(0, 2)
                            heightLength == 5 -> string = string.substring(0, 3)
                        }
                        edTxt.setText(string)                   //Applied Feet logic to feet height
                        isDelete = false
                    }
                }
                // Returning false lets the key event continue to normal handling.
                return false
            }
        })
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        val heightUnitType = edTxt.tag as String
        if (heightUnitType == "Feet") {
            // Five characters fit the longest formatted value, such as 5'10".
            edTxt.filters = arrayOf(InputFilter.LengthFilter(5))
        } else if (heightUnitType == "CMs") {
            edTxt.filters = arrayOf(DecimalDigitsInputFilter(3, 1))
        }
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        val heightUnitType = edTxt.tag as String
        val string: String = s.toString()
                .rawHeightData()
        if (heightUnitType == "Feet") {
            if (string.isNotEmpty()) {
                // The listener is removed around setText so the rewrite does not trigger
                // onTextChanged again, and the cursor is then moved to the end of the new text.
                edTxt.removeTextChangedListener(this)
                edTxt.setText(heightFormatter(string, edTxt.tag as String))
                edTxt.setSelection(edTxt.text.toString().length)
                edTxt.addTextChangedListener(this)
            } else {
                edTxt.removeTextChangedListener(this)
                edTxt.setText("")
                edTxt.addTextChangedListener(this)
            }
        }
    }

    override fun afterTextChanged(s: Editable?) {}

    private fun heightFormatter(height: String, heightUniType: String): String {
        var height = height
        if (heightUniType == "Feet") {
            // For example, "5" gives 5', "56" gives 5'6" and "510" gives 5'10"; any other length
            // is returned as is.
            when (height.length) {
                1 -> {
                    height = "$height'"
                }
                2 -> {
                    val initialTxt = height.substring(0, 1)
                    val endTxt = height.substring(1, 2)

                    height = "$initialTxt'$endTxt\""
                }
                3 -> {
                    val initialTxt = height.substring(0, 1)
                    val endTxt = height.substring(1, 3)

                    height = "$initialTxt'$endTxt\""
                }
            }

        }
        return height
    }
}
