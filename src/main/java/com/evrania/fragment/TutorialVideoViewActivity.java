/*
 * Plays one tutorial video full screen from the URL given in the "Url" extra, using a Fenster
 * video view driven by a simple media controller. onCreate reads the URL, binds the views and
 * links the controller to the video view. onPostCreate then sets the video and starts it. The
 * position is saved on pause and restored by seeking on resume, and the controller's show and hide
 * callbacks switch the system UI flags, so the navigation bar hides together with the controls.
 */
package com.evrania.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.evrania.R;
import com.malmstein.fenster.controller.FensterPlayerControllerVisibilityListener;
import com.malmstein.fenster.controller.SimpleMediaFensterPlayerController;
import com.malmstein.fenster.view.FensterVideoView;

public class TutorialVideoViewActivity extends FragmentActivity implements FensterPlayerControllerVisibilityListener {

    String TAG = "----- VideoViewActivity ";
    /**
     * Last playback position read in onPause; 0 means none is saved, and onResume then starts
     * without seeking.
     */
    int length = 0;
    /**
     * strUrl stays "" when the extra is missing or null. strName is only ever "Video", so the
     * extension trim in bindViews leaves it unchanged.
     */
    String strUrl = "", strName = "Video";
    private FensterVideoView textureView;
    private SimpleMediaFensterPlayerController fullScreenMediaPlayerController;
    TextView mTextViewDesc, mTextViewTitle;
    ImageView mImageViewBack, imageViewDelete, imageViewEdit;
    private int VideoNumber = 0;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        print("onCreate");
        setContentView(R.layout.fragment_tutorials_video_view);

        if (getIntent() != null) {
            if (getIntent().hasExtra("Url") && getIntent().getStringExtra("Url") != null) {
                strUrl = getIntent().getStringExtra("Url");
            }
            print("url " + strUrl);
        }
        bindViews();
        initVideo();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The position is saved only when the view allows pausing; otherwise length keeps its
        // earlier value.
        if (textureView != null && textureView.canPause()) {
            textureView.pause();
            length = textureView.getCurrentPosition();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (textureView != null) {

            // On first launch onPostCreate has already called start and length is still 0, so no
            // seek happens. After a pause the saved position is sought before playback restarts.
            if (!textureView.isPlaying()) {
                if (length > 0) {
                    textureView.seekTo(length);
                }
                textureView.start();
            }
        }
    }

    public void startVideoPlayer() {
        textureView.setVideo(strUrl);
        textureView.start();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        print("onPostCreate");
        // onPostCreate runs after onCreate, so by now the views are bound and the controller is
        // linked before the video is set.
        textureView.setVideo(strUrl);
        textureView.start();
    }

    private void bindViews() {
        textureView = (FensterVideoView) this.findViewById(R.id.play_video_texture);
        fullScreenMediaPlayerController = (SimpleMediaFensterPlayerController) this.findViewById(R.id.play_video_controller);
        mTextViewDesc = (TextView) this.findViewById(R.id.full_image_view_date);
        mTextViewTitle = (TextView) this.findViewById(R.id.add_client_txt_editclient);
        // Trims from the last dot onward, so a name like "clip.mp4" would become "clip"; names
        // with no dot are kept whole.
        if (strName != null && !strName.equalsIgnoreCase("") && strName.contains(".")) {
            strName = strName.substring(0, strName.lastIndexOf('.'));
        }
        mTextViewTitle.setText(strName);

        mImageViewBack = (ImageView) this.findViewById(R.id.note_list_img_back);
        imageViewDelete = (ImageView) this.findViewById(R.id.fragment_video_delete);
        imageViewEdit = (ImageView) this.findViewById(R.id.fragment_full_img_edit);

        mImageViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

    }

    private void initVideo() {
        // Registering this activity routes the controller's show and hide events to
        // onControlsVisibilityChange, and the controller also receives the video's play-state
        // changes.
        fullScreenMediaPlayerController.setVisibilityListener(this);
        textureView.setMediaController(fullScreenMediaPlayerController);
        textureView.setOnPlayStateListener(fullScreenMediaPlayerController);
    }


    private void setSystemUiVisibility(boolean isVisible) {
        int flags;
        // When hidden, the navigation bar is hidden and low profile is set. Both branches keep the
        // two layout flags, so the content stays laid out under the bars and does not jump when
        // they toggle.
        if (!isVisible) {
            flags = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LOW_PROFILE;
        } else {
            flags = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        }
        View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(flags);
        // Replaces the listener on each call. When the system clears LOW_PROFILE, for example when
        // a touch brings the bars back, the controller is shown again.
        decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int flags) {

                if ((flags & View.SYSTEM_UI_FLAG_LOW_PROFILE) == 0) {

                    if (fullScreenMediaPlayerController != null) {
                        fullScreenMediaPlayerController.show();
                        print("decore view show");
                    }
                }
            }
        });
    }

    /**
     * The body is empty, so every print call in this activity outputs nothing.
     */
    public void print(String text) {
    }

    @Override
    public void onControlsVisibilityChange(boolean visible) {
        // true lets the bars show with the controls, and false hides them with the controls.
        setSystemUiVisibility(visible);
    }


}
