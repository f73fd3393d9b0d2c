/*
 * Handles Android GATT callbacks for watch connections and turns them into work for
 * CentralService's queues. Each completion callback sets one done flag and asks CentralService for
 * the next item: connection changes use linkDone and nextLink, discovery and RSSI use actionDone
 * and nextAction, and characteristic reads, writes and descriptor writes use dataDone and
 * nextDataIO. A successful connection queues service discovery, and a successful discovery queues
 * two subscriptions. Notifications are routed by lowercased characteristic UUID to the
 * UUIDCallback handlers, which queue the challenge reply, the anti-loss setting and the file
 * blocks the watch asks for.
 */
package com.elmerex.watch.ble.central;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.os.Build;

import com.elmerex.watch.ble.broadcast.BroadcastHelper;
import com.elmerex.watch.ble.data.SendFile;
import com.elmerex.watch.data.AppData;
import com.elmerex.watch.ui.event.BtEvent;
import com.elmerex.watch.ui.event.SendEvent;
import com.elmerex.watch.util.ByteUtil;
import com.elmerex.watch.util.L;

import de.greenrobot.event.EventBus;

public class GattCallback extends BluetoothGattCallback implements UUIDCallback {
    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        L.e("status:" + status + " newState: " + newState);

        // Only STATE_CONNECTED takes this branch; every other state, including intermediate ones,
        // is handled as a disconnect.
        if (newState == BluetoothGatt.STATE_CONNECTED) {
            L.e("已连接"+gatt.getDevice().getName());
            // Pending data and action items are dropped and both done flags set, so the discovery
            // queued next starts from empty queues.
            CentralService.getInstance().dataQueue.clear();
            CentralService.getInstance().actionQueue.clear();
            CentralService.actionDone = CentralService.dataDone = true;
            CentralService.getInstance().addAction(GattAction.discoverServiceWith(gatt.getDevice().getAddress()));
            EventBus.getDefault().post(new BtEvent(true));
        } else {
            L.e("已断开连接"+gatt.getDevice().getName());
            // Only the action queue is cleared here, since the data queue keeps its items, and the
            // disconnect goes to the front of the link queue rather than the back.
            CentralService.getInstance().actionQueue.clear();
            CentralService.getInstance().addLinkFirst(GattAction.disconnectWith(gatt.getDevice().getAddress()));
            EventBus.getDefault().post(new BtEvent(false));
        }

        // Runs for both branches after the queues are updated, so nextLink is called with the
        // discovery or the front disconnect already queued.
        CentralService.linkDone = true;
        CentralService.getInstance().nextLink();
        BroadcastHelper.linkStateChange(gatt.getDevice().getAddress(), newState);

