/*
 * Holds a parsed baby summary response: a status code, a message, and one DataEntity with step,
 * take and keep counts plus a fractional mood value. Callers read getStatus and getData.
 * getMsgString turns the message into display text through the inherited ERROR_MSG_STRING lookup.
 */
package com.elmerex.watch.network.http.event;

//获取宝贝概况
public class BabyIndexEvent extends HttpEvent {

    public static final String EventName = "BabyIndexEvent";

    /**
     * status : 200
     * msg : ok
     * data : {"step":208,"take":69,"keep":80,"mood":65.64}
     */

    private int status;
    private String msg;
    private DataEntity data;

    public void setStatus(int status) {
        this.status = status;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg != null ? msg : "";
    }

    /**
     * Goes through getMsg, so a response without a message is looked up as the empty string rather
     * than null.
     */
    public String getMsgString() {
        return ERROR_MSG_STRING.get(getMsg());
    }

    public void setData(DataEntity data) {
        this.data = data;
    }

    public DataEntity getData() {
        return data;
    }

    /**
     * Declared non-static, so each DataEntity instance belongs to an enclosing BabyIndexEvent and
     * cannot be created without one.
     */
    public class DataEntity {
        /**
         * step : 208
         * take : 69
         * keep : 80
         * mood : 65.64
         */

        private int step;
        private int take;
        private int keep;
        private float mood;

        public void setTake(int take) {
            this.take = take;
        }

        public void setMood(float mood) {
            this.mood = mood;
        }

        public void setStep(int step) {
            this.step = step;
        }

        public void setKeep(int keep) {
            this.keep = keep;
        }

        public int getTake() {
            return take;
        }

        public float getMood() {
            return mood;
        }

        public int getStep() {
            return step;
        }

        public int getKeep() {
            return keep;
        }
    }
}
