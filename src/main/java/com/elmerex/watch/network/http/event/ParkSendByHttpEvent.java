/*
 * Plain holder pairing a type string with an int position, both public and mutable.
 */
package com.elmerex.watch.network.http.event;

public class ParkSendByHttpEvent {
	public ParkSendByHttpEvent(String type, int position) {
		this.type = type;
		this.position=position;

	}
	public String type;
	public int position;
}
