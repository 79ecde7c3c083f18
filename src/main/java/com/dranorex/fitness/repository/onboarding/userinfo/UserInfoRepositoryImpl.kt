/*
 * Sends account and onboarding requests to a UserInfoApiHelper and reports each result to an
 * optional ApiResponseListener supplied by the caller. These requests cover profile updates,
 * Facebook linking, email changes, gym location, display options, and third-party studio sign-up
 * and tokens. Every method except updateUserData starts a coroutine, stops early if no helper is
 * set, reads the access token, and then calls the helper with that token. Most wrapped calls send
 * success through saveAndSendResponse. resendEmailVerificationLink and getMtLocations pass success
 * straight on, while getLocations and getMarianaTekLoginRedirectDetail give the caller's listener
 * to the helper itself. In every wrapped call, failures go to the caller's listener unchanged.
 */
package com.dranorex.fitness.repository.onboarding.userinfo

import com.dranorex.fitness.constant.ParticipantVideoVisibility
import com.dranorex.fitness.data.ApiResponseListener
import com.dranorex.fitness.data.entity.Location
import com.dranorex.fitness.data.entity.booking.BookActivityResponse
import com.dranorex.fitness.data.entity.signup.MtSignUpFormModel
import com.dranorex.fitness.data.entity.studio.Studio
import com.dranorex.fitness.data.entity.userinfo.UserInfoFormModel
import com.dranorex.fitness.data.remote.userinfo.UserInfoApiHelper
import com.dranorex.fitness.data.remote.userinfo.UserInfoApiHelperImpl
import com.dranorex.fitness.data.retrofit.ApiError
import com.dranorex.fitness.data.retrofit.ApiResponse
import com.dranorex.fitness.facebook.FacebookUser
import com.dranorex.fitness.repository.BaseRepositoryImpl
import kotlinx.coroutines.launch

/**
 * apiHelper, getAccesToken, saveAndSendResponse and the CoroutineScope that the unqualified launch
 * needs all come from the supertypes, since none of them is declared or imported here.
 */
class UserInfoRepositoryImpl : BaseRepositoryImpl<UserInfoApiHelper>(), UserInfoRepository {

    init {
        // Gives a UserInfoApiHelperImpl to the base class at construction, before any request
        // method can be called.
        initApiHelper(UserInfoApiHelperImpl())
    }

    /**
     * This is the only method that neither launches a coroutine nor reads a token: the helper is
     * called on the caller's thread with just the form model. If apiHelper is null, the safe call
     * skips the request and the listener is never called.
     */
    override fun updateUserData(model: UserInfoFormModel, listener: ApiResponseListener?) {
        apiHelper?.updateUserInfo(model, object : ApiResponseListener {
            override fun onApiSuccess(apiResponse: ApiResponse) {
                // Success is routed through saveAndSendResponse together with the caller's
                // listener rather than handed over directly; most methods below repeat this
                // pattern.
                saveAndSendResponse(apiResponse = apiResponse, responseListener = listener)
            }

            override fun onApiFailure(apiError: ApiError) {
                listener?.onApiFailure(apiError)
            }
        })
    }

    override fun skipLinkFacebook(listener: ApiResponseListener?) {
        // The method returns as soon as the coroutine is started, so the request and both
        // callbacks happen later and not within this call.
        launch {
            // Copying apiHelper into a local keeps the null check valid for the rest of the block.
            // With no helper, the coroutine ends before the token is read and neither listener
            // method runs.
            val helper = apiHelper ?: return@launch

            // The token is read only after the helper check, so no token lookup happens when there
            // is nothing to call.
            val accesToken = getAccesToken()

            helper.skipLinkFacebook(accesToken, object : ApiResponseListener {
                override fun onApiSuccess(apiResponse: ApiResponse) {
                    saveAndSendResponse(apiResponse = apiResponse, responseListener = listener)
                }

                override fun onApiFailure(apiError: ApiError) {
                    listener?.onApiFailure(apiError)
                }
            })
        }
    }

