/*
 * Sends user feedback. The session, name, content and version strings go into one JSON body, and
 * the path is the API base from HttpConfig plus /feedback. The server reply is mapped by Gson onto
 * FeedbackEvent and posted on the default EventBus.
 */
package com.elmerex.watch.network.http.request;

import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.elmerex.watch.config.HttpConfig;
import com.elmerex.watch.network.http.event.FeedbackEvent;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackRequest extends BaseRequest {
	private static final String requestURL = "/feedback";
	private JSONObject requestJSON = new JSONObject();

	/**
	 * A JSONException on any put is printed and swallowed, so keys already added stay and make
	 * still builds the request with a partial body.
	 */
	private FeedbackRequest(String session, String name,String content,String version) {
		try {
			requestJSON = new JSONObject();
			requestJSON.put("session", session);
			requestJSON.put("name", name);
			requestJSON.put("content", content);
			requestJSON.put("version", version);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static JsonObjectRequest make(String session,String name,String content,String version) {
        return new FeedbackRequest(session,name,content,version).getRequest();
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
		EventBus.getDefault().post(gson.fromJson(response.toString(), FeedbackEvent.class));
	}
}
