/*
 * Shows the paired devices of one kind and starts pairing or device detail for that kind. The kind
 * arrives as an integer argument and attachComponent reads it once into deviceType. Every later
 * branch switches on it: the labels in initView, the filtering and empty state in setDeviceList,
 * and the search screen in onActivityResult. Both the add button and a list tap first open
 * SystemPermissionActivity with a request code, and navigation continues only on a RESULT_OK
 * return with that code. A tap stores the address in deviceAddress first so that openDeviceDetail
 * can pass it on.
 */
package com.dranorex.fitness.ui.onboarding.devicepairing

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.klinker.android.link_builder.Link
import com.klinker.android.link_builder.LinkBuilder
import com.dranorex.fitness.R
import com.dranorex.fitness.base.view.BaseFragment
import com.dranorex.fitness.base.viewmodel.ViewModelProviderFactory
import com.dranorex.fitness.constant.DeviceType
import com.dranorex.fitness.data.entity.companiondevice.PairedDevice
import com.dranorex.fitness.ui.DevicesListAdapter
import com.dranorex.fitness.ui.onboarding.devicepairing.devicedetail.CompanionDeviceViewModel
import com.dranorex.fitness.ui.permission.SystemPermissionActivity

class DeviceListFragment : BaseFragment<CompanionDeviceViewModel>(), View.OnClickListener, DevicesListAdapter.ConnectedDeviceOnItemClickListener {

    // 1 = heart rate sensor, 2 = Wear OS, 3 = Garmin, 4 = Fitbit, 5 = Samsung
    private var deviceType: Int = -1

    /**
     * Address of the last tapped device, kept across the permission round trip until
     * openDeviceDetail reads it; empty until an item is tapped.
     */
    private var deviceAddress: String = ""

    override fun attachComponent() {
        super.attachComponent()
        // Creates or reuses the fragment-scoped CompanionDeviceViewModel, whose
        // connectedDeviceList initView observes.
        viewModel = ViewModelProvider(this, ViewModelProviderFactory())[CompanionDeviceViewModel::class.java]

        try {
            arguments?.let {
                // getInt yields 0 when the key is absent, replacing the -1 initial value;
                // newInstance and DeviceListFragmentArgs both write under this same key.
                deviceType = it.getInt(KEY_DEVICE_TYPE, 0)
            }
        } catch (ex: Exception) {

        }
    }

    override fun getLayout() = R.layout.fragment_device_listing

