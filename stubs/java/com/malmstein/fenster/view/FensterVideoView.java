package com.malmstein.fenster.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.VideoView;

import com.malmstein.fenster.controller.SimpleMediaFensterPlayerController;
import com.malmstein.fenster.play.FensterVideoStateListener;

/**
 * Stand-in for the Fenster video library's FensterVideoView, on the framework's VideoView: plays
 * a path or URL given to {@link #setVideo}, tells its controller and play-state listener when
 * playback starts, and shows or hides the controller on a touch.
 */
public class FensterVideoView extends VideoView {

    private SimpleMediaFensterPlayerController controller;
    private FensterVideoStateListener playStateListener;

    public FensterVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Sets the video to play: a local file path or a URL. */
    public void setVideo(String path) {
        setVideoPath(path);
    }

    public void setMediaController(SimpleMediaFensterPlayerController controller) {
        this.controller = controller;
        if (controller != null) {
            controller.setMediaPlayer(this);
        }
    }

    public void setOnPlayStateListener(FensterVideoStateListener listener) {
        playStateListener = listener;
    }

    @Override
    public void start() {
        super.start();
        if (playStateListener != null) {
            playStateListener.onPlay();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN && controller != null) {
            if (controller.isShowing()) {
                controller.hide();
            } else {
                controller.show();
            }
            return true;
        }
        return super.onTouchEvent(ev);
    }
}
