/*
 * Describes one credit package held by a member. Gson reads it from the member_credits list of a
 * BookActivityResponse, and it is Parcelable so it can travel with that response.
 */
package com.dranorex.fitness.data.entity.booking

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * The credit counts and the expiry time are kept as strings, so callers must parse them before
 * doing arithmetic or comparing them.
 */
@Parcelize
data class MtMemberCredit(
    @SerializedName("id")
    val id: String?,
    @SerializedName("credits_remaining")
    val credits_remaining: String?,
    @SerializedName("credits_total")
    val credits_total: String?,
    @SerializedName("credits_used")
    val credits_used: String?,
    @SerializedName("expiration_datetime")
    val expiration_datetime: String?,
    @SerializedName("is_expired")
    val is_expired: Boolean? = false,
    @SerializedName("is_valid_for_guests")
    val is_valid_for_guests: Boolean? = false,
    @SerializedName("name")
    val name: String?
) : Parcelable
