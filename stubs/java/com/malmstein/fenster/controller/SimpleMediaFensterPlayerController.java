package com.malmstein.fenster.controller;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.malmstein.fenster.play.FensterVideoStateListener;
import com.malmstein.fenster.view.FensterVideoView;

import java.util.Locale;

/**
 * Stand-in for the Fenster video library's SimpleMediaFensterPlayerController: a bar at the
 * bottom with previous, play/pause and next buttons, the elapsed time, a seek bar and the length.
 * It shows for a few seconds after {@link #show()} or the start of playback, then hides, telling
 * its visibility listener each time. The public {@link #mPrevButton} and {@link #mNextButton} have
 * no action of their own; the screen sets their click listeners. The view is built in code.
 */
public class SimpleMediaFensterPlayerController extends FrameLayout implements FensterVideoStateListener {

    private static final int DEFAULT_TIMEOUT = 5000;

    public final ImageButton mPrevButton;
    public final ImageButton mNextButton;
    private final ImageButton pauseButton;
    private final SeekBar seekBar;
    private final TextView currentTime;
    private final TextView endTime;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private FensterVideoView player;
    private FensterPlayerControllerVisibilityListener visibilityListener;
    private boolean showing;
    private boolean dragging;

    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    private final Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            if (showing) {
                handler.postDelayed(this, 1000);
            }
        }
    };

    public SimpleMediaFensterPlayerController(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPrevButton = button(android.R.drawable.ic_media_previous);
        pauseButton = button(android.R.drawable.ic_media_play);
        mNextButton = button(android.R.drawable.ic_media_next);
        currentTime = label();
        endTime = label();
        seekBar = new SeekBar(context);
        seekBar.setMax(1000);

        pauseButton.setOnClickListener(v -> {
            if (player != null) {
                if (player.isPlaying()) {
                    player.pause();
                } else {
                    player.start();
                }
            }
            show();
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (fromUser && player != null && player.getDuration() > 0) {
                    int position = (int) ((long) player.getDuration() * progress / 1000);
                    player.seekTo(position);
                    currentTime.setText(formatTime(position));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                dragging = true;
                handler.removeCallbacks(hideRunnable);
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                dragging = false;
                show();
            }
        });

        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(Color.argb(160, 0, 0, 0));
        bar.addView(mPrevButton);
        bar.addView(pauseButton);
        bar.addView(mNextButton);
        bar.addView(currentTime);
        bar.addView(seekBar, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        bar.addView(endTime);
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        setVisibility(INVISIBLE);
    }

    private ImageButton button(int icon) {
        ImageButton button = new ImageButton(getContext());
        button.setImageResource(icon);
        button.setBackgroundColor(Color.TRANSPARENT);
        return button;
    }

    private TextView label() {
        TextView text = new TextView(getContext());
        text.setTextColor(Color.WHITE);
        text.setPadding(8, 0, 8, 0);
        text.setText(formatTime(0));
        return text;
    }

    /** Called by the video view this controller is attached to. */
    public void setMediaPlayer(FensterVideoView player) {
        this.player = player;
        updateProgress();
    }

    public void setVisibilityListener(FensterPlayerControllerVisibilityListener listener) {
        visibilityListener = listener;
    }

    public boolean isShowing() {
        return showing;
    }

    /** Shows the controls for a few seconds. */
    public void show() {
        show(DEFAULT_TIMEOUT);
    }

    /** Shows the controls, hiding them again after timeout ms (never when timeout is 0). */
    public void show(int timeout) {
        handler.removeCallbacks(hideRunnable);
        handler.removeCallbacks(progressRunnable);
        boolean changed = !showing;
        showing = true;
        setVisibility(VISIBLE);
        handler.post(progressRunnable);
        if (timeout > 0) {
            handler.postDelayed(hideRunnable, timeout);
        }
        if (changed && visibilityListener != null) {
            visibilityListener.onControlsVisibilityChange(true);
        }
    }

    public void hide() {
        handler.removeCallbacks(hideRunnable);
        handler.removeCallbacks(progressRunnable);
        if (!showing) {
            return;
        }
        showing = false;
        setVisibility(INVISIBLE);
        if (visibilityListener != null) {
            visibilityListener.onControlsVisibilityChange(false);
        }
    }

    @Override
    public void onPlay() {
        show();
    }

    private void updateProgress() {
        boolean playing = player != null && player.isPlaying();
        pauseButton.setImageResource(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        if (player == null || dragging) {
            return;
        }
        int duration = player.getDuration();
        int position = player.getCurrentPosition();
        if (duration > 0) {
            seekBar.setProgress((int) (1000L * position / duration));
            endTime.setText(formatTime(duration));
        }
        currentTime.setText(formatTime(position));
    }

    private static String formatTime(int ms) {
        int seconds = Math.max(ms, 0) / 1000;
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }
}
