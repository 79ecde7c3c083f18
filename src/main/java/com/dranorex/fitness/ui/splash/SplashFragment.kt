/*
 * Connects the sensor client to the phone, waits one second, then checks the BODY_SENSORS
 * permission and asks for it if it is missing. Every outcome sends the resulting status to the
 * phone and finishes the host activity. Only a granted status also opens WorkoutActivity.
 * sensorClient is lateinit and is built in attachComponent, so initView and detachComponent depend
 * on that having run first.
 */
package com.dranorex.fitness.ui.splash

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.dranorex.fitness.R
import com.dranorex.fitness.sensor.SensorClient
import com.dranorex.fitness.ui.activity.WorkoutActivity
import com.dranorex.fitness.util.BaseFragment
import com.dranorex.fitness.util.SharedConstant
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class SplashFragment : BaseFragment() {

    private val PERMISSION_REQ_CODE = 100
    private var DELAY = 1000L

    lateinit var sensorClient: SensorClient

    override fun getLayout(): Int {
        return R.layout.fragment_splash
    }

    override fun attachComponent() {
        super.attachComponent()
        sensorClient = SensorClient(requireContext())
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        sensorClient.connectToSmartPhone()

        // The delayed check is tied to the fragment's lifecycleScope, so it is cancelled if the
        // fragment is destroyed within the 1000 ms.
        lifecycleScope.launch {
            delay(DELAY)
            checkPermission()
        }
    }

    /**
     * Checks for [android.Manifest.permission.BODY_SENSORS] permission
     */
    private fun checkPermission() {
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.BODY_SENSORS) == PackageManager.PERMISSION_GRANTED) {
            notifyPhoneAndNavigate(SharedConstant.SENSOR_PERMISSION_GRANTED)
        } else {
            // The answer comes back through onRequestPermissionsResult with request code 100.
            requestPermissions(arrayOf(Manifest.permission.BODY_SENSORS), PERMISSION_REQ_CODE)
        }
    }

    /**
     * Called for receiving permission status
     */
    override fun onRequestPermissionsResult(reCode: Int, prm: Array<String>, res: IntArray) {
        super.onRequestPermissionsResult(reCode, prm, res)

        if (reCode == PERMISSION_REQ_CODE) {
            // Any granted entry counts as granted. An empty result array, as returned when the
            // request is interrupted, is reported as denied.
            if (res.isNotEmpty() && res.contains(PackageManager.PERMISSION_GRANTED)) {
                notifyPhoneAndNavigate(SharedConstant.SENSOR_PERMISSION_GRANTED)
            } else {
                notifyPhoneAndNavigate(SharedConstant.SENSOR_PERMISSION_DENIED)
            }
        } else {
            // A result for any other request code is also reported as denied, which still closes
            // the activity.
            notifyPhoneAndNavigate(SharedConstant.SENSOR_PERMISSION_DENIED)
        }
    }

    /**
     * Notifies smartphone of permission status.
     */
    private fun notifyPhoneAndNavigate(permissionStatus: Int) {
        sensorClient.sendBodySensorPermissionStatusOntoSmartphone(permissionStatus)
        if (permissionStatus == SharedConstant.SENSOR_PERMISSION_GRANTED) {
            WorkoutActivity.start(requireContext())
        }
        // The activity is finished for both statuses, so the splash never stays on screen. On a
        // grant, WorkoutActivity has already been started just before this.
        activity?.finish()
    }

    /**
     * Unregisters listeners and detaches components
     */
    override fun detachComponent() {
        // The listener is unregistered before the base class detaches, while sensorClient is still
        // usable.
        sensorClient.unRegisterSensorListener()
        super.detachComponent()
    }

}
