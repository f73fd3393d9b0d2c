/*
 * Changes an existing safe region, addressed by saferegionid, through the SaferegionModify
 * endpoint. Only the fields the caller sets are sent: name and address when not null, radius when
 * not zero, and the coordinates only as a pair when both are non-zero. session, imei and
 * saferegionid are always included. The parsed reply is posted as BabySaferegionModifyEvent on the
 * default EventBus.
 */
package com.elmerex.watch.network.http.request;

import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.elmerex.watch.config.HttpConfig;
import com.elmerex.watch.network.http.event.BabySaferegionModifyEvent;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改安全区域
 *
 */
public class BabySaferegionModifyRequest extends BaseRequest {

    private static final String requestURL = "/baby/SaferegionModify";

    private JSONObject requestJSON = new JSONObject();

    // saferegionid 安全区域id
    private BabySaferegionModifyRequest(String session, String imei,
                                         int saferegionid, String name, String address,
                                         int radius, double lat, double lon) {

        try {

            requestJSON = new JSONObject();
            requestJSON.put("session", session);
            requestJSON.put("imei", imei);
            requestJSON.put("saferegionid", saferegionid);

            if (name != null) {
                //安全区域名称
                requestJSON.put("name", name);
            }

            if (address != null) {
                //安全区域地址
                requestJSON.put("address", address);
            }

            // 0 serves as the unset value, so a radius of exactly 0 is never sent through this
            // request.
            if (radius != 0) {
                //安全区域半径
                requestJSON.put("radius", radius);
            }

            // Both coordinates must be non-zero. For example, lat 0.0 with lon 116.4 sends
            // neither. -0.0 also counts as zero, because 0.0 == -0.0 in Java.
            if (lat != 0.0 && lon != 0.0) {
                // 地图坐标点纬度
                requestJSON.put("lat", lat);
                // 地图坐标点经度
                requestJSON.put("lon", lon);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public static JsonObjectRequest make(String session, String imei,
                                         int saferegionid, String name, String address, int radius,
                                         double lat, double lon) {

        // Pass null for name or address, or 0 for radius or either coordinate, to leave that field
        // out.
        return new BabySaferegionModifyRequest(session, imei, saferegionid,
                name, address, radius, lat, lon).getRequest();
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
                gson.fromJson(response.toString(), BabySaferegionModifyEvent.class));
    }

}
