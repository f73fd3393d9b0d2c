/*
 * Holds the MQTT connection settings as constants fixed at class load. They are a tcp URI built
 * from the watch.mqtt.host system property (or a default host) and port 1883, login credentials, a
 * keep-alive value and a client ID.
 */
package com.elmerex.watch.config;

import com.elmerex.watch.util.NetHelper;

public class MqttConfig {
    private static final String ServerIP = System.getProperty("watch.mqtt.host", "203.0.113.20");
    private static final String ServerPort = "1883";
    private static final String ServerURI = "tcp://" + ServerIP + ":" + ServerPort;
    private static final String UserName = "mqtt_user";
    private static final String Password = "YOUR_MQTT_PASSWORD";
    /**
     * Read from NetHelper during class initialization, so NetHelper must be usable before any
     * getter here is first called.
     */
    private static final String ClientID = NetHelper.getInstance().getMAC();
    /**
     * 60 * 15 = 900, well within the range of a short.
     */
    private static final short KeepAlive = 60 * 15;

    public static String getServerIP() {
        return ServerIP;
    }
    public static String getServerPort() {
        return ServerPort;
    }
    public static String getServerURI() {
        return ServerURI;
    }
    public static String getUserName() {
        return UserName;
    }
    public static String getPassword() {
        return Password;
    }
    public static String getClientID() {
        return ClientID;
    }
    public static short getKeepAlive() {
        return KeepAlive;
    }
}
