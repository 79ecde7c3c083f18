/*
 * Shows a single-choice list of paired devices: a tap reports that device through
 * onDeviceSelected, while the Cancel button or any cancel of the dialog reports
 * onDeviceNotSelected.
 */
package com.dranorex.fitness.ui.customview

import android.content.Context
import android.content.DialogInterface

import androidx.appcompat.app.AlertDialog

import com.dranorex.fitness.R
import com.dranorex.fitness.data.entity.companiondevice.PairedDevice
import com.dranorex.fitness.utill.Utility

class DeviceSelectionDialog(var context: Context) {
    fun show(
        deviceList: List<PairedDevice>,
        listener: DeviceSelectionDialogCallback
    ) {
        val builder = AlertDialog.Builder(context)
        builder.setTitle(context.getString(R.string.text_start_workout))
        val deviceNames = deviceList.map {
            // Labels keep deviceList order, so a tapped position maps to the same device; a null
            // name makes requireNotNull throw.
            requireNotNull(Utility.getDeviceName(it)).toUpperCase()
        }
        builder.setSingleChoiceItems(
            deviceNames.toTypedArray(), -1
        ) { di: DialogInterface, position: Int ->
            val device = deviceList[position]
            listener.onDeviceSelected(device)
            di.dismiss()
        }
        builder.setNegativeButton(
            context.getString(R.string.text_cancel)
        ) { di: DialogInterface, _: Int ->
            listener.onDeviceNotSelected()
            di.dismiss()
        }
        // Covers cancels such as back press; dismiss() in the Cancel button does not trigger it,
        // so that path reports only once.
        builder.setOnCancelListener {
            listener.onDeviceNotSelected()
        }
        val dialog = builder.create()
        dialog.show()
    }

    interface DeviceSelectionDialogCallback {
        fun onDeviceSelected(pairedDevice: PairedDevice)
        fun onDeviceNotSelected()
    }
}
