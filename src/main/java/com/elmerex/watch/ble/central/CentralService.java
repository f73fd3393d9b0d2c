/*
 * Keeps the connected BLE peripherals keyed by address and runs GATT work through three bounded
 * deques: link (connect and disconnect), action, and data I/O. Callers enqueue with addAction,
 * addLink or addDataIO. An add starts its queue only when the queue's done flag is true and the
 * new item is the only entry. The next* methods poll one item and post it, wrapped in
 * ActionRunnable, after its delay, to a handler chosen by the static *_ON_MAIN flags. A local
 * command broadcast, system Bluetooth state changes and EventBus anti-lost events are the ways
 * work gets in.
 */
package com.elmerex.watch.ble.central;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.elmerex.watch.ble.blescan.ScanService;
import com.elmerex.watch.ble.broadcast.BroadcastHelper;
import com.elmerex.watch.ble.broadcast.CMD;
import com.elmerex.watch.ble.data.SendFile;
import com.elmerex.watch.data.AppData;
import com.elmerex.watch.util.ByteUtil;
import com.elmerex.watch.util.L;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.concurrent.LinkedBlockingDeque;

/**
 * 中央模式，连接其他节点
 */
public class CentralService extends Service {

	/**
	 * Caps for the link and action deques. When a deque is full, the oldest entries at its head
	 * are polled away before the new one goes in, so with 15 links queued a 16th drops the first.
	 * The data cap is large enough that data writes are effectively never dropped.
	 */
	private static final int MAX_LINK_NUM = 15;
	private static final int MAX_ACTION_NUM = 10;
	private static final int MAX_DATA_NUM = 99999999;
	/**
	 * Delay in milliseconds stamped onto every action of the matching queue at enqueue time and
	 * later passed to postDelayed. All three are 0, so actions run as soon as their handler
	 * reaches them.
	 */
	private static int dealy_link = 0;
	private static int dealy_data = 0;
	private static int dealy_action = 0;
	/**
	 * An add only triggers dispatch while the queue's done flag is true. nextAction and nextDataIO
	 * set their flag to false when dispatching, and nothing in this class sets either back to
	 * true. Each *_ON_MAIN flag picks the main looper instead of that queue's worker thread.
	 */
	public static boolean linkDone = true;
	public static boolean LINK_ON_MAIN = false;
	public static boolean actionDone = true;
	public static boolean ACTION_ON_MAIN = false;
	public static boolean dataDone = true;
	public static boolean DATA_ON_MAIN = false;

	BluetoothManager bluetoothManager;
	/** 设备列表 */
	public HashMap<String, BleDevice> devMap = new HashMap<>();
	/** 临时的发送队列 */
	public LinkedBlockingDeque<GattAction> linkQueue = new LinkedBlockingDeque<>();
	public LinkedBlockingDeque<GattAction> actionQueue = new LinkedBlockingDeque<>();
	public LinkedBlockingDeque<GattAction> dataQueue = new LinkedBlockingDeque<>();

	/**
	 * Files being sent, keyed by the hex string of their crc32 and filled by sendFile.
	 */
	public HashMap<String, SendFile> fileMap = new HashMap<>();

	BtStatesReceiver btStatesReceiver;
	OwnReceiver ownReceiver;
	private static CentralService instance;

	/**
	 * Publishes the instance the system creates, so getInstance returns null until the service has
	 * been constructed.
	 */
	public CentralService() {
		instance = this;
	}

