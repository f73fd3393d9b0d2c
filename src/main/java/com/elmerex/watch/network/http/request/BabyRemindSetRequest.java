/*
 * Creates a reminder on a watch, either from a model id and type or from a recorded audio file.
 * Both make overloads end in the private constructor, which always puts session, imei, title, time
 * and weekday and adds userlist, modelid, type, audio and length only when present. The audio
 * overload reads the file, Base64-encodes it and sends it with type "6" and the caller's length.
 * The other overload passes no audio and a length of -1, so those two keys are left out. The reply
 * is posted as BabyRemindSetEvent on the default EventBus.
 */
package com.elmerex.watch.network.http.request;

import android.text.TextUtils;
import android.util.Base64;

import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.elmerex.watch.config.HttpConfig;
import com.elmerex.watch.network.http.event.BabyRemindSetEvent;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提醒设置
 *
 */
public class BabyRemindSetRequest extends BaseRequest {

    private static final String requestURL = "/baby/RemindSet";

    private JSONObject requestJSON = new JSONObject();

    private BabyRemindSetRequest(String session, String imei, String title,
                                 String time, String weekday, String userlist, String modelid,
                                 String type, String audio, long length) {

        try {
            requestJSON = new JSONObject();
            requestJSON.put("session", session);
            requestJSON.put("imei", imei);
            requestJSON.put("title", title);
            requestJSON.put("time", time);
            requestJSON.put("weekday", weekday);

            // TextUtils.isEmpty is true for both null and "", so an empty user list leaves the key
            // out. modelid and type below are skipped only when null, so an empty string is still
            // sent for those.
            if (!TextUtils.isEmpty(userlist)) {
                requestJSON.put("userlist", userlist);
            }

            if (modelid != null) {
                requestJSON.put("modelid", modelid);
            }

            if (type != null) {
                requestJSON.put("type", type);
            }

            // Length is sent only together with audio, so the -1 from the first make never reaches
            // the body.
            if (audio != null && !audio.equals("")) {
                requestJSON.put("audio", audio);
                requestJSON.put("length", length);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Used when no recording is involved; modelid and type come straight from the caller.
     */
    public static JsonObjectRequest make(String session, String imei,
                                         String title, String time, String weekday, String userlist,
                                         String modelid, String type) {

        return new BabyRemindSetRequest(session, imei, title, time, weekday,
                userlist, modelid, type, null, -1).getRequest();
    }

    public static JsonObjectRequest make(String session, String imei,
                                         String title, String time, String weekday, String userlist,
                                         String filePath, long len) {

        String data = "";
        try {
            File file = new File(filePath);
            FileInputStream in = new FileInputStream(file);
            // The buffer is 100 bytes longer than the file, and one read call is made. Only the
            // count that read returns is encoded, so a 4000-byte file read in full gives a
            // 4100-byte buffer of which 4000 bytes are encoded.
            byte[] buffer = new byte[(int) file.length() + 100];
            int length = in.read(buffer);
            in.close();
            // Base64.DEFAULT wraps long output with line breaks.
            data = Base64.encodeToString(buffer, 0, length, Base64.DEFAULT);
        } catch (FileNotFoundException e) {
            // If the file is missing or reading fails, data stays "". The request still goes out
            // with type "6", but without audio or length.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // modelid is null here, so that key is dropped, and type is the fixed string "6".
        return new BabyRemindSetRequest(session, imei, title, time, weekday,
                userlist, null, "6", data, len).getRequest();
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
        EventBus.getDefault().post(
                gson.fromJson(response.toString(), BabyRemindSetEvent.class));
    }
}
