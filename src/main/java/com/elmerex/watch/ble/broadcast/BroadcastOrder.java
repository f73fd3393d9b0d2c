/*
 * Builds one local broadcast. get creates an order for a command code, add appends EXTRA pairs in
 * call order, and send turns them into a single intent. That intent has the fixed action and the
 * command under BROADCAST_COMMAND. It goes through LocalBroadcastManager, so only receivers inside
 * this app get it. Each helper call builds a new order.
 */
package com.elmerex.watch.ble.broadcast;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.elmerex.watch.MyApp;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地广播
 */

public class BroadcastOrder {
    public static final boolean D=false;
    private int cmd;
    private List<EXTRA> extraList=new ArrayList<>();

    private BroadcastOrder() {}

    static BroadcastOrder get(int cmd) {
        BroadcastOrder order=new BroadcastOrder();
        order.cmd=cmd;
        return order;
    }

    BroadcastOrder add(EXTRA extra){
        extraList.add(extra);
        return this;
    }

    void send() {
        Intent intent=new Intent();
        intent.setAction(BROADCAST_FILTER);
        intent.putExtra(BROADCAST_COMMAND,cmd);

        // Values that are not a String, byte[], Double or Integer, null included, are dropped
        // without notice. A later extra with the same key overwrites an earlier one.
        for (EXTRA extra:extraList) {
            if (extra.value instanceof String){
                intent.putExtra(extra.key,(String)extra.value);
            }else if (extra.value instanceof byte[]){
                intent.putExtra(extra.key,(byte[])extra.value);
            }else if (extra.value instanceof Double){
                intent.putExtra(extra.key, Double.parseDouble(extra.value.toString()));
            }else if (extra.value instanceof Integer){
                intent.putExtra(extra.key,Integer.parseInt(extra.value.toString()));
            }
        }
        // MyApp.getInstance supplies the context LocalBroadcastManager needs.
        LocalBroadcastManager.getInstance(MyApp.getInstance()).sendBroadcast(intent);
    }

    public static final String BROADCAST_COMMAND="BROADCAST_COMMANDS";
    public static final String BROADCAST_FILTER = "com.ios16.ble.broadcast";
}
