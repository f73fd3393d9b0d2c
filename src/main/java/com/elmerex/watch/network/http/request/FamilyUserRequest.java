/*
 * Builds the request for the family user endpoint, whose body carries only the session. make is
 * the only way in, since the constructor is private; it fills the JSON body, then returns the
 * JsonObjectRequest from the inherited getRequest. The reply arrives in onResponse, where Gson
 * maps its text onto FamilyUserEvent and the result is posted on the default EventBus for
 * subscribers.
 */
package com.elmerex.watch.network.http.request;

import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.elmerex.watch.config.HttpConfig;
import com.elmerex.watch.network.http.event.FamilyUserEvent;
import com.elmerex.watch.util.L;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：手表-亲友-用户信息
 */
public class FamilyUserRequest extends BaseRequest {
	private static final String requestURL = "/family/User";
	private JSONObject requestJSON = new JSONObject();

	private FamilyUserRequest(String session) {
		try {
			requestJSON = new JSONObject();
			requestJSON.put("session", session);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static JsonObjectRequest make(String session){
		return new FamilyUserRequest(session).getRequest();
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
		L.e("FamilyUserRequest" + response.toString());
		Gson gson = new Gson();
		EventBus.getDefault().post(gson.fromJson(response.toString(), FamilyUserEvent.class));
	}
}
