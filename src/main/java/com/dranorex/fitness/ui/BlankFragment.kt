/*
 * Fragment that only inflates the fragment_blank layout and does nothing in initView, using the
 * generic BaseViewModel.
 */
package com.dranorex.fitness.ui

import android.os.Bundle
import android.view.View
import com.dranorex.fitness.R
import com.dranorex.fitness.base.view.BaseFragment
import com.dranorex.fitness.base.viewmodel.BaseViewModel

class BlankFragment : BaseFragment<BaseViewModel<*>>() {

    override fun getLayout(): Int  = R.layout.fragment_blank

    override fun initView(view: View, savedInstanceState: Bundle?) {

    }


}
