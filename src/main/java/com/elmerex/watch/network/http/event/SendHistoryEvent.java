/*
 * Holds the parsed reply to a send-history query: a status code, a message code, and a list of
 * send records. getMsgString turns the message code into display text through the ERROR_MSG_STRING
 * table that HttpEvent provides.
 */
package com.elmerex.watch.network.http.event;

import java.util.List;

//获取发送记录
public class SendHistoryEvent extends HttpEvent {

    /**
     * {"status":200,"msg":"20000","data":[{"name":"","pattern":1,"time":"1458000000","status":1}]}
     */

    private int status;
    private String msg;
    private List<DataEntity> data;

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        // Returns "" in place of null, so getMsgString never looks up a null key.
        return msg != null ? msg : "";
    }

    public String getMsgString() {
        return ERROR_MSG_STRING.get(getMsg());
    }

    public List<DataEntity> getData() {
        // There is no setter. The list is whatever the reply parser filled in, so it can be null
        // when the reply carries no data array.
        return data;
    }

    public static class DataEntity {
        private String name;
        private int pattern; //1 为蓝牙发送，其他为网络发送
        private String time; //秒，可带小数
        private int status; //1 为成功

        public String getName() {
            return name;
        }

        public int getPattern() {
            return pattern;
        }

        /**
         * The value is seconds as text and may have a fractional part, so parse it as a decimal
         * number, not an integer.
         */
        public String getTime() {
            return time;
        }

        public int getStatus() {
            return status;
        }
    }
}
