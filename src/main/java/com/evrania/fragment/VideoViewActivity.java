/*
 * Plays a video chosen from the media rows stored in the local database for the current preference
 * key and group id, and lets the user step through the list, edit the current video's description
 * or delete it. onCreate reads the intent extras, queries the rows whose type is '1', binds the
 * views and wires the next and previous buttons. onPostCreate then starts the source given by the
 * intent, preferring the local file over the remote url. After that, startVideoPlayer reloads the
 * title, description and source from the row at VideoNumber. onPause and onResume share the saved
 * position in length, and the controller's visibility changes switch the system bars between
 * full-screen and normal.
 */
package com.evrania.fragment;

import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.evrania.R;
import com.evrania.db.DataHolder;
import com.evrania.db.DatabaseconectionApiDemo;
import com.evrania.helper.PreferenceHelper;
import com.evrania.helper.TagValues;
import com.evrania.helper.UpdateDescription;
import com.evrania.vo.SynchData;
import com.malmstein.fenster.controller.FensterPlayerControllerVisibilityListener;
import com.malmstein.fenster.controller.SimpleMediaFensterPlayerController;
import com.malmstein.fenster.view.FensterVideoView;

import java.io.IOException;
import java.util.LinkedHashMap;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;
import uk.co.deanwild.materialshowcaseview.ShowcaseConfig;

