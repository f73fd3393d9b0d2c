/*
 * Integer command codes carried under BroadcastOrder.BROADCAST_COMMAND. The tens digit groups
 * them: 1x actions, 2x Bluetooth power, 3x data, 4x devices, 5x info, 6x scanning and 7x state.
 * NULL (-1) is outside every group.
 */
package com.elmerex.watch.ble.broadcast;

/**
 * 广播命令字指令
 */

public class CMD {

    public static final int NULL=-1;
    public static final int ACTION_CLOSEAPP = 11;
    public static final int ACTION_CONNECT = 12;
    public static final int ACTION_DISCONNECT = 13;
    public static final int BT_OPEN = 21;
    public static final int BT_CLOSE = 22;
    public static final int DATA_SEND = 31;
    public static final int DATA_READ = 32;
    public static final int DATA_RECEIVE = 33;

    public static final int DEVICE_NEW = 41;
    public static final int DEVICE_OUT = 42;
    public static final int DEVICE_LOST = 43;
    public static final int DEVICE_FIND = 44;
    public static final int DEVICE_REFIND = 45;

    public static final int INFO_LOG = 51;
    public static final int INFO_TOAST = 52;
    public static final int INFO_DIALOG = 53;
    public static final int INFO_NO_SUPPORT = 54;

    public static final int SCAN_START = 61;
    public static final int SCAN_STOP = 62;
    /**
     * No method in BroadcastHelper sends this code; scanResult sends DEVICE_NEW.
     */
    public static final int SCAN_RESULT = 63;

    public static final int STATE_BLUETOOTH = 71;
    public static final int STATE_CONNECTION = 72;
    public static final int STATE_LOCATION = 73;
    public static final int STATE_RSSI = 74;//读取信号强度

}