    override fun linkFacebook(facebookUser: FacebookUser, listener: ApiResponseListener?) {
        launch {
            val helper = apiHelper ?: return@launch

            val accesToken = getAccesToken()

            // The FacebookUser is passed to the helper unchanged, together with the token; no
            // field of it is checked here.
            helper.linkFacebook(accesToken, facebookUser, object : ApiResponseListener {
                override fun onApiSuccess(apiResponse: ApiResponse) {
                    saveAndSendResponse(apiResponse = apiResponse, responseListener = listener)
                }

                override fun onApiFailure(apiError: ApiError) {
                    listener?.onApiFailure(apiError)
                }
            })
        }
    }

    override fun showHideHeartBeatDuringWorkout(isShow: Boolean, listener: ApiResponseListener?) {
        launch {
            val helper = apiHelper ?: return@launch

            val accesToken = getAccesToken()

            // The flag is forwarded as given. Both true and false follow the same path and differ
            // only in what the helper sends.
            helper.apiCallToShowHideHeartBeatDuringWorkout(accesToken, isShow, object : ApiResponseListener {
                override fun onApiSuccess(apiResponse: ApiResponse) {
                    saveAndSendResponse(apiResponse = apiResponse, responseListener = listener)
                }

                override fun onApiFailure(apiError: ApiError) {
                    listener?.onApiFailure(apiError)
                }
            })
        }
    }

    override fun resendEmailVerificationLink(listener: ApiResponseListener?) {
        launch {
            val helper = apiHelper ?: return@launch

            val accesToken = getAccesToken()

            // Unlike its neighbours, success here reaches the caller directly and skips
            // saveAndSendResponse, so whatever that step does with a response does not happen for
            // this call.
            helper.apiCallToResendEmailVerificationLink(accesToken, object : ApiResponseListener {
                override fun onApiSuccess(apiResponse: ApiResponse) {
                    listener?.onApiSuccess(apiResponse)
                }

                override fun onApiFailure(apiError: ApiError) {
                    listener?.onApiFailure(apiError)
                }
            })
        }
    }

    override fun refreshUserData(listener: ApiResponseListener?) {
        launch {
            val helper = apiHelper ?: return@launch

            val accesToken = getAccesToken()

            // The refresh call takes only the token. Its success goes through saveAndSendResponse
            // like the update calls, so a refreshed response is treated the same way as one from
            // updateUserData.
            helper.apiCallToRefreshUserData(accesToken, object : ApiResponseListener {
                override fun onApiSuccess(apiResponse: ApiResponse) {
                    saveAndSendResponse(apiResponse = apiResponse, responseListener = listener)
                }

                override fun onApiFailure(apiError: ApiError) {
                    listener?.onApiFailure(apiError)
                }
            })
        }
    }

    override fun updateNewEmail(newEmail: String, listener: ApiResponseListener?) {
        launch {
            val helper = apiHelper ?: return@launch

            val accesToken = getAccesToken()

            // The new address is forwarded unchanged; no emptiness or format check happens in this
            // class.
            helper.apiCallToUpdateNewEmail(accesToken, newEmail, object : ApiResponseListener {
                override fun onApiSuccess(apiResponse: ApiResponse) {
                    saveAndSendResponse(apiResponse = apiResponse, responseListener = listener)
                }

                override fun onApiFailure(apiError: ApiError) {
                    listener?.onApiFailure(apiError)
                }
            })
        }
    }

    override fun signUpOnMt(
        mtSignUpFormModel: MtSignUpFormModel,
        listener: ApiResponseListener?
    ) {
        launch {
            val helper = apiHelper ?: return@launch

            val accesToken = getAccesToken()

            // The whole sign-up form model goes to the helper along with the token, and success is
            // routed through saveAndSendResponse.
            helper.apiCallToSignUpOnMt(accesToken, mtSignUpFormModel, object : ApiResponseListener {
                override fun onApiSuccess(apiResponse: ApiResponse) {
                    saveAndSendResponse(apiResponse = apiResponse, responseListener = listener)
                }

                override fun onApiFailure(apiError: ApiError) {
                    listener?.onApiFailure(apiError)
                }
            })
        }
    }

