/*
 * Builds the HTTP base and API URLs once, at class load, from a fixed port and a host read from
 * the watch.http.host system property, with a fixed default host.
 */
package com.elmerex.watch.config;

public class HttpConfig {
    private static final String TestServerIP = "203.0.113.10";
    private static final String TestServerHost = "test-host.example";

    private static final String ServerPort = "8001";

    private static final String ServerIP = System.getProperty("watch.http.host", "host.example");
    private static final String FinalServerHost = "host.example";

    private static final String IPPath = "http://" + ServerIP;
    private static final String HttpPath = IPPath + ":" + ServerPort;
    private static final String APIFolder = "/api";
    private static final String APIPath = HttpPath + APIFolder;

    public static String getHttpPath() {
        return HttpPath;
    }

    public static String getApiPath() {
        return APIPath;
    }
}
