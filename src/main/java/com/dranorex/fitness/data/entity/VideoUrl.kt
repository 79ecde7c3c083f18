/*
 * Holds a nullable video link and its thumbnail URL, with parcel code generated by Parcelize.
 */
package com.dranorex.fitness.data.entity

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Parcelize
data class VideoUrl(
        @SerializedName("link") var link: String?,
        @SerializedName("thumb") var thumb: String?
) : Parcelable
