/*
 * UserData holds one user's profile as read from JSON through Gson's @SerializedName keys, and it
 * is passed between Android components as a Parcelable. writeToParcel and the Parcel constructor
 * share a fixed field order. Strings are written directly. Each nullable number or Boolean is
 * written as a 0/1 presence int followed by its value, and the gyms list is written as a presence
 * int, a count and then each Studio. The remaining members turn these raw fields into onboarding,
 * studio-link and heart-rate answers, and isOnBoardingCompleted combines several of those checks.
 */
package com.dranorex.fitness.data.entity

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.dranorex.fitness.constant.AccountStatusForWhiteLabel
import com.dranorex.fitness.data.entity.companiondevice.PairedDevice
import com.dranorex.fitness.data.entity.studio.Studio
import com.dranorex.fitness.extention.convertKgFromGram
import com.dranorex.fitness.extention.toArrayList
import com.dranorex.fitness.utill.Utility
import kotlin.math.roundToInt

data class UserData(
    @SerializedName("user_id")
    var user_id: String,
    @SerializedName("first_name")
    var first_name: String?,
    @SerializedName("last_name")
    var last_name: String?,
    @SerializedName("email")
    var email: String?,
    @SerializedName("password")
    var password: String?,
    @SerializedName("dob")
    var dob: String?,
    @SerializedName("facebook_id")
    var facebook_id: String?,
    @SerializedName("gender")
    var gender: String?,
    @SerializedName("height_unit")
    var height_unit: String?,
    @SerializedName("height_value")
    var height_value: Double?,
    @SerializedName("weight_unit")
    var weight_unit: String?,
    @SerializedName("weight_value")
    var weight_value: Double?,
    @SerializedName("profile_pic_original")
    var profile_pic_original: String?,
    @SerializedName("profile_pic_thumb")
    var profile_pic_thumb: String?,
    @SerializedName("member_profile_step")
    var member_profile_step: String?,
    @SerializedName("sensor_added")
    var sensor_added: Boolean?,
    @SerializedName("has_skipped_membership_code")
    var has_skipped_membership_code: Boolean?,
    @SerializedName("has_skipped_link_facebook")
    var has_skipped_link_facebook: Boolean?,
    @SerializedName("is_profile_public")
    var is_profile_public: Boolean?,
    @SerializedName("created_at")
    var created_at: String?,
    @SerializedName("updated_at")
    var updated_at: String?,
    @SerializedName("total_calories_burnt")
    var total_calories_burnt: Double?,
    @SerializedName("total_activities_as_member")
    var total_activities_as_member: Int?,
    @SerializedName("access_token")
    var access_token: String?,
    @SerializedName("participant_video_visibility")
    var participant_video_visibility: String?,
    @SerializedName("is_email_verified")
    var is_email_verified: Boolean?,
    @SerializedName("gyms")
    var gyms: List<com.dranorex.fitness.data.entity.studio.Studio>?,
) : Parcelable {
    // Reads fields in exactly the order writeToParcel writes them, so adding, removing or
    // reordering a field must be done in both places. The first readString uses !!, so a parcel
    // whose first string is null throws instead of building a UserData. A Boolean takes two ints:
    // a presence flag, and then 1 for true or 0 for false.
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() == 0) null else parcel.readDouble(),
        parcel.readString(),
        if (parcel.readInt() == 0) null else parcel.readDouble(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() == 0) null else parcel.readInt() != 0,
        if (parcel.readInt() == 0) null else parcel.readInt() != 0,
        if (parcel.readInt() == 0) null else parcel.readInt() != 0,
        if (parcel.readInt() == 0) null else parcel.readInt() != 0,
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() == 0) null else parcel.readDouble(),
        if (parcel.readInt() == 0) null else parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() == 0) null else parcel.readInt() != 0,
        // Presence flag, then the count, then each studio written without a marker
        if (parcel.readInt() == 0) null else {
            // The count comes from the writer, so exactly that many Studio entries are read before
            // the parcel position moves past this object.
            val size = parcel.readInt()
            val list = ArrayList<com.dranorex.fitness.data.entity.studio.Studio>(size)
            repeat(size) {
                // Each entry is rebuilt by Studio's own creator, which must consume exactly what
                // Studio.writeToParcel wrote at the matching point below.
                list.add(com.dranorex.fitness.data.entity.studio.Studio.CREATOR.createFromParcel(parcel))
            }
            list
        }
    ) {
    }

    // Each nullable non-String field writes 0 when it is null and is then skipped, or writes 1
    // followed by its value. The constructor relies on this to decide whether to read a value at
    // all.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(user_id)
        parcel.writeString(first_name)
        parcel.writeString(last_name)
        parcel.writeString(email)
        parcel.writeString(password)
        parcel.writeString(dob)
        parcel.writeString(facebook_id)
        parcel.writeString(gender)
        parcel.writeString(height_unit)
        if (height_value == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeDouble(height_value!!)
        }
        parcel.writeString(weight_unit)
        if (weight_value == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeDouble(weight_value!!)
        }
        parcel.writeString(profile_pic_original)
        parcel.writeString(profile_pic_thumb)
        parcel.writeString(member_profile_step)
        if (sensor_added == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(if (sensor_added!!) 1 else 0)
        }
        if (has_skipped_membership_code == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(if (has_skipped_membership_code!!) 1 else 0)
        }
        if (has_skipped_link_facebook == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(if (has_skipped_link_facebook!!) 1 else 0)
        }
        if (is_profile_public == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(if (is_profile_public!!) 1 else 0)
        }
        parcel.writeString(created_at)
        parcel.writeString(updated_at)
        if (total_calories_burnt == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeDouble(total_calories_burnt!!)
        }
        if (total_activities_as_member == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(total_activities_as_member!!)
        }
        parcel.writeString(access_token)
        parcel.writeString(participant_video_visibility)
        if (is_email_verified == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(if (is_email_verified!!) 1 else 0)
        }


        if (gyms == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // The size is written before the items so the reader can loop a known number of times
            // without a terminator.
            val tempList = gyms?.toList()
            parcel.writeInt(tempList?.size ?: 0)
            tempList?.forEach { item ->
                item.writeToParcel(parcel, 0)
            }
        }
    }

    // Falls back to an age-based estimate while no real value has been set
    var maxHeartRate: Double = 0.0
        get() {
            // A stored value of 1 or less counts as unset and triggers the age formula. Once
            // computed, the value stays in the field, so a later change to dob does not recompute
            // it. For example, with no dob, getAge is 0 and the result is 208.0.
            if (field <= 1) {
                field = 208 - getAge() * 0.7
            }
            return field
        }

    // Rounds the maximum first and then uses integer division. At age 30 the maximum is 208 − 21 =
    // 187.0, so 60 percent gives 187 × 60 / 100 = 112, with the fraction dropped.
    fun getPercentValueOfMaxHeartRate(percent: Int): Int {
        return (this.maxHeartRate.roundToInt() * percent) / 100
    }

    // Returns 0 because no file descriptors are written into the parcel.
    override fun describeContents(): Int {
        return 0
    }

    fun getAge(): Int {
        // A null or empty dob yields age 0 instead of calling Utility.getAge.
        if (dob.isNullOrEmpty()){ return 0}
        return Utility.getAge(dob!!)
    }

    val isMale: Boolean
        get() = !gender.isNullOrEmpty() && gender.equals("Male".uppercase(), false)

    fun getWeightInKg(): Double {
        // A null weight, or one of 1 or less, is replaced by 1.0 before conversion, so the result
        // always comes from convertKgFromGram.
        if (this.weight_value != null && this.weight_value!! > 1)
            return weight_value!!.convertKgFromGram()
        else
            return 1.0.convertKgFromGram()
    }

    // True for a null list, an empty list or a single studio. With exactly one gym, this returns
    // true and isGymsLinked returns false.
    fun isGymsNotLinked(): Boolean {
        return gyms.isNullOrEmpty() || gyms.orEmpty().size < 2
    }
    // Requires at least two gyms, which makes it the exact opposite of isGymsNotLinked for every
    // list.
    fun isGymsLinked(): Boolean {
        return gyms != null && gyms?.size!! >= 2
    }


    val pendingStudios: ArrayList<com.dranorex.fitness.data.entity.studio.Studio>?
        get() = gyms?.filter {
            it.isPending
        }?.toArrayList()

    val approvedStudios: ArrayList<com.dranorex.fitness.data.entity.studio.Studio>?
        get() = gyms?.filter {
            it.isApproved
        }?.toArrayList()

    fun getAllLinkedStudios(): ArrayList<com.dranorex.fitness.data.entity.studio.Studio>?{
        return gyms?.toArrayList()
    }

    fun isLocationEnabledForWhiteLabelApp() : Boolean{
        // Only the first linked studio decides this, and it is false when there are no studios or
        // the flag is null.
        return getFirstIndexStudio()?.isLocationEnabled?:false
    }

    fun isLocationRequiredToFill() : Boolean{
        return if (isLocationEnabledForWhiteLabelApp()){
            // A location is required only when that first studio enables location and has a null
            // or empty location_id.
            getFirstIndexStudio()?.location_id.isNullOrEmpty()
        } else false
    }

    fun isInfoComplete(): Boolean {
        // Needs a non-empty email and a weight that is set and not 0.0.
        return !email.isNullOrEmpty() && weight_value!=null && weight_value!=0.0
    }

    fun isEmailVerified(): Boolean {
        return is_email_verified == true
    }

    fun isDevicePairedEarlierOrPairingSkipped(): Boolean {
        return sensor_added == true
    }

    fun isLinkFacebookNeedToShow(): Boolean {
        // Accounts without a password never get the prompt. Otherwise, the prompt shows unless the
        // user skipped it or a facebook_id is already present.
        return if (password.isNullOrEmpty()) false
        else (has_skipped_link_facebook != true) && facebook_id.isNullOrEmpty()
    }

    fun isStudioCodeScreenSkipped(): Boolean {
        return has_skipped_membership_code == true
    }


    fun getFirstIndexStudio(): Studio?{
        val studios = getAllLinkedStudios()
        // Returns null for both a null list and an empty list, so callers need only one null
        // check.
        return if (studios.isNullOrEmpty()) null
        else studios[0]
    }


    fun getAccountStatusForWhiteLabel(): AccountStatusForWhiteLabel{
        // Returns COMPLETED in every case, so the account term in isOnBoardingCompleted is always
        // true.
        return AccountStatusForWhiteLabel.COMPLETED
    }


    fun isOnBoardingCompleted(
        pairedDevicesList : List<PairedDevice>? = null
    ): Boolean {

        val isInfoComplete = isInfoComplete()
        val isEmailVerified = isEmailVerified()
        // The gym step passes either with two or more linked gyms or, with fewer, when the
        // membership-code screen was skipped.
        val isGymStepComplete = if (isGymsNotLinked()) isStudioCodeScreenSkipped() else true

        val login = isInfoComplete && isEmailVerified && isGymStepComplete

        // Pairing counts as done when sensor_added is true or when the caller passes a non-empty
        // device list. With the default null argument, only sensor_added decides.
        val isDevicePairingCompleted = isDevicePairedEarlierOrPairingSkipped() || pairedDevicesList.isNullOrEmpty().not()

        val isAccountCompleted = getAccountStatusForWhiteLabel() == AccountStatusForWhiteLabel.COMPLETED

        return login && isDevicePairingCompleted && isAccountCompleted
    }




    // Android finds the creator through the static field named CREATOR, which the companion's name
    // provides. newArray returns an array of the requested size filled with nulls.
    companion object CREATOR : Parcelable.Creator<UserData> {
        override fun createFromParcel(parcel: Parcel): UserData {
            return UserData(parcel)
        }

        override fun newArray(size: Int): Array<UserData?> {
            return arrayOfNulls(size)
        }
    }


}
