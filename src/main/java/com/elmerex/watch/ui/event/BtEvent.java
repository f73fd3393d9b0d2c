/*
 * Carries one boolean, set by the constructor but public and mutable.
 */
package com.elmerex.watch.ui.event;

public class BtEvent {
    public boolean state;

    public BtEvent(boolean state) {
        this.state = state;
    }
}
