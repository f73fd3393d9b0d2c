/*
 * Adds no members to ParkGetEvent; only its distinct class sets it apart.
 */
package com.elmerex.watch.network.http.event.msgCenter;

import com.elmerex.watch.network.http.event.ParkGetEvent;

public class ParkCustomEvent extends ParkGetEvent {

}
