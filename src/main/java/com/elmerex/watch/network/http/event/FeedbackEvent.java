/*
 * Reply to sending feedback: only status and a msg code, which getMsgString maps to display text.
 */
package com.elmerex.watch.network.http.event;

//意见反馈
public class FeedbackEvent extends HttpEvent {

    /**
     * {"status":200,"msg":"20000"}
     */

    private int status;
    private String msg;

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg != null ? msg : "";
    }

    public String getMsgString() {
        return ERROR_MSG_STRING.get(getMsg());
    }
}
