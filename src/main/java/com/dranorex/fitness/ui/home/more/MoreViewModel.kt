/*
 * Backs the More screen by pushing results to an optional observer that the screen attaches and
 * detaches. User data is loaded on an IO coroutine in viewModelScope and is passed to the observer
 * on the main thread only when it is non-null. Logout goes through the repository's callback, with
 * the loader shown before the request and hidden before either result is delivered. Every observer
 * call is a safe call, so results that arrive while detached are dropped.
 */
package com.dranorex.fitness.ui.home.more

import androidx.lifecycle.viewModelScope
import com.dranorex.fitness.R
import com.dranorex.fitness.base.viewmodel.BaseViewModel
import com.dranorex.fitness.data.ApiResponseListener
import com.dranorex.fitness.data.retrofit.ApiError
import com.dranorex.fitness.data.retrofit.ApiResponse
import com.dranorex.fitness.repository.more.MoreRepository
import com.dranorex.fitness.ui.home.more.menu.MenuItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MoreViewModel(repository: MoreRepository) : BaseViewModel<MoreRepository>(repository){
    private var mObserver: MoreViewModelObserver? = null
    private var isTextForMultipleStudioSet = true

    fun attachObserver(mMoreViewModelObserver : MoreViewModelObserver){
        this.mObserver = mMoreViewModelObserver
    }

    fun detachObserver(){
        this.mObserver = null
    }

    fun fetchUserInfo(){
        val menuList = mObserver?.getMenuItems()
        // To fetch and update user info
        viewModelScope.launch(Dispatchers.IO) {
            val data = getUserData()
            if(data != null){
                withContext(Dispatchers.Main){
                    mObserver?.setUserInfo(data)
                }
            }
        }
    }

    internal suspend fun setNewTextForStudioMenu(menuList : ArrayList<MenuItem>, textResId : Int){
        // Only the first item of type menu_studios is replaced. For example, with it at index 3,
        // item 3 becomes a new MenuItem with the studio icon and textResId, and the observer is
        // told position 3.
        val indexOfStudioTab = menuList.indexOfFirst { it.menuType == "menu_studios" }
        if(indexOfStudioTab == -1) return // No studio
        // The list is changed on the caller's dispatcher, and only the notification is moved to
        // Main.
        menuList[indexOfStudioTab] = MenuItem("menu_studios", R.drawable.ic_studio_icon, textResId)
        // To update the studio text in more section
        withContext(Dispatchers.Main){
            mObserver?.notifyMenuItemUpdated(indexOfStudioTab)
        }
    }

    fun logout(){
        mObserver?.showLoader()
        repository.logout(object : ApiResponseListener{
            override fun onApiSuccess(apiResponse: ApiResponse) {
                mObserver?.hideLoader()
                mObserver?.onLogoutSSucess()
            }
            override fun onApiFailure(apiError: ApiError) {
                mObserver?.hideLoader()
                mObserver?.handleApiError(apiError)
            }
        })
    }
}
