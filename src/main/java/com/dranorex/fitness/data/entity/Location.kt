/*
 * Holds one location entry that Gson maps from snake_case JSON keys, with parcel code generated by
 * Parcelize.
 */
package com.dranorex.fitness.data.entity

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Parcelize
data class Location(@SerializedName("location_id") val location_id: String,
                    @SerializedName("location_name") val location_name: String,
                    @SerializedName("gym_id") val gym_id: String) : Parcelable
