/*
 * Holds the tracking response: a status, a message and a list of DataEntity points. Each point has
 * an address, coordinates, timestamps, a track id and a behavior key. The behavior key drives
 * presentation: getBehaviorType, getImg, getIcon and getBgColor look it up in four static tables
 * and fall back to a default label or resource when it is empty or not listed. All four tables
 * hold the same seven keys, and getIcon relies on that.
 */
package com.elmerex.watch.network.http.event;

import android.text.TextUtils;

import com.elmerex.watch.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

//获取追踪定位
public class BabyTrackLocateEvent extends HttpEvent {

    public static final String EventName = "BabyTrackLocateEvent";

    /**
     * status : 200
     * msg : ok
     * data : [{"address":"地址","lat":0,"lon":0,"timestamp":"","behavior":"step"}]
     */

    private int status;
    private String msg;
    private List<DataEntity> data;

    public void setStatus(int status) {
        this.status = status;
    }

    public void setData(List<DataEntity> data) {
        this.data = data;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getStatus() {
        return status;
    }

    public List<DataEntity> getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    /**
     * getMsg returns the field unchanged, so a missing message reaches the lookup as null.
     */
    public String getMsgString() {
        return ERROR_MSG_STRING.get(getMsg());
    }

    public static class DataEntity {
        /**
         * address : 地址
         * lat : 0
         * lon : 0
         * timestamp :
         * trackstamp:"" 整点为0:00 30分钟结束位30
         * behavior : step
         * step:步数
         * audio:发送语音
         * remind:回复提醒
         * seekma:寻找妈妈
         * mood:发送心情
         * phone:电话
         * story:乐园
         */

        private String address;
        private double lat;
        private double lon;
        private String timestamp;
        private String behavior;
        private String trackid;
        private String trackstamp;

        public String getTrackid() {
            return trackid;
        }

        public void setTrackid(String trackid) {
            this.trackid = trackid;
        }

        public String getTrackstamp() {
            return trackstamp;
        }

        public void setTrackstamp(String trackstamp) {
            this.trackstamp = trackstamp;
        }

        public void setTimestamp(String timestamp) {
            this.timestamp = timestamp;
        }

        public void setLon(double lon) {
            this.lon = lon;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public void setBehavior(String behavior) {
            this.behavior = behavior;
        }

        public void setLat(double lat) {
            this.lat = lat;
        }

        public String getTimestamp() {
            return timestamp;
        }

        /**
         * String concatenation turns a null timestamp into the text "null" rather than "".
         */
        public String getTimestampStr() {
            return "" + timestamp;
        }

        public double getLon() {
            return lon;
        }

        public String getAddress() {
            return address;
        }

        public String getBehavior() {
            return behavior;
        }

        public double getLat() {
            return lat;
        }

        /**
         * Three outcomes. An empty or null behavior gives the "no behavior" label, a listed key
         * gives its BEHAVIOR text, and any other value gives the "unknown action" label. For
         * example "phone" returns "接听了电话".
         */
        public String getBehaviorType() {
            return TextUtils.isEmpty(behavior) ? "没有行为" : BEHAVIOR.containsKey(behavior) ? BEHAVIOR.get(behavior) : "未知动作";
        }

        /**
         * The default image is used when behavior is empty or absent from BEHAVIOR_IMG. Otherwise
         * the stored Integer is unboxed to the resource id.
         */
        public int getImg() {
            return TextUtils.isEmpty(behavior) || !BEHAVIOR_IMG.containsKey(behavior) ? R.mipmap.location_action_normal_img_mikey
                    : BEHAVIOR_IMG.get(behavior);
        }

        /**
         * The key test uses BEHAVIOR_IMG while the value comes from BEHAVIOR_ICON, so every key in
         * BEHAVIOR_IMG must also exist in BEHAVIOR_ICON. A key present only in the first map would
         * unbox null and throw NullPointerException.
         */
        public int getIcon() {
            return TextUtils.isEmpty(behavior) || !BEHAVIOR_IMG.containsKey(behavior) ? R.mipmap.location_action_normal_icon_mikey
                    : BEHAVIOR_ICON.get(behavior);
        }

        /**
         * Falls back to the track_normal_bg drawable for empty or unlisted behaviors. For example
         * "story" maps to track_story_bg, while an unlisted value such as "walk" gets the default.
         */
        public int getBgColor() {
            return TextUtils.isEmpty(behavior) || !BEHAVIOR_COLOR.containsKey(behavior) ? R.drawable.track_normal_bg
                    : BEHAVIOR_COLOR.get(behavior);
        }

        /**
         * Each table is built by an anonymous HashMap subclass whose instance initializer runs the
         * puts once, when DataEntity is initialized. The maps are public and mutable, so an entry
         * changed at runtime affects every DataEntity.
         */
        public static final Map<String, String> BEHAVIOR = new HashMap<String, String>() {
            {
                put("step", "进行了运动");
                put("audio", "发送了语音");
                put("remind", "回复提醒");
                put("seekma", "呼叫了紧急联系人");
                put("mood", "发送了心情");
                put("phone", "接听了电话");
                put("story", "收听了乐园内容");

            }
        };

        public static final Map<String, Integer> BEHAVIOR_IMG = new HashMap<String, Integer>() {
            {
                put("step", R.mipmap.location_action_step_new_mikey);
                put("audio", R.mipmap.location_action_voice_new_mikey);
                put("remind", R.mipmap.location_action_reply_mikey);
                put("seekma", R.mipmap.location_action_seekma_new_mikey);
                put("mood", R.mipmap.location_action_mind_new_mikey);
                put("phone", R.mipmap.location_action_phone_new_mikey);
                put("story", R.mipmap.location_action_story_new_mikey);

            }
        };

        /**
         * Same keys and resources as BEHAVIOR_IMG except "remind", which uses a separate icon
         * resource.
         */
        public static final Map<String, Integer> BEHAVIOR_ICON = new HashMap<String, Integer>() {
            {
                put("step", R.mipmap.location_action_step_new_mikey);
                put("audio", R.mipmap.location_action_voice_new_mikey);
                put("remind", R.mipmap.location_action_reply_icon_mikey);
                put("seekma", R.mipmap.location_action_seekma_new_mikey);
                put("mood", R.mipmap.location_action_mind_new_mikey);
                put("phone", R.mipmap.location_action_phone_new_mikey);
                put("story", R.mipmap.location_action_story_new_mikey);

            }
        };

        public static final Map<String, Integer> BEHAVIOR_COLOR = new HashMap<String, Integer>() {
            {
                put("step", R.drawable.track_step_bg);
                put("audio", R.drawable.track_audio_bg);
                put("remind", R.drawable.track_remind_bg);
                put("seekma", R.drawable.track_seekma_bg);
                put("mood", R.drawable.track_mood_bg);
                put("phone", R.drawable.track_phone_bg);
                put("story", R.drawable.track_story_bg);

            }
        };
    }
}
