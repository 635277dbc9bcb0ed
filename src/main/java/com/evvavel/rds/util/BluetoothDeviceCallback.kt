/*
 * Declares the events that a Bluetooth scan and connection flow reports to a listener: scan
 * progress, devices found or chosen, connection state, received bytes, and status, warning, error
 * and end-of-session messages.
 */
package com.evvavel.rds.util

import android.bluetooth.BluetoothDevice

interface BluetoothDeviceCallback {
    fun onDeviceFound(deviceName: String)

    fun onDeviceSelected(device: BluetoothDevice)

    fun onScanStarted()
    fun onScanFinished()

    fun onConnecting()
    fun onReady()
    fun onDataReceived(deviceName: String, data: ByteArray)
    fun onStatus(status: String)
    fun onRawData(data: ByteArray)
    fun onError(message: String)
    fun onWarning(message: String)
    fun onNotice(message: String)
    fun onTimeout()
    fun onDisconnected()
    fun onCancelled()
}
