/*
 * Keeps only the numeric status from the reply; its msg key is not kept.
 */
package com.elmerex.watch.network.http.event;

//立即定位
public class BabyImmediateEvent extends HttpEvent {

    /**
     * {"status":200,"msg":"20000"}
     */

    private int status;

    public int getStatus() {
        return status;
    }
}
