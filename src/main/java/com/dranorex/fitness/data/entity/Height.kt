/*
 * Holds a height parsed by Gson, where both the number and its unit may be null.
 */
package com.dranorex.fitness.data.entity

import com.google.gson.annotations.SerializedName

data class Height(@SerializedName("value") var value: Double?,
                  @SerializedName("unit") var unit:String?)
