/*
 * Runs the periodic BLE scan as a started service. Each onStartCommand first clears any earlier
 * scan state, then gets the singleton ScanThread, marks it running and schedules a timer that
 * wakes it every 2.5 seconds, so the thread does one scan per wakeup. onDestroy tears down both
 * the thread and the timer. Binding is not supported.
 */
package com.elmerex.watch.ble.blescan;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.elmerex.watch.util.L;

import java.util.Timer;
import java.util.TimerTask;

public class ScanService extends Service {

    private static final int SCAN_INTERCAL = 1000*2+500;//唤醒扫描的间隔：2.5S

    private Timer scanTimer;
    private TimerTask scanTask;//蓝牙扫描任务的定时器
    private ScanThread scanThread;//蓝牙扫描器

    public ScanService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * 开始执行蓝牙扫描
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        L.e("ScanService——onStartCommand");
        init();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        L.e("ScanService——onDestroy");
        clean();
        super.onDestroy();
    }


    /**
     *  清除扫描状态
     */
    private void clean() {
        // ScanThread.reset acts on the shared static instance, not on this field; the field only
        // shows that init has run.
        if (scanThread != null) {
            ScanThread.reset();
        }
        if (scanTimer != null) {
            scanTimer.cancel();
            scanTimer = null;
        }
        if (scanTask != null) {
            scanTask.cancel();
            scanTask = null;
        }
    }

    /**
     * 执行蓝牙扫描
     */
    public void init() {
        // Clearing first means a repeated start command does not leave an older timer still waking
        // an older thread.
        clean();
        scanThread = ScanThread.getInstance();//获取单例蓝牙扫描器
        scanThread.setRun(true);

        scanTimer = new Timer("scanService");
        scanTask = new TimerTask() {
            @Override
            public void run() {
                scanThread.wakeup();
            }
        };
        // With a delay of 0 the first wakeup comes at once, then one every 2000 + 500 = 2500 ms.
        scanTimer.schedule(scanTask, 0, SCAN_INTERCAL);


    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }
}
