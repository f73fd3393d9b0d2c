/*
 * Callback from a voice recorder that reports the recorded file's path and the end of recording.
 */
package com.elmerex.watch.util;

public interface VoiceCallBack {

    // 录完音之后的回调
    void voicePath(String path);
    // 录音结束后的回调
    void recFinish();
}
