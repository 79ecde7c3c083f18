/*
 * Checks Pref and Config against the preferences Robolectric provides. A saved object reads back
 * equal both by its class and by a generic Gson type. Config.clearAll drops the stored activity
 * time while the app mode, device id and push token survive it.
 */
package com.dranorex.fitness.config

import com.dranorex.fitness.data.entity.AppVersion
import com.google.gson.reflect.TypeToken
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PrefTest {

    @Test
    fun objectsComeBackByClassAndByType() {
        val version = AppVersion(216, 200, "New version", "Please update", 15)
        Config.saveAppConstant(version)
        // Reading "pref_app_constant" directly ties that key to what Config.saveAppConstant
        // writes.
        assertEquals(version, Pref.getObject("pref_app_constant", AppVersion::class.java))

        Pref.save("pref_tooltip", hashMapOf("home" to true))
        val read: HashMap<String, Boolean> =
            Pref.getObject("pref_tooltip", object : TypeToken<HashMap<String, Boolean>>() {}.type)
        assertEquals(mapOf("home" to true), read)
    }

    @Test
    fun clearAllKeepsModeDeviceIdAndPushToken() {
        Config.saveAppModeName(Config.AppMode.LOCAL.name)
        Config.saveDeviceUniqueId("device-1")
        Config.saveFcmToken("push-1")
        Config.saveActivityElapseTime("a1", 42L)

        Config.clearAll()

        assertEquals(Config.AppMode.LOCAL, Config.getCurrentAppMode())
        assertEquals("device-1", Config.getDeviceUniqueId())
        assertEquals("push-1", Config.getFcmToken())
        // A cleared elapse time reads back as 0, not as the stored 42.
        assertEquals(0L, Config.getActivityElapseTime("a1"))
        assertNull(Pref.getObject("pref_app_constant", AppVersion::class.java))
    }
}
