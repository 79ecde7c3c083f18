/*
 * Sends profile and account requests for the signed-in member. Every method follows the same path:
 * it gathers fields into a parameter map and picks a POST call on the interface returned by
 * getApiInterface. It then adds getApiHeader with the access token and passes the call to
 * executeApiCall, which delivers the outcome to the listener. Maps built with MultipartParams go
 * through postMultipartCall and maps built with ApiParams through postCall, while calls with no
 * fields use the two-argument postCall. Several methods send a single field to the shared
 * update-profile endpoint, and no state is held between calls.
 */
package com.dranorex.fitness.data.remote.userinfo

import com.dranorex.fitness.config.Config
import com.dranorex.fitness.constant.ParticipantVideoVisibility
import com.dranorex.fitness.data.ApiResponseListener
import com.dranorex.fitness.data.BaseApiHelperImpl
import com.dranorex.fitness.data.entity.Location
import com.dranorex.fitness.data.entity.booking.BookActivityResponse
import com.dranorex.fitness.data.entity.signup.MtSignUpFormModel
import com.dranorex.fitness.data.entity.studio.Studio
import com.dranorex.fitness.data.entity.userinfo.UserInfoFormModel
import com.dranorex.fitness.data.retrofit.ApiParams
import com.dranorex.fitness.data.retrofit.MultipartParams
import com.dranorex.fitness.extention.formatDate
import com.dranorex.fitness.extention.getHeightInCm
import com.dranorex.fitness.extention.getWeightInGrams
import com.dranorex.fitness.facebook.FacebookUser

import org.json.JSONObject

class UserInfoApiHelperImpl : BaseApiHelperImpl(), UserInfoApiHelper {

    /**
     * The form model supplies the access token as well as every field, and the profile picture
     * goes as a file part rather than a plain field.
     */
    override fun updateUserInfo(userInfoFormModel: UserInfoFormModel, listener: ApiResponseListener?) {

        val dobJson = JSONObject()
        dobJson.put("date", userInfoFormModel.date)
        dobJson.put("month", userInfoFormModel.month)
        dobJson.put("year", userInfoFormModel.year)

        val heightJsonObject = JSONObject()
        heightJsonObject.put("unit", userInfoFormModel.heightUnit)
        heightJsonObject.put("value", userInfoFormModel.heightValue.getHeightInCm(userInfoFormModel.heightUnit))

        val weightJsonObject = JSONObject()
        weightJsonObject.put("unit", userInfoFormModel.weightUnit)
        weightJsonObject.put("value", userInfoFormModel.weightValue.getWeightInGrams(userInfoFormModel.weightUnit))

        // height_value and weight_value are the form values passed through getHeightInCm and
        // getWeightInGrams with the form's unit, while height_unit and weight_unit send that unit
        // unchanged. gender is upper-cased with the default locale, so "female" is sent as
        // "FEMALE".
        val apiParams = MultipartParams.Builder()
            .add("email", userInfoFormModel.email)
            .add("first_name", userInfoFormModel.firstName)
            .add("last_name", userInfoFormModel.lastName)
            .addFile("profile_pic", userInfoFormModel.profilePicFile)
            .add("height_value", userInfoFormModel.heightValue.getHeightInCm(userInfoFormModel.heightUnit))
            .add("height_unit", userInfoFormModel.heightUnit)
            .add("weight_value", userInfoFormModel.weightValue.getWeightInGrams(userInfoFormModel.weightUnit))
            .add("weight_unit", userInfoFormModel.weightUnit)
            .add(
                "dob",
                userInfoFormModel.dateOfBirth.formatDate("MMMM dd, yyyy", "yyyy-MM-dd'T'HH:mm:ss")
            )
            .add("gender", userInfoFormModel.gender.toUpperCase()).build()

        // The flag given to getApiInterface is true only when a profile picture is attached. If
        // getApiInterface returns null, the !! throws a NullPointerException before any request is
        // sent.
        executeApiCall(getApiInterface(userInfoFormModel.profilePicFile != null)!!.postMultipartCall("/v1/member/update-profile",
                getApiHeader(userInfoFormModel.accessToken), apiParams.map),
            listener)
    }

