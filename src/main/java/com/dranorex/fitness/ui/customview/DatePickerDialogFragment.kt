package com.dranorex.fitness.ui.customview

import android.app.DatePickerDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import java.util.Calendar

/**
 * A date picker preset to the given date, or today when none is given. With isDateOfBirth the
 * latest date that can be picked is today. The defaults give the no-argument constructor with
 * which the framework recreates it.
 */
class DatePickerDialogFragment(
    private val calendar: Calendar? = null,
    private val isDateOfBirth: Boolean = false,
    private val listener: DatePickerDialog.OnDateSetListener? = null
) : DialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Recreated after a rotation or a restore, the picker has lost the listener of the screen
        // that opened it, so it closes; that screen opens a new one on the next tap.
        if (listener == null) dismissAllowingStateLoss()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val cal = calendar ?: Calendar.getInstance()
        val dialog = DatePickerDialog(
            requireContext(), listener,
            cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)
        )
        if (isDateOfBirth) {
            dialog.datePicker.maxDate = System.currentTimeMillis()
        }
        return dialog
    }
}
