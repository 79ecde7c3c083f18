/*
 * Shows a pulsing search animation while it asks the host activity's service to start the Fitbit
 * server, then lists the Fitbit events it receives and, when the user picks one, saves it as a
 * paired device and moves on according to where this screen was opened from. attachComponent
 * creates the view model and reads the origin from the arguments. initView then builds the list
 * and observes connectedDeviceList. Each emission starts the server and observes
 * fitbitEventLiveData, and each batch of events fills the adapter and swaps the animation for the
 * list. Going back stops the server again.
 */
package com.dranorex.fitness.ui.onboarding.devicepairing.fitbit

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dranorex.fitness.R
import com.dranorex.fitness.base.view.BaseActivity
import com.dranorex.fitness.base.view.BaseFragment
import com.dranorex.fitness.base.viewmodel.ViewModelProviderFactory
import com.dranorex.fitness.companionDevices.fitbit.FitbitEvent
import com.dranorex.fitness.constant.DeviceType
import com.dranorex.fitness.data.entity.companiondevice.PairedDevice
import com.dranorex.fitness.libs.pulseview.RippleBackground
import com.dranorex.fitness.ui.FitbitAdapter
import com.dranorex.fitness.ui.onboarding.devicepairing.ScreenOpenedFrom
import com.dranorex.fitness.ui.onboarding.devicepairing.devicedetail.CompanionDeviceViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SearchFitbitFragment : BaseFragment<CompanionDeviceViewModel>(),
    FitbitAdapter.OnItemClickListener{
    /**
     * Stays ONBOARDING unless the arguments carry KEY_COMING_FROM.
     */
    private var screenOpenedFrom: ScreenOpenedFrom = ScreenOpenedFrom.ONBOARDING
    private lateinit var adapter: FitbitAdapter
    override fun getLayout(): Int {
        return R.layout.fragment_search_fitbit
    }

    override fun attachComponent() {
        super.attachComponent()



        viewModel = ViewModelProvider(this, ViewModelProviderFactory()).get(CompanionDeviceViewModel::class.java)

        arguments?.let {
            if (it.containsKey(KEY_COMING_FROM)) {

                    // The stored value is cast straight to ScreenOpenedFrom, so whoever opens this
                    // screen must put that enum under this key.
                    screenOpenedFrom=it.getSerializable(KEY_COMING_FROM)as ScreenOpenedFrom

            }
        }
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        setToolbarVisibility(true)
        // The ripple runs until the first Fitbit events arrive, and stopAnimation then hides it.
        requireView().findViewById<RippleBackground>(R.id.rippleBackgroundWear)!!.startRippleAnimation()
        adapter = FitbitAdapter()
        adapter.setListener(this)
        requireView().findViewById<RecyclerView>(R.id.rvSearchSensor)!!.apply {
            layoutManager = LinearLayoutManager(this@SearchFitbitFragment.context)
        }
        requireView().findViewById<RecyclerView>(R.id.rvSearchSensor)!!.adapter = adapter



        // If viewModel is null, nothing is observed, so the server never starts and the ripple
        // keeps running.
        viewModel?.connectedDeviceList?.observe(viewLifecycleOwner, Observer {
            attachDeviceDiscoryObserver(it)
        })



    }

    private fun attachDeviceDiscoryObserver(pairedDevices: List<PairedDevice?>?) {
        (lifecycleActivity as BaseActivity<*>).service?.fitbitClient?.startServer()
        (lifecycleActivity as BaseActivity<*>).service?.fitbitClient?.fitbitEventLiveData?.observe(this, Observer {
            // Each emission hands the adapter the new data, and the list is then shown in place of
            // the ripple.
            adapter.setData(it)
            stopAnimation()
        })
    }
    private fun stopAnimation(){
        requireView().findViewById<RecyclerView>(R.id.rvSearchSensor)!!.visibility= View.VISIBLE
        requireView().findViewById<RippleBackground>(R.id.rippleBackgroundWear)!!.visibility= View.GONE
        requireView().findViewById<RippleBackground>(R.id.rippleBackgroundWear)!!.stopRippleAnimation()
    }
    override fun isBackPressAllowedFromFragment(): Boolean {
        (lifecycleActivity as BaseActivity<*>).service?.fitbitClient?.stopServer()
        return super.isBackPressAllowedFromFragment()
    }

    override fun pairDevice(device: FitbitEvent) {
        // The display name joins the name and id with a hyphen, so a device named "Versa" with id
        // "12" is saved as "Versa-12".
        val pairedDevice = PairedDevice(device.deviceId, device.deviceName+"-"+device.deviceId, DeviceType.FITBIT)
        // The save runs on the IO dispatcher, and navigation below goes ahead without waiting for
        // it to finish.
        lifecycleScope.launch(Dispatchers.IO) {
            viewModel?.saveDevice(pairedDevice)
        }
        navegateOntoNextScreen(true,pairedDevice)

    }

    private fun navegateOntoNextScreen( isDeviceConnected: Boolean,pairedDevice: PairedDevice) {
        hideLoader()
        // When the flag is false, this only hides the loader and stays on this screen.
        if (!isDeviceConnected) {
            return
        }
        when (screenOpenedFrom) {
            ScreenOpenedFrom.ONBOARDING -> openDeviceDetail(pairedDevice)
            // From the device list, the screen just pops back to that list.
            ScreenOpenedFrom.DEVICE_LISTING -> findNavController().popBackStack()
            ScreenOpenedFrom.HOME-> setResultOkAndCloseActivity()
            ScreenOpenedFrom.WAITING_ROOM -> navigateOntoWaitingRoom(pairedDevice)
        }
    }
    private fun navigateOntoWaitingRoom(pairedDevice: PairedDevice) {
        (lifecycleActivity as BaseActivity<*>).service?.setPairedDeviceInWorkout(pairedDevice)
        setResultOkAndCloseActivity()
    }
    private fun openDeviceDetail(pairedDevice: PairedDevice) {
        val args = Bundle()
        args.putString("deviceAddress", pairedDevice.deviceAddress)
        // The origin is passed on unchanged under the same key, so the detail screen receives the
        // same ScreenOpenedFrom value.
        args.putSerializable(KEY_COMING_FROM, screenOpenedFrom)

        findNavController().navigate(
            R.id.deviceDetailFragment,
            args
        )
    }
    companion object{
        /**
         * This key is read in attachComponent and written again in openDeviceDetail.
         */
        const val KEY_COMING_FROM = "screenOpenedFrom"
    }
    }
