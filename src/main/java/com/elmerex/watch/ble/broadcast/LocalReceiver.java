/*
 * Turns app-internal broadcasts into calls on the LocalCallback hooks. onReceive accepts only
 * intents whose action is "com.ios16.ble.broadcast". It reads an int command from the
 * BROADCAST_COMMANDS extra and switches on it. Before calling the matching hook, it checks that
 * every extra the hook needs is present and that any Bluetooth address passes
 * BluetoothAdapter.checkBluetoothAddress. A command whose extras fail these checks, or whose value
 * matches no case, produces no call at all. Every hook here has an empty body, so the receiver
 * only acts through a subclass that overrides the hooks it cares about.
 */
package com.elmerex.watch.ble.broadcast;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * @Description receive broadcast message.
 * @ClassName LocalReceiver
 */
public class LocalReceiver extends BroadcastReceiver implements LocalCallback {

    /**
     * Hooks are called synchronously from here, so an override that blocks also holds up the
     * return of onReceive.
     */
    @Override
    public void onReceive(Context mContext, Intent mIntent) {
        // The action is compared here as well, so a receiver registered for several actions still
        // ignores every action but this one.
        if(mIntent.getAction().equals("com.ios16.ble.broadcast")){
            Bundle data = mIntent.getExtras();

            // A missing BROADCAST_COMMANDS extra yields CMD.NULL as the default, so a broadcast
            // carrying only the action still reaches callDefalt.
            int type = data.getInt("BROADCAST_COMMANDS", CMD.NULL);
            // A value that matches no case falls through the switch without any hook being called.
            switch (type){
                case CMD.NULL:    // default
                    callDefalt();
                    break;
                case CMD.ACTION_CLOSEAPP:
                    callActionCloseApp();
                    break;
                case CMD.ACTION_CONNECT:
                    // checkBluetoothAddress accepts only the colon-separated, upper-case form such
                    // as 00:11:22:AA:BB:CC; a lower-case address or a null value under
                    // EXTRA_ADDRESS fails, and the command is dropped without notice.
                    if(data.containsKey("EXTRA_ADDRESS") &&
                            BluetoothAdapter.checkBluetoothAddress(data.getString("EXTRA_ADDRESS"))){
                        callActionConnectTo(data.getString("EXTRA_ADDRESS"));
                    }
                    break;
                case CMD.ACTION_DISCONNECT:
                    if(data.containsKey("EXTRA_ADDRESS") &&
                            BluetoothAdapter.checkBluetoothAddress(data.getString("EXTRA_ADDRESS"))){
                        callActionDisconnectWith(data.getString("EXTRA_ADDRESS"));
                    }
                    break;

                case CMD.BT_OPEN:
                    callOpenBT();
                    break;
                case CMD.BT_CLOSE:
                    callCloseBT();
                    break;

                // Sending needs the address, a UUID string and a payload. The UUID string is
                // passed on unparsed, so its format is left to the hook. containsKey only proves
                // the key exists, so a payload stored as null still reaches callSend as null.
                case CMD.DATA_SEND:
                    if(data.containsKey("EXTRA_ADDRESS") &&
                            BluetoothAdapter.checkBluetoothAddress(data.getString("EXTRA_ADDRESS")) &&
                            data.containsKey("EXTRA_DATA_UUID") &&
                            data.containsKey("EXTRA_DATA_BYTE")){
                        callSend(
                                data.getString("EXTRA_ADDRESS"),
                                data.getString("EXTRA_DATA_UUID"),
                                data.getByteArray("EXTRA_DATA_BYTE"));
                    }
                    break;
                // A read needs no payload, only the address and the UUID string.
                case CMD.DATA_READ:
                    if(data.containsKey("EXTRA_ADDRESS") &&
                            BluetoothAdapter.checkBluetoothAddress(data.getString("EXTRA_ADDRESS")) &&
                            data.containsKey("EXTRA_DATA_UUID")){
                        callRead(data.getString("EXTRA_ADDRESS"),
                                data.getString("EXTRA_DATA_UUID"));
                    }
                    break;
                // Uses the same checks as DATA_SEND but goes to callReceive, so the two directions
                // are told apart only by the command code.
                case CMD.DATA_RECEIVE:
                    if(data.containsKey("EXTRA_ADDRESS") &&
                            BluetoothAdapter.checkBluetoothAddress(data.getString("EXTRA_ADDRESS")) &&
                            data.containsKey("EXTRA_DATA_UUID") &&
                            data.containsKey("EXTRA_DATA_BYTE")){
                        callReceive(
                                data.getString("EXTRA_ADDRESS"),
                                data.getString("EXTRA_DATA_UUID"),
                                data.getByteArray("EXTRA_DATA_BYTE"));
                    }
                    break;

                // Device events read EXTRA_DEV_ADDRESS rather than EXTRA_ADDRESS; a sender that
                // puts the address under the other key has its broadcast ignored.
                case CMD.DEVICE_NEW:
                    if(data.containsKey("EXTRA_DEV_ADDRESS") &&
                            BluetoothAdapter.checkBluetoothAddress(data.getString("EXTRA_DEV_ADDRESS")) &&
                            data.containsKey("EXTRA_DEV_NAME") &&
                            data.containsKey("EXTRA_DATA_BYTE")){
                        // The hook takes the name before the address, the reverse of the order in
                        // which the extras are checked.
                        callNewDevice(
                                data.getString("EXTRA_DEV_NAME"),
                                data.getString("EXTRA_DEV_ADDRESS"),
                                data.getByteArray("EXTRA_DATA_BYTE"));
                    }
                    break;
                // DEVICE_OUT, DEVICE_LOST, DEVICE_FIND and DEVICE_REFIND share the same
                // single-address check and differ only in which hook they reach.
                case CMD.DEVICE_OUT:
                    if(data.containsKey("EXTRA_DEV_ADDRESS") &&
                            BluetoothAdapter.checkBluetoothAddress(data.getString("EXTRA_DEV_ADDRESS"))){
                        callDeviceOut(data.getString("EXTRA_DEV_ADDRESS"));
                    }
                    break;
                case CMD.DEVICE_LOST:
                    if(data.containsKey("EXTRA_DEV_ADDRESS") &&
                            BluetoothAdapter.checkBluetoothAddress(data.getString("EXTRA_DEV_ADDRESS"))){
                        callDeviceLost(data.getString("EXTRA_DEV_ADDRESS"));
                    }
                    break;
                case CMD.DEVICE_FIND:
                    if(data.containsKey("EXTRA_DEV_ADDRESS") &&
                            BluetoothAdapter.checkBluetoothAddress(data.getString("EXTRA_DEV_ADDRESS"))){
                        callDeviceFind(data.getString("EXTRA_DEV_ADDRESS"));
                    }
                    break;
                case CMD.DEVICE_REFIND:
                    if(data.containsKey("EXTRA_DEV_ADDRESS") &&
                            BluetoothAdapter.checkBluetoothAddress(data.getString("EXTRA_DEV_ADDRESS"))){
                        callDeviceRefind(data.getString("EXTRA_DEV_ADDRESS"));
                    }
                    break;
                // Message commands check only that EXTRA_INFO_MSG is present; the string itself
                // may still be null or empty.
                case CMD.INFO_LOG:
                    if(data.containsKey("EXTRA_INFO_MSG")){
                        callLog(data.getString("EXTRA_INFO_MSG"));
                    }
                    break;
                case CMD.INFO_TOAST:
                    if(data.containsKey("EXTRA_INFO_MSG")){
                        callToast(data.getString("EXTRA_INFO_MSG"));
                    }
                    break;
                case CMD.INFO_DIALOG:
                    if(data.containsKey("EXTRA_INFO_MSG")){
                        // The title is optional; without EXTRA_INFO_TITTLE the message string is
                        // passed as both title and message.
                        if(data.containsKey("EXTRA_INFO_TITTLE")){
                            callDialog(data.getString("EXTRA_INFO_TITTLE"), data.getString("EXTRA_INFO_MSG"));
                        }else {
                            callDialog(data.getString("EXTRA_INFO_MSG"), data.getString("EXTRA_INFO_MSG"));
                        }
                    }
                    break;
                case CMD.INFO_NO_SUPPORT:
                    if(data.containsKey("EXTRA_INFO_MSG")){
                        callNoSupport(data.getString("EXTRA_INFO_MSG"));
                    }
                    break;

                // Scan start and stop read no extras, so they reach their hooks whenever the
                // command matches.
                case CMD.SCAN_START:
                    callStartScan();
                    break;
                case CMD.SCAN_STOP:
                    callStopScan();
                    break;
                case CMD.SCAN_RESULT:
                    // A scan result needs name, address, record and RSSI all present;
                    // EXTRA_DEV_RECORD is read as a byte array and EXTRA_DEV_RSSI as an int.
                    if(data.containsKey("EXTRA_DEV_ADDRESS") &&
                            BluetoothAdapter.checkBluetoothAddress(data.getString("EXTRA_DEV_ADDRESS")) &&
                            data.containsKey("EXTRA_DEV_NAME") &&
                            data.containsKey("EXTRA_DEV_RECORD") &&
                            data.containsKey("EXTRA_DEV_RSSI")){
                        callScanResult(
                                data.getString("EXTRA_DEV_NAME"),
                                data.getString("EXTRA_DEV_ADDRESS"),
                                data.getByteArray("EXTRA_DEV_RECORD"),
                                data.getInt("EXTRA_DEV_RSSI"));
                    }
                    break;

                // No extras are read for STATE_BLUETOOTH, so the hook receives no state value.
                case CMD.STATE_BLUETOOTH:
                    callBluetoothState();
                    break;
                // Only the address is checked; an absent EXTRA_STATE reads as 0 from
                // Bundle.getInt, and the hook receives 0 as the state.
                case CMD.STATE_CONNECTION:
                    if(data.containsKey("EXTRA_ADDRESS") &&
                            BluetoothAdapter.checkBluetoothAddress(data.getString("EXTRA_ADDRESS"))){
                        callConnectState(data.getString("EXTRA_ADDRESS"),data.getInt("EXTRA_STATE"));
                    }
                    break;
                case CMD.STATE_LOCATION:
                    // No Bluetooth-address check is applied to EXTRA_LOC_ADDRESS; latitude and
                    // longitude are read as doubles.
                    if( data.containsKey("EXTRA_LOC_ADDRESS") &&
                            data.containsKey("EXTRA_LOC_LATITUDE") &&
                            data.containsKey("EXTRA_LOC_LONGITUDE")){
                        callLocationState(
                                data.getString("EXTRA_LOC_ADDRESS"),
                                data.getDouble("EXTRA_LOC_LATITUDE"),
                                data.getDouble("EXTRA_LOC_LONGITUDE"));
                    }
                    break;
                // RSSI state needs a valid EXTRA_ADDRESS and an EXTRA_RSSI int.
                case CMD.STATE_RSSI:
                    if( data.containsKey("EXTRA_ADDRESS") &&
                            BluetoothAdapter.checkBluetoothAddress(data.getString("EXTRA_ADDRESS")) &&
                            data.containsKey("EXTRA_RSSI")){
                        callRSSIState(
                                data.getString("EXTRA_ADDRESS"),
                                data.getInt("EXTRA_RSSI"));
                    }
                    break;
            }
        }
    }

