/*
 * Updates a child's profile. make optionally reads an image file and encodes it as Base64. The
 * private constructor then puts session and imei, plus only the non-empty profile fields, into the
 * JSON body for /baby/Modify. The reply is parsed with Gson into BabyModifyEvent and posted on the
 * default EventBus. All fields apart from the image are sent as the strings passed in.
 */
package com.elmerex.watch.network.http.request;

import android.text.TextUtils;
import android.util.Base64;

import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.elmerex.watch.config.HttpConfig;
import com.elmerex.watch.network.http.event.BabyModifyEvent;
import com.elmerex.watch.util.L;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改宝贝资料
 */
public class BabyModifyRequest extends BaseRequest {
    private static final String requestURL = "/baby/Modify";
    private JSONObject requestJSON = new JSONObject();

    /**
     * TextUtils.isEmpty is true for both null and "", so such a field is left out of the body
     * rather than sent empty. For example, with only name set, the body holds session, imei and
     * name. session and imei are put unconditionally.
     */
    private BabyModifyRequest(String session, String imei, String portrait, String phone, String name, String height, String sex, String weight, String birthday) {
        try {
            requestJSON = new JSONObject();
            requestJSON.put("session", session);
            requestJSON.put("imei", imei);
            if (!TextUtils.isEmpty(portrait)) {
                requestJSON.put("portrait", portrait);
            }
            if (!TextUtils.isEmpty(phone)) {
                requestJSON.put("phone", phone);
            }
            if (!TextUtils.isEmpty(name)) {
                requestJSON.put("name", name);
            }
            if (!TextUtils.isEmpty(height)) {
                requestJSON.put("height", height);
            }
            if (!TextUtils.isEmpty(sex)) {
                requestJSON.put("sex", sex);
            }
            if (!TextUtils.isEmpty(weight)) {
                requestJSON.put("weight", weight);
            }
            if (!TextUtils.isEmpty(birthday)) {
                requestJSON.put("birthday", birthday);
            }
            L.e("BabyModifyRequest:" + requestJSON.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * path must be non-null, because equals is called on it; an empty path sends no portrait.
     */
    public static JsonObjectRequest make(String session, String imei, String path, String phone, String name, String height, String sex, String weight, String birthday) {
        // Stays empty when path is empty or reading fails, and the constructor then omits the
        // portrait key.
        String portraitstr = "";
        if (path.equals("")) {

        } else {
            try {
                File file = new File(path);
                FileInputStream in = new FileInputStream(file);
                // The buffer is 100 bytes longer than the file, so a 1948-byte file gets a
                // 2048-byte array.
                byte[] portrait = new byte[(int) file.length() + 100];
                int len;
                try {
                    // A single read call is made, and only the len bytes it returned are encoded,
                    // so the spare tail of the buffer never reaches the string.
                    len = in.read(portrait);
                } finally {
                    // Closing in finally releases the stream even when read throws.
                    in.close();
                }
                // Base64.DEFAULT wraps the output with line breaks, so a long portrait string
                // contains newlines.
                portraitstr = Base64.encodeToString(portrait, 0, len, android.util.Base64.DEFAULT);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return new BabyModifyRequest(session, imei, portraitstr, phone, name, height, sex, weight, birthday).getRequest();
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
        L.e("BabyModifyRequest: " + response.toString());
        EventBus.getDefault().post(gson.fromJson(response.toString(), BabyModifyEvent.class));
    }
}
