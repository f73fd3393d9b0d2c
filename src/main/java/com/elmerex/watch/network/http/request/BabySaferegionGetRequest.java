/*
 * Lists the safe regions of one watch. Session and imei go to the SaferegionGet endpoint, and the
 * reply reaches subscribers as a BabySaferegionGetEvent on the default EventBus.
 */
package com.elmerex.watch.network.http.request;

import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.elmerex.watch.config.HttpConfig;
import com.elmerex.watch.network.http.event.BabySaferegionGetEvent;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取安全区域
 *
 */
public class BabySaferegionGetRequest extends BaseRequest {

    private static final String requestURL = "/baby/SaferegionGet";

    private JSONObject requestJSON = new JSONObject();

    private BabySaferegionGetRequest(String session, String imei) {

        try {
            requestJSON = new JSONObject();
            requestJSON.put("session", session);
            requestJSON.put("imei", imei);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public static JsonObjectRequest make(String session, String imei) {
        // Each call creates a new request and body; nothing is cached between fetches.
        return new BabySaferegionGetRequest(session, imei).getRequest();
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
        // Gson maps the reply text onto the event's fields by name and ignores keys it does not
        // recognise.
        EventBus.getDefault().post(
                gson.fromJson(response.toString(), BabySaferegionGetEvent.class));
    }
}
