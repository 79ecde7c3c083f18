/*
 * Carries five nullable zone values that Gson fills from zone1 to zone5 and that travel between
 * Android components as a Parcelable. writeToParcel and the Parcel constructor must handle the
 * zones in the same order, each preceded by a presence flag.
 */
package com.dranorex.fitness.data.entity.activities

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * The share of the workout spent in each of the five heart-rate zones.
 */
data class OrangeTheoryGraph(
    @SerializedName("zone1") val zone1: Double?,
    @SerializedName("zone2") val zone2: Double?,
    @SerializedName("zone3") val zone3: Double?,
    @SerializedName("zone4") val zone4: Double?,
    @SerializedName("zone5") val zone5: Double?
) : Parcelable {

    // Each zone is preceded by a presence flag (1 = present, 0 = null).
    constructor(parcel: Parcel) : this(
        readZone(parcel), readZone(parcel), readZone(parcel), readZone(parcel), readZone(parcel)
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // For zone1 = 12.5 and zone2 = null the parcel starts 1, 12.5, 0, so a null zone costs one
        // int and no double.
        for (zone in listOf(zone1, zone2, zone3, zone4, zone5)) {
            if (zone != null) {
                parcel.writeInt(1)
                parcel.writeDouble(zone)
            } else {
                parcel.writeInt(0)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<OrangeTheoryGraph> {
        /**
         * Reads the flag first; any non-zero flag means a double follows.
         */
        private fun readZone(parcel: Parcel): Double? =
            if (parcel.readInt() != 0) parcel.readDouble() else null

        override fun createFromParcel(parcel: Parcel): OrangeTheoryGraph {
            return OrangeTheoryGraph(parcel)
        }

        override fun newArray(size: Int): Array<OrangeTheoryGraph?> {
            return arrayOfNulls(size)
        }
    }
}
