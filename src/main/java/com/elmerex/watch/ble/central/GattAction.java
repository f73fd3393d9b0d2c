/*
 * Describes one GATT request: its target address, request type, optional characteristic or
 * descriptor with a payload, the queue it belongs to, and a delay. Each factory sets these fields
 * with chaining setters and fixes the actionType that CentralService.addAction uses to pick a
 * queue. Connect and disconnect are link work. Service discovery and subscribe are actions.
 * Characteristic and descriptor reads and writes are data I/O. RSSI is OTHER, which is queued like
 * an action.
 */
package com.elmerex.watch.ble.central;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

public class GattAction {

	public enum RequestType {
		NULL,
		GATT_CONNECT,
		GATT_DISCONNECT,
		DISCOVER_SERVICE,
		CHARACTERISTIC_SUBSCRIBE,
		CHARACTERISTIC_READ,
		CHARACTERISTIC_WRITE,
		DESCRIPTOR_READ,
		DESCRIPTOR_WRITE,
		READ_RSSI
	 }
	/**
	 * Selects the queue: LINK goes to the link deque, DATA to the data deque, and ACTION and OTHER
	 * both go to the action deque.
	 */
	public enum ActionType {
		ACTION,
		LINK,
		DATA,
		OTHER
	}

	private GattAction() {}
	public static GattAction empty() {
		return new GattAction();
	}
	public RequestType requestType = RequestType.NULL;
	public String address = "";
	/**
	 * A delay in milliseconds. CentralService overwrites it with its per-queue delay when the
	 * action is enqueued, so a value set beforehand is lost on the add path.
	 */
	public int dealy = 0;
	/**
	 * Payload for writes. It stays null for reads, connects and the other request types.
	 */
	public byte[] data;
	public GattAction.ActionType actionType = ActionType.ACTION;
	public BluetoothGattCharacteristic characteristic;
	public BluetoothGattDescriptor descriptor;


	/**
	 * Connect and disconnect carry only an address and type, which is exactly what addLink
	 * compares to drop duplicates.
	 */
	public static GattAction connectWith(String address) {
		return new GattAction().setActionType(ActionType.LINK).setType(RequestType.GATT_CONNECT).setAddress(address);
	}
	public static GattAction disconnectWith(String address) {
		return new GattAction().setActionType(ActionType.LINK).setType(RequestType.GATT_DISCONNECT).setAddress(address);
	}
	public static GattAction discoverServiceWith(String address) {
		return new GattAction().setActionType(ActionType.ACTION).setType(RequestType.DISCOVER_SERVICE).setAddress(address);
	}
	public static GattAction subscribeWith(String address, BluetoothGattCharacteristic characteristic) {
		return new GattAction().setActionType(ActionType.ACTION).setType(RequestType.CHARACTERISTIC_SUBSCRIBE).setAddress(address).setCharacteristic(characteristic);
	}
	public static GattAction readCharacteristic(String address, BluetoothGattCharacteristic characteristic) {
		return new GattAction().setActionType(ActionType.DATA).setType(RequestType.CHARACTERISTIC_READ).setAddress(address).setCharacteristic(characteristic);
	}
	/**
	 * Being DATA, a write is routed to the data deque. The value array is stored as given.
	 */
	public static GattAction writeCharacteristic(String address, BluetoothGattCharacteristic characteristic, byte[] value) {
		return new GattAction().setActionType(ActionType.DATA).setType(RequestType.CHARACTERISTIC_WRITE).setAddress(address).setCharacteristic(characteristic).setData(value);
	}
	public static GattAction readDescriptor(String address, BluetoothGattDescriptor descriptor) {
		return new GattAction().setActionType(ActionType.DATA).setType(RequestType.DESCRIPTOR_READ).setAddress(address).setDescriptor(descriptor);
	}
	public static GattAction writeDescriptor(String address, BluetoothGattDescriptor descriptor, byte[] value) {
		return new GattAction().setActionType(ActionType.DATA).setType(RequestType.DESCRIPTOR_WRITE).setAddress(address).setDescriptor(descriptor).setData(value);
	}
	/**
	 * OTHER falls through addAction's routing into the action deque.
	 */
	public static GattAction readRSSI(String address) {
		return new GattAction().setActionType(ActionType.OTHER).setType(RequestType.READ_RSSI).setAddress(address);
	}

	/**
	 * Every setter returns this so the factories can chain them.
	 */
	public GattAction setType (RequestType type) {
		this.requestType = type;
		return this;
	}
	public GattAction setActionType (ActionType type) {
		this.actionType = type;
		return this;
	}
	public GattAction setAddress (String address) {
		this.address = address;
		return this;
	}
	public GattAction setCharacteristic (BluetoothGattCharacteristic characteristic) {
		this.characteristic = characteristic;
		return this;
	}
	public GattAction setDescriptor (BluetoothGattDescriptor descriptor) {
		this.descriptor = descriptor;
		return this;
	}

	public GattAction setDealy(int dealy) {
		this.dealy = dealy;
		return this;
	}

	public GattAction setData(byte[] data) {
		this.data = data;
		return this;
	}
}
