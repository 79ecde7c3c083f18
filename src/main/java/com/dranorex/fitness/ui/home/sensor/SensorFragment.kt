/*
 * Lists the user's paired devices that are Bluetooth sensors, with a zero-state message when there
 * are none, and sends the user to the pairing, supported-device or device-detail screens. The add
 * button and list-item taps both open SystemPermissionActivity with a request code first. Only
 * when that screen returns RESULT_OK does onActivityResult use the code to choose the next screen.
 * deviceAddress carries the tapped device across that round trip. All navigation goes through the
 * HomeScreenTabListener that attachComponent takes from the host activity.
 */
package com.dranorex.fitness.ui.home.sensor

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.klinker.android.link_builder.Link
import com.klinker.android.link_builder.LinkBuilder
import com.dranorex.fitness.R
import com.dranorex.fitness.base.view.BaseFragment
import com.dranorex.fitness.base.viewmodel.ViewModelProviderFactory
import com.dranorex.fitness.constant.DeviceType
import com.dranorex.fitness.data.entity.companiondevice.PairedDevice
import com.dranorex.fitness.extention.hide
import com.dranorex.fitness.extention.show
import com.dranorex.fitness.ui.DevicesListAdapter
import com.dranorex.fitness.ui.home.HomeScreenTabListener
import com.dranorex.fitness.ui.onboarding.devicepairing.ScreenOpenedFrom
import com.dranorex.fitness.ui.onboarding.devicepairing.devicedetail.CompanionDeviceViewModel
import com.dranorex.fitness.ui.permission.SystemPermissionActivity

class SensorFragment : BaseFragment<CompanionDeviceViewModel>(), View.OnClickListener,
    DevicesListAdapter.ConnectedDeviceOnItemClickListener {

    /**
     * Set by onItemClick before the permission screen opens, and read by openDeviceDetail after it
     * returns; it stays empty until an item is tapped.
     */
    private var deviceAddress = ""
    companion object {
        const val TAG : String = "DeviceListFragment"
        @JvmStatic
        fun newInstance() = SensorFragment()

        /**
         * Request codes handed to the permission screen; onActivityResult maps each one back to
         * the screen it should open.
         */
        private const val REQ_CODE_ADD_NEW_DEVICE = 1000
        private const val REQ_CODE_DEVICE_DETAIL = 1001
    }

    private var mHomeActivityCallbackDispatcher: HomeScreenTabListener? = null

    override fun attachComponent() {
        super.attachComponent()
        viewModel = ViewModelProvider(
            this,
            ViewModelProviderFactory()
        )[CompanionDeviceViewModel::class.java]

        // The cast throws ClassCastException if the host activity does not implement
        // HomeScreenTabListener.
        mHomeActivityCallbackDispatcher = lifecycleActivity as HomeScreenTabListener
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        setToolbarVisibility(false)

        requireView().findViewById<AppCompatButton>(R.id.btnAddNewSensor).setOnClickListener(this)

        // Makes the supported-devices text inside tvSupprtedDevicesDevices a bold, non-underlined
        // clickable span that opens the supported-device screen.
        val listener = Link(getString(R.string.text_supported_devices))
        listener.underlined = false
        listener.bold = true
        listener.setOnClickListener {
            openSupprtedDeviceScreen()
        }

        LinkBuilder.on(requireView().findViewById<TextView>(R.id.tvSupprtedDevicesDevices))
            .addLink(
                listener
            )
            .build()

        // The observer below captures this adapter, so every emission of connectedDeviceList goes
        // to the same instance.
        val adpDevicesList = DevicesListAdapter()
        adpDevicesList.setListener(this)
        requireView().findViewById<RecyclerView>(R.id.rvPairedSensor).layoutManager =
            LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.rvPairedSensor)
            .setAdapter(adpDevicesList)
        // Observing with viewLifecycleOwner stops updates once the view is destroyed, so
        // setZeroState's requireView calls only run while a view exists.
        viewModel?.connectedDeviceList?.observe(
            viewLifecycleOwner
        ) {
            setDeviceList(
                adpDevicesList, it
            )
        }
    }

    override fun onClick(v: View) {
        val id = v.id
        if (id == R.id.btnAddNewSensor) {
            checkPermssion(REQ_CODE_ADD_NEW_DEVICE)
        }
    }

    private fun openSupprtedDeviceScreen() {
        openNavigationController(R.id.supportedDeviceFragment)
    }

    private fun setDeviceList(
        adpDevicesList: DevicesListAdapter?,
        pairedDeviceList: List<PairedDevice>?
    ) {
        // Any exception from filtering, the adapter or the zero-state update is printed and
        // swallowed rather than crashing the screen.
        try {
            // Only sensor devices (type 1) are listed here
            adpDevicesList?.addDevices(pairedDeviceList?.filter { it.deviceType == DeviceType.BLUETOOTH_SENSOR })
            setZeroState(adpDevicesList)
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    private fun setZeroState(adpDevicesList: DevicesListAdapter?) {
        // A null adapter or a null item count counts as 0, so the no-sensor message shows; any
        // positive count hides it.
        if(adpDevicesList?.itemCount?:0 <= 0){
            requireView().findViewById<TextView>(R.id.tvZeroState).setText(getString(R.string.text_no_sensor_added_yet))
            requireView().findViewById<TextView>(R.id.tvZeroState).show()
        }else{
            requireView().findViewById<TextView>(R.id.tvZeroState).hide()
        }
    }

    /**
     * Only the address is kept here; the detail screen opens later, once the permission screen
     * returns OK.
     */
    override fun onItemClick(bluetoothDevice: PairedDevice) {
        deviceAddress = bluetoothDevice.deviceAddress
        checkPermssion(REQ_CODE_DEVICE_DETAIL)
    }

    /**
     * The requestCode comes back in onActivityResult, so the fragment knows which flow to resume.
     */
    private fun checkPermssion(requestCode: Int) {
        SystemPermissionActivity.start(
            this,
            3,
            false,
            requestCode
        )
    }

    /**
     * The pairing screen gets ScreenOpenedFrom.HOME under the key "screenOpenedFrom".
     */
    private fun launhSensorPairingFlow() {
           val bundle = Bundle()
           bundle.putSerializable(
               "screenOpenedFrom",
               ScreenOpenedFrom.HOME
           )
           openNavigationController(R.id.searchSensorFragment,bundle)

        }

    private fun openDeviceDetail() {
        val bundle = Bundle()
        bundle.putString(
            "deviceAddress",
            deviceAddress
        )
        bundle.putSerializable(
            "screenOpenedFrom",
            ScreenOpenedFrom.HOME
        )
        openNavigationController(R.id.deviceDetailFragment, bundle)
    }

    /**
     * Request callbacks from activity
     */
    private fun openNavigationController(screenToOpen : Int ,bundle: Bundle? = null) {
        // Does nothing if no listener was attached.
        mHomeActivityCallbackDispatcher?.openControllerActivity(screenToOpen,bundle)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled or failed permission screen, meaning any result other than RESULT_OK, ends
        // here and nothing opens.
        if (resultCode != Activity.RESULT_OK)
            return

        // Request codes other than the two below are ignored.
        when (requestCode) {
            REQ_CODE_ADD_NEW_DEVICE -> launhSensorPairingFlow()
            REQ_CODE_DEVICE_DETAIL -> openDeviceDetail()
        }

    }

    override fun getLayout(): Int = R.layout.fragment_sensor_listing

}
