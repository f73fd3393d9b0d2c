/*
 * Maps only the data object. Any status or msg in the reply is dropped, and getData stays null
 * when the reply carries no data.
 */
package com.elmerex.watch.data.mbean;

/**
 * Gson target for /baby/RemindAudio: {"status":200,"msg":"ok","data":{"content":"<Base64 audio>"}}.
 */
public class RemindAudio {
    private DataEntity data;

    public DataEntity getData() {
        return data;
    }

    public static class DataEntity {
        private String content;

        public String getContent() {
            return content;
        }
    }
}
