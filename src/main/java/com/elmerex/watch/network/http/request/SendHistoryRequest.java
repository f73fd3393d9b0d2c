/*
 * Requests one page of history for a watch from /baby/Kursaal, with session, imei and page always
 * in the body. id and num are added only when given. make wraps the private constructor and
 * returns the inherited getRequest result; the reply is parsed by Gson into SendHistoryEvent and
 * posted on the default EventBus.
 */
package com.elmerex.watch.network.http.request;

import android.text.TextUtils;

import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.elmerex.watch.config.HttpConfig;
import com.elmerex.watch.network.http.event.SendHistoryEvent;
import com.elmerex.watch.util.L;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：发送历史恢复
 */
public class SendHistoryRequest extends BaseRequest {
	private static final String requestURL = "/baby/Kursaal";
	private JSONObject requestJSON = new JSONObject();

	private SendHistoryRequest(String session, String imei, String id, String page, String num) {
		try {
			requestJSON = new JSONObject();
			requestJSON.put("session", session);
			requestJSON.put("imei", imei);
			// TextUtils.isEmpty treats null and "" alike, so either one leaves id out of the body
			// rather than sending an empty value. num below follows the same rule, while page is
			// put without any check.
			if (!TextUtils.isEmpty(id)) {
				requestJSON.put("id", id);
			}
			requestJSON.put("page", page);
			if (!TextUtils.isEmpty(num)) {
				requestJSON.put("num", num);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static JsonObjectRequest make(String session, String imei, String id, String page, String num){
		return new SendHistoryRequest(session, imei, id, page, num).getRequest();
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
		L.e("SendHistoryRequest: " + response.toString());
		EventBus.getDefault().post(gson.fromJson(response.toString(), SendHistoryEvent.class));
	}
	public enum TYPE{
		Keep,Step,Mood,Take
	}
}
