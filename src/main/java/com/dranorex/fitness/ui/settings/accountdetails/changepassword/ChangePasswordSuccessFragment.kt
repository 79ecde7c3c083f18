/*
 * Shows the confirmation screen after a password change, with the toolbar hidden and one button
 * that leaves it through the navigation back stack.
 */
package com.dranorex.fitness.ui.settings.accountdetails.changepassword

import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.navigation.fragment.findNavController
import com.dranorex.fitness.R
import com.dranorex.fitness.base.view.BaseFragment
import com.dranorex.fitness.base.viewmodel.BaseViewModel

class ChangePasswordSuccessFragment : BaseFragment<BaseViewModel<*>>() {
    override fun getLayout(): Int {
        return R.layout.fragment_change_password_success
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        // hide toolbar
        setToolbarVisibility(false)

        requireView().findViewById<Button>(R.id.btnBackToAccountDetails).setOnClickListener {
            // Pops only this destination, which returns to whatever screen sits beneath it on the
            // back stack.
            findNavController().popBackStack()
        }
    }
}
