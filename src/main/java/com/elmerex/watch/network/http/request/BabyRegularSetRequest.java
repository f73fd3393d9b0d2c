/*
 * Saves the on and off timers of one watch. The switch-on time, status and weekday and the
 * switch-off time, status and weekday travel as six string fields, along with session and imei, to
 * the RegularSet endpoint. Values pass through unchanged, so their format is whatever the caller
 * produces. The reply is parsed into BabyRegularSetEvent and posted on the default EventBus.
 */
package com.elmerex.watch.network.http.request;

import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.elmerex.watch.config.HttpConfig;
import com.elmerex.watch.network.http.event.BabyRegularSetEvent;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置定时器
 *
 */
public class BabyRegularSetRequest extends BaseRequest {

    private static final String requestURL = "/baby/RegularSet";

    private JSONObject requestJSON = new JSONObject();

    /**
     * Each argument maps to the key of the same name. A null one drops that key, because Android's
     * JSONObject.put removes the mapping for a null value.
     */
    private BabyRegularSetRequest(String session, String imei,
                                  String on_time, String on_status, String on_weekday, String off_time, String off_status,
                                  String off_weekday) {
        try {
            requestJSON = new JSONObject();
            requestJSON.put("session", session);
            requestJSON.put("imei", imei);
            requestJSON.put("on_time", on_time);
            requestJSON.put("on_status", on_status);
            requestJSON.put("on_weekday", on_weekday);
            requestJSON.put("off_time", off_time);
            requestJSON.put("off_status", off_status);
            requestJSON.put("off_weekday", off_weekday);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public static JsonObjectRequest make(String session, String imei,
                                         String on_time, String on_status, String on_weekday, String off_time, String off_status,
                                         String off_weekday) {
        // The order is on_time, on_status, on_weekday, then the three off values. All are strings,
        // so a swapped pair still compiles but fills the wrong fields.
        return new BabyRegularSetRequest(session, imei, on_time, on_status, on_weekday, off_time,
                off_status, off_weekday).getRequest();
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
        // EventBus delivers to default-mode subscribers on the thread that calls post.
        EventBus.getDefault().post(
                gson.fromJson(response.toString(), BabyRegularSetEvent.class));
    }

}
