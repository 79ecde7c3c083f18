/*
 * Connection result sent to the workout listener after a connect attempt.
 */
package com.dranorex.fitness.companionDevices

data class DeviceConnectionState(var isConnected: Boolean, var errorMessage: String?)
