/*
 * Gson-mapped location attributes; name is nullable, so MtLocation supplies an empty default.
 */
package com.dranorex.fitness.data.entity.mt

import com.google.gson.annotations.SerializedName

data class MtLocationAttribute(
    @SerializedName("name") val name: String?
)
