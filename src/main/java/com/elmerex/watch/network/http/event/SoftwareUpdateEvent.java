/*
 * Holds the firmware-check reply: a status, a msg code and, inside data, the firmware path; status
 * tells success from the no-update case before data is read.
 */
package com.elmerex.watch.network.http.event;

//检查手表固件更新
public class SoftwareUpdateEvent extends HttpEvent {

    /**
     * {"status":200,"msg":"20000","data":{"url":""}}  (status 300 with msg "10083" means no newer firmware)
     */

    private int status;
    private String msg;
    private DataEntity data;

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
     * Null whenever the reply has no data object; a data object without url yields a null url.
     */
    public DataEntity getData() {
        return data;
    }

    public static class DataEntity {
        private String url; //固件路径，相对于 HttpPath

        public String getUrl() {
            return url;
        }
    }
}
