/*
 * Puts an item, identified by id, into the discovery pages for a watch given by its IMEI. The
 * constructor picks the /Put path of the chosen TYPE and builds a body of session, imei and id. As
 * in the fetch request, the path lives in the static requestURL that each constructor call
 * overwrites, so makeRequestURL depends on the latest construction. Every type's reply is parsed
 * into the same ParkPutEvent and posted on the default EventBus.
 */
package com.elmerex.watch.network.http.request;

import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.elmerex.watch.config.HttpConfig;
import com.elmerex.watch.network.http.event.ParkPutEvent;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：儿歌故事发现放到发现页面
 */
public class ParkPutRequest extends BaseRequest {
	private static String requestURL = "/story/Put";
	private static String DeleteURL = "/custom/Del";
	private static String StoryURL = "/story/Put";
	private static String MusicURL = "/music/Put";
	private static String RhymeURL = "/rhyme/Put";
	private static String PoetryURL = "/poetry/Put";
	private static String CustomURL = "/custom/Put";
	private JSONObject requestJSON = new JSONObject();

	private ParkPutRequest(){
	}

	private ParkPutRequest(TYPE type, String session, String imei, String id) {

		// Each TYPE sets one path. This TYPE is a separate enum from the one in ParkGetRequest,
		// though the constants match.
		switch (type) {
		case story:
			requestURL = StoryURL;
			break;
		case music:
			requestURL = MusicURL;
			break;
		case rhyme:
			requestURL = RhymeURL;
			break;
		case poetry:
			requestURL = PoetryURL;
			break;
		case custom:
			requestURL = CustomURL;
			break;
		}
		try {
			requestJSON = new JSONObject();
			requestJSON.put("session", session);
			requestJSON.put("imei", imei);
			requestJSON.put("id", id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	public static enum TYPE{
		story,    //故事
		music,    //儿歌
		rhyme,  //童谣
		poetry,  //古诗
		custom  //自定义
	}

	public static JsonObjectRequest make(TYPE type, String session, String imei, String id){
		return new ParkPutRequest(type, session, imei, id).getRequest();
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
		EventBus.getDefault().post(gson.fromJson(response.toString(), ParkPutEvent.class));
	}
}
