/*
 * Keeps what the central side knows about one remote device: address, name, its BluetoothGatt,
 * device type, battery and an RSSI history. updateRssi stores the raw reading and feeds a damped
 * copy into a queue holding the last six values. getAverageRssi averages that queue and refreshes
 * the reference value that the damping compares against. The characteristic getters look up fixed
 * service and characteristic UUIDs on the stored gatt and return null while no gatt is set.
 */
package com.elmerex.watch.ble.central;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingDeque;

/**
 * @Description BLE设备类，存放关键信息
 * @ClassName BleDevice
 */
public class BleDevice {

    //rssi等级区间值，依次对应6个等级
    public static final int[] RSSI_LEVEL = {-150, -90, -80, -70, -60, -50};
    public static final int QUEUE_SIZE = 6; // Rssi平均队列长度

    public String devAddress;   // 设备地址
    public String devName;  // 设备名称

    public int devRssi; // 最新RSSI值
    public Queue<Integer> rssiQueue;    // 内链队列，存放RSSI值
    /**
     * Starts at -100 and is refreshed only by getAverageRssi, yet addRssi compares each new sample
     * against it.
     */
    public int averageRssi;     // 平均RSSI值

    public BluetoothGatt gatt = null;   // 存放蓝牙连接对象器，在开始连接后填入
    public enum TYPE{
        chip,android,iOS    // 手表设备类型，默认为chip
    }
    public TYPE type = TYPE.chip;
    public int battery = 100;   // 电池电量
    public long lastConnected = 0;

    /**
     * 用获取BLE连接对象时新建设备的方式
     */
    public BleDevice(BluetoothGatt gatt){
        // Name and address come from the device behind the GATT object; the name may be null when
        // the stack has none cached.
        devAddress = gatt.getDevice().getAddress();
        devName = gatt.getDevice().getName();
        devRssi = -100;
        rssiQueue = new LinkedBlockingDeque<>();
        averageRssi = -100;
        this.gatt = gatt;
    }

    /**
     * 用扫描获取BLE时新建设备的方式
     * @param devAddress 设备地址
     */
    public BleDevice(String devAddress){
        // Name and gatt stay null until setName and setGatt are called; the setters return this so
        // they can be chained.
        this.devAddress = devAddress;
        devRssi = -100;
        rssiQueue = new LinkedBlockingDeque<>();
        averageRssi = -100;
    }

    public BleDevice setName(String name){
        devName = name;
        return this;
    }

    public BleDevice setType(TYPE type){
        this.type = type;
        return this;
    }

    public BleDevice setGatt(BluetoothGatt gatt){
        this.gatt = gatt;
        return this;
    }

    /**
     * Keeps the raw reading in devRssi, while the queue may receive a damped value.
     */
    public synchronized void updateRssi(int rssi){
        devRssi = rssi;
        addRssi(rssi);
    }

    /**
     * 根据区间值RSSI_LEVEL判断RSSI所在等级，依次增大
     */
    public static int getRssiLevel(int rssi){
        // Returns the highest index whose threshold the RSSI exceeds, so levels run from 0 to 5.
        // For example, -75 passes -150, -90 and -80 but not -70, giving 2; -150 or lower stays at
        // 0, and anything above -50 gives 5.
        int rssi_level = 0;
        for(int i=0;i<RSSI_LEVEL.length;i++){
            if(rssi > RSSI_LEVEL[i]){
                rssi_level = i;
            }
        }
        return rssi_level;
    }

    /**
     * 把RSSI值加入平均队列
     */
    private void addRssi(int rssi){
        // A sample 30 or more away from the stored average is replaced by the midpoint, truncated
        // toward zero: with an average of -100, a reading of -65 is stored as -82.
        if(Math.abs(rssi - averageRssi) >= 30){
            // 与平均值相差不小于30，取均值
            rssi = (averageRssi + rssi)/2;
        }
        if(rssiQueue == null){
            rssiQueue = new LinkedBlockingDeque<>();
        }
        rssiQueue.add(rssi);
        while (rssiQueue.size() > QUEUE_SIZE){
            rssiQueue.poll();
        }
    }

    public int getAverageRssi(){
        // An empty history returns 0, not the -100 start value, and leaves averageRssi unchanged.
        if(rssiQueue == null || rssiQueue.size() == 0){
            return 0;
        }
        int sum = 0;
        for(Integer rssi:rssiQueue){
            sum += rssi;
        }
        // Integer division truncates toward zero, so a sum of -487 over 6 samples gives -81.
        averageRssi = sum/rssiQueue.size();
        return averageRssi;
    }

    /** ------------- 以下获取各协议 Characteristic ------------ */

    public BluetoothGattCharacteristic getRandomC(){
        if(gatt == null){
            return null;
        }
        // getService finds the service only after service discovery has run on this gatt.
        return gatt.getService(
                UUID.fromString("0000ee01-0000-1000-8000-00805f9b34fb"))
                .getCharacteristic(UUID.fromString("0000ff01-0000-1000-8000-00805f9b34fb"));
    }

    public BluetoothGattCharacteristic getVerifyC(){
        if(gatt == null){
            return null;
        }
        return gatt.getService(
                UUID.fromString("0000ee01-0000-1000-8000-00805f9b34fb"))
                .getCharacteristic(UUID.fromString("0000ff02-0000-1000-8000-00805f9b34fb"));
    }

    public BluetoothGattCharacteristic getAntiC(){
        if(gatt == null){
            return null;
        }
        return gatt.getService(
                UUID.fromString("0000ee01-0000-1000-8000-00805f9b34fb"))
                .getCharacteristic(UUID.fromString("0000ff03-0000-1000-8000-00805f9b34fb"));
    }

    public BluetoothGattCharacteristic getFileC(){
        if(gatt == null){
            return null;
        }
        return gatt.getService(
                UUID.fromString("0000ee02-0000-1000-8000-00805f9b34fb"))
                .getCharacteristic(UUID.fromString("0000ff04-0000-1000-8000-00805f9b34fb"));
    }

    public BluetoothGattCharacteristic getBlockC(){
        if(gatt == null){
            return null;
        }
        return gatt.getService(
                UUID.fromString("0000ee02-0000-1000-8000-00805f9b34fb"))
                .getCharacteristic(UUID.fromString("0000ff05-0000-1000-8000-00805f9b34fb"));
    }

}
