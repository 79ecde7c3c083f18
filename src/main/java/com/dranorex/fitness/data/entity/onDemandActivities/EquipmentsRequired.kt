/*
 * Holds one equipment entry, a name and an optional required flag, mapped from JSON by Gson and
 * passed between Android components as a Parcelable. writeToParcel and the Parcel constructor must
 * agree on field order: name, then a presence int, then the flag value only when present.
 */
package com.dranorex.fitness.data.entity.onDemandActivities

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class EquipmentsRequired (
    @SerializedName("name")
    var name: String? = null,

    @SerializedName("isRequired")
    var isIsRequired: Boolean?
) : Parcelable {
    // A leading flag tells whether isIsRequired was null.
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        if (parcel.readInt() != 0) parcel.readInt() != 0 else null
    )

    /**
     * Example: isIsRequired = false writes name, 1, 0, while null writes name, 0 and no value int.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        val required = isIsRequired
        if (required != null) {
            parcel.writeInt(1)
            parcel.writeInt(if (required) 1 else 0)
        } else {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<EquipmentsRequired> {
        override fun createFromParcel(parcel: Parcel): EquipmentsRequired {
            return EquipmentsRequired(parcel)
        }

        override fun newArray(size: Int): Array<EquipmentsRequired?> {
            return arrayOfNulls(size)
        }
    }

}
