/*
 * Stores whether the light theme is on as a single boolean in a private SharedPreferences file.
 * saveThemeStatus writes with commit, so the value is saved before it returns. isLightThemeEnabled
 * returns false when the value was never saved or the read throws.
 */
package com.dranorex.fitness.pref

import android.content.Context
import android.content.SharedPreferences

class ThemeDataSource(val context: Context) {

    private val PREF_NAME = "ThemeDataSource"
    private val KEY_MAX_HEART_RATE = "themetype"


    val sharedPref: SharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)

    fun saveThemeStatus(isLightThemeOn: Boolean) {
        val editor = sharedPref.edit()
        editor.putBoolean(KEY_MAX_HEART_RATE, isLightThemeOn)
        editor.commit()
    }

    fun isLightThemeEnabled(): Boolean {
        return try {
            val status = sharedPref.getBoolean(KEY_MAX_HEART_RATE, false)
            status
        } catch (e: Exception) {
            false
        }
    }
}
