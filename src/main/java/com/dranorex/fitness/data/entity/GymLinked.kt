/*
 * Holds one linked studio record that Gson fills from JSON and that Parcelize makes parcelable for
 * passing between Android components.
 */
package com.dranorex.fitness.data.entity

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.dranorex.fitness.data.entity.studio.Studio
import kotlinx.android.parcel.Parcelize

/**
 * The JSON key id holds a nested Studio object, not a string.
 */
@Parcelize
class GymLinked(@SerializedName("_id") var _id: String,
                @SerializedName("linkedAt") var linkedAt: String?,
                @SerializedName("id") var id: Studio?) : Parcelable
