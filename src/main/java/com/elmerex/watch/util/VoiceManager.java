package com.elmerex.watch.util;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Records a take as AMR segments (one per start/pause) in a folder on the SD card and merges them
 * into one file.
 */
public class VoiceManager {
    /**
     * Every AMR-NB file starts with this header.
     */
    private static final byte[] AMR_HEADER = {'#', '!', 'A', 'M', 'R', '\n'};

    private File mDir;

    public VoiceManager(Context context, String subDir) {
        mDir = new File(Environment.getExternalStorageDirectory().getPath() + subDir);
    }

    /**
     * Sets up the recorder on a new segment file.
     *
     * @param start true also starts recording
     * @return the segment file, or null if the recorder could not be set up
     */
    public File prepareRecorder(MediaRecorder mediaRecorder, boolean start) {
        try {
            mDir.mkdirs();
            File file = new File(mDir, System.currentTimeMillis() + ".amr");
            file.createNewFile();
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mediaRecorder.setOutputFile(file.getAbsolutePath());
            mediaRecorder.prepare();
            if (start) {
                mediaRecorder.start();
            }
            return file;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Stops the recorder; a null or already stopped recorder is ignored.
     *
     * @param release true also releases it
     */
    public void stopRecorder(MediaRecorder mediaRecorder, boolean release) {
        if (mediaRecorder == null) {
            return;
        }
        try {
            mediaRecorder.stop();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        if (release) {
            mediaRecorder.release();
        }
    }

    /**
     * Merges the segments into one new AMR file: one header, then each segment without its header.
     */
    public File getOutputVoiceFile(ArrayList<File> list) {
        mDir.mkdirs();
        File output = new File(mDir, System.currentTimeMillis() + "_all.amr");
        try {
            OutputStream out = new FileOutputStream(output);
            out.write(AMR_HEADER);
            byte[] buffer = new byte[4096];
            for (File f : list) {
                InputStream in = new FileInputStream(f);
                in.skip(AMR_HEADER.length);
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                in.close();
            }
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return output;
    }

    /**
     * Deletes the segment files and empties the list.
     */
    public void cleanFieArrayList(ArrayList<File> list) {
        for (File f : list) {
            f.delete();
        }
        list.clear();
    }
}
