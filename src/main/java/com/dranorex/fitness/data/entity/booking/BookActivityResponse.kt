/*
 * Holds the reply to an activity booking request. Gson fills it from JSON through the
 * SerializedName keys, and Parcelize makes it Parcelable so it can be passed between Android
 * components. The member's credits arrive as a list of MtMemberCredit.
 */
package com.dranorex.fitness.data.entity.booking

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize
import java.util.ArrayList

/**
 * The capacity and booked counts are nullable vars that default to 0, so a key missing from the
 * JSON leaves 0, and code that reads them must still allow for null.
 */
@Parcelize
data class BookActivityResponse(
    @SerializedName("login_redirection")
    val login_redirection: String? = null,
    @SerializedName("redirect_uri")
    val redirect_uri: String? = null,
    @SerializedName("activity_id")
    val activity_id: String? = null,
    @SerializedName("gym_id")
    val gym_id: String? = null,
    @SerializedName("member_credits")
    val member_credits: ArrayList<MtMemberCredit>? = null,
    @SerializedName("class_capacity")
    var class_capacity: Int? = 0,
    @SerializedName("class_total_booked")
    var class_total_booked: Int? = 0,
    var mtAuthorizationCode: String? = null,
    var mtAuthorizationState: String? = null,

    // Every parameter has a default, so Gson builds the response through the no-argument
    // constructor and keeps this default.
    var is_credit_required: Boolean = true
) : Parcelable
