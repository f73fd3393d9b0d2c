/*
 * Key/value pair that BroadcastOrder copies into an intent extra. It also holds the extra key
 * names that senders and receivers share, and two lookup tables from Bluetooth state integers to
 * readable names. value is typed as Object, but BroadcastOrder.send writes only String, byte[],
 * Double and Integer values into the intent.
 */
package com.elmerex.watch.ble.broadcast;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.util.SparseArray;

/**
 * 广播的命令字参数
 */
public class EXTRA {

    public static final String MSG     = "EXTRA_INFO_MSG";
    public static final String TITTLE  = "EXTRA_INFO_TITTLE";
    public static final String UUID    = "EXTRA_DATA_UUID";
    public static final String DATA    = "EXTRA_DATA_BYTE";
    public static final String ADDRESS = "EXTRA_ADDRESS";
    public static final String RSSI    = "EXTRA_RSSI";
    public static final String STATE   = "EXTRA_STATE";

    public static final String DEV_NAME    = "EXTRA_DEV_NAME";
    public static final String DEV_ADDRESS = "EXTRA_DEV_ADDRESS";
    public static final String DEV_RECORD  = "EXTRA_DEV_RECORD";
    public static final String DEV_RSSI    = "EXTRA_DEV_RSSI";
    public static final String LOC_ADDRESS   = "EXTRA_LOC_ADDRESS";
    public static final String LOC_LATITUDE  = "EXTRA_LOC_LATITUDE";
    public static final String LOC_LONGITUDE = "EXTRA_LOC_LONGITUDE";

    /**
     * Double-brace initialization creates an anonymous SparseArray subclass, filled once when the
     * class loads. The entry for 4 maps to CLOSED, beyond the four BluetoothProfile states.
     */
    public static SparseArray<String> CONN_STATE=new SparseArray<String>(){{
        put(BluetoothProfile.STATE_DISCONNECTED,"IDLE");
        put(BluetoothProfile.STATE_CONNECTING, "CONNECTING");
        put(BluetoothProfile.STATE_CONNECTED, "CONNECTED");
        put(BluetoothProfile.STATE_DISCONNECTING, "DISCONNECTING");
        put(4,"CLOSED");
    }};

    /**
     * Keys are BluetoothAdapter state constants, so STATE_ON gives "STATE_ON"; get returns null
     * for any other value.
     */
    public static SparseArray<String> BT_STATE=new SparseArray<String>(){{
        put(BluetoothAdapter.STATE_OFF, "STATE_OFF");
        put(BluetoothAdapter.STATE_TURNING_ON, "STATE_TURNING_ON");
        put(BluetoothAdapter.STATE_ON, "STATE_ON");
        put(BluetoothAdapter.STATE_TURNING_OFF, "STATE_TURNING_OFF");
    }};

    /**
     * key must be one of the constants above for a receiver to find the value.
     */
    String key;//参数名
    Object value;

    public EXTRA(String key, Object value) {
        this.key = key;
        this.value = value;
    }

}
