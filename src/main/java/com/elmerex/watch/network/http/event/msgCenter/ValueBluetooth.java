/*
 * Holds a Bluetooth event and a user id, and getString turns the event into either a connected or
 * a disconnected message.
 */
package com.elmerex.watch.network.http.event.msgCenter;

/**
 * 蓝牙的值
 */
public class ValueBluetooth extends Value {
    private String event; //	connection：连接
    private String userid; //	宝贝id
    public ValueBluetooth(){

    }
    public void setEvent(String event) {
        this.event = event;
    }
    public void setUserid(String userid) {
        this.userid = userid;
    }
    public String getEvent() {
        return event;
    }
    public String getUserid() {
        return userid;
    }

    /**
     * Only the exact string "connection" gives the connected text. Any other event value gives the
     * disconnected text, and event must be non-null before this is called.
     */
    @Override
    public String getString(){
        if(event.equals("connection")){
            return "蓝牙已连接";
        }else{
            return "蓝牙连接断开";
        }
    }
}
