/*
 * Each call builds, shows and returns a new dialog, and the class keeps no reference to it, so the
 * caller must hold the returned dialog to dismiss it.
 */
package com.dranorex.fitness.ui.customview

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.widget.ProgressBar

import com.dranorex.fitness.R

/** A loader: a spinner on a transparent, non-cancelable dialog. */
class ProgressDialog {

    fun show(context: Context): Dialog {
        val dialog = Dialog(context, R.style.dialog_theme)
        dialog.setContentView(ProgressBar(context))
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setCancelable(false)
        dialog.show()
        return dialog
    }
}
