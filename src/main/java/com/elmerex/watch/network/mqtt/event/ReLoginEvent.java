package com.elmerex.watch.network.mqtt.event;

/**
 * Asks MainActivity to drop the session and return to the login screen; msg is the prompt shown.
 */
public class ReLoginEvent {

    private String msg;

    public ReLoginEvent(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
