/*
 * Posts an empty JSON object, with no session, to "/family/RelateList" and republishes the
 * Gson-parsed reply as a FamilyRelateListEvent on the default EventBus. Failures become an
 * ErrorEvent through BaseRequest.
 */
package com.elmerex.watch.network.http.request;

import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.elmerex.watch.config.HttpConfig;
import com.elmerex.watch.network.http.event.FamilyRelateListEvent;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

public class FamilyRelateListRequest extends BaseRequest {

	private static final String requestURL = "/family/RelateList";
	private JSONObject requestJSON=new JSONObject();

	private FamilyRelateListRequest(){
		// Nothing is ever put into this object, so the POST body is "{}".
		requestJSON = new JSONObject();
	}
	
	public static JsonObjectRequest make(){
		return new FamilyRelateListRequest().getRequest();
	}

	@Override
	public String makeRequestURL() {
		return HttpConfig.getApiPath() + FamilyRelateListRequest.requestURL;
	}
	
	@Override
	public JSONObject makeRequestJson() {
		return requestJSON;
	}

	@Override
	public void onResponse(JSONObject response) {
		Gson g=new Gson();
		EventBus.getDefault().post(g.fromJson(response.toString(), FamilyRelateListEvent.class));
	}
}
