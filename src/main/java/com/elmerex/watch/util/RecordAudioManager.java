/*
 * Keeps one recorder for the process. getInstance builds it once around a folder. prepareAudio
 * creates a new clip file there and starts recording into it. release or cancle ends that
 * recording, and cancle also deletes the file. The last file's path is shared state: it is set by
 * prepareAudio, read through getmCurrentFilePath and cleared by cancle.
 */
package com.elmerex.watch.util;

import android.media.MediaRecorder;

import java.io.File;
import java.util.UUID;

/**
 * Records one AMR clip at a time into a folder, for the chat and reminder record buttons.
 */
public class RecordAudioManager {
    private static RecordAudioManager mInstance;

    private MediaRecorder mMediaRecorder;
    private String mDir;
    private String mCurrentFilePath;

    public interface AudioStateListener {
        void wellPrepared();
    }

    private AudioStateListener mListener;

    private RecordAudioManager(String dir) {
        mDir = dir;
    }

    /**
     * Only the first call's dir is kept; the dir of any later call is ignored.
     */
    public static synchronized RecordAudioManager getInstance(String dir) {
        if (mInstance == null) {
            mInstance = new RecordAudioManager(dir);
        }
        return mInstance;
    }

    public void setAudioStateListener(AudioStateListener listener) {
        mListener = listener;
    }

    /**
     * Starts recording into a new file and then reports wellPrepared.
     */
    public void prepareAudio() {
        // Any failure, from making the file to starting, is only printed. In that case
        // wellPrepared is not called, and mCurrentFilePath may already point to the new file.
        try {
            File dir = new File(mDir);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // A random UUID name gives each clip its own file.
            File file = new File(dir, UUID.randomUUID().toString() + ".amr");
            file.createNewFile();
            mCurrentFilePath = file.getAbsolutePath();
            mMediaRecorder = new MediaRecorder();
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mMediaRecorder.setOutputFile(mCurrentFilePath);
            mMediaRecorder.prepare();
            mMediaRecorder.start();
            if (mListener != null) {
                mListener.wellPrepared();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops recording; the file path stays readable.
     */
    public void release() {
        if (mMediaRecorder != null) {
            try {
                // stop throws if the recorder never started or got no audio. It is caught, so the
                // recorder is still released.
                mMediaRecorder.stop();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
    }

    /**
     * Stops recording and deletes the file.
     */
    public void cancle() {
        release();
        // After this, getmCurrentFilePath returns null until prepareAudio makes a new file.
        if (mCurrentFilePath != null) {
            new File(mCurrentFilePath).delete();
            mCurrentFilePath = null;
        }
    }

    public String getmCurrentFilePath() {
        return mCurrentFilePath;
    }
}
