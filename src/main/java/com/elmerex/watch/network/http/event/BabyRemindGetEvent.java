/*
 * Holds the reminder list response: a status, a message and a list of DataEntity reminders. Each
 * reminder carries ids, target users, an on/off status, title, time, weekday codes, mood text, a
 * maximum text length and a type. DataEntity implements Serializable, so a whole reminder can go
 * through Java serialization. Its getters return "" for a missing title or time, and it renders
 * the weekday list both as a display label and as a request string.
 */
package com.elmerex.watch.network.http.event;

import java.io.Serializable;
import java.util.List;

//获取提醒
public class BabyRemindGetEvent extends HttpEvent {
    public static final String EventName = "BabyRemindGetEvent";

    /**
     * status : 200
     * msg : ok
     * data : [{"modelid":"1","remindid":"11","userlist":["nick"],"status":"1","title":"服药","time":"10:00","weekday":["1","2","3","4","5","6","7"],"mood":"养胃","length":100,"type":1}]
     */

    private String msg;

    /**
     * getMsg returns the stored field, so a response without a message passes null to the
     * ERROR_MSG_STRING lookup.
     */
    public String getMsgString() {
        return ERROR_MSG_STRING.get(getMsg());
    }
    private int status;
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
     * Per the field notes, type 1 reminders come from a preset template and carry no weekday
     * field. Type 2 reminders need title and time set.
     */
    public static class DataEntity implements Serializable {
        /**
         * modelid : 1    //1-喂药提醒
         * remindid : 11
         * userlist : ["nick"]
         * status : 1
         * title : 服药
         * time : 10:00
         * weekday : ["1","2","3","4","5","6","7"]
         * mood : 养胃
         * length : 100   //文字最大长度
         * type : 1 // 1-预设模板 ,2-自由模版,充值type==1的时候，无weekday字段
         */

        private String modelid;
        private String remindid;
        private List<String> userlist;
        private String status;  // 1-开 2-关
        private String title;  //拿药 提醒内容
        private String time;   //10:00
        private List<String> weekday;   //1-周一，7-周日 提醒的周期
        private String mood; //心情
        private int length;
        private int type;//type==1 模板提醒；type==2 自定义提醒（需要设置title以及time字段的值）

        public void setUserlist(List<String> userlist) {
            this.userlist = userlist;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public void setWeekday(List<String> weekday) {
            this.weekday = weekday;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setMood(String mood) {
            this.mood = mood;
        }

        public void setLength(int length) {
            this.length = length;
        }

        public void setModelid(String modelid) {
            this.modelid = modelid;
        }

        public void setRemindid(String remindid) {
            this.remindid = remindid;
        }

        public void setType(int type) {
            this.type = type;
        }

        public List<String> getUserlist() {
            return userlist;
        }

        /**
         * title and time read as "" instead of null, so callers can show or compare them without a
         * null check.
         */
        public String getTitle() {
            return title == null ? "" : title;
        }

        public String getTime() {
            return time == null ? "" : time;
        }

        public List<String> getWeekday() {
            return weekday;
        }

        /**
         * Produces the display label from codes "1" to "7" joined by "、", skipping unknown codes
         * and returning "" when the list is null. For example ["6","7"] gives "周六、周日".
         */
        public String getWeekString() {
            String week = "";
            if (weekday == null) {
                return week;
            }
            StringBuilder sb = new StringBuilder();
            sb.append("");
            for (String day : getWeekday()) {
                if (day.equals("1")) {
                    sb.append((sb.length() == 0) ? "" : "、");
                    sb.append("周一");
                } else if (day.equals("2")) {
                    sb.append((sb.length() == 0) ? "" : "、");
                    sb.append("周二");
                } else if (day.equals("3")) {
                    sb.append((sb.length() == 0) ? "" : "、");
                    sb.append("周三");
                } else if (day.equals("4")) {
                    sb.append((sb.length() == 0) ? "" : "、");
                    sb.append("周四");
                } else if (day.equals("5")) {
                    sb.append((sb.length() == 0) ? "" : "、");
                    sb.append("周五");
                } else if (day.equals("6")) {
                    sb.append((sb.length() == 0) ? "" : "、");
                    sb.append("周六");
                } else if (day.equals("7")) {
                    sb.append((sb.length() == 0) ? "" : "、");
                    sb.append("周日");
                }
            }

            week = sb.toString();
            return week;
        }

        /**
         * Unlike the display label, a null weekday list here falls back to "1,2,3,4,5", Monday to
         * Friday. A reminder parsed without weekday, such as the type 1 case in the field notes,
         * therefore still yields codes. An empty list yields "", and ["1","7"] yields "1,7".
         */
        public String getWeekReqStr() {
            String week = "1,2,3,4,5";
            if (weekday == null) {
                return week;
            }
            StringBuilder sb = new StringBuilder();
            sb.append("");
            for (String day : getWeekday()) {
                if (sb.length() == 0) {
                    sb.append(day);
                } else {
                    sb.append(",");
                    sb.append(day);
                }
            }

            week = sb.toString();
            return week;
        }

        /**
         * Kept as a string: "1" is on and "2" is off per the field note. No default applies, so a
         * missing value comes back as null.
         */
        public String getStatus() {
            return status;
        }

        public String getMood() {
            return mood;
        }

        public int getLength() {
            return length;
        }

        public String getModelid() {
            return modelid;
        }

        public String getRemindid() {
            return remindid;
        }

        public int getType() {
            return type;
        }
    }
}
