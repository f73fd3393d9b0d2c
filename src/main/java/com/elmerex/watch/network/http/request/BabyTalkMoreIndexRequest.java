/*
 * Requests curve data for one watch at year, month or day granularity. The three make overloads
 * narrow the period: year only, year and month, or year, month, day and detailday, with null or
 * empty parts left out of the body. The endpoint path lives in a static field that the constructor
 * sets to the Take path, so every request built here goes to /baby/Take whatever type is given.
 * The reply is parsed into BabyIndexMoreTalkEvent and posted on the default EventBus.
 */
package com.elmerex.watch.network.http.request;

import android.text.TextUtils;

import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.elmerex.watch.config.HttpConfig;
import com.elmerex.watch.network.http.event.BabyIndexMoreTalkEvent;
import com.elmerex.watch.util.L;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 统计曲线的Request
 *
 */
public class BabyTalkMoreIndexRequest extends BaseRequest {

	/**
	 * Static and not final. It starts as the Keep path, and each construction overwrites it for
	 * every instance.
	 */
	private static String requestURL ="/baby/Keep";
	private static final String TakeURL ="/baby/Take";

	private JSONObject requestJSON = new JSONObject();

	public static enum TYPE {
		Keep, Step, Mood, Take
	}

	private BabyTalkMoreIndexRequest(String session, String imei, String year,
			String month, String day, String detailday) {

		// Runs before the body is filled, so makeRequestURL returns the Take path from the first
		// construction on.
		requestURL = TakeURL;

		try {
			requestJSON = new JSONObject();
			requestJSON.put("session", session);
			requestJSON.put("imei", imei);
			requestJSON.put("year", year);
			// Month is left out when null or "", which is how the year-only overload asks for a
			// whole year.
			if (month != null && !month.equals("")) {
				requestJSON.put("month", month);
			}
			if (day != null && !day.equals("")) {
				requestJSON.put("day", day);
			}
			// The detailday argument goes out under the key "detailday".
			if (!TextUtils.isEmpty(detailday)) {
				requestJSON.put("detailday", detailday);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	

	public static JsonObjectRequest make(String session, String imei,String year, String month,
			String day,String detailday) {
		return new BabyTalkMoreIndexRequest(session, imei, year,month, day,detailday).getRequest();
	}

	/**
	 * Passes null for day and detailday, so the body holds session, imei, year and month only.
	 */
	public static JsonObjectRequest make(String session, String imei,String year, String month) {
		return new BabyTalkMoreIndexRequest(session, imei, year,month, null,null).getRequest();
	}
	/**
	 * Only session, imei and year reach the constructor. Month, day and detailday are null, so the
	 * body holds just those three keys.
	 */
	public static JsonObjectRequest make(TYPE type, String session, String imei,
			String year) {
		return new BabyTalkMoreIndexRequest(session, imei, year, null, null,null).getRequest();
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
		L.e("指数："+response.toString());
		// Gson ignores any reply fields that BabyIndexMoreTalkEvent does not declare.
		EventBus.getDefault().post(
				gson.fromJson(response.toString(), BabyIndexMoreTalkEvent.class));
	}

}
