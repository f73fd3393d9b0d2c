package com.elmerex.watch.network.http.event;

import java.util.List;

//获取乐园内容（故事、音乐、儿歌、诗词、自定义）
/**
 * Base of the five park events; ParkGetRequest parses each reply into the subclass for its type,
 * so subscribers tell the lists apart by class.
 */
public class ParkGetEvent extends HttpEvent {

    /**
     * {"status":200,"msg":"20000","data":[{"id":"1","title":"","image":"","audioURL":"http://..."}]}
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
        return data;
    }

    public static class DataEntity {
        private String id;
        private String title;
        private String image; //相对于 HttpPath 的图片路径
        private String audioURL; //完整的音频地址

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getImage() {
            return image;
        }

        public String getAudioURL() {
            return audioURL;
        }
    }
}