    override fun initView(view: View, savedInstanceState: Bundle?) {
        setToolbarVisibility(true)
        // Sets the title, icon, paired-list label and button text for the current kind; the heart
        // rate sensor branch sets no icon.
        when(deviceType){
            DeviceType.ANDROID_WEAR -> setAndroidWearInfo()
            DeviceType.BLUETOOTH_SENSOR -> setSensorInfo()
            DeviceType.GARMIN -> setGarminDeviceInfo()
            DeviceType.FITBIT -> setFitbitDeviceInfo()
            DeviceType.SAMSUNG -> setSamsungWearInfo()
        }
        requireView().findViewById<AppCompatButton>(R.id.btnAddNewSensorDeviceListScreen)!!.setOnClickListener(this)

        // Link matches the supported-devices string inside the TextView text, so that substring,
        // bold and not underlined, becomes the tappable part opening the supported devices screen.
        val link = Link(getString(R.string.text_supported_devices))
        link.setUnderlined(false)
        link.setBold(true)
        link.setOnClickListener {
            openSupprtedDeviceScreen()
        }
        LinkBuilder.on(requireView().findViewById<TextView>(R.id.tvSupprtedDevicesDeviceListScreen)!!).addLink(link).build()

        // One adapter serves this view, and each emission of connectedDeviceList is handed to it
        // through setDeviceList.
        val devicesListAdapter = DevicesListAdapter()
        devicesListAdapter.setListener(this)
        requireView().findViewById<RecyclerView>(R.id.rvPairedSensor)!!.layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.rvPairedSensor)!!.adapter = devicesListAdapter
        // Observing with viewLifecycleOwner stops updates once the view is destroyed, so the
        // requireView calls inside setDeviceList run only while a view exists.
        viewModel?.connectedDeviceList?.observe(viewLifecycleOwner, Observer {
            setDeviceList(devicesListAdapter, it)
        })


    }

    override fun onClick(v: View) {
        when(v.id){
            // Adding a device first goes through the permission screen; onActivityResult resumes
            // with REQ_CODE_ADD_NEW_DEVICE.
            R.id.btnAddNewSensorDeviceListScreen -> checkPermssion(REQ_CODE_ADD_NEW_DEVICE)
            R.id.toolbarImgBack -> findNavController().navigateUp()
        }
    }

    private fun openSupprtedDeviceScreen() {
        findNavController().navigate(R.id.supportedDeviceFragment)
    }

    private fun setSensorInfo(){
        requireView().findViewById<TextView>(R.id.tvLabelDeviceListScreen)!!.text = getString(R.string.text_heart_rate_sensors)
        requireView().findViewById<TextView>(R.id.tvLabelPairedDeviceListScreen)!!.text = getString(R.string.text_paired_sensors)
        requireView().findViewById<AppCompatButton>(R.id.btnAddNewSensorDeviceListScreen)!!.text = getString(R.string.text_add_new_sensor)
    }

    private fun setAndroidWearInfo(){
        requireView().findViewById<TextView>(R.id.tvLabelDeviceListScreen)!!.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_android_wear,0,0,0)
        requireView().findViewById<TextView>(R.id.tvLabelDeviceListScreen)!!.text = getString(R.string.text_wear_os)
        requireView().findViewById<TextView>(R.id.tvLabelPairedDeviceListScreen)!!.text = getString(R.string.text_paired_devices)
        requireView().findViewById<AppCompatButton>(R.id.btnAddNewSensorDeviceListScreen)!!.text = getString(R.string.text_add_new_device)
    }

    private fun setSamsungWearInfo(){
        requireView().findViewById<TextView>(R.id.tvLabelDeviceListScreen)!!.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_tizen_more,0,0,0)
        requireView().findViewById<TextView>(R.id.tvLabelDeviceListScreen)!!.text = getString(R.string.text_tizen_wear_os)
        requireView().findViewById<TextView>(R.id.tvLabelPairedDeviceListScreen)!!.text = getString(R.string.text_paired_devices)
        requireView().findViewById<AppCompatButton>(R.id.btnAddNewSensorDeviceListScreen)!!.text = getString(R.string.text_add_new_device)
    }

    private fun setFitbitDeviceInfo(){
        requireView().findViewById<TextView>(R.id.tvLabelDeviceListScreen)!!.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_fitbit_icon_more,0,0,0)
        requireView().findViewById<TextView>(R.id.tvLabelDeviceListScreen)!!.text = getString(R.string.text_fitbit)
        requireView().findViewById<TextView>(R.id.tvLabelPairedDeviceListScreen)!!.text = getString(R.string.text_paired_devices)
        requireView().findViewById<AppCompatButton>(R.id.btnAddNewSensorDeviceListScreen)!!.text = getString(R.string.text_add_new_device)
    }

    private fun setGarminDeviceInfo(){
        requireView().findViewById<TextView>(R.id.tvLabelDeviceListScreen)!!.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_garmin_small,0,0,0)
        requireView().findViewById<TextView>(R.id.tvLabelDeviceListScreen)!!.text = getString(R.string.text_garmin)
        requireView().findViewById<TextView>(R.id.tvLabelPairedDeviceListScreen)!!.text = getString(R.string.text_paired_devices)
        requireView().findViewById<AppCompatButton>(R.id.btnAddNewSensorDeviceListScreen)!!.text = getString(R.string.text_add_new_device)
    }

    /**
     * Passes only devices whose deviceType equals this screen's kind, then sets the empty state
     * from the adapter's item count; with three paired devices of which two match, two are passed,
     * and if the adapter then reports two items a watch-type screen hides the add button and
     * zero-state text. A null list passes null.
     */
    private fun setDeviceList(adapter: DevicesListAdapter, deviceList: List<PairedDevice>?){
        try{
            adapter.addDevices(deviceList?.filter {
                it.deviceType == deviceType
            })
            // Every kind except the Bluetooth sensor shares the watch rules.
            when(deviceType){
                DeviceType.ANDROID_WEAR -> setZeroStateForWearDevice(adapter)
                DeviceType.BLUETOOTH_SENSOR -> setZeroStateForBluetoothSensor(adapter)
                DeviceType.GARMIN -> setZeroStateForWearDevice(adapter)
                DeviceType.FITBIT -> setZeroStateForWearDevice(adapter)
                DeviceType.SAMSUNG -> setZeroStateForWearDevice(adapter)
            }
        }catch (e: Exception){
            // Exceptions from the adapter or view lookups are printed instead of reaching the
            // observer.
            e.printStackTrace()
        }

    }

    /**
     * With at least one item, both the add button and the zero-state text are hidden, so no
     * further device can be added from here; with none, both are shown and the text says no watch
     * is added.
     */
    private fun setZeroStateForWearDevice(adapter: DevicesListAdapter){
        if(adapter.itemCount > 0){
            requireView().findViewById<AppCompatButton>(R.id.btnAddNewSensorDeviceListScreen)!!.visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tvZeroState)!!.visibility = View.GONE
        }else{
            requireView().findViewById<TextView>(R.id.tvZeroState)!!.text = getString(R.string.text_no_watch_added_yet)
            requireView().findViewById<AppCompatButton>(R.id.btnAddNewSensorDeviceListScreen)!!.visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tvZeroState)!!.visibility = View.VISIBLE
        }
    }

    private fun setZeroStateForBluetoothSensor(adapter: DevicesListAdapter){
        // The zero-state text shows while the list is empty and hides otherwise.
        if(adapter.itemCount <= 0) {
            requireView().findViewById<TextView>(R.id.tvZeroState)!!.text = getString(R.string.text_no_sensor_added_yet)
            requireView().findViewById<TextView>(R.id.tvZeroState)!!.visibility = View.VISIBLE
        } else {
            requireView().findViewById<TextView>(R.id.tvZeroState)!!.visibility = View.GONE
        }
        // The button stays visible whatever the count, unlike on watch kinds.
        requireView().findViewById<AppCompatButton>(R.id.btnAddNewSensorDeviceListScreen)!!.visibility = View.VISIBLE
    }

    override fun onItemClick(bluetoothDevice: PairedDevice) {
        // Stored before the permission round trip, because onActivityResult receives only the
        // request code, not the tapped device.
        deviceAddress = bluetoothDevice.deviceAddress
        checkPermssion(REQ_CODE_DEVICE_DETAIL)
    }

    private fun checkPermssion(requestCode: Int){
        // Starts the permission screen for a result; requestCode comes back to onActivityResult,
        // which picks pairing or detail from it.
        SystemPermissionActivity.start(this, 3, false, requestCode)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled or failed permission screen ends the flow without navigation.
        if(resultCode != Activity.RESULT_OK) return
        if(requestCode == REQ_CODE_ADD_NEW_DEVICE){
            // Each kind opens its own search screen, and all of them receive DEVICE_LISTING under
            // the screenOpenedFrom key.
            when(deviceType){
                DeviceType.ANDROID_WEAR -> launhPairingFlow(R.id.searchWearFragment, "screenOpenedFrom")
                DeviceType.BLUETOOTH_SENSOR -> launhPairingFlow(R.id.searchSensorFragment, "screenOpenedFrom")
                DeviceType.GARMIN -> launhPairingFlow(R.id.searchGarminFragment, "screenOpenedFrom")
                DeviceType.FITBIT -> launhPairingFlow(R.id.searchFitbitFragment, "screenOpenedFrom")
                DeviceType.SAMSUNG -> launhPairingFlow(R.id.searchSamsungWearFragment, "screenOpenedFrom")
            }

        }else if(requestCode == REQ_CODE_DEVICE_DETAIL){
            openDeviceDetail()
        }
    }

    /**
     * Enum values are Serializable, which is why putSerializable accepts the origin value.
     */
    private fun launhPairingFlow(navDodeId: Int, key: String){
        val bundle = Bundle()
        bundle.putSerializable(key, ScreenOpenedFrom.DEVICE_LISTING)
        findNavController().navigate(navDodeId, bundle)
    }

    /**
     * Passes the stored address and the origin to the detail screen; this runs only after an item
     * tap with REQ_CODE_DEVICE_DETAIL.
     */
    private fun openDeviceDetail(){
        val bundle = Bundle()
        bundle.putString("deviceAddress", deviceAddress)
        bundle.putSerializable("screenOpenedFrom", ScreenOpenedFrom.DEVICE_LISTING)
        findNavController().navigate(R.id.deviceDetailFragment, bundle)
    }

    companion object{
        const val KEY_DEVICE_TYPE = "deviceType"
        const val TAG = "DeviceListFragment"
        @JvmStatic
        fun newInstance(deviceType: Int) = DeviceListFragment().apply {
            this.arguments = Bundle().apply {
                this.putInt(KEY_DEVICE_TYPE, deviceType)
            }
        }

        /**
         * Distinct codes let onActivityResult tell which action the permission screen was opened
         * for.
         */
        private const val REQ_CODE_ADD_NEW_DEVICE = 1000
        private const val REQ_CODE_DEVICE_DETAIL = 1001
    }
}
