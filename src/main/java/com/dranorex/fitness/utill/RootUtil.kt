package com.dranorex.fitness.utill

import android.os.Build
import java.io.File

object RootUtil {

    private val SU_PATHS = arrayOf(
        "/system/app/Superuser.apk", "/sbin/su", "/system/bin/su", "/system/xbin/su",
        "/data/local/xbin/su", "/data/local/bin/su", "/system/sd/xbin/su",
        "/system/bin/failsafe/su", "/data/local/su", "/su/bin/su"
    )

    /**
     * True for a build signed with test keys or when a su binary or Superuser app is present.
     */
    fun isDeviceRooted(): Boolean {
        return Build.TAGS?.contains("test-keys") == true || SU_PATHS.any { File(it).exists() }
    }
}
