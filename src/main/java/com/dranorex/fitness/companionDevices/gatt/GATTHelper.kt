/*
 * Connects to a Bluetooth LE heart-rate sensor by address and streams its readings to LiveData and
 * an optional workout listener. connectWithSensor connects at once when the system already lists
 * the device as GATT-connected, and otherwise starts a filtered low-latency scan, with an optional
 * timeout, that connects as soon as that address is seen. When GATT reports connected, the device
 * is saved to the repository, success is posted and services are discovered. The heart-rate
 * measurement characteristic is then subscribed or read, and each value is decoded and posted.
 * Scan failure, timeout or disconnect all post a failed state and stop scanning.
 */
package com.dranorex.fitness.companionDevices.gatt

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.bluetooth.le.BluetoothLeScanner
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.Context
import android.os.Handler
import android.os.ParcelUuid
import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.dranorex.fitness.constant.DeviceType
import com.dranorex.fitness.companionDevices.CompanionDeviceToWorkoutListener
import com.dranorex.fitness.companionDevices.DeviceConnectionState
import com.dranorex.fitness.data.entity.companiondevice.PairedDevice
import com.dranorex.fitness.repository.onboarding.companiondevice.CompanionDevicesRepository
import java.util.UUID

class GATTHelper(
    private var context: Context,
    private var repository: CompanionDevicesRepository
) {

    /**
     * Parsed once and compared against each characteristic's uuid, so values from other
     * characteristics are ignored.
     */
    private val HEART_RATE_MEASUREMENT_CHARACTERSTIC_UUID = UUID.fromString(GattAttributes.HEART_RATE_MEASUREMENT_CHARACTERSTIC)

    /**
     * Both stay null until their getters are called; until then posts are skipped through the safe
     * calls.
     */
    private var heartRateLiveDate: MutableLiveData<Int>? = null
    private var deviceConnectedLive: MutableLiveData<DeviceConnectionState>? = null

    private var listener: CompanionDeviceToWorkoutListener? = null

    companion object {
        /**
         * Written to mConnectionState as a connection attempt starts and as the GATT callback
         * reports changes.
         */
        private const val STATE_DISCONNECTED = 0
        private const val STATE_CONNECTING = 1
        private const val STATE_CONNECTED = 2

        private const val TAG = "GATTHelper"
    }

    private var mBluetoothManager: BluetoothManager? = null
    private var mBluetoothAdapter: BluetoothAdapter? = null
    private var bluetoothLeScanner: BluetoothLeScanner? = null
    private var mBluetoothGatt: BluetoothGatt? = null

    private var scanCallback: ScanCallback? = null
    private var mConnectionState = STATE_DISCONNECTED
    /**
     * The no-argument Handler binds to the looper of the thread constructing this helper, so the
     * scan timeout runs there.
     */
    private val handler: Handler = Handler()
    private var runnable: Runnable? = null
    /**
     * In milliseconds, so a scan with a timeout gives up after 20 seconds.
     */
    private var scanAndConnectTimeoutTime: Long = 20000

    init {
        mBluetoothManager = context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
    }

    /**
     * Each call creates a new LiveData and replaces the field, so only the most recently returned
     * instance receives later heart rates.
     */
    fun getHeartRateLiveData(): MutableLiveData<Int> {
        heartRateLiveDate = MutableLiveData()
        return heartRateLiveDate!!
    }

    fun getConnectedDeviceLiveData(): MutableLiveData<DeviceConnectionState> {
        deviceConnectedLive = MutableLiveData()
        return deviceConnectedLive!!
    }

    //manually connect with a new device
    fun connectWithSensor(deviceAddress: String, applyTimeout: Boolean) {
        // Devices already connected over GATT can be reached without scanning; any other address
        // goes through a scan.
        val connectedDevices = mBluetoothManager?.getConnectedDevices(BluetoothProfile.GATT)
        if (!connectedDevices.isNullOrEmpty()) {
            val foundDevice = connectedDevices.find { it.address == deviceAddress }
            if (foundDevice != null) {
                connect(deviceAddress)
                return
            } else {
                scanAndConnect(deviceAddress, applyTimeout)
            }
        } else {
            scanAndConnect(deviceAddress, applyTimeout)
        }
    }

    /**
     * connect to the device with the given address
     * */
    private fun connect(deviceAddress: String) {
        //disconnect previous connected device
        if (mBluetoothGatt != null) {
            // Closing the previous connection first keeps at most one BluetoothGatt held in
            // mBluetoothGatt.
            disconnect()
        }

        connectWithNewDevice(deviceAddress)
    }

    private fun scanAndConnect(deviceAddress: String, applyTimeout: Boolean) {
        // The adapter and scanner are fetched lazily and cached for later scans.
        if (mBluetoothAdapter == null) {
            mBluetoothAdapter = mBluetoothManager!!.adapter
        }

        if (bluetoothLeScanner == null) {
            bluetoothLeScanner = mBluetoothAdapter?.bluetoothLeScanner
        }

        // The scanner is null when Bluetooth is off, which is reported as a failed connection.
        if (bluetoothLeScanner == null) {
            sendConnectionErrorResponse()
            return
        }

        // Stops any earlier scan and cancels its timeout before scanCallback is replaced;
        // afterwards the old callback could no longer be passed to stopScan.
        stopScanning()

        val scanSettingsBuilder = ScanSettings.Builder()
        scanSettingsBuilder.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
        // A report delay of 0 delivers each result as soon as it arrives instead of batching
        // results.
        scanSettingsBuilder.setReportDelay(0)

        // A result must advertise the heart-rate service and also match the requested address.
        val filterBuilder = ScanFilter.Builder()
        filterBuilder.setServiceUuid(ParcelUuid(GattAttributes.HEART_RATE_SERVICE_UUID))

        filterBuilder.setDeviceAddress(deviceAddress)

        scanCallback = object : ScanCallback() {
            override fun onScanResult(callbackType: Int, result: ScanResult?) {
                super.onScanResult(callbackType, result)

                try {
                    // A null result is treated as a failure, which also stops the scan.
                    if (result == null || result.device == null) {
                        sendConnectionErrorResponse()
                    } else {
                        val device: BluetoothDevice? = result.device
                        // Scanning stops before connecting, so later results cannot start a second
                        // connection and the pending timeout is cancelled.
                        if (device != null && device.address == deviceAddress) {
                            stopScanning()
                            connect(device.address)
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    sendConnectionErrorResponse()
                }
            }

            override fun onScanFailed(errorCode: Int) {
                super.onScanFailed(errorCode)
                sendConnectionErrorResponse()
            }
        }

        bluetoothLeScanner?.startScan(
            listOf(filterBuilder.build()),
            scanSettingsBuilder.build(), scanCallback
        )


        // Unless stopScanning removes it first, the runnable reports failure after 20 seconds,
        // which also stops the scan; without a timeout the scan runs until a match or a scan
        // failure.
        if (applyTimeout) {
            runnable = Runnable {
                sendConnectionErrorResponse()
            }

            handler.postDelayed(runnable!!, scanAndConnectTimeoutTime)
        }
    }

    /**
     * Safe to call repeatedly: each step checks for null and catches its own exception, so a
     * failed stopScan still lets the timeout be cancelled.
     */
    fun stopScanning() {
        try {
            if (bluetoothLeScanner != null && scanCallback != null) {
                bluetoothLeScanner!!.stopScan(scanCallback)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        try {
            if (runnable != null) {
                handler.removeCallbacks(runnable!!)
                runnable = null
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Every failure goes through here with the same message, whatever the cause, and scanning
     * always stops.
     */
    private fun sendConnectionErrorResponse() {
        val state = DeviceConnectionState(false, "It seems your sensor is not nearby")
        deviceConnectedLive?.postValue(state)
        stopScanning()
        listener?.onDeviceConnectionStatus(state)
    }

    private fun connectWithNewDevice(deviceAddress: String) {
        if (mBluetoothAdapter == null) {
            mBluetoothAdapter = mBluetoothManager!!.adapter
        }

        val device: BluetoothDevice? = mBluetoothAdapter!!.getRemoteDevice(deviceAddress)
        if (device == null) {
            sendConnectionErrorResponse()
            return
        }
        //connect
        mBluetoothGatt = device.connectGatt(context, true, mGattCallback)
        // connectGatt above is called with autoConnect set to true, so the stack connects whenever
        // the device becomes available; the attempt then waits for onConnectionStateChange.
        Log.d(TAG, "Trying to create a new connection.")
        mConnectionState = STATE_CONNECTING
    }


    // Implements callback methods for GATT events that the app cares about.  For example,
    // connection change and services discovered.
    private val mGattCallback: BluetoothGattCallback = object : BluetoothGattCallback() {
        // The status argument is not checked; only the connected and disconnected states act, and
        // intermediate states are ignored.
        override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
            Log.i(TAG, "onConnectionStateChange")
            when (newState) {
                BluetoothProfile.STATE_CONNECTED -> {
                    Log.i(
                        TAG,
                        "Connected to GATT server."
                    )
                    // Attempts to discover services after successful connection.
                    mConnectionState = STATE_CONNECTED
                    onDeviceConnected()
                }
                BluetoothProfile.STATE_DISCONNECTED -> {
                    mConnectionState = STATE_DISCONNECTED
                    sendConnectionErrorResponse()
                }
            }
        }

        // Subscription happens only after a successful discovery, because the characteristic
        // objects come from the discovered services.
        override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                connectToDeviceServices()
            } else {
                Log.w(TAG, "onServicesDiscovered received: $status")
            }
        }

        // Covers the one-time read used when the characteristic cannot notify.
        override fun onCharacteristicRead(
            gatt: BluetoothGatt,
            characteristic: BluetoothGattCharacteristic,
            status: Int
        ) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                updateHeartRateLiveData(characteristic)
            }
        }


        // Each notification from a subscribed characteristic arrives here.
        override fun onCharacteristicChanged(
            gatt: BluetoothGatt,
            characteristic: BluetoothGattCharacteristic
        ) {
            updateHeartRateLiveData(characteristic)
        }
    }

    /**
     * discoverServices is asynchronous and its result arrives in onServicesDiscovered, so saving
     * the device and posting success run before any heart rate is available.
     */
    private fun onDeviceConnected() {
        mBluetoothGatt!!.discoverServices()

        val connectedDevice = PairedDevice(
            mBluetoothGatt!!.device.address,
            mBluetoothGatt!!.device.name,
            DeviceType.BLUETOOTH_SENSOR
        )
        repository.saveDevice(connectedDevice)

        val state = DeviceConnectionState(true, "")
        deviceConnectedLive?.postValue(state)
        listener?.onDeviceConnectionStatus(state)
    }

    private fun connectToDeviceServices() {
        // Every discovered service is checked, and any that exposes the heart-rate measurement
        // characteristic is handled.
        getSupportedGattServices().forEach { gattService ->
            val characteristic =
                gattService?.getCharacteristic(HEART_RATE_MEASUREMENT_CHARACTERSTIC_UUID)
            characteristic?.let {
                val charaProp = characteristic.properties
                // Notifications are subscribed only when the characteristic declares
                // PROPERTY_NOTIFY; otherwise only a single read below delivers a value.
                if (charaProp and BluetoothGattCharacteristic.PROPERTY_NOTIFY > 0) {
                    // Subscribe to updates when the characteristic supports notifications.
                    setCharacteristicNotification(characteristic, true)
                } else {
                    readCharacteristic(characteristic)
                }
            }
        }

    }

    /**
     * Follows the Heart Rate Measurement layout: bit 0 of the flags byte at offset 0 selects the
     * width of the value at offset 1.
     */
    private fun updateHeartRateLiveData(characteristic: BluetoothGattCharacteristic) {
        if (HEART_RATE_MEASUREMENT_CHARACTERSTIC_UUID != characteristic.uuid) {
            return
        }

        var format = -1
        // For example, bytes 0x00 0x48 decode as UINT8 72 bpm, while 0x01 0x2C 0x01 decode as
        // little-endian UINT16 300.
        if (characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0) and 0x1 != 0) {
            format = BluetoothGattCharacteristic.FORMAT_UINT16
        } else {
            format = BluetoothGattCharacteristic.FORMAT_UINT8
        }

        val heartRate = characteristic.getIntValue(format, 1)
        heartRateLiveDate?.postValue(heartRate)

        if (listener != null) {
            listener?.onHeartBeatReceived(heartRate)
        }
    }

    /**
     * Does nothing once disconnect has cleared mBluetoothGatt; the value arrives later in
     * onCharacteristicRead.
     */
    private fun readCharacteristic(characteristic: BluetoothGattCharacteristic) {
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            Log.w(TAG, "BluetoothAdapter not initialized")
            return
        }
        mBluetoothGatt!!.readCharacteristic(characteristic)
    }

    @SuppressLint("MissingPermission")
    private fun setCharacteristicNotification(
        characteristic: BluetoothGattCharacteristic,
        enabled: Boolean
    ) {
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            return
        }
        mBluetoothGatt!!.setCharacteristicNotification(characteristic, enabled)

        // This is specific to Heart Rate Measurement.
        if (HEART_RATE_MEASUREMENT_CHARACTERSTIC_UUID == characteristic.uuid) {
            // Enabling notification locally is not enough: writing ENABLE_NOTIFICATION_VALUE to
            // the client configuration descriptor makes the sensor actually send updates.
            val descriptor = characteristic.getDescriptor(
                UUID.fromString(
                    GattAttributes.CLIENT_CHARACTERISTIC_CONFIG
                )
            )
            descriptor.value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
            mBluetoothGatt!!.writeDescriptor(descriptor)
        }
    }

    private fun getSupportedGattServices(): List<BluetoothGattService> {
        // Returns an empty list before a connection exists or after disconnect, so
        // connectToDeviceServices then does nothing.
        return mBluetoothGatt?.services ?: return emptyList()
    }

    /**
     * Clearing mBluetoothGatt turns the read, notification and service helpers into no-ops until
     * the next connect.
     */
    fun disconnect() {
        close()
        mBluetoothGatt?.disconnect()
        mBluetoothGatt = null
    }

    /**
     * After using a given BLE device, the app must call this method to ensure resources are
     * released properly.
     */
    private fun close() {
        mBluetoothGatt?.close()
    }

    /**
     * Only one listener is held; setting another replaces it, and connection states and heart
     * rates go to it alongside the LiveData.
     */
    fun setHeartBeatListenerForWorkout(listener: CompanionDeviceToWorkoutListener) {
        this.listener = listener
    }

    fun removeHeartBeatListenerForWorkout() {
        this.listener = null
    }
}
