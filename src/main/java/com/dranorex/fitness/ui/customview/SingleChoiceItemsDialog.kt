/*
 * Shows an AlertDialog list where one string can be picked, with the previous value pre-checked,
 * and reports a new pick or a cancel through OnSingleChoiceItemsCallback; the companion holds
 * fixed option arrays and context-localized casting labels.
 */
package com.dranorex.fitness.ui.customview

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface

import androidx.appcompat.app.AlertDialog

import com.dranorex.fitness.R

class SingleChoiceItemsDialog {

    interface OnSingleChoiceItemsCallback {
        fun onValueSelect(value: Int, text: String)
        fun onCancelClick()
    }

    fun showSingleSelectionDialog(
        mContext: Context?,
        mTitle: String?,
        previousSelectedValue: String?,
        items: Array<String>,
        mOnSingleChoiceItemsCallback: OnSingleChoiceItemsCallback
    ): Dialog? {
        if (mContext == null) return null
        val builder: AlertDialog.Builder = AlertDialog.Builder(mContext, R.style.SingleChoiceItemsDialog)
        if (!mTitle.isNullOrEmpty()) {
            builder.setTitle(mTitle)
        }
        // indexOf gives -1 when the previous value is null or absent, leaving no row checked; for
        // example "Female" in GENDER_LIST gives 1.
        val checkedItem = items.indexOf(previousSelectedValue)
        builder.setSingleChoiceItems(
            items,
            checkedItem
        ) { dialog: DialogInterface, which: Int ->
            if (which in 0 until items.size) {
                // Any valid tap closes the dialog; with "Female" pre-checked, tapping it again is
                // silent while tapping Other reports onValueSelect(2, "Other").
                dialog.dismiss()
                // Only report a selection that differs from the previous one
                if (checkedItem != which) mOnSingleChoiceItemsCallback.onValueSelect(which, items[which])
            }
        }
            .setNegativeButton(R.string.text_cancel) { dialog: DialogInterface, _: Int ->
                dialog.dismiss()
                mOnSingleChoiceItemsCallback.onCancelClick()
            }

        val alertDialog: AlertDialog = builder.create()
        // Touching outside cancels the dialog without calling onCancelClick, which only the Cancel
        // button reports.
        alertDialog.setCanceledOnTouchOutside(true)
        alertDialog.show()
        return alertDialog
    }

    companion object {
        val GENDER_LIST = arrayOf("Male", "Female", "Other")

        val WEIGHT_UNIT_LIST = arrayOf("Pounds", "Kg")

        val HEIGHT_UNIT_LIST = arrayOf("Feet", "CMs")

        fun getCastingOptions(mContext: Context): Array<String> {
            return arrayOf(
                mContext.getString(R.string.text_casting_device),
                mContext.getString(R.string.text_web_preview)
            )
        }
    }
}
