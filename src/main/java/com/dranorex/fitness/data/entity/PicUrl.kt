/*
 * Holds an original and a thumbnail picture URL, and implements Parcelable by hand so that the two
 * strings are written and read back in a fixed order.
 */
package com.dranorex.fitness.data.entity

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class PicUrl(
        @SerializedName("original") var original: String?,
        @SerializedName("thumb") var thumb: String?
) : Parcelable {
    // Written by hand, not with Parcelize: ActivityType and Gym read it through CREATOR.
    constructor(parcel: Parcel) : this(parcel.readString(), parcel.readString())

    /**
     * Order must match the Parcel constructor, original first and then thumb, or the two values
     * swap on read.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(original)
        parcel.writeString(thumb)
    }

    /**
     * Zero means the contents hold no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PicUrl> {
        override fun createFromParcel(parcel: Parcel): PicUrl {
            return PicUrl(parcel)
        }

        /**
         * Slots start as null for the framework to fill.
         */
        override fun newArray(size: Int): Array<PicUrl?> {
            return arrayOfNulls(size)
        }
    }
}
