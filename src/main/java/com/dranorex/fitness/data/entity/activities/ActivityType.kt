/*
 * Wraps an optional icon as a Gson-mapped Parcelable. writeToParcel writes an int flag followed by
 * the icon when present. The Parcel constructor reads that flag first to decide whether to build a
 * PicUrl, so the two must change together.
 */
package com.dranorex.fitness.data.entity.activities

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName
import com.dranorex.fitness.data.entity.PicUrl

data class ActivityType(
    @SerializedName("icon") val icon: PicUrl?
):Parcelable {
    constructor(parcel: Parcel) : this(
        if (parcel.readInt() != 0) PicUrl.CREATOR.createFromParcel(parcel) else null){
    }

    /**
     * For example, a null icon produces a single int 0, and a present icon produces 1 followed by
     * its own fields.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (icon != null) {
            parcel.writeInt(1)
            icon.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ActivityType> {
        override fun createFromParcel(parcel: Parcel): ActivityType {
            return ActivityType(parcel)
        }

        override fun newArray(size: Int): Array<ActivityType?> {
            return arrayOfNulls(size)
        }
    }

}
