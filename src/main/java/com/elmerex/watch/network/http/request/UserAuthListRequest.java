/*
 * Fetches the authorization list for the current user: the body holds only the session, the
 * endpoint is /user/AuthList under the API base, and make returns the JsonObjectRequest from the
 * inherited getRequest. The reply is parsed with Gson into UserAuthListEvent and posted on the
 * default EventBus, so results reach the caller only through an event subscriber.
 */
package com.elmerex.watch.network.http.request;

import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.elmerex.watch.config.HttpConfig;
import com.elmerex.watch.network.http.event.UserAuthListEvent;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：获取认证列表
 */
public class UserAuthListRequest extends BaseRequest {
	private static final String requestURL = "/user/AuthList";
	private JSONObject requestJSON = new JSONObject();

	private UserAuthListRequest(String session) {
		try {
			requestJSON = new JSONObject();
			requestJSON.put("session", session);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static JsonObjectRequest make(String session){
		return new UserAuthListRequest(session).getRequest();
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
		EventBus.getDefault().post(gson.fromJson(response.toString(), UserAuthListEvent.class));
	}
}
