/*
 * Searches for Garmin devices through a client taken from the host activity's service, lists them,
 * pairs the one the user taps, saves it and then routes onward based on where the screen was
 * opened from. Once the paired-device list first emits, discovery starts on IO, and the client's
 * listener callbacks report results, errors and connection outcomes back to this fragment, which
 * switches to Main before touching views. A tap calls pairDevice, a successful connection saves a
 * PairedDevice, and navigateOntoNextScreen detaches from the client before choosing the route. The
 * client reference, the snackbar and screenOpenedFrom are shared across these callbacks.
 */
package com.dranorex.fitness.ui.onboarding.devicepairing.garmin

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garmin.android.connectiq.IQDevice
import com.google.android.material.snackbar.Snackbar
import com.dranorex.fitness.R
import com.dranorex.fitness.base.view.BaseActivity
import com.dranorex.fitness.base.view.BaseFragment
import com.dranorex.fitness.base.view.BaseView
import com.dranorex.fitness.base.viewmodel.ViewModelProviderFactory
import com.dranorex.fitness.companionDevices.garmin.GarminClient
import com.dranorex.fitness.constant.DeviceType
import com.dranorex.fitness.data.entity.companiondevice.PairedDevice
import com.dranorex.fitness.extention.hide
import com.dranorex.fitness.extention.show
import com.dranorex.fitness.libs.pulseview.RippleBackground
import com.dranorex.fitness.ui.GarminAdapter
import com.dranorex.fitness.ui.onboarding.devicepairing.ScreenOpenedFrom
import com.dranorex.fitness.ui.onboarding.devicepairing.devicedetail.CompanionDeviceViewModel
import com.dranorex.fitness.utill.AppLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SearchGarminFragment : BaseFragment<CompanionDeviceViewModel>(), GarminAdapter.OnItemClickListener,
    GarminClient.GarminClientListener {

    companion object {
        /**
         * The same literal key is passed to the device detail screen in openDeviceDetail, so both
         * screens read the origin from one argument name.
         */
        const val KEY_COMING_FROM = "screenOpenedFrom"
    }

    private lateinit var adapter: GarminAdapter
    /**
     * Set only inside discoverDevices, so it stays null until the paired list first emits, and
     * calls through it before then do nothing.
     */
    internal var mGarminClient: GarminClient? = null
    /**
     * Kept so that a back press and onDestroyView can dismiss the install prompt.
     */
    internal var mSnackBar: Snackbar? = null
    /**
     * Stays ONBOARDING when no argument is given, and it selects the route in
     * navigateOntoNextScreen.
     */
    private var screenOpenedFrom: ScreenOpenedFrom = ScreenOpenedFrom.ONBOARDING

    override fun getLayout() = R.layout.fragment_search_garmin

    override fun attachComponent() {
        super.attachComponent()
        viewModel = ViewModelProvider(
            this, ViewModelProviderFactory()
        ).get(CompanionDeviceViewModel::class.java)

        // The default is overwritten only when the key is present, and the stored value is cast
        // straight to ScreenOpenedFrom.
        arguments?.takeIf { it.containsKey(KEY_COMING_FROM) }?.apply {
            val serializable = getSerializable(KEY_COMING_FROM)
            screenOpenedFrom = serializable as ScreenOpenedFrom
        }
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        setToolbarVisibility(true)

        // The ripple keeps running until a discovery result or error reaches stopAnimation.
        requireView().findViewById<RippleBackground>(R.id.rippleBackgroundWear)!!.startRippleAnimation()

        adapter = GarminAdapter()
        adapter.setListener(this)

        requireView().findViewById<RecyclerView>(R.id.rvSearchSensor)!!.layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.rvSearchSensor)!!.adapter = adapter

        // The first emission of the paired-device list starts discovery, so the client knows which
        // devices are already paired; later ones (this screen's own save) must not restart it.
        val pairedList = viewModel?.connectedDeviceList
        pairedList?.observe(viewLifecycleOwner, object : Observer<List<PairedDevice>> {
            override fun onChanged(t: List<PairedDevice>) { pairedList.removeObserver(this); discoverDevices(t) }
        })
    }

    /**
     * The listener is registered before discovery starts so that result callbacks reach this
     * fragment. If the service is null, no client is set and the ripple keeps running.
     */
    private fun discoverDevices(pairedDevices: List<PairedDevice>) {
        lifecycleScope.launch(Dispatchers.IO) {
            mGarminClient = (activity as BaseActivity<*>).service?.garminClient
            mGarminClient?.setListener(this@SearchGarminFragment)
            mGarminClient?.discoverDevices(pairedDevices)
        }
    }

    /**
     * Swaps the ripple for the list. The callbacks that use it already run on Main.
     */
    internal fun stopAnimation() {
        requireView().findViewById<RecyclerView>(R.id.rvSearchSensor)?.visibility = View.VISIBLE
        requireView().findViewById<RippleBackground>(R.id.rippleBackgroundWear)?.visibility = View.GONE
        requireView().findViewById<RippleBackground>(R.id.rippleBackgroundWear)?.stopRippleAnimation()
    }

    /**
     * Detaches from the client before leaving so that no more callbacks reach this view, while the
     * base class still decides whether back is allowed.
     */
    override fun isBackPressAllowedFromFragment(): Boolean {
        mGarminClient?.unregisterAllForEvents()
        mGarminClient?.removeListener()
        mSnackBar?.dismiss()
        return super.isBackPressAllowedFromFragment()
    }

    /**
     * Called by the adapter when a row is tapped. The loader stays up until the connected,
     * disconnected, not-supported or install-app callback hides it.
     */
    override fun pairDevice(iqDevice: IQDevice) {
        showLoader()
        lifecycleScope.launch(Dispatchers.IO) {
            mGarminClient?.connectToDevice(iqDevice.deviceIdentifier)
        }
    }

    /**
     * The client is detached first, whatever the outcome. When false, only the loader is hidden
     * and the user stays here to pick again. For example, WAITING_ROOM stores the device in the
     * service's workout and then closes the activity with an OK result.
     */
    internal fun navigateOntoNextScreen(isDeviceConnected: Boolean, pairedDevice: PairedDevice) {
        mGarminClient?.unregisterAllForEvents()
        mGarminClient?.removeListener()

        hideLoader()

        if (!isDeviceConnected) return

        when (screenOpenedFrom) {
            ScreenOpenedFrom.ONBOARDING -> {
                openDeviceDetail(pairedDevice)
            }

            ScreenOpenedFrom.DEVICE_LISTING -> {
                findNavController().popBackStack()
            }

            ScreenOpenedFrom.HOME -> {
                setResultOkAndCloseActivity()
            }

            ScreenOpenedFrom.WAITING_ROOM -> {
                navigateOntoWaitingRoom(pairedDevice)
            }

            else -> {}
        }
    }

    private fun openDeviceDetail(pairedDevice: PairedDevice) {
        val bundle = Bundle()
        // deviceAddress holds the Garmin identifier as text, as built in onDeviceConnected.
        bundle.putString("deviceAddress", pairedDevice.deviceAddress)
        bundle.putSerializable("screenOpenedFrom", screenOpenedFrom)
        findNavController().navigate(R.id.deviceDetailFragment, bundle)
    }

    /**
     * The service receives the device before the activity closes, so the waiting room can use it.
     */
    private fun navigateOntoWaitingRoom(pairedDevice: PairedDevice) {
        (activity as BaseActivity<*>).service?.setPairedDeviceInWorkout(pairedDevice)
        setResultOkAndCloseActivity()
    }

    /**
     * Client callbacks arrive off the main thread, so view work switches to Main. An empty
     * result shows the not-found message instead of the list.
     */
    override fun onDiscoverDevices(devices: ArrayList<IQDevice>) {
        lifecycleScope.launch(Dispatchers.Main) {
            adapter.setData(devices)
            stopAnimation()

            if (devices.isNullOrEmpty()) {
                requireView().findViewById<RecyclerView>(R.id.rvSearchSensor)?.hide()
                requireView().findViewById<TextView>(R.id.tvGarminSearchError)?.show()
                requireView().findViewById<TextView>(R.id.tvGarminSearchError)?.setText(R.string.text_device_not_found)
            } else {
                requireView().findViewById<TextView>(R.id.tvGarminSearchError)?.hide()
                requireView().findViewById<RecyclerView>(R.id.rvSearchSensor)?.show()
            }
        }
    }

    override fun onDiscoverDevicesError(errorMessage: String) {
        lifecycleScope.launch(Dispatchers.Main) {

            stopAnimation()
            requireView().findViewById<RecyclerView>(R.id.rvSearchSensor)?.hide()
            requireView().findViewById<TextView>(R.id.tvGarminSearchError)?.show()
            requireView().findViewById<TextView>(R.id.tvGarminSearchError)?.setText(errorMessage)
        }
    }

    override fun onInstallAppOnDevice() {
        lifecycleScope.launch(Dispatchers.Main) {
            stopAnimation()
            hideLoader()

            // Tapping OK asks the client to open the Connect IQ store so the missing app can be
            // installed.
            mSnackBar = AppLog.showSnackBar(requireContext(),
                getString(R.string.text_tribe_app_not_installed),
                R.string.text_ok,
                object : BaseView.OnErrorCallback {
                    override fun onErrorClick() {
                        mGarminClient?.downloadAppFromIQStore()
                    }
                })
        }
    }

    /**
     * Builds the saved record from the device, using the identifier as the address and
     * friendlyName-identifier as the name, so identifier 12345 with name Fenix gives
     * "Fenix-12345". A null device yields "null" in both fields. Saving runs on IO and finishes
     * before navigation switches to Main.
     */
    override fun onDeviceConnected(iqDevice: IQDevice?) {
        lifecycleScope.launch(Dispatchers.IO) {
            val pairedDevice = PairedDevice(
                iqDevice?.deviceIdentifier.toString(),
                "${iqDevice?.friendlyName}-${iqDevice?.deviceIdentifier}",
                DeviceType.GARMIN)
            viewModel?.saveDevice(pairedDevice)

            withContext(Dispatchers.Main) {
                navigateOntoNextScreen(true, pairedDevice)
            }
        }
    }

    /**
     * Heart-rate values are not used on this screen.
     */
    override fun onHeartBeatReceivedFromGarmin(value: Int) {
        // Do nothing
    }

    /**
     * The loader is hidden and the client's message is shown, but the list stays so the user can
     * tap another device.
     */
    override fun onDeviceDisconnected(errorMessage: String) {
        lifecycleScope.launch(Dispatchers.Main) {
            hideLoader()
            showToast(errorMessage)
        }
    }

    /**
     * The client found the device unusable, so the user is told and stays on the list.
     */
    override fun onDeviceNotSupported() {
        lifecycleScope.launch(Dispatchers.Main) {
            hideLoader()
            showToast(getString(R.string.text_device_not_supported))
        }
    }

    /**
     * Dismisses any install prompt so it does not remain after this view is gone.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        mSnackBar?.dismiss()
    }
}
