/*
 * Holds one privacy toggle row: its type key, label, selected state and optional confirmation
 * prompt.
 */
package com.dranorex.fitness.ui.settings.privacysettings

import androidx.annotation.StringRes

data class PrivacySettingsModel(
    var type : String,
    @StringRes var textResId : Int,
    var isSelected : Boolean = false,
    var isConfimationRequired : Boolean = false,
    @StringRes var confirmationText : Int,
)
