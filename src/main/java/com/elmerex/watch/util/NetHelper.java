/*
 * Reads Wi-Fi and connectivity details from the system WifiManager and ConnectivityManager and
 * formats them as text. Most getters query the manager again and store the fresh DhcpInfo or
 * WifiInfo in a field before reading it, so each value reflects the moment of the call. IPv4
 * addresses arrive as ints and go through intIP2String, and getAll joins the getters into one
 * multi-line report. getInstance lazily builds one shared instance on the application object,
 * while the public constructors build separate instances.
 */
package com.elmerex.watch.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.elmerex.watch.MyApp;

/**
 * 网络信息帮助类
 *
 *
 */
public class NetHelper {
	/** 单例 */
	private static NetHelper instance = null;

	/**
	 * Synchronized so that concurrent first calls create only one instance.
	 */
	public static synchronized NetHelper getInstance() {
		if (instance == null) {
			instance = new NetHelper();
		}
		return instance;
	}

	/** 上下文 */
	Context context = null;
	/** wifi管理类对象 */
	WifiManager mWifiManager;
	/** wifi常用信息 */
	DhcpInfo mDhcpInfo;
	WifiInfo mWifiInfo;
	/** 连接管理类对象 */
	ConnectivityManager mConnectivityManager;

	/**
	 **方法说明： 构造函数，使用应用上下文
	 */
	public NetHelper() {
		this.context=MyApp.getInstance();
		this.mWifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		this.mConnectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		mWifiInfo = mWifiManager.getConnectionInfo();

	}
	/**
	 * The caller picks the context that supplies the system services and that this instance keeps
	 * a reference to.
	 */
	public NetHelper(Context mContext) {
		this.context = mContext;
		this.mWifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		this.mConnectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		mWifiInfo = mWifiManager.getConnectionInfo();
	}
	// -----------------------------需要WIFI\网络权限---------------------------------------
	/**
	 **方法说明：所有信息
	 */
	public String getAll() {
		String aString = "";
		aString += "网关：" + this.getGatewayIP() + "\n";
		aString += "IP：" + this.getIP() + "\n";
		aString += "广播地址：" + this.getBroadcastAdd() + "\n";
		aString += "MAC：" + this.getMAC() + "\n";
		aString += "移动网络：" + this.getDataState().toString() + "\n";
		aString += "WIFI：" + this.getWifiState().toString() + "\n";
		aString += "WIFI开关：" + this.isWifiEnabled() + "\n";
		return aString;
	}

	/**
	 **方法说明： 广播地址
	 */
	public String getBroadcastAdd() {
		mDhcpInfo = mWifiManager.getDhcpInfo();
		int add = (mDhcpInfo.ipAddress & mDhcpInfo.netmask)
				| ~mDhcpInfo.netmask;
		return intIP2String(add);
	}

	/**
	 **方法说明：网关IP
	 */
	public String getGatewayIP() {
		mDhcpInfo = mWifiManager.getDhcpInfo();
		return intIP2String(mDhcpInfo.gateway);
	}

	/**
	 **方法说明：WIFI的IP
	 */
	public String getIP() {
		mWifiInfo = mWifiManager.getConnectionInfo();
		return intIP2String(mWifiInfo.getIpAddress());
	}

	/**
	 **方法说明：int 转IP地址
	 */
	public String intIP2String(int ip) {
		// The first octet sits in the lowest byte, so bytes are printed from low to high:
		// 0x0101A8C0 becomes 192.168.1.1. The mask after each shift drops sign-extended bits.
		return (ip & 0xFF) + "." +
				((ip >> 8 ) & 0xFF) + "." +
				((ip >> 16) & 0xFF) + "." +
				( ip >> 24 & 0xFF) ;
	}

	public String getMAC() {
		mWifiInfo = mWifiManager.getConnectionInfo();
		return mWifiInfo.getMacAddress();
	}

	// -----------------------------需要WIFI\网络权限---------------------------------------

	/**
	 **方法说明： 检测WIFI是否有开
	 */
	public boolean isWifiEnabled() {
		return this.mWifiManager.isWifiEnabled();
	}

	/**
	 **方法说明：检测WIFI是否在连接
	 */
	public boolean isWifiConnected() {
		NetworkInfo mWifi = this.mConnectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return mWifi.isConnected();
	}

	public String getBaseSSID() {
		mWifiInfo = mWifiManager.getConnectionInfo();
		return mWifiInfo.getBSSID();
	}

	/**
	 **方法说明： 获取WIFI ssid，WIFI未开时返回空串
	 */
	public String getWifiSSID() {
		if (isWifiEnabled()) {
			mWifiInfo = mWifiManager.getConnectionInfo();
			// API 17 起 SSID 可能带引号，去掉引号
			String ssid = mWifiInfo.getSSID();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				// Quotes are stripped only when both ends carry one, so an unquoted name comes
				// back unchanged.
				if (ssid.startsWith("\"") && ssid.endsWith("\"")) {
					ssid = ssid.substring(1, ssid.length() - 1);
				}
			}
			return ssid;
		} else {
			// With Wi-Fi switched off this returns an empty string, not the last known SSID.
			return "";
		}
	}

	/**
	 **方法说明：获取WIFI连接状态
	 */
	public NetworkInfo.State getWifiState() {
		return this.mConnectivityManager.getNetworkInfo(
				ConnectivityManager.TYPE_WIFI).getState();
	}

	/**
	 **方法说明：获取移动网络连接状态
	 */
	public NetworkInfo.State getDataState() {
		// A device without a mobile radio has no such network info.
		NetworkInfo mobile = this.mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// UNKNOWN replaces the missing info, so the toString call in getAll still has a value to
		// print.
		return mobile == null ? NetworkInfo.State.UNKNOWN : mobile.getState();
	}


}