    override fun getMtLocations(studio: Studio, listener: ApiResponseListener?) {
        launch {
            val helper = apiHelper ?: return@launch

            val accesToken = getAccesToken()

            // The studio is passed through as given.
            helper.apiCallToGetMtLocations(accesToken, studio, object : ApiResponseListener {
                override fun onApiSuccess(apiResponse: ApiResponse) {
                    // A location list result is handed straight to the caller without going
                    // through saveAndSendResponse.
                    listener?.onApiSuccess(apiResponse = apiResponse)
                }

                override fun onApiFailure(apiError: ApiError) {
                    listener?.onApiFailure(apiError)
                }
            })
        }
    }

    /**
     * The gym id may be null and is forwarded to the helper as it is.
     */
    override fun getLocations(gymId: String?,  listener: ApiResponseListener?) {
        launch {
            val helper = apiHelper ?: return@launch

            val accesToken = getAccesToken()

            // The caller's own listener is given to the helper, so this class adds no step on
            // success or failure. Both outcomes arrive exactly as the helper reports them.
            helper.apiCallToGetLocations(accesToken, gymId, listener)
        }
    }

    override fun setGymLocation(mLocation: Location, listener: ApiResponseListener?) {
        launch {
            val helper = apiHelper ?: return@launch

            val accesToken = getAccesToken()

            // The Location is forwarded as given, and a successful save goes through
            // saveAndSendResponse.
            helper.apiCallToSetGymLocation(accesToken, mLocation, object : ApiResponseListener {
                override fun onApiSuccess(apiResponse: ApiResponse) {
                    saveAndSendResponse(apiResponse = apiResponse, responseListener = listener)
                }

                override fun onApiFailure(apiError: ApiError) {
                    listener?.onApiFailure(apiError)
                }
            })
        }
    }

    override fun setParticipantsVideoOption(
        participantVideoVisibility: ParticipantVideoVisibility,
        listener: ApiResponseListener?
    ) {
        launch {
            val helper = apiHelper ?: return@launch

            val accesToken = getAccesToken()

            // The visibility value is forwarded unchanged; every enum constant takes the same
            // path.
            helper.apiCallToSetParticipantsVideoOption(accesToken, participantVideoVisibility, object : ApiResponseListener {
                override fun onApiSuccess(apiResponse: ApiResponse) {
                    saveAndSendResponse(apiResponse = apiResponse, responseListener = listener)
                }

                override fun onApiFailure(apiError: ApiError) {
                    listener?.onApiFailure(apiError)
                }
            })
        }
    }

    override fun getMarianaTekLoginRedirectDetail(
        studio: Studio,
        listener: ApiResponseListener?
    ) {
        launch {
            val helper = apiHelper ?: return@launch

            val accesToken = getAccesToken()

            // As in getLocations, the caller's listener goes to the helper directly, so the
            // redirect detail is not passed through saveAndSendResponse.
            helper.apiCallToGetMarianaTekLoginRedirectDetail(accesToken, studio, listener)
        }
    }

    override fun generateMarianaTekAccessToken(
        bookActivityResponse: BookActivityResponse,
        listener: ApiResponseListener?
    ) {
        launch {
            val helper = apiHelper ?: return@launch

            val accesToken = getAccesToken()

            // The booking response is forwarded whole as input to the token request. Success still
            // goes through saveAndSendResponse.
            helper.apiCallToGenerateMarianaTekAccessToken(accesToken, bookActivityResponse, object : ApiResponseListener {
                override fun onApiSuccess(apiResponse: ApiResponse) {
                    saveAndSendResponse(apiResponse = apiResponse, responseListener = listener)
                }

                override fun onApiFailure(apiError: ApiError) {
                    listener?.onApiFailure(apiError)
                }
            })
        }
    }

    override fun checkUserAccountOnThirdParty(studio: Studio, listener: ApiResponseListener?) {
        launch {
            val helper = apiHelper ?: return@launch

            val accesToken = getAccesToken()

            // Sends the token and studio to the helper. A successful check is routed through
            // saveAndSendResponse, and a failure goes to the caller unchanged.
            helper.apiCallToCheckUserAccountOnThirdParty(accesToken, studio, object : ApiResponseListener {
                override fun onApiSuccess(apiResponse: ApiResponse) {
                    saveAndSendResponse(apiResponse = apiResponse, responseListener = listener)
                }

                override fun onApiFailure(apiError: ApiError) {
                    listener?.onApiFailure(apiError)
                }
            })
        }
    }

}
