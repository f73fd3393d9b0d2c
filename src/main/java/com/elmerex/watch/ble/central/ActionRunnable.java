/*
 * Executes one queued GattAction against the shared state held by the CentralService singleton.
 * run switches on the request type and checks that the address is valid. For most types it also
 * checks that a device with a GATT object is known and connected, then starts the matching
 * BluetoothGatt operation. When the checks fail, or an operation finishes at once or is refused,
 * it sets a static done flag and calls the next method of the queue that type belongs to. Connect
 * and disconnect use linkDone and nextLink, characteristic and descriptor reads and writes use
 * dataDone and nextDataIO, and the rest use actionDone and nextAction.
 */
package com.elmerex.watch.ble.central;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.os.Build;

import com.elmerex.watch.MyApp;
import com.elmerex.watch.ble.broadcast.BroadcastHelper;
import com.elmerex.watch.util.L;

import java.util.UUID;

/**
 * @Description 负责操作的线程
 * @ClassName ActionRunnable
 */
public class ActionRunnable implements Runnable{

    /**
     * The request this runnable carries: requestType picks the branch, and address,
     * characteristic, descriptor and data are read as that branch needs them.
     */
    GattAction action;

    ActionRunnable(GattAction action){
        this.action = action;
    }

    /**
     * TargetApi only silences lint for the API 18 Bluetooth LE calls below; it performs no runtime
     * version check.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    public void run() {
        switch (action.requestType){
            // An empty request does nothing but release the action queue, so the next queued
            // action can start.
            case NULL:  // 空请求
                CentralService.actionDone = true;
                CentralService.getInstance().nextAction();
                break;
            case GATT_CONNECT:  // 申请连接
                // The connect is skipped when the address is invalid or already connected; such a
                // request still releases the link queue, so a duplicate connect for a linked
                // device is a no-op.
                if(BluetoothAdapter.checkBluetoothAddress(action.address) && CentralService.getInstance().getConnectState(action.address) != BluetoothProfile.STATE_CONNECTED){
                    L.e("GATT_CONNECT 连接 :" + action.address);
                    // Any ongoing discovery scan is cancelled first, since scanning while
                    // connecting is known to slow or disturb the connection.
                    BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
                    // An earlier GATT object for the same address is closed before a new one is
                    // made, so the stack does not keep two clients for one device.
                    if(CentralService.getInstance().getDevice(action.address) != null && CentralService.getInstance().getDevice(action.address).gatt != null){
                        L.e("relink");
                        CentralService.getInstance().getDevice(action.address).gatt.close();
                    }
                    BroadcastHelper.linkStateChange(action.address, BluetoothProfile.STATE_CONNECTING);
                    // Because autoConnect is true, the connection is made whenever the device
                    // becomes reachable rather than failing after a short attempt; results arrive
                    // through CentralService's shared GATT callback.
                    BluetoothGatt gatt = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(action.address).connectGatt(MyApp.getInstance(), true, CentralService.getInstance().getGattCallback());
                    // The new GATT object replaces the one on a known device, or a new device
                    // record is created, so that later actions find it by address.
                    if(CentralService.getInstance().getDevice(action.address) != null){
                        CentralService.getInstance().getDevice(action.address).setGatt(gatt);
                    }else {
                        CentralService.getInstance().addDevice(gatt);
                    }
                }else {
                    CentralService.linkDone = true;
                    CentralService.getInstance().nextLink();
                }
                break;
            case GATT_DISCONNECT:   // 申请断开
                if(BluetoothAdapter.checkBluetoothAddress(action.address) &&
                        CentralService.getInstance().getDevice(action.address) != null &&
                        CentralService.getInstance().getDevice(action.address).gatt != null){
                    // The steps run in order: the disconnecting state is broadcast, the link is
                    // dropped, the GATT client is closed and cleared on the record, and only then
                    // is the device record removed.
                    BroadcastHelper.linkStateChange(action.address, BluetoothProfile.STATE_DISCONNECTING);
                    CentralService.getInstance().getDevice(action.address).gatt.disconnect();
                    CentralService.getInstance().getDevice(action.address).gatt.close();
                    CentralService.getInstance().getDevice(action.address).gatt = null;
                    CentralService.getInstance().removeDevice(action.address);
                }else {
                    CentralService.linkDone = true;
                    CentralService.getInstance().nextLink();
                }
                break;
            // Discovery needs a live connection. discoverServices only starts the work, so this
            // branch does not release the action queue on success.
            case DISCOVER_SERVICE:  // 申请发动 Service discoveries
                L.e("DISCOVER_SERVICE");
                if(BluetoothAdapter.checkBluetoothAddress(action.address) &&
                        CentralService.getInstance().getDevice(action.address) != null &&
                        CentralService.getInstance().getDevice(action.address).gatt != null &&
                        CentralService.getInstance().getConnectState(action.address) == BluetoothProfile.STATE_CONNECTED){
                    L.e("do -> DISCOVER_SERVICE");
                    CentralService.getInstance().getDevice(action.address).gatt.discoverServices();
                }else {
                    CentralService.actionDone = true;
                    CentralService.getInstance().nextAction();
                }
                break;
            case CHARACTERISTIC_SUBSCRIBE: // 申请开启characteristic indications/notifications
                if(BluetoothAdapter.checkBluetoothAddress(action.address) &&
                        CentralService.getInstance().getDevice(action.address) != null &&
                        CentralService.getInstance().getDevice(action.address).gatt != null &&
                        CentralService.getInstance().getConnectState(action.address) == BluetoothProfile.STATE_CONNECTED){

//                    characteristication 订阅
                    CentralService.getInstance().getDevice(action.address).gatt.setCharacteristicNotification(action.characteristic, true);
                    // setCharacteristicNotification only changes local state and has no completion
                    // callback, so the action queue is released at once.
                    CentralService.actionDone = true;
                    CentralService.getInstance().nextAction();

//                    BLE自身 订阅
                    BluetoothGattDescriptor descriptor = action.characteristic.getDescriptor(UUID.fromString(UUIDCallback.UUID_2902));
                    // The descriptor looked up by UUIDCallback.UUID_2902 is written with
                    // ENABLE_INDICATION_VALUE as a separate data-queue request, so it waits its
                    // turn behind other reads and writes. A characteristic without that descriptor
                    // gets only the local subscription.
                    if(descriptor != null){
                        L.d("descriptor: "+descriptor.getCharacteristic().getUuid().toString());
                        CentralService.getInstance().addDataIO(
                                GattAction.writeDescriptor(action.address, descriptor, BluetoothGattDescriptor.ENABLE_INDICATION_VALUE));
                    }
                }else {
                    CentralService.actionDone = true;
                    CentralService.getInstance().nextAction();
                }
                break;
            // Reads and writes belong to the data queue, so their skip paths set dataDone rather
            // than actionDone.
            case CHARACTERISTIC_READ:   // 申请读取Characteristic
                if(BluetoothAdapter.checkBluetoothAddress(action.address) &&
                        CentralService.getInstance().getDevice(action.address) != null &&
                        CentralService.getInstance().getDevice(action.address).gatt != null &&
                        CentralService.getInstance().getConnectState(action.address) == BluetoothProfile.STATE_CONNECTED){
                    CentralService.getInstance().getDevice(action.address).gatt.readCharacteristic(action.characteristic);
                }else {
                    CentralService.dataDone = true;
                    CentralService.getInstance().nextDataIO();
                }
                break;
            case CHARACTERISTIC_WRITE:  // 申请写入Characteristic
                if(BluetoothAdapter.checkBluetoothAddress(action.address) &&
                        CentralService.getInstance().getDevice(action.address) != null &&
                        CentralService.getInstance().getDevice(action.address).gatt != null &&
                        CentralService.getInstance().getConnectState(action.address) == BluetoothProfile.STATE_CONNECTED){
                    // setValue must come first, since writeCharacteristic sends the value stored
                    // on the characteristic object.
                    action.characteristic.setValue(action.data);
                    // 如果要ack回复，需要把 WriteType 改成 DEFAULT
                    action.characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                    // A refused write gets no callback, so the data queue is released here.
                    if (!CentralService.getInstance().getDevice(action.address).gatt.writeCharacteristic(action.characteristic)) {
                        CentralService.dataDone = true;
                        CentralService.getInstance().nextDataIO();
                    }
                }else {
                    CentralService.dataDone = true;
                    CentralService.getInstance().nextDataIO();
                }
                break;
            case DESCRIPTOR_READ:   // 申请读取描述子
                if(BluetoothAdapter.checkBluetoothAddress(action.address) &&
                        CentralService.getInstance().getDevice(action.address) != null &&
                        CentralService.getInstance().getDevice(action.address).gatt != null &&
                        CentralService.getInstance().getConnectState(action.address) == BluetoothProfile.STATE_CONNECTED){
                    CentralService.getInstance().getDevice(action.address).gatt.readDescriptor(action.descriptor);
                }else {
                    CentralService.dataDone = true;
                    CentralService.getInstance().nextDataIO();
                }
                break;
            case DESCRIPTOR_WRITE:  // 申请写入描述子
                if(BluetoothAdapter.checkBluetoothAddress(action.address) &&
                        CentralService.getInstance().getDevice(action.address) != null &&
                        CentralService.getInstance().getDevice(action.address).gatt != null &&
                        CentralService.getInstance().getConnectState(action.address) == BluetoothProfile.STATE_CONNECTED){
                    // The value is stored on the descriptor before writeDescriptor sends it; a
                    // false return releases the data queue, just as a refused characteristic write
                    // does.
                    action.descriptor.setValue(action.data);
                    if (!CentralService.getInstance().getDevice(action.address).gatt.writeDescriptor(action.descriptor)) {
                        CentralService.dataDone = true;
                        CentralService.getInstance().nextDataIO();
                    }
                }else {
                    CentralService.dataDone = true;
                    CentralService.getInstance().nextDataIO();
                }
                break;
            case READ_RSSI: // 申请读取RSSI
                if(BluetoothAdapter.checkBluetoothAddress(action.address) &&
                        CentralService.getInstance().getDevice(action.address) != null &&
                        CentralService.getInstance().getDevice(action.address).gatt != null &&
                        CentralService.getInstance().getConnectState(action.address) == BluetoothProfile.STATE_CONNECTED){
                    // RSSI reads belong to the action queue; readRemoteRssi only starts the read,
                    // so the queue is not released in this branch.
                    CentralService.getInstance().getDevice(action.address).gatt.readRemoteRssi();
                }else {
                    CentralService.actionDone = true;
                    CentralService.getInstance().nextAction();
                }
                break;
        }
    }
}
