/*
 * Holds a session string and a position string, both public and set only through the constructor.
 */
package com.elmerex.watch.network.http.event.msgCenter;

public class ParkCustomDelHttpEvent {
    public String session;
    public String position;
    public ParkCustomDelHttpEvent(String session,String position){
        this.session = session;
        this.position = position;
    }
}
