/*
 * Adds nothing to ParkGetEvent; it exists only as a separate type.
 */
package com.elmerex.watch.network.http.event;

public class ParkPoetryEvent extends ParkGetEvent {

}
