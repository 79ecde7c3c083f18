package com.dranorex.fitness.data.entity

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * Either size may be absent, so null-check both URLs before use.
 */
@Parcelize
data class PicUrl(
        @SerializedName("original") var original: String?,
        @SerializedName("thumb") var thumb: String?
) : Parcelable
