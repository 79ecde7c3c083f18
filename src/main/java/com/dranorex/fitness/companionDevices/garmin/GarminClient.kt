/*
 * Wraps the Garmin Connect IQ SDK to find a watch, connect to it, check the companion watch app
 * and receive heart-rate messages from it. The constructor starts the SDK. connectToDevice
 * registers for device status events. onDeviceStatusChanged then requests app info, and
 * onApplicationInfoReceived registers for app events, so onMessageReceived can forward heart
 * rates. connectedDevice is shared state: connect and every status change overwrite it, and app
 * registration uses it. Every outcome, including errors as plain messages, goes to the single
 * optional GarminClientListener, and nothing is reported when none is set.
 */
package com.dranorex.fitness.companionDevices.garmin

import android.content.Context
import com.garmin.android.connectiq.ConnectIQ
import com.garmin.android.connectiq.ConnectIQ.ConnectIQListener
import com.garmin.android.connectiq.ConnectIQ.IQApplicationEventListener
import com.garmin.android.connectiq.ConnectIQ.IQApplicationInfoListener
import com.garmin.android.connectiq.ConnectIQ.IQConnectType
import com.garmin.android.connectiq.ConnectIQ.IQDeviceEventListener
import com.garmin.android.connectiq.ConnectIQ.IQSendMessageListener
import com.garmin.android.connectiq.IQApp
import com.garmin.android.connectiq.IQDevice
import com.garmin.android.connectiq.IQDevice.IQDeviceStatus
import com.garmin.android.connectiq.exception.InvalidStateException
import com.garmin.android.connectiq.exception.ServiceUnavailableException
import com.dranorex.fitness.data.entity.companiondevice.PairedDevice
import com.dranorex.fitness.utill.AppLog

