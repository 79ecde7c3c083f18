/*
 * Holds constant string keys grouped under Db.Table, each with a pref_ prefix; the code here never
 * reads them itself.
 */
package com.dranorex.fitness.data.db

object Db {


    object Table {
        const val TOOLTIP = "pref_tooltip"
        const val APP_CONSTANT = "pref_app_constant"
        const val APP_ID = "pref_app_id"
        const val FCM_TOKEN = "pref_fcm_token"
        const val CURRENT_APP_MODE = "pref_current_app_mode"
        const val UNIQUE_ID = "pref_unique_id"
    }
}
