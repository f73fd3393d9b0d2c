/*
 * Holds the message-center reply: a status, a msg code and a list of entries, each a type string,
 * a timestamp and a value. The value stays a raw Gson JsonObject because its keys change with
 * type, as in the safe-region sample with name, action, lat and lon.
 */
package com.elmerex.watch.network.http.event;

import com.google.gson.JsonObject;
import java.util.List;

//获取消息中心
public class BabyMessageCenterEvent extends HttpEvent {

    /**
     * {"status":200,"msg":"20000","data":[{"type":"safe","value":{"name":"","action":"enter","lat":"","lon":""},"timestamp":1450000000}]}
     */

    private int status;
    private String msg;
    private List<DataEntity> data;

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg != null ? msg : "";
    }

    public String getMsgString() {
        return ERROR_MSG_STRING.get(getMsg());
    }

    /**
     * Null when the reply carries no data array; the field itself is returned, not a copy.
     */
    public List<DataEntity> getData() {
        return data;
    }

    public static class DataEntity {
        private String type; //bluetooth, safe, remind, telephone, voltage, sms
        private JsonObject value; //按 type 解析成 msgCenter.Value*
        private long timestamp; //秒

        public String getType() {
            return type;
        }

        public JsonObject getValue() {
            return value;
        }

        public long getTimestamp() {
            return timestamp;
        }
    }
}
