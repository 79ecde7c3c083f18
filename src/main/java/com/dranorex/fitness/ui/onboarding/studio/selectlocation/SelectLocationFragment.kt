/*
 * Runs the onboarding step where the user picks a studio location. Clicks on the location field
 * and the Continue button go to SelectLocationViewModel, and this fragment receives its results
 * through the SelectLocationViewModelObserver callbacks. attachComponent must run first, because
 * it creates the view model and navigation controller and registers the fragment as observer;
 * detachComponent unregisters it. Only one dialog is tracked at a time, and each new dialog first
 * dismisses the previous one. Choosing an entry in the location dialog passes that Location back
 * to the view model and writes its name into the field.
 */
package com.dranorex.fitness.ui.onboarding.studio.selectlocation

import android.app.Dialog
import android.os.Bundle
import android.view.View

import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController

import com.dranorex.fitness.R
import com.dranorex.fitness.base.view.BaseFragment
import com.dranorex.fitness.base.viewmodel.ViewModelProviderFactory
import com.dranorex.fitness.data.entity.Location
import com.dranorex.fitness.data.entity.UserData
import com.dranorex.fitness.data.entity.studio.Studio
import com.dranorex.fitness.extention.loadGymLogo
import com.dranorex.fitness.extention.onChange
import com.dranorex.fitness.ui.customview.SingleButtonDialog
import com.dranorex.fitness.ui.customview.SingleChoiceItemsDialog
import com.dranorex.fitness.ui.onboarding.OnboardingNavigationController

import kotlinx.android.synthetic.main.fragment_select_location.view.*

class SelectLocationFragment:BaseFragment<SelectLocationViewModel?>(),View.OnClickListener,SelectLocationViewModelObserver {

    // Holds the last dialog opened here, so it can be dismissed before another one opens or when
    // the fragment detaches.
    private var mDialog:Dialog?=null
    companion object{
        val TAG: String = SelectLocationFragment::class.java.simpleName
    }

    // Used after a successful location update to move on to whichever onboarding screen the
    // returned UserData leads to.
    private var onBoardingNavigationController:OnboardingNavigationController?=null

    override fun attachComponent() {
        super.attachComponent()
        viewModel = ViewModelProvider(this,ViewModelProviderFactory()).get<SelectLocationViewModel>(SelectLocationViewModel::class.java)
        onBoardingNavigationController = OnboardingNavigationController(requireActivity(),findNavController())
        // Registers this fragment for view model callbacks; detachComponent undoes this.
        viewModel?.attachObserver(this)

    }

    override fun getLayout(): Int {
        return R.layout.fragment_select_location
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        setToolbarVisibility(true)
        this.view!!.btnContinue.setOnClickListener(this)
        this.view!!.etLocation.setOnClickListener(this)
        // Continue is enabled only while a non-blank location is entered
        this.view!!.etLocation.onChange { this.view!!.btnContinue.isEnabled = it.trim().isNotEmpty() }

        // Asks for the studio details only after the click and text listeners are set.
        viewModel?.checkAndSetLocationEnabledStudioInfo()
    }

    override fun onClick(view: View?) {
        when(view!!.id){
            R.id.etLocation->{
                viewModel?.getLocations()
            }
            R.id.btnContinue->{
                viewModel?.saveSelectedLocation()
            }
        }
    }

    override fun showError(errorMessageId: Int) {
        dismissDialog()
        mDialog = SingleButtonDialog.SingleButtonDialogBuilder(requireContext())
            .setMessage(errorMessageId)
            .setPositiveListener(getString(R.string.text_ok),null)
            .setCancelable(true)
            .show()
    }

    override fun setLocationEnabledStudioInfo(studio: Studio) {
        view!!.ivGymLogo.loadGymLogo(studio.logo_thumb)
        view!!.tvGymName.text = studio.studioName
        view!!.etLocation.setText(studio.location_name)
    }

    override fun afterLocationUpdateSuccess(userData: UserData) {
        onBoardingNavigationController?.navigateToRespectiveScreens(userData,TAG)
    }

    override fun showLocationSelectDialog(mLocationList: ArrayList<Location>, mLocationNameList: Array<String>, studio: Studio) {

        dismissDialog()
        // The trimmed field text is passed as the current choice. The name array and the Location
        // list are matched by index, so both must have the same order and length.
        mDialog = SingleChoiceItemsDialog().showSingleSelectionDialog(requireContext(),studio.studioName,view!!.etLocation.text.toString().trim(),mLocationNameList,object :SingleChoiceItemsDialog.OnSingleChoiceItemsCallback{
            override fun onValueSelect(value: Int, text: String) {
                // The dialog's index picks the entity; for example, choosing the third name (value
                // 2) stores mLocationList[2].
                viewModel?.setSelectedLocation(mLocationList.get(value))
                view!!.etLocation.setText(text)
            }

            override fun onCancelClick() {
            }

        })

    }

    private fun dismissDialog(){
        // mDialog is never set back to null, so the isShowing check skips dialogs that are already
        // closed.
        if(mDialog!=null && mDialog?.isShowing!!){
            mDialog?.dismiss()
        }

    }

    override fun detachComponent() {
        // Unregisters before dismissing the dialog and running the base teardown.
        viewModel?.detachObserver()
        dismissDialog()
        super.detachComponent()
    }
}
