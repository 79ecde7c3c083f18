/*
 * Lets the user pick one of five device kinds, highlights that choice, and sends them through the
 * system permission screen before moving on to a pairing search screen or a device detail screen.
 * Every pick follows one path: onClick calls an onClickX helper, which sets deviceType and calls
 * checkPermission. onActivityResult then runs checkTargetScreen on an IO coroutine, and that calls
 * launchRespectiveFlow on the main thread. The shared state is deviceType and screenOpenedFrom.
 * The view model reaches this fragment as an observer only between onStart and onStop.
 */
package com.dranorex.fitness.ui.onboarding.devicepairing.finddevice

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.dranorex.fitness.R
import com.dranorex.fitness.base.view.BaseFragment
import com.dranorex.fitness.base.viewmodel.ViewModelProviderFactory
import com.dranorex.fitness.constant.DeviceType
import com.dranorex.fitness.data.entity.UserData
import com.dranorex.fitness.data.entity.companiondevice.PairedDevice
import com.dranorex.fitness.extention.hide
import com.dranorex.fitness.ui.onboarding.OnboardingNavigationController
import com.dranorex.fitness.ui.onboarding.devicepairing.ScreenOpenedFrom
import com.dranorex.fitness.ui.onboarding.devicepairing.devicedetail.CompanionDeviceViewModel
import com.dranorex.fitness.ui.onboarding.devicepairing.devicedetail.CompanionDeviceViewModelObserver
import com.dranorex.fitness.ui.permission.SystemPermissionActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Implements CompanionDeviceViewModelObserver so the view model can call afterAddSensorSuccess and
 * setDeviceDetail on it.
 */
