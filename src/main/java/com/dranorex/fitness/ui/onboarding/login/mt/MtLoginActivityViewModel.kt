/*
 * Keeps the login repository through BaseViewModel and a nullable observer reference.
 * attachObserver sets that reference and detachObserver clears it.
 */
package com.dranorex.fitness.ui.onboarding.login.mt

import com.dranorex.fitness.base.viewmodel.BaseViewModel
import com.dranorex.fitness.repository.onboarding.login.LoginRepository

class MtLoginActivityViewModel(repository: LoginRepository) :
    BaseViewModel<LoginRepository>(repository) {

    private var mMtLoginActivityViewModelObserver: MtLoginActivityViewModelObserver? = null

    fun attachObserver(observer: MtLoginActivityViewModelObserver) {
        mMtLoginActivityViewModelObserver = observer
    }

    fun detachObserver() {
        mMtLoginActivityViewModelObserver = null
    }

}