        super.onConnectionStateChange(gatt, status, newState);
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            L.v(gatt.getDevice().getAddress() + " service discovered success");
            subscribe(gatt);
        } else {
            L.w(gatt.getDevice().getAddress() + " service discovered fail");
            // A failed discovery queues another discovery for the same address; subscriptions are
            // queued only on success.
            CentralService.getInstance().addAction(GattAction.discoverServiceWith(gatt.getDevice().getAddress()));
        }

        CentralService.actionDone = true;
        CentralService.getInstance().nextAction();
        super.onServicesDiscovered(gatt, status);
    }

    @Override
    public void onCharacteristicRead(final BluetoothGatt gatt,
                                     BluetoothGattCharacteristic characteristic, int status) {
        // The value is broadcast whatever the status, so a failed read still reaches receivers and
        // still advances the data queue.
        BroadcastHelper.receiveData(gatt.getDevice().getAddress(), characteristic.getUuid().toString(), characteristic.getValue());

        CentralService.dataDone = true;
        CentralService.getInstance().nextDataIO();
        super.onCharacteristicRead(gatt, characteristic, status);
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt,
                                      BluetoothGattCharacteristic characteristic, int status) {
        // A failed write is only logged; the data queue advances exactly as on success and the
        // write is not queued again.
        if (status != BluetoothGatt.GATT_SUCCESS) {
            L.w("Write Characteristic Fail\n" +
                    "address : " + gatt.getDevice().getAddress() + "\n" +
                    "UUID    : " + characteristic.getUuid().toString() + "\n" +
                    "value   : " + ByteUtil.byte2hex(characteristic.getValue()));
        }

        CentralService.dataDone = true;
        CentralService.getInstance().nextDataIO();
        super.onCharacteristicWrite(gatt, characteristic, status);
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt,
                                        BluetoothGattCharacteristic characteristic) {
        // Lowercased because the UUIDCallback constants are lowercase and equals is
        // case-sensitive; notifications from any other characteristic are not dispatched.
        String UUID = characteristic.getUuid().toString().toLowerCase();
        byte[] value = characteristic.getValue();

        if (UUID.equals(RANDOM_CHARACTERISTIC_UUID)) {
            randomRecv(gatt, value);

        } else if (UUID.equals(VERIFY_CHARACTERISTIC_UUID)) {
            verifyRecv(gatt, value);

        } else if (UUID.equals(FILE_CHARACTERISTIC_UUID)) {
            fileRecv(gatt, value);

        } else if (UUID.equals(BLOCK_CHARACTERISTIC_UUID)) {
            blockRecv(gatt, value);

        }
        super.onCharacteristicChanged(gatt, characteristic);
    }

    @Override
    public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        super.onDescriptorRead(gatt, descriptor, status);
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        L.e("on descriptor write + \n" +
                "uuid : " + descriptor.getCharacteristic().getUuid().toString() + "\n" +
                "status:" + status);
        BleDevice device = CentralService.getInstance().getDevice(gatt);
        if (descriptor.getCharacteristic().getUuid().toString().equals(FILE_CHARACTERISTIC_UUID)){
        }

        // The data queue advances after every descriptor write, whatever its status.
        CentralService.dataDone = true;
        CentralService.getInstance().nextDataIO();
        super.onDescriptorWrite(gatt, descriptor, status);
    }

    @Override
    public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
        L.v("read rssi : " + gatt.getDevice().getAddress() + "  - - - " + rssi);
        // The stored RSSI changes only on success, but the reading is broadcast and the action
        // queue advances either way.
        if (status == BluetoothGatt.GATT_SUCCESS) {
            CentralService.getInstance().getDevice(gatt).updateRssi(rssi);
        }

        BroadcastHelper.readRssi(gatt.getDevice().getAddress(), rssi);
        CentralService.actionDone = true;
        CentralService.getInstance().nextAction();
        super.onReadRemoteRssi(gatt, rssi, status);
    }

    /**
     * Queues the random subscription before the file subscription, both for the device looked up
     * from this gatt.
     */
    private void subscribe(BluetoothGatt gatt) {
        L.v("subscribe: " + gatt.getDevice().getAddress());
        BleDevice device = CentralService.getInstance().getDevice(gatt);
        CentralService.getInstance().addAction(GattAction.subscribeWith(device.devAddress, device.getRandomC()));
        CentralService.getInstance().addAction(GattAction.subscribeWith(device.devAddress, device.getFileC()));
    }

    /**
     * Running count of block writes queued by writeAlot; it only grows, so it caps writeAlot for
     * the life of this callback.
     */
    int writeSum = 0;

    /**
     * 随机数认证，认证成功后写入防丢设置
     */
    @Override
    public void randomRecv(BluetoothGatt gatt, byte[] value) {
        // Notifications shorter than two bytes are ignored, as is any leading byte pair other than
        // the two handled below.
        if (value == null || value.length < 2) {
            return;
        }
        L.v("Random Changed to: " + ByteUtil.byte2hex(value));
        BleDevice device = CentralService.getInstance().getDevice(gatt);
        if (value[0] == (byte) 0x5a && value[1] == (byte) 0x5a) {
            // The challenge branch reads bytes 2 to 5, so a shorter notification is dropped
            // without a reply.
            if (value.length < 6) {
                return;
            }
            // Each of the four bytes is XORed with value[2 + i]; for example, value[2] = 0x00
            // leaves resault[0] at 0x1f.
            byte[] resault = new byte[]{0x1f, 0x2e, 0x3d, 0x4c};
            // Unmodified copy of the same bytes, kept only for the log line in the loop.
            byte[] resault2 = new byte[]{0x1f, 0x2e, 0x3d, 0x4c};
            for (int i = 0; i < resault.length; i++) {
                // 随机数处理
                resault[i] ^= value[i + 2];
                L.d(ByteUtil.byte2hex(value[i + 2]) + " ^ " + resault2[i] + " -> " + resault[i]);
            }
            byte[] temp = new byte[]{value[2], value[3], value[4], value[5]};
            L.d("start verify :" + ByteUtil.byte2hex(temp) + " -> " + ByteUtil.byte2hex(resault));
            // The reply is queued for the verify characteristic through the data queue rather than
            // written directly.
            CentralService.getInstance().addDataIO(GattAction.writeCharacteristic(device.devAddress, device.getVerifyC(), resault));
        } else if (value[0] == (byte) 0x3c && value[1] == (byte) 0x3c) {
            L.d("verify success！"+device.devAddress);
            // Reports state 5 for this address through the same broadcast the connection callback
            // uses.
            BroadcastHelper.linkStateChange(device.devAddress, 5);
            byte[] data;

            if (AppData.getData().isAntiLost()) {
                data = new byte[]{1};
            } else {
                data = new byte[]{0};
            }

            CentralService.getInstance().addDataIO(GattAction.writeCharacteristic(device.devAddress, device.getAntiC(), data));
        }
    }

    @Override
    public void verifyRecv(BluetoothGatt gatt, byte[] value) {
        L.v("verifyRecv Changed to: " + ByteUtil.byte2hex(value));
    }


    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    public void fileRecv(BluetoothGatt gatt, byte[] value) {
        // Six bytes are needed: bytes 0 to 3 form the file key and bytes 4 and 5 carry a block
        // number or a status code.
        if (value == null || value.length < 6) {
            return;
        }
        L.v("fileRecv Changed to: " + ByteUtil.byte2hex(value));

        BleDevice device = CentralService.getInstance().getDevice(gatt);
        // The key is the hex text of the first four bytes and must match a key in
        // CentralService.fileMap.
        String FILE_CRC32 = ByteUtil.byte2hex(new byte[]{value[0], value[1], value[2], value[3]});
        int num = ByteUtil.byte2int2(new byte[]{value[4], value[5]});
        String message ="";
        // Status codes are checked before num is used: 0xff 0xff ends the transfer, and 0xff
        // followed by 0xfe, 0xfc or 0xfb each fail it with its own reason.
        if (value[4] == (byte) 0xff && value[5] == (byte) 0xff) {
            message = "file trans done！";
            BroadcastHelper.dialog(message);

            EventBus.getDefault().post(new SendEvent(SendEvent.SEND_FINISH, null));
        } else if (value[4] == (byte) 0xff && value[5] == (byte) 0xfe) {
            EventBus.getDefault().post(new SendEvent(SendEvent.SEND_FAILD, null).setReason("手表空间不足，发送出错"));
        } else if (value[4] == (byte) 0xff && value[5] == (byte) 0xfc) {
            EventBus.getDefault().post(new SendEvent(SendEvent.SEND_FAILD, null).setReason("手表免打扰模式，发送出错"));
        } else if (value[4] == (byte) 0xff && value[5] == (byte) 0xfb) {
            EventBus.getDefault().post(new SendEvent(SendEvent.SEND_FAILD, null).setReason("手表电量过低，请充电后再推送"));
        } else {

            // A negative num brings up an error dialog and a failure event, and no blocks are
            // queued.
            if (num < 0) {
                String error = "error: num = " + num + " < 0 ";

                BroadcastHelper.dialog(error);
                EventBus.getDefault().post(new SendEvent(SendEvent.SEND_FAILD, null).setReason("手表请求出错"));
                return;
            }

            // A key missing from fileMap fails the send instead of writing blocks.
            SendFile sendFile = CentralService.getInstance().fileMap.get(FILE_CRC32);
            if (sendFile != null) {
                // 每次请求最多回写 16 个文件块，超出最大块号的跳过
                for (int i = 0; i < 16; i++) {
                    // With num 10 and maxBlocknum 20, this queues parts 10 through 20, eleven
                    // writes, and skips i from 11 to 15.
                    if (num + i > sendFile.maxBlocknum) {
                        continue;
                    }
                    CentralService.getInstance().addDataIO(GattAction.writeCharacteristic(gatt.getDevice().getAddress(),
                            device.getBlockC(), sendFile.getFilePart(num + i)));
                }
                // Progress is the requested block number against maxBlocknum, posted once the
                // writes are queued, not when they complete.
                EventBus.getDefault().post(new SendEvent(SendEvent.SEND_ING, null).setProgress(num).setProgress_all(sendFile.maxBlocknum));
            } else {
                EventBus.getDefault().post(new SendEvent(SendEvent.SEND_FAILD, null).setReason("手表请求的文件不存在"));
            }

        }


    }

    @Override
    public void blockRecv(BluetoothGatt gatt, byte[] value) {
        L.v("blockRecv Changed to: " + ByteUtil.byte2hex(value));
    }

    public void writeAlot(BluetoothGatt gatt) {
        // Each call adds 32, so the cap of 3200 is reached after 100 calls; later calls only log.
        if (writeSum >= 3200) {
            L.e("[Stop] num too large!");
            return;
        }
        // Logs the range about to be queued, 1 -> 32 on the first call.
        L.e("write alot : " + (writeSum + 1) + " -> " + (writeSum + 32));
        byte[] data;
        BleDevice device = CentralService.getInstance().getDevice(gatt);
        for (int i = 0; i < 32; i++) {
            writeSum++;
            // The cast keeps the low eight bits, so writeSum 300 passes 44 and the fill value
            // repeats every 256 writes.
            data = ByteUtil.getByteList(20, (byte) writeSum);
            CentralService.getInstance().addDataIO(GattAction.writeCharacteristic(gatt.getDevice().getAddress(), device.getBlockC(), data));
        }
    }
}