    override fun skipLinkFacebook(accessToken: String?, listener: ApiResponseListener?) {

        // Records the skip as has_skipped_link_facebook=true on update-profile, the same way
        // skipStudio in StudioCodeApiHelperImpl records the membership-code skip.
        val apiParams = ApiParams.Builder().add("has_skipped_link_facebook", true).build()
        executeApiCall(getApiInterface(false)!!.postCall("/v1/member/update-profile",
                getApiHeader(accessToken), apiParams.map),
            listener)

    }

    override fun linkFacebook(accessToken: String?, facebookUser: FacebookUser, listener: ApiResponseListener?) {

        // Only facebookId is taken from the FacebookUser.
        val apiParams = ApiParams.Builder().add("facebookId", facebookUser.facebookId).build()

        executeApiCall(getApiInterface(false)!!.postCall("v1/member/link-facebook",
                getApiHeader(accessToken), apiParams.map),
            listener)
    }

    override fun apiCallToShowHideHeartBeatDuringWorkout(accessToken: String?, isShow: Boolean, listener: ApiResponseListener?) {
        // isShow is sent directly under the key is_profile_public; this request has no separate
        // heart-beat field.
        val apiParams = ApiParams.Builder().add("is_profile_public", isShow).build()
        executeApiCall(getApiInterface(false)!!.postCall("/v1/member/update-profile",
                getApiHeader(accessToken), apiParams.map),
            listener)
    }

    override fun apiCallToResendEmailVerificationLink(accessToken: String?, listener: ApiResponseListener?) {
        executeApiCall(getApiInterface(false)!!.postCall("v1/member/resend-verify-email",
                getApiHeader(accessToken)), listener)
    }

    override fun apiCallToRefreshUserData(accessToken: String?, listener: ApiResponseListener?) {

        // Without an FCM token, fall back to device type plus the device's unique id
        val deviceToken = Config.getFcmToken() ?: DEVICE_TYPE + Config.getDeviceUniqueId()

        // Same endpoint and fields as SplashApiHelperImpl.accessTokenLogin, except that device_id
        // is always Config.getDeviceUniqueId() rather than an id the caller supplies.
        val apiParams = ApiParams.Builder()
                .add("timezone_offset", currentZoneOffset)
                .add("app_version", 215)
                .add("device_type", DEVICE_TYPE)
                .add("device_id", Config.getDeviceUniqueId())
                .add("device_token", deviceToken)
                .build()

        executeApiCall(getApiInterface(false)!!.postCall("v1/member/access-token-login",
                getApiHeader(accessToken), apiParams.map),
            listener)
    }

    override fun apiCallToUpdateNewEmail(accessToken: String?, newEmail: String, listener: ApiResponseListener?) {

        // Unlike skipLinkFacebook, which sends a single field to the same update-profile path,
        // this uses MultipartParams and postMultipartCall.
        val apiParams = MultipartParams.Builder().add("email", newEmail).build()

        executeApiCall(getApiInterface(false)!!.postMultipartCall("/v1/member/update-profile",
                getApiHeader(accessToken), apiParams.map),
            listener)
    }

    override fun apiCallToSignUpOnMt(accessToken: String?, mtSignUpFormModel: MtSignUpFormModel, listener: ApiResponseListener?) {

        val apiParams = ApiParams.Builder()
                .add("gym_id", mtSignUpFormModel.mStudio.gym_id)
                .add("first_name", mtSignUpFormModel.firstName)
                .add("last_name", mtSignUpFormModel.lastName)
                .add("password", mtSignUpFormModel.password)
                .add("email", mtSignUpFormModel.email)
                .add("location_id", mtSignUpFormModel.locationId)
                .build()

        executeApiCall(getApiInterface(false)!!.postCall("v1/member/signup-on-mt",
                getApiHeader(accessToken), apiParams.map),
            listener)
    }

