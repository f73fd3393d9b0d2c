/*
 * Holds a phone event and a number, and getString reports whether the child placed or answered a
 * call to that number.
 */
package com.elmerex.watch.network.http.event.msgCenter;

/**
 * 电话的值
 */
public class ValueTelphone extends Value {
    private String event; //“call”：手表拨打电话
    private String phone;//	电话号码
    public ValueTelphone(){

    }
    public void setPhone(String phone) {
        this.phone = phone;
    }
    public void setEvent(String event) {
        this.event = event;
    }

    public String getPhone() {
        return phone;
    }
    public String getEvent() {
        return event;
    }
    /**
     * Only the exact event "call" gives the dialled text; every other value is reported as an
     * answered call. event must be non-null.
     */
    @Override
    public String getString(){
        if(event.equals("call")){
            return "宝贝拨打了电话：" + phone;
        }else{
            return "宝贝接听了电话："+ phone;
        }
    }
}
