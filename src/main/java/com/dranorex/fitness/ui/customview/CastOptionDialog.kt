/*
 * Wraps a themed dialog that offers two cast targets and a cancel link, and reports the chosen
 * target to an observer as one of the two string constants. The companion's show builds a new
 * instance, displays it and returns it, so callers attach the observer after it is on screen. Any
 * dismissal detaches the observer, so each attachment lasts for one showing.
 */
package com.dranorex.fitness.ui.customview

import android.app.Dialog
import android.content.Context
import android.widget.Button
import android.widget.TextView
import com.dranorex.fitness.R

class CastOptionDialog(private val context: Context) {

    companion object {
        const val CAST_TO_TV = "CAST_TO_TV"
        const val CAST_TO_LAPTOP = "CAST_TO_LAPTOP"

        fun show(context: Context): CastOptionDialog {
            return CastOptionDialog(context).show()
        }
    }

    private var dialog: Dialog = Dialog(context, R.style.dialog_theme)
    private var mObserber: CastOptionDialogCallback? = null


    init {
        dialog.setContentView(R.layout.dialog_cast_option)
        initViews()
    }

    private fun initViews() {
        dialog.findViewById<Button>(R.id.btnCastToTv).setOnClickListener {
            // The observer is notified before the dialog is dismissed, while it is still attached.
            mObserber?.onCastOptionSelected(CAST_TO_TV)
            dismiss()
        }
        dialog.findViewById<Button>(R.id.btnCastToLaptop).setOnClickListener {
            mObserber?.onCastOptionSelected(CAST_TO_LAPTOP)
            dismiss()
        }
        dialog.findViewById<TextView>(R.id.btnCancel).setOnClickListener {
            dismiss()
        }
        dialog.setOnDismissListener {
            detachObserver()
        }
    }

    fun show(): CastOptionDialog {
        dialog.show()
        return this
    }

    fun dismiss() {
        // The isShowing guard makes repeated calls do nothing once the dialog is closed.
        if (dialog.isShowing) {
            dialog.dismiss()
        }
    }

    fun attachObserver(obserber: CastOptionDialogCallback?) {
        mObserber = obserber
    }

    fun detachObserver() {
        mObserber = null
    }


    interface CastOptionDialogCallback {
        fun onCastOptionSelected(option: String)
    }
}
