/*
 * Shows a media gallery that lists either images or videos stored in a local database, as one row
 * per GUID with a horizontal strip of thumbnails inside each row. The fragment reads its isImage
 * flag from its arguments and opens the database in onCreate. It rebuilds the outer adapter from a
 * query in onCreateView, in onResume and when the stored delete callback fires. The outer adapter
 * runs a second query per bound row to fill an inner adapter, which loads thumbnails with Picasso
 * and, on tap, opens a full-image dialog for images or VideoViewActivity for videos. While shown
 * it adjusts header views owned by MainActivity and resets some of them when its view is
 * destroyed.
 */
package com.evrania.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evrania.MainActivity;
import com.evrania.R;
import com.evrania.db.DataHolder;
import com.evrania.db.DatabaseconectionApiDemo;
import com.evrania.helper.PreferenceHelper;
import com.evrania.helper.RefreshMediaGallery;
import com.evrania.helper.TagValues;
import com.miguelcatalan.materialsearchview.MaterialSearchView;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;

public class FragmentMediaGallery extends Fragment {

    private Toolbar toolbar;

    private RelativeLayout mRelativeLayoutCloudBackup;

    private RelativeLayout mRelativeLayoutYourClient;

    private RelativeLayout mRelativeLayoutExtras;

    private TextView mTextViewSystem;

    private TextView mTextViewClientAssist;

    private TextView mTextViewEmpty;

    private TextView mTextViewEmtpy;

    private MainActivity mMainActivity;

    private PreferenceHelper prefs;

    private String TAG = "----- FragmentMediaGallery ";

    RecyclerView my_recycler_view;

    RecyclerViewDataAdapter adapter;

    /**
     * Chooses between the image query (type '0') and the video query (type '1'); stays true when
     * no "isImage" argument is supplied.
     */
    private boolean isImage = true;

    boolean IsDestroy = false;

    /**
     * Opened once in onCreate and shared by initAdapter and both adapters, which all read through
     * it.
     */
    private DatabaseconectionApiDemo mDatabaseconectionApi;

    /**
     * Holds the outer query result, one row per GUID; replaced on every initAdapter call.
     */
    private DataHolder mDataHolder;

    View createview;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mMainActivity = (MainActivity) getActivity();

        prefs = new PreferenceHelper(mMainActivity);

        mDataHolder = new DataHolder();

