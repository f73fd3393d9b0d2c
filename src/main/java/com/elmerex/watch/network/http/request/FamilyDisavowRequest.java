/*
 * Sends session and userid to "/family/Disavow" and posts the parsed reply on the default
 * EventBus. The constructor fills the body that make passes on through getRequest, and errors go
 * out as BaseRequest's ErrorEvent. The event class used, FamilyDisalowEvent, is the type
 * subscribers must register for.
 */
package com.elmerex.watch.network.http.request;

import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.elmerex.watch.config.HttpConfig;
import com.elmerex.watch.network.http.event.FamilyDisalowEvent;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class FamilyDisavowRequest extends BaseRequest {

	private static final String requestURL = "/family/Disavow";
	private JSONObject requestJSON=new JSONObject();

	private FamilyDisavowRequest(String session, String userid){
		try {
			requestJSON = new JSONObject();
			requestJSON.put("session", session);
			requestJSON.put("userid", userid);
		
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public static JsonObjectRequest make(String session, String userid){
		return new FamilyDisavowRequest(session, userid).getRequest();
	}

	@Override
	public String makeRequestURL() {
		return HttpConfig.getApiPath() + FamilyDisavowRequest.requestURL;
	}
	
	@Override
	public JSONObject makeRequestJson() {
		return requestJSON;
	}

	@Override
	public void onResponse(JSONObject response) {
		Gson g=new Gson();
		// Subscribers must listen for FamilyDisalowEvent to get this reply.
		EventBus.getDefault().post(g.fromJson(response.toString(), FamilyDisalowEvent.class));
	}
}
