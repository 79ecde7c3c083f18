/*
 * Declares the contract for onboarding and profile operations: setting the gym location, editing
 * and refreshing user data, changing and verifying email, linking Facebook, signing up with
 * third-party studios and looking up their locations, and workout display preferences. Every
 * method returns Unit and reports its outcome only through the optional ApiResponseListener.
 * Callers must therefore read results from the callback, and passing null leaves them no way to
 * see success or failure.
 */
package com.dranorex.fitness.repository.onboarding.userinfo

import com.dranorex.fitness.constant.ParticipantVideoVisibility
import com.dranorex.fitness.data.ApiResponseListener
import com.dranorex.fitness.data.entity.Location
import com.dranorex.fitness.data.entity.booking.BookActivityResponse
import com.dranorex.fitness.data.entity.signup.MtSignUpFormModel
import com.dranorex.fitness.data.entity.studio.Studio
import com.dranorex.fitness.data.entity.userinfo.UserInfoFormModel
import com.dranorex.fitness.facebook.FacebookUser
import com.dranorex.fitness.repository.BaseRepository

interface UserInfoRepository : BaseRepository {

    fun setGymLocation(mLocation: Location, listener: ApiResponseListener?)

    fun updateUserData(userInfoFormModel: UserInfoFormModel, listener: ApiResponseListener?)

    fun refreshUserData(listener: ApiResponseListener?)

    fun updateNewEmail(newEmail: String, listener: ApiResponseListener?)

    fun resendEmailVerificationLink(listener: ApiResponseListener?)

    fun setParticipantsVideoOption(participantVideoVisibility: ParticipantVideoVisibility, listener: ApiResponseListener?)

    fun linkFacebook(facebookUser: FacebookUser, listener: ApiResponseListener?)

    fun skipLinkFacebook(listener: ApiResponseListener?)

    fun signUpOnMt(mtSignUpFormModel: MtSignUpFormModel, listener: ApiResponseListener?)

    fun getMtLocations(studio: Studio, listener: ApiResponseListener?)

    /**
     * Unlike getMtLocations, this takes a nullable gym id rather than a Studio, so implementations
     * must accept null.
     */
    fun getLocations(gymId: String?, listener: ApiResponseListener?)

    fun checkUserAccountOnThirdParty(studio: Studio, listener: ApiResponseListener?)

    fun showHideHeartBeatDuringWorkout(isShow: Boolean, listener: ApiResponseListener?)

    /**
     * Keyed by a booking response rather than a Studio, so it can only be called once a booking
     * has returned.
     */
    fun generateMarianaTekAccessToken(bookActivityResponse: BookActivityResponse, listener: ApiResponseListener?)

    fun getMarianaTekLoginRedirectDetail(studio: Studio, listener: ApiResponseListener?)
}