class GarminClient(context: Context) : ConnectIQListener,
    IQDeviceEventListener, IQApplicationEventListener, IQApplicationInfoListener,
    IQSendMessageListener {
    /**
     * Stays null until the SDK answers; it becomes true on onSdkReady and false on an init error
     * or shutdown.
     */
    private var isSdkInitialised: Boolean? = null
    private var mListener: GarminClientListener? = null
    private var connectIQ: ConnectIQ
    private var context: Context
    /**
     * Used as the watch app ID for the store page, the app-info lookup and building an IQApp when
     * the status is UNKNOWN.
     */
    private var MY_APPLICATION_ID: String = "YOUR_CONNECT_IQ_APP_ID"
    /**
     * The latest app info. It is replaced by a fresh IQApp on UNKNOWN status and cleared when the
     * app is not installed.
     */
    private var watchApp: IQApp? = null
    /**
     * The device that app events are registered on; connectToDevice sets it and each status
     * callback overwrites it.
     */
    private var connectedDevice: IQDevice? = null

    init {
        this.context = context
        //initialise sdk
        connectIQ = ConnectIQ.getInstance(this.context, IQConnectType.WIRELESS)
        try {
            // The outcome arrives asynchronously in onSdkReady or onInitializeError. An exception
            // here is only printed, so construction still succeeds.
            connectIQ.initialize(this.context, false, this)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    fun setListener(listener: GarminClientListener?) {
        mListener = listener
    }

    fun removeListener() {
        mListener = null
    }

    /**
     * Lists the SDK's known devices minus those already paired, matching
     * PairedDevice.deviceAddress against the identifier as a string (for example, identifier 12345
     * matches "12345"). A null list keeps every device. If all devices are paired, the listener
     * gets an empty list rather than an error.
     */
    fun discoverDevices(pairedDevices: List<PairedDevice>?) {
        try {
            var knownDevices = connectIQ.knownDevices
            if (knownDevices == null || knownDevices.isEmpty()) {
                mListener?.onDiscoverDevicesError("Device not found.")
            } else {
                //filter out already added devices
                var filteredList = arrayListOf<IQDevice>()
                for (knownDevice in knownDevices) {
                    val paired =
                        pairedDevices?.firstOrNull { it.deviceAddress == knownDevice.deviceIdentifier.toString() }
                    if (null == paired) {
                        filteredList.add(knownDevice)
                    }
                }
                mListener?.onDiscoverDevices(filteredList)
            }
        } catch (e: InvalidStateException) {
            e.printStackTrace()
            mListener?.onDiscoverDevicesError("Could not connect with Garmin Connect Mobile app.")
        } catch (ex: ServiceUnavailableException) {
            ex.printStackTrace()
            mListener?.onDiscoverDevicesError("Could not connect with Garmin Connect Mobile app.")
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            mListener?.onDiscoverDevicesError("Could not connect with Garmin Connect Mobile app.")
        }
    }

    /**
     * Searches only the currently connected devices and accepts CONNECTED or UNKNOWN status. A
     * missing device or any other status is reported as out of range. Success is not reported
     * here: it follows from the status callback and then the app-info callback.
     */
    fun connectToDevice(deviceAddress: Long) {
        try {
            var connectedDevices = connectIQ.connectedDevices
            if (connectedDevices == null || connectedDevices.isEmpty()) {
                mListener?.onDeviceDisconnected("Device is not in range.")
            } else {
                val device = connectedDevices.find { it.deviceIdentifier == deviceAddress }
                // && binds tighter than ||, so this reads as (non-null and CONNECTED) or (non-null
                // and UNKNOWN).
                if (device != null && device.status == IQDeviceStatus.CONNECTED || (device != null && device.status == IQDeviceStatus.UNKNOWN)) {
                    connectedDevice = device
                    //register to receive device status events
                    connectIQ.unregisterForDeviceEvents(device)
                    connectIQ.registerForDeviceEvents(device, this)
                } else {
                    mListener?.onDeviceDisconnected("Device is not in range.")
                }
            }
        } catch (e: Exception) {
            // Any failure while looking up or registering is reported as a disconnection that
            // names the watch app.
            mListener?.onDeviceDisconnected("Make sure Tribe app is running on watch.")
        }
    }

    fun downloadAppFromIQStore() {
        connectIQ.openStore(MY_APPLICATION_ID)
    }

    /**
     * Exceptions are ignored, so this can be called whatever the SDK state is.
     */
    fun unregisterAllForEvents() {
        try {
            connectIQ.unregisterAllForEvents()
        } catch (e: Exception) {

        }
    }

    fun closeGarminSdk() {
        try {
            unregisterAllForEvents()
            // Events are unregistered before the SDK shuts down; onSdkShutDown then clears
            // isSdkInitialised.
            connectIQ.shutdown(context)
        } catch (e: Exception) {

        }
    }


    //----------------------------- ConnectIQListener------------------------------------------------

    override fun onSdkReady() {
        AppLog.e("===Garmin", "sdk initialised")
        isSdkInitialised = true
    }

    override fun onInitializeError(error: ConnectIQ.IQSdkErrorStatus?) {
        isSdkInitialised = false
        AppLog.e("===Garmin", "sdk initialisation error" + error?.name)
    }

    override fun onSdkShutDown() {
        AppLog.e("===Garmin", "sdk shutdown")
        isSdkInitialised = false
    }

    //----------------------------- IQApplicationInfoListener------------------------------------------------
    override fun onApplicationInfoReceived(app: IQApp?) {
        // Handles each app status. Null or an unlisted status means the device is not supported.
        // INSTALLED registers for app events on connectedDevice and reports connected.
        // NOT_INSTALLED asks for installation. UNKNOWN registers using an IQApp built from the app
        // ID and still reports connected.
        AppLog.e("===Garmin", "onApplicationInfoReceived===" + app?.status)
        watchApp = app
        if (app == null) {
            mListener?.onDeviceNotSupported()
        } else if (app.status == IQApp.IQAppStatus.INSTALLED) {
            //register to receive events from connect iq app
            connectIQ?.registerForAppEvents(connectedDevice, app, this)
            mListener?.onDeviceConnected(connectedDevice)
        } else if (app.status == IQApp.IQAppStatus.NOT_INSTALLED) {
            mListener?.onInstallAppOnDevice()
        } else if (app.status == IQApp.IQAppStatus.UNKNOWN) {
            //register to receive events from connect iq app
            watchApp = IQApp(MY_APPLICATION_ID)
            connectIQ?.registerForAppEvents(connectedDevice, watchApp, this)
            mListener?.onDeviceConnected(connectedDevice)
        } else {
            mListener?.onDeviceNotSupported()
        }
    }

    override fun onApplicationNotInstalled(msg: String?) {
        AppLog.e("===Garmin", "onApplicationNotInstalled===" + msg)
        watchApp = null
        mListener?.onInstallAppOnDevice()
    }

    //----------------------------- IQDeviceEventListener------------------------------------------------
    override fun onDeviceStatusChanged(device: IQDevice?, newStatus: IQDeviceStatus?) {
        // The device is stored even when it has dropped, and CONNECTED or UNKNOWN triggers the
        // app-info lookup answered in onApplicationInfoReceived.
        AppLog.e("===Garmin", "onDeviceStatusChanged===" + newStatus?.name)
        connectedDevice = device

        if (newStatus != null && newStatus == IQDeviceStatus.CONNECTED || (newStatus != null && newStatus == IQDeviceStatus.UNKNOWN)) {
            connectIQ?.getApplicationInfo(MY_APPLICATION_ID, device, this)
        } else {
            mListener?.onDeviceDisconnected("Device is not in range.")
        }
    }


    //----------------------------- IQApplicationEventListener------------------------------------------------

    override fun onMessageReceived(
        device: IQDevice?,
        app: IQApp?,
        messageList: MutableList<Any>?,
        messageStatus: ConnectIQ.IQMessageStatus?
    ) {
        // Reads only the first message as a map and ignores maps holding "check_workout_status".
        // Otherwise it casts "heartbeat" to Double and truncates it, so 72.9 becomes 72. A
        // non-map, or a missing or non-Double value, throws and is only printed, with no listener
        // call.
        messageList?.let {
            if (it.isNotEmpty()) {
                try {
                    val map = it[0] as Map<*, *>
                    if (!map.containsKey("check_workout_status")) {
                        val heartBeat = map["heartbeat"] as Double
                        mListener?.onHeartBeatReceivedFromGarmin(heartBeat.toInt())
                    }
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
            }
        }
    }



    //----------------------------- IQSendMessageListener------------------------------------------------
    override fun onMessageStatus(
        device: IQDevice?,
        app: IQApp?,
        status: ConnectIQ.IQMessageStatus?
    ) {
        // Send results are only logged, and no listener is told.
        AppLog.e("===Garmin", "messageSendStatus==" + status?.name)
    }


    /**
     * Receives every result of discovery, connection, the app check and incoming heart-rate
     * messages; errors arrive as readable strings.
     */
    interface GarminClientListener {
        fun onDeviceConnected(iqDevice: IQDevice?)
        fun onInstallAppOnDevice()
        fun onDiscoverDevices(devices: ArrayList<IQDevice>)
        fun onDeviceNotSupported()
        fun onDiscoverDevicesError(errorMessage: String)
        fun onHeartBeatReceivedFromGarmin(value: Int)
        fun onDeviceDisconnected(errorMessage: String)
    }
}
