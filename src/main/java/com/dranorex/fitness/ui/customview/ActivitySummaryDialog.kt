/*
 * Builds and shows a non-cancelable activity-summary dialog. Its close icon and its summary button
 * each dismiss the dialog and then report the tap to an optional callback. A null context yields
 * no dialog.
 */
package com.dranorex.fitness.ui.customview

import android.app.Dialog
import android.content.Context
import android.widget.Button
import android.widget.ImageView
import com.dranorex.fitness.R

class ActivitySummaryDialog(private val mContext: Context?) {

    fun show(activitySummaryDialogCallback: ActivitySummaryDialogCallback?): Dialog? {
        if(mContext == null) return null
        val dialog = Dialog(mContext, R.style.dialog_theme)
        dialog.setContentView(R.layout.dialog_activity_summary)

        dialog.findViewById<ImageView>(R.id.ivClose).setOnClickListener {
            dialog.dismiss()
            activitySummaryDialogCallback?.onCloseClicked()
        }

        dialog.findViewById<Button>(R.id.btnActivitySummary).setOnClickListener {
            dialog.dismiss()
            activitySummaryDialogCallback?.onActivitySummaryClicked()
        }

        // With both cancel paths turned off, the back key and outside touches leave the dialog
        // open, so the two buttons are the only ways to close it.
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
        return dialog
    }

    interface ActivitySummaryDialogCallback {
        fun onCloseClicked()
        fun onActivitySummaryClicked()
    }
}
