package com.evvavel.rds.util

import android.annotation.SuppressLint
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic

/**
 * A connected device's GATT link and the characteristic that takes its commands.
 */
@SuppressLint("MissingPermission")
class BluetoothDeviceManager(private val gatt: BluetoothGatt, private val characteristic: BluetoothGattCharacteristic) {

    @Suppress("DEPRECATION")
    fun sendData(data: ByteArray) {
        // The value must be set first, because writeCharacteristic sends whatever the
        // characteristic holds at that moment.
        characteristic.value = data
        gatt.writeCharacteristic(characteristic)
    }

    fun disconnect() {
        // disconnect comes before close. After close this gatt object cannot be used again.
        gatt.disconnect()
        gatt.close()
    }
}