    /**
     * The hooks below are all empty, so calling one on this class itself has no effect: the checks
     * in onReceive decide whether a hook runs, and overrides decide what it does.
     */
    @Override
    public void callDefalt() {

    }

    @Override
    public void callActionCloseApp() {

    }

    @Override
    public void callActionConnectTo(String address) {

    }

    @Override
    public void callActionDisconnectWith(String address) {

    }

    @Override
    public void callOpenBT() {

    }

    @Override
    public void callCloseBT() {

    }

    @Override
    public void callSend(String address, String UUID, byte[] data) {

    }

    @Override
    public void callRead(String address, String UUID) {

    }

    @Override
    public void callReceive(String address, String UUID, byte[] data) {

    }

    @Override
    public void callNewDevice(String devName, String devAddress, byte[] data) {

    }

    @Override
    public void callDeviceOut(String devAddress) {

    }

    @Override
    public void callDeviceLost(String devAddress) {

    }

    @Override
    public void callDeviceFind(String devAddress) {

    }

    @Override
    public void callDeviceRefind(String devAddress) {

    }

    @Override
    public void callLog(String msg) {

    }

    @Override
    public void callToast(String msg) {

    }

    @Override
    public void callDialog(String tittle, String msg) {

    }

    @Override
    public void callNoSupport(String msg) {

    }

    @Override
    public void callStartScan() {

    }

    @Override
    public void callStopScan() {

    }

    @Override
    public void callScanResult(String devName, String devAddress, byte[] devRecorde, int devRSSI) {

    }

    @Override
    public void callBluetoothState() {

    }

    @Override
    public void callConnectState(String devAddress, int state) {

    }

    @Override
    public void callLocationState(String locAddress, double locLatitude, double locLongitude) {

    }

    @Override
    public void callRSSIState(String address, int RSSI) {

    }
}