        // The database is created and opened before any view exists, because onCreateView calls
        // initAdapter, which queries it. An IOException is only printed, so later reads still run
        // against whatever state the helper is left in.
        mDatabaseconectionApi = new DatabaseconectionApiDemo(mMainActivity);
        try {
            mDatabaseconectionApi.createDataBase();
            mDatabaseconectionApi.openDataBase();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Packs the flag under the key "isImage", the same key onCreateView checks before reading it
     * back.
     */
    public static final FragmentMediaGallery newInstance(boolean isImage) {
        FragmentMediaGallery mediaGallleryFragment = new FragmentMediaGallery();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isImage", isImage);
        mediaGallleryFragment.setArguments(bundle);
        return mediaGallleryFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        createview = inflater.inflate(R.layout.fragment_media_gallery, container, false);
        // The flag must be read before initAdapter below, since it picks which media type the
        // query returns.
        if (getArguments() != null) {
            Bundle bundle = getArguments();
            if (bundle.containsKey("isImage")) {
                isImage = getArguments().getBoolean("isImage");
            }
        }
        IsDestroy = false;

        hideOtherField();

        // The empty-state view and the recycler view must be looked up before initAdapter, which
        // sets the one's visibility and the other's adapter.
        mTextViewEmtpy = (TextView) createview.findViewById(R.id.empty_textview);

        my_recycler_view = (RecyclerView) createview.findViewById(R.id.my_recycler_view);

        my_recycler_view.setHasFixedSize(true);

        my_recycler_view.setLayoutManager(new LinearLayoutManager(mMainActivity, LinearLayoutManager.VERTICAL, false));

        initAdapter();
        // Installs a listener on the activity's search view so the drawer icon hides while search
        // is open and comes back when it closes.
        mMainActivity.searchView.setOnSearchViewListener(new MaterialSearchView.SearchViewListener() {
            @Override
            public void onSearchViewShown() {
                mMainActivity.mImageViewDrawer.setVisibility(View.GONE);
            }

            @Override
            public void onSearchViewClosed() {
                mMainActivity.mImageViewDrawer.setVisibility(View.VISIBLE);
            }
        });

        // Stores a callback whose two methods both rebuild the list; it is later handed to the
        // full-image dialog so a delete made there can refresh this screen.
        RefreshDeleteImage(new RefreshMediaGallery() {
            @Override
            public void onDeleteVideo(boolean isDeleted) {
                initAdapter();
            }

            @Override
            public void onDeleteImage(boolean isDeleted) {
                initAdapter();
            }
        });

        return createview;
    }


    /**
     * Configures MainActivity's shared header for this screen: sets the media gallery title and
     * shows the header and drawer icon while hiding search, back, detail, calendar, birthday
     * filter, save and more controls.
     */
    public void hideOtherField() {
        mMainActivity.mRelativeLayoutSearch.setVisibility(View.GONE);

        mMainActivity.mTextViewTitle.setText(R.string.mediagallery);

        mMainActivity.mRelativeLayoutHeader.setVisibility(View.VISIBLE);
        mMainActivity.mImageViewBackMain.setVisibility(View.GONE);
        mMainActivity.mImageViewDrawer.setVisibility(View.VISIBLE);
        mMainActivity.mImageViewDetail.setVisibility(View.GONE);

        mMainActivity.mImageViewCalender.setVisibility(View.GONE);
        mMainActivity.mImageViewBdayFilter.setVisibility(View.GONE);

        mMainActivity.mTextViewActionBarSave.setVisibility(View.GONE);

        //for hidding Other view
        mMainActivity.mImageViewMore.setVisibility(View.GONE);

    }

    public RefreshMediaGallery refreshMedia;


    /**
     * Only stores the callback in refreshMedia; nothing is refreshed until one of its methods is
     * called.
     */
    public void RefreshDeleteImage(RefreshMediaGallery refreshmedia) {
        this.refreshMedia = refreshmedia;
    }

    // Doubles single quotes so a value can be placed inside a quoted SQL literal.
    private static String escapeSql(Object value) {
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * Queries media rows for the current preference key and media type with a non-empty user name,
     * grouped by GUID so each GUID yields one row. For example, three image rows with GUID A and
     * two with GUID B give two outer rows; the inner query later fills A's strip with three items
     * and B's with two.
     */
    private void initAdapter() {

        if (isImage) {
            mDataHolder = mDatabaseconectionApi.read("SELECT * from " + TagValues.TABLE_MEDIA + " where " + TagValues.KEY_KEY + "  = '" + escapeSql(prefs.getKey()) + "' AND " + TagValues.KEY_TYPE + " ='0' AND " + TagValues.KEY_USER_NAME + " != '' GROUP BY " + TagValues.KEY_GUID);
        } else {
            mDataHolder = mDatabaseconectionApi.read("SELECT * from " + TagValues.TABLE_MEDIA + " where " + TagValues.KEY_KEY + "  = '" + escapeSql(prefs.getKey()) + "' AND " + TagValues.KEY_TYPE + " ='1' AND " + TagValues.KEY_USER_NAME + " != '' GROUP BY " + TagValues.KEY_GUID);
        }

        // A null result and an empty result are treated alike: the empty message is shown with
        // text matching the media type.
        if (mDataHolder != null && mDataHolder.getmRow().size() > 0) {
            mTextViewEmtpy.setVisibility(View.GONE);
        } else {
            mTextViewEmtpy.setVisibility(View.VISIBLE);
            if (isImage) {
                mTextViewEmtpy.setText("No Images Available");
            } else {
                mTextViewEmtpy.setText("No Videos Available");
            }
        }
        // A new adapter is set even when the result is null or empty; getItemCount then returns 0,
        // so the list clears instead of keeping old rows.
        adapter = new RecyclerViewDataAdapter(mMainActivity, mDataHolder);
        my_recycler_view.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        print("onResume");
        // Rebuilds the list each time the fragment resumes, including right after the first
        // onCreateView, so changes made while another screen was on top appear here.
        initAdapter();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        print("onDestroyView");
        // The search view, checkbox flag and cancel button belong to MainActivity and outlive this
        // view, so they are reset here.
        if (mMainActivity.searchView.isSearchOpen()) {
            mMainActivity.searchView.closeSearch();
        }
        //for hide cancel button
        mMainActivity.isCheckboxShowing = false;
        mMainActivity.mTextViewCancel.setVisibility(View.GONE);

    }

    @Override
    public void onStop() {
        super.onStop();
        // Set here and cleared again in onCreateView when the view is recreated.
        IsDestroy = true;
        print(TAG + "onStop");
    }

    @Override
    public void onPause() {
        super.onPause();
        print(TAG + "onPause");
    }

    public void print(String message) {
        // Routes logging through MainActivity with this fragment's TAG prepended.
        mMainActivity.print(TAG + message);
    }

    /**
     * Outer vertical list: each position is one GUID group, labelled with its user name and
     * holding its own horizontal list of media.
     */
    public class RecyclerViewDataAdapter extends RecyclerView.Adapter<RecyclerViewDataAdapter.ItemRowHolder> {


        private DataHolder mDataHolderNew;
        /**
         * Overwritten on every bind, so it only ever holds the rows for the most recently bound
         * position.
         */
        private DataHolder mDataHolderSubData;
        private MainActivity mContext;

        public RecyclerViewDataAdapter(MainActivity context, DataHolder dataHolder) {
            this.mDataHolderNew = dataHolder;
            this.mContext = context;
        }

        @Override
        public ItemRowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_item_media_gallery_list, null);
            return new ItemRowHolder(v);
        }

        @Override
        public void onBindViewHolder(ItemRowHolder itemRowHolder, int i) {

            // The user name comes from whichever row the grouped query returned for this GUID.
            String sectionName = mDataHolderNew.getmRow().get(i).get(TagValues.KEY_USER_NAME);
            itemRowHolder.personName.setText(sectionName);

            if (isImage) {
                // Runs a fresh query for every bind, fetching all media rows with this row's GUID,
                // key and type, so scrolling issues one database read per row shown.
                mDataHolderSubData = mDatabaseconectionApi.read("SELECT * from " + TagValues.TABLE_MEDIA + " where " + TagValues.KEY_KEY + "  = '" + escapeSql(prefs.getKey()) + "' AND " + TagValues.KEY_GUID + " = '" + escapeSql(mDataHolderNew.getmRow().get(i).get(TagValues.KEY_GUID)) + "' AND " + TagValues.KEY_TYPE + " ='0' AND " + TagValues.KEY_USER_NAME + " != ''");
            } else {
                mDataHolderSubData = mDatabaseconectionApi.read("SELECT * from " + TagValues.TABLE_MEDIA + " where " + TagValues.KEY_KEY + "  = '" + escapeSql(prefs.getKey()) + "' AND " + TagValues.KEY_GUID + " = '" + escapeSql(mDataHolderNew.getmRow().get(i).get(TagValues.KEY_GUID)) + "' AND " + TagValues.KEY_TYPE + " ='1' AND " + TagValues.KEY_USER_NAME + " != ''");
            }

            if (mDataHolderSubData != null && mDataHolderSubData.getmRow().size() > 0) {
                SectionListDataAdapter itemListDataAdapter = new SectionListDataAdapter(mContext, mDataHolderSubData);
                itemRowHolder.recycler_view_list.setHasFixedSize(true);
                itemRowHolder.recycler_view_list.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
                itemRowHolder.recycler_view_list.setAdapter(itemListDataAdapter);
                itemRowHolder.recycler_view_list.setNestedScrollingEnabled(false);
            } else {
                // A recycled holder would otherwise keep the previous row's inner adapter, so an
                // empty one is set to clear its items.
                itemRowHolder.recycler_view_list.setAdapter(new SectionListDataAdapter(mContext, new DataHolder()));
            }

        }

        @Override
        public int getItemCount() {
            // Returns 0 for a null result so an empty or failed query shows no rows.
            return (mDataHolderNew != null ? mDataHolderNew.getmRow().size() : 0);
        }

        public class ItemRowHolder extends RecyclerView.ViewHolder {

            protected TextView personName;
            protected RecyclerView recycler_view_list;

            public ItemRowHolder(View view) {
                super(view);
                this.personName = (TextView) view.findViewById(R.id.credit_card_person_name);

                this.recycler_view_list = (RecyclerView) view.findViewById(R.id.recycler_view_list);
            }

        }

    }

