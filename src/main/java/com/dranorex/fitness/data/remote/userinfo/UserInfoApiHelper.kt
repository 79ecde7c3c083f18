/*
 * Declares the profile and account requests: editing profile fields, linking or skipping a social
 * account, resending or changing the email, and refreshing the user through token login. It also
 * covers signing up on a studio's third-party booking system, fetching locations, redirect details
 * and access tokens there, and choosing a gym location. Every method takes an ApiResponseListener
 * that receives the outcome. All but updateUserInfo take the access token directly; that method
 * reads it from its form model.
 */
package com.dranorex.fitness.data.remote.userinfo

import com.dranorex.fitness.constant.ParticipantVideoVisibility
import com.dranorex.fitness.data.ApiResponseListener
import com.dranorex.fitness.data.entity.Location
import com.dranorex.fitness.data.entity.booking.BookActivityResponse
import com.dranorex.fitness.data.entity.signup.MtSignUpFormModel
import com.dranorex.fitness.data.entity.studio.Studio
import com.dranorex.fitness.data.entity.userinfo.UserInfoFormModel
import com.dranorex.fitness.facebook.FacebookUser

interface UserInfoApiHelper {
    fun updateUserInfo(userInfoFormModel: UserInfoFormModel, listener: ApiResponseListener?)

    fun skipLinkFacebook(accessToken: String?, listener: ApiResponseListener?)

    fun linkFacebook(accessToken: String?, facebookUser: FacebookUser, listener: ApiResponseListener?)

    fun apiCallToShowHideHeartBeatDuringWorkout(accessToken: String?, isShow: Boolean, listener: ApiResponseListener?)

    fun apiCallToResendEmailVerificationLink(accessToken: String?, listener: ApiResponseListener?)

    fun apiCallToRefreshUserData(accessToken: String?, listener: ApiResponseListener?)

    fun apiCallToUpdateNewEmail(accessToken: String?, newEmail: String, listener: ApiResponseListener?)

    fun apiCallToSignUpOnMt(accessToken: String?, mtSignUpFormModel: MtSignUpFormModel, listener: ApiResponseListener?)

    fun apiCallToGetMtLocations(accessToken: String?, studio: Studio, listener: ApiResponseListener?)

    fun apiCallToGetMarianaTekLoginRedirectDetail(accessToken: String?, studio: Studio, listener: ApiResponseListener?)

    /**
     * Takes the authorization code and state from a BookActivityResponse rather than from a
     * Studio.
     */
    fun apiCallToGenerateMarianaTekAccessToken(accessToken: String?, bookActivityResponse: BookActivityResponse, listener: ApiResponseListener?)

    fun apiCallToCheckUserAccountOnThirdParty(accessToken: String?, studio: Studio, listener: ApiResponseListener?)

    fun apiCallToSetParticipantsVideoOption(accessToken: String?, participantVideoVisibility: ParticipantVideoVisibility, listener: ApiResponseListener?)

    /**
     * Has the same signature as StudioCodeApiHelper.apiCallToGetLocations, so a class implementing
     * both interfaces can satisfy both with one method.
     */
    fun apiCallToGetLocations(accessToken: String?, gymId: String?, listener: ApiResponseListener?)

    fun apiCallToSetGymLocation(accessToken: String?, mLocation: Location, listener: ApiResponseListener?)
}
