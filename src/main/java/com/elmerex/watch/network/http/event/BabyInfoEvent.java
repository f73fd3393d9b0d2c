/*
 * Carries the baby profile reply. status and msg report the outcome, and the data object fills
 * DataEntity. All six DataEntity fields are strings, including height, weight and birthday, so
 * callers parse any numbers or dates themselves.
 */
package com.elmerex.watch.network.http.event;

//获取宝贝信息
public class BabyInfoEvent extends HttpEvent {

    /**
     * {"status":200,"msg":"20000","data":{"portrait":"","name":"","height":"","weight":"","birthday":"","phone":""}}
     */

    private int status;
    private String msg;
    private DataEntity data;

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        // Returns "" in place of null, so getMsgString never looks up a null key.
        return msg != null ? msg : "";
    }

    /**
     * Uses the server's msg code, such as "20000" in the sample, as the key into the inherited
     * ERROR_MSG_STRING table.
     */
    public String getMsgString() {
        return ERROR_MSG_STRING.get(getMsg());
    }

    /**
     * Stays null unless the reply filled data, so read getStatus before using it.
     */
    public DataEntity getData() {
        return data;
    }

    /**
     * Each field name matches a key of the sample data object above.
     */
    public static class DataEntity {
        private String portrait;
        private String name;
        private String height;
        private String weight;
        private String birthday;
        private String phone;

        public String getPortrait() {
            return portrait;
        }

        public String getName() {
            return name;
        }

        public String getHeight() {
            return height;
        }

        public String getWeight() {
            return weight;
        }

        public String getBirthday() {
            return birthday;
        }

        public String getPhone() {
            return phone;
        }
    }
}
