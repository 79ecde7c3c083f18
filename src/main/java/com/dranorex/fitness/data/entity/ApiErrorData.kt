/*
 * Gson fills siteUrl from the JSON key site_url; it stays null when the key is absent.
 */
package com.dranorex.fitness.data.entity

import com.google.gson.annotations.SerializedName

class ApiErrorData {
    @SerializedName("site_url")
     val siteUrl: String? = null
}
