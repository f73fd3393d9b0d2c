/*
 * Sends session and userid to "/family/Exile" and posts the reply as a FamilyExileEvent on the
 * default EventBus. The constructor creates and fills the body before make calls getRequest, so
 * Volley receives the finished JSON. Failures are reported as an ErrorEvent from BaseRequest.
 */
package com.elmerex.watch.network.http.request;

import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.elmerex.watch.config.HttpConfig;
import com.elmerex.watch.network.http.event.FamilyExileEvent;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 取消好友
 */
public class FamilyExileRequest extends BaseRequest {

	private static final String requestURL = "/family/Exile";
	private JSONObject requestJSON;

	private FamilyExileRequest(String session, String userid) {
		requestJSON = new JSONObject();
		try {
			requestJSON.put("session", session);
			// If userid is null, put drops the key instead of sending a null value.
			requestJSON.put("userid", userid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static JsonObjectRequest make(String session,String userid) {
		return new FamilyExileRequest(session,userid).getRequest();
	}


	@Override
	public String makeRequestURL() {
		return HttpConfig.getApiPath() + FamilyExileRequest.requestURL;
	}

	@Override
	public JSONObject makeRequestJson() {
		return requestJSON;
	}

	@Override
	public void onResponse(JSONObject response) {
		Gson g = new Gson();
		EventBus.getDefault().post(g.fromJson(response.toString(), FamilyExileEvent.class));
	}
}
