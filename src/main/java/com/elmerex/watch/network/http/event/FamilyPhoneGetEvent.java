/*
 * Carries the phone whitelist. The list sits one level down, in data.white, so it is read as
 * getData().getWhite(). Each WhiteEntity gives a name, a phone number and an int type.
 */
package com.elmerex.watch.network.http.event;

import java.util.List;

//获取白名单
public class FamilyPhoneGetEvent extends HttpEvent {

    /**
     * {"status":200,"msg":"20000","data":{"white":[{"name":"","phone":"","type":1}]}}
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

    public String getMsgString() {
        return ERROR_MSG_STRING.get(getMsg());
    }

    /**
     * Stays null unless the reply filled data, and getWhite can also be null, so both calls need a
     * check before iterating.
     */
    public DataEntity getData() {
        return data;
    }

    public static class DataEntity {
        private List<WhiteEntity> white;

        public List<WhiteEntity> getWhite() {
            return white;
        }

        /**
         * One whitelist entry; type stays 0 when its key is missing, which is not the value 1.
         */
        public static class WhiteEntity {
            private String name;
            private String phone;
            private int type; //1 为主号码，不能删除

            public String getName() {
                return name;
            }

            public String getPhone() {
                return phone;
            }

            public int getType() {
                return type;
            }
        }
    }
}
