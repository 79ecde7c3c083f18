package com.dranorex.fitness.ui.customview

import android.app.DatePickerDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import java.util.Calendar

/**
 * A date picker preset to the given date, or today when none is given. With isDateOfBirth the
 * latest date that can be picked is today.
 */
class DatePickerDialogFragment(
    private val calendar: Calendar?,
    private val isDateOfBirth: Boolean,
    private val listener: DatePickerDialog.OnDateSetListener
) : DialogFragment() {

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
