/*
 * Holds date, month and year as integers from JSON keys of the same names, each defaulting to 0.
 */
package com.dranorex.fitness.data.entity

import com.google.gson.annotations.SerializedName

data class Dob(
    @SerializedName("date")
    var date: Int = 0,
    @SerializedName("month")
    var month: Int = 0,
    @SerializedName("year")
    var year: Int = 0
)
