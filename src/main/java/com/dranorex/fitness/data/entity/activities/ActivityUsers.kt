/*
 * Holds one participant's state within an activity, filled from JSON through the Gson
 * SerializedName keys and passed between Android components as a Parcelable. writeToParcel and
 * createFromParcel must handle the fields in the same order, which is the constructor order. Each
 * nullable number or Boolean travels as an Int presence flag (1 or 0) followed by its value only
 * when present, so adding or reordering a field means changing both methods together.
 */
package com.dranorex.fitness.data.entity.activities

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.dranorex.fitness.constant.ParticipantVideoVisibility

data class ActivityUsers(@SerializedName("user_id")var user_id : String,
                         @SerializedName("first_name")var first_name : String?,
                         @SerializedName("last_name")var last_name : String?,
                         @SerializedName("profile_pic_thumb")var profile_pic_thumb : String?,
                         @SerializedName("activity_id")val activity_id : String?,
                         @SerializedName("avg_heart_rate")var avg_heart_rate : Double? =0.0,
                         @SerializedName("user_status_in_activity")var user_status_in_activity : String?,
                         @SerializedName("user_activity_session_id")var user_activity_session_id : String?,
                         @SerializedName("calories_burnt")var calories_burnt : Double?,
                         @SerializedName("age")var age : Int?,
                         @SerializedName("rank")var rank : Int?,
                         @SerializedName("video_stream")var video_stream : Boolean = false,
                         @SerializedName("ant_media_recording")var ant_media_recording : String?,
                         @SerializedName("total_attempts_yet")var total_attempts_yet : Int?,
                         @SerializedName("is_best_attempt")var is_best_attempt : Boolean? = false,
                         @SerializedName("participant_video_visibility_in_attempt")var participant_video_visibility_in_attempt : String? = ParticipantVideoVisibility.ALL.value )  : Parcelable {

    /**
     * True when the parsed visibility is FRIENDS_ONLY or ALL. The field defaults to ALL.value, so
     * a constructor call that omits it yields true.
     */
    fun isParticipantVideoVisibilityEnabled() : Boolean {
        return ParticipantVideoVisibility.fromString(participant_video_visibility_in_attempt) == ParticipantVideoVisibility.FRIENDS_ONLY ||
               ParticipantVideoVisibility.fromString(participant_video_visibility_in_attempt) == ParticipantVideoVisibility.ALL
    }
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(user_id)
        parcel.writeString(first_name)
        parcel.writeString(last_name)
        parcel.writeString(profile_pic_thumb)
        parcel.writeString(activity_id)
        // Null writes only the flag 0, and non-null writes 1 and then the double, so a null value
        // takes 4 bytes instead of 12.
        if (avg_heart_rate != null) {
            parcel.writeInt(1)
            avg_heart_rate?.let { parcel.writeDouble(it) }
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(user_status_in_activity)
        parcel.writeString(user_activity_session_id)
        // The same flag scheme applies to the next three fields: for example, rank = 3 writes 1,
        // 3, and rank = null writes a single 0.
        calories_burnt.let {
            if (it != null) {
                parcel.writeInt(1)
                parcel.writeDouble(it)
            } else {
                parcel.writeInt(0)
            }
        }
        age.let {
            if (it != null) {
                parcel.writeInt(1)
                parcel.writeInt(it)
            } else {
                parcel.writeInt(0)
            }
        }
        rank.let {
            if (it != null) {
                parcel.writeInt(1)
                parcel.writeInt(it)
            } else {
                parcel.writeInt(0)
            }
        }
        // video_stream is non-null, so it needs no presence flag and is stored as one Int, 1 or 0.
        parcel.writeInt(if (video_stream) 1 else 0)
        parcel.writeString(ant_media_recording)
        total_attempts_yet.let {
            if (it != null) {
                parcel.writeInt(1)
                parcel.writeInt(it)
            } else {
                parcel.writeInt(0)
            }
        }
        // The tri-state Boolean needs two Ints: true writes 1,1, false writes 1,0, and null writes
        // a lone 0.
        is_best_attempt.let {
            if (it != null) {
                parcel.writeInt(1)
                parcel.writeInt(if (it) 1 else 0)
            } else {
                parcel.writeInt(0)
            }
        }
        // Strings need no flag because Parcel.writeString records null on its own.
        parcel.writeString(participant_video_visibility_in_attempt)
    }

    /**
     * Returns 0 because none of the fields is a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The platform looks the creator up by the name CREATOR, which this companion object provides.
     */
    companion object CREATOR : Parcelable.Creator<ActivityUsers> {
        /**
         * Kotlin evaluates arguments left to right, so each flag is read before its optional
         * value, matching the write order. The !! on user_id throws if a null id was written.
         */
        override fun createFromParcel(parcel: Parcel): ActivityUsers {
            return ActivityUsers(
                parcel.readString()!!,
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() != 0) parcel.readDouble() else null,
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() != 0) parcel.readDouble() else null,
                if (parcel.readInt() != 0) parcel.readInt() else null,
                if (parcel.readInt() != 0) parcel.readInt() else null,
                parcel.readInt() != 0,
                parcel.readString(),
                if (parcel.readInt() != 0) parcel.readInt() else null,
                if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
                parcel.readString()
            )
        }

        /**
         * Gives a typed array of nulls, which the platform fills when it reads a list of these
         * objects.
         */
        override fun newArray(size: Int): Array<ActivityUsers?> {
            return arrayOfNulls(size)
        }
    }
}
