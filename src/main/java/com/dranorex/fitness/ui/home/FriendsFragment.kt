/*
 * Fragment that inflates R.layout.fragment_friends through BaseFragment and does no view setup,
 * using the generic BaseViewModel as its view model type.
 */
package com.dranorex.fitness.ui.home

import android.os.Bundle
import android.view.View
import com.dranorex.fitness.R
import com.dranorex.fitness.base.view.BaseFragment
import com.dranorex.fitness.base.viewmodel.BaseViewModel

class FriendsFragment : BaseFragment<BaseViewModel<*>>() {


    override fun getLayout(): Int {
        return R.layout.fragment_friends
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
    }


}
