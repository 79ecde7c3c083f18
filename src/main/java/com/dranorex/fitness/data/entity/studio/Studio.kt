/*
 * Holds one studio record that Gson fills from JSON keys named by the SerializedName annotations,
 * adds read-only views of its link status, name and address, and writes itself to an Android
 * Parcel. writeToParcel and Creator.createFromParcel must handle fields in exactly the same order.
 * Each nullable Int, Double, Boolean or nested object is preceded by a 0/1 presence marker, while
 * strings are written directly. The companion's CREATOR field is what Android looks up to rebuild
 * an instance, so a field added to the constructor must also be added to both parcel methods at
 * the same position.
 */
package com.dranorex.fitness.data.entity.studio

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.dranorex.fitness.constant.AddOnStatus
import com.dranorex.fitness.constant.LinkedStatus

data class Studio(
        @field:SerializedName("gym_id") var gym_id: String,
        @field:SerializedName("name") var name: String? = null,
        @field:SerializedName("logo_original") var logo_original: String? = null,
        @field:SerializedName("logo_thumb") var logo_thumb: String? = null,
        @field:SerializedName("street") var street: String? = null,
        @field:SerializedName("suite_number") var suite_number: String? = null,
        @field:SerializedName("city") var city: String? = null,
        @field:SerializedName("state") var state: String? = null,
        @field:SerializedName("state_code") var state_code: String? = null,
        @field:SerializedName("country") var country: String? = null,
        @field:SerializedName("zip_code") var zip_code: String? = null,
        @field:SerializedName("membership_code") var membership_code: String? = null,
        @field:SerializedName("linked_status") var linked_status: Int? = null,
        @field:SerializedName("description") var description: String? = null,
        @field:SerializedName("site_id") var site_id: String? = null,
        @field:SerializedName("site_url") var site_url: String? = null,
        @field:SerializedName("app_id") var app_id: String? = null,
        @field:SerializedName("third_party_user_id") var third_party_user_id: String? = null,
        @field:SerializedName("third_party_authentication") var third_party_authentication: ThirdPartyAuthentication? = null,
        @field:SerializedName("add_on_id") var add_on_id: Int? = null,
        @field:SerializedName("number_of_calories_burnt") var number_of_calories_burnt: Double? = 0.toDouble(),
        @field:SerializedName("number_of_activities_done") var number_of_activities_done: Int? = 0,
        @field:SerializedName("removal_comment") var removalComment: String? = null,
        @field:SerializedName("rejection_comment") var rejectionComment: String? = null,
        @field:SerializedName("location_name") var location_name: String? = null,
        @field:SerializedName("location_id") var location_id: String? = null,
        @field:SerializedName("is_location_enabled") var is_location_enabled: Boolean? = false,
        @field:SerializedName("add_on_status") var add_on_status: String? = AddOnStatus.CONFIGURED.value
) : Parcelable {
    // Declared in the class body rather than the constructor, so it is excluded from the
    // data-class equals, hashCode, toString and copy, and it is not parcelled: a rebuilt instance
    // always starts with false.
    var isSelected: Boolean = false


    // Recomputed on every access from the raw linked_status through LinkedStatus.fromInt, so
    // changing linked_status is reflected immediately in isApproved and isPending.
    val linkedStatus: LinkedStatus
        get() = LinkedStatus.fromInt(linked_status)

    val isApproved: Boolean
        get() = linkedStatus == LinkedStatus.APPROVED

    val isPending: Boolean
        get() = linkedStatus == LinkedStatus.PENDING

    // Builds the name, then an optional second line: name "Core", city "Austin", state_code "TX"
    // gives "Core\nAustin, TX"; with only state_code it gives "Core\nTX"; with neither it gives
    // "Core". A null name starts from an empty string, so the result can begin with a newline.
    val gymNameAndAddress: String
        get() {
            var address = name ?: ""
            // The newline is added only when a second line will follow, so a studio without city
            // or state_code has no trailing newline.
            if (!city.isNullOrEmpty() || !state_code.isNullOrEmpty()) {
                address += "\n"
                if (!city.isNullOrEmpty()) {
                    address += city
                    if (!state_code.isNullOrEmpty()) address += ", $state_code"
                } else if (!state_code.isNullOrEmpty()) address += state_code
            }
            return address
        }

    // Maps a null flag to false.
    val isLocationEnabled: Boolean
        get() = is_location_enabled ?: false

    val studioName: String
        get() = name ?: ""

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(gym_id)
        parcel.writeString(name)
        parcel.writeString(logo_original)
        parcel.writeString(logo_thumb)
        parcel.writeString(street)
        parcel.writeString(suite_number)
        parcel.writeString(city)
        parcel.writeString(state)
        parcel.writeString(state_code)
        parcel.writeString(country)
        parcel.writeString(zip_code)
        parcel.writeString(membership_code)
        // Writes a presence marker of 0 for null or 1 followed by the value; createFromParcel
        // reads the marker first and reads the value only when the marker is not 0.
        if (linked_status == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(linked_status!!)
        }
        parcel.writeString(description)
        parcel.writeString(site_id)
        parcel.writeString(site_url)
        parcel.writeString(app_id)
        parcel.writeString(third_party_user_id)
        if (third_party_authentication == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // The nested object is written inline with flags 0 rather than through
            // writeParcelable, so the reader must call ThirdPartyAuthentication.CREATOR directly
            // at this same position.
            third_party_authentication!!.writeToParcel(parcel, 0)
        }
        if (add_on_id == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(add_on_id!!)
        }
        if (number_of_calories_burnt == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeDouble(number_of_calories_burnt!!)
        }
        if (number_of_activities_done == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(number_of_activities_done!!)
        }
        parcel.writeString(removalComment)
        parcel.writeString(rejectionComment)
        parcel.writeString(location_name)
        parcel.writeString(location_id)
        if (is_location_enabled == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // After the presence marker, the Boolean is stored as an int, 1 for true and 0 for
            // false.
            parcel.writeInt(if (is_location_enabled!!) 1 else 0)
        }
        parcel.writeString(add_on_status)
    }

    override fun describeContents(): Int {
        return 0
    }

    // Arguments are read positionally in constructor order, which must match the write sequence.
    // One misplaced read shifts every later field.
    class Creator : Parcelable.Creator<Studio> {
        override fun createFromParcel(parcel: Parcel): Studio {
            return Studio(
                    parcel.readString()!!,
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    if (parcel.readInt() == 0) null else parcel.readInt(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    if (parcel.readInt() == 0) null else ThirdPartyAuthentication.CREATOR.createFromParcel(parcel),
                    if (parcel.readInt() == 0) null else parcel.readInt(),
                    if (parcel.readInt() == 0) null else parcel.readDouble(),
                    if (parcel.readInt() == 0) null else parcel.readInt(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    if (parcel.readInt() == 0) null else if (parcel.readInt() == 0) false else true,
                    parcel.readString())
        }

        override fun newArray(size: Int): Array<Studio?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Studio> = Creator()
    }
}
