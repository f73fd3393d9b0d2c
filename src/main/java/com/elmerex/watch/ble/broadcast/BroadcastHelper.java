/*
 * Static facade that turns app events into local broadcasts. Each method wraps its arguments in
 * EXTRA key/value pairs, builds a BroadcastOrder for one CMD code and sends it, logging through v
 * while D is true. Receivers read the command from BroadcastOrder.BROADCAST_COMMAND and the values
 * from the EXTRA keys listed in each section comment. The methods keep no state between calls.
 */
package com.elmerex.watch.ble.broadcast;

import com.elmerex.watch.util.L;

/**
 * 发送广播的功能块
 * 提供特别详细的打印
 */

public class BroadcastHelper {
    /**
     * D switches the v logging. closeApp and toast do not go through v, so closeApp logs even when
     * D is false and toast never logs.
     */
    public static final boolean D= true;

    private static void v(String msg){
        if (D)L.v(msg);
    }

    // FUNC    WORK1    WORK2    EXTRA_ADDRESS:String
    public static void closeApp() {
        L.e("Close APP !");
        BroadcastOrder.get(CMD.ACTION_CLOSEAPP).send();
    }

    public static void connectTo(String address) {
        v("connectTo: "+address);
        // The receiver finds the address under EXTRA.ADDRESS; connectTo and disconnectWith use the
        // same key and differ only in command code.
        EXTRA eAddress=new EXTRA(EXTRA.ADDRESS,address);
        BroadcastOrder.get(CMD.ACTION_CONNECT).add(eAddress).send();
    }

    public static void disconnectWith(String address) {
        v("disconnectWith: "+address);
        EXTRA eAddress=new EXTRA(EXTRA.ADDRESS,address);
        BroadcastOrder.get(CMD.ACTION_DISCONNECT).add(eAddress).send();
    }

    // FUNC    BT    WORK2
    public static void openBT() {
        v("openBT");
        BroadcastOrder.get(CMD.BT_OPEN).send();
    }

    public static void closeBT() {
        v("closeBT");
        BroadcastOrder.get(CMD.BT_CLOSE).send();
    }

    // FUNC    DATA    WORK2        EXTRA_ADDRESS:String    EXTRA_DATA_UUID:String    EXTRA_DATA_BYTE:byte[]
    public static void sendData(String address,String UUID,byte[] data) {
        v("sendData: ");
        EXTRA eAddress=new EXTRA(EXTRA.ADDRESS,address);
        EXTRA eUUID=new EXTRA(EXTRA.UUID,UUID);
        // The payload goes under EXTRA.DATA as a byte[]. A null array, like a null String, matches
        // no type in send and is left out of the intent.
        EXTRA eData=new EXTRA(EXTRA.DATA,data);
        BroadcastOrder.get(CMD.DATA_SEND).add(eAddress).add(eUUID).add(eData).send();
    }

    public static void readData(String address,String UUID) {
        v("readData: ");
        EXTRA eAddress=new EXTRA(EXTRA.ADDRESS,address);
        EXTRA eUUID=new EXTRA(EXTRA.UUID,UUID);
        BroadcastOrder.get(CMD.DATA_READ).add(eAddress).add(eUUID).send();
    }

    public static void receiveData(String address,String UUID,byte[] data) {
        v("receiveData: ");
        EXTRA eAddress=new EXTRA(EXTRA.ADDRESS,address);
        EXTRA eUUID=new EXTRA(EXTRA.UUID,UUID);
        EXTRA eData=new EXTRA(EXTRA.DATA,data);
        BroadcastOrder.get(CMD.DATA_RECEIVE).add(eAddress).add(eUUID).add(eData).send();
    }

    // FUNC    DEVICE    WORK2    EXTRA_DEV_NAME:String    EXTRA_DEV_ADDRESS:String EXTRA_DEV_RECORD:byte[] EXTRA_DEV_RSSI:int
    public static void newDevice(String devName,String devAddress,byte[] data) {
        v("newDevice: ");
        EXTRA eDevName=new EXTRA(EXTRA.DEV_NAME,devName);
        EXTRA eDevAddress=new EXTRA(EXTRA.DEV_ADDRESS,devAddress);
        // The advertisement bytes go under EXTRA.DATA here, while scanResult sends the same
        // command with EXTRA.DEV_RECORD and EXTRA.DEV_RSSI.
        EXTRA eData=new EXTRA(EXTRA.DATA,data);
        BroadcastOrder.get(CMD.DEVICE_NEW).add(eDevName).add(eDevAddress).add(eData).send();
    }

    public static void outDevice(String devAddress) {
        v("outDevice: "+devAddress);
        EXTRA eDevAddress=new EXTRA(EXTRA.DEV_ADDRESS,devAddress);
        BroadcastOrder.get(CMD.DEVICE_OUT).add(eDevAddress).send();
    }

    public static void lostDevice(String devAddress) {
        v("lostDevice: "+devAddress);
        EXTRA eDevAddress=new EXTRA(EXTRA.DEV_ADDRESS,devAddress);
        BroadcastOrder.get(CMD.DEVICE_LOST).add(eDevAddress).send();
    }

