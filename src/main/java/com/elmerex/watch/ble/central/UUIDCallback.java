/*
 * Declares the four per-characteristic handlers that GattCallback dispatches notifications to,
 * plus the service, characteristic and descriptor UUIDs as lowercase 128-bit strings. The
 * lowercase form matters because GattCallback lowercases incoming UUIDs before comparing them with
 * equals.
 */
package com.elmerex.watch.ble.central;

import android.bluetooth.BluetoothGatt;

public interface UUIDCallback {
    void randomRecv(BluetoothGatt gatt, byte[] value);

    void verifyRecv(BluetoothGatt gatt, byte[] value);

    void fileRecv(BluetoothGatt gatt, byte[] value);

    void blockRecv(BluetoothGatt gatt, byte[] value);

    String ACTION_SERVECE_UUID = "0000ee01-0000-1000-8000-00805f9b34fb";
    String FILETRANS_SERVECE_UUID    = "0000ee02-0000-1000-8000-00805f9b34fb";
    String RANDOM_CHARACTERISTIC_UUID = "0000ff01-0000-1000-8000-00805f9b34fb";
    String VERIFY_CHARACTERISTIC_UUID = "0000ff02-0000-1000-8000-00805f9b34fb";
    String ANTILOST_CHARACTERISTIC_UUID = "0000ff03-0000-1000-8000-00805f9b34fb";
    String FILE_CHARACTERISTIC_UUID   = "0000ff04-0000-1000-8000-00805f9b34fb";
    String BLOCK_CHARACTERISTIC_UUID  = "0000ff05-0000-1000-8000-00805f9b34fb";

    /**
     * 0x2902 is the standard Client Characteristic Configuration descriptor, the one written to
     * turn notifications on.
     */
    String UUID_2902 = "00002902-0000-1000-8000-00805f9b34fb".toLowerCase();
}