    /**
     * apiCallToGetMtLocations, apiCallToGetMarianaTekLoginRedirectDetail and
     * apiCallToCheckUserAccountOnThirdParty each send only the studio's gym_id and differ only in
     * endpoint path.
     */
    override fun apiCallToGetMtLocations(accessToken: String?, studio: Studio, listener: ApiResponseListener?) {

        val apiParams = ApiParams.Builder()
                .add("gym_id", studio.gym_id)
                .build()

        executeApiCall(getApiInterface(false)!!.postCall("v1/member/fetch-mt-location",
                getApiHeader(accessToken), apiParams.map),
            listener)
    }

    override fun apiCallToGetMarianaTekLoginRedirectDetail(accessToken: String?, studio: Studio, listener: ApiResponseListener?) {

        val apiParams = ApiParams.Builder()
                .add("gym_id", studio.gym_id)
                .build()

        executeApiCall(getApiInterface(false)!!.postCall("v1/member/mt-login",
                getApiHeader(accessToken), apiParams.map),
            listener)
    }

    override fun apiCallToGenerateMarianaTekAccessToken(accessToken: String?, bookActivityResponse: BookActivityResponse, listener: ApiResponseListener?) {

        // authorization_code and state come from the BookActivityResponse fields
        // mtAuthorizationCode and mtAuthorizationState, together with its gym_id and
        // is_credit_required flag.
        val apiParams = ApiParams.Builder()
                .add("gym_id", bookActivityResponse.gym_id)
                .add("authorization_code", bookActivityResponse.mtAuthorizationCode)
                .add("state", bookActivityResponse.mtAuthorizationState)
                .add("is_credit_required", bookActivityResponse.is_credit_required)
                .build()

        // The only method here that passes true to getApiInterface without a file upload.
        executeApiCall(getApiInterface(true)!!.postCall("v1/member/generate-mt-access-token-and-fetch-credits",
                getApiHeader(accessToken), apiParams.map),
            listener)
    }

    override fun apiCallToCheckUserAccountOnThirdParty(accessToken: String?, studio: Studio, listener: ApiResponseListener?) {

        val apiParams = ApiParams.Builder()
                .add("gym_id", studio.gym_id)
                .build()

        executeApiCall(getApiInterface(false)!!.postCall("v1/member/check-user-on-third-party",
                getApiHeader(accessToken), apiParams.map),
            listener)

    }

    override fun apiCallToSetParticipantsVideoOption(accessToken: String?, participantVideoVisibility: ParticipantVideoVisibility, listener: ApiResponseListener?) {

        // The enum's value property is what the server receives.
        val apiParams = MultipartParams.Builder()
                .add("participant_video_visibility", participantVideoVisibility.value)
                .build()

        executeApiCall(getApiInterface(false)!!.postMultipartCall("/v1/member/update-profile",
                getApiHeader(accessToken), apiParams.map),
            listener)

    }

    /**
     * Same path, header and gym_id field as StudioCodeApiHelperImpl.apiCallToGetLocations.
     */
    override fun apiCallToGetLocations(accessToken: String?, gymId: String?, listener: ApiResponseListener?) {

        val apiParams = ApiParams.Builder()
                .add("gym_id", gymId)
                .build()

        executeApiCall(getApiInterface(false)!!.postCall("v1/member/list-gym-locations",
                getApiHeader(accessToken), apiParams.map),
            listener)
    }

    override fun apiCallToSetGymLocation(accessToken: String?, mLocation: Location, listener: ApiResponseListener?) {

        // Unlike joinStudio, mLocation is non-null here and its own gym_id is sent, so the
        // location alone names both gym and site; the endpoint is update-gym-location rather than
        // link-gym.
        val apiParams = ApiParams.Builder()
                .add("gym_id", mLocation.gym_id)
                .add("location_id", mLocation.location_id)
                .add("location_name", mLocation.location_name)
                .build()

        executeApiCall(getApiInterface(false)!!.postCall("v1/member/update-gym-location",
                getApiHeader(accessToken), apiParams.map),
            listener)

    }
}
