/*
 * Base class for a singleton scan thread that alternates between starting a BLE scan and waiting
 * on its own monitor. The first scan starts when the thread starts, and each later wakeup, such as
 * ScanService's timer, restarts it. getInstance picks the subclass by SDK level. findDevice
 * requests a GATT connection when a scanned address matches the current baby's stored Bluetooth
 * MAC. reset, or an interrupt, ends the loop, and run then stops any active scan.
 */
package com.elmerex.watch.ble.blescan;

import android.bluetooth.BluetoothAdapter;
import android.os.Build;

import com.elmerex.watch.ble.central.CentralService;
import com.elmerex.watch.ble.central.GattAction;
import com.elmerex.watch.data.AppData;
import com.elmerex.watch.util.L;

/**
 * 蓝牙扫描线程
 */

public abstract class ScanThread extends Thread  {
    private static ScanThread scanThread;
    private boolean isRun = true;
    private boolean isScan = false;

    public ScanThread() {
    }

    /**
     * Only the first call picks a subclass, and each subclass's getInstance also starts its
     * thread, so the thread returned here is already running.
     */
    public static ScanThread getInstance() {
        if (scanThread==null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                scanThread = ClassicScanThread.getInstance();
            } else {
                scanThread = LollipopScanThread.getInstance();
            }
        }
        return scanThread;
    }

    /**
     * Stops the loop, clears both singletons, so the next getInstance starts a new thread, and
     * interrupts the wait. run then stops the scan.
     */
    public static void reset(){
        scanThread.setRun(false);
        scanThread.clean();
        scanThread.interrupt();
        scanThread=null;
    }

    @Override
    public void run() {
        try {
            synchronized (this) {
                // isRun is checked only after a wait returns, so setRun(false) alone ends the loop
                // only at the next wakeup or interrupt.
                while (isRun) {//只要ScanService本身继续运行
                    doStartScan();//每次被唤醒执行一次扫描
                    // wait releases the monitor that wakeup's notify needs, and it throws
                    // InterruptedException when reset interrupts the thread.
                    this.wait();//阻塞等待，直到被唤醒
                }
            }
            // A normal exit and an interrupt end the same way: stop the scan, then clear the
            // singletons unless a newer thread already holds them.
            doStopScan();//档sevice结束的时候，线程结束
            if (scanThread == this) {
                scanThread = null;
                clean();
            }
        } catch (InterruptedException e) {
            //线程被打断
            doStopScan();//档sevice结束的时候，线程结束
            if (scanThread == this) {
                scanThread = null;
                clean();
            }
        }

    }

    protected abstract void clean();

    public void doStartScan() {
        if (!isBluetoothOn()) {
            return;
        }
        // Stopping before starting keeps a single scan active on the callback, because each wakeup
        // restarts the scan instead of adding a second one.
        doStopScan();
        startScan();
        isScan = true;
    }

    public void doStopScan() {
        // The scan is stopped only when one was started and the adapter is still on. isScan is
        // cleared in every case, so a scan dropped while Bluetooth was off is not stopped later.
        if (isScan && isBluetoothOn()) {
            stopScan();
        }
        isScan = false;
    }

    public abstract void startScan();

    public abstract void stopScan();

    private boolean isBluetoothOn() {
        return BluetoothAdapter.getDefaultAdapter() != null && BluetoothAdapter.getDefaultAdapter().isEnabled()
                && BluetoothAdapter.getDefaultAdapter().getState() == BluetoothAdapter.STATE_ON;
    }


    /**
     * 扫描到的设备及其信息的回调接口
     */
    void findDevice(final String name,final String address,final byte[] scanRecord, final int rssi) {
        // Results are ignored while there is no current baby. Every matching result queues another
        // connect action for that address.
        if (AppData.getData().getNowBaby() != null
                && address.equals(AppData.getData().getNowBaby().getBluetoothMac())) {

            CentralService.getInstance().addLink(GattAction.connectWith(address));
            L.e("findDevice 链接"+address+"rssi :"+rssi);
        }

    }

    /**
     * Must be synchronized because notify needs the thread's monitor. If the thread is not waiting
     * at that moment, the notify is lost and the next timer tick triggers the scan instead.
     */
    public synchronized void wakeup() {
        this.notify();
    }

    public boolean isRun() {
        return isRun;
    }

    public void setRun(boolean run) {
        isRun = run;
    }

}
