/*
 * Reuses the user info view model for account details; attaching an observer registers it with the
 * parent and keeps a copy typed as the account details observer.
 */
package com.dranorex.fitness.ui.settings.accountdetails

import com.dranorex.fitness.repository.onboarding.userinfo.UserInfoRepository
import com.dranorex.fitness.ui.onboarding.userinfo.UserInfoFragmentViewModel

class AccountDetailsFragmentViewModel(repository: UserInfoRepository) :
    UserInfoFragmentViewModel(repository) {

    private var mAccountDetailsFragmentViewModelObserver: AccountDetailsFragmentViewModelObserver? = null

    fun attachObserver(observer: AccountDetailsFragmentViewModelObserver) {
        super.attachObserver(observer)
        mAccountDetailsFragmentViewModelObserver = observer
    }
}
