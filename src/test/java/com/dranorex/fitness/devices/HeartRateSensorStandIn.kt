package com.dranorex.fitness.devices

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import java.util.UUID
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import org.robolectric.Shadows.shadowOf

/**
 * Stands in for a Bluetooth LE heart-rate sensor (a chest strap), driven by the test through
 * Robolectric's radio: it advertises the Heart Rate service (0x180D) to the LE scanner, accepts a
 * GATT connection, offers the Heart Rate Measurement characteristic (notify only, with its client
 * configuration descriptor) and notifies the measurements the test gives it. Its GATT callbacks run
 * on its own thread, as the stack's binder thread delivers them on a phone.
 */
class HeartRateSensorStandIn(val address: String, val name: String) {

    val device: BluetoothDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address)
    private val measurement = BluetoothGattCharacteristic(
        uuid("2a37"), BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0
    ).apply {
        addDescriptor(BluetoothGattDescriptor(uuid("2902"), BluetoothGattDescriptor.PERMISSION_WRITE))
    }
    private val gatts = java.util.concurrent.CopyOnWriteArrayList<BluetoothGatt>()
    private val radio = Executors.newSingleThreadScheduledExecutor()

    init {
        shadowOf(device).setName(name)
        shadowOf(device).setGattConnectionInterceptor { gatt ->
            shadowOf(gatt).addDiscoverableService(
                BluetoothGattService(uuid("180d"), BluetoothGattService.SERVICE_TYPE_PRIMARY).apply { addCharacteristic(measurement) }
            )
            gatts.add(gatt)
            // the link comes up a little after connectGatt has returned, as over the air
            radio.schedule({ shadowOf(gatt).notifyConnection(address) }, 100, TimeUnit.MILLISECONDS)
        }
    }

    /** Puts one advertisement (service 0x180D and the name) before the phone's LE scanner. */
    fun advertise() {
        val nameBytes = name.toByteArray()
        val record = byteArrayOf(3, 0x03, 0x0D, 0x18, (nameBytes.size + 1).toByte(), 0x09) + nameBytes
        shadowOf(BluetoothAdapter.getDefaultAdapter().bluetoothLeScanner)
            .addScanResult(ScanResult(device, ScanRecord.parseFromBytes(record), -50, System.nanoTime()))
    }

    /** A connection the phone has opened, not closed, and whose services it has discovered. */
    val isLinked get() = gatts.any { !shadowOf(it).isClosed && it.services.isNotEmpty() }

    /** Notifies one Heart Rate Measurement: flags byte (bit 0 set = 16-bit value), then the value. */
    fun notifyHeartRate(bpm: Int, sixteenBit: Boolean = false) {
        val value = if (sixteenBit) byteArrayOf(1, (bpm and 0xff).toByte(), (bpm shr 8).toByte())
        else byteArrayOf(0, bpm.toByte())
        radio.submit {
            for (gatt in gatts) {
                if (shadowOf(gatt).isClosed) continue
                measurement.value = value
                shadowOf(gatt).gattCallback.onCharacteristicChanged(gatt, measurement, value)
            }
        }.get()
    }

    private fun uuid(short: String) = UUID.fromString("0000$short-0000-1000-8000-00805f9b34fb")
}
