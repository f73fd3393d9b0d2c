/*
 * Routes an incoming MQTT payload to a typed event object. The caller first sets mtype, then calls
 * sendEvent with the JSON text. sendEvent looks the mtype up in a static table of eight keys, lets
 * Gson build an instance of the matching class and posts it on the default EventBus.
 */
package com.elmerex.watch.network.mqtt.event;

import com.google.gson.Gson;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

/*
  定义MQTT事件分类

  {"message":"...","mtype":"message"}
  {"address":"...","imei":"...","lat":...,"lon":...,"timestamp":...,"mtype":"locate"}
  {"timestamp":"...","name":"小区","action":"enter","mtype":"saferegion"}
  {"status":"online","imei":"...","mtype":"status"}
 */
public class MqttEvent {

    public static final String EventName = "MqttEvent";
    public static final String EventType = "MQTT";
    // 事件列表
    private static Map<String, Class> MqttEventList = new HashMap<String, Class>() {
        {
            // 位置
            put("locate", MqttLocateEvent.class);
            // 消息
            put("message", MqttMessageEvent.class);
            // 宝贝信息最新
            put("modifybaby", MqttModifyBabyEvent.class);
            // 新成员需要认证
            put("newauth", MqttNewAuthEvent.class);
            // 新宝贝
            put("newbaby", MqttNewBabyEvent.class);
            // 删除宝贝
            put("outbaby", MqttOutBabyEvent.class);
            // 安全
            put("saferegion", MqttSafeRegionEvent.class);
            // 电压
            put("voltage", MqttVoltageEvent.class);
        }
    };

    private transient Gson gson = new Gson();

    /**
     * Transient, so Gson neither reads nor writes it when this class or a subclass is bound from
     * JSON.
     */
    private transient String mtype;   // 事件类型

    public void setMtype(String mtype) {
        this.mtype = mtype;
    }

    public String getMtype() {
        return mtype;
    }

    // 按事件类型解析内容并发送到 EventBus
    public void sendEvent(String data) {
        // Example: mtype "voltage" maps to MqttVoltageEvent, so {"voltage":"21",...} is posted as
        // that type. A null or unlisted mtype such as "status" posts nothing and raises no error,
        // while malformed JSON makes fromJson throw before anything is posted.
        if (MqttEventList.get(getMtype()) != null) {
            EventBus.getDefault().post(gson.fromJson(data, MqttEventList.get(getMtype())));
        }
    }

}
