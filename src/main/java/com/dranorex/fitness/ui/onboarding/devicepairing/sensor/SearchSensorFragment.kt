/*
 * Scans over Bluetooth LE for devices that advertise the heart rate service, lists them, and pairs
 * with the one the user taps. attachComponent fetches the view model, the LE scanner and the
 * origin argument. initView then waits for the first emission of the view model's connected-device
 * list, hands it to devicesLiveData, and only then starts the scan and the dots animation. Scan
 * results flow through devicesLiveData into the adapter. A tap calls pairDevice, whose
 * connection-state observer routes to a screen chosen by screenOpenedFrom. onDestroyView stops the
 * scan.
 */
package com.dranorex.fitness.ui.onboarding.devicepairing.sensor

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.bluetooth.le.BluetoothLeScanner
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.Context
import android.os.Bundle
import android.os.ParcelUuid
import android.view.View
import android.widget.TextView

import androidx.lifecycle.LiveData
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
import com.dranorex.fitness.companionDevices.DeviceConnectionState
import com.dranorex.fitness.companionDevices.gatt.GattAttributes
import com.dranorex.fitness.constant.DeviceType
import com.dranorex.fitness.data.entity.companiondevice.PairedDevice
import com.dranorex.fitness.libs.pulseview.RippleBackground
import com.dranorex.fitness.ui.BandsAdapter
import com.dranorex.fitness.ui.onboarding.devicepairing.ScreenOpenedFrom
import com.dranorex.fitness.ui.onboarding.devicepairing.devicedetail.CompanionDeviceViewModel

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SearchSensorFragment : BaseFragment<CompanionDeviceViewModel>(), View.OnClickListener,
    BandsAdapter.SearchedDeviceClickListener {
    /**
     * After 20000 ms (20 s), the no-compatible-device text appears if the list is still empty.
     */
    private val NO_DEVICE_FOUND_TEXT_TIME: Long = 20000
    /**
     * Each animation step waits 500 ms, so the four states "", ".", "..", "..." repeat every 2 s.
     */
    private val SEARCH_ANIMATION_FREQ: Long = 500
    private lateinit var adapter: BandsAdapter
    private var dotCount = 0
    private var screenOpenedFrom = ScreenOpenedFrom.ONBOARDING
    /**
     * Receives each scanned device, and is given the already-connected device list before scanning
     * starts.
     */
    private val devicesLiveData: SearchedDeviceLiveData = SearchedDeviceLiveData()
    /**
     * Stays unassigned when the manager has no adapter or scanner; startScanning checks
     * isInitialized, and onDestroyView relies on its try/catch.
     */
    private lateinit var bluetoothLeScanner: BluetoothLeScanner
    /**
     * Blocks a second connection request while one is pending; only the connection-state observer
     * in pairDevice clears it.
     */
    private var isPairingInProgress = false
    /**
     * The observer and its LiveData are both held so the observer can remove itself after its
     * first emission.
     */
    private var observer: Observer<List<PairedDevice>>? = null
    private var liveData: LiveData<List<PairedDevice>>? = null

    companion object {
        const val KEY_COMING_FROM = "screenOpenedFrom"
    }

    /**
     * scan call back for scanning devices
     */
    private val scanCallback: ScanCallback = object : ScanCallback() {
        // Forwards each result's device, and prints any exception instead of letting it escape the
        // callback.
        override fun onScanResult(callbackType: Int, result: ScanResult?) {
            super.onScanResult(callbackType, result)
            try {
                result?.device?.let { bluetoothDevice ->
                    devicesLiveData.addDevice(bluetoothDevice)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // A failed scan goes through the same empty-list check as the timeout; errorCode is not
        // used.
        override fun onScanFailed(errorCode: Int) {
            super.onScanFailed(errorCode)
            showNocompatibleDeviceFoundText()
        }
    }

    override fun attachComponent() {
        super.attachComponent()
        viewModel = ViewModelProvider(
            this,
            ViewModelProviderFactory()
        ).get(CompanionDeviceViewModel::class.java)
        val bluetoothManager =
            requireContext().getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
        // Assigns only when both the adapter and its scanner are non-null.
        bluetoothManager.adapter?.bluetoothLeScanner?.let { bluetoothLeScanner = it }

        arguments?.let {
            if (it.containsKey(KEY_COMING_FROM)) {
                // Overrides the ONBOARDING default only when the argument is present.
                screenOpenedFrom = it.getSerializable(KEY_COMING_FROM) as ScreenOpenedFrom
            }
        }
    }

    override fun getLayout(): Int {
        return R.layout.fragment_search_sensor
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        setToolbarVisibility(true)
        adapter = BandsAdapter()
        adapter.setListener(this)
        requireView().findViewById<RecyclerView>(R.id.rvSearchSensor)!!.layoutManager =
            LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.rvSearchSensor)!!.adapter = adapter


        // Every list update replaces the adapter data and shows the list again, undoing the
        // empty-state text.
        devicesLiveData.observe(viewLifecycleOwner, object : Observer<ArrayList<BluetoothDevice>> {
            override fun onChanged(t: ArrayList<BluetoothDevice>) {
                adapter.setData(t)
                requireView().findViewById<RecyclerView>(R.id.rvSearchSensor)!!.visibility =
                    View.VISIBLE
                requireView().findViewById<TextView>(R.id.tvNoCompatibleDevice_SearchSensor)!!.visibility =
                    View.GONE
            }
        })

        // One-shot: on its first emission it unregisters itself, so the scan starts once with that
        // snapshot of paired devices.
        observer = Observer { list ->
            try {
                liveData?.removeObserver(observer!!)
                devicesLiveData.pairedDeviceList = list
                startScanningAndAnimation()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        liveData = viewModel?.connectedDeviceList
        // Observed with the fragment itself as lifecycle owner, not viewLifecycleOwner.
        liveData?.observe(this, observer!!)
    }

    /**
     * Any click handled here disconnects the GATT helper and returns to the previous screen.
     */
    override fun onClick(v: View?) {
        disconnectSensor()
        findNavController().popBackStack()
    }

    /**
     * start scanning and animation on the view
     */
    private fun startScanningAndAnimation() {
        // startScanning finishes before startAnimation, which never returns; both end when
        // lifecycleScope is cancelled.
        lifecycleScope.launch {
            startScanning()
            startAnimation()
        }

        // Runs in its own coroutine so the timeout counts down while the animation loops.
        lifecycleScope.launch {
            delay(NO_DEVICE_FOUND_TEXT_TIME)
            showNocompatibleDeviceFoundText()
        }
    }


    /**
     * update the searching dots periodically, rescheduling itself after each step
     */
    suspend fun startAnimation() {
        // Each pass waits, updates the text and calls itself again, looping until the coroutine is
        // cancelled.
        delay(SEARCH_ANIMATION_FREQ)
        setSearchingText()
        startAnimation()
    }

    /**
     * set animation on textview 'searching...'
     */
    private fun setSearchingText() {
        try {
            // dotCount cycles 0→1→2→3→0; at 3 it shows "..." and resets, so the next step shows an
            // empty string.
            val dot = when (dotCount) {
                1 -> "."
                2 -> ".."
                3 -> "..."
                else -> {
                    ""
                }
            }
            requireView().findViewById<TextView>(R.id.tv3Dot)!!.text = dot

            if (dotCount == 3) {
                dotCount = 0
            } else {
                dotCount++
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * start scanning for devices
     */
    suspend fun startScanning() {
        // The ripple starts on the launching coroutine's thread, before the scan setup moves to
        // Dispatchers.Default.
        requireView().findViewById<RippleBackground>(R.id.rippleBackground)!!
            .startRippleAnimation()
        withContext(Dispatchers.Default) {
            val scanSettings = ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                .setReportDelay(0)
                .build()
            // Only devices advertising this service UUID pass the scan filter; a report delay of 0
            // delivers each result straight to onScanResult instead of batching.
            val serviceUuid: ParcelUuid = ParcelUuid(GattAttributes.HEART_RATE_SERVICE_UUID)
            val scanFilters = listOf(
                ScanFilter.Builder()
                    .setServiceUuid(serviceUuid)
                    .build()
            )
            // Skipped without notice when no scanner was obtained; the 20 s timeout then shows the
            // empty-state text.
            if (::bluetoothLeScanner.isInitialized) bluetoothLeScanner.startScan(
                scanFilters,
                scanSettings,
                scanCallback
            )
        }
    }


    /**
     * if no device found show this text on view
     */
    private fun showNocompatibleDeviceFoundText() {
        try {
            // The empty state appears only when the adapter holds no items; if any device was
            // found, the list stays visible.
            if (adapter.itemCount <= 0) {
                requireView().findViewById<RecyclerView>(R.id.rvSearchSensor)!!.visibility =
                    View.GONE
                requireView().findViewById<TextView>(R.id.tvNoCompatibleDevice_SearchSensor)!!.visibility =
                    View.VISIBLE
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * callback for pairing device
     * @param bluetoothDevice bluetoothDevice to be paired
     */
    override fun pairDevice(bluetoothDevice: BluetoothDevice) {
        // A tap while pairing is pending is ignored; otherwise the connection-state observer is
        // registered before the connect request is sent.
        if (isPairingInProgress) {
            return
        } else {
            (lifecycleActivity as BaseActivity<*>).service?.gattHelper?.getConnectedDeviceLiveData()?.observe(
                viewLifecycleOwner,
                Observer { data ->
                    hideLoader()
                    // Cleared before routing, so a failed attempt lets the user tap another
                    // device.
                    isPairingInProgress = false
                    navigateOntoNextScreen(
                        data,
                        PairedDevice(
                            bluetoothDevice.address,
                            bluetoothDevice.name,
                            DeviceType.BLUETOOTH_SENSOR
                        )
                    )
                }
            )
        }

        // The loader and flag are set before connectWithSensor; both are undone when the
        // connection LiveData emits.
        showLoader()
        isPairingInProgress = true
        (lifecycleActivity as BaseActivity<*>).service?.gattHelper?.connectWithSensor(
            bluetoothDevice.address,
            false
        )
    }


    /**
     * navigate onto next screen according to where we came from
     * @param data  DeviceConnectionState
     * @param pairedDevice paired Device
     */
    private fun navigateOntoNextScreen(
        data: DeviceConnectionState?,
        pairedDevice: PairedDevice
    ) {
        // A null state is ignored; the observer has already hidden the loader and cleared the
        // flag.
        data ?: return
        if (!data.isConnected) {
            // Failure only shows the state's error message, and the user stays on the list.
            showToast(data.errorMessage!!)
        } else {
            // The sensor is disconnected after a successful pairing, and then each origin gets its
            // own exit: detail screen, back, or an OK result to the activity.
            disconnectSensor()
            when (screenOpenedFrom) {
                ScreenOpenedFrom.ONBOARDING -> openDeviceDetail(pairedDevice)
                ScreenOpenedFrom.DEVICE_LISTING -> findNavController().popBackStack()
                ScreenOpenedFrom.HOME -> setResultOkAndCloseActivity()
                ScreenOpenedFrom.WAITING_ROOM -> navigateOntoWaitingRoom(pairedDevice)
            }
        }
    }

    /**
     * save the data and set result
     * @param pairedDevice
     */
    private fun navigateOntoWaitingRoom(pairedDevice: PairedDevice) {
        (lifecycleActivity as BaseActivity<*>).service?.setPairedDeviceInWorkout(pairedDevice)
        // The device is stored in the service's workout before the activity closes with an OK
        // result.
        setResultOkAndCloseActivity()
    }

    /**
     * open device detail screen
     * @param pairedDevice paired Device
     */
    private fun openDeviceDetail(pairedDevice: PairedDevice) {
        // The detail screen receives the device address and the same origin value under
        // KEY_COMING_FROM.
        val bundle =
            Bundle().apply {
                putString("deviceAddress", pairedDevice.deviceAddress)
                putSerializable(KEY_COMING_FROM, screenOpenedFrom)
            }
        findNavController().navigate(
            R.id.deviceDetailFragment,
            bundle
        )
    }

    /**
     * disconnect the sensor from app
     */
    private fun disconnectSensor() {
        // The as? cast turns the call into a no-op outside a BaseActivity, and any exception from
        // disconnect is swallowed.
        try {
            (lifecycleActivity as? BaseActivity<*>)?.service?.gattHelper?.disconnect()
        } catch (e: Exception) {

        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        try {
            // If the scanner was never assigned, reading it throws, and the empty catch absorbs
            // that.
            bluetoothLeScanner.stopScan(scanCallback)
        } catch (e: Exception) {
        }
    }
}
