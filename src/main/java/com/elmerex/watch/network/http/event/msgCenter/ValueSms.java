package com.elmerex.watch.network.http.event.msgCenter;

/**
 * 短信的值. MsgCenterAdapter builds the text from phone and content itself, so unlike its
 * siblings this one has no getString.
 */
public class ValueSms {
    private String phone;//	电话号码
    private String content;//	短信内容

    public String getPhone() {
        return phone;
    }
    public String getContent() {
        return content;
    }
}
