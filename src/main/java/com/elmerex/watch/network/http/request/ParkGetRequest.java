/*
 * Fetches one content list (story, music, rhyme, poetry or custom) for the discovery pages. The
 * constructor maps the TYPE to a number kept in mType and to an endpoint path, and asks for 20
 * items. onResponse switches on the same number to choose the event class Gson parses the reply
 * into before posting it on the default EventBus. The path is held in the static requestURL,
 * shared by every instance, so makeRequestURL returns the path chosen by the most recent
 * construction.
 */
package com.elmerex.watch.network.http.request;

import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.elmerex.watch.config.HttpConfig;
import com.elmerex.watch.network.http.event.ParkMusicEvent;
import com.elmerex.watch.network.http.event.ParkPoetryEvent;
import com.elmerex.watch.network.http.event.ParkRhymeEvent;
import com.elmerex.watch.network.http.event.ParkStoryEvent;
import com.elmerex.watch.network.http.event.msgCenter.ParkCustomEvent;
import com.elmerex.watch.util.L;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：发现进入获取儿歌故事UGC
 */
public class ParkGetRequest extends BaseRequest {
	/**
	 * Starts as the story path and is overwritten by each constructor call; the four static
	 * strings below are the values it is copied from.
	 */
	private static String requestURL = "/story/Get";
	private static String StoryURL = "/story/Get";
	private static String MusicURL = "/music/Get";
	private static String RhymeURL = "/rhyme/Get";
	private static String PoetryURL = "/poetry/Get";
	private static String customURL = "/custom/Get";
	private JSONObject requestJSON = new JSONObject();
	/**
	 * 0 story, 1 music, 2 rhyme, 3 poetry, 4 custom. It is set in the constructor and read by
	 * onResponse, so the two switches must stay in step when a type is added.
	 */
	private int mType;

	private ParkGetRequest(TYPE type, String session) {
		switch (type) {
		case story:
			mType = 0;
			requestURL = StoryURL;
			break;
		case music:
			mType = 1;
			requestURL = MusicURL;
			break;
		case rhyme:
			mType = 2;
			requestURL = RhymeURL;
			break;
		case poetry:
			mType = 3;
			requestURL = PoetryURL;
			break;
		case custom:
			mType = 4;
			requestURL = customURL;
			break;
		}
		try {
			requestJSON = new JSONObject();
			requestJSON.put("session", session);
			requestJSON.put("num", 20);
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

	public static JsonObjectRequest make(TYPE type, String session){
		return new ParkGetRequest(type, session).getRequest();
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
		L.e("park: " + response.toString());
		switch (mType) {
		case 0:
			EventBus.getDefault().post(gson.fromJson(response.toString(), ParkStoryEvent.class));
			break;
		case 1:
			EventBus.getDefault().post(gson.fromJson(response.toString(), ParkMusicEvent.class));
			break;
		case 2:
			EventBus.getDefault().post(gson.fromJson(response.toString(), ParkRhymeEvent.class));
			break;
		case 3:
			EventBus.getDefault().post(gson.fromJson(response.toString(), ParkPoetryEvent.class));
			break;
		case 4:
			EventBus.getDefault().post(gson.fromJson(response.toString(), ParkCustomEvent.class));
			break;
		}
	}
}