	public static synchronized CentralService getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		setReceiver();
		EventBus.getDefault().register(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {


		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * With LINK_ON_MAIN set, every call builds a fresh Handler on the main looper. Otherwise it
	 * returns the shared LinkThread handler.
	 */
	private Handler getLinkHanlder() {
		if (LINK_ON_MAIN) {
			return new Handler(getMainLooper());
		} else {
			return LinkThread.getInstance().getHandler();
		}
	}

	private Handler getActionHandler() {
		if (ACTION_ON_MAIN) {
			return new Handler(getMainLooper());
		} else {
			return CentralThread.getInstance().getHandler();
		}
	}

	private Handler getDataHandler() {
		if (DATA_ON_MAIN) {
			return new Handler(getMainLooper());
		} else {
			return DataIOThread.getInstance().getHandler();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unSetReceiver();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public IBinder onBind(Intent intent) {
		throw new UnsupportedOperationException("Not yet implemented");
	}


	/**
	 * Returns null for any address that is not in devMap.
	 */
	public BleDevice getDevice(BluetoothGatt gatt) {
		return getDevice(gatt.getDevice().getAddress());
	}

	public BleDevice getDevice(String address) {
		return devMap.get(address);
	}

	public void addDevice(BluetoothGatt gatt) {
		if (gatt != null) {
			BleDevice newdev = new BleDevice(gatt);
			devMap.put(gatt.getDevice().getAddress(), newdev);
		}
	}

	public void removeDevice(BluetoothGatt gatt) {
		removeDevice(gatt.getDevice().getAddress());
	}

	public void removeDevice(String address) {
		devMap.remove(address);
	}

	/* 连接、操作、数据分别具有各自的队列 */
	public void addLink(GattAction action) {
		// A request already queued with the same address and requestType makes the new one a
		// no-op, so repeated connect commands for one device queue only once.
		for (GattAction a : linkQueue) {
			if (a.address.equals(action.address) && a.requestType.equals(action.requestType))
				return;
		}
		// Scanning is stopped before any connect or disconnect is queued.
		stopService(new Intent(CentralService.getInstance(), ScanService.class));

		while (linkQueue.size() >= MAX_LINK_NUM) {
			linkQueue.poll();
		}
		linkQueue.add(action.setDealy(dealy_link));
		// Dispatches immediately only if the queue was empty. For example, with linkDone true and
		// an empty deque, the add makes the size 1 and nextLink polls it at once. If other entries
		// are already waiting, nothing is dispatched here.
		if (linkDone && linkQueue.size() == 1)
			nextLink();
	}

	/**
	 * Same dedupe and cap as addLink, but the action goes to the head and scanning is left
	 * running.
	 */
	public void addLinkFirst(GattAction action) {
		for (GattAction a : linkQueue) {
			if (a.address.equals(action.address) && a.requestType.equals(action.requestType))
				return;
		}
		while (linkQueue.size() >= MAX_LINK_NUM) {
			linkQueue.poll();
		}
		linkQueue.addFirst(action.setDealy(dealy_link));
		if (linkDone && linkQueue.size() == 1)
			nextLink();
	}

	/**
	 * Routes by actionType: LINK goes to addLink, DATA goes to addDataIO, and ACTION or OTHER
	 * stays in actionQueue.
	 */
	public void addAction(GattAction action) {
		if (action.actionType.equals(GattAction.ActionType.LINK))
			addLink(action);
		else if (action.actionType.equals(GattAction.ActionType.DATA)) {
			addDataIO(action);
		} else {
			while (actionQueue.size() >= MAX_ACTION_NUM) {
				actionQueue.poll();
			}
			actionQueue.add(action.setDealy(dealy_action));
			if (actionDone && actionQueue.size() == 1)
				nextAction();
		}
	}

	/**
	 * Skips the actionType routing, so any action passed here lands at the head of actionQueue.
	 */
	public void addActionFirst(GattAction action) {
		while (actionQueue.size() >= MAX_ACTION_NUM) {
			actionQueue.poll();
		}
		actionQueue.addFirst(action.setDealy(dealy_action));
		if (actionDone && actionQueue.size() == 1)
			nextAction();
	}

	public void addDataIO(GattAction action) {
		L.d("addDataIO + action: " + ByteUtil.byte2hex(action.data));
		L.d("datadone : " + dataDone);
		while (dataQueue.size() >= MAX_DATA_NUM) {
			dataQueue.poll();
		}
		dataQueue.add(action.setDealy(dealy_data));
		if (dataDone && dataQueue.size() == 1)
			nextDataIO();
	}

	public void addDataIOFirst(GattAction action) {
		while (dataQueue.size() >= MAX_DATA_NUM) {
			dataQueue.poll();
		}
		dataQueue.addFirst(action.setDealy(dealy_data));
		if (dataDone && dataQueue.size() == 1)
			nextDataIO();
	}

	/**
	 * Does nothing while the link queue is busy or empty. Otherwise it removes the head and posts
	 * it after its dealy.
	 */
	public synchronized void nextLink() {
		if (!linkDone || linkQueue.size() == 0)
			return;
		L.d("nextLink");
		printQueue("link: ", linkQueue);
		GattAction action = linkQueue.poll();
		getLinkHanlder().postDelayed(new ActionRunnable(action), action.dealy);
	}

	public synchronized void nextAction() {
		if (!actionDone || actionQueue.size() == 0)
			return;
		L.d("nextAction");
		printQueue("action: ", actionQueue);
		// The flag is cleared before posting, so an add that arrives in the meantime only enqueues
		// and does not start a second dispatch.
		actionDone = false;
		GattAction action = actionQueue.poll();
		getActionHandler().postDelayed(new ActionRunnable(action), action.dealy);
	}

	public synchronized void nextDataIO() {
		if (!dataDone || dataQueue.size() == 0)
			return;
		L.d("nextDataIO size: " + dataQueue.size());
		dataDone = false;
		GattAction action = dataQueue.poll();
		getDataHandler().postDelayed(new ActionRunnable(action), action.dealy);
	}

	/**
	 * Builds a single log message. Entries that carry data are numbered and show the payload as
	 * hex; entries without data show only the address and request type.
	 */
	public void printQueue(String msg, LinkedBlockingDeque<GattAction> queue) {
		String m = "";
		int count = 0;
		for (GattAction act : queue) {
			count++;
			if (act.data != null) {
				m += count + " : " + act.address + " -> " + act.requestType + " -> "
						+ ByteUtil.byte2hex(act.data) + "\n";
			} else {
				m += act.address + " -> " + act.requestType + "\n";
			}

		}
		L.v(msg + "\n" + m);

	}

	/**
	 * Static and created lazily, so every connection shares one GattCallback.
	 */
	private static GattCallback gattCallback;

	public GattCallback getGattCallback() {
		if (gattCallback == null) {
			gattCallback = new GattCallback();
		}
		return gattCallback;
	}

	/**
	 * Fetches the BluetoothManager on first use, then returns the GATT profile connection state (a
	 * BluetoothProfile.STATE_* value) for the device with this address.
	 */
	public int getConnectState(String address) {
		if (bluetoothManager == null) {
			bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		}
		BluetoothDevice dev = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
		return bluetoothManager.getConnectionState(dev, BluetoothProfile.GATT);
	}


	/**
	 * Registers two receivers: adapter state changes through the context, and in-process commands
	 * through LocalBroadcastManager. unSetReceiver must unregister each one through the same
	 * route.
	 */
	private void setReceiver() {
		btStatesReceiver = new BtStatesReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		registerReceiver(btStatesReceiver, filter);

		/** 本地广播，作为事件驱动 */
		ownReceiver = new OwnReceiver();
		IntentFilter filter2 = new IntentFilter();
		filter2.addAction("com.ios16.ble.broadcast");
		LocalBroadcastManager.getInstance(this).registerReceiver(ownReceiver, filter2);
	}

	/**
	 * 接收系统广播的观察者
	 */
	private class BtStatesReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			BroadcastHelper.btStateChange();
			L.e("BtStatesReceiver");
			// isEnabled is true only once the adapter is fully on. Any other state, including
			// turning on, stops scanning. Scanning restarts only for a loaded user whose admin
			// value is 1.
			if (BluetoothAdapter.getDefaultAdapter().isEnabled()) {
				if (AppData.getData() != null && AppData.getData().getUser() != null && AppData.getData().getUser().getAdmin() == 1) {
					startService(new Intent(CentralService.getInstance(), ScanService.class));
				}
			} else {
				stopService(new Intent(CentralService.getInstance(), ScanService.class));
			}
		}
	}

	/**
	 * 接收同一个进程内广播的观察者
	 */
	private class OwnReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.ios16.ble.broadcast")) {
				Bundle bundle = intent.getExtras();
				// A missing command falls back to CMD.NULL, which matches no case and does
				// nothing. The device address travels in EXTRA_ADDRESS.
				int cmd = bundle.getInt("BROADCAST_COMMANDS", CMD.NULL);
				switch (cmd) {
					case CMD.ACTION_CONNECT:
						/** 连接设备 */
						addLink(GattAction.connectWith(bundle.getString("EXTRA_ADDRESS")));
						break;
					case CMD.ACTION_DISCONNECT:
						/** 取消连接 */
						addLink(GattAction.disconnectWith(bundle.getString("EXTRA_ADDRESS")));
						break;
					case CMD.ACTION_CLOSEAPP:
						/** 退出 */
						stopSelf();
						break;

					case CMD.BT_OPEN:
						/** 启动蓝牙设备 */
						BluetoothAdapter.getDefaultAdapter().enable();
						break;
					case CMD.BT_CLOSE:
						/** 关闭蓝牙设备 */
						BluetoothAdapter.getDefaultAdapter().disable();
						break;
				}
			}

		}
	}




	/**
	 * Registers the file under its crc32 hex, then queues only a write of the file head to the
	 * device's file characteristic. The mac must already be in devMap.
	 */
	public void sendFile(SendFile sendFile, String mac) {
		BleDevice dev = CentralService.getInstance().devMap.get(mac);
		fileMap.put(ByteUtil.byte2hex(sendFile.crc32), sendFile);
		CentralService.getInstance().addDataIO(GattAction.writeCharacteristic(mac, dev.getFileC(), sendFile.getFileHead()));
	}

	/**
	 * Writes a single byte to the device's anti characteristic through the data queue: 1 when
	 * anti-lost is enabled and 0 otherwise. EventBus delivers this method on the main thread.
	 */
	public void onEventMainThread(AppData.Antilost event) {
		/** 按防丢设置写入特征值 */
		BleDevice dev = CentralService.getInstance().devMap.get(event.address);
		byte reault[];
		if (AppData.getData().isAntiLost()) {
			reault = new byte[] {1};
		} else {
			reault = new byte[] {0};
		}
		CentralService.getInstance().addDataIO(GattAction.writeCharacteristic(event.address, dev.getAntiC(), reault));
	}

	/**
	 * The null checks allow onDestroy to run even if setReceiver never completed.
	 */
	private void unSetReceiver() {
		if (btStatesReceiver != null)
			unregisterReceiver(btStatesReceiver);
		if (ownReceiver != null)
			LocalBroadcastManager.getInstance(this).unregisterReceiver(ownReceiver);
	}


}
