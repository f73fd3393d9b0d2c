/*
 * Fetches one page of messages from "/family/MessageRecv" by sending session and page. The reply
 * is first parsed into a FamilyMessageRecvEvent only to check its status. With status 200, the raw
 * JSON goes to a ChatList tagged with whether this was a later page, and that object is posted.
 * Any other status posts the parsed event, so subscribers need both types.
 */
package com.elmerex.watch.network.http.request;

import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.elmerex.watch.config.HttpConfig;
import com.elmerex.watch.data.chat.ChatList;
import com.elmerex.watch.network.http.event.FamilyMessageRecvEvent;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取留言列表
 */
public class FamilyMessageRecvRequest extends BaseRequest {

	private static final String requestURL = "/family/MessageRecv";
	private JSONObject requestJSON;
	/**
	 * Set in the constructor and read in onResponse. Page 0 gives false, and any other page, for
	 * example 2 or even -1, gives true.
	 */
	boolean addMore=false;

	private FamilyMessageRecvRequest(String session,int page) {
		requestJSON = new JSONObject();
		try {
			requestJSON.put("session", session);
			if (page!=0){
				addMore=true;
			}
			requestJSON.put("page", page);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	public static JsonObjectRequest make(String session) {
		// This overload always asks for page 0, so addMore stays false.
		return new FamilyMessageRecvRequest(session,0).getRequest();
	}

	public static JsonObjectRequest make(String session,int page) {
		return new FamilyMessageRecvRequest(session,page).getRequest();
	}

	@Override
	public String makeRequestURL() {
		return HttpConfig.getApiPath() + FamilyMessageRecvRequest.requestURL;
	}

	@Override
	public JSONObject makeRequestJson() {
		return requestJSON;
	}

	@Override
	public void onResponse(JSONObject response) {
		Gson g = new Gson();
		FamilyMessageRecvEvent f= g.fromJson(response.toString(), FamilyMessageRecvEvent.class);
		// ChatList parses the raw string itself, and the Gson event here only decides which object
		// gets posted.
		if (f.getStatus()==200){
			EventBus.getDefault().post(new ChatList(response.toString()).setAddMore(addMore));
		}   else
		EventBus.getDefault().post(f );
	}
}
