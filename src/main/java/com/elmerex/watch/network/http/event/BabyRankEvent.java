/*
 * Carries the baby's index ranking. DataEntity holds the rank position and the total it is ranked
 * among, both as ints.
 */
package com.elmerex.watch.network.http.event;

//获取指数排名
public class BabyRankEvent extends HttpEvent {

    /**
     * {"status":200,"msg":"20000","data":{"rank":3,"total":20}}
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

    public DataEntity getData() {
        return data;
    }

    /**
     * With the sample rank 3 and total 20, rank / total in int arithmetic gives 0, so cast to
     * float to get a fraction like 0.15.
     */
    public static class DataEntity {
        private int rank;
        private int total;

        public int getRank() {
            return rank;
        }

        public int getTotal() {
            return total;
        }
    }
}
