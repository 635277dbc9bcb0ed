/*
 * Packs trip values into small binary frames and passes them to a BluetoothDeviceManager for
 * sending to a Bluetooth device. Each frame opens with one opcode byte (0x01 distance, 0x02
 * timestamp, 0x03 value, 0x04 command, 0x05 brightness, 0x06 roadbook entry, 0x07 selection),
 * followed by fields that ByteBuffer writes in big-endian order. All sends go through the nullable
 * manager, so while it is null each frame is built and then dropped. The callback overrides only
 * log or ignore events and change no state.
 */
package com.evvavel.rds.smartTrips

import android.bluetooth.BluetoothDevice
import android.content.Context
import android.util.Log
import com.evvavel.rds.util.BluetoothDeviceCallback
import com.evvavel.rds.util.BluetoothDeviceManager
import java.nio.ByteBuffer
import java.util.UUID

const val TAG = "TP-CHROMO-X"

const val active = false

class ChromoX (context: Context) : BluetoothDeviceCallback {

    private val name = "ChromoX"
    private val serviceID = UUID.fromString("4fafc201-1fb5-459e-8fcc-c5c9c331914b")
    private val characteristicID = UUID.fromString("beb5483e-36e1-4688-b7f5-ea07361b26a8")
    private val APIKEY = "YOUR_API_KEY"

    /**
     * Every send method and disconnect use this through safe calls, so each one does nothing while
     * it is null.
     */
    private var bluetoothManager: BluetoothDeviceManager? = null


    fun sendDistance(distance: Double, toPrecision: Boolean) {
        // Six bytes: the opcode, the distance narrowed to a 4-byte float, then 1 or 0 for the
        // precision flag.
        val value = ByteBuffer.allocate(6)
        value.put(0x01)
        value.putFloat(distance.toFloat())
        value.put(if (toPrecision) 0x01 else 0x00)
        bluetoothManager?.sendData(value.array())
    }

    fun sendTimestamp(timestamp: Long, toPrecision: Boolean) {
        // Ten bytes: the opcode, the full 8-byte timestamp, then the precision flag byte.
        val value = ByteBuffer.allocate(10)
        value.put(0x02)
        value.putLong(timestamp)
        value.put(if (toPrecision) 0x01 else 0x00)
        bluetoothManager?.sendData(value.array())
    }

    fun sendBrightness(level: Int) {
        val value = ByteBuffer.allocate(3)
        value.put(0x05)
        // toShort keeps only the low 16 bits, so a level of 70000 is sent as 4464.
        value.putShort(level.toShort())
        bluetoothManager?.sendData(value.array())
    }

    fun sendValue(id: Int, value: Double) {
        // Seven bytes: the opcode, a 16-bit id, then the value as a 4-byte float.
        val data = ByteBuffer.allocate(7)
        data.put(0x03)
        data.putShort(id.toShort())
        data.putFloat(value.toFloat())
        bluetoothManager?.sendData(data.array())
    }

    /**
     * The length prefix counts UTF-8 bytes, not characters. A key of "ab" gives a 15-byte frame
     * with a length field of 2, and non-ASCII characters add more bytes each.
     */
    fun sendRoadbookEntry(key: String, type: Double, actionType: Double, power: Int) {
        // 1 command byte + 2 length bytes + key bytes + two floats + one short
        val entry = ByteBuffer.allocate(13 + key.toByteArray().size.toShort())
        entry.put(0x06)
        entry.putShort(key.toByteArray().size.toShort())
        entry.put(key.toByteArray())
        entry.putFloat(type.toFloat())
        entry.putFloat(actionType.toFloat())
        entry.putShort(power.toShort())
        bluetoothManager?.sendData(entry.array())
    }

    fun sendSelection(index: Int) {
        val value = ByteBuffer.allocate(3)
        value.put(0x07)
        value.putShort(index.toShort())
        bluetoothManager?.sendData(value.array())
    }

    /**
     * This uses the same 3-byte opcode-plus-short layout as brightness and selection, with opcode
     * 0x04.
     */
    fun sendCommand(type: Int) {
        val value = ByteBuffer.allocate(3)
        value.put(0x04)
        value.putShort(type.toShort())
        bluetoothManager?.sendData(value.array())
    }

    fun disconnect() {
        bluetoothManager?.disconnect()
    }

    override fun onCancelled() {
        Log.e(TAG, "A bluetooth device disconnected.")
    }

    override fun onConnecting() {
        Log.e(TAG, "A new bluetooth device connected.")
    }

    /**
     * Incoming data is ignored, so the link is used only for sending.
     */
    override fun onDataReceived(address: String, data: ByteArray) {

    }

    override fun onDeviceFound(error: String) {
        Log.e(TAG, "Read data failed. Error: $error")
    }

    override fun onDeviceSelected(device: BluetoothDevice) {
        Log.d(TAG, "Device found")
    }

    override fun onDisconnected() {
        Log.d(TAG, "Characteristic found!")
    }

    override fun onError(data: String) {
        Log.d(TAG, "Data received: $data")
    }

    override fun onNotice(deviceName: String) {
        Log.d(TAG, "Device not found")
    }

    override fun onRawData(data: ByteArray) {

    }

    override fun onReady() {
        Log.e(TAG, "Bluetooth device disconnected.")
    }

    override fun onScanFinished() {
        Log.e(TAG, "Bluetooth enabled.")
    }

    override fun onScanStarted() {
        Log.e(TAG, "Bluetooth permissions are required.")
    }

    override fun onStatus(reason: String) {
        Log.e(TAG, "Connection failed: $reason")
    }

    override fun onTimeout() {
        Log.e("TAG", "Bluetooth disabled.")
    }

    override fun onWarning(message: String) {
        Log.d(TAG, "Characteristic not found")
    }


}
