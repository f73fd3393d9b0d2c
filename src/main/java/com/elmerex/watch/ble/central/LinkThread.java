/*
 * Provides one lazily created background HandlerThread whose Handler is bound to that thread's
 * looper, so work posted to it runs on that single thread.
 */
package com.elmerex.watch.ble.central;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

public class LinkThread extends HandlerThread implements Handler.Callback {
    private static LinkThread linkThread;
    private Handler handler;

    public LinkThread(String name) {
        super(name);
    }

    public static LinkThread getInstance(){
        // The thread is started before getLooper, which waits until the looper exists; only then
        // is the handler attached.
        if(linkThread == null){
            linkThread = new LinkThread("LinkThread");
            linkThread.start();
            linkThread.handler = new Handler(linkThread.getLooper());
        }
        return linkThread;
    }

    public Handler getHandler() {
        return handler;
    }

    @Override
    public boolean handleMessage(Message message) {

        // Returning false tells Handler the message was not handled here, so it falls back to its
        // own handleMessage.
        return false;
    }
}
