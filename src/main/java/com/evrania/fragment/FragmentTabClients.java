/*
 * Shows the signed-in user's clients from the local database as a list, newest visit first, under
 * date section headers, and lets the user search by name, open a client's details, or enter a
 * selection mode to email, text or delete several clients. clickSend starts a reload through
 * refresData after a 200 ms delay; fetchingDataFromDb runs the query and sort on a background
 * thread, then onPostExecute swaps in mDataHolder and builds a fresh ContactBaseAdapter. Selection
 * lives in two places that every path keeps in step: the string "true" or "false" under
 * KEY_IS_SELECTED in each row map, and the running count in counter, which setSendButtonVisibility
 * turns into the bottom bar, title and button label. onCreateView wires the list and add button
 * once, and clickSend must run to hook the search box, cancel text, menu icon, send and delete
 * buttons on the shared activity views.
 */
package com.evrania.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evrania.MainActivity;
import com.evrania.R;
import com.evrania.com.salcon.view.CircularContactView;
import com.evrania.db.DataHolder;
import com.evrania.db.DatabaseconectionApiDemo;
import com.evrania.helper.PreferenceHelper;
import com.evrania.helper.RefreshAllClient;
import com.evrania.helper.TagValues;
import com.evrania.helper.async_task_thread_pool.AsyncTaskEx;
import com.evrania.helper.async_task_thread_pool.AsyncTaskThreadPool;
import com.evrania.utils.Util;
import com.evrania.vo.SynchData;
import com.miguelcatalan.materialsearchview.MaterialSearchView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import lb.library.PinnedHeaderListView;
import lb.library.SearchablePinnedHeaderListViewAdapter;
import lb.library.StringArrayAlphabetIndexer;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * A Fragment whose host must be MainActivity, because onCreate casts getActivity() to it and reads
 * or writes many of its public fields and views.
 */
public class FragmentTabClients extends Fragment{
    private String TAG = "----- FragmentTabClients ";
    /**
     * Root view cached across onCreateView calls; it is inflated only while null, so the listeners
     * and view fields set there are attached once per fragment instance.
     */
    View createview;
    List<String> items;
    String[] strImageList = new String[0];
    /**
     * Comma-separated delete list rebuilt on each delete tap from the selected rows' GUIDs, each
     * prefixed with "c"; GUIDs a1 and b2 give "ca1,cb2". The dialog's yes handler reads it later,
     * so it must be a field.
     */
    String strDeleteItemList = "";
    /**
     * Comma-joined phone numbers of the selected rows that can be texted, built in the send
     * handler with a trailing comma that is cut before use.
     */
    String strContacts = "";
    /**
     * Comma-joined email addresses of the selected rows that passed validation and consent, built
     * the same way as strContacts.
     */
    String strEmailIds = "";
    int totalSelectedCount = 0;
    /**
     * Running count of selected rows; each toggle adjusts it and each clear of all row flags sets
     * it to zero, and setSendButtonVisibility reads it to show the bar and counts.
     */
    int counter = 0;
    /**
     * True while in selection mode: row taps toggle selection instead of opening details, and
     * getView shows the checkboxes.
     */
    boolean isCheckboxShow = false;
    boolean IsSelectAll = false;
    /**
     * Set false only when the root view is first inflated and set true in onPause and onStop;
     * onResume adjusts the cancel text only while it is false.
     */
    boolean IsDestroy = false;
    boolean IsFirstTime = false;
    /**
     * How many numbers the last send collected into strContacts; the device SMS path refuses more
     * than 100.
     */
    int countsms = 0;
    AVLoadingIndicatorView mIndicatorView;
    private DatabaseconectionApiDemo mDatabaseconectionApi;
    /**
     * mDataHolder holds the rows on screen and is replaced by each load; mDataHolderTemp holds the
     * full single-client row read when a row is opened.
     */
    private DataHolder mDataHolder,mDataHolderTemp;
    PreferenceHelper prefs;
    private LayoutInflater mInflater;
    private PinnedHeaderListView mListView;
    private TextView mTextViewEmpty;
    private ContactBaseAdapter mAdapter;
    private ImageView mImageViewNewClient;
    TextView mTextViewDelete,mTextViewBdaySend;
    SwipeRefreshLayout swipeContainer;
    Picasso mPicasso;
    private MainActivity mMainActivity;
    /**
     * Current marketing action from the menu, one of "Email", "Text Message", "Delete" or
     * "Cancel", or empty before any choice; it decides which checks a selection must pass and what
     * the send button does.
     */
    private String mStringSendType = "";
    LinearLayout mLayoutBottom;
    private String strHomeContacts = "";
    /**
     * Row indices, as strings, of selected rows with a usable number but use-my-phone not "1"; it
     * only picks which alert appears when no number can be sent, and is cleared after that alert.
     */
    private ArrayList<String>mListIsUseMyPhone= new ArrayList<>();
    /**
     * Row indices, as strings, of selected rows with a valid email but use-my-email not "1"; it
     * picks the alert shown when no address can be sent.
     */
    private ArrayList<String>mListIsUseMyEmail= new ArrayList<>();
    SynchData mSynchData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Casting to MainActivity throws ClassCastException if another activity hosts this
        // fragment.
        mMainActivity = (MainActivity) getActivity();
        prefs = new PreferenceHelper(mMainActivity);
        mPicasso = Picasso.with(mMainActivity);
        mDataHolder = new DataHolder();
        mDataHolderTemp = new DataHolder();
        // One database connection per fragment instance, used by both the list load and the detail
        // read.
        mDatabaseconectionApi = new DatabaseconectionApiDemo(mMainActivity);
        try {
            // createDataBase runs before openDataBase; any exception from either is only printed,
            // so the fragment still comes up.
            mDatabaseconectionApi.createDataBase();
            mDatabaseconectionApi.openDataBase();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Escapes single quotes for use inside an SQL string literal; null stays null.
    private static String sqlEscape(String value) {
        // For example O'Neil becomes O''Neil, which SQL reads back as the original single name
        // inside quotes.
        return value == null ? null : value.replace("'", "''");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Later calls return the cached view as is, so none of these listeners or finds run twice.
        if (createview == null) {
            print("onCreateView create new view client");
            createview = inflater.inflate(R.layout.fragment_tab_contacts, container, false);
            mInflater = inflater;
            IsDestroy = false;
            print("onCreateView tabclients");
            // The activity title is shared with other screens, so the fragment sets its own label
            // when its view is built.
            mMainActivity.mTextViewTitle.setText("My Clients");
            mIndicatorView = (AVLoadingIndicatorView) createview.findViewById(R.id.AVLoadingIndicatorView_tab_contacts);
            mTextViewEmpty = (TextView) createview.findViewById(R.id.empty_textview);
            mImageViewNewClient = (ImageView) createview.findViewById(R.id.add_new_client_img);
            mListView = (PinnedHeaderListView) createview.findViewById(android.R.id.list);
            mLayoutBottom = (LinearLayout) createview.findViewById(R.id.fragment_tab_contacts_rl_bottom);
            mTextViewBdaySend = (TextView) createview.findViewById(R.id.fragment_tag_contacts_send);
            mTextViewDelete = (TextView) createview.findViewById(R.id.fragment_tag_contacts_delete);
            swipeContainer = (SwipeRefreshLayout) createview.findViewById(R.id.swipeContainer);
            // With connectivity and no sync running, the pull asks the activity to fetch all
            // clients and clears the search; the spinner then stops in the RefreshAllClient
            // callback registered by clickSend. If a sync is already running it stops at once, and
            // with no connection the activity's sync flags are also reset.
            swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    if(mMainActivity.isInternetOncheck()){
                        if(mMainActivity.isSyncServiceRunning){
                            swipeContainer.setRefreshing(false);
                        }else {
                            mMainActivity.CallwebserviceGetAllClient();
                            // Submitting an empty query resets the name filter so the refreshed
                            // list shows every client.
                            mMainActivity.searchView.setQuery("", true);
                        }

                    }else{
                        mMainActivity.mIsSyncFromDrawerClick = false;
                        mMainActivity.isSyncServiceRunning = false;
                        swipeContainer.setRefreshing(false);
                    }
                }
            });

            swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                    android.R.color.holo_green_light,
                    android.R.color.holo_orange_light,
                    android.R.color.holo_red_light);
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Each item is a row map; selection is stored as the string "true" or "false"
                    // under KEY_IS_SELECTED in that map.
                    LinkedHashMap clickedItem = (LinkedHashMap) parent.getItemAtPosition(position);

                    if(isCheckboxShow){
                        // Deselecting is always allowed, whatever the send type, and takes one off
                        // counter.
                        if (clickedItem.get(TagValues.KEY_IS_SELECTED) != null && ((String)clickedItem.get(TagValues.KEY_IS_SELECTED)).equalsIgnoreCase("true")){

                            counter --;
                            clickedItem.put(TagValues.KEY_IS_SELECTED, "false");

                        }else if (mStringSendType.equalsIgnoreCase("Email")) {
                            if (clickedItem.get(TagValues.KEY_USE_MY_EMAIL) != null && ((String)clickedItem.get(TagValues.KEY_USE_MY_EMAIL)).equalsIgnoreCase("1")) {
                                counter ++;
                                clickedItem.put(TagValues.KEY_IS_SELECTED, "true");
                            } else {
                                // A missing email counts as a blank one.
                                if (TextUtils.isEmpty((String) clickedItem.get(TagValues.KEY_EMAIL))) {
                                    Util.openAlertDialog(mMainActivity, "", getResources().getString(R.string.str_validation_blank_email), true);
                                } else {
                                    Util.openAlertDialog(mMainActivity, "", getResources().getString(R.string.enable_use_my_email), true);
                                }
                            }
                        }else if (mStringSendType.equalsIgnoreCase("Text Message")) {
                            if (mMainActivity.isValidMobile((String) clickedItem.get(TagValues.KEY_CELLPHONE))) {
                                if (clickedItem.get(TagValues.KEY_USE_MY_PHONE) != null && ((String)clickedItem.get(TagValues.KEY_USE_MY_PHONE)).equalsIgnoreCase("1")){
                                    counter ++;
                                    clickedItem.put(TagValues.KEY_IS_SELECTED, "true");
                                }else {
                                    Util.openAlertDialog(mMainActivity, "", getResources().getString(R.string.enable_use_my_phone), true);

                                }
                            } else if(mMainActivity.isValidMobile((String) clickedItem.get(TagValues.KEY_HOMEPHONE))){
                                if (clickedItem.get(TagValues.KEY_USE_MY_PHONE) != null && ((String)clickedItem.get(TagValues.KEY_USE_MY_PHONE)).equalsIgnoreCase("1")){
                                    counter ++;
                                    clickedItem.put(TagValues.KEY_IS_SELECTED, "true");
                                }else {
                                    Util.openAlertDialog(mMainActivity, "", getResources().getString(R.string.enable_use_my_phone), true);
                                }

                            } else {
                                Util.openAlertDialog(mMainActivity, "", getResources().getString(R.string.str_validation_mobile_number), true);
                            }
                        }else {
                            counter ++;
                            clickedItem.put(TagValues.KEY_IS_SELECTED, "true");
                        }
                        // The checkboxes are drawn from the row flags, so the list must be redrawn
                        // after a flag changes.
                        if (mAdapter != null) {
                            mAdapter.notifyDataSetChanged();
                        }

                        // Refreshes the bottom bar, title count and button label from the new
                        // counter.
                        setSendButtonVisibility();

                    }else {

                        // Detail mode re-reads the full client row by key, GUID (NULL for a client
                        // without one) and thekey, because the list query loads only some of the
                        // columns.
                        mDataHolderTemp = mDatabaseconectionApi
                                .read("SELECT * from " + TagValues.TABLE_CLIENTS + " where " +
                                        TagValues.KEY_KEY + " = '" + sqlEscape(prefs.getKey()) + "' AND " +
                                        TagValues.KEY_GUID + " IS " + (clickedItem.get(TagValues.KEY_GUID) == null ? "NULL" : "'" + sqlEscape((String) clickedItem.get(TagValues.KEY_GUID)) + "'") + " AND "+
                                        TagValues.KEY_THEKEY + " = '" + sqlEscape((String) clickedItem.get(TagValues.KEY_THEKEY)) + "'");

                        // getClientsDetailFromDataholder reads row 0, so this relies on the query
                        // finding the clicked client.
                        SynchData.clientsData clientdata = getClientsDetailFromDataholder(mDataHolderTemp);
                        mMainActivity.showBottomSheetDetail(clientdata);
                        // After opening the details, the search text and filter are cleared and
                        // the search closed, so the full list is back when the sheet goes away.
                        mMainActivity.searchView.setQuery("", true);
                        if (mAdapter != null) {
                            mAdapter.getFilter().filter("");
                        }

                        if (mMainActivity.searchView.isSearchOpen())
                            mMainActivity.searchView.closeSearch();
                    }
                }
            });

            mImageViewNewClient.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the activity's add/edit sheet with null as its argument.
                    mMainActivity.showBottomSheetAddEdit(null);
                }
            });

            
        } else {
            print("onCreateView already view client");
        }

        return createview;
    }

    /**
     * Each call starts a new load task; whichever finishes replaces mDataHolder and the adapter.
     */
    private void setAdapterData() {
            new fetchingDataFromDb().execute();
    }
    /**
     * Delays the reload by 200 ms on a Handler bound to the calling thread, which therefore needs
     * a Looper, as the main thread has.
     */
    public void refresData(){
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setAdapterData();
            }
        }, 200);
    }

    /**
     * Reloads the list and takes over the activity's shared search box, cancel text and menu icon
     * for this fragment, plus its own send and delete buttons. Each set...Listener call replaces
     * the previous listener, so calling this again does not stack handlers.
     */
    public void clickSend(){
        refresData();
        swipeContainer.setRefreshing(false);
        // Submitting only hides the keyboard; each text change filters by name, and the pinned
        // header text is made transparent while the query is non-empty and white when it is empty.
        // Any exception in the handler is swallowed.
        mMainActivity.searchView.setOnQueryTextListener(new MaterialSearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                mMainActivity.hideKeyboard(mMainActivity.searchView);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                try {
                    if (mAdapter != null) {

                        if (newText.length() > 0) {
                            mAdapter.setPinnedHeaderTextColor(getResources().getColor(R.color.transparent));
                        } else {
                            mAdapter.setPinnedHeaderTextColor(getResources().getColor(R.color.white));
                        }

                        mAdapter.getFilter().filter(newText);
                    }
                } catch (Exception e) {

                }
                return false;
            }
        });

        // Copied to the activity because getView hides the section headers while the search view
        // is shown.
        if (mMainActivity.searchView.isSearchOpen()){
            mMainActivity.isSearchViewShown=true;
        }else{
            mMainActivity.isSearchViewShown=false;
        }

        mMainActivity.searchView.setQuery("", true);
        if (mAdapter != null) {
            mAdapter.getFilter().filter("");
        }
        // The cancel text is shown only in selection mode and only when the search box is closed,
        // since both sit in the same toolbar area.
        mMainActivity.mTextViewCancel.setVisibility(View.GONE);
        if(isCheckboxShow){
            mMainActivity.isCheckboxShowing = true;
            if (!mMainActivity.searchView.isSearchOpen()) {
                mMainActivity.mTextViewCancel.setVisibility(View.VISIBLE);
            } else {
                mMainActivity.mTextViewCancel.setVisibility(View.GONE);
            }
        }else {
            mMainActivity.mTextViewCancel.setVisibility(View.GONE);
        }
        // Leaves selection mode: every row flag goes to "false", counter to zero, and the bar and
        // title update.
        mMainActivity.mTextViewCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mMainActivity.mTextViewCancel.setVisibility(View.GONE);
                mMainActivity.isCheckboxShowing = false;
                for (int i = 0; i < mDataHolder.getmRow().size(); i++) {
                    mDataHolder.getmRow().get(i).put(TagValues.KEY_IS_SELECTED, "false");
                }
                counter = 0;
                isCheckboxShow = false;
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
                setSendButtonVisibility();
            }
        });

        mTextViewDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only non-empty GUIDs go into ClientIdList, while every selected row adds an
                // entry to strDeleteItemList.
                ArrayList<String> ClientIdList = new ArrayList<String>();
                strDeleteItemList = "";
                boolean isitemSelect = false;
                for (int i = 0; i < mDataHolder.getmRow().size(); i++) {
                    if (mDataHolder.getmRow().get(i).get(TagValues.KEY_IS_SELECTED) != null && mDataHolder.getmRow().get(i).get(TagValues.KEY_IS_SELECTED).equalsIgnoreCase("true")) {
                        if ( mDataHolder.getmRow().get(i).get(TagValues.KEY_GUID) != null && !mDataHolder.getmRow().get(i).get(TagValues.KEY_GUID).equalsIgnoreCase("")) {
                            ClientIdList.add(mDataHolder.getmRow().get(i).get(TagValues.KEY_GUID));
                        }
                        isitemSelect = true;
                        if(strDeleteItemList.equalsIgnoreCase("")){
                            strDeleteItemList = "c"+mDataHolder.getmRow().get(i).get(TagValues.KEY_GUID);
                        }else {
                            strDeleteItemList = strDeleteItemList+",c"+mDataHolder.getmRow().get(i).get(TagValues.KEY_GUID);
                        }

                    }
                }

                // Not cancelable, so only yes or no closes the confirmation.
                AlertDialog.Builder builder = new AlertDialog.Builder(mMainActivity, R.style.AppCompatAlertDialogStyle);
                builder.setTitle("Delete");
                builder.setCancelable(false);
                builder.setMessage(getResources().getString(R.string.delete_clients));
                builder.setPositiveButton("yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        List<NameValuePair> parameters = new ArrayList<NameValuePair>();
                        parameters.add(new BasicNameValuePair("email", prefs.getemail()));
                        parameters.add(new BasicNameValuePair("clients", ""));
                        parameters.add(new BasicNameValuePair("notes", ""));
                        parameters.add(new BasicNameValuePair("todos", ""));
                        parameters.add(new BasicNameValuePair("appointments", ""));
                        parameters.add(new BasicNameValuePair("deletelist", strDeleteItemList));
                        parameters.add(new BasicNameValuePair("getall", "0"));
                        parameters.add(new BasicNameValuePair("lastsync", prefs.getLastSyncTime()));
                        parameters.add(new BasicNameValuePair("app", "salonclientdata"));
                        parameters.add(new BasicNameValuePair("key", prefs.getKey()));
                        print("parameters "+parameters.toString());
			            // isDeleteAll is 0 when the number of loaded rows equals the number of
			            // GUIDs collected and 1 otherwise; with 5 rows, all selected and all with
			            // GUIDs, it is 0, and with 2 of 5 selected it is 1.
			            int isDeleteAll=0;
                        if (mDataHolder.getmRow().size() == ClientIdList.size()) {
                            isDeleteAll=0;
                        } else {
                            isDeleteAll=1;
                        }
                        mMainActivity.DeleteClients(parameters, ClientIdList,isDeleteAll);

                    }

                });
                builder.setNegativeButton("no", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                // The lists are built before the check, but the dialog appears only when at least
                // one row was selected; otherwise a toast asks for a selection.
                if (isitemSelect) {
                    builder.show();
                } else {
                    Toast.makeText(mMainActivity, getResources().getString(R.string.select_at_least_one_client), Toast.LENGTH_SHORT).show();
                }
            }
        });



        mMainActivity.mImageViewMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Menu labels double as the values stored in mStringSendType and compared in the
                // row checks.
                final CharSequence[] items = {"Email", "Text Message", "Delete", "Cancel"};
                AlertDialog.Builder builder = new AlertDialog.Builder(mMainActivity, R.style.AppCompatAlertDialogStyle);
                builder.setTitle("Marketing");
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @SuppressLint("SimpleDateFormat")
                    public void onClick(DialogInterface dialog, int item) {
                        if (items[item].equals("Email")) {
                            // Moving to Email from an earlier choice drops the earlier selection,
                            // since the rows it allowed may not qualify for email.
                            if(!mStringSendType.equalsIgnoreCase("")) {
                                for (int i = 0; i < mDataHolder.getmRow().size(); i++) {
                                    mDataHolder.getmRow().get(i).put(TagValues.KEY_IS_SELECTED, "false");
                                }
                                counter = 0;
                                if (mAdapter != null) {
                                    mAdapter.notifyDataSetChanged();
                                }
                                setSendButtonVisibility();
                            }
                            mStringSendType = "Email";

                        } else if (items[item].equals("Text Message")) {
                            // Moving to Text Message from an earlier choice drops the earlier
                            // selection, since the rows it allowed may not qualify for texting.
                            if(!mStringSendType.equalsIgnoreCase("")) {
                                for (int i = 0; i < mDataHolder.getmRow().size(); i++) {
                                    mDataHolder.getmRow().get(i).put(TagValues.KEY_IS_SELECTED, "false");
                                }
                                counter = 0;
                                if (mAdapter != null) {
                                    mAdapter.notifyDataSetChanged();
                                }
                                setSendButtonVisibility();
                            }
                            mStringSendType = "Text Message";
                        } else if (items[item].equals("Delete")) {
                            // Delete only records the type; Cancel records itself and skips the
                            // block below, so selection mode stays as it was.
                            mStringSendType = "Delete";
                        } else if (items[item].equals("Cancel")) {
                            mStringSendType = "Cancel";
                        }
                        // Every choice except Cancel enters checkbox mode with a zero count and no
                        // selection left over.
                        if(!mStringSendType.equalsIgnoreCase("Cancel")){
                            mMainActivity.isCheckboxShowing = true;
                            // The cancel text is not shown while the search box is open, matching
                            // the rule in clickSend and onResume.
                            if (!mMainActivity.searchView.isSearchOpen()) {
                                mMainActivity.mTextViewCancel.setVisibility(View.VISIBLE);
                            }
                            for (int i = 0; i < mDataHolder.getmRow().size(); i++) {
                                mDataHolder.getmRow().get(i).put(TagValues.KEY_IS_SELECTED, "false");
                            }
                            counter = 0;
                            isCheckboxShow = true;
                            if (mAdapter != null) {
                                mAdapter.notifyDataSetChanged();
                            }
                            setSendButtonVisibility();
                        }
                        dialog.dismiss();
                    }

                });
                builder.show();

            }
        });


        // Sends or deletes the selected rows according to mStringSendType; the first pass over
        // mDataHolder collects addresses and numbers, and the branches below act on what it found.
        mTextViewBdaySend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<String> EmailList = new ArrayList<String>(); //Email ArrayList
                strContacts = "";
                strEmailIds = "";
                strHomeContacts = "";
                totalSelectedCount = 0;
                countsms=0;
                for (int i = 0; i < mDataHolder.getmRow().size(); i++) {
                    if (mDataHolder.getmRow().get(i).get(TagValues.KEY_IS_SELECTED) != null && mDataHolder.getmRow().get(i).get(TagValues.KEY_IS_SELECTED).equalsIgnoreCase("true")) {
                        // Counted for every selected row, whether or not it has a usable address
                        // or number.
                        totalSelectedCount = totalSelectedCount + 1;

                        // An address is used only when non-empty, accepted by isEmailValid and
                        // backed by use-my-email "1"; a valid address without consent is recorded
                        // for the alert instead.
                        if (mDataHolder.getmRow().get(i).get(TagValues.KEY_EMAIL) != null && !mDataHolder.getmRow().get(i).get(TagValues.KEY_EMAIL).equalsIgnoreCase("")) {
                            if(mMainActivity.isEmailValid(mDataHolder.getmRow().get(i).get(TagValues.KEY_EMAIL))){
                                if (mDataHolder.getmRow().get(i).get(TagValues.KEY_USE_MY_EMAIL) != null && !mDataHolder.getmRow().get(i).get(TagValues.KEY_USE_MY_EMAIL).equalsIgnoreCase("null") && mDataHolder.getmRow().get(i).get(TagValues.KEY_USE_MY_EMAIL).equalsIgnoreCase("1")) {
                                    EmailList.add(mDataHolder.getmRow().get(i).get(TagValues.KEY_EMAIL));
                                    strEmailIds = strEmailIds + mDataHolder.getmRow().get(i).get(TagValues.KEY_EMAIL) + ",";
                                } else {
                                    mListIsUseMyEmail.add(String.valueOf(i));
                                }
                            }
                        }

                        // The home phone is considered only when the cell phone is no valid number,
                        // as the row check does.
                        if (mMainActivity.isValidMobile(mDataHolder.getmRow().get(i).get(TagValues.KEY_CELLPHONE))) {
                            if (mMainActivity.isValidMobile(mDataHolder.getmRow().get(i).get(TagValues.KEY_CELLPHONE))) {
                                // A valid cell number joins strContacts only with use-my-phone
                                // "1", and countsms grows by one per number added.
                                if (mDataHolder.getmRow().get(i).get(TagValues.KEY_USE_MY_PHONE) != null && !mDataHolder.getmRow().get(i).get(TagValues.KEY_USE_MY_PHONE).equalsIgnoreCase("null") && mDataHolder.getmRow().get(i).get(TagValues.KEY_USE_MY_PHONE).equalsIgnoreCase("1")){
                                    strContacts = strContacts + mDataHolder.getmRow().get(i).get(TagValues.KEY_CELLPHONE) + ",";
                                    countsms = countsms+1;
                                }else {
                                    mListIsUseMyPhone.add(String.valueOf(i));
                                }
                            }
                        }else if(mDataHolder.getmRow().get(i).get(TagValues.KEY_HOMEPHONE) != null && !mDataHolder.getmRow().get(i).get(TagValues.KEY_HOMEPHONE).equalsIgnoreCase("")){
                            if(mMainActivity.isValidMobile(mDataHolder.getmRow().get(i).get(TagValues.KEY_HOMEPHONE))){
                                if (mDataHolder.getmRow().get(i).get(TagValues.KEY_USE_MY_PHONE) != null && !mDataHolder.getmRow().get(i).get(TagValues.KEY_USE_MY_PHONE).equalsIgnoreCase("null") && mDataHolder.getmRow().get(i).get(TagValues.KEY_USE_MY_PHONE).equalsIgnoreCase("1")){

                                    strContacts = strContacts + mDataHolder.getmRow().get(i).get(TagValues.KEY_HOMEPHONE) + ",";
                                    countsms = countsms + 1;
                                }else {
                                    mListIsUseMyPhone.add(String.valueOf(i));
                                }
                            }
                        }
                    }
                }

                if (mStringSendType.equals("Email")) {

                    if (!strEmailIds.equalsIgnoreCase("")){
                        strEmailIds = strEmailIds.substring(0, strEmailIds.length() - 1);
                        // With the plan index empty or "1" the device's share chooser opens a
                        // plain-text email; any other value opens FragmentDailogMailSend with the
                        // joined addresses under "mail_ids".
                        if (prefs.getPlanIndex().equalsIgnoreCase("") || prefs.getPlanIndex().equalsIgnoreCase("1")) {
                            Intent i = new Intent(android.content.Intent.ACTION_SEND);
                            i.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{""});
                            i.putExtra(Intent.EXTRA_CC, new String[]{""});
                            // The addresses go in BCC, so each recipient's mail app hides the
                            // other recipients, while To and CC each hold a single empty string.
                            i.putExtra(Intent.EXTRA_BCC, EmailList.toArray(new String[EmailList.size()]));
                            i.putExtra(Intent.EXTRA_SUBJECT, "My subject");
                            i.setType("text/plain");
                            i.putExtra(Intent.EXTRA_TEXT, "My message body.");
                            startActivity(i);
                        } else {
                            FragmentDailogMailSend mFragmentDailog = new FragmentDailogMailSend();
                            mFragmentDailog.init(mMainActivity, null);
                            Bundle bundle = new Bundle();
                            bundle.putString("mail_ids", strEmailIds);
                            mFragmentDailog.setArguments(bundle);
                            if (!mFragmentDailog.isVisible())
                                mFragmentDailog.show(mMainActivity.getSupportFragmentManager(), "Mail");
                        }
                    }else {
                        // Nothing to send: if some selected rows lacked consent the alert asks to
                        // enable use-my-email, otherwise it says no address was found.
                        if(mListIsUseMyEmail.size()>0){
                            Util.openAlertDialog(mMainActivity, "", getResources().getString(R.string.enable_use_my_email), true);
                        }else {
                            Util.openAlertDialog(mMainActivity, "", getResources().getString(R.string.email_id_not_found), true);

                        }}
                } else if (mStringSendType.equals("Text Message")) {
                    if (!strContacts.equalsIgnoreCase("")){
                        // Cuts the trailing comma from the joined numbers before they are used.
                        strContacts = strContacts.substring(0, strContacts.length() - 1);

                        // When the remaining SMS count is 0, the device's SMS app is opened with
                        // all numbers, capped at 100; otherwise FragmentDailogMsgSend gets the
                        // joined numbers under "numbers".
                        if (prefs.getSmsRemainCount() == 0) {

                            // With 101 numbers collected the toast shows and the handler returns,
                            // so nothing is opened.
                            if (countsms > 100) {
                                Toast.makeText(mMainActivity, "you can send messages maximum 100 contacts", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // The numbers follow the smsto: scheme, comma-joined as built above,
                            // and the body starts empty.
                            Uri uri = Uri.parse("smsto:" + strContacts);
                            Intent it = new Intent(Intent.ACTION_SENDTO, uri);
                            it.putExtra("sms_body", "");
                            startActivity(it);
                        } else {

                            FragmentDailogMsgSend mFragmentDailog = new FragmentDailogMsgSend();
                            mFragmentDailog.init(mMainActivity, null);
                            Bundle bundle = new Bundle();
                            bundle.putString("numbers", strContacts);
                            mFragmentDailog.setArguments(bundle);
                            if (!mFragmentDailog.isVisible())
                                mFragmentDailog.show(mMainActivity.getSupportFragmentManager(), "Messages");
                        }
                    }else {
                        // The skipped-number list is cleared after either alert so the next send
                        // starts counting afresh.
                        if(mListIsUseMyPhone.size()>0){
                            mListIsUseMyPhone.clear();
                            Util.openAlertDialog(mMainActivity, "", getResources().getString(R.string.enable_use_my_phone), true);
                        }else {
                            mListIsUseMyPhone.clear();
                            Util.openAlertDialog(mMainActivity, "", getResources().getString(R.string.contacts_not_found), true);
                        }
                    }
                }else if(mStringSendType.equals("Delete")){
                    // Same collection and confirmation as the delete button wired earlier in
                    // clickSend, reached through the send button when the menu chose Delete.
                    ArrayList<String> ClientIdList = new ArrayList<String>();
                    strDeleteItemList = "";
                    boolean isitemSelect = false;
                    for (int i = 0; i < mDataHolder.getmRow().size(); i++) {
                        if (mDataHolder.getmRow().get(i).get(TagValues.KEY_IS_SELECTED) != null  && mDataHolder.getmRow().get(i).get(TagValues.KEY_IS_SELECTED).equalsIgnoreCase("true")) {
                            if (mDataHolder.getmRow().get(i).get(TagValues.KEY_GUID) != null && !mDataHolder.getmRow().get(i).get(TagValues.KEY_GUID).equalsIgnoreCase("")) {
                                ClientIdList.add(mDataHolder.getmRow().get(i).get(TagValues.KEY_GUID));
                            }
                            isitemSelect = true;
                            if(strDeleteItemList.equalsIgnoreCase("")){
                                strDeleteItemList = "c"+mDataHolder.getmRow().get(i).get(TagValues.KEY_GUID);
                            }else {
                                strDeleteItemList = strDeleteItemList+",c"+mDataHolder.getmRow().get(i).get(TagValues.KEY_GUID);
                            }

                        }
                    }

                    AlertDialog.Builder builder = new AlertDialog.Builder(mMainActivity, R.style.AppCompatAlertDialogStyle);
                    builder.setTitle("Delete");
                    builder.setCancelable(false);
                    builder.setMessage(getResources().getString(R.string.delete_clients));
                    builder.setPositiveButton("yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                            List<NameValuePair> parameters = new ArrayList<NameValuePair>();
                            parameters.add(new BasicNameValuePair("email", prefs.getemail()));
                            parameters.add(new BasicNameValuePair("clients", ""));
                            parameters.add(new BasicNameValuePair("notes", ""));
                            parameters.add(new BasicNameValuePair("todos", ""));
                            parameters.add(new BasicNameValuePair("appointments", ""));
                            parameters.add(new BasicNameValuePair("deletelist", strDeleteItemList));
                            parameters.add(new BasicNameValuePair("getall", "0"));
                            parameters.add(new BasicNameValuePair("lastsync", prefs.getLastSyncTime()));
                            parameters.add(new BasicNameValuePair("app", "salonclientdata"));
                            parameters.add(new BasicNameValuePair("key", prefs.getKey()));
                            print("parameters "+parameters.toString());
                            int isDeleteAll=0;
                            if (mDataHolder.getmRow().size() == ClientIdList.size()) {
                                isDeleteAll=0;
                            } else {
                                isDeleteAll=1;
                            }
                            mMainActivity.DeleteClients(parameters, ClientIdList,isDeleteAll);

                        }

                    });
                    builder.setNegativeButton("no", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    if (isitemSelect) {
                        builder.show();
                    } else {
                        Toast.makeText(mMainActivity, getResources().getString(R.string.select_at_least_one_client), Toast.LENGTH_SHORT).show();
                    }
                }
            }

        });
        // When the activity reports that the all-client refresh finished, the spinner stops and
        // the activity's mRefreshClientStatus, if set, gets onAddClient; the status and counts
        // passed in are not used.
        mMainActivity.RefreshAllClient(new RefreshAllClient() {
            @Override
            public void onRefreshAllClient(String status, int totalClients, int totalNotes) {
                swipeContainer.setRefreshing(false);
                if(mMainActivity.mRefreshClientStatus!=null){
                    mMainActivity.mRefreshClientStatus.onAddClient();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs only while IsDestroy is false, which holds from the first inflate until the
        // first onPause or onStop.
        if(!IsDestroy){

            // Restores the cancel text's visibility from selection mode and the search state,
            // since the activity's toolbar may have changed while away.
            if(isCheckboxShow && !mMainActivity.searchView.isSearchOpen()){
                mMainActivity.mTextViewCancel.setVisibility(View.VISIBLE);
            } else {
                mMainActivity.mTextViewCancel.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Copies the first row of dataHolder into a clientsData; each setter runs only for a non-null
     * column, so missing columns keep the object's defaults. It throws IndexOutOfBoundsException
     * if the holder has no rows.
     */
    public SynchData.clientsData getClientsDetailFromDataholder(DataHolder dataHolder) {
        SynchData.clientsData local_clientsData = new SynchData.clientsData();

        if ( dataHolder.getmRow().get(0).get(TagValues.KEY_GUID) != null) {
            local_clientsData.setGuid(dataHolder.getmRow().get(0).get(TagValues.KEY_GUID));
        }
        if ( dataHolder.getmRow().get(0).get(TagValues.KEY_ADDRESS) != null) {
            local_clientsData.setAddress(dataHolder.getmRow().get(0).get(TagValues.KEY_ADDRESS));
        }
        if ( dataHolder.getmRow().get(0).get(TagValues.KEY_ADDRESS2) != null) {
            local_clientsData.setAddress2(dataHolder.getmRow().get(0).get(TagValues.KEY_ADDRESS2));
        }
        if ( dataHolder.getmRow().get(0).get(TagValues.KEY_CELLPHONE) != null) {
            local_clientsData.setCellphone(dataHolder.getmRow().get(0).get(TagValues.KEY_CELLPHONE));
        }
        if ( dataHolder.getmRow().get(0).get(TagValues.KEY_HOMEPHONE) != null) {
            local_clientsData.setHomephone(dataHolder.getmRow().get(0).get(TagValues.KEY_HOMEPHONE));
        }
        if ( dataHolder.getmRow().get(0).get(TagValues.KEY_CITY) != null) {
            local_clientsData.setCity(dataHolder.getmRow().get(0).get(TagValues.KEY_CITY));
        }
        if ( dataHolder.getmRow().get(0).get(TagValues.KEY_STATE) != null) {
            local_clientsData.setState(dataHolder.getmRow().get(0).get(TagValues.KEY_STATE));
        }
        if ( dataHolder.getmRow().get(0).get(TagValues.KEY_EMAIL) != null) {
            local_clientsData.setEmail(dataHolder.getmRow().get(0).get(TagValues.KEY_EMAIL));
        }
        if ( dataHolder.getmRow().get(0).get(TagValues.KEY_FIRST_NAME) != null) {
            local_clientsData.setFirstname(dataHolder.getmRow().get(0).get(TagValues.KEY_FIRST_NAME));
        }
        if ( dataHolder.getmRow().get(0).get(TagValues.KEY_LAST_NAME) != null) {
            local_clientsData.setLastname(dataHolder.getmRow().get(0).get(TagValues.KEY_LAST_NAME));
        }
        if ( dataHolder.getmRow().get(0).get(TagValues.KEY_WORKPHONE) != null) {
            local_clientsData.setWorkphone(dataHolder.getmRow().get(0).get(TagValues.KEY_WORKPHONE));
        }
        if ( dataHolder.getmRow().get(0).get(TagValues.KEY_WORKEMAIL) != null) {
            local_clientsData.setWorkemail(dataHolder.getmRow().get(0).get(TagValues.KEY_WORKEMAIL));
        }
        if ( dataHolder.getmRow().get(0).get(TagValues.KEY_TIMESTAMP) != null) {
            local_clientsData.setTimestamp(dataHolder.getmRow().get(0).get(TagValues.KEY_TIMESTAMP));
        }
        if ( dataHolder.getmRow().get(0).get(TagValues.KEY_THEKEY) != null) {
            local_clientsData.setThekey(dataHolder.getmRow().get(0).get(TagValues.KEY_THEKEY));
        }
        if ( dataHolder.getmRow().get(0).get(TagValues.KEY_B_TIMESTAMP) != null) {
            local_clientsData.setBirthday(dataHolder.getmRow().get(0).get(TagValues.KEY_B_TIMESTAMP));
        }
        if ( dataHolder.getmRow().get(0).get(TagValues.KEY_B_DATE) != null) {
            local_clientsData.setBirthdayday(dataHolder.getmRow().get(0).get(TagValues.KEY_B_DATE));
        }
        if ( dataHolder.getmRow().get(0).get(TagValues.KEY_B_MONTH) != null) {
            local_clientsData.setBirthdaymonth(dataHolder.getmRow().get(0).get(TagValues.KEY_B_MONTH));
        }
        if ( dataHolder.getmRow().get(0).get(TagValues.KEY_B_YEAR) != null) {
            local_clientsData.setBirthdayyear(dataHolder.getmRow().get(0).get(TagValues.KEY_B_YEAR));
        }
        if ( dataHolder.getmRow().get(0).get(TagValues.KEY_ZIP) != null) {
            local_clientsData.setZip(dataHolder.getmRow().get(0).get(TagValues.KEY_ZIP));
        }
        // The zip column fills both the zip and the zipcode fields.
        if ( dataHolder.getmRow().get(0).get(TagValues.KEY_ZIP) != null) {
            local_clientsData.setZipcode(dataHolder.getmRow().get(0).get(TagValues.KEY_ZIP));
        }
        if ( dataHolder.getmRow().get(0).get(TagValues.KEY_SEASONAL) != null) {
            local_clientsData.setSeasonal(dataHolder.getmRow().get(0).get(TagValues.KEY_SEASONAL));
        }
        if ( dataHolder.getmRow().get(0).get(TagValues.KEY_LOCAL_PROFILE_IMAGE) != null) {
            local_clientsData.setLocalProfileimageurl(dataHolder.getmRow().get(0).get(TagValues.KEY_LOCAL_PROFILE_IMAGE));
        }
        if ( dataHolder.getmRow().get(0).get(TagValues.KEY_FULL_NAME) != null) {
            local_clientsData.setIsEmailSent(dataHolder.getmRow().get(0).get(TagValues.KEY_FULL_NAME));
        }
        if ( dataHolder.getmRow().get(0).get(TagValues.KEY_USE_MY_EMAIL) != null) {
            local_clientsData.setUse_my_email(dataHolder.getmRow().get(0).get(TagValues.KEY_USE_MY_EMAIL));
        }
        if ( dataHolder.getmRow().get(0).get(TagValues.KEY_EMAIL_AGREEMENT_DATE) != null) {
            local_clientsData.setEmail_agreement_date(dataHolder.getmRow().get(0).get(TagValues.KEY_EMAIL_AGREEMENT_DATE));
        }
        if ( dataHolder.getmRow().get(0).get(TagValues.KEY_USE_MY_PHONE) != null) {
            local_clientsData.setUse_my_phone(dataHolder.getmRow().get(0).get(TagValues.KEY_USE_MY_PHONE));
        }
        if ( dataHolder.getmRow().get(0).get(TagValues.KEY_PHONE_AGREEMENT_DATE) != null) {
            local_clientsData.setPhone_agreement_date(dataHolder.getmRow().get(0).get(TagValues.KEY_PHONE_AGREEMENT_DATE));
        }

        // Only the text "true", in any case, counts as synced; null or anything else sets false.
        if ( dataHolder.getmRow().get(0).get(TagValues.KEY_IS_PROFILE_PHOTO_SYNC) != null && dataHolder.getmRow().get(0).get(TagValues.KEY_IS_PROFILE_PHOTO_SYNC).equalsIgnoreCase("true")) {
            local_clientsData.setIsProfilePhotoSync(true);
        } else {
            local_clientsData.setIsProfilePhotoSync(false);
        }

        if ( dataHolder.getmRow().get(0).get(TagValues.KEY_PROFILE_IMAGE) != null) {
            local_clientsData.setProfileimageurl(dataHolder.getmRow().get(0).get(TagValues.KEY_PROFILE_IMAGE));
        }

        // The date shown is the last-updated time, else the creation timestamp, both stored in
        // seconds and multiplied by 1000 before formatting as MM/dd/yy; with neither it is " - ".
        // A non-numeric value makes Long.parseLong throw NumberFormatException.
        if (dataHolder.getmRow().get(0).get(TagValues.KEY_LAST_UPDATED) != null && !dataHolder.getmRow().get(0).get(TagValues.KEY_LAST_UPDATED).equalsIgnoreCase("")) {
            local_clientsData.setDate(convertMilliSecToDate(Long.parseLong(dataHolder.getmRow().get(0).get(TagValues.KEY_LAST_UPDATED)) * 1000));
        } else {
            if (dataHolder.getmRow().get(0).get(TagValues.KEY_TIMESTAMP) != null && !dataHolder.getmRow().get(0).get(TagValues.KEY_TIMESTAMP).equalsIgnoreCase("")) {
                local_clientsData.setDate(convertMilliSecToDate(Long.parseLong(dataHolder.getmRow().get(0).get(TagValues.KEY_TIMESTAMP)) * 1000));
            }
            else {
                local_clientsData.setDate(" - ");
            }

        }

        return local_clientsData;
    }

    /**
     * Keeps the bottom action bar, add button, button label and title in step with counter; it is
     * called after every change to the selection and after each load.
     */
    public void setSendButtonVisibility() {
        if (counter > 0) {
            if (mLayoutBottom.getVisibility() == View.GONE) {
                // Visibility is set to VISIBLE when the slide starts, so the bar is drawn as it
                // moves up to translation 0.
                mLayoutBottom.animate()
                        .translationYBy(120)
                        .translationY(0).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        mLayoutBottom.setVisibility(View.VISIBLE);
                    }
                });
            }
            // The add-client button hides while rows are selected.
            if (mImageViewNewClient.getVisibility() == View.VISIBLE) {
                mImageViewNewClient.setVisibility(View.GONE);
            }
        } else {

            if (mLayoutBottom.getVisibility() == View.VISIBLE) {
                // The bar moves down to translation 120 and only becomes GONE when the animation
                // ends, so the slide stays visible.
                mLayoutBottom.animate()
                        .translationYBy(0)
                        .translationY(120).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        mLayoutBottom.setVisibility(View.GONE);
                    }
                });
            }
            // The add-client button comes back once nothing is selected.
            if (mImageViewNewClient.getVisibility() == View.GONE) {
                mImageViewNewClient.setVisibility(View.VISIBLE);
            }

        }

        if (counter > 0) {
            // With 3 rows selected the label reads "Selected Contacts (3)".
            mTextViewBdaySend.setText("Selected Contacts"+" ("+counter+")");
        } else {
            mTextViewBdaySend.setText("Selected Contacts");
        }

        // The title is changed only when a fragment tagged "FragmentTabClients" is found and
        // visible, so a hidden instance does not overwrite another screen's title.
        FragmentTabClients fragmentTabClients = (FragmentTabClients) mMainActivity.getSupportFragmentManager().findFragmentByTag("FragmentTabClients");
        if (fragmentTabClients!= null && fragmentTabClients.isVisible()) {
            mMainActivity.mRelativeLayoutSearch.setVisibility(View.VISIBLE);
            if(counter>0){
                mMainActivity.mTextViewTitle.setText("My Client ("+counter+")");
            }
            else {
                mMainActivity.mTextViewTitle.setText("My Client");
            }
        }
    }

    /**
     * Adapter over the loaded rows: it indexes sections by each row's visit date, filters by name
     * and binds each row's name, last visit, avatar and checkbox; a new one is built for every
     * load.
     */
    private class ContactBaseAdapter extends SearchablePinnedHeaderListViewAdapter<LinkedHashMap<String, String>> {

        /**
         * The rows this adapter was built with; getOriginalList hands these to the base adapter
         * for filtering.
         */
        DataHolder mDataHolderOrignal;
        private final int CONTACT_PHOTO_IMAGE_SIZE;
        private final int[] PHOTO_TEXT_BACKGROUND_COLORS;
        private final AsyncTaskThreadPool mAsyncTaskThreadPool = new AsyncTaskThreadPool(1, 2, 10);


        public ContactBaseAdapter(DataHolder mDataHolderOBJ) {
            mDataHolderOrignal = mDataHolderOBJ;
            // The section indexer is built from the rows as they stand at construction, so a
            // reload needs a new adapter for the headers to match.
            setData();

            // Colors for letter avatars, picked by list position in getView.
            PHOTO_TEXT_BACKGROUND_COLORS = getResources().getIntArray(R.array.contacts_text_background_colors);
            CONTACT_PHOTO_IMAGE_SIZE = getResources().getDimensionPixelSize(R.dimen.list_item__contact_imageview_size);

        }

        @Override
        public CharSequence getSectionTitle(int sectionIndex) {
            // The sections come from the StringArrayAlphabetIndexer set in setData, so each is an
            // AlphaBetSection and its name is the date string.
            StringArrayAlphabetIndexer.AlphaBetSection section = (StringArrayAlphabetIndexer.AlphaBetSection) getSections()[sectionIndex];
            return section.getName();
        }

        public void setData() {
            String[] contactNames = generateContactNames();
            setSectionIndexer(new StringArrayAlphabetIndexer(contactNames, true, true));

        }

        @Override
        public ArrayList<LinkedHashMap<String, String>> getOriginalList() {
            return mDataHolderOrignal.getmRow();
        }

        // Section titles are the last-visit dates of the rows.
        @SuppressLint("SimpleDateFormat")
        private String[] generateContactNames() {

            // One title per row, in row order, following the same rule as getView: last-updated
            // seconds, else timestamp seconds, times 1000 and formatted, else " - ".
            List<String> contactNames = new ArrayList<String>();

            // A holder with no row list yields an empty array rather than failing.
            if(mDataHolderOrignal.getmRow() != null){
                for (int i = 0; i < mDataHolderOrignal.getmRow().size(); i++) {
                    String strlastusedDate;
                    if (mDataHolderOrignal.getmRow().get(i).get(TagValues.KEY_LAST_UPDATED) != null && !mDataHolderOrignal.getmRow().get(i).get(TagValues.KEY_LAST_UPDATED).equalsIgnoreCase("")) {
                        long timestamp=Long.parseLong(mDataHolderOrignal.getmRow().get(i).get(TagValues.KEY_LAST_UPDATED).toString())*1000;
                        strlastusedDate=convertMilliSecToDate(timestamp);
                    } else {
                        long timestamp=0;
                        if (mDataHolderOrignal.getmRow().get(i).get(TagValues.KEY_TIMESTAMP) != null && !mDataHolderOrignal.getmRow().get(i).get(TagValues.KEY_TIMESTAMP).equalsIgnoreCase("")) {
                            timestamp=Long.parseLong(mDataHolderOrignal.getmRow().get(i).get(TagValues.KEY_TIMESTAMP).toString())*1000;
                            strlastusedDate=convertMilliSecToDate(timestamp);
                        }
                        else {
                            strlastusedDate=" - ";
                        }
                    }

                    contactNames.add(strlastusedDate);
                }
            }

            return contactNames.toArray(new String[contactNames.size()]);

        }

        @Override
        public boolean doFilter(LinkedHashMap<String, String> item, CharSequence constraint) {

            // An empty or null query matches every row.
            if (TextUtils.isEmpty(constraint)) {
                return true;
            }


            // Matches the query as a substring of first and last name joined by a space, ignoring
            // case in the device locale; "ann s" matches first name Ann with last name Smith.
            String filterableString = item.get(TagValues.KEY_FIRST_NAME) +" "+ item.get(TagValues.KEY_LAST_NAME);

            if (TextUtils.isEmpty(filterableString)) {
                return false;
            }

            if (filterableString.toLowerCase(Locale.getDefault()).contains(constraint.toString().toLowerCase(Locale.getDefault()))) {
                return true;
            }

            return false;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            final ViewHolder holder;

            // Inflates and looks up the row views only for a new row; recycled rows reuse the
            // holder stored in the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.row_item_contact, parent, false);

                holder.friendProfileCircularContactView = (CircularContactView) convertView.findViewById(R.id.listview_item__friendPhotoImageView);
                holder.friendProfileCircularContactView.getTextView().setTextColor(Color.WHITE);

                holder.friendName = (TextView) convertView.findViewById(R.id.listview_item__friendNameTextView);
                holder.friendLastVisit = (TextView) convertView.findViewById(R.id.raw_clients_lastvisit);

                holder.headerView = (TextView) convertView.findViewById(R.id.header_text);

                holder.mCheckBoxContact = (CheckBox) convertView.findViewById(R.id.import_contact_checkbox);
                holder.mRelativeLayoutCheck = (RelativeLayout) convertView.findViewById(R.id.import_contact_rk_checkbox);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.headerView.setTextSize(8);
            LinkedHashMap<String, String> item = getItem(position);

            // The display name is the first name, then a space and the last name when present; a
            // blank result falls back to email, then cell phone, then home phone, then the Unknown
            // string.
            String itemName = item.get(TagValues.KEY_FIRST_NAME) != null ? item.get(TagValues.KEY_FIRST_NAME) : "";
            itemName = item.get(TagValues.KEY_LAST_NAME) != null ? itemName +" "+ item.get(TagValues.KEY_LAST_NAME) : itemName;

            if (itemName.trim().equalsIgnoreCase("")) {
                if (item.get(TagValues.KEY_EMAIL) != null && !item.get(TagValues.KEY_EMAIL).equalsIgnoreCase("")) {
                    holder.friendName.setText(item.get(TagValues.KEY_EMAIL).toString());
                }else if (item.get(TagValues.KEY_CELLPHONE) != null && !item.get(TagValues.KEY_CELLPHONE).equalsIgnoreCase("")) {
                    holder.friendName.setText(item.get(TagValues.KEY_CELLPHONE).toString());
                }else if (item.get(TagValues.KEY_HOMEPHONE) != null && !item.get(TagValues.KEY_HOMEPHONE).equalsIgnoreCase("")) {
                    holder.friendName.setText(item.get(TagValues.KEY_HOMEPHONE).toString());
                }else {
                    holder.friendName.setText(getResources().getString(R.string.Unknown));
                }
            } else {
                holder.friendName.setText(itemName);
            }


            String strlastusedDate;
            // Same date rule as the section titles, so a row's label matches its header.
            if (item.get(TagValues.KEY_LAST_UPDATED) != null && !item.get(TagValues.KEY_LAST_UPDATED).equalsIgnoreCase("")) {
                long timestamp=Long.parseLong(item.get(TagValues.KEY_LAST_UPDATED).toString())*1000;
                strlastusedDate=convertMilliSecToDate(timestamp);
            } else {
                long timestamp=0;
                if (item.get(TagValues.KEY_TIMESTAMP) != null && !item.get(TagValues.KEY_TIMESTAMP).equalsIgnoreCase("")) {
                    timestamp=Long.parseLong(item.get(TagValues.KEY_TIMESTAMP).toString())*1000;
                    strlastusedDate=convertMilliSecToDate(timestamp);
                }
                else {
                    strlastusedDate=" - ";
                }

            }

            holder.friendLastVisit.setText("Last visit : "+strlastusedDate);

            // A photo is loaded when either a local file path or a remote image value is
            // non-empty; otherwise a letter or default avatar is drawn.
            if ((item.get(TagValues.KEY_LOCAL_PROFILE_IMAGE) != null && !item.get(TagValues.KEY_LOCAL_PROFILE_IMAGE).equalsIgnoreCase("")) || (item.get(TagValues.KEY_PROFILE_IMAGE) != null && !item.get(TagValues.KEY_PROFILE_IMAGE).equalsIgnoreCase(""))) {

                Target target = new Target() {
                    @Override
                    public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
                        // Each callback checks isAdded first, since the load can finish after the
                        // fragment is detached, when getResources would throw.
                        if(FragmentTabClients.this.isAdded()){
                            holder.friendProfileCircularContactView.setImageBitmap(bitmap);
                        }
                    }

                    @Override
                    public void onBitmapFailed(Drawable errorDrawable) {
                        if(isAdded()){
                            holder.friendProfileCircularContactView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.person1));
                        }
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                        if(isAdded()){
                            holder.friendProfileCircularContactView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.person1));
                        }
                    }
                };
                // Keeps a strong reference so Picasso does not drop the target.
                holder.friendProfileCircularContactView.setTag(target);

                // The local file wins over the remote image; both are resized to 40 by 40 pixels
                // and center-cropped.
                if (item.get(TagValues.KEY_LOCAL_PROFILE_IMAGE) != null && !item.get(TagValues.KEY_LOCAL_PROFILE_IMAGE).equalsIgnoreCase("")) {
                    mPicasso.load(new File(item.get(TagValues.KEY_LOCAL_PROFILE_IMAGE))).resize(40, 40).
                            centerCrop().into(target);
                }else {
                    mPicasso.load(item.get(TagValues.KEY_PROFILE_IMAGE)).resize(40, 40).
                            centerCrop().into(target);
                }
            } else {

                // Colors cycle by position; with 5 colors, position 7 uses index 2.
                final int backgroundColorToUse = PHOTO_TEXT_BACKGROUND_COLORS[position % PHOTO_TEXT_BACKGROUND_COLORS.length];
                if (TextUtils.isEmpty(itemName)) {
                    holder.friendProfileCircularContactView.setImageResource(R.drawable.person1, backgroundColorToUse);
                } else {
                    String strFirstCharacter = "";
                    if (!TextUtils.isEmpty(itemName)) {
                        strFirstCharacter = itemName.substring(0, 1).toUpperCase(Locale.getDefault());
                    }

                    holder.friendProfileCircularContactView.setTextAndBackgroundColor(strFirstCharacter, backgroundColorToUse);
                }
            }

            // Section headers are hidden while the search view is shown, because filtered rows no
            // longer form the date groups.
            if (mMainActivity.isSearchViewShown) {
                setHeaderViewVisible(false);
            } else {
                setHeaderViewVisible(true);
            }
            bindSectionHeader(holder.headerView, null, position);

            // Checkboxes appear only in selection mode; their state still comes from the row flag
            // below.
            if(isCheckboxShow){
                holder.mCheckBoxContact.setVisibility(View.VISIBLE);
            }else {
                holder.mCheckBoxContact.setVisibility(View.GONE);
            }

            // The position is stored in the tag and read back in the click handler to find the
            // row, since the holder outlives any single position.
            holder.mCheckBoxContact.setTag(position);
            holder.mCheckBoxContact.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checking runs the same tests as a row tap in selection mode, but a refused
                    // row also has its box unchecked again so the box matches the row flag.
                    if (holder.mCheckBoxContact.isChecked()) {
                        if (mStringSendType.equalsIgnoreCase("Email")) {
                                if (getItem(Integer.parseInt(v.getTag().toString())).get(TagValues.KEY_USE_MY_EMAIL) != null && getItem(Integer.parseInt(v.getTag().toString())).get(TagValues.KEY_USE_MY_EMAIL).equalsIgnoreCase("1")) {
                                    counter ++;
                                    getItem(Integer.parseInt(v.getTag().toString())).put(TagValues.KEY_IS_SELECTED, "true");

                                }else {
                                    if (TextUtils.isEmpty(getItem(Integer.parseInt(v.getTag().toString())).get(TagValues.KEY_EMAIL))) {
                                        holder.mCheckBoxContact.setChecked(false);
                                        Util.openAlertDialog(mMainActivity, "", getResources().getString(R.string.str_validation_blank_email), true);
                                    } else {
                                        holder.mCheckBoxContact.setChecked(false);
                                        Util.openAlertDialog(mMainActivity, "", getResources().getString(R.string.enable_use_my_email), true);
                                    }
                                }
                            } else if (mStringSendType.equalsIgnoreCase("Text Message")) {
                                if (mMainActivity.isValidMobile(getItem(Integer.parseInt(v.getTag().toString())).get(TagValues.KEY_CELLPHONE))) {
                                    if (getItem(Integer.parseInt(v.getTag().toString())).get(TagValues.KEY_USE_MY_PHONE) != null && getItem(Integer.parseInt(v.getTag().toString())).get(TagValues.KEY_USE_MY_PHONE).equalsIgnoreCase("1")) {
                                        counter ++;
                                        getItem(Integer.parseInt(v.getTag().toString())).put(TagValues.KEY_IS_SELECTED, "true");
                                    }else {
                                        holder.mCheckBoxContact.setChecked(false);
                                        Util.openAlertDialog(mMainActivity, "", getResources().getString(R.string.enable_use_my_phone), true);
                                    }
                                }else if(mMainActivity.isValidMobile(getItem(Integer.parseInt(v.getTag().toString())).get(TagValues.KEY_HOMEPHONE))){
                                    if (getItem(Integer.parseInt(v.getTag().toString())).get(TagValues.KEY_USE_MY_PHONE) != null && getItem(Integer.parseInt(v.getTag().toString())).get(TagValues.KEY_USE_MY_PHONE).equalsIgnoreCase("1")) {
                                        counter ++;
                                        getItem(Integer.parseInt(v.getTag().toString())).put(TagValues.KEY_IS_SELECTED, "true");
                                    }else {
                                        holder.mCheckBoxContact.setChecked(false);
                                        Util.openAlertDialog(mMainActivity, "", getResources().getString(R.string.enable_use_my_phone), true);
                                    }

                                }else {
                                    holder.mCheckBoxContact.setChecked(false);
                                    Util.openAlertDialog(mMainActivity, "", getResources().getString(R.string.str_validation_mobile_number), true);
                                    Toast.makeText(mMainActivity, getResources().getString(R.string.str_validation_mobile_number), Toast.LENGTH_SHORT).show();
                                }
                            }else {
                                counter ++;
                                getItem(Integer.parseInt(v.getTag().toString())).put(TagValues.KEY_IS_SELECTED, "true");

                            }
                    } else {
                        // Unchecking always takes one off counter and clears the flag.
                        counter--;
                        getItem(Integer.parseInt(v.getTag().toString())).put(TagValues.KEY_IS_SELECTED, "false");
                    }

                    setSendButtonVisibility();

                }
            });

            // The box state is restored from the row flag on every bind; a row without the flag
            // gets "false" written, so every bound row carries one.
            if (item.get(TagValues.KEY_IS_SELECTED) != null && item.get(TagValues.KEY_IS_SELECTED).equalsIgnoreCase("true")) {

                holder.mCheckBoxContact.setChecked(true);

            } else {
                getItem(position).put(TagValues.KEY_IS_SELECTED, "false");
                holder.mCheckBoxContact.setChecked(false);
            }

            return convertView;
        }

    }

    /**
     * Loads the clients in the background and then puts them on screen; each instance can run
     * once, so setAdapterData creates a new one per load.
     */
    public class fetchingDataFromDb extends AsyncTask<Void,Void,Void>{
        private DataHolder mLoaded;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The loading indicator shows until onPostExecute finds rows or learns the sync has
            // finished.
            mIndicatorView.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Runs off the main thread into a holder of its own, which onPostExecute puts in
            // mDataHolder. The LEFT JOIN with GROUP BY thekey gives one row per client, carrying
            // its latest note's last-updated time (MAX) when one exists.
            mLoaded = mDatabaseconectionApi
                    .read("SELECT c."+TagValues.KEY_THEKEY+",c."+TagValues.KEY_GUID+","+TagValues.KEY_FIRST_NAME+","+TagValues.KEY_LAST_NAME+",c."+TagValues.KEY_TIMESTAMP+",MAX(n."+TagValues.KEY_LAST_UPDATED+") AS "+TagValues.KEY_LAST_UPDATED+","+TagValues.KEY_LOCAL_PROFILE_IMAGE+","+TagValues.KEY_CELLPHONE+","+TagValues.KEY_EMAIL+","+TagValues.KEY_PROFILE_IMAGE+","+TagValues.KEY_IS_PROFILE_PHOTO_SYNC+","+TagValues.KEY_FULL_NAME+","+TagValues.KEY_USE_MY_EMAIL+","+TagValues.KEY_EMAIL_AGREEMENT_DATE+","+TagValues.KEY_USE_MY_PHONE+","+TagValues.KEY_PHONE_AGREEMENT_DATE+","+TagValues.KEY_HOMEPHONE+" from "
                            + TagValues.TABLE_CLIENTS+" c LEFT JOIN " +TagValues.TABLE_NOTES+" n ON c."+TagValues.KEY_THEKEY+"=n."+TagValues.KEY_CLIENT_ID
                            + " where c."+TagValues.KEY_KEY + " = '" + sqlEscape(prefs.getKey())+ "' GROUP BY c."+TagValues.KEY_THEKEY+" ORDER BY c."+TagValues.KEY_TIMESTAMP+" and n."+TagValues.KEY_LAST_UPDATED+" DESC");


            // Most recent visit (or creation time) first.
            Collections.sort(mLoaded.getmRow(), new Comparator<LinkedHashMap<String, String>>() {
                @Override
                public int compare(LinkedHashMap<String, String> object1, LinkedHashMap<String, String> object2) {

                    // Times are compared in milliseconds: last-updated seconds times 1000, else
                    // timestamp seconds times 1000, else 0, so rows with neither sort last.
                    long time1 = 0;
                    long timestamp1 =0;
                    if (object1.get(TagValues.KEY_LAST_UPDATED) != null && !object1.get(TagValues.KEY_LAST_UPDATED).equalsIgnoreCase("")) {
                        timestamp1=Long.parseLong(object1.get(TagValues.KEY_LAST_UPDATED))*1000;
                        time1=timestamp1;
                    } else {
                        long timestamp=0;
                        if (object1.get(TagValues.KEY_TIMESTAMP) != null && !object1.get(TagValues.KEY_TIMESTAMP).equalsIgnoreCase("")) {
                            timestamp=Long.parseLong(object1.get(TagValues.KEY_TIMESTAMP));
                            time1=timestamp*1000;
                        }

                    }


                    long time2 = 0;

                    if (object2.get(TagValues.KEY_LAST_UPDATED) != null && !object2.get(TagValues.KEY_LAST_UPDATED).equalsIgnoreCase("")) {

                        timestamp1=Long.parseLong(object2.get(TagValues.KEY_LAST_UPDATED));
                        time2=timestamp1*1000;
                    } else {
                        long timestamp=0;
                        if (object2.get(TagValues.KEY_TIMESTAMP) != null && !object2.get(TagValues.KEY_TIMESTAMP).equalsIgnoreCase("")) {
                            timestamp=Long.parseLong(object2.get(TagValues.KEY_TIMESTAMP));
                            time2=timestamp*1000;
                        }

                    }

                    // Compares time2 with time1, giving newest first; a row last updated at 200
                    // seconds sorts after one created at 300 seconds, since 300000 exceeds 200000.
                    return Long.valueOf(time2+"").compareTo(Long.valueOf(time1+""));
                }
            });
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The new rows replace mDataHolder before the isAdded check, so the handlers see them
            // even if the views are not updated.
            mDataHolder = mLoaded;
            if (!isAdded()) {
                return;
            }
            if(mDataHolder.getmRow().size()>0) {
                mListView.setVisibility(View.VISIBLE);

                // A new adapter is built each load so the section indexer is rebuilt from the new
                // rows.
                mAdapter = new ContactBaseAdapter(mDataHolder);
                mListView.setAdapter(mAdapter);
                mListView.setFastScrollAlwaysVisible(true);
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
                mAdapter.setPinnedHeaderTextSize(8);
                mAdapter.setPinnedHeaderTextColor(getResources().getColor(R.color.white));
                // The pinned header view is inflated and set each load, and the adapter also
                // listens to scrolling to update it.
                View pinnedHeaderView = mInflater.inflate(R.layout.pinned_header_listview_side_header, mListView, false);
                mListView.setPinnedHeaderView(pinnedHeaderView);
                mListView.setOnScrollListener(mAdapter);
            }else {
                mListView.setVisibility(View.GONE);
                mListView.setAdapter(null);
            }
            // Freshly read rows carry no selection flag, so counter is zeroed to match them.
            counter = 0;
            setSendButtonVisibility();
            if (mDataHolder.getmRow().size() > 0 ) {
                mTextViewEmpty.setVisibility(View.GONE);
                mIndicatorView.hide();
            }else {
                // With no rows, the empty text shows only after the activity reports all contacts
                // synced; until then the indicator keeps spinning.
                if(mMainActivity.isSyncAllContacts){
                    mTextViewEmpty.setVisibility(View.VISIBLE);
                    mIndicatorView.hide();
                }else {
                    mIndicatorView.show();
                }

            }
        }
    }

    /**
     * Formats epoch milliseconds as MM/dd/yy in the device's default time zone and locale; a new
     * formatter per call avoids sharing SimpleDateFormat, which is not thread-safe.
     */
    public String convertMilliSecToDate(long milliseconds) {
        DateFormat formatter;
        formatter = new SimpleDateFormat("MM/dd/yy");

        Date date1 = new Date(milliseconds);
        return formatter.format(date1);
    }

    /**
     * Resolves a theme attribute to the resource it points to; an attr of 0 returns 0 with no
     * lookup, and an attribute that holds no resource reference gives resourceId 0.
     */
    public static int getResIdFromAttribute(final Activity activity, final int attr) {
        if (attr == 0)
            return 0;
        final TypedValue typedValue = new TypedValue();
        activity.getTheme().resolveAttribute(attr, typedValue, true);
        return typedValue.resourceId;
    }

    /**
     * Per-row view references kept in each row view's tag by getView.
     */
    private static class ViewHolder {

        TextView friendName,friendLastVisit,headerView;
        public CircularContactView friendProfileCircularContactView;
        CheckBox mCheckBoxContact;
        public AsyncTaskEx<Void, Void, Bitmap> updateTask;
        RelativeLayout mRelativeLayoutCheck;
    }

    // Reformats a dd/MM/yyyy date as dd/MM/yy.
    public String convertDate(String cal) {
        // The input must match dd/MM/yyyy exactly; the output keeps day and month and shortens a
        // four-digit year to its last two digits.
        DateFormat inputFormatter = new SimpleDateFormat("dd/MM/yyyy");
        Date result = null;
        try {
            result = inputFormatter.parse(cal);
        } catch (Exception e) {
            result = null;
        }
        SimpleDateFormat outputFormatter = new SimpleDateFormat("dd/MM/yy");
        String output = outputFormatter.format(result);
        return output;

    }

    @Override
    public void onStop() {
        super.onStop();
        // Marks the fragment stopped so onResume skips the cancel-text update.
        IsDestroy = true;
        print(TAG + "onStop");
    }

    @Override
    public void onPause() {
        super.onPause();
        // Also set on pause, so after any pause onResume leaves the cancel text alone.
        IsDestroy = true;
        print(TAG + "onPause");
    }

    /**
     * The body is empty, so every print call, including the TAG messages, produces no output.
     */
    public void print(String data) {
    }
}
