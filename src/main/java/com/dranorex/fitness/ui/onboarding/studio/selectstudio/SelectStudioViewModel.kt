/*
 * Drives the select-studio onboarding screen. It fetches studios through the repository, removes
 * the ones the user is already linked to, and reports results, loaders and errors to an attached
 * observer. Every UI call goes through mObserver?., so after detachObserver the results are
 * dropped silently. Joining sends the chosen studio's membership code, and a failure with status
 * 428 becomes a third-party create-account prompt instead of the generic error path.
 */
package com.dranorex.fitness.ui.onboarding.studio.selectstudio

import androidx.lifecycle.viewModelScope
import com.google.gson.reflect.TypeToken
import com.dranorex.fitness.base.view.BaseView
import com.dranorex.fitness.base.viewmodel.BaseViewModel
import com.dranorex.fitness.data.ApiResponseListener
import com.dranorex.fitness.data.entity.studio.Studio
import com.dranorex.fitness.data.retrofit.ApiError
import com.dranorex.fitness.data.retrofit.ApiResponse
import com.dranorex.fitness.repository.onboarding.studiocode.StudioCodeRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.lang.reflect.Type

class SelectStudioViewModel(repository: StudioCodeRepository) :
    BaseViewModel<StudioCodeRepository>(repository) {

    /**
     * Set by attachObserver and cleared by detachObserver; while it is null, every callback below
     * is a no-op.
     */
    private var mObserver: SelectStudioViewModelObserver? = null

    fun attachObserver(observer: SelectStudioViewModelObserver) {
        mObserver = observer
    }

    fun detachObserver() {
        mObserver = null
    }

    /**
     * The progress bar is hidden on both outcomes. On success the parsed list goes on to
     * filterData, which picks between the zero state and the results.
     */
    fun fetchStudios() {
        repository.fetchStudios(object : ApiResponseListener {
            override fun onApiSuccess(apiResponse: ApiResponse) {
                mObserver?.hideProgressBar()
                mObserver?.afterFetchStudiosListSuccess()
                // The anonymous TypeToken subclass keeps the generic ArrayList<Studio> type at
                // runtime, so the response is parsed as a list of studios.
                val type: Type = object : TypeToken<ArrayList<Studio?>?>() {}.type
                val studios = apiResponse.toResponseModel<ArrayList<Studio>>(type)
                filterData(studios)
            }

            override fun onApiFailure(apiError: ApiError) {
                mObserver?.hideProgressBar()
                displayCommonApiError(apiError, mObserver)
                mObserver?.showViewOnFetchStudiosListError()
            }
        })
    }

    /**
     * A null studio sends a null membership code. The second repository argument is always null
     * here.
     */
    fun joinStudioCode(studio: Studio?) {
        mObserver?.showLoader()
        repository.joinAStudio(
            studio?.membership_code, null,
            object : ApiResponseListener {
                override fun onApiSuccess(apiResponse: ApiResponse) {
                    mObserver?.hideLoader()
                    mObserver?.navigateOntoNextScreen()
                }

                override fun onApiFailure(apiError: ApiError) {
                    mObserver?.hideLoader()

                    // A 428 is not routed to handleApiError. The observer instead gets the error's
                    // message and site URL, and cancelling that prompt does nothing.
                    if (apiError.statusCode == 428) {
                        mObserver?.showCreateAccountOnThirdPartyError(
                            apiError.message,
                            apiError.siteUrl,
                            object : BaseView.CreateAccountOnThirdPartyCallback {
                                override fun onCancelCreateAccountClick() {
                                }
                            })
                    } else {
                        mObserver?.handleApiError(apiError)
                    }
                }
            })
    }

    fun skipStudioCode() {
        mObserver?.showLoader()
        repository.skipStudio(
            object : ApiResponseListener {
                override fun onApiSuccess(apiResponse: ApiResponse) {
                    mObserver?.hideLoader()
                    mObserver?.navigateOntoNextScreen()
                }

                override fun onApiFailure(apiError: ApiError) {
                    mObserver?.hideLoader()
                    displayCommonApiError(apiError, mObserver)
                }
            })
    }

    /**
     * Runs on the IO dispatcher and mutates the given list in place. For each linked studio it
     * removes only the first entry with the same gym_id. For example, gym ids [1, 2, 2] with
     * linked [2] leave [1, 2]. A null list, or one emptied by the filter, shows the zero state.
     */
    fun filterData(list: ArrayList<Studio>?) {
        viewModelScope.launch(Dispatchers.IO) {
            // Drop studios the user is already linked to
            getUserData()?.getAllLinkedStudios()?.forEach { studio ->
                list?.firstOrNull { it.gym_id == studio.gym_id }?.let { it1 -> list?.remove(it1) }
            }
            // Observer calls switch back to the main thread.
            withContext(Dispatchers.Main) {
                if (list.isNullOrEmpty()) mObserver?.showZeroState() else mObserver?.onFilteredResult(list)
            }
        }
    }


    /**
     * Reads user data off the main thread. A null user or an empty email shows the email-missing
     * error; otherwise control passes to the observer's linkStudio.
     */
    fun onClickContinue() {
        viewModelScope.launch(Dispatchers.IO) {
            val userData = getUserData()
            withContext(Dispatchers.Main) {
                if (userData?.email.isNullOrEmpty()) mObserver?.showEmailMissingError()
                else mObserver?.linkStudio()
            }
        }
    }

}
