/*
 * Lists Samsung wearable accessories found through the activity service's samsungClient, hiding
 * any whose address matches an already saved paired device, and lets the user pick one to save
 * before leaving the screen. initView builds the adapter and starts discovery. Each found
 * accessory is checked against the saved devices on the IO dispatcher and then added to the
 * adapter on Main, which also swaps the ripple animation for the list. Picking an entry saves it
 * and routes by screenOpenedFrom, which attachComponent reads from the arguments. detachComponent
 * disconnects the client that discovery connected.
 */
package com.dranorex.fitness.ui.onboarding.devicepairing.samsung

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import com.samsung.android.sdk.accessory.SAPeerAccessory
import com.dranorex.fitness.R
import com.dranorex.fitness.base.view.BaseActivity
import com.dranorex.fitness.base.view.BaseFragment
import com.dranorex.fitness.base.viewmodel.ViewModelProviderFactory
import com.dranorex.fitness.companionDevices.samsung.SamsungClient.DeviceDiscoveryListener
import com.dranorex.fitness.constant.DeviceType
import com.dranorex.fitness.data.entity.companiondevice.PairedDevice
import com.dranorex.fitness.ui.SamsungWearAdapter
import com.dranorex.fitness.ui.SamsungWearAdapter.SearchedDeviceClickListener
import com.dranorex.fitness.ui.onboarding.devicepairing.ScreenOpenedFrom
import com.dranorex.fitness.ui.onboarding.devicepairing.devicedetail.CompanionDeviceViewModel
import kotlinx.android.synthetic.main.fragment_search_samsung_wear.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SearchSamsungWearFragment : BaseFragment<CompanionDeviceViewModel>(), SearchedDeviceClickListener,
    DeviceDiscoveryListener {
    private lateinit var adapter: SamsungWearAdapter

    companion object {
        const val KEY_COMING_FROM = "screenOpenedFrom"
    }

    private var screenOpenedFrom = ScreenOpenedFrom.ONBOARDING

    override fun attachComponent() {
        super.attachComponent()
        viewModel = ViewModelProvider(this, ViewModelProviderFactory()).get(CompanionDeviceViewModel::class.java)

        // When the key is absent, screenOpenedFrom keeps its ONBOARDING default; a value under the
        // key that is not a ScreenOpenedFrom makes the cast throw.
        arguments?.run {
            if (containsKey(KEY_COMING_FROM))
                screenOpenedFrom = getSerializable(KEY_COMING_FROM) as ScreenOpenedFrom
        }
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        setToolbarVisibility(true)
        rippleBackgroundWear.startRippleAnimation()
        adapter = SamsungWearAdapter()
        adapter.setListener(this)

        rvSearchSensor.layoutManager = LinearLayoutManager(context)
        rvSearchSensor.adapter = adapter
        searchDevices()
    }

    private fun searchDevices() {
        // If the service or its client is null, no listener is attached and no search starts.
        // Otherwise the listener is attached before connect, so found accessories reach
        // onDeviceFound.
        val samsungClient = (lifecycleActivity as BaseActivity<*>).service?.samsungClient
        samsungClient?.attachDeviceDiscoveryListener(this)
        samsungClient?.connect()
    }

    override fun onDeviceFound(accessory: SAPeerAccessory?) {
        // The paired-device lookup runs on IO; adapter and view changes switch to Main in
        // addSearchDeviceIntoAdapter.
        lifecycleScope.launch(Dispatchers.IO) {
            val pairedDevices = viewModel?.getPairedDevices()
            if (pairedDevices.isNullOrEmpty()) {
                addSearchDeviceIntoAdapter(accessory)
            } else {
                // Only list accessories that are not already paired
                val pairedDevice = pairedDevices.firstOrNull {
                    // The address is compared as a string. A null accessory gives "null", but
                    // addSearchDeviceIntoAdapter drops null accessories anyway.
                    it.deviceAddress == accessory?.address.toString()
                }

                if (pairedDevice == null) {
                    addSearchDeviceIntoAdapter(accessory)
                }
            }
        }
    }

    private suspend fun addSearchDeviceIntoAdapter(accessory: SAPeerAccessory?) {
        if (accessory == null) return
        withContext(Dispatchers.Main) {
            // Each accessory that gets through is passed to setData, and the first one hides the
            // ripple and shows the list.
            adapter.setData(accessory)
            stopAnimation()
        }
    }

    private fun stopAnimation() {
        rvSearchSensor.apply {
            if (this != null) visibility = View.VISIBLE
        }
        rippleBackgroundWear.apply {
            if (this != null) visibility = View.GONE
        }
        rippleBackgroundWear.apply {
            if (this != null) stopRippleAnimation()
        }
    }

    override fun pairDevice(node: SAPeerAccessory) {
        // The display name joins productId and address, so productId P and address A give "P-A".
        val pairedDevice =
            PairedDevice(node.address, "${node.productId}-${node.address}", DeviceType.SAMSUNG)

        // The save is launched on IO, and the navigation below goes ahead without waiting for it
        // to finish.
        lifecycleScope.launch(Dispatchers.IO) {
            viewModel?.saveDevice(pairedDevice)
        }

        navegateOntoNextScreen(true, pairedDevice)
    }

    private fun navegateOntoNextScreen(isDeviceConnected: Boolean, pairedDevice: PairedDevice) {
        hideLoader()
        // When false, the only effect is hiding the loader.
        if (!isDeviceConnected) return

        // ONBOARDING opens device detail; DEVICE_LISTING pops back; HOME closes the activity with
        // an OK result; WAITING_ROOM first hands the device to the service, then closes. Any other
        // value does nothing.
        when (screenOpenedFrom) {
            ScreenOpenedFrom.ONBOARDING -> openDeviceDetail(pairedDevice)
            ScreenOpenedFrom.DEVICE_LISTING -> findNavController().popBackStack()
            ScreenOpenedFrom.HOME -> setResultOkAndCloseActivity()
            ScreenOpenedFrom.WAITING_ROOM -> navigateOntoWaitingRoom(pairedDevice)
            else -> {
            }
        }
    }

    private fun navigateOntoWaitingRoom(pairedDevice: PairedDevice) {
        (lifecycleActivity as BaseActivity<*>).service?.let {
            it.setPairedDeviceInWorkout(pairedDevice)
        }
        setResultOkAndCloseActivity()
    }

    private fun openDeviceDetail(pairedDevice: PairedDevice) {
        val bundle = Bundle().apply {
            // Device detail gets the address and the same origin, so it can route the same way.
            this.putString("deviceAddress", pairedDevice.deviceAddress)
            this.putSerializable(KEY_COMING_FROM, screenOpenedFrom)
        }
        findNavController().navigate(R.id.deviceDetailFragment, bundle)
    }

    override fun detachComponent() {
        super.detachComponent()
        (lifecycleActivity as BaseActivity<*>).service?.let {
            // Disconnects the client that searchDevices connected; nothing happens if the service
            // or client is null.
            it.samsungClient?.disconnect()
        }
    }

    override fun getLayout() = R.layout.fragment_search_samsung_wear
}
