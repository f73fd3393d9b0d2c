/*
 * Scans for BLE devices with the BluetoothLeScanner API and passes each result to the base
 * thread's findDevice check. getInstance creates and starts one thread. The ScanThread loop then
 * calls startScan and stopScan, which must pass the same callback object so the scanner can match
 * each stop to its start. clean drops the singleton so that a later getInstance starts a new
 * thread.
 */
package com.elmerex.watch.ble.blescan;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;

/**
 * 5.0版本以上的蓝牙扫描
 */
@TargetApi(21)
public class LollipopScanThread extends ScanThread {
    private static LollipopScanThread lollipopScanThread ;
    /**
     * The scanner is fetched once from the default adapter and then shared by every later thread
     * instance, because it is static and clean leaves it set.
     */
    private static BluetoothLeScanner bluetoothLeScanner;
    private LollipopScanThread(){}

    public static LollipopScanThread getInstance(){
        if (lollipopScanThread==null){
            lollipopScanThread =new LollipopScanThread();
            lollipopScanThread.start();
        }
        return lollipopScanThread;
    }

    ScanCallback lollopopLeScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, final ScanResult result) {
            // A result can have a null scan record, in which case findDevice gets null bytes
            // instead of failing on getBytes.
            findDevice(
                    result.getDevice().getName(),
                    result.getDevice().getAddress(),
                    result.getScanRecord() == null ? null : result.getScanRecord().getBytes(),
                    result.getRssi());
            super.onScanResult(callbackType, result);
        }
    };

    @Override
    protected void clean() {
        lollipopScanThread =null;
    }

    private BluetoothLeScanner getBluetoothLeScanner() {
        if (bluetoothLeScanner == null) {
            bluetoothLeScanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
        }
        return bluetoothLeScanner;
    }



    @Override
    public void startScan(){
        getBluetoothLeScanner().startScan(lollopopLeScanCallback);
    }
    @Override
    public void stopScan(){
        getBluetoothLeScanner().stopScan(lollopopLeScanCallback);
    }
}
