/*
 * A data-free marker object; only its type carries meaning to whoever receives it.
 */
package com.elmerex.watch.network.mqtt.event;

public class FinishMainActivityEvent {
    public FinishMainActivityEvent() {
    }
}
