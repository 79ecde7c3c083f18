/*
 * Holds a weight parsed by Gson, where value and unit may each be null.
 */
package com.dranorex.fitness.data.entity

import com.google.gson.annotations.SerializedName

data class Weight(@SerializedName("value") var value: Double?,
                  @SerializedName("unit") var unit: String?)
