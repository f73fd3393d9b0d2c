/*
 * Subclasses turn their own fields into one display sentence through getString.
 */
package com.elmerex.watch.network.http.event.msgCenter;

public abstract class  Value {
    public Value(){

    }
    public abstract String getString();
}
