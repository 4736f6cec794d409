/*
 * Shows the media rows for one GUID and stored account key as a swipeable full-screen pager inside
 * a bottom sheet that is held expanded. onCreate opens the local database and measures the screen.
 * onCreateDialog builds the sheet and registers a description-update callback. onCreateView reads
 * the arguments, wires the buttons and calls getImagesData, which queries the media table and
 * binds CustomPagerAdapter. The adapter reads the fragment's shared mDataHolder field, so each
 * reload through getImagesData (after a delete, an edit or the async S3 task) changes what the
 * pager shows, and tapping a page toggles the header and description through setHeaderVisibility.
 */
package com.evrania.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.DatabaseUtils;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.amazonaws.services.s3.model.DeleteObjectsRequest;
import com.evrania.MainActivity;
import com.evrania.R;
import com.evrania.com.salcon.view.ProgressHUD;
import com.evrania.db.DataHolder;
import com.evrania.db.DatabaseconectionApiDemo;
import com.evrania.helper.PostParseGet;
import com.evrania.helper.PreferenceHelper;
import com.evrania.helper.RefreshMediaGallery;
import com.evrania.helper.TagValues;
import com.evrania.helper.UpdateDescription;
import com.evrania.utils.Util;
import com.evrania.vo.SynchData;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;
import uk.co.deanwild.materialshowcaseview.ShowcaseConfig;

/**
 * Bottom sheet that pages through media rows; it must be hosted by MainActivity, since onCreate
 * casts getActivity() and later code uses that activity's fields and fragment manager.
 */
public class FragmentDailogFullImage extends BottomSheetDialogFragment {

    private String TAG = "----- FragmentDailogFullImage ";

    TextView mTextViewName, mTextViewEmpty;
    ImageView mImageViewBack, imageViewDelete, imageViewEdit;
    RelativeLayout mRelativeLayoutHeader;

    private MainActivity mMainActivity;
    PreferenceHelper prefs;
    /**
     * Current query result; each getImagesData call replaces it. CustomPagerAdapter, the delete
     * handler and the page listener all read this field directly, so they see the latest rows.
     */
    private DataHolder mDataHolder;

    SynchData mSynchData;
    private DatabaseconectionApiDemo mDatabaseconectionApi;

    ViewPager mViewPager;
    CustomPagerAdapter mCustomPagerAdapter;
    int deviceWidth, deviceHeight;
    /**
     * Index of the page to show: it starts from the "position" argument, follows onPageSelected,
     * and is restored with setCurrentItem after each reload so the pager stays near where the user
     * was.
     */
    int mIntImagePosition = 0, mImage;
    String strGuid = "";
    BottomSheetDialog mBottomSheetDialogMain;
    /**
     * Chooses which URL the adapter loads: the local file or full URL when true, only the
     * thumbnail URL when false.
     */
    boolean isImage = true;

