/*
 * Sends session, imei, authcode and relate to "/family/AddBaby", plus any of ten optional profile
 * fields that are neither null nor "". Optional values that are absent are left out of the JSON
 * rather than sent blank. Both make overloads feed the one constructor, and the short one passes
 * null for every field after babyphone. The reply is posted as a FamilyAddBabyEvent on the default
 * EventBus.
 */
package com.elmerex.watch.network.http.request;

import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.elmerex.watch.config.HttpConfig;
import com.elmerex.watch.network.http.event.FamilyAddBabyEvent;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加手表为亲情网络 申请
 */
public class FamilyAddBabyRequest extends BaseRequest {

	private static final String requestURL = "/family/AddBaby";
	private JSONObject requestJSON=new JSONObject();

	private FamilyAddBabyRequest(String session, String imei,String authcode,String relate
			,String name, String babyphone,String userphone, String babyportrait,String age, String height,String sex, String weight,
								 String steplen, String birthday
			){
		try {
			requestJSON = new JSONObject();
			requestJSON.put("session", session);
			requestJSON.put("imei", imei);
			requestJSON.put("authcode", authcode);
			// The four required keys are put without checks, and JSONObject.put with a null value
			// leaves that key out.
			requestJSON.put("relate", relate);
			// Only null and "" are skipped. For example, name " " is sent as is, while name ""
			// with babyphone "5" adds only babyphone.
			if(name!=null&&!name.equals("")){
				requestJSON.put("name", name);
			}
			if(babyphone!=null&&!babyphone.equals("")){
				requestJSON.put("babyphone", babyphone);
			}
			if(userphone!=null&&!userphone.equals("")){
				requestJSON.put("userphone", userphone);
			}
			if(babyportrait!=null&&!babyportrait.equals("")){
				requestJSON.put("babyportrait", babyportrait);
			}

			// Numbers such as age, height and weight travel as strings, exactly as the caller
			// passed them.
			if(age!=null&&!age.equals("")){
				requestJSON.put("age", age);
			}
			if(height!=null&&!height.equals("")){
				requestJSON.put("height", height);
			}
			if(sex!=null&&!sex.equals("")){
				requestJSON.put("sex", sex);
			}
			if(weight!=null&&!weight.equals("")){
				requestJSON.put("weight", weight);
			}
			if(steplen!=null&&!steplen.equals("")){
				requestJSON.put("steplen", steplen);
			}
			if(birthday!=null&&!birthday.equals("")){
				requestJSON.put("birthday", birthday);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static JsonObjectRequest make(String session, String imei,String authcode,String relate
			,String name, String babyphone
			){
		// The short form nulls userphone through birthday, so at most name and babyphone join the
		// four required keys.
		return new FamilyAddBabyRequest(session, imei,authcode,relate,name, babyphone,null,null,null, null,null,null,
	null, null
				).getRequest();
	}

	public static JsonObjectRequest make(String session, String imei,String authcode,String relate
			,String name, String babyphone,String userphone, String babyportrait,String age, String height,String sex, String weight,
										 String steplen, String birthday
			){
		// The full form passes every value through, and the same empty checks decide which ones
		// reach the body.
		return new FamilyAddBabyRequest(session, imei,authcode,relate,name, babyphone,userphone,babyportrait,age, height,sex, weight,
				steplen, birthday
		).getRequest();
	}

	@Override
	public String makeRequestURL() {
		return HttpConfig.getApiPath() + FamilyAddBabyRequest.requestURL;
	}
	
	@Override
	public JSONObject makeRequestJson() {
		return requestJSON;
	}

	@Override
	public void onResponse(JSONObject response) {
		Gson g=new Gson();
		EventBus.getDefault().post(g.fromJson(response.toString(), FamilyAddBabyEvent.class));
	}
}
