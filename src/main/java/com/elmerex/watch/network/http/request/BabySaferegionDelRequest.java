/*
 * Deletes one safe region of a watch, identified by its numeric id, through the SaferegionDel
 * endpoint. The body holds session, imei and saferegionid. The reply is passed on as
 * BabySaferegionDelEvent through the default EventBus.
 */
package com.elmerex.watch.network.http.request;

import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.elmerex.watch.config.HttpConfig;
import com.elmerex.watch.network.http.event.BabySaferegionDelEvent;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 删除安全区域
 *
 */
public class BabySaferegionDelRequest extends BaseRequest {

    private static final String requestURL = "/baby/SaferegionDel";

    private JSONObject requestJSON = new JSONObject();

    private BabySaferegionDelRequest(String session, String imei,
                                     int saferegionid) {

        try {

            requestJSON = new JSONObject();
            requestJSON.put("session", session);
            requestJSON.put("imei", imei);
            // The id goes out as a JSON number, matching the int that the modify request also
            // sends.
            requestJSON.put("saferegionid", saferegionid);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public static JsonObjectRequest make(String session, String imei,
                                         int saferegionid) {
        // No check is made on the id, so 0 or a negative value is sent as is.
        return new BabySaferegionDelRequest(session, imei, saferegionid)
                .getRequest();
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
        // Subscribers receive only the parsed event; the raw reply is not kept.
        EventBus.getDefault().post(
                gson.fromJson(response.toString(), BabySaferegionDelEvent.class));
    }
}
