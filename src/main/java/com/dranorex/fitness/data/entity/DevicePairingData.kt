/*
 * Holds activity, gym, coach and stream details, and parcels them through a custom Parceler
 * because only activityId is a constructor property. write and create must keep the same field
 * order and types. A new body property must be added to both, or every later read shifts.
 */
package com.dranorex.fitness.data.entity

import android.os.Parcel
import android.os.Parcelable
import kotlinx.android.parcel.Parceler
import kotlinx.android.parcel.Parcelize

@Parcelize
data class DevicePairingData(val activityId: String?) : Parcelable {

    // writes the body properties too, which the generated parceling would skip
    private companion object : Parceler<DevicePairingData> {
        override fun DevicePairingData.write(parcel: Parcel, flags: Int) {
            parcel.writeString(activityId)
            // Booleans travel as one byte, 1 or 0; create treats any nonzero byte as true.
            parcel.writeByte(if (isOndemandWorkout) 1 else 0)
            parcel.writeByte(if (isForwardNavigationEnabled) 1 else 0)
            parcel.writeString(gymId)
            parcel.writeString(gymLogoThumb)
            parcel.writeString(activityName)
            parcel.writeString(firstName)
            parcel.writeString(lastName)
            parcel.writeString(lastAttemptStreamUrl)
            parcel.writeString(coachVideoUrl)
            parcel.writeDouble(durationInMin)

        }

        /**
         * Builds the object from activityId first, then assigns the body properties in the order
         * that write produced them.
         */
        override fun create(parcel: Parcel): DevicePairingData {
            return DevicePairingData(parcel.readString()).apply {
                isOndemandWorkout = parcel.readByte() != 0.toByte()
                isForwardNavigationEnabled = parcel.readByte() != 0.toByte()
                gymId = parcel.readString()
                gymLogoThumb = parcel.readString()
                activityName = parcel.readString()
                firstName = parcel.readString()
                lastName = parcel.readString()
                lastAttemptStreamUrl = parcel.readString()
                coachVideoUrl = parcel.readString()
                durationInMin = parcel.readDouble()
            }
        }
    }

    /**
     * Body properties are left out of the data class's equals, hashCode, toString and copy, so two
     * instances with the same activityId compare equal.
     */
    var isOndemandWorkout:Boolean = false
    var isForwardNavigationEnabled :Boolean= false
    var gymId: String? = null
    var gymLogoThumb: String? = null
    var activityName: String? = null
    var firstName: String? = null
    var lastName: String? = null
    var lastAttemptStreamUrl: String? = null
    var coachVideoUrl: String? = null
    /**
     * Non-null and written with writeDouble, so it reads back as 0.0 when it was never set.
     */
    var durationInMin: Double = 0.0

    override fun describeContents(): Int = 0
}
