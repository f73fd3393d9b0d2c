/*
 * Loads reminder records for one watch by sending session, imei and a fixed count of 20 to the
 * RemindGet endpoint. The reply becomes a BabyRemindGetEvent on the default EventBus.
 */
package com.elmerex.watch.network.http.request;

import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.elmerex.watch.config.HttpConfig;
import com.elmerex.watch.network.http.event.BabyRemindGetEvent;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取提醒记录
 */
public class BabyRemindGetRequest extends BaseRequest {

    private static final String requestURL = "/baby/RemindGet";

    private JSONObject requestJSON = new JSONObject();

    private BabyRemindGetRequest(String session, String imei) {

        try {
            requestJSON = new JSONObject();
            requestJSON.put("session", session);
            requestJSON.put("imei", imei);
            //获取数量
            requestJSON.put("num", 20);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public static JsonObjectRequest make(String session, String imei) {
        return new BabyRemindGetRequest(session, imei)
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
        // Gson matches reply keys to the event's field names; keys with no matching field are
        // ignored.
        EventBus.getDefault().post(
                gson.fromJson(response.toString(), BabyRemindGetEvent.class));
    }
}
