/*
 * Account details observer, identical to the user info observer contract.
 */
package com.dranorex.fitness.ui.settings.accountdetails

import com.dranorex.fitness.ui.onboarding.userinfo.UserInfoFragmentViewModelObserver

interface AccountDetailsFragmentViewModelObserver : UserInfoFragmentViewModelObserver
