package com.dranorex.fitness.ui.onboarding.devicepairing.devicedetail

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.garmin.android.connectiq.IQDevice
import com.dranorex.fitness.R
import com.dranorex.fitness.base.view.BaseActivity
import com.dranorex.fitness.base.view.BaseFragment
import com.dranorex.fitness.base.viewmodel.ViewModelProviderFactory
import com.dranorex.fitness.companionDevices.ProviderService
import com.dranorex.fitness.companionDevices.garmin.GarminClient
import com.dranorex.fitness.constant.DeviceType
import com.dranorex.fitness.data.entity.UserData
import com.dranorex.fitness.data.entity.companiondevice.PairedDevice
import com.dranorex.fitness.extention.hide
import com.dranorex.fitness.extention.show
import com.dranorex.fitness.ui.onboarding.OnboardingNavigationController
import com.dranorex.fitness.ui.onboarding.devicepairing.ScreenOpenedFrom
import com.dranorex.fitness.utill.AppLog
import com.dranorex.fitness.utill.Utility
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Fragment that shows one stored companion device with its live heart rate, connects to it by
 * device type, and lets the user forget it or, during onboarding, continue to the next screen.
 */
class DeviceDetailFragment : BaseFragment<CompanionDeviceViewModel>(), View.OnClickListener,
    GarminClient.GarminClientListener,
    CompanionDeviceViewModelObserver {

    companion object {
        /**
         * Passed to navigateToRespectiveScreens in afterAddSensorSuccess to identify this screen
         * as the source of the navigation.
         */
        val TAG = DeviceDetailFragment::class.java.simpleName
        /**
         * Argument key for the address used to look up the device; a missing or empty value closes
         * the screen in initView.
         */
        const val KEY_DEVICE_ADDRESS = "deviceAddress"
        /**
         * Argument key for a serialized ScreenOpenedFrom value that controls the continue button
         * and how goBack leaves the screen.
         */
        const val KEY_COMING_FROM = "screenOpenedFrom"
    }

    /**
     * Stays null until the view model calls setDeviceDetail; while null, deleteDevice returns
     * early and disconnectDevices matches no branch.
     */
    var pairedDevice: PairedDevice? = null
    private lateinit var onboardingNavigationController: OnboardingNavigationController
    /**
     * Stays ONBOARDING unless the arguments say otherwise, so the continue button shows and goBack
     * pops the back stack by default.
     */
    private var screenOpenedFrom: ScreenOpenedFrom = ScreenOpenedFrom.ONBOARDING

    override fun attachComponent() {
        super.attachComponent()
        viewModel = ViewModelProvider(this, ViewModelProviderFactory())[CompanionDeviceViewModel::class.java]
        onboardingNavigationController =
            OnboardingNavigationController(requireActivity() as Activity, findNavController())
        // The entry is read only when the key is present, and it must hold a ScreenOpenedFrom,
        // since the cast would fail on any other type.
        if (arguments != null && arguments!!.containsKey(KEY_COMING_FROM)) {
            screenOpenedFrom = arguments!!.getSerializable(KEY_COMING_FROM) as ScreenOpenedFrom
        }
        // Registers this fragment so the view model can call back into setDeviceDetail and
        // afterAddSensorSuccess.
        viewModel?.attachObserver(this)
    }

    override fun getLayout(): Int = R.layout.fragment_device_detail

    override fun initView(view: View, savedInstanceState: Bundle?) {
        setToolbarVisibility(true)
        requireView().findViewById<AppCompatButton>(R.id.btnContinueSensorDetail)!!.setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvForgetSensorDetail)!!.setOnClickListener(this)
        // Both a missing argument and an empty string leave the screen at once, so fetchDevice is
        // never called with a blank address.
        val deviceAddress = arguments?.getString(KEY_DEVICE_ADDRESS, "")
        if (deviceAddress.isNullOrEmpty()) {
            findNavController().navigateUp()
            return
        }
        // The loaded device comes back asynchronously through setDeviceDetail, which fills the
        // view and starts the connection.
        viewModel?.fetchDevice(deviceAddress)
        // Only the onboarding flow can continue from here; from any other entry point the user can
        // only forget the device or go back.
        when (screenOpenedFrom) {
            ScreenOpenedFrom.ONBOARDING ->
                requireView().findViewById<AppCompatButton>(R.id.btnContinueSensorDetail)!!.show()
            else ->
                requireView().findViewById<AppCompatButton>(R.id.btnContinueSensorDetail)!!.hide()
        }
    }

    /**
     * Dispatches on the clicked view's id; views with any other id are ignored.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.tvForgetSensorDetail -> deleteDevice()
            // The view model updates the skip/add status and then reports through
            // afterAddSensorSuccess, which does the navigation.
            R.id.btnContinueSensorDetail -> viewModel?.updateSkipOrAddSensorStatus()
            R.id.ivBackToolbar -> goBack()
        }
    }

    override fun setDeviceDetail(pairedDevice: PairedDevice, pairedDevices: List<PairedDevice>?) {
        // The navigation controller keeps the full list of paired devices for use when it later
        // picks the next screen.
        onboardingNavigationController.pairedDevices = pairedDevices
        this.pairedDevice = pairedDevice
        val deviceName = Utility.getDeviceName(pairedDevice)
        requireView().findViewById<AppCompatTextView>(R.id.tvSensorName)!!.text = deviceName
        requireView().findViewById<TextView>(R.id.tvDeviceNameSensorDetail)!!.text = deviceName
        // Shows "NA" until the first positive reading reaches displayHeartRate.
        requireView().findViewById<TextView>(R.id.tvHeartRateSensorDetail)!!.text = "NA"
        when (pairedDevice.deviceType) {
            DeviceType.BLUETOOTH_SENSOR -> connectToSensor()
            DeviceType.ANDROID_WEAR -> connectToAndroidWearDevice()
            DeviceType.SAMSUNG -> connectToSamsungWearDevice()
            DeviceType.FITBIT -> connectToFitbit(pairedDevice)
            DeviceType.GARMIN -> connectToGarmin(pairedDevice)
        }
    }

    /**
     * Disconnects the device's client first, then removes the stored record on the IO dispatcher,
     * and only after that returns on the main thread, so the screen closes only once the delete
     * call has returned.
     */
    private fun deleteDevice() {
        val service = (getLifecycleActivity() as BaseActivity<*>).service
        if (pairedDevice == null) return
        when (pairedDevice!!.deviceType) {
            DeviceType.BLUETOOTH_SENSOR -> disconnectSensor(service)
            DeviceType.ANDROID_WEAR -> disconnectAndroidWear(service)
            DeviceType.FITBIT -> disconnectFitbit(service)
            DeviceType.GARMIN -> disconnectGarmin(service)
        }
        // Runs in lifecycleScope, so the delete and the navigation are cancelled if the fragment's
        // lifecycle ends first.
        lifecycleScope.launch(Dispatchers.IO) {
            viewModel?.deleteDevice(pairedDevice!!.deviceAddress)
            withContext(Dispatchers.Main) {
                goBack()
            }
        }
    }

    /**
     * When opened from HOME, the hosting activity is finished with an OK result; every other
     * origin just pops this fragment.
     */
    fun goBack() {
        when (screenOpenedFrom) {
            ScreenOpenedFrom.HOME -> setResultOkAndCloseActivity()
            else -> findNavController().popBackStack()
        }
    }

    /**
     * Starts observing the GATT helper's heart rate with this fragment as lifecycle owner, then
     * schedules the connection.
     */
    private fun connectToSensor() {
        val service = (getLifecycleActivity() as BaseActivity<*>).service
        val gattHelper = service?.gattHelper

        gattHelper?.let {
            it.getHeartRateLiveData()?.observe(this, Observer { data ->
                displayHeartRate(data)
            })
        }

        // Wait before connecting to the sensor
        lifecycleScope.launch(Dispatchers.IO) {
            // Suspends for 5000 ms (five seconds) without blocking a thread; pairedDevice is read
            // again afterwards, so if it is null by then no connection is made.
            delay(5000)
            withContext(Dispatchers.Main) {
                pairedDevice?.let {
                    gattHelper?.connectWithSensor(it.deviceAddress, true)
                }
            }
        }
    }

    /**
     * Adds a message listener to the wear client, which disconnectAndroidWear removes later, and
     * shows each heart rate it reports.
     */
    private fun connectToAndroidWearDevice() {
        requireView().findViewById<TextView>(R.id.tvForgetSensorDetail)!!.setText(R.string.text_forget_device)
        val service = (getLifecycleActivity() as BaseActivity<*>).service
        service?.androidWearClient?.addMessageListener()
        service?.androidWearClient?.getHeartRateLiveData()?.observe(this, Observer { value ->
            displayHeartRate(value)
        })
    }

    private fun connectToSamsungWearDevice() {
        requireView().findViewById<TextView>(R.id.tvForgetSensorDetail)!!.setText(R.string.text_forget_device)
        val service = (getLifecycleActivity() as BaseActivity<*>).service
        val samsungClient = service?.samsungClient
        samsungClient?.connect()
        samsungClient?.samsungDeviceHeartBeatData?.observe(this, Observer { value ->
            try {
                // The value goes through Double and rounding, so a reading of 72.6 is shown as 73;
                // if any step throws, it is logged and the display keeps its old text.
                val hr = value.toDouble().roundToInt()
                displayHeartRate(hr)
                AppLog.e("SamsungClient", "recieverd")
            } catch (e: Exception) {
                e.printStackTrace()
                AppLog.e("SamsungClient", "recieverd error")
            }
        })
    }

    /**
     * Starts the Fitbit server and shows only events whose deviceId matches this device's address;
     * an event with a null heartBeat throws inside the try and is dropped.
     */
    private fun connectToFitbit(pairedDevice: PairedDevice) {
        requireView().findViewById<TextView>(R.id.tvForgetSensorDetail)!!.setText(R.string.text_forget_device)
        val service = (getLifecycleActivity() as BaseActivity<*>).service
        service?.fitbitClient?.startServer()
        service?.fitbitClient?.fitbitEventLiveData?.observe(this, Observer { event ->
            try {
                if (event.deviceId == pairedDevice.deviceAddress) {
                    displayHeartRate(event.heartBeat!!)
                }
            } catch (e: Exception) {
            }
        })
    }

    private fun connectToGarmin(pairedDevice: PairedDevice) {
        requireView().findViewById<TextView>(R.id.tvForgetSensorDetail)!!.setText(R.string.text_forget_device)
        val service = (getLifecycleActivity() as BaseActivity<*>).service
        service?.garminClient?.setListener(this@DeviceDetailFragment)
        // The stored address must be a decimal number string here, because toLong throws
        // otherwise; readings then arrive through onHeartBeatReceivedFromGarmin.
        service?.garminClient?.connectToDevice(pairedDevice.deviceAddress.toLong())
    }

    /**
     * Of the Garmin listener callbacks, only onHeartBeatReceivedFromGarmin does anything in this
     * fragment.
     */
    override fun onDeviceConnected(iqDevice: IQDevice?) {
    }

    override fun onDeviceDisconnected(errorMessage: String) {
    }

    override fun onDeviceNotSupported() {
    }

    override fun onInstallAppOnDevice() {
    }

    override fun onDiscoverDevices(devices: ArrayList<IQDevice>) {
    }

    override fun onDiscoverDevicesError(errorMessage: String) {
    }

    override fun onHeartBeatReceivedFromGarmin(value: Int) {
        displayHeartRate(value)
    }

    /**
     * Zero and negative readings are skipped, so the label keeps its previous value or "NA".
     */
    private fun displayHeartRate(value: Int) {
        if (value > 0)
            requireView().findViewById<TextView>(R.id.tvHeartRateSensorDetail)!!.text = value.toString()
    }

    override fun afterAddSensorSuccess(userData: UserData) {
        // The controller picks the next onboarding screen from the returned user data and the
        // paired devices set in setDeviceDetail.
        onboardingNavigationController.navigateToRespectiveScreens(userData, TAG)
    }

    /**
     * Uses two separate try blocks, so a failing disconnect still lets stopScanning run.
     */
    private fun disconnectSensor(service: ProviderService?) {
        try {
            service?.gattHelper?.disconnect()
        } catch (e: Exception) {
        }
        try {
            service?.gattHelper?.stopScanning()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun disconnectAndroidWear(service: ProviderService?) {
        try {
            service?.androidWearClient?.removeMessageListener()
        } catch (e: Exception) {
        }
    }

    private fun disconnectFitbit(service: ProviderService?) {
        try {
            service?.fitbitClient?.stopServer()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun disconnectGarmin(service: ProviderService?) {
        try {
            // Unregisters Garmin events before detaching this fragment as listener; one try covers
            // both calls, so a failure in the first skips the second.
            service?.garminClient?.unregisterAllForEvents()
            service?.garminClient?.removeListener()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Uses the same type-to-disconnect mapping as deleteDevice, but keeps the stored record; it is
     * used when the view is torn down.
     */
    private fun disconnectDevices() {
        val service = (getLifecycleActivity() as BaseActivity<*>).service
        when (pairedDevice?.deviceType) {
            DeviceType.BLUETOOTH_SENSOR -> disconnectSensor(service)
            DeviceType.ANDROID_WEAR -> disconnectAndroidWear(service)
            DeviceType.FITBIT -> disconnectFitbit(service)
            DeviceType.GARMIN -> disconnectGarmin(service)
        }
    }

    override fun onDestroyView() {
        // Releases the device client before the base class tears down the view.
        disconnectDevices()
        super.onDestroyView()
    }

    override fun detachComponent() {
        // Detaches from the view model before the base class detaches, so no view-model callbacks
        // reach this fragment afterwards.
        viewModel?.detachObserver()
        super.detachComponent()
    }
}
