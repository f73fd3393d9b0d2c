/*
 * Fetches the timer settings of one watch by sending a body of just session and imei to the
 * RegularGet endpoint. The reply becomes a BabyRegularGetEvent posted on the default EventBus.
 * Callers get only the Volley request back from make, and the result arrives through the event.
 */
package com.elmerex.watch.network.http.request;

import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.elmerex.watch.config.HttpConfig;
import com.elmerex.watch.network.http.event.BabyRegularGetEvent;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取定时器设置
 *
 */
public class BabyRegularGetRequest extends BaseRequest {

    private static final String requestURL = "/baby/RegularGet";

    private JSONObject requestJSON = new JSONObject();

    /**
     * Holds no options beyond the watch and session, so two calls for the same watch send
     * identical bodies.
     */
    private BabyRegularGetRequest(String session, String imei) {

        try {
            requestJSON = new JSONObject();
            requestJSON.put("session", session);
            requestJSON.put("imei", imei);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public static JsonObjectRequest make(String session, String imei) {
        return new BabyRegularGetRequest(session, imei).getRequest();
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
        // The event class decides which reply fields survive parsing, and any key it lacks is
        // dropped.
        EventBus.getDefault().post(
                gson.fromJson(response.toString(), BabyRegularGetEvent.class));
    }
}
