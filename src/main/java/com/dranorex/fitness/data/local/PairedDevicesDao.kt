/*
 * Room access for paired companion devices, found and deleted by address: insert replaces a
 * conflicting row, reads come as LiveData or as direct and suspend calls, and both list reads put
 * the newest added_on first.
 */
package com.dranorex.fitness.data.local

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.dranorex.fitness.data.entity.companiondevice.PairedDevice

@Dao
interface PairedDevicesDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(device: PairedDevice)

    @Query("SELECT * FROM paired_devices_table WHERE address = :address")
    fun getDeviceByAddress(address: String?): LiveData<PairedDevice?>

    /**
     * Same query as getDeviceByAddress, but it runs on the calling thread and returns null when no
     * row matches.
     */
    @Query("SELECT * FROM paired_devices_table WHERE address = :address")
    fun getDeviceByAddressSynchronously(address: String?): PairedDevice?
    
    @Query("SELECT * FROM paired_devices_table ORDER BY added_on DESC")
    fun getAllPairedDevices(): LiveData<List<PairedDevice>>

    @Query("SELECT * FROM paired_devices_table ORDER BY added_on DESC")
    suspend fun getAllPairedDeviceslist(): List<PairedDevice>

    @Update
    fun update(device: PairedDevice): Int

    @Query("DELETE FROM paired_devices_table WHERE address = :address")
    fun delete(address: String?)
}
