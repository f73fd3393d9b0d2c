/*
 * Receiver-side counterpart of BroadcastHelper, with one method per command. Each method's
 * parameters match the extras its command carries, so an implementation can dispatch a received
 * intent by its command code.
 */
package com.elmerex.watch.ble.broadcast;

/**
 * 广播接收方回调接口
 */

public interface LocalCallback {

    void callDefalt();

    void callActionCloseApp();

    void callActionConnectTo(String address);

    void callActionDisconnectWith(String address);


    void callOpenBT();

    void callCloseBT();


    void callSend(String address, String UUID, byte[] data);

    void callRead(String address, String UUID);

    void callReceive(String address, String UUID, byte[] data);

    /**
     * devReo holds the bytes that newDevice puts under EXTRA.DATA.
     */
    void callNewDevice(String devName, String devAddress, byte[] devReo);

    void callLog(String msg);

    void callToast(String msg);

    void callDialog(String tittle, String msg);

    void callConnectState(String address, int state);

    void callLocationState(String address, double latitude, double longitude);

    void callRSSIState(String address,int rssi);

    /**
     * Parameters match the extras scanResult sends: name, address, record bytes and RSSI.
     */
    void callScanResult(String devName, String devAddress, byte[] devReo, int devRssi);

    void callStartScan();

    void callStopScan();

    void callNoSupport(String msg);

    void callBluetoothState();

    void callDeviceOut(String address);

    void callDeviceLost(String address);

    void callDeviceFind(String address);

    void callDeviceRefind(String address);
}