    /**
     * Stores the gallery callback that the delete paths notify; it is declared void, so it is an
     * ordinary method called on an existing instance, not a constructor.
     */
    public void FragmentDailogFullImage(RefreshMediaGallery refreshMedia) {
        this.refreshMedia = refreshMedia;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast ties this fragment to MainActivity. The database is created and opened here so
        // that getImagesData in onCreateView can query it; an IOException is only printed and
        // setup carries on.
        mMainActivity = (MainActivity) getActivity();


        prefs = new PreferenceHelper(mMainActivity);
        mDataHolder = new DataHolder();
        mDatabaseconectionApi = new DatabaseconectionApiDemo(mMainActivity);
        try {
            mDatabaseconectionApi.createDataBase();
            mDatabaseconectionApi.openDataBase();
        } catch (IOException e) {
            e.printStackTrace();
        }

        Display display = mMainActivity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // Picasso resize bounds are the display size minus fixed margins, e.g. a 1080x1920 display
        // gives 960x1740; because of onlyScaleDown, smaller images keep their size.
        deviceWidth = size.x - 120;
        deviceHeight = size.y - 180;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mBottomSheetDialogMain = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        // Not cancelable, so back presses and outside touches do not close the sheet; the back
        // image's cancel call is what closes it.
        mBottomSheetDialogMain.setCancelable(false);
        mBottomSheetDialogMain.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                BottomSheetDialog d = (BottomSheetDialog) dialog;
                FrameLayout bottomSheet = d.findViewById(R.id.design_bottom_sheet);
                final BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
                // Opening fully expanded, and re-expanding on every state change below, keeps the
                // sheet from being dragged into a collapsed or hidden state.
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                behavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                    @Override
                    public void onSlide(View bottomSheet, float slideOffset) {
                    }

                    @Override
                    public void onStateChanged(View bottomSheet, int newState) {
                        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);

                    }
                });

            }
        });
        // Registers the callback handed to the description editor. DialogFragment builds the
        // dialog before onCreateView, so the field is set before the edit button can be tapped. An
        // update with isUpdate true reloads the rows so the new description shows.
        UpdateDescription(new UpdateDescription() {
            @Override
            public void onUpdateDescription(boolean isUpdate, String description, String title, Uri uri, boolean isImage) {
                if (isUpdate) {
                    getImagesData();
                }
            }
        });
        return mBottomSheetDialogMain;
    }

    public UpdateDescription updateDescription;

    public void UpdateDescription(UpdateDescription updateDescription) {
        this.updateDescription = updateDescription;
    }

    /**
     * Optional listener told after a delete so another screen can refresh; it may be null and is
     * checked before use.
     */
    public RefreshMediaGallery refreshMedia;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.dailog_full_img_pager, container, false);

        // Without a bundle the defaults stay (empty GUID, page 0, images). If a bundle lacks a
        // key, getString gives null and getBoolean false, so the query then matches the literal
        // 'null' and only thumbnails are loaded.
        Bundle mBundle = getArguments();
        if (mBundle != null) {
            strGuid = mBundle.getString("GUID");
            mIntImagePosition = mBundle.getInt("position");
            isImage = mBundle.getBoolean("isImage");
        }

        // initialize
        mImageViewBack = rootView.findViewById(R.id.note_list_img_back);
        imageViewDelete = rootView.findViewById(R.id.fragment_full_img_delete);
        imageViewEdit = rootView.findViewById(R.id.fragment_full_img_edit);
        mRelativeLayoutHeader = rootView.findViewById(R.id.notes_list_relative_header);
        mTextViewName = rootView.findViewById(R.id.add_client_txt_editclient);
        mViewPager = rootView.findViewById(R.id.pager);
        mTextViewEmpty = rootView.findViewById(R.id.pager_empty_text);

        mImageViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel is called on the dialog directly, so it closes even though
                // setCancelable(false) blocks the user's cancel gestures.
                mBottomSheetDialogMain.cancel();

            }


        });

        imageViewDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Confirmation dialog; nothing is deleted unless "yes" is chosen.
                final AlertDialog.Builder dialog = new AlertDialog.Builder(mMainActivity, R.style.AppCompatAlertDialogStyle);
                dialog.setTitle("Delete");
                dialog.setCancelable(false);
                dialog.setMessage(getResources().getString(R.string.delete_image));
                dialog.setPositiveButton("yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        String mStrUrl = "";
                        // The size checks keep the current item inside the rows, e.g. when the
                        // last reload returned fewer rows than the pager index.
                        if (mDataHolder != null && mDataHolder.getmRow().size() > 0
                                && mDataHolder.getmRow().size() > mViewPager.getCurrentItem()) {
                            if (mDataHolder.getmRow().get(mViewPager.getCurrentItem()) != null) {
                                mStrUrl = mDataHolder.getmRow().get(mViewPager.getCurrentItem()).get(TagValues.KEY_URL);

                                // The visible row is deleted by its own id; its URL is what the
                                // deleted-files record below keeps.
                                mDatabaseconectionApi.delete(TagValues.TABLE_MEDIA, TagValues.KEY_ID + " = ?",
                                        new String[]{mDataHolder.getmRow().get(mViewPager.getCurrentItem()).get(TagValues.KEY_ID)});
                                Toast.makeText(mMainActivity, "Image delete success", Toast.LENGTH_SHORT).show();

                                // record the deleted file in the deleted files table
                                String[] deletedFilesColumn = {TagValues.KEY_KEY, TagValues.KEY_DELETE_ITEM, TagValues.KEY_TYPE};
                                String[] deletedFilesValue = {prefs.getKey(),
                                        mStrUrl, "m"};

                                // Reloading after the insert drops the deleted row from the pager,
                                // or switches to the empty text when it was the last one.
                                mDatabaseconectionApi.insertwithreturnid(TagValues.TABLE_DELETED_FILES, deletedFilesColumn, deletedFilesValue);
                                getImagesData();
                                if (refreshMedia != null) {
                                    refreshMedia.onDeleteImage(true);
                                }
                            }
                        }
                    }
                });
                dialog.setNegativeButton("no", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
                AlertDialog alert = dialog.create();
                alert.show();
            }
        });
        imageViewEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                FragmentDailogImgDesc mFragmentDailogImgDesc = new FragmentDailogImgDesc();
                // The editor gets the updateDescription callback, so saving there triggers
                // getImagesData here; the visible page's row goes to it as the "DATA" argument.
                mFragmentDailogImgDesc.init(mMainActivity, updateDescription, null, true);
                Bundle bundle = new Bundle();
                bundle.putSerializable("DATA", mDataHolder.getmRow().get(mViewPager.getCurrentItem()));
                mFragmentDailogImgDesc.setArguments(bundle);

                if (!mFragmentDailogImgDesc.isVisible()) {
                    mFragmentDailogImgDesc.show(mMainActivity.getSupportFragmentManager(), "Images");
                }

            }
        });

        // The first load runs before the page listener is attached, so getImagesData sets the
        // initial title itself.
        getImagesData();

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {

                // Title rule: a non-empty name, shortened by getSortName, wins; otherwise the user
                // name is shown if present. If both are missing, the previous title stays.
                mIntImagePosition = position;

                if (mDataHolder.getmRow().size() > mIntImagePosition && mDataHolder.getmRow().get(mIntImagePosition) != null) {

                    if (mDataHolder.getmRow().get(mIntImagePosition).get(TagValues.KEY_NAME) != null && !mDataHolder.getmRow().get(mIntImagePosition).get(TagValues.KEY_NAME).equalsIgnoreCase("")) {
                        String mStringName = getSortName(mDataHolder.getmRow().get(mIntImagePosition).get(TagValues.KEY_NAME));
                        mTextViewName.setText(mStringName);
                    } else if (mDataHolder.getmRow().get(mIntImagePosition).get(TagValues.KEY_USER_NAME) != null)
                        mTextViewName.setText(mDataHolder.getmRow().get(mIntImagePosition).get(TagValues.KEY_USER_NAME));
                }

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Rebinds the activity's own back image to the activity back press while this sheet is
        // open.
        mMainActivity.mImageViewBackMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mMainActivity.onBackPressed();
            }
        });

        // The flag is cleared before the tour starts, so the showcase appears only while the
        // stored preference is still set.
        if (prefs.getIsShowCaseImage()) {
            prefs.setIsShowCaseImage(false);
            ShowcaseViewDailog();
        }
        return rootView;
    }

    /**
     * Reads the media rows of type '0' for the stored key and current GUID, then either binds the
     * pager or shows the empty text. Online, every matching row is listed; offline, the extra
     * condition keeps only rows with a non-empty local path, which the adapter loads from a file.
     */
    public void getImagesData() {
        if (PostParseGet.isInternetOncheck(mMainActivity)) {
            // sqlLiteral quotes and escapes each value, e.g. ab'c becomes 'ab''c', so the value
            // cannot end the string early.
            mDataHolder = mDatabaseconectionApi.read("SELECT * from " + TagValues.TABLE_MEDIA + " where "
                    + TagValues.KEY_KEY + "  = " + sqlLiteral(prefs.getKey()) + " AND " + TagValues.KEY_GUID + " = " + sqlLiteral(strGuid) + " AND " + TagValues.KEY_TYPE + " ='0'");
        } else {
            mDataHolder = mDatabaseconectionApi.read("SELECT * from " + TagValues.TABLE_MEDIA + " where "
                    + TagValues.KEY_KEY + "  = " + sqlLiteral(prefs.getKey()) + " AND " + TagValues.KEY_GUID + " = " + sqlLiteral(strGuid) + " AND " + TagValues.KEY_TYPE + " ='0' AND " + TagValues.KEY_LOCAL_URL + " != ''");
        }

        if (mDataHolder != null && mDataHolder.getmRow().size() > 0) {
            // The adapter is created once and then only notified; setAdapter below is still called
            // on every reload, which also resets the pager to mIntImagePosition.
            if (mCustomPagerAdapter == null) {
                mCustomPagerAdapter = new CustomPagerAdapter(mMainActivity, mDataHolder);
            } else {
                mCustomPagerAdapter.notifyDataSetChanged();
            }

            // Same title rule as onPageSelected, applied to the restored position.
            if (mDataHolder.getmRow().size() > mIntImagePosition && mDataHolder.getmRow().get(mIntImagePosition) != null) {

                if (mDataHolder.getmRow().get(mIntImagePosition).get(TagValues.KEY_NAME) != null && !mDataHolder.getmRow().get(mIntImagePosition).get(TagValues.KEY_NAME).equalsIgnoreCase("")) {
                    String mStringName = getSortName(mDataHolder.getmRow().get(mIntImagePosition).get(TagValues.KEY_NAME));
                    mTextViewName.setText(mStringName);
                } else if (mDataHolder.getmRow().get(mIntImagePosition).get(TagValues.KEY_USER_NAME) != null)
                    mTextViewName.setText(mDataHolder.getmRow().get(mIntImagePosition).get(TagValues.KEY_USER_NAME));
            }

            mViewPager.setVisibility(View.VISIBLE);
            imageViewDelete.setVisibility(View.VISIBLE);
            imageViewEdit.setVisibility(View.VISIBLE);
            mTextViewEmpty.setVisibility(View.GONE);
            // Setting the adapter again rebuilds the pages from the new rows; setCurrentItem then
            // returns to mIntImagePosition, and ViewPager clamps an index past the end to the last
            // page.
            mViewPager.setAdapter(mCustomPagerAdapter);
            mViewPager.setCurrentItem(mIntImagePosition);

        } else {

            // With no rows, the pager and the delete and edit icons are hidden and only the empty
            // text shows.
            mCustomPagerAdapter = new CustomPagerAdapter(mMainActivity, new DataHolder());
            mViewPager.setVisibility(View.GONE);
            imageViewDelete.setVisibility(View.GONE);
            imageViewEdit.setVisibility(View.GONE);
            mTextViewEmpty.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Background task that removes a list of objects from S3 in one multi-object request, then
     * reloads the gallery on the main thread.
     */
    public class DeleteFromS3Bucket extends AsyncTask<Void, Void, Void> {

        private static final String BUCKET_NAME = "example-media-bucket";

        ArrayList<String> mArrayListUrls;
        ProgressHUD mProgressHUD;

        public DeleteFromS3Bucket(ArrayList<String> mArrayListUrls) {
            this.mArrayListUrls = mArrayListUrls;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            DeleteObjectsRequest multiObjectDeleteRequest = new DeleteObjectsRequest(BUCKET_NAME);
            List<DeleteObjectsRequest.KeyVersion> keys = new ArrayList<DeleteObjectsRequest.KeyVersion>();
            for (int j = 0; j < mArrayListUrls.size(); j++) {
                String mStringKey = mArrayListUrls.get(j);
                // object key is the part of the URL after "<bucket>/"
                mStringKey = mStringKey.substring(mStringKey.indexOf(BUCKET_NAME) + BUCKET_NAME.length() + 1);
                keys.add(new DeleteObjectsRequest.KeyVersion(mStringKey));
            }
            multiObjectDeleteRequest.setKeys(keys);

            // Offline, no request is sent. Exceptions from the client are discarded, so
            // onPostExecute runs in every case.
            if (PostParseGet.isInternetOncheck(mMainActivity)) {
                try {
                    Util.getS3Client(mMainActivity).deleteObjects(multiObjectDeleteRequest);

                } catch (Exception e) {

                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the main thread after doInBackground whatever it did: dismisses the HUD if
            // set, shows the toast, reloads the rows and notifies refreshMedia as the local delete
            // does.
            super.onPostExecute(result);
            if (mProgressHUD != null)
                mProgressHUD.dismiss();
            Toast.makeText(mMainActivity, "file delete success", Toast.LENGTH_SHORT).show();
            getImagesData();
            if (refreshMedia != null) {
                refreshMedia.onDeleteImage(true);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Pager adapter whose count and pages come from the fragment's mDataHolder field. The
     * constructor's DataHolder argument is not kept, so notifyDataSetChanged or setAdapter picks
     * up whatever rows the field holds at that moment.
     */
    class CustomPagerAdapter extends PagerAdapter {

        Context mContext;
        LayoutInflater mLayoutInflater;

        public CustomPagerAdapter(Context context, DataHolder mDataHolder) {
            mContext = context;
            mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // No rows give zero pages.
            return mDataHolder.getmRow().size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are keyed by their root view, which instantiateItem returns; the cast assumes
            // that root is a RelativeLayout.
            return view == ((RelativeLayout) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View itemView = mLayoutInflater.inflate(R.layout.fragment_full_image, container, false);
            final RelativeLayout mRelativeDailog = itemView.findViewById(R.id.fragment_full_img_rl_main);
            ImageView imageView = itemView.findViewById(R.id.full_image_view);
            final TextView mTextViewDate = itemView.findViewById(R.id.full_image_view_date);

            // For images the local file is tried first, then the remote URL; if both are empty
            // nothing is loaded. Otherwise only the thumbnail URL is used. Each load shows a
            // placeholder while fetching and the logo on error.
            if (isImage) {
                if (mDataHolder.getmRow().get(position).get(TagValues.KEY_LOCAL_URL) != null && !mDataHolder.getmRow().get(position).get(TagValues.KEY_LOCAL_URL).equalsIgnoreCase("")) {
                    Picasso.with(mMainActivity)
                            .load(new File(mDataHolder.getmRow().get(position).get(TagValues.KEY_LOCAL_URL)))
                            .resize(deviceWidth, deviceHeight).onlyScaleDown().centerInside()
                            .placeholder(R.drawable.progress_animation)
                            .error(R.drawable.ca_new_final_logo)
                            .into(imageView);
                } else if (mDataHolder.getmRow().get(position).get(TagValues.KEY_URL) != null && !mDataHolder.getmRow().get(position).get(TagValues.KEY_URL).equalsIgnoreCase("")) {
                    Picasso.with(mMainActivity)
                            .load(mDataHolder.getmRow().get(position).get(TagValues.KEY_URL))
                            .resize(deviceWidth, deviceHeight).onlyScaleDown().centerInside()
                            .placeholder(R.drawable.progress_animation)
                            .error(R.drawable.ca_new_final_logo)
                            .into(imageView);
                }

            } else {
                if (mDataHolder.getmRow().get(position).get(TagValues.KEY_THUMBNAIL_URL) != null && !mDataHolder.getmRow().get(position).get(TagValues.KEY_THUMBNAIL_URL).equalsIgnoreCase("")) {
                    Picasso.with(mMainActivity)
                            .load(mDataHolder.getmRow().get(position).get(TagValues.KEY_THUMBNAIL_URL))
                            .resize(deviceWidth, deviceHeight).onlyScaleDown().centerInside()
                            .placeholder(R.drawable.progress_animation)
                            .error(R.drawable.ca_new_final_logo)
                            .into(imageView);
                }
            }
            // The description below the image; tapping the page toggles it and the header
            // together.
            mTextViewDate.setText(mDataHolder.getmRow().get(position).get(TagValues.KEY_DESCRIPTION));
            mRelativeDailog.setTag(position);
            mRelativeDailog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setHeaderVisibility(mTextViewDate);
                }
            });

            container.addView(itemView);
            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view that instantiateItem added for this position.
            container.removeView((RelativeLayout) object);
        }
    }

    /**
     * Toggles the given description view and the header together. When the view is INVISIBLE, both
     * slide back to translation 0 and turn visible as the animation starts. Otherwise the view
     * slides 120 px down and the header 120 px up, and both become INVISIBLE only when the
     * animation ends, so the slide itself stays visible. The header's state follows the view's, so
     * they stay in step only while toggled together.
     */
    public void setHeaderVisibility(final View view) {
        if (view.getVisibility() == View.INVISIBLE) {
            view.animate()
                    .translationYBy(120f)
                    .translationY(0f)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            super.onAnimationStart(animation);
                            view.setVisibility(View.VISIBLE);
                        }
                    });
            mRelativeLayoutHeader.animate()
                    .translationYBy(-120f)
                    .translationY(0f)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            super.onAnimationStart(animation);
                            mRelativeLayoutHeader.setVisibility(View.VISIBLE);
                        }
                    });

        } else {
            view.animate()
                    .translationYBy(0f)
                    .translationY(120f)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            view.setVisibility(View.INVISIBLE);
                        }
                    });

            mRelativeLayoutHeader.animate()
                    .translationYBy(0f)
                    .translationY(-120f)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            mRelativeLayoutHeader.setVisibility(View.INVISIBLE);
                        }
                    });
        }
    }

    /**
     * Builds a two-step tour, edit icon then delete icon, with 350 ms between steps, each
     * dismissed by a touch; the sequence is given the sheet dialog and each step is flagged for a
     * bottom-sheet dialog.
     */
    public void ShowcaseViewDailog() {
        ShowcaseConfig config = new ShowcaseConfig();
        config.setDelay(350); // delay between each showcase view

        MaterialShowcaseSequence sequence = new MaterialShowcaseSequence(mMainActivity, TagValues.SHOWCASE_ID);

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
        sequence.setBottomSheetDailog(mBottomSheetDialogMain);

        sequence.addSequenceItem(
                new MaterialShowcaseView.Builder(mMainActivity)
                        .setTarget(imageViewEdit)
                        .setDismissText(getString(R.string.txt_tap_to_continue))
                        .setDismissOnTouch(true)
                        .setContentText(getString(R.string.txt_info_edit_des_img))
                        .withRectangleShape().setIsBottomSheetDailog(true)
                        .build()
        );
        sequence.addSequenceItem(
                new MaterialShowcaseView.Builder(mMainActivity)
                        .setTarget(imageViewDelete)
                        .setDismissText(getString(R.string.txt_tap_to_close))
                        .setDismissOnTouch(true)
                        .setContentText(getString(R.string.txt_info_delete_img))
                        .withRectangleShape().setIsBottomSheetDailog(true)
                        .build()
        );

        sequence.start();
    }

    /**
     * Wraps the value in single quotes and doubles any quote inside; String.valueOf turns null
     * into "null", so a null value becomes the literal 'null' rather than throwing.
     */
    private static String sqlLiteral(String value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /**
     * Names longer than 18 characters are cut to 18 and get "..." appended, e.g. a 25-character
     * name becomes 21 characters; names of 18 or fewer are returned unchanged. A null name throws,
     * so callers check for null first.
     */
    public String getSortName(String name) {
        if (!name.equalsIgnoreCase("") && name.length() > 18) {
            name = name.substring(0, Math.min(name.length(), 18));
            name = name + "...";
        }

        return name;
    }

    /**
     * Logs through MainActivity with this class's tag as a prefix.
     */
    public void print(String msg) {
        mMainActivity.print(TAG + msg);
    }
}
