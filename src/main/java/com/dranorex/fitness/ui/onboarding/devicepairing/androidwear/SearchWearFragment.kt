/*
 * Runs the Android Wear search step of device pairing. A ripple animation shows while a coroutine
 * asks the host activity's wear client for nearby nodes every DELAY ms, and the list replaces the
 * ripple once any node arrives. Tapping a node asks the watch for sensor permission. On approval
 * the node is saved as a paired device through the view model, and the screen routes onward by the
 * origin read from the arguments in attachComponent. Each change to the view model's
 * connected-device list restarts polling, and the message listener added in pairDevice is removed
 * in onDestroyView.
 */
package com.dranorex.fitness.ui.onboarding.devicepairing.androidwear

import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.wearable.Node
import com.dranorex.fitness.R
import com.dranorex.fitness.base.view.BaseActivity
import com.dranorex.fitness.base.view.BaseFragment
import com.dranorex.fitness.base.viewmodel.ViewModelProviderFactory
import com.dranorex.fitness.companionDevices.androidwear.AndroidWearClient
import com.dranorex.fitness.constant.DeviceType
import com.dranorex.fitness.data.entity.companiondevice.PairedDevice
import com.dranorex.fitness.libs.pulseview.RippleBackground
import com.dranorex.fitness.ui.WearAdapter
import com.dranorex.fitness.ui.onboarding.devicepairing.ScreenOpenedFrom
import com.dranorex.fitness.ui.onboarding.devicepairing.devicedetail.CompanionDeviceViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SearchWearFragment: BaseFragment<CompanionDeviceViewModel>(), WearAdapter.SearchedDeviceClickListener {
    private lateinit var adapter: WearAdapter
    /**
     * Stays ONBOARDING when the arguments lack KEY_COMING_FROM, and this value picks the exit
     * route in navegateOntoNextScreen.
     */
    private var screenOpenedFrom = ScreenOpenedFrom.ONBOARDING
    /**
     * Keeps the running polling coroutine so the next connected-device list can cancel it before a
     * new loop starts.
     */
    private var pollingJob: Job? = null


    override fun getLayout(): Int = R.layout.fragment_search_android_wear

    override fun attachComponent() {
        super.attachComponent()
        viewModel = ViewModelProvider(this, ViewModelProviderFactory()).get(CompanionDeviceViewModel::class.java)
        arguments?.run {
            if(containsKey(KEY_COMING_FROM))
            // The cast expects a serializable ScreenOpenedFrom under this key, the same form
            // openDeviceDetail writes when it forwards the value.
            screenOpenedFrom = getSerializable(KEY_COMING_FROM) as ScreenOpenedFrom
        }
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        setToolbarVisibility(true)
        // The ripple keeps running until the first non-empty search result hides it.
        requireView().findViewById<RippleBackground>(R.id.rippleBackgroundWear)!!.startRippleAnimation()
        adapter = WearAdapter()
        adapter.setListener(this)
        requireView().findViewById<RecyclerView>(R.id.rvSearchSensor)!!.layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.rvSearchSensor)!!.adapter = adapter

        // Each emission replaces the previous polling loop, and the loop also ends when the view's
        // lifecycle is destroyed.
        viewModel?.connectedDeviceList?.observe(viewLifecycleOwner) { nodes ->
            pollingJob?.cancel()
            pollingJob = viewLifecycleOwner.lifecycleScope.launch {
                searchPeriodicallyForConnectedNodes(nodes)
            }
        }
    }

    /**
     * Results arrive only through the client's nearby-device LiveData observed here, while the
     * loop below only triggers searches and passes the already-connected list along; the loop ends
     * only on cancellation, which delay checks.
     */
    private suspend fun searchPeriodicallyForConnectedNodes(currentList: List<PairedDevice>) {
        val androidWearClient = (activity as BaseActivity<*>).service?.androidWearClient
        androidWearClient?.getNearbyDevicesLiveData()?.observe(viewLifecycleOwner) { nodes ->
            adapter.setData(nodes)
            // A null or empty list still reaches the adapter but keeps the ripple showing, and
            // once the list is shown this code never hides it again.
            if (!nodes.isNullOrEmpty()) {
                requireView().findViewById<RecyclerView>(R.id.rvSearchSensor)!!.visibility = View.VISIBLE
                requireView().findViewById<RippleBackground>(R.id.rippleBackgroundWear)!!.visibility = View.GONE
                requireView().findViewById<RippleBackground>(R.id.rippleBackgroundWear)!!.stopRippleAnimation()
            }
        }

        withContext(Dispatchers.Default) {
            // Keep polling for nearby wear nodes every DELAY ms until the coroutine is cancelled
            while (true) {
                // With DELAY at 5000 a search starts about every five seconds, plus the time the
                // call itself takes.
                androidWearClient?.getNearByDevices(currentList)
                delay(DELAY)
            }
        }
    }

    override fun pairDevice(node: Node) {
        val androidWearClient:AndroidWearClient? = (activity as BaseActivity<*>).service?.androidWearClient
        // The listener is attached before the permission request so the watch's reply can arrive.
        androidWearClient?.addMessageListener()
        // Any response other than the two codes below is ignored, so the screen keeps waiting.
        androidWearClient?.checkSensorPermission(node)?.observe(this) { response ->
            // 1002: permission granted on the watch, 1003: permission denied on the watch
            if(response != null && response == 1002){
                permissionApprovedOnWear(node)
            } else if(response != null && response == 1003){
                permissionDeniedOnWear()
            }
        }
    }

    private fun permissionApprovedOnWear(node: Node) {
        // The node id becomes the device address that openDeviceDetail later passes as
        // "deviceAddress".
        val wearDevice = PairedDevice(node.id, node.displayName, DeviceType.ANDROID_WEAR)
        lifecycleScope.launch (Dispatchers.IO){
            viewModel?.saveDevice(wearDevice)
        }
        navegateOntoNextScreen(true, wearDevice)
    }

    private fun permissionDeniedOnWear(){
        Toast.makeText(requireContext(), getString(R.string.text_enable_wear_permission), Toast.LENGTH_SHORT).show()
    }

    /**
     * A false flag only hides the loader. When true, ONBOARDING opens device detail and
     * DEVICE_LISTING pops back. HOME finishes with an OK result, and WAITING_ROOM also does so
     * after handing the device to the service. Any other origin does nothing.
     */
    private fun navegateOntoNextScreen(isDeviceConnected:Boolean, pairedDevices:PairedDevice){
        hideLoader()
        if (isDeviceConnected) {
            when (screenOpenedFrom) {
                ScreenOpenedFrom.ONBOARDING -> {
                    openDeviceDetail(pairedDevices)
                }

                ScreenOpenedFrom.DEVICE_LISTING -> {
                    findNavController().popBackStack()
                }
                ScreenOpenedFrom.HOME -> {
                    setResultOkAndCloseActivity()
                }
                ScreenOpenedFrom.WAITING_ROOM -> {
                    navigateOntoWaitingRoom(pairedDevices)
                }

                else ->{}
            }
        }
    }

    private fun navigateOntoWaitingRoom(pairedDevices: PairedDevice) {
        (activity as BaseActivity<*>).service?.setPairedDeviceInWorkout(pairedDevices)
        setResultOkAndCloseActivity()
    }

    private fun openDeviceDetail(pairedDevices: PairedDevice) {
        val bundle = Bundle()
        bundle.putString("deviceAddress", pairedDevices.deviceAddress)
        bundle.putSerializable(KEY_COMING_FROM, screenOpenedFrom)
        findNavController().navigate(R.id.deviceDetailFragment, bundle)
    }

    /**
     * The polling job and observers bound to viewLifecycleOwner end with the view, so only the
     * message listener needs explicit removal.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        val androidWearClient = (activity as BaseActivity<*>).service?.androidWearClient
        androidWearClient?.removeMessageListener()
    }

    companion object {
        /**
         * Pause in milliseconds between nearby-node searches.
         */
        const val DELAY: Long = 5000
        const val KEY_COMING_FROM = "screenOpenedFrom"
    }
}