    public static void findDevice(String devAddress) {
        v("findDevice: "+devAddress);
        EXTRA eDevAddress=new EXTRA(EXTRA.DEV_ADDRESS,devAddress);
        BroadcastOrder.get(CMD.DEVICE_FIND).add(eDevAddress).send();
    }

    public static void refindDevice(String devAddress) {
        v("refindDevice: "+devAddress);
        EXTRA eDevAddress=new EXTRA(EXTRA.DEV_ADDRESS,devAddress);
        BroadcastOrder.get(CMD.DEVICE_REFIND).add(eDevAddress).send();
    }

    // FUNC    INFO    WORK2    EXTRA_INFO_TITTLE:String    EXTRA_INFO_MSG:String
    public static void log(String msg) {
        v("log: ");
        EXTRA eMsg=new EXTRA(EXTRA.MSG,msg);
        BroadcastOrder.get(CMD.INFO_LOG).add(eMsg).send();
    }

    public static void toast(String msg) {
        EXTRA eMsg=new EXTRA(EXTRA.MSG,msg);
        BroadcastOrder.get(CMD.INFO_TOAST).add(eMsg).send();
    }

    public static void dialog(String msg) {
        // The one-argument form uses the message as the title as well.
        dialog(msg,msg);
    }

    public static void dialog(String tittle,String msg) {
        v("dialog: ");
        EXTRA eTittle=new EXTRA(EXTRA.TITTLE,tittle);
        EXTRA eMsg=new EXTRA(EXTRA.MSG,msg);
        BroadcastOrder.get(CMD.INFO_DIALOG).add(eTittle).add(eMsg).send();
    }

    public static void noSupport(String msg) {
        v("noSupport: ");
        EXTRA eMsg=new EXTRA(EXTRA.MSG,msg);
        BroadcastOrder.get(CMD.INFO_NO_SUPPORT).add(eMsg).send();
    }

    /**
     * startLeScan and stopLeScan carry no extras; the command code is the whole message.
     */
    public static void startLeScan() {
        v("startLeScan");
        BroadcastOrder.get(CMD.SCAN_START).send();
    }

    public static void stopLeScan() {
        v("stopLeScan");
        BroadcastOrder.get(CMD.SCAN_STOP).send();
    }

    public static void scanResult(String devName,String devAddress,byte[] devRecord,int devRssi) {
        v("scanResult: "+devAddress);
        EXTRA eDevName=new EXTRA(EXTRA.DEV_NAME,devName);
        EXTRA eDevAddress=new EXTRA(EXTRA.DEV_ADDRESS,devAddress);
        // The record goes under EXTRA.DEV_RECORD. devRssi is boxed to Integer, so send puts it as
        // an int extra.
        EXTRA eDevRecord=new EXTRA(EXTRA.DEV_RECORD,devRecord);
        EXTRA eDevRssi=new EXTRA(EXTRA.DEV_RSSI,devRssi);
        // The command code is DEVICE_NEW, not SCAN_RESULT, so receivers get the same code as from
        // newDevice but with a different set of extras.
        BroadcastOrder.get(CMD.DEVICE_NEW).
                add(eDevName).add(eDevAddress).add(eDevRecord).add(eDevRssi).send();
    }

    // FUNC    STATE    WORK2    EXTRA_STATE:int EXTRA_ADDRESS:String
    public static void btStateChange() {
        // Only the STATE_BLUETOOTH code is sent, with no extras.
        v("btStateChange: ");
        BroadcastOrder.get(CMD.STATE_BLUETOOTH).send();
    }

    public static void linkStateChange(String address, int state) {
        v("linkStateChange: "+address+state);
        EXTRA eAddress=new EXTRA(EXTRA.ADDRESS,address);
        // state is sent as a raw int; EXTRA.CONN_STATE holds names for the BluetoothProfile values
        // and for 4.
        EXTRA eState=new EXTRA(EXTRA.STATE,state);
        BroadcastOrder.get(CMD.STATE_CONNECTION).add(eAddress).add(eState).send();
    }
    public static void locationChange(String address, double latitude, double longitude) {
        v("locationChange: "+address);
        // The address goes under EXTRA.ADDRESS, not EXTRA.LOC_ADDRESS. The coordinates are boxed
        // to Double, so send stores them as double extras.
        EXTRA eAddress=new EXTRA(EXTRA.ADDRESS,address);
        EXTRA eLatitude=new EXTRA(EXTRA.LOC_LATITUDE,latitude);
        EXTRA eLongitude=new EXTRA(EXTRA.LOC_LONGITUDE,longitude);
        BroadcastOrder.get(CMD.STATE_LOCATION).add(eAddress).add(eLatitude).add(eLongitude).send();
    }

    public static void readRssi(String address, int rssi) {
        v("readRssi: "+address+" -> "+rssi);
        EXTRA eAddress=new EXTRA(EXTRA.ADDRESS,address);
        // Uses EXTRA.RSSI, a different key from the DEV_RSSI that scanResult uses.
        EXTRA eRssi=new EXTRA(EXTRA.RSSI,rssi);
        BroadcastOrder.get(CMD.STATE_RSSI).add(eAddress).add(eRssi).send();
    }

}
