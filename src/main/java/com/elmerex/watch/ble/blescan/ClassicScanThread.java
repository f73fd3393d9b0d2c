package com.elmerex.watch.ble.blescan;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

/**
 * 4.3以上到5.0以下的蓝牙扫描，
 */
@TargetApi(18)
public class ClassicScanThread extends ScanThread {
    private static ClassicScanThread classicScanThread ;
    BluetoothAdapter.LeScanCallback classicLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            findDevice(device.getName(),device.getAddress(),scanRecord,rssi);
        }
    };

    /**
     * Lazily creates the single instance and starts its thread on first call. Later calls return
     * the same running thread.
     */
    public static ClassicScanThread getInstance(){
        if (classicScanThread==null){
            classicScanThread=new ClassicScanThread();
            classicScanThread.start();
        }
        return classicScanThread;
    }
    /**
     * Called on reset or when the scan loop ends, so the next getInstance builds and starts a new
     * thread, because a finished Thread cannot be started again.
     */
    protected void clean() {
        classicScanThread=null;

    }

    public void startScan(){
        BluetoothAdapter.getDefaultAdapter().startLeScan(classicLeScanCallback);
    }
    public void stopScan(){
        BluetoothAdapter.getDefaultAdapter().stopLeScan(classicLeScanCallback);
    }

}
