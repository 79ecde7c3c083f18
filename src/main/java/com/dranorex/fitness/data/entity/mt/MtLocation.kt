/*
 * Gson-mapped location whose name is read from its attributes, falling back to an empty string.
 */
package com.dranorex.fitness.data.entity.mt

import com.google.gson.annotations.SerializedName

data class MtLocation(
    @SerializedName("id") val id: String,
    @SerializedName("attributes") val attributes: MtLocationAttribute?
) {

    val name: String
        get() = attributes?.name ?: ""

}
