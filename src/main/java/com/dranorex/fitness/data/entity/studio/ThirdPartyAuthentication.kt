/*
 * Wraps an optional access token read from the "access_token" JSON key and makes it Parcelable as
 * one nullable string.
 */
package com.dranorex.fitness.data.entity.studio

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class ThirdPartyAuthentication(
    @SerializedName("access_token")
    var access_token: String? = null
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(access_token)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ThirdPartyAuthentication> =
            object : Parcelable.Creator<ThirdPartyAuthentication> {
                override fun newArray(size: Int): Array<ThirdPartyAuthentication?> {
                    return arrayOfNulls(size)
                }

                override fun createFromParcel(parcel: Parcel): ThirdPartyAuthentication {
                    // readString gives back null when null was written, so a missing token stays
                    // null after the round trip.
                    return ThirdPartyAuthentication(access_token = parcel.readString())
                }
            }
    }
}