    /**
     * Inner horizontal list for one GUID group: shows a thumbnail and name for each media row and
     * opens the matching viewer on tap.
     */
    public class SectionListDataAdapter extends RecyclerView.Adapter<SectionListDataAdapter.SingleItemRowHolder> {

        private MainActivity mMainActivity;

        private DataHolder mDataHolderGallery;

        public SectionListDataAdapter(MainActivity mMainActivity, DataHolder dataHolder) {
            this.mDataHolderGallery = dataHolder;
            this.mMainActivity = mMainActivity;
        }

        @Override
        public SectionListDataAdapter.SingleItemRowHolder onCreateViewHolder(ViewGroup viewGroup, final int viewType) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_item_single_media_gallery, null);
            return new SectionListDataAdapter.SingleItemRowHolder(v, viewType);
        }

        @Override
        public void onBindViewHolder(SingleItemRowHolder singleItemRowHolder, int i) {

            // Images prefer the local file in KEY_LOCAL_URL and fall back to the remote KEY_URL;
            // if both are null or empty, no image request is made. Either way Picasso scales to 50
            // by 50, center-crops, and shows the logo as placeholder and on error.
            if (isImage) {
                if (mDataHolderGallery.getmRow().get(i).get(TagValues.KEY_LOCAL_URL) != null && !mDataHolderGallery.getmRow().get(i).get(TagValues.KEY_LOCAL_URL).equalsIgnoreCase("")) {
                    Picasso.with(mMainActivity).load(new File(mDataHolderGallery.getmRow().get(i).get(TagValues.KEY_LOCAL_URL)))
                            .placeholder(R.drawable.ca_new_final_logo)
                            .resize(50, 50)
                            .centerCrop()
                            .error(R.drawable.ca_new_final_logo)
                            .into(singleItemRowHolder.itemImage);
                } else if (mDataHolderGallery.getmRow().get(i).get(TagValues.KEY_URL) != null && !mDataHolderGallery.getmRow().get(i).get(TagValues.KEY_URL).equalsIgnoreCase("")) {
                    Picasso.with(mMainActivity).load(mDataHolderGallery.getmRow().get(i).get(TagValues.KEY_URL))
                            .placeholder(R.drawable.ca_new_final_logo)
                            .resize(50, 50)
                            .centerCrop()
                            .error(R.drawable.ca_new_final_logo)
                            .into(singleItemRowHolder.itemImage);
                }
            } else {
                // Videos follow the same local-then-remote order, using the thumbnail columns
                // instead of the media URLs.
                if (mDataHolderGallery.getmRow().get(i).get(TagValues.KEY_LOCAL_THUMBNAIL_URL) != null && !mDataHolderGallery.getmRow().get(i).get(TagValues.KEY_LOCAL_THUMBNAIL_URL).equalsIgnoreCase("")) {
                    Picasso.with(mMainActivity).load(new File(mDataHolderGallery.getmRow().get(i).get(TagValues.KEY_LOCAL_THUMBNAIL_URL)))
                            .placeholder(R.drawable.ca_new_final_logo)
                            .resize(50, 50)
                            .centerCrop()
                            .error(R.drawable.ca_new_final_logo)
                            .into(singleItemRowHolder.itemImage);

                } else if (mDataHolderGallery.getmRow().get(i).get(TagValues.KEY_THUMBNAIL_URL) != null && !mDataHolderGallery.getmRow().get(i).get(TagValues.KEY_THUMBNAIL_URL).equalsIgnoreCase("")) {
                    Picasso.with(mMainActivity).load(mDataHolderGallery.getmRow().get(i).get(TagValues.KEY_THUMBNAIL_URL))
                            .placeholder(R.drawable.ca_new_final_logo)
                            .resize(50, 50)
                            .centerCrop()
                            .error(R.drawable.ca_new_final_logo)
                            .into(singleItemRowHolder.itemImage);

                }
            }

            // KEY_NAME is shown in tvName, the view with the layout id date.
            singleItemRowHolder.tvName.setText(mDataHolderGallery.getmRow().get(i).get(TagValues.KEY_NAME));

            // Stores the bind position on the name view so the click handler can read it back with
            // Integer.parseInt on the tag's string.
            singleItemRowHolder.tvName.setTag(i);
        }

        @Override
        public int getItemCount() {
            // Returns 0 for a null holder; the empty DataHolder set for rows with no results also
            // gives 0.
            return (mDataHolderGallery != null ? mDataHolderGallery.getmRow().size() : 0);
        }

        public class SingleItemRowHolder extends RecyclerView.ViewHolder {

            protected TextView tvName;

            protected ImageView itemImage;

            public SingleItemRowHolder(View view, final int viewType) {
                super(view);

                this.tvName = (TextView) view.findViewById(R.id.date);
                this.itemImage = (ImageView) view.findViewById(R.id.row_media_img);

                // The listener is attached once per holder and reads the row at click time, so it
                // follows whatever position the holder is bound to when tapped.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isImage) {
                            // The dialog gets refreshMedia so it can call back into this fragment,
                            // and a bundle with the GUID, tagged position, media type, created
                            // date and both URLs.
                            FragmentDailogFullImage fullFragmentDailogFullImage = new FragmentDailogFullImage();
                            fullFragmentDailogFullImage.FragmentDailogFullImage(refreshMedia);
                            Bundle bundle = new Bundle();
                            bundle.putString("GUID", mDataHolderGallery.getmRow().get(getAdapterPosition()).get(TagValues.KEY_GUID));
                            bundle.putInt("position", Integer.parseInt(tvName.getTag().toString()));

                            bundle.putBoolean("isImage", isImage);

                            bundle.putString("Date", mDataHolderGallery.getmRow().get(getAdapterPosition()).get(TagValues.KEY_CREATED_DATE));
                            bundle.putString("Url", mDataHolderGallery.getmRow().get(getAdapterPosition()).get(TagValues.KEY_URL));

                            bundle.putString("LocalUrl", mDataHolderGallery.getmRow().get(Integer.parseInt(tvName.getTag().toString())).get(TagValues.KEY_LOCAL_URL));

                            fullFragmentDailogFullImage.setArguments(bundle);
                            if (!fullFragmentDailogFullImage.isVisible()) {
                                fullFragmentDailogFullImage.show(mMainActivity.getSupportFragmentManager(), "Image");
                            }
                        } else {
                            // Videos open VideoViewActivity instead, passing both URLs, the GUID,
                            // the tagged position and the displayed name as extras; startActivity
                            // here is the fragment's own method.
                            Intent intent = new Intent(mMainActivity, VideoViewActivity.class);
                            intent.putExtra("LocalUrl", mDataHolderGallery.getmRow().get(Integer.parseInt(tvName.getTag().toString())).get(TagValues.KEY_LOCAL_URL));
                            intent.putExtra("Url", mDataHolderGallery.getmRow().get(getAdapterPosition()).get(TagValues.KEY_URL));
                            intent.putExtra("GUID", mDataHolderGallery.getmRow().get(getAdapterPosition()).get(TagValues.KEY_GUID));
                            intent.putExtra("position", Integer.parseInt(tvName.getTag().toString()));

                            intent.putExtra("name", tvName.getText().toString());
                            startActivity(intent);
                        }
                    }
                });
            }


        }

    }

}