class FindDeviceFragment : BaseFragment<CompanionDeviceViewModel>(), View.OnClickListener,
    CompanionDeviceViewModelObserver {

    /**
     * Stays null until attachComponent runs, and its calls use ?. so they do nothing before then.
     */
    private var onboardingNavigationController: OnboardingNavigationController? = null
    /**
     * This code is passed to SystemPermissionActivity, and onActivityResult matches on it.
     */
    private val REQ_CODE_BLUETOOTH = 1000
    // 1 sensor, 2 Wear OS, 3 Garmin, 4 Fitbit, 5 Samsung; -1 when nothing is selected
    private var deviceType = -1
    /**
     * Kept when the arguments carry no KEY_COMING_FROM. It decides whether Skip is visible, the
     * flag sent to the permission screen, whether paired devices are checked, and how the -3
     * result is handled.
     */
    private var screenOpenedFrom = ScreenOpenedFrom.ONBOARDING

    override fun getLayout(): Int {
        return R.layout.fragment_find_device
    }

    /**
     * Reads screenOpenedFrom before the view model and navigation controller are built. The cast
     * throws if the stored value is not a ScreenOpenedFrom.
     */
    override fun attachComponent() {
        super.attachComponent()

        arguments?.let {
            if (it.containsKey(KEY_COMING_FROM)) {
                screenOpenedFrom = it.getSerializable(KEY_COMING_FROM) as ScreenOpenedFrom
            }
        }

        setViewModel(
            ViewModelProvider(
                this,
                ViewModelProviderFactory()
            ).get(CompanionDeviceViewModel::class.java)
        )

        // findNavController needs this fragment to sit inside a navigation host when
        // attachComponent runs.
        onboardingNavigationController =
            OnboardingNavigationController(requireActivity(), findNavController())
    }

    /**
     * Every option and button reports to this fragment's onClick. Clearing the backgrounds here
     * means no option starts out highlighted.
     */
    override fun initView(view: View, savedInstanceState: Bundle?) {
        setToolbarVisibility(true)
        requireView().findViewById<AppCompatButton>(R.id.btnFindDeviceFindSensor)!!
            .setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvFindDeviceSkip)!!.setOnClickListener(this)
        requireView().findViewById<AppCompatTextView>(R.id.tvWearDeviceConnect)!!
            .setOnClickListener(this)
        requireView().findViewById<AppCompatTextView>(R.id.tvSensorDeviceConnect)!!
            .setOnClickListener(this)
        requireView().findViewById<AppCompatTextView>(R.id.tvSamsungDeviceConnect)!!
            .setOnClickListener(this)
        requireView().findViewById<AppCompatTextView>(R.id.tvFitbitDeviceConnect)!!
            .setOnClickListener(this)
        requireView().findViewById<AppCompatTextView>(R.id.tvGarminDeviceConnect)!!
            .setOnClickListener(this)

        setDeviceOtionsBackground()

        // Skip is offered only during onboarding.
        if (screenOpenedFrom != ScreenOpenedFrom.ONBOARDING) {
            requireView().findViewById<TextView>(R.id.tvFindDeviceSkip)!!.hide()
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            // Leaves deviceType unchanged, so the later navigation uses the last option picked, or
            // the initial -1.
            R.id.btnFindDeviceFindSensor -> {
                checkPermission()
            }

            R.id.tvFindDeviceSkip -> {
                viewModel?.updateSkipOrAddSensorStatus()
            }

            R.id.tvWearDeviceConnect -> {
                onClickAndroidWear()
            }

            R.id.tvSensorDeviceConnect -> {
                onClickSensor()
            }

            R.id.tvSamsungDeviceConnect -> {
                onClickSamsung()
            }

            R.id.tvFitbitDeviceConnect -> {
                onClickFitbit()
            }

            R.id.tvGarminDeviceConnect -> {
                onClickGarmin()
            }

            R.id.toolbar -> {
                findNavController().popBackStack()
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Attached in onStart and detached in onStop, so callbacks reach this fragment only while
        // it is started.
        viewModel?.attachObserver(this)
    }

    override fun onStop() {
        super.onStop()
        viewModel?.detachObserver()
    }

    /**
     * All five onClick helpers follow the same order: set the type, clear every highlight,
     * highlight the chosen option, then request permission. Clearing after highlighting would
     * erase the new highlight.
     */
    private fun onClickAndroidWear() {
        deviceType = DeviceType.ANDROID_WEAR
        setDeviceOtionsBackground()
        requireView().findViewById<AppCompatTextView>(R.id.tvWearDeviceConnect)!!
            .setBackgroundResource(R.drawable.background_transparent_ffffff_border_r2)
        checkPermission()
    }

    private fun onClickSamsung() {
        deviceType = DeviceType.SAMSUNG
        setDeviceOtionsBackground()
        requireView().findViewById<AppCompatTextView>(R.id.tvSamsungDeviceConnect)!!
            .setBackgroundResource(R.drawable.background_transparent_ffffff_border_r2)
        checkPermission()
    }

    private fun onClickFitbit() {
        deviceType = DeviceType.FITBIT
        setDeviceOtionsBackground()
        requireView().findViewById<AppCompatTextView>(R.id.tvFitbitDeviceConnect)!!
            .setBackgroundResource(R.drawable.background_transparent_ffffff_border_r2)
        checkPermission()
    }

    private fun onClickGarmin() {
        deviceType = DeviceType.GARMIN
        setDeviceOtionsBackground()
        requireView().findViewById<AppCompatTextView>(R.id.tvGarminDeviceConnect)!!
            .setBackgroundResource(R.drawable.background_transparent_ffffff_border_r2)
        checkPermission()
    }

    private fun onClickSensor() {
        deviceType = DeviceType.BLUETOOTH_SENSOR
        setDeviceOtionsBackground()
        requireView().findViewById<AppCompatTextView>(R.id.tvSensorDeviceConnect)!!
            .setBackgroundResource(R.drawable.background_transparent_ffffff_border_r2)
        checkPermission()
    }

    private fun setDeviceOtionsBackground() {
        // Resource 0 removes the background, which undoes any earlier highlight.
        requireView().findViewById<AppCompatTextView>(R.id.tvWearDeviceConnect)!!.setBackgroundResource(0)
        requireView().findViewById<AppCompatTextView>(R.id.tvSensorDeviceConnect)!!.setBackgroundResource(0)
        requireView().findViewById<AppCompatTextView>(R.id.tvSamsungDeviceConnect)!!.setBackgroundResource(0)
        requireView().findViewById<AppCompatTextView>(R.id.tvFitbitDeviceConnect)!!.setBackgroundResource(0)
        requireView().findViewById<AppCompatTextView>(R.id.tvGarminDeviceConnect)!!.setBackgroundResource(0)
    }

    /**
     * The view model calls this after a skip or add. Navigation is driven by the returned user
     * data, with TAG naming the source screen.
     */
    override fun afterAddSensorSuccess(userData: UserData) {
        onboardingNavigationController?.navigateToRespectiveScreens(userData, TAG)
    }

    override fun setDeviceDetail(
        pairedDevice: PairedDevice,
        pairedDevices: List<PairedDevice>?
    ) {
        TODO("Not yet implemented")
    }

    private fun checkPermission() {
        // The onboarding flag goes to the permission screen, and its result comes back through
        // onActivityResult under REQ_CODE_BLUETOOTH.
        val isOnboarding = screenOpenedFrom == ScreenOpenedFrom.ONBOARDING
        // permission type 3 is the Bluetooth request
        SystemPermissionActivity.start(
            this,
            3,
            isOnboarding,
            REQ_CODE_BLUETOOTH
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A RESULT_OK with any other request code returns without doing anything.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQ_CODE_BLUETOOTH) {
                // Runs off the main thread because checkTargetScreen suspends on getPairedDevices.
                // lifecycleScope cancels this work if the fragment is destroyed.
                lifecycleScope.launch(Dispatchers.IO) {
                    checkTargetScreen()
                }
            }
            return
        }

        // Any result code other than RESULT_OK or -3 is ignored.
        if (resultCode == -3) {
            when (screenOpenedFrom) {
                ScreenOpenedFrom.ONBOARDING -> {
                    val userData =
                        data?.getParcelableExtra<UserData>("extra_user_data")
                    // The !! throws if the result carries no "extra_user_data".
                    onboardingNavigationController?.navigateToRespectiveScreens(userData!!, TAG)
                }

                else -> {
                    // Outside onboarding, this result just goes back one screen.
                    findNavController().popBackStack()
                }
            }
        }
    }

    /**
     * Only onboarding looks at already paired devices. Example: paired devices [type 2, address A]
     * with deviceType 2 opens the detail screen with deviceAddress A, while deviceType 3 starts a
     * search flow. A null list, which happens when viewModel is null, is handled like an empty
     * one, and the first device of the matching type wins.
     */
    suspend fun checkTargetScreen() {
        if (screenOpenedFrom == ScreenOpenedFrom.ONBOARDING) {
            val pairedDevices = viewModel?.getPairedDevices()
            if (pairedDevices?.isNotEmpty() == true) {

                val device =
                    pairedDevices.firstOrNull { pairedDevice -> pairedDevice.deviceType == deviceType }

                if (device == null) {
                    launchRespectiveFlow()
                } else {
                    // Switches to the main thread because NavController and fragment navigation
                    // must run there.
                    withContext(Dispatchers.Main) {
                        val navData = Bundle()
                        navData.putString("deviceAddress", device.deviceAddress)
                        findNavController().navigate(
                            R.id.deviceDetailFragment,
                            navData
                        )
                    }
                }

            } else {
                launchRespectiveFlow()
            }
        } else {
            launchRespectiveFlow()
        }
    }

    private suspend fun launchRespectiveFlow() {
        // Called from an IO coroutine, so it switches to the main thread first. A deviceType
        // matching none of the branches leads to no navigation.
        withContext(Dispatchers.Main) {
            when (deviceType) {
                DeviceType.BLUETOOTH_SENSOR -> {
                    // The sensor search uses an action id, while the other four navigate straight
                    // to destination ids.
                    launhPairingFlow(
                        R.id.action_findDeviceFragment_to_searchSensorFragment,
                        KEY_COMING_FROM
                    )
                }

                DeviceType.ANDROID_WEAR -> {
                    launhPairingFlow(R.id.searchWearFragment, KEY_COMING_FROM)
                }

                DeviceType.FITBIT -> {
                    launhPairingFlow(R.id.searchFitbitFragment, KEY_COMING_FROM)
                }

                DeviceType.GARMIN -> {
                    launhPairingFlow(R.id.searchGarminFragment, KEY_COMING_FROM)
                }

                DeviceType.SAMSUNG -> {
                    launhPairingFlow(R.id.searchSamsungWearFragment, KEY_COMING_FROM)
                }
            }
        }
    }

    /**
     * Passes screenOpenedFrom on under the given key, so the next screen can read it the same way
     * attachComponent does here.
     */
    private fun launhPairingFlow(resId: Int, key: String) {
        val bundle = Bundle()
        bundle.putSerializable(key, screenOpenedFrom)
        findNavController().navigate(resId, bundle)
    }

    companion object {
        /**
         * Passed to the navigation controller to name this screen as the source.
         */
        val TAG: String = FindDeviceFragment::class.java.simpleName
        /**
         * Used as the argument key both when reading incoming arguments and when writing outgoing
         * ones.
         */
        const val KEY_COMING_FROM = "screenOpenedFrom"
    }
}
