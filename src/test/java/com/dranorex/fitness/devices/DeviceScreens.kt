package com.dranorex.fitness.devices

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.view.View
import android.widget.TextView
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.dranorex.fitness.Host
import com.dranorex.fitness.R
import com.dranorex.fitness.companionDevices.ProviderService
import com.google.android.gms.wearable.DataLayerStandIn
import com.samsung.android.sdk.accessory.SAWatchStandIn
import com.dranorex.fitness.StubBackend
import com.dranorex.fitness.data.db.AppDatabase
import com.dranorex.fitness.data.entity.UserData
import com.dranorex.fitness.data.entity.companiondevice.PairedDevice
import com.dranorex.fitness.idleUntil
import com.dranorex.fitness.logIn
import com.dranorex.fitness.nextStarted
import com.dranorex.fitness.onIo
import com.dranorex.fitness.onboarding.Screens
import com.dranorex.fitness.ui.ControllerActivity
import com.dranorex.fitness.ui.SplashActivity
import com.dranorex.fitness.ui.permission.SystemPermissionActivity
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** What the device tests do as the member and the host: sign in, open screens, pass the permission screen. */
object DeviceScreens {

    val app get() = RuntimeEnvironment.getApplication()

    /**
     * The backend back to its seed (and with it an empty database), no watch on the data layer or in
     * Samsung range, and ProviderService run for the screens that bind it.
     */
    fun freshStart(): ProviderService {
        StubBackend.startFresh()
        DataLayerStandIn.reset()
        SAWatchStandIn.bringInRange(null)
        return Host.runProviderService()
    }

    /** Signs sam in through the app's login call; with [sensorAdded] false the backend first forgets the sensor step. */
    fun storeMember(sensorAdded: Boolean = true): UserData {
        if (!sensorAdded) Screens.post("v1/member/update-profile", logIn("sam@example.com").access_token, "sensor_added" to "false")
        return com.dranorex.fitness.storeMember("sam@example.com")
    }

    fun <T> db(block: AppDatabase.() -> T): T = onIo { AppDatabase.getInstance(app).block() }

    fun pairedDevices(): List<PairedDevice> = db { kotlinx.coroutines.runBlocking { paiderDevicesDao.getAllPairedDeviceslist() } }

    /** The search screens save a paired device on IO and go on to its detail without waiting for the save. */
    fun savedDevices(): List<PairedDevice> {
        idleUntil { pairedDevices().isNotEmpty() }
        return pairedDevices()
    }

    /** The launcher, then the onboarding host it opens. */
    fun launchOnboarding(): ControllerActivity {
        Robolectric.buildActivity(SplashActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).setup()
        return Robolectric.buildActivity(ControllerActivity::class.java, nextStarted(ControllerActivity::class.java)).setup().get()
    }

    fun nav(activity: ControllerActivity): NavController =
        (activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController

    fun reach(activity: ControllerActivity, destination: Int) =
        idleUntil { nav(activity).currentDestination?.id == destination }

    fun click(activity: Activity, id: Int) {
        idleUntil { activity.findViewById<View>(id)?.isShown == true }
        activity.findViewById<View>(id).performClick()
    }

    fun showsText(activity: Activity, id: Int, text: String) =
        idleUntil { activity.findViewById<TextView>(id)?.text?.toString() == text }

    /** Location granted and the radio on, as the member would do on the permission screen; returns it to its caller. */
    fun passPermissionScreen(caller: Activity) {
        idleUntil { shadowOf(caller).peekNextStartedActivityForResult() != null }
        val request = shadowOf(caller).nextStartedActivityForResult
        assertEquals(SystemPermissionActivity::class.java.name, request.intent.component!!.className)
        assertEquals(SystemPermissionActivity.BLUETOOTH, request.intent.getIntExtra("extra_permission_type", -1))
        passRadioChecks()
        val screen = Robolectric.buildActivity(SystemPermissionActivity::class.java, request.intent).setup().get()
        idleUntil { screen.isFinishing }
        shadowOf(app).clearNextStartedActivities()
        shadowOf(caller).receiveResult(request.intent, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
    }

    fun passRadioChecks() {
        shadowOf(app).grantPermissions(
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT
        )
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
    }

    /** Waits for a shown view with this text (any case) anywhere in the window. */
    fun viewWithText(activity: Activity, text: String): View {
        fun find(v: View): View? {
            if (!v.isShown) return null
            if (v is TextView && v.text.toString().equals(text, ignoreCase = true)) return v
            if (v is android.view.ViewGroup) for (i in 0 until v.childCount) find(v.getChildAt(i))?.let { return it }
            return null
        }
        var found: View? = null
        idleUntil { found = find(activity.window.decorView); found != null }
        return found!!
    }

    /** Taps "add" on the first device a search screen lists. */
    fun addFirstFound(activity: Activity) {
        val list = activity.findViewById<RecyclerView>(R.id.rvSearchSensor)
        idleUntil { list.isShown && list.adapter!!.itemCount > 0 && list.childCount > 0 }
        list.getChildAt(0).findViewById<View>(R.id.tvAddSensor).performClick()
    }

    /** Closes the Fitbit watch's side and the phone's server, and waits until the server's port is free for the next test. */
    fun closeFitbitLink(service: ProviderService, watch: FitbitWatchStandIn) {
        watch.close()
        service.fitbitClient.stopServer()
        idleUntil { runCatching { java.net.Socket("127.0.0.1", 9090).close() }.isFailure }
    }

    fun heartRateShown(activity: Activity, bpm: Int) = showsText(activity, R.id.tvHeartRateSensorDetail, bpm.toString())
}
