/*
 * Builds a POST to the API path plus "/baby/Tape" with the session and IMEI as its JSON body, and
 * turns the reply into a BabyTapeEvent on the default EventBus. Callers use make, which fills the
 * body in the private constructor before BaseRequest.getRequest reads it, and failures go out as
 * an ErrorEvent through the inherited error handler.
 */
package com.elmerex.watch.network.http.request;

import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.elmerex.watch.config.HttpConfig;
import com.elmerex.watch.network.http.event.BabyTapeEvent;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class BabyTapeRequest extends BaseRequest {

	private static final String requestURL = "/baby/Tape";
	/**
	 * The constructor replaces this object before its first put, so the body sent is the one built
	 * there.
	 */
	private JSONObject requestJSON=new JSONObject();

	private BabyTapeRequest(String session, String imei){
		try {
			requestJSON = new JSONObject();
			requestJSON.put("session", session);
			requestJSON.put("imei", imei);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public static JsonObjectRequest make(String session, String imei){
		return new BabyTapeRequest(session, imei).getRequest();
	}

	@Override
	public String makeRequestURL() {
		return HttpConfig.getApiPath() + BabyTapeRequest.requestURL;
	}
	
	@Override
	public JSONObject makeRequestJson() {
		return requestJSON;
	}

	@Override
	public void onResponse(JSONObject response) {
		Gson g=new Gson();
		// Gson parses the reply again from its string form, and keys with no matching field in
		// BabyTapeEvent are ignored.
		EventBus.getDefault().post(g.fromJson(response.toString(), BabyTapeEvent.class));
	}
}
