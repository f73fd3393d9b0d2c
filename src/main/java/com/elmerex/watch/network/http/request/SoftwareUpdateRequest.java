/*
 * Asks the server about a firmware update for the watch with the given IMEI, sending the session
 * and imei to /software/Update under the base from HttpConfig. The private constructor fills the
 * body, and make returns the inherited getRequest result. The reply text is mapped by Gson onto
 * SoftwareUpdateEvent, which is posted on the default EventBus for whichever subscriber handles
 * it.
 */
package com.elmerex.watch.network.http.request;

import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.elmerex.watch.config.HttpConfig;
import com.elmerex.watch.network.http.event.SoftwareUpdateEvent;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：手表-固件更新
 */
public class SoftwareUpdateRequest extends BaseRequest {
	private static final String requestURL = "/software/Update";
	private JSONObject requestJSON = new JSONObject();

	private SoftwareUpdateRequest(String session, String imei) {
		try {
			requestJSON = new JSONObject();
			requestJSON.put("session", session);
			requestJSON.put("imei", imei);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static JsonObjectRequest make(String session, String imei){
		return new SoftwareUpdateRequest(session, imei).getRequest();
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
		EventBus.getDefault().post(gson.fromJson(response.toString(), SoftwareUpdateEvent.class));
	}
}
