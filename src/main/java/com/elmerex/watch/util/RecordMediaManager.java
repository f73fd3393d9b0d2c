/*
 * Plays one sound at a time on a static MediaPlayer. Both playSound methods pass through reset,
 * which builds or resets that player and sets its listeners, before the source is set and prepared
 * asynchronously. Playback begins in the prepared callback. pause and resume share the isPause
 * flag. release drops the player, so the next playSound builds a new one.
 */
package com.elmerex.watch.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import java.io.FileDescriptor;

/**
 * One shared MediaPlayer for all screens: starting a sound stops the one before.
 */
public class RecordMediaManager {
    private static MediaPlayer mMediaPlayer;
    private static boolean isPause;

    /**
     * Plays a local file path or an http URL.
     */
    public static void playSound(Context context, String path, MediaPlayer.OnCompletionListener onCompletionListener) {
        try {
            // prepareAsync returns at once and the sound starts later in onPrepared. If
            // setDataSource throws, the error is only printed and nothing plays.
            reset(onCompletionListener).setDataSource(path);
            mMediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Plays a slice of a file, such as a raw resource opened with openRawResourceFd.
     */
    public static void playSound(Context context, FileDescriptor fd, long offset, long length, MediaPlayer.OnCompletionListener onCompletionListener) {
        try {
            reset(onCompletionListener).setDataSource(fd, offset, length);
            mMediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static MediaPlayer reset(MediaPlayer.OnCompletionListener onCompletionListener) {
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
        } else {
            // reset stops whatever is playing and returns the player to its idle state, so a new
            // data source can be set.
            mMediaPlayer.reset();
        }
        // A paused sound that is replaced by a new one can no longer be resumed.
        isPause = false;
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mMediaPlayer.setOnCompletionListener(onCompletionListener);
        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
            }
        });
        return mMediaPlayer;
    }

    public static void pause() {
        // The isPlaying check means that pausing during preparation or after completion leaves
        // isPause false, so a later resume does nothing.
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            isPause = true;
        }
    }

    /**
     * Resumes only a sound that pause() stopped.
     */
    public static void resume() {
        if (mMediaPlayer != null && isPause) {
            mMediaPlayer.start();
            isPause = false;
        }
    }

    public static void release() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        isPause = false;
    }
}
