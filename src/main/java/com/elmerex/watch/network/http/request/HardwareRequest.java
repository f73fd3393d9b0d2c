/*
 * Asks the server for hardware information about one watch, identified by its IMEI, under the
 * caller's session. make builds the body through the private constructor and returns the inherited
 * getRequest result; the endpoint is HttpConfig.getApiPath() plus /hardware/Info. onResponse
 * parses the reply text into a HardwareEvent with Gson and posts it on the default EventBus.
 */
package com.elmerex.watch.network.http.request;

import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.elmerex.watch.config.HttpConfig;
import com.elmerex.watch.network.http.event.HardwareEvent;
import com.elmerex.watch.util.L;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：手表-硬件信息
 */
public class HardwareRequest extends BaseRequest {
	private static final String requestURL = "/hardware/Info";
	private JSONObject requestJSON = new JSONObject();

	private HardwareRequest(String session, String imei) {
		try {
			requestJSON = new JSONObject();
			requestJSON.put("session", session);
			requestJSON.put("imei", imei);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static JsonObjectRequest make(String session, String imei){
		return new HardwareRequest(session, imei).getRequest();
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
		L.e("HardwareRequest " + response.toString());
		Gson gson = new Gson();
		EventBus.getDefault().post(gson.fromJson(response.toString(), HardwareEvent.class));
	}
}
