package com.malmstein.fenster.play;

/**
 * Stand-in for the Fenster video library's FensterVideoStateListener: told by
 * {@link com.malmstein.fenster.view.FensterVideoView} when playback starts.
 */
public interface FensterVideoStateListener {

    void onPlay();
}
