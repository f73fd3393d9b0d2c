/*
 * Adds a safe region for a watch. Name, address, an integer radius and the centre's latitude and
 * longitude are sent with session and imei to the SaferegionAdd endpoint. Every field is always
 * put, so a zero radius or zero coordinates go out as given, unlike in the modify request. The
 * reply comes back as a BabySaferegionAddEvent on the default EventBus.
 */
package com.elmerex.watch.network.http.request;

import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.elmerex.watch.config.HttpConfig;
import com.elmerex.watch.network.http.event.BabySaferegionAddEvent;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加安全区域
 *
 */
public class BabySaferegionAddRequest extends BaseRequest {

    private static final String requestURL = "/baby/SaferegionAdd";

    private JSONObject requestJSON = new JSONObject();

    /**
     * Latitude and longitude stay doubles in the body, so no precision is lost before sending.
     */
    private BabySaferegionAddRequest(String session, String imei, String name,
                                     String address, int radius, double lat, double lon) {

        try {

            requestJSON = new JSONObject();
            requestJSON.put("session", session);
            requestJSON.put("imei", imei);
            //安全区域名称
            requestJSON.put("name", name);
            //安全区域地址
            requestJSON.put("address", address);
            //安全区域半径
            requestJSON.put("radius", radius);
            // 地图中心点纬度
            requestJSON.put("lat", lat);
            // 地图中心点经度
            requestJSON.put("lon", lon);

        } catch (JSONException e) {
            // put throws for a NaN or infinite latitude or longitude. That key and any after it
            // are then missing, yet the request is still built.
            e.printStackTrace();
        }

    }

    public static JsonObjectRequest make(String session, String imei,
                                         String name, String address, int radius, double lat, double lon) {
        // radius is an int, so the caller must round any fractional radius before it reaches this
        // point.
        return new BabySaferegionAddRequest(session, imei, name, address,
                radius, lat, lon).getRequest();
    }

    @Override
    public String makeRequestURL() {
        return HttpConfig.getApiPath() + requestURL;
    }

    @Override
    public JSONObject makeRequestJson() {

        return requestJSON;
    }

    @Override
    public void onResponse(JSONObject response) {
        Gson gson = new Gson();
        EventBus.getDefault().post(
                gson.fromJson(response.toString(), BabySaferegionAddEvent.class));
    }
}
