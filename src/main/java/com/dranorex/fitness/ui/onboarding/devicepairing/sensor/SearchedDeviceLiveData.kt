/*
 * Holds the Bluetooth devices found during a sensor search, skipping devices whose address appears
 * in pairedDeviceList and addresses already seen.
 */
package com.dranorex.fitness.ui.onboarding.devicepairing.sensor

import android.bluetooth.BluetoothDevice
import com.dranorex.fitness.data.BaseLiveData
import com.dranorex.fitness.data.entity.companiondevice.PairedDevice

class SearchedDeviceLiveData : BaseLiveData<ArrayList<BluetoothDevice>>() {

  /**
   * Must be set before scanning starts for already-paired devices to be excluded; null or empty
   * excludes nothing.
   */
  var pairedDeviceList: List<PairedDevice>? = null
  /**
   * Remembers every accepted address, so a device reported again by the scan is ignored.
   */
  private val hashSet = HashSet<String>()

  fun addDevice(device: BluetoothDevice) {
    val itemList = data ?: arrayListOf()

    /**
     * Check that the device is already paired or not
     */
    val isDevicePairedExist = when {
      pairedDeviceList.isNullOrEmpty() -> false
      else -> pairedDeviceList!!.firstOrNull { it.deviceAddress == device.address } != null
    }

    // Because itemList must be empty, only the first qualifying device is ever stored and every
    // later one is dropped.
    if (!isDevicePairedExist && itemList.isEmpty() && !hashSet.contains(device.address)) {
      itemList.add(device)
      hashSet.add(device.address)
      data = itemList
    }
  }
}
