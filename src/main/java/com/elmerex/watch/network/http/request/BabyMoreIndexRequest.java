/*
 * Builds an index query for one of four endpoints chosen by TYPE. It sends session, imei, year
 * and, optionally, month, day and detailday, then parses the reply into BabyIndexMoreEvent and
 * posts it on the default EventBus. The endpoint is held in a static field that each constructor
 * overwrites and makeRequestURL reads, so all instances share it. The URL returned is therefore
 * that of whichever instance was constructed most recently when makeRequestURL runs. The three
 * make overloads differ only in which trailing fields they pass as null.
 */
package com.elmerex.watch.network.http.request;

import android.text.TextUtils;

import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.elmerex.watch.config.HttpConfig;
import com.elmerex.watch.network.http.event.BabyIndexMoreEvent;
import com.elmerex.watch.util.L;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 指数
 * 年、月、日
 */
public class BabyMoreIndexRequest extends BaseRequest {
    private static final String StepURL = "/baby/Step";
    private static final String MoodURL = "/baby/Mood";
    private static final String TakeURL = "/baby/Take";
    private static final String KeepURL = "/baby/Keep";
    /**
     * Static and mutable; it starts as KeepURL and is overwritten by every constructor call.
     */
    private static String requestURL = KeepURL;
    private JSONObject requestJSON = new JSONObject();

    /**
     * type selects the endpoint. session, imei and year are always sent. A null or empty month or
     * day is left out, and detailday is sent under the key detailday.
     */
    private BabyMoreIndexRequest(TYPE type, String session, String imei, String year, String month, String day, String detailday) {
        // Every TYPE constant has a case, so the field is reassigned on each construction. A null
        // type throws NullPointerException here.
        switch (type) {
            case Keep:
                requestURL = KeepURL;
                break;
            case Step:
                requestURL = StepURL;
                break;
            case Mood:
                requestURL = MoodURL;
                break;
            case Take:
                requestURL = TakeURL;
                break;
        }
        try {
            requestJSON = new JSONObject();
            requestJSON.put("session", session);
            requestJSON.put("imei", imei);
            // year is put even when it is null or empty, unlike the fields that follow.
            requestJSON.put("year", year);
            if (month != null && !month.equals("")) {
                requestJSON.put("month", month);
            }
            if (day != null && !day.equals("")) {
                requestJSON.put("day", day);
            }
            // detailday follows the same rule as month and day: a null or empty value leaves it
            // out.
            if (!TextUtils.isEmpty(detailday)) {
                requestJSON.put("detailday", detailday);
            }
            // On JSONException the trace is printed, and the keys put before the failure remain.
            L.e("BabyMoreIndexRequest: " + requestJSON.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Day-level form. With an empty detailday it sends the same body as a query without one.
     */
    public static JsonObjectRequest make(TYPE type, String session, String imei, String year, String month, String day, String detailday) {
        return new BabyMoreIndexRequest(type, session, imei, year, month, day, detailday).getRequest();
    }

    /**
     * Month-level query; day and detailday are null, so the body holds session, imei, year and
     * month.
     */
    public static JsonObjectRequest make(TYPE type, String session, String imei, String year, String month) {
        return new BabyMoreIndexRequest(type, session, imei, year, month, null, null).getRequest();
    }

    /**
     * Year-level query; only session, imei and year are sent.
     */
    public static JsonObjectRequest make(TYPE type, String session, String imei, String year) {
        return new BabyMoreIndexRequest(type, session, imei, year, null, null, null).getRequest();
    }

    @Override
    public String makeRequestURL() {
        return HttpConfig.getApiPath() + requestURL;
    }

    @Override
    public JSONObject makeRequestJson() {
        return requestJSON;
    }

    /**
     * The reply string is mapped by Gson onto BabyIndexMoreEvent whatever endpoint was queried, so
     * all four types arrive as the same event class.
     */
    @Override
    public void onResponse(JSONObject response) {
        Gson gson = new Gson();
        L.e("指数：" + response.toString());
        EventBus.getDefault().post(gson.fromJson(response.toString(), BabyIndexMoreEvent.class));

    }

    /**
     * The constructor maps Keep, Step, Mood and Take to /baby/Keep, /baby/Step, /baby/Mood and
     * /baby/Take.
     */
    public enum TYPE {
        Keep, Step, Mood, Take

    }

}
