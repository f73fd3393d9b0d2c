/*
 * Carries the family member list. Each DataEntity describes one member, with a userid, a phone,
 * relation text, a value string, a portrait and an int admin flag.
 */
package com.elmerex.watch.network.http.event;

import java.util.List;

//获取家庭成员
public class FamilyUserEvent extends HttpEvent {

    /**
     * {"status":200,"msg":"20000","data":[{"userid":"","phone":"","relate":"","value":"","admin":1,"portrait":""}]}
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

    /**
     * Stays null unless the reply filled data, so check it before iterating the members.
     */
    public List<DataEntity> getData() {
        return data;
    }

    public static class DataEntity {
        /**
         * The fields are declared in a different order from the sample JSON; only their names have
         * to match its keys.
         */
        private String relate;
        private String phone;
        private int admin; //1 为管理员
        private String value;
        private String userid;
        private String portrait;

        public String getRelate() {
            return relate;
        }

        public String getPhone() {
            return phone;
        }

        /**
         * Compare with 1 to find the administrator. The field is an int, not a boolean, and stays
         * 0 when the key is missing, which does not equal 1.
         */
        public int getAdmin() {
            return admin;
        }

        public String getValue() {
            return value;
        }

        public String getUserid() {
            return userid;
        }

        public String getPortrait() {
            return portrait;
        }
    }
}
