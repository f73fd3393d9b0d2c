/*
 * Asks for a ranking list for one watch by sending session, imei and a type string to the Rank
 * endpoint. Gson turns the reply into BabyRankEvent, which is posted on the default EventBus. Each
 * make call builds a fresh instance and hands back the Volley request from getRequest.
 */
package com.elmerex.watch.network.http.request;

import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.elmerex.watch.config.HttpConfig;
import com.elmerex.watch.network.http.event.BabyRankEvent;
import com.elmerex.watch.util.L;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 排行榜
 */
public class BabyRankRequest extends BaseRequest {

    private static final String requestURL = "/baby/Rank";

    private JSONObject requestJSON = new JSONObject();

    /**
     * Names that can serve as the type string; for example, TYPE.Step.name() gives "Step".
     */
    public enum TYPE {
        Keep, Step, Mood, Take
    }

    private BabyRankRequest(String session, String imei, String type) {

        try {
            requestJSON = new JSONObject();
            requestJSON.put("session", session);
            requestJSON.put("imei", imei);
            requestJSON.put("type", type);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * The type arrives as a plain string and is sent unchanged, so its spelling must match what
     * the server accepts.
     */
    public static JsonObjectRequest make(String session, String imei, String type) {
        return new BabyRankRequest(session, imei, type)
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
        L.e("BabyRankRequest: " + response.toString());
        // Gson ignores reply fields that BabyRankEvent does not declare and leaves absent ones at
        // their default values.
        EventBus.getDefault().post(
                gson.fromJson(response.toString(), BabyRankEvent.class));
    }

}
