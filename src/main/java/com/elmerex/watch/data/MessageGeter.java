/*
 * Downloads one remind audio clip by id and caches it as a file, reporting the result to a
 * GetMessageListener. downLoadit stores the id in the messageid field and queues a Volley POST
 * whose body carries the session and that id, with this object as both reply and error handler.
 * onResponse maps the JSON onto RemindAudio, Base64-decodes the content into the file from
 * getPath, and then judges success by the file's length. diskHaveIt lets a caller check the cache
 * before downloading. The callbacks read the messageid field, so an instance should not be given
 * another id until the reply for the current one has arrived.
 */
package com.elmerex.watch.data;

import android.content.Context;
import android.util.Base64;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.elmerex.watch.MyApp;
import com.elmerex.watch.config.HttpConfig;
import com.elmerex.watch.data.mbean.RemindAudio;

import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageGeter implements Response.Listener<JSONObject>, Response.ErrorListener {
    private GetMessageListener getMessageListener;
    Context context;

    private static final String requestURL = "/baby/RemindAudio";
    String messageid;

    private static MessageGeter instance;


    public MessageGeter(Context activity, GetMessageListener getMessageListener, String messageid) {
        this.context = activity;
        this.getMessageListener = getMessageListener;
        this.messageid = messageid;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Any Volley failure, including an HTTP error status or a body that is not JSON, ends here
        // without touching the disk.
        getMessageListener.onError();
    }




    @Override
    public void onResponse(JSONObject response) {
        RemindAudio audio = new Gson().fromJson(response.toString(), RemindAudio.class);
        // Whatever fails while reading the content or writing the file is caught, so the length
        // check below still decides between success and error.
        try {
            // The data content of the response is Base64 audio. It is saved under the path of the
            // messageid field, which downLoadit sets to the id it asked for.
            saveFile(audio.getData().getContent(), getPath(messageid));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Only a file with content is audio: a response without content leaves an empty file.
        String path = getPath(messageid);
        // File.length() returns 0 for a file that was never created, so a decode that threw before
        // writing also leads to onError.
        if (new File(path).length() > 0) {
            getMessageListener.onSussess(path);
        } else {
            getMessageListener.onError();
        }
    }

    public void downLoadit(String messageid) {
            this.messageid = messageid;
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, makeRequestURL(), makeRequestJson(messageid), this, this);
        MyApp.getInstance().addToRequestQueue(request);
    }

    public String makeRequestURL() {
        return HttpConfig.getApiPath() + requestURL;
    }

    private JSONObject requestJSON = new JSONObject();

    /**
     * The requestJSON field is replaced on each call, so it only ever holds the latest id. A null
     * session or id leaves that key out, because JSONObject.put with a null value removes the
     * mapping.
     */
    public JSONObject makeRequestJson(String messageid) {
        requestJSON = new JSONObject();
        try {
            requestJSON.put("session", AppData.getData().getSession());
            requestJSON.put("remindid", messageid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return requestJSON;
    }


    public void getFile() {
        // Re-fetches the id given to the constructor or to the last downLoadit, without checking
        // the cache first.
        downLoadit(messageid);
    }


    public boolean diskHaveIt(String messageid) {
        String path = getPath(messageid);
        if (path != null && !path.equals("")) {
            // True as soon as any file exists at the path, even a zero-length one.
            File file = new File(path);
            if (file != null && file.exists())
                return true;
        }
        return false;
    }

    public String getPath(String messageid) {
        //以消息id的md5作为缓存文件名
        return context.getCacheDir() + "/Message_Save/" + md5(messageid);
    }


    /**
     * 计算文本的md5
     */
    public static String md5(String string) {
        byte[] hash;
        try {
            hash = MessageDigest.getInstance("MD5").digest(
                    string.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            return "";
        } catch (UnsupportedEncodingException e) {
            return "";
        }
        StringBuilder hex = new StringBuilder(hash.length * 2);
        for (byte b : hash) {
            // Values below 0x10 get a leading zero, so byte 0x0A becomes "0a" rather than "a".
            // This keeps the digest at exactly 32 characters.
            if ((b & 0xFF) < 0x10)
                hex.append("0");
            // The mask turns the signed byte into 0–255, so -1 prints as "ff" rather than
            // "ffffffff".
            hex.append(Integer.toHexString(b & 0xFF));
        }
        return hex.toString();
    }


    /**
     * 保存文件
     */
    public File saveFile(String base64Code, String filePath) {
        // The decode is outside the try, so malformed Base64 throws to the caller. In onResponse,
        // that exception is caught.
        byte[] buffer = Base64.decode(base64Code, Base64.DEFAULT);
        File file = null;
        try {
            file = new File(filePath);
            // The parent folder is everything before the last separator. If the path has no
            // separator, substring(0, -1) throws, and the catch below runs.
            int index = filePath.lastIndexOf(File.separator);
            File filePathFile = new File(filePath.substring(0, index));
            if (!filePathFile.exists()) {
                filePathFile.mkdirs();
            }
            // createNewFile does nothing if the file already exists, and FileOutputStream then
            // truncates it, so an older copy is overwritten.
            file.createNewFile();
            FileOutputStream out = new FileOutputStream(file);
            out.write(buffer);
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
            // A failed write leaves no partial file behind.
            if (file != null) file.delete();
        }
        // The File object is returned even when the write failed and the file was deleted.
        return file;
    }

    /**
     * onSussess receives the cache path of a non-empty file. onError covers network errors and
     * empty or missing results.
     */
    public interface GetMessageListener {
        void onSussess(String path);

        void onError();
    }

}
