/*
 * Sends only the session to "/family/PhoneGet" and posts the parsed reply as a FamilyPhoneGetEvent
 * on the default EventBus. make builds the body in the constructor and then calls getRequest, so
 * the JSON is finished before Volley reads it. Errors arrive as BaseRequest's ErrorEvent.
 */
package com.elmerex.watch.network.http.request;

import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.elmerex.watch.config.HttpConfig;
import com.elmerex.watch.network.http.event.FamilyPhoneGetEvent;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class FamilyPhoneGetRequest extends BaseRequest {

	private static final String requestURL = "/family/PhoneGet";
	private JSONObject requestJSON;

	private FamilyPhoneGetRequest(String session) {
		requestJSON = new JSONObject();
		try {
			requestJSON.put("session", session);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static JsonObjectRequest make(String session) {
		return new FamilyPhoneGetRequest(session).getRequest();
	}


	@Override
	public String makeRequestURL() {
		return HttpConfig.getApiPath() + FamilyPhoneGetRequest.requestURL;
	}

	@Override
	public JSONObject makeRequestJson() {
		return requestJSON;
	}

	@Override
	public void onResponse(JSONObject response) {
		Gson g = new Gson();
		EventBus.getDefault().post(g.fromJson(response.toString(), FamilyPhoneGetEvent.class));
	}
}
