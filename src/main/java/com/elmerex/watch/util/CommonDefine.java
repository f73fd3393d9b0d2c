/*
 * Holds shared integer constants: a message interval in milliseconds and media state codes. Record
 * states are in the 200s and play states in the 300s, with stop, doing and pause ending in 10, 20
 * and 30.
 */
package com.elmerex.watch.util;

public class CommonDefine {
    /** 消息时间间隔ms */
    public static final int MSG_TIME_INTERVAL = 100;
    /** 媒体操作， */
    public static final int MEDIA_STATE_UNDEFINE = 200;// 未定义
    /** 正在录音 */
    public static final int MEDIA_STATE_RECORD_DOING = 220;// 正在录音
    public static final int MEDIA_STATE_RECORD_PAUSE = 230;// 暂停录音
    public static final int MEDIA_STATE_RECORD_STOP = 210;// 停止录音
    /** 正在播放 */
    public static final int MEDIA_STATE_PLAY_DOING = 320;// 正在播放
    public static final int MEDIA_STATE_PLAY_PAUSE = 330;// 暂停播放
    public static final int MEDIA_STATE_PLAY_STOP = 310;// 停止播放
}
