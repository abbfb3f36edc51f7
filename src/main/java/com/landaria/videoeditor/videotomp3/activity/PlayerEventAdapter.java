package com.landaria.videoeditor.videotomp3.activity;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ac;
import com.google.android.exoplayer2.s;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.e;
import com.google.android.exoplayer2.u;

/**
 * Empty implementations of every callback, so subclasses override only the ones they need.
 */
public class PlayerEventAdapter implements u.b {

    @Override
    public void a() {

    }

    @Override
    public void a(ExoPlaybackException error) {
    }

    @Override
    public void a(boolean playWhenReady, int playbackState) {
    }

    @Override
    public void b(int repeatMode) {
    }

    @Override
    public void b(boolean shuffleModeEnabled) {
    }

    @Override
    public void a(ac timeline, Object manifest, int reason) {
    }

    @Override
    public void a(TrackGroupArray trackGroups, e trackSelections) {
    }

    @Override
    public void a_(int state) {
    }

    @Override
    public void a(boolean shuffleModeEnabled) {
    }

    @Override
    public void a(s playbackParameters) {
    }
}
