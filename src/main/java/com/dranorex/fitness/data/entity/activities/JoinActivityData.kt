/*
 * Holds an activity-join payload that Gson fills from JSON keys, and can be flattened into a
 * Parcel. The Parcel constructor reads values back in exactly the order writeToParcel writes them,
 * so any change to one must be mirrored in the other.
 */
package com.dranorex.fitness.data.entity.activities

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.dranorex.fitness.data.entity.onDemandActivities.EquipmentsRequired

/**
 * The JSON key playback_url fills livestream_cloudfront_url, so the property name and the key
 * differ; newUser is the only property with a default.
 */
data class JoinActivityData(
    @SerializedName("created_by")
    var created_by: String,
    @SerializedName("name")
    var name: String?,
    @SerializedName("first_name")
    var first_name: String?,
    @SerializedName("last_name")
    var last_name: String?,
    @SerializedName("activity_id")
    var activity_id: String,
    @SerializedName("activity_status")
    var activity_status: String,
    @SerializedName("playback_url")
    var livestream_cloudfront_url: String?,
    @SerializedName("stream_key_arn")
    var stream_key_arn: String?,
    @SerializedName("usersInActivity")
    val usersInActivity: List<ActivityUsers>,
    @SerializedName("clubbedUsers")
    val clubbedUsers: List<ActivityUsers>,
    @SerializedName("equipments_required")
    val equipments_required: ArrayList<EquipmentsRequired>,
    @SerializedName("new_user")
    val newUser: NewUser? = null,
    @SerializedName("activity_logo_thumb")
    val activity_logo_thumb: String?,
    @SerializedName("coach_notes")
    val coach_notes: String?,
    @SerializedName("description")
    val description: String?,
    @SerializedName("profile_pic_thumb")
    val profile_pic_thumb: String?,
    @SerializedName("activity_types")
    var activity_types: ArrayList<String>?,
    @SerializedName("logo_thumb")
    var logo_thumb: String?
) : Parcelable {
    /**
     * created_by, activity_id and activity_status are read with !!, so a null written in one of
     * those slots throws NullPointerException here.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString(),
        parcel.readString(),
        mutableListOf<ActivityUsers>().apply {
            // Each list arrives as a count followed by that many items, so this count decides how
            // many ActivityUsers are read; a count of 0 gives an empty list.
            repeat(parcel.readInt()) {
                add(ActivityUsers.CREATOR.createFromParcel(parcel))
            }
        },
        mutableListOf<ActivityUsers>().apply {
            repeat(parcel.readInt()) {
                add(ActivityUsers.CREATOR.createFromParcel(parcel))
            }
        },
        arrayListOf<EquipmentsRequired>().apply {
            repeat(parcel.readInt()) {
                add(EquipmentsRequired.CREATOR.createFromParcel(parcel))
            }
        },
        if (parcel.readInt() != 0) {
            NewUser.CREATOR.createFromParcel(parcel)
        } else null,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() != 0) {
            arrayListOf<String>().apply {
                repeat(parcel.readInt()) {
                    add(parcel.readString()!!)
                }
            }
        } else null, parcel.readString()
    )

    /**
     * Nested objects are written inline with flags 0, not through writeParcelable, so no class
     * name is stored and the reader must know each type.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(created_by)
        parcel.writeString(name)
        parcel.writeString(first_name)
        parcel.writeString(last_name)
        parcel.writeString(activity_id)
        parcel.writeString(activity_status)
        parcel.writeString(livestream_cloudfront_url)
        parcel.writeString(stream_key_arn)
        parcel.writeInt(usersInActivity.size)
        usersInActivity.forEach { it.writeToParcel(parcel, 0) }
        parcel.writeInt(clubbedUsers.size)
        clubbedUsers.forEach { it.writeToParcel(parcel, 0) }
        parcel.writeInt(equipments_required.size)
        equipments_required.forEach { it.writeToParcel(parcel, 0) }

        // The let block ends with writeToParcel, which returns Unit and never null, so the elvis
        // branch runs only when newUser is null.
        newUser?.let {
            parcel.writeInt(1)
            it.writeToParcel(parcel, 0)
        } ?: parcel.writeInt(0)

        parcel.writeString(activity_logo_thumb)
        parcel.writeString(coach_notes)
        parcel.writeString(description)
        parcel.writeString(profile_pic_thumb)

        activity_types?.let {
            parcel.writeInt(1)
            parcel.writeInt(it.size)

            it.forEach { activityData ->
                parcel.writeString(activityData)
            }
        } ?: parcel.writeInt(0)

        parcel.writeString(logo_thumb)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The name CREATOR lets the Android framework find this Parcelable.Creator; newArray allocates
     * an all-null array of the requested size.
     */
    companion object CREATOR : Parcelable.Creator<JoinActivityData> {
        override fun createFromParcel(parcel: Parcel): JoinActivityData {
            return JoinActivityData(parcel)
        }

        override fun newArray(size: Int): Array<JoinActivityData?> {
            return arrayOfNulls(size)
        }
    }
}
