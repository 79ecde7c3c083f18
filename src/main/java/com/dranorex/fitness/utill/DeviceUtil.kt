/*
 * Supplies a device identifier and a screen orientation check.
 */
package com.dranorex.fitness.utill

import android.content.Context

import com.dranorex.fitness.config.Config

import java.util.UUID

object DeviceUtil {

    /**
     * Creates a random UUID only when Config holds none, and saves it so later calls can get the
     * same value back.
     */
    fun getUniqueID(): String {
        var deviceUniqueId = Config.getDeviceUniqueId()
        if (deviceUniqueId.isNullOrEmpty()) {
            deviceUniqueId = UUID.randomUUID().toString()
            Config.saveDeviceUniqueId(deviceUniqueId)
        }
        return deviceUniqueId
    }

    fun isDeviceInLandscapeMode(context: Context): Boolean {
        // Equal width and height counts as not landscape.
        return context.resources.displayMetrics.widthPixels > context.resources.displayMetrics.heightPixels
    }
}