public class VideoViewActivity extends FragmentActivity implements
        FensterPlayerControllerVisibilityListener {
    public static final String KEY_LOCAL_FILE = "com.client_assistKEY_LOCAL_FILE";
    String TAG = "----- VideoViewActivity ";
    private SimpleMediaFensterPlayerController fullScreenMediaPlayerController;
    SynchData mSynchData;
    private FensterVideoView textureView;
    /**
     * Index taken from the "position" extra; it stays 0 when the extra is missing or is 0 itself.
     */
    int intPosition = 0;
    /**
     * Playback position saved in onPause and sought back to in onResume; 0 means start without
     * seeking.
     */
    int length = 0;
    /**
     * A non-empty strLocalUrl always wins over strUrl when a source is chosen; strName falls back
     * to "Video" when neither the intent nor a row supplies one.
     */
    String strUrl = "", strLocalUrl = "", strName = "Video", strGuid = "", strDescription = "";
    TextView mTextViewTitle, mTextViewDesc;
    ImageView mImageViewBack, imageViewDelete, imageViewEdit;
    public UpdateDescription updateDescription;
    private PreferenceHelper prefs;
    private DatabaseconectionApiDemo mDatabaseconectionApi;
    private DataHolder mDataHolder;
    /**
     * Index into mDataHolder's rows of the video now shown; the next and previous handlers keep it
     * between 0 and size - 1.
     */
    private int VideoNumber = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        print("onCreate");

        setContentView(R.layout.fragment_video_view);
        prefs = new PreferenceHelper(VideoViewActivity.this);
        mDataHolder = new DataHolder();
        mDatabaseconectionApi = new DatabaseconectionApiDemo(VideoViewActivity.this);
        // Any IOException from creating or opening the database is only printed, so the read below
        // still runs.
        try {
            mDatabaseconectionApi.createDataBase();
            mDatabaseconectionApi.openDataBase();
        } catch (IOException io) {
            io.printStackTrace();
        }
        if (getIntent() != null) {
            if (getIntent().hasExtra("Url") && getIntent().getStringExtra("Url") != null) {
                strUrl = getIntent().getStringExtra("Url");
            }
            if (getIntent().hasExtra("LocalUrl") && getIntent().getStringExtra("LocalUrl") != null) {
                strLocalUrl = getIntent().getStringExtra("LocalUrl");
            }
            if (getIntent().hasExtra("name") && getIntent().getStringExtra("name") != null) {
                strName = getIntent().getStringExtra("name");
            }
            // The != 0 test just skips an explicit 0, which equals the default anyway.
            if (getIntent().hasExtra("position") && getIntent().getIntExtra("position", 0) != 0) {
                intPosition = getIntent().getIntExtra("position", 0);
            }
            if (getIntent().hasExtra("GUID") && getIntent().getStringExtra("GUID") != null) {
                strGuid = getIntent().getStringExtra("GUID");
            }
            print("url "+strUrl+" local url " + strLocalUrl);

            print(" position " + intPosition + " strGuid " + strGuid);
            VideoNumber = intPosition;
            // Single quotes in the group id are doubled so it stays inside the SQL string literal,
            // for example ab'c becomes ab''c; the preference key is concatenated as it is.
            mDataHolder = mDatabaseconectionApi.read("SELECT * from " + TagValues.TABLE_MEDIA +
                    " where " + TagValues.KEY_KEY + "  = '" + prefs.getKey()
                    + "' AND " + TagValues.KEY_GUID + " = '" + strGuid.replace("'", "''") +
                    "' AND " + TagValues.KEY_TYPE + " ='1'");
            // The row values are used only when the intent position is a valid row index;
            // otherwise the name from the intent or the default stays and the description stays
            // empty.
            if (mDataHolder != null && mDataHolder.getmRow().size() > 0 && VideoNumber < mDataHolder.getmRow().size()) {
                strDescription = mDataHolder.getmRow().get(VideoNumber).get(TagValues.KEY_DESCRIPTION);
                strName = mDataHolder.getmRow().get(VideoNumber).get(TagValues.KEY_NAME);
            }

        }
        // bindViews must run first, because initVideo and the button listeners below use the views
        // it looks up.
        bindViews();
        initVideo();

        // With 3 rows, index 2 gives 2 >= 2 and only a toast; index 1 moves to 2 and plays that
        // row. An empty or missing row list also just shows the toast.
        fullScreenMediaPlayerController.mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                print("next button click");
                if (mDataHolder != null && mDataHolder.getmRow().size() > 0) {
                    if (VideoNumber >= mDataHolder.getmRow().size() - 1) {
                        Toast.makeText(VideoViewActivity.this, "No more videos available", Toast.LENGTH_SHORT).show();
                    } else {
                        ++VideoNumber;
                        startVideoPlayer();
                    }
                } else {
                    Toast.makeText(VideoViewActivity.this, "No more videos available", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Mirrors the next button: index 0 is the lower limit and shows the toast instead of
        // moving.
        fullScreenMediaPlayerController.mPrevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                print("previous button click");

                if (mDataHolder != null && mDataHolder.getmRow().size() > 0) {
                    if (VideoNumber > 0) {
                        --VideoNumber;
                        startVideoPlayer();
                    } else {
                        Toast.makeText(VideoViewActivity.this, "No more videos available", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(VideoViewActivity.this, "No more videos available", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // The flag is cleared before the tour is shown, so the tour appears only on the first
        // visit while the preference holds.
        if (prefs.getIsShowCaseVideo()) {
            prefs.setIsShowCaseVideo(false);
            ShowcaseViewDailog();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // The position is recorded only when the view reports that it can pause; otherwise length
        // keeps its last value.
        if (textureView != null && textureView.canPause()) {
            textureView.pause();
            length = textureView.getCurrentPosition();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // On the first resume length is still 0, so this only calls start when the view is not yet
        // playing; after a pause it seeks back to the saved position first.
        if (textureView != null && !textureView.isPlaying()) {
            if (length > 0) {
                textureView.seekTo(length);
            }
            textureView.start();

        }
    }

    /**
     * Callers must make sure VideoNumber is a valid row index; both navigation handlers check the
     * bounds before calling.
     */
    public void startVideoPlayer() {
        // Reset first so that a local path from the previous video is not reused when this row has
        // none.
        strLocalUrl = "";
        if (mDataHolder.getmRow().get(VideoNumber).get(TagValues.KEY_LOCAL_URL) != null
                && ! mDataHolder.getmRow().get(VideoNumber).get(TagValues.KEY_LOCAL_URL).equalsIgnoreCase("")) {
            strLocalUrl = mDataHolder.getmRow().get(VideoNumber).get(TagValues.KEY_LOCAL_URL);
        }
        strUrl =  mDataHolder.getmRow().get(VideoNumber).get(TagValues.KEY_URL);
        strName =  mDataHolder.getmRow().get(VideoNumber).get(TagValues.KEY_NAME);
        strDescription = mDataHolder.getmRow().get(VideoNumber).get(TagValues.KEY_DESCRIPTION);
        if (strName != null && !strName.equalsIgnoreCase("")) {
            // Only the last extension is removed: "clip.final.mp4" becomes "clip.final".
            if (strName.contains(".")) {
                strName = strName.substring(0, strName.lastIndexOf('.'));
            }
        }
        mTextViewTitle.setText(strName);
        mTextViewDesc.setText(strDescription);
        // A row with a local path plays that file; otherwise the row's url is played.
        if (! strLocalUrl.equalsIgnoreCase("")) {
            textureView.setVideo(strLocalUrl);
        } else {
            textureView.setVideo(strUrl);
        }
        textureView.start();

    }

    /**
     * Plays the source that came from the intent extras, not the row at VideoNumber, since only
     * startVideoPlayer reads sources from the rows.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        print("onPostCreate");

        if (strLocalUrl != null && !strLocalUrl.equalsIgnoreCase("")) {
            textureView.setVideo(strLocalUrl);
        } else {
            textureView.setVideo(strUrl);
        }
        textureView.start();
    }

    /**
     * Besides finding the views, this sets the first title and description and registers the back,
     * delete and edit handlers and the description callback.
     */
    private void bindViews() {
        textureView = (FensterVideoView) findViewById(R.id.play_video_texture);
        fullScreenMediaPlayerController = (SimpleMediaFensterPlayerController) findViewById(R.id.play_video_controller);
        mTextViewDesc = (TextView) findViewById(R.id.full_image_view_date);
        mTextViewTitle = (TextView) findViewById(R.id.add_client_txt_editclient);
        // Same extension stripping as in startVideoPlayer, applied to the name from the intent or
        // from the row.
        if (strName != null && !strName.equalsIgnoreCase("")) {
            if (strName.contains(".")) {
                strName = strName.substring(0, strName.lastIndexOf('.'));
            }
        }
        mTextViewTitle.setText(strName);
        mTextViewDesc.setText(strDescription);
        mImageViewBack = (ImageView) findViewById(R.id.note_list_img_back);
        imageViewDelete = (ImageView) findViewById(R.id.fragment_video_delete);
        imageViewEdit = (ImageView) findViewById(R.id.fragment_full_img_edit);
        mImageViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        imageViewDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(VideoViewActivity.this, R.style.AppCompatAlertDialogStyle);
                builder.setTitle("Delete");
                builder.setCancelable(false);
                builder.setMessage(getResources().getString(R.string.delete_video));
                // On confirmation, playback stops, every media row whose url equals strUrl is
                // removed, the url is logged in the deleted-files table with the current key and
                // type "m", and the screen closes. When strUrl is null or empty, nothing is
                // deleted and the screen stays open.
                builder.setPositiveButton("yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (textureView.isPlaying()) {
                            textureView.stopPlayback();
                        }
                        if (strUrl != null && !strUrl.equalsIgnoreCase("")) {
                            mDatabaseconectionApi.delete(TagValues.TABLE_MEDIA, TagValues.KEY_URL + " = ?",
                                    new String[]{strUrl});
                            mDatabaseconectionApi.insertwithreturnid(TagValues.TABLE_DELETED_FILES, new String[]{
                                            TagValues.KEY_KEY, TagValues.KEY_DELETE_ITEM, TagValues.KEY_TYPE},
                                    new String[]{prefs.getKey(), strUrl, "m"});
                            Toast.makeText(VideoViewActivity.this, "Video deleted success", Toast.LENGTH_SHORT).show();
                            onBackPressed();
                        }

                    }
                });
                builder.setNegativeButton("no", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.show();
            }
        });
        imageViewEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index check stops a stale VideoNumber from going past the rows after they
                // are re-read.
                if (mDataHolder != null && mDataHolder.getmRow() != null && VideoNumber < mDataHolder.getmRow().size()) {
                    if (textureView.isPlaying()) {
                        textureView.stopPlayback();
                    }
                    FragmentDailogImgDesc mFragmentDailogImgDesc = new FragmentDailogImgDesc();
                    // updateDescription is already set by the time of the click, because bindViews
                    // assigns it right after registering this handler.
                    mFragmentDailogImgDesc.init(VideoViewActivity.this, updateDescription, null, false);
                    Bundle bundle = new Bundle();
                    // The row at the current index is passed to the dialog; the size check above
                    // keeps the index inside the row list.
                    bundle.putSerializable("DATA", mDataHolder.getmRow().get(VideoNumber));
                    mFragmentDailogImgDesc.setArguments(bundle);
                    if (!mFragmentDailogImgDesc.isVisible()) {
                        mFragmentDailogImgDesc.show(getSupportFragmentManager(), "Videos");
                    }
                }
            }
        });
        // When the dialog reports a save, the rows are re-read with the same query so that later
        // navigation shows the new data. The title is set from the returned name without stripping
        // its extension.
        UpdateDescription(new UpdateDescription() {
            @Override
            public void onUpdateDescription(boolean isAdded, String description, String name, Uri uri, boolean isImage) {

                if (isAdded) {
                    mDataHolder = mDatabaseconectionApi.read("SELECT * from " + TagValues.TABLE_MEDIA +
                            " where " + TagValues.KEY_KEY + "  = '" + prefs.getKey()
                            + "' AND " + TagValues.KEY_GUID + " = '" + strGuid.replace("'", "''") +
                            "' AND " + TagValues.KEY_TYPE + " ='1'");
                    strDescription = description;
                    strName = name;
                    mTextViewTitle.setText(strName);
                    mTextViewDesc.setText(strDescription);
                }
            }
        });
    }

    /**
     * Stores the callback that the edit dialog receives through init.
     */
    public void UpdateDescription(UpdateDescription description) {
        updateDescription = description;
    }

    /**
     * The controller is both the view's media controller and its play-state listener, and it
     * reports its visibility changes back to onControlsVisibilityChange.
     */
    private void initVideo() {
        fullScreenMediaPlayerController.setVisibilityListener(this);
        textureView.setMediaController(fullScreenMediaPlayerController);
        textureView.setOnPlayStateListener(fullScreenMediaPlayerController);
    }

    /**
     * Hidden controls hide the navigation bar and dim the system UI; shown controls keep only the
     * stable, hide-navigation layout flags, so the bars come back without the content shifting.
     */
    private void setSystemUiVisibility(boolean show) {
        int visibility = !show ? View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LOW_PROFILE : View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        final View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(visibility);
        // A new listener replaces the old one on each visibility change.
        decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int systemUiVis) {
                // When the low-profile flag is cleared, for example after the system brings back
                // the bars, the player controls are shown again.
                if ((systemUiVis & View.SYSTEM_UI_FLAG_LOW_PROFILE) == 0) {
                    if (fullScreenMediaPlayerController != null) {
                        fullScreenMediaPlayerController.show();
                        print("decore view show");
                    }
                }
            }
        });
    }

    @Override
    public void onControlsVisibilityChange(boolean show) {
        setSystemUiVisibility(show);
    }

    /**
     * Two-step tour over the edit button and then the delete button, with a 350 ms delay per step;
     * each step is dismissed by a touch.
     */
    public void ShowcaseViewDailog() {
        ShowcaseConfig config = new ShowcaseConfig();
        config.setDelay(350);
        MaterialShowcaseSequence sequence = new MaterialShowcaseSequence(this, TagValues.SHOWCASE_ID);
        sequence.setOnItemShownListener(new MaterialShowcaseSequence.OnSequenceItemShownListener() {
            @Override
            public void onShow(MaterialShowcaseView itemView, int position) {
            }
        });
        sequence.setOnItemDismissedListener(new MaterialShowcaseSequence.OnSequenceItemDismissedListener() {
            @Override
            public void onDismiss(MaterialShowcaseView itemView, int position) {
            }
        });
        sequence.setConfig(config);
        sequence.addSequenceItem(new MaterialShowcaseView.Builder(this)
                .setTarget(imageViewEdit)
                .setDismissText(getString(R.string.txt_tap_to_continue))
                .setDismissOnTouch(true)
                .setContentText(getString(R.string.txt_info_edit_des_vid))
                .withRectangleShape()
                .build());
        sequence.addSequenceItem(new MaterialShowcaseView.Builder(this)
                .setTarget(imageViewDelete)
                .setDismissText(getString(R.string.txt_tap_to_close))
                .setDismissOnTouch(true)
                .setContentText(getString(R.string.txt_info_delete_vid))
                .withRectangleShape()
                .build());
        sequence.start();
    }

    /**
     * The body is empty, so every print call in this class does nothing.
     */
    public void print(String text) {
    }
}
