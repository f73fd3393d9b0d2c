/*
 * Hosts ParkListFragment and routes the hardware volume keys to the music stream while the
 * activity is in front.
 */
package com.elmerex.watch.ui.activity;

import android.media.AudioManager;
import android.os.Bundle;

import com.elmerex.watch.ui.fragment.ParkListFragment;
import com.elmerex.watch.ui.template.BaseActivity;

public class ParkActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    /**
     * Covariant override: the return type is narrowed to ParkListFragment.
     */
    @Override
    public ParkListFragment setFirstFragment() {
        return ParkListFragment.newInstance();
    }
}
