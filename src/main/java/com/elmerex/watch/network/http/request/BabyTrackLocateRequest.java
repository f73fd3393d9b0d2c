/*
 * Asks "/baby/TrackLocate" for one watch's data on one date, sending session, IMEI and date as the
 * POST body. The reply is logged through L.e, then parsed by Gson into a BabyTrackLocateEvent and
 * posted on the default EventBus. Network or parse failures skip onResponse and reach subscribers
 * as BaseRequest's ErrorEvent.
 */
package com.elmerex.watch.network.http.request;

import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.elmerex.watch.config.HttpConfig;
import com.elmerex.watch.network.http.event.BabyTrackLocateEvent;
import com.elmerex.watch.util.L;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 定位历史
 */
public class BabyTrackLocateRequest extends BaseRequest {

	private static final String requestURL = "/baby/TrackLocate";
	private JSONObject requestJSON=new JSONObject();

	private BabyTrackLocateRequest(String session, String imei,String date){
		try {
			requestJSON = new JSONObject();
			requestJSON.put("session", session);
			requestJSON.put("imei", imei);
			// The date is put exactly as given, because no format is checked here.
			requestJSON.put("date", date);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public static JsonObjectRequest make(String session, String imei,String date){
		return new BabyTrackLocateRequest(session, imei,date).getRequest();
	}

	@Override
	public String makeRequestURL() {
		return HttpConfig.getApiPath() + BabyTrackLocateRequest.requestURL;
	}
	
	@Override
	public JSONObject makeRequestJson() {
		return requestJSON;
	}

	@Override
	public void onResponse(JSONObject response) {
		Gson g=new Gson();
		// The full reply is logged before parsing, so it shows up even if the event turns out
		// empty.
		L.e("back_data"+response.toString());
	EventBus.getDefault().post(g.fromJson(response.toString(), BabyTrackLocateEvent.class));
	}
}
