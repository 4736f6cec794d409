/*
 * Shows the user's stored clients as a searchable list, sectioned by first letter, with a checkbox
 * per row, and sends review-request emails to the checked clients. onCreate opens the local
 * database. On its first call, onCreateView builds the view, wires the activity's search box and
 * this screen's buttons through clickSend, and asks the server for business details. onResume
 * reloads the rows through fetchingDataFromDb, which replaces mDataHolder and builds a new
 * ContactBaseAdapter. Checkbox clicks write KEY_IS_SELECTED into the shared row maps and change
 * counter, which drives the bottom bar; the send and delete handlers later scan those flags.
 * Server replies come back through listener, which unlocks sending and marks emailed rows, and
 * many steps read or change views and flags owned by the hosting MainActivity.
 */
package com.evrania.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.evrania.helper.CustomeDialog;
import com.evrania.helper.PostParseGet;
import com.evrania.helper.PreferenceHelper;
import com.evrania.helper.RefreshAllClient;
import com.evrania.helper.TagValues;
import com.evrania.helper.ThreadAsyncTask;
import com.evrania.helper.async_task_thread_pool.AsyncTaskThreadPool;
import com.evrania.utils.Util;
import com.evrania.vo.AddBusinessDetails;
import com.evrania.vo.GetBusinessDetails;
import com.evrania.vo.SynchData;
import com.miguelcatalan.materialsearchview.MaterialSearchView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.File;
import java.io.IOException;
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
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;
import uk.co.deanwild.materialshowcaseview.ShowcaseConfig;

/**
 * The host activity must be a MainActivity, because onCreate casts getActivity() to it and nearly
 * every method uses its search view, title, drawer and sync flags.
 */
public class FragmentReviewContacts extends Fragment {

    //////////// TAG WHICH IS PRINT IN LOG CAT FOR FRAGMENT CONTACTS ////////
    private String TAG = "----- FragmentTabContacts ";

    /**
     * Supplies the account email, key and last sync time that go into server requests, and the key
     * that limits the database query to this account's clients.
     */
    PreferenceHelper prefs;

    ////////////FOR LOAD CLIEN IMAGE  ////////
    Picasso mPicasso;
    // pull refresh
    SwipeRefreshLayout swipeContainer;
    /**
     * The send button starts the review-email flow. clickSend hides the delete button when it
     * wires it, and no code in this class makes it visible again.
     */
    TextView mTextViewBdaySend, mTextViewDelete;
    /**
     * Bottom bar holding the buttons. setSendButtonVisibility slides it in while counter is above
     * zero and slides it out when counter returns to zero.
     */
    LinearLayout mLayoutBottom;
    /**
     * Becomes true only when a GET_BUSINESS_DETAILS reply reports is_updated "1". While it is
     * false, the send handler shows the update prompt instead of sending, and this includes a tap
     * made before the reply arrives.
     */
    private boolean mIsUpdated = false;
    private MainActivity mMainActivity;
    /**
     * Cached root view. Later calls to onCreateView return it unchanged, so listeners are not
     * wired again and business details are not requested again.
     */
    View createview;
    /**
     * Built by the click handlers. strEmailIds and strName are comma-joined lists for the review
     * request. strContacts collects phone numbers, and strDeleteItemList collects "c"-prefixed
     * GUIDs for deletion.
     */
    String strContacts = "", strEmailIds = "", strName = "", strDeleteItemList = "";
    /**
     * Number of rows currently checked. A checkbox click that is allowed adds one and an uncheck
     * subtracts one. Cancel, a successful send and every reload set it back to 0.
     */
    int counter = 0;
    /**
     * onResume reloads data only while IsDestroy is false. It is set false when the view is first
     * built and true in onPause and onStop.
     */
    boolean isCheckboxShow = true, IsDestroy = false;
    SynchData mSynchData;
    /**
     * Each row is a LinkedHashMap from column name to string value. The adapter, its filter and
     * the click handlers all read and change these same maps, so a flag written in one place is
     * seen by the others.
     */
    private DataHolder mDataHolder, mDataHolderTemp;
    private PinnedHeaderListView mListView;
    /**
     * Rebuilt by each non-empty reload and null before the first one, which is why callers check
     * it for null.
     */
    private ContactBaseAdapter mAdapter;
    /**
     * Inflater kept from the first onCreateView and later used for list rows and the pinned header
     * view.
     */
    private LayoutInflater mInflater;
    /**
     * Opened in onCreate, then used by the background reload and by the update that records sent
     * review emails.
     */
    private DatabaseconectionApiDemo mDatabaseconectionApi;
    private ImageView mImageViewNewClient;
    AVLoadingIndicatorView mIndicatorView;
    private TextView mTextViewEmpty;
    private AddBusinessDetails mAddBusinessDetails;
    private GetBusinessDetails mGetBusinessDetails;
    private String strIDs = "";
    /**
     * Row indices, as strings, of selected clients with a valid email whose KEY_USE_MY_EMAIL is
     * not "1". After a send attempt that finds no sendable email, a non-empty list picks the
     * consent dialog over the "No email id found." dialog.
     */
    private ArrayList<String> mListIsUseMyEmail = new ArrayList<>();
    /**
     * Row indices of selected clients with a valid cellphone whose KEY_USE_MY_PHONE is not "1"; it
     * is filled the same way as the email list.
     */
    private ArrayList<String> mListIsUseMyPhone = new ArrayList<>();
    /**
     * ThreadAsyncTask calls this with the request tag and the parsed reply object, and the handler
     * branches on the tag. In both branches the action "cont" means success, and any other action
     * only shows the server's message.
     */
    private ThreadAsyncTask.OnTaskCompleted listener = new ThreadAsyncTask.OnTaskCompleted() {

        @Override
        public void onTaskCompleted(String url, Object result) {
            if (url.equalsIgnoreCase(TagValues.SEND_REVIEW_EMAIL)) {
                // The cast happens before the null check; casting null is allowed, so a null
                // result just skips the block below.
                mAddBusinessDetails = (AddBusinessDetails) result;
                if (result != null) {
                    // A reply without both an action and a message is ignored without any feedback
                    // to the user.
                    if (mAddBusinessDetails.getAction() != null && mAddBusinessDetails.getMsg() != null) {
                        if (mAddBusinessDetails.getAction().equalsIgnoreCase("cont")) {
                            // On success the screen is reset: the activity's drawer call and
                            // search close run, checkbox mode is turned off, and the rows are
                            // cleared and marked below.
                            mMainActivity.OpenCloseDrawer();
                            mMainActivity.searchView.closeSearch();
                            mMainActivity.isCheckboxShowing = false;
                            if (mDataHolder != null) {
                                if (mDataHolder.getmRow().size() > 0) {
                                    for (int i = 0; i < mDataHolder.getmRow().size(); i++) {
                                        // Every row is unselected, whether or not it was emailed,
                                        // so the list starts the next selection empty.
                                        mDataHolder.getmRow().get(i).put(TagValues.KEY_IS_SELECTED, "false");
                                        // Rows are matched by testing whether the email is a whole
                                        // address of the comma-joined strEmailIds built in the
                                        // send handler. Blank or missing emails are skipped.
                                        if (!TextUtils.isEmpty(mDataHolder.getmRow().get(i).get(TagValues.KEY_EMAIL)) && ("," + strEmailIds + ",").contains("," + mDataHolder.getmRow().get(i).get(TagValues.KEY_EMAIL) + ",")) {
                                            // KEY_FULL_NAME = "1" marks a client whose review email was sent
                                            mDataHolder.getmRow().get(i).put(TagValues.KEY_FULL_NAME, "1");
                                            mMainActivity.print("Index:" + String.valueOf(i));
                                            mMainActivity.print("GUID:" + mDataHolder.getmRow().get(i).get(TagValues.KEY_GUID));
                                            // Writes the flag to the clients table, matched on
                                            // KEY_THEKEY, so the sent icon survives the next
                                            // reload. The put just above shows it at once in the
                                            // current list.
                                            mDatabaseconectionApi.Update(TagValues.TABLE_CLIENTS, new String[]{TagValues.KEY_FULL_NAME}, new String[]{"1"}, TagValues.KEY_THEKEY + "=?", new String[]{mDataHolder.getmRow().get(i).get(TagValues.KEY_THEKEY)});
                                        }
                                    }
                                }
                            }
                            // Setting counter to 0 matches the cleared flags, so
                            // setSendButtonVisibility slides the bottom bar away.
                            counter = 0;
                            isCheckboxShow = true;
                            if (mAdapter != null) {
                                mAdapter.notifyDataSetChanged();
                            }
                            setSendButtonVisibility();
                            CustomeDialog.dispDialog(mMainActivity, mAddBusinessDetails.getMsg());
                        } else {
                            CustomeDialog.dispDialog(mMainActivity, mAddBusinessDetails.getMsg());
                        }
                    }

                }
            } else if (url.equalsIgnoreCase(TagValues.GET_BUSINESS_DETAILS)) {
                mGetBusinessDetails = (GetBusinessDetails) result;
                if (result != null) {
                    if (mGetBusinessDetails.getAction() != null && mGetBusinessDetails.getMsg() != null) {
                        if (mGetBusinessDetails.getAction().equalsIgnoreCase("cont")) {
                            // The value "1" unlocks sending; any other value keeps mIsUpdated
                            // false, so a later reply can lock sending again.
                            if (mGetBusinessDetails.getIs_updated().equalsIgnoreCase("1")) {
                                mIsUpdated = true;
                            } else {
                                mIsUpdated = false;
                            }

                        } else {
                            // A failed business-details request only shows the server's message
                            // and leaves mIsUpdated as it was.
                            CustomeDialog.dispDialog(mMainActivity, mGetBusinessDetails.getMsg());
                        }

                    }

                }
            }
        }
    };

    /**
     * Builds the helpers once per fragment instance, before any view exists. Picasso.with returns
     * a shared instance for the context.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMainActivity = (MainActivity) getActivity();
        prefs = new PreferenceHelper(mMainActivity);
        mPicasso = Picasso.with(mMainActivity);
        mDataHolderTemp = new DataHolder();
        mDataHolder = new DataHolder();
        mDatabaseconectionApi = new DatabaseconectionApiDemo(mMainActivity);

        try {
            // createDataBase runs before openDataBase. An IOException from either call is only
            // printed, and the fragment carries on.
            mDatabaseconectionApi.createDataBase();
            mDatabaseconectionApi.openDataBase();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the view only when createview is null. Any later call returns the cached view
     * untouched, so none of the setup below runs twice for the same fragment instance.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (createview == null) {
            print("onCreateView create new view contact");
            // The third argument false lets the fragment manager attach the view to container
            // instead of the inflater.
            createview = inflater.inflate(R.layout.fragment_tab_contacts, container, false);
            mInflater = inflater;

            IsDestroy = false;
            print("onCreateView tabcontacts");

            mLayoutBottom = (LinearLayout) createview.findViewById(R.id.fragment_tab_contacts_rl_bottom);
            mTextViewBdaySend = (TextView) createview.findViewById(R.id.fragment_tag_contacts_send);
            mTextViewDelete = (TextView) createview.findViewById(R.id.fragment_tag_contacts_delete);
            mTextViewEmpty = (TextView) createview.findViewById(R.id.empty_textview);
            mIndicatorView = (AVLoadingIndicatorView) createview.findViewById(R.id.AVLoadingIndicatorView_tab_contacts);
            mImageViewNewClient = (ImageView) createview.findViewById(R.id.add_new_client_img);
            mListView = (PinnedHeaderListView) createview.findViewById(android.R.id.list);


            // The add-client button is hidden on this screen, so its click listener below cannot
            // be reached from the UI.
            mImageViewNewClient.setVisibility(View.GONE);

            mMainActivity.mTextViewTitle.setText("Get Review");


            //////////////////// pull refresh ///////////////
            swipeContainer = (SwipeRefreshLayout) createview.findViewById(R.id.swipeContainer);
            // Pull-to-refresh has three cases. When online with no sync running, it asks the
            // activity to fetch all clients; the spinner is stopped later by the RefreshAllClient
            // callback set in clickSend. When a sync is already running, it just stops the
            // spinner. When offline, it clears the activity's sync flags and stops the spinner.
            swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    if (mMainActivity.isInternetOncheck()) {
                        if (!mMainActivity.isSyncServiceRunning) {
                            mMainActivity.CallwebserviceGetAllClient();

                            // Clears any search text so the list is not left filtered after the
                            // refresh.
                            mMainActivity.searchView.setQuery("", true);
                        } else {
                            swipeContainer.setRefreshing(false);
                        }
                    } else {
                        mMainActivity.mIsSyncFromDrawerClick = false;
                        mMainActivity.isSyncServiceRunning = false;
                        swipeContainer.setRefreshing(false);
                    }
                }
            });

            // Configure the refreshing colors
            swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                    android.R.color.holo_orange_light, android.R.color.holo_red_light);


            // Closes a search left open by another screen before this list is shown.
            if (mMainActivity.searchView.isSearchOpen()) {
                mMainActivity.searchView.closeSearch();
            }

            mImageViewNewClient.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mMainActivity.showBottomSheetAddEdit(null);
                }
            });

            // The preference is set false before the tutorial starts, so the tutorial appears only
            // on the first visit.
            if (prefs.getIsShowCaseContactList()) {
                prefs.setIsShowCaseContactList(false);
                ShowcaseViewDailog();
            }

            // clickSend runs after all views are found, because it uses swipeContainer,
            // mTextViewDelete and mTextViewBdaySend.
            clickSend();
            // The reply sets mIsUpdated, and sending stays locked until that reply arrives.
            getBusinessDetails();
            return createview;
        } else {
            print("onCreateView already view contact");

            return createview;
        }


    }


    /**
     * Posts a reload 200 ms later on a Handler bound to the calling thread's looper. The reload
     * itself is the same one onResume starts.
     */
    public void refresData() {
        Handler mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setAdapterData();
            }
        }, 200);
    }

    /**
     * Called once per view creation. It wires the activity's search box, the cancel, delete and
     * send buttons, and the refresh-finished callback. It also clears any search query and any
     * adapter filter left over from before.
     */
    public void clickSend() {
        swipeContainer.setRefreshing(false);

        mMainActivity.searchView.setVisibility(View.VISIBLE);
        mMainActivity.mTextViewCancel.setVisibility(View.GONE);
        // Submitting only hides the keyboard. Each text change filters the adapter, and the pinned
        // header text turns transparent while the query is non-empty so it does not show a letter
        // that no longer applies. The isAdded check protects the getResources calls, and any
        // exception is swallowed.
        mMainActivity.searchView.setOnQueryTextListener(new MaterialSearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String queryText) {
                mMainActivity.hideKeyboard(mMainActivity.searchView);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String inputText) {
                try {
                    if (isAdded()) {
                        if (mAdapter != null) {
                            if (inputText.length() > 0) {
                                mAdapter.setPinnedHeaderTextColor(getResources().getColor(R.color.transparent));
                            } else {
                                mAdapter.setPinnedHeaderTextColor(getResources().getColor(R.color.white));
                            }
                            mAdapter.getFilter().filter(inputText);
                        }
                    }
                } catch (Exception ex) {

                }
                return false;
            }
        });
        // Mirrors whether the search box is open; getView reads this flag to hide section headers
        // while searching.
        if (mMainActivity.searchView.isSearchOpen()) {
            mMainActivity.isSearchViewShown = true;
        } else {
            mMainActivity.isSearchViewShown = false;
        }
        // Resets the query and then the adapter filter, so a view that is reused shows the full
        // list.
        mMainActivity.searchView.setQuery("", true);
        if (mAdapter != null) {
            mAdapter.getFilter().filter("");
        }
        // Every branch here leaves the activity's cancel button hidden and checkbox mode off.
        if (isCheckboxShow) {
            mMainActivity.isCheckboxShowing = false;
            if (!mMainActivity.searchView.isSearchOpen()) {
                mMainActivity.mTextViewCancel.setVisibility(View.GONE);
            } else {
                mMainActivity.mTextViewCancel.setVisibility(View.GONE);
            }

        } else {
            mMainActivity.mTextViewCancel.setVisibility(View.GONE);
        }


        // Cancel unchecks every row, sets counter to 0 and redraws the list;
        // setSendButtonVisibility then slides the bottom bar out.
        mMainActivity.mTextViewCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mMainActivity.mTextViewCancel.setVisibility(View.GONE);
                mMainActivity.isCheckboxShowing = false;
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
        });

        mTextViewDelete.setVisibility(View.GONE);
        // Collects the selected rows. Non-empty GUIDs go into listLocalGuiId, and each selected
        // row adds "c" plus its GUID to strDeleteItemList. For example, GUIDs a1 and b2 give
        // "ca1,cb2". The confirm dialog opens only if at least one row was selected; otherwise a
        // toast asks for a selection.
        mTextViewDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean isItemSelected = false;
                final ArrayList<String> listLocalGuiId = new ArrayList<>();
                strDeleteItemList = "";
                for (int i = 0; i < mDataHolder.getmRow().size(); i++) {
                    if (mDataHolder.getmRow().get(i).get(TagValues.KEY_IS_SELECTED) != null) {
                        if (mDataHolder.getmRow().get(i).get(TagValues.KEY_IS_SELECTED).equalsIgnoreCase("true")) {
                            isItemSelected = true;

                            if (mDataHolder.getmRow().get(i).get(TagValues.KEY_GUID) != null) {
                                if (!mDataHolder.getmRow().get(i).get(TagValues.KEY_GUID).equalsIgnoreCase("")) {
                                    listLocalGuiId.add(mDataHolder.getmRow().get(i).get(TagValues.KEY_GUID));
                                }
                            }

                            if (strDeleteItemList.equalsIgnoreCase("")) {
                                strDeleteItemList = "c" + mDataHolder.getmRow().get(i).get(TagValues.KEY_GUID);
                            } else {
                                strDeleteItemList = strDeleteItemList + "," + "c" + mDataHolder.getmRow().get(i).get(TagValues.KEY_GUID);
                            }
                        }
                    }
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(mMainActivity, R.style.AppCompatAlertDialogStyle);
                builder.setTitle("Delete");
                builder.setCancelable(false);
                builder.setMessage(getResources().getString(R.string.delete_clients));
                builder.setPositiveButton("yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        List<NameValuePair> parameters =
                                new ArrayList<>();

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
                        print("-----parameters " + parameters.toString());

                        // isSelectAll is 0 when the number of selected rows with a GUID equals the
                        // number of loaded rows, and 1 otherwise. For example, 5 of 5 rows
                        // selected gives 0 and 3 of 5 gives 1. The value is passed on to the
                        // activity's DeleteClients.
                        int isSelectAll = 0;
                        if (mDataHolder.getmRow().size() == listLocalGuiId.size()) {
                            isSelectAll = 0;
                        } else {
                            isSelectAll = 1;
                        }
                        mMainActivity.DeleteClients(parameters, listLocalGuiId, isSelectAll);


                    }
                });
                builder.setNegativeButton("no", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                if (isItemSelected) {
                    builder.show();
                } else {
                    Toast.makeText(mMainActivity, getResources().getString(R.string.select_at_least_one_client), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Sending needs mIsUpdated. With it, the selected rows are turned into the email and name
        // lists and the request is sent; without it, the user is sent to the business-details
        // screen.
        mTextViewBdaySend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (mIsUpdated) {
                    ArrayList<String> listEmailIds = new ArrayList<>();

                    strContacts = "";
                    strEmailIds = "";
                    strName = "";
                    strIDs = "";

                    // A selected row counts toward the email only if its email is present,
                    // non-empty, passes isEmailValid and has KEY_USE_MY_EMAIL "1". A valid email
                    // without that consent records the row index instead. Each sendable row
                    // appends "email," and "First Last," to the running strings.
                    for (int i = 0; i < mDataHolder.getmRow().size(); i++) {
                        if (mDataHolder.getmRow().get(i).get(TagValues.KEY_IS_SELECTED) != null) {
                            if (mDataHolder.getmRow().get(i).get(TagValues.KEY_IS_SELECTED).equalsIgnoreCase("true")) {

                                if (mDataHolder.getmRow().get(i).get(TagValues.KEY_EMAIL) != null) {
                                    if (!(mDataHolder.getmRow().get(i).get(TagValues.KEY_EMAIL).equalsIgnoreCase(""))) {
                                        if (mMainActivity.isEmailValid(mDataHolder.getmRow().get(i).get(TagValues.KEY_EMAIL))) {
                                            // The literal string "null" is treated like a missing
                                            // consent value, so that row index is recorded in
                                            // mListIsUseMyEmail.
                                            if (mDataHolder.getmRow().get(i).get(TagValues.KEY_USE_MY_EMAIL) != null && !mDataHolder.getmRow().get(i).get(TagValues.KEY_USE_MY_EMAIL).equalsIgnoreCase("null")) {
                                                if (mDataHolder.getmRow().get(i).get(TagValues.KEY_USE_MY_EMAIL).equalsIgnoreCase("1")) {
                                                    listEmailIds.add(mDataHolder.getmRow().get(i).get(TagValues.KEY_EMAIL));
                                                    strEmailIds = strEmailIds + mDataHolder.getmRow().get(i).get(TagValues.KEY_EMAIL) + ",";
                                                    strName = strName + mDataHolder.getmRow().get(i).get(TagValues.KEY_FIRST_NAME) + " " + mDataHolder.getmRow().get(i).get(TagValues.KEY_LAST_NAME) + ",";
                                                } else {
                                                    mListIsUseMyEmail.add(String.valueOf(i));
                                                }
                                            } else {

                                                mListIsUseMyEmail.add(String.valueOf(i));
                                            }
                                        }
                                    }
                                }

                                // Phone numbers are collected the same way into strContacts and
                                // mListIsUseMyPhone. The request sent below carries only emails
                                // and names.
                                if (mDataHolder.getmRow().get(i).get(TagValues.KEY_CELLPHONE) != null) {
                                    if (!(mDataHolder.getmRow().get(i).get(TagValues.KEY_CELLPHONE).equalsIgnoreCase(""))) {
                                        if (mMainActivity.isValidMobile(mDataHolder.getmRow().get(i).get(TagValues.KEY_CELLPHONE))) {
                                            if (mDataHolder.getmRow().get(i).get(TagValues.KEY_USE_MY_PHONE) != null && !mDataHolder.getmRow().get(i).get(TagValues.KEY_USE_MY_PHONE).equalsIgnoreCase("null")) {
                                                if (mDataHolder.getmRow().get(i).get(TagValues.KEY_USE_MY_PHONE).equalsIgnoreCase("1")) {
                                                    strContacts = strContacts + mDataHolder.getmRow().get(i).get(TagValues.KEY_CELLPHONE) + ",";
                                                } else {
                                                    mListIsUseMyPhone.add(String.valueOf(i));
                                                }
                                            } else {
                                                mListIsUseMyPhone.add(String.valueOf(i));
                                            }
                                        }
                                    }
                                }

                            }
                        }
                    }


                    if (!strEmailIds.equalsIgnoreCase("")) {
                        strEmailIds = strEmailIds.substring(0, strEmailIds.length() - 1);
                        strName = strName.substring(0, strName.length() - 1);
                        sendEmailService();
                    } else {
                        // No sendable email was found. If some selected client had a valid email
                        // but no consent, the user is asked to enable it; otherwise "No email id
                        // found." is shown. The index list is cleared in both cases, so the next
                        // attempt starts fresh.
                        if (mListIsUseMyEmail.size() > 0) {
                            mListIsUseMyEmail.clear();
                            AlertDialog.Builder builder = new AlertDialog.Builder(mMainActivity, R.style.AppCompatAlertDialogStyle);
                            builder.setTitle("");
                            builder.setCancelable(true);
                            builder.setMessage(getResources().getString(R.string.enable_use_my_email));
                            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });

                            builder.show();

                        } else {
                            mListIsUseMyEmail.clear();
                            AlertDialog.Builder builder = new AlertDialog.Builder(mMainActivity, R.style.AppCompatAlertDialogStyle);
                            builder.setTitle("");
                            builder.setCancelable(true);
                            builder.setMessage("No email id found.");
                            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });

                            builder.show();

                        }
                    }
                } else {

                    // The dialog cannot be cancelled. Pressing OK selects and highlights the
                    // business-details drawer item and, unless a FragmentReview is already in the
                    // container, clears the back stack and shows a new FragmentReview.
                    AlertDialog.Builder builder = new AlertDialog.Builder(mMainActivity, R.style.AppCompatAlertDialogStyle);
                    builder.setTitle("Action");
                    builder.setCancelable(false);
                    builder.setMessage("Please update business details");
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                            mMainActivity.DrawerItemSelector(mMainActivity.mRelativeLayoutBusinessDetails);
                            mMainActivity.deActivateAllViews();
                            mMainActivity.mRelativeLayoutBusinessDetails.setActivated(true);
                            Fragment fragment = mMainActivity.getSupportFragmentManager().findFragmentById(R.id.activity_main_relative_container);
                            if (!(fragment instanceof FragmentReview)) {
                                mMainActivity.removeAllFragmentFromBack();
                                fragment = new FragmentReview();

                                mMainActivity.replaceFragment(fragment, true, false, null);
                            }
                        }
                    });

                    builder.show();

                }
            }
        });

        // Called by the activity when its client refresh finishes. It stops the pull-to-refresh
        // spinner and, if set, notifies the activity's mRefreshClientStatus.
        mMainActivity.RefreshAllClient(new RefreshAllClient() {
            @Override
            public void onRefreshAllClient(String whichone, int totalrecups, int totalrecdown) {
                swipeContainer.setRefreshing(false);
                if (mMainActivity.mRefreshClientStatus != null) {
                    mMainActivity.mRefreshClientStatus.onAddClient();
                }
            }
        });
    }

    /**
     * Sends a JSON body holding the app name and the account email, with an empty parameter list.
     * When offline, it shows a snackbar and sends nothing, so mIsUpdated stays as it was.
     */
    private void getBusinessDetails() {
        List<NameValuePair> parameters =
                new ArrayList<>();

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("app", "salonclientdata");
            jsonObject.put("email", new PreferenceHelper(mMainActivity).getemail());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (PostParseGet.isInternetOncheck(mMainActivity)) {
            mGetBusinessDetails = new GetBusinessDetails();
            // The last argument is true, so ThreadAsyncTask is told to show its toast for this
            // request, unlike the email send.
            sendEmails(TagValues.GET_BUSINESS_DETAILS, jsonObject.toString(), parameters, mGetBusinessDetails, false, true);
        } else {
            CustomeDialog.Snakbar(mMainActivity, getResources().getString(R.string.internet_not_available));
        }

    }

    /**
     * Posts the comma-joined lists built by the send handler as client_email and user_name. The
     * reply is handled in listener under SEND_REVIEW_EMAIL.
     */
    private void sendEmailService() {
        List<NameValuePair> parameters =
                new ArrayList<>();
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("app", "salonclientdata");
            jsonObject.put("email", new PreferenceHelper(mMainActivity).getemail());
            jsonObject.put("client_email", strEmailIds);
            jsonObject.put("user_name", strName);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (PostParseGet.isInternetOncheck(mMainActivity)) {
            // A fresh reply object is passed for ThreadAsyncTask to fill, and listener then stores
            // the returned result in mAddBusinessDetails.
            mAddBusinessDetails = new AddBusinessDetails();
            sendEmails(TagValues.SEND_REVIEW_EMAIL, jsonObject.toString(), parameters, mAddBusinessDetails, false, false);
        } else {
            CustomeDialog.Snakbar(mMainActivity, getResources().getString(R.string.internet_not_available));
        }
    }

    /**
     * Runs one ThreadAsyncTask that posts to tag_url and later calls listener with the same tag. A
     * NullPointerException while creating or starting the task is swallowed, and nothing is sent.
     */
    public void sendEmails(String tag_url, String tag_json_body, List<NameValuePair> parameters, Object vo, boolean is_image, boolean isToastShouldDisplay) {
        try {
            new ThreadAsyncTask(listener, mMainActivity, vo, tag_json_body, tag_url, parameters, is_image, "", isToastShouldDisplay).execute("");
        } catch (NullPointerException ex) {

        }
    }

    /**
     * While IsDestroy is false, onResume hides the activity's cancel and more buttons and reloads
     * the rows from the database.
     */
    @Override
    public void onResume() {
        super.onResume();

        print("onResume");
        if (!IsDestroy) {
            if (isCheckboxShow) {
                if (!mMainActivity.searchView.isSearchOpen()) {
                    mMainActivity.mTextViewCancel.setVisibility(View.GONE);
                } else {
                    mMainActivity.mTextViewCancel.setVisibility(View.GONE);
                }

            } else {
                mMainActivity.mTextViewCancel.setVisibility(View.GONE);
            }
            mMainActivity.mImageViewMore.setVisibility(View.GONE);
            setAdapterData();
            print("onResume Is not Destroy");
        }
    }

    /**
     * Copies the first row of dataHolder into a clientsData, so dataHolder must hold at least one
     * row; an empty list throws IndexOutOfBoundsException. A missing key leaves that setter
     * uncalled, except the photo-sync flag, which defaults to false.
     */
    public SynchData.clientsData getClientsDetailFromDataholder(DataHolder dataHolder) {

        SynchData.clientsData clientsDatas = new SynchData.clientsData();


        if (dataHolder.getmRow().get(0).get(TagValues.KEY_GUID) != null) {
            clientsDatas.setGuid(dataHolder.getmRow().get(0).get(TagValues.KEY_GUID));
        }

        if (dataHolder.getmRow().get(0).get(TagValues.KEY_ADDRESS) != null) {
            clientsDatas.setAddress(dataHolder.getmRow().get(0).get(TagValues.KEY_ADDRESS));
        }

        if (dataHolder.getmRow().get(0).get(TagValues.KEY_ADDRESS2) != null) {
            clientsDatas.setAddress2(dataHolder.getmRow().get(0).get(TagValues.KEY_ADDRESS2));
        }

        if (dataHolder.getmRow().get(0).get(TagValues.KEY_CELLPHONE) != null) {
            clientsDatas.setCellphone(dataHolder.getmRow().get(0).get(TagValues.KEY_CELLPHONE));
        }

        if (dataHolder.getmRow().get(0).get(TagValues.KEY_HOMEPHONE) != null) {
            clientsDatas.setHomephone(dataHolder.getmRow().get(0).get(TagValues.KEY_HOMEPHONE));
        }


        if (dataHolder.getmRow().get(0).get(TagValues.KEY_CITY) != null) {
            clientsDatas.setCity(dataHolder.getmRow().get(0).get(TagValues.KEY_CITY));
        }

        if (dataHolder.getmRow().get(0).get(TagValues.KEY_STATE) != null) {
            clientsDatas.setState(dataHolder.getmRow().get(0).get(TagValues.KEY_STATE));
        }

        if (dataHolder.getmRow().get(0).get(TagValues.KEY_EMAIL) != null) {
            clientsDatas.setEmail(dataHolder.getmRow().get(0).get(TagValues.KEY_EMAIL));
        }

        if (dataHolder.getmRow().get(0).get(TagValues.KEY_FIRST_NAME) != null) {
            clientsDatas.setFirstname(dataHolder.getmRow().get(0).get(TagValues.KEY_FIRST_NAME));
        }

        if (dataHolder.getmRow().get(0).get(TagValues.KEY_LAST_NAME) != null) {
            clientsDatas.setLastname(dataHolder.getmRow().get(0).get(TagValues.KEY_LAST_NAME));
        }

        if (dataHolder.getmRow().get(0).get(TagValues.KEY_WORKPHONE) != null) {
            clientsDatas.setWorkphone(dataHolder.getmRow().get(0).get(TagValues.KEY_WORKPHONE));
        }

        if (dataHolder.getmRow().get(0).get(TagValues.KEY_WORKEMAIL) != null) {
            clientsDatas.setWorkemail(dataHolder.getmRow().get(0).get(TagValues.KEY_WORKEMAIL));
        }

        if (dataHolder.getmRow().get(0).get(TagValues.KEY_TIMESTAMP) != null) {
            clientsDatas.setTimestamp(dataHolder.getmRow().get(0).get(TagValues.KEY_TIMESTAMP));
        }

        if (dataHolder.getmRow().get(0).get(TagValues.KEY_THEKEY) != null) {
            clientsDatas.setThekey(dataHolder.getmRow().get(0).get(TagValues.KEY_THEKEY));
        }

        if (dataHolder.getmRow().get(0).get(TagValues.KEY_B_TIMESTAMP) != null) {
            clientsDatas.setBirthday(dataHolder.getmRow().get(0).get(TagValues.KEY_B_TIMESTAMP));
        }


        if (dataHolder.getmRow().get(0).get(TagValues.KEY_B_DATE) != null) {
            clientsDatas.setBirthdayday(dataHolder.getmRow().get(0).get(TagValues.KEY_B_DATE));
        }


        if (dataHolder.getmRow().get(0).get(TagValues.KEY_B_MONTH) != null) {
            clientsDatas.setBirthdaymonth(dataHolder.getmRow().get(0).get(TagValues.KEY_B_MONTH));
        }


        if (dataHolder.getmRow().get(0).get(TagValues.KEY_B_YEAR) != null) {
            clientsDatas.setBirthdayyear(dataHolder.getmRow().get(0).get(TagValues.KEY_B_YEAR));
        }

        if (dataHolder.getmRow().get(0).get(TagValues.KEY_ZIP) != null) {
            clientsDatas.setZip(dataHolder.getmRow().get(0).get(TagValues.KEY_ZIP));
        }

        // KEY_ZIP feeds both setZip and setZipcode.
        if (dataHolder.getmRow().get(0).get(TagValues.KEY_ZIP) != null) {
            clientsDatas.setZipcode(dataHolder.getmRow().get(0).get(TagValues.KEY_ZIP));
        }

        if (dataHolder.getmRow().get(0).get(TagValues.KEY_SEASONAL) != null) {
            clientsDatas.setSeasonal(dataHolder.getmRow().get(0).get(TagValues.KEY_SEASONAL));
        }

        if (dataHolder.getmRow().get(0).get(TagValues.KEY_LOCAL_PROFILE_IMAGE) != null) {
            clientsDatas.setLocalProfileimageurl(dataHolder.getmRow().get(0).get(TagValues.KEY_LOCAL_PROFILE_IMAGE));
        }

        if (dataHolder.getmRow().get(0).get(TagValues.KEY_IS_PROFILE_PHOTO_SYNC) != null) {
            // Only the string "true", compared without regard to case, sets the sync flag; any
            // other value clears it.
            if (dataHolder.getmRow().get(0).get(TagValues.KEY_IS_PROFILE_PHOTO_SYNC).equalsIgnoreCase("true")) {
                clientsDatas.setIsProfilePhotoSync(true);
            } else {
                clientsDatas.setIsProfilePhotoSync(false);
            }
        } else {
            clientsDatas.setIsProfilePhotoSync(false);
        }

        if (dataHolder.getmRow().get(0).get(TagValues.KEY_PROFILE_IMAGE) != null) {
            clientsDatas.setProfileimageurl(dataHolder.getmRow().get(0).get(TagValues.KEY_PROFILE_IMAGE));
        }

        // Picks KEY_LAST_UPDATED and falls back to KEY_TIMESTAMP. Both hold seconds and are
        // multiplied by 1000, so 86400 becomes 86400000 ms. If neither is set, the date is " - ",
        // and a non-numeric value throws NumberFormatException.
        String date = " - ";
        if (dataHolder.getmRow().get(0).get(TagValues.KEY_LAST_UPDATED) != null && !dataHolder.getmRow().get(0).get(TagValues.KEY_LAST_UPDATED).equalsIgnoreCase("")) {
            long millisecond = Long.parseLong(dataHolder.getmRow().get(0).get(TagValues.KEY_LAST_UPDATED)) * 1000;
            date = convertMilliSecToDate(millisecond);
        } else if (dataHolder.getmRow().get(0).get(TagValues.KEY_TIMESTAMP) != null && !dataHolder.getmRow().get(0).get(TagValues.KEY_TIMESTAMP).equalsIgnoreCase("")) {
            long millisecond = Long.parseLong(dataHolder.getmRow().get(0).get(TagValues.KEY_TIMESTAMP)) * 1000;
            date = convertMilliSecToDate(millisecond);
        }
        clientsDatas.setDate(date);

        return clientsDatas;

    }

    /**
     * Each branch first checks the current visibility, so repeated calls do not restart the
     * animation. Showing makes the bar visible when the animation starts, then slides it up to
     * translation 0. Hiding slides it down 120 px and sets GONE only when the animation ends.
     */
    public void setSendButtonVisibility() {
        if (counter > 0) {
            if (mLayoutBottom.getVisibility() == View.GONE) {

                mLayoutBottom.animate().translationYBy(120).translationY(0f).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        mLayoutBottom.setVisibility(View.VISIBLE);
                    }
                });
            }
        } else {
            if (mLayoutBottom.getVisibility() == View.VISIBLE) {
                mLayoutBottom.animate().translationYBy(0f).translationY(120f).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        mLayoutBottom.setVisibility(View.GONE);
                    }
                });
            }

        }


        // When the fragment registered under the tag "FragmentReviewContacts" is visible, the
        // activity's search bar and the "Get Review" title are shown again.
        FragmentReviewContacts Fragments = (FragmentReviewContacts) mMainActivity.getSupportFragmentManager().findFragmentByTag("FragmentReviewContacts");
        if (Fragments != null && Fragments.isVisible()) {
            mMainActivity.mRelativeLayoutSearch.setVisibility(View.VISIBLE);
            mMainActivity.mTextViewTitle.setText("Get Review");
        }

    }

    /**
     * Starts a new background reload each time it is called; each task replaces mDataHolder when
     * it finishes.
     */
    public void setAdapterData() {
        new fetchingDataFromDb().execute();
    }


    /**
     * Formats as MM/dd/yy in the default locale and time zone, using a new formatter on each call.
     */
    public String convertMilliSecToDate(long milliseconds) {
        SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yy");
        return formatter.format(new Date(milliseconds));

    }

    /**
     * An attribute of 0 returns 0 without a lookup. Otherwise the attribute is resolved through
     * the activity's theme, following references, and the resource id is returned. That id is 0
     * when the attribute resolves to a plain value rather than a resource.
     */
    public static int getResIdFromAttribute(final Activity activity, final int attr) {
        if (attr == 0)
            return 0;
        final TypedValue typedvalueattr = new TypedValue();
        activity.getTheme().resolveAttribute(attr, typedvalueattr, true);
        return typedvalueattr.resourceId;
    }

    /**
     * Builds a one-step tutorial explaining multiple deletion. The step targets a new TextView
     * that is not attached to any layout, and the sequence is identified by TagValues.SHOWCASE_ID.
     * Each step waits 350 ms, and a touch dismisses it.
     */
    public void ShowcaseViewDailog() {
        final ShowcaseConfig config = new ShowcaseConfig();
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

        sequence.addSequenceItem(new MaterialShowcaseView.Builder(mMainActivity)
                        .setTarget(new TextView(mMainActivity))
                        .setDismissText(getString(R.string.txt_tap_to_close))
                        .setDismissOnTouch(true)
                        .setContentText(getString(R.string.txt_info_delete_multiple))
                        .withRectangleShape()

                        .build()
        );

        sequence.start();
    }

    /**
     * Marks the fragment as stopped, so a later onResume skips the reload.
     */
    @Override
    public void onStop() {
        super.onStop();
        IsDestroy = true;
        print(TAG + "onStop");
    }

    /**
     * Sets the same flag as onStop, so once paused the fragment no longer reloads in onResume.
     */
    @Override
    public void onPause() {
        super.onPause();
        IsDestroy = true;

        print(TAG + "onPause");
    }

    /**
     * Writes to standard output with TAG as a prefix, so messages show up under System.out in
     * logcat.
     */
    public void print(String message) {
        System.out.println(TAG + message);
    }

    /**
     * Holds a row's views in the row's tag, so recycled rows skip the findViewById calls.
     */
    private static class ViewHolder {
        TextView friendName;
        TextView friendLastVisit;
        public CircularContactView friendProfileCircularContactView;
        public ImageView mImageViewIsEmailSent;
        TextView headerView;
        CheckBox mCheckBoxContact;
        RelativeLayout mRelativeLayoutCheck;
    }

    /**
     * Sections come from first names at construction, and filtering works on the list returned by
     * getOriginalList, which is the live row list of mDataHolder. A reload that replaces
     * mDataHolder therefore needs a new adapter, and onPostExecute creates one.
     */
    private class ContactBaseAdapter extends SearchablePinnedHeaderListViewAdapter<LinkedHashMap<String, String>> {
        private final int CONTACT_PHOTO_IMAGE_SIZE;
        /**
         * Colors for letter avatars, chosen by row position so neighbouring rows differ.
         */
        private final int[] PHOTO_TEXT_BACKGROUND_COLORS;
        /**
         * This pool is created for each adapter and is never used.
         */
        private final AsyncTaskThreadPool mAsyncTaskThreadPool = new AsyncTaskThreadPool(1, 2, 10);

        public ContactBaseAdapter() {
            // setData reads mDataHolder, so the rows must be loaded before the adapter is built.
            setData();
            PHOTO_TEXT_BACKGROUND_COLORS = getResources().getIntArray(R.array.contacts_text_background_colors);

            CONTACT_PHOTO_IMAGE_SIZE = getResources().getDimensionPixelSize(R.dimen.list_item__contact_imageview_size);
        }

        @Override
        public CharSequence getSectionTitle(int sectionIndex) {
            // Sections come from the StringArrayAlphabetIndexer set in setData, so the cast to
            // AlphaBetSection holds.
            StringArrayAlphabetIndexer.AlphaBetSection section = (StringArrayAlphabetIndexer.AlphaBetSection) getSections()[sectionIndex];
            return section.getName();
        }

        public void setData() {
            String[] names = generateContactNames();
            setSectionIndexer(new StringArrayAlphabetIndexer(names, true));
        }

        /**
         * Names follow row order, which fetchingDataFromDb has sorted by first letter. A row with
         * no first name contributes null to the array.
         */
        private String[] generateContactNames() {
            List<String> names = new ArrayList<>();
            if (mDataHolder.getmRow() != null) {
                for (int i = 0; i < mDataHolder.getmRow().size(); i++) {
                    names.add(mDataHolder.getmRow().get(i).get(TagValues.KEY_FIRST_NAME));
                }
            }


            return names.toArray(new String[names.size()]);

        }

        /**
         * Fills a row: name or fallback text, sent icon, last-visit date, photo or letter avatar,
         * section header and checkbox. The checkbox gets a listener that edits the row map behind
         * that position.
         */
        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            ViewHolder holder;
            if (view == null) {
                holder = new ViewHolder();
                view = mInflater.inflate(R.layout.row_item_contact, parent, false);
                holder.friendProfileCircularContactView = (CircularContactView) view.findViewById(R.id.listview_item__friendPhotoImageView);
                holder.friendProfileCircularContactView.getTextView().setTextColor(Color.WHITE);
                holder.friendName = (TextView) view.findViewById(R.id.listview_item__friendNameTextView);
                holder.friendLastVisit = (TextView) view.findViewById(R.id.raw_clients_lastvisit);
                holder.mImageViewIsEmailSent = (ImageView) view.findViewById(R.id.row_item_contact_iv_sent);
                holder.headerView = (TextView) view.findViewById(R.id.header_text); // Initialize the header view.
                holder.mCheckBoxContact = (CheckBox) view.findViewById(R.id.import_contact_checkbox);
                holder.mRelativeLayoutCheck = (RelativeLayout) view.findViewById(R.id.import_contact_rk_checkbox);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            LinkedHashMap<String, String> item = getItem(position);

            // Joins first and last name with a space. For example, "Ann" and "Lee" give "Ann Lee",
            // and a row with only a last name gives " Lee".
            String friendName = "";
            if (item.get(TagValues.KEY_FIRST_NAME) != null) {
                friendName = item.get(TagValues.KEY_FIRST_NAME);
            }

            if (item.get(TagValues.KEY_LAST_NAME) != null) {
                friendName = friendName + " " + item.get(TagValues.KEY_LAST_NAME);
            }
            // KEY_FULL_NAME holds the review-sent flag, not a name; "1" shows the sent icon, any
            // other or no value hides it.
            if (item.get(TagValues.KEY_FULL_NAME) != null) {
                if (item.get(TagValues.KEY_FULL_NAME).equalsIgnoreCase("1")) {
                    holder.mImageViewIsEmailSent.setVisibility(View.VISIBLE);
                } else {
                    holder.mImageViewIsEmailSent.setVisibility(View.GONE);
                }
            } else {
                holder.mImageViewIsEmailSent.setVisibility(View.GONE);
            }

            // A blank name falls back to the email, then the cellphone, then the home phone, and
            // finally the Unknown string.
            if (friendName.trim().equalsIgnoreCase("")) {
                if ((item.get(TagValues.KEY_EMAIL)) != null && !item.get(TagValues.KEY_EMAIL).equalsIgnoreCase("")) {
                    holder.friendName.setText(item.get(TagValues.KEY_EMAIL).toString());
                } else if ((item.get(TagValues.KEY_CELLPHONE)) != null && !item.get(TagValues.KEY_CELLPHONE).equalsIgnoreCase("")) {
                    holder.friendName.setText(item.get(TagValues.KEY_CELLPHONE).toString());
                } else if ((item.get(TagValues.KEY_HOMEPHONE)) != null && !item.get(TagValues.KEY_HOMEPHONE).equalsIgnoreCase("")) {
                    holder.friendName.setText(item.get(TagValues.KEY_HOMEPHONE).toString());

                } else {
                    holder.friendName.setText(getResources().getString(R.string.Unknown));
                }
            } else {
                holder.friendName.setText(friendName);
            }

            // Uses the same date choice as getClientsDetailFromDataholder: the last note update,
            // then the client timestamp, then " - ".
            String date = " - ";
            if (item.get(TagValues.KEY_LAST_UPDATED) != null && !item.get(TagValues.KEY_LAST_UPDATED).equalsIgnoreCase("")) {
                long millisecond = Long.parseLong(item.get(TagValues.KEY_LAST_UPDATED)) * 1000;
                date = convertMilliSecToDate(millisecond);
            } else if (item.get(TagValues.KEY_TIMESTAMP) != null && !item.get(TagValues.KEY_TIMESTAMP).equalsIgnoreCase("")) {
                long millisecond = Long.parseLong(item.get(TagValues.KEY_TIMESTAMP)) * 1000;
                date = convertMilliSecToDate(millisecond);
            }

            holder.friendLastVisit.setText("Last visit : " + date);

            // A photo is loaded when a local or remote path is non-empty, and the local file wins.
            // The Target callbacks check isAdded, because they use getResources and may run after
            // the fragment has been detached.
            if ((item.get(TagValues.KEY_LOCAL_PROFILE_IMAGE) != null && !item.get(TagValues.KEY_LOCAL_PROFILE_IMAGE).equalsIgnoreCase("")) || (item.get(TagValues.KEY_PROFILE_IMAGE) != null && !item.get(TagValues.KEY_PROFILE_IMAGE).equalsIgnoreCase(""))) {

                final ViewHolder finalHolder = holder;
                Target target = new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        if (isAdded())
                            finalHolder.friendProfileCircularContactView.setImageBitmap(bitmap);
                    }

                    @Override
                    public void onBitmapFailed(Drawable errorDrawable) {
                        if (isAdded())
                            finalHolder.friendProfileCircularContactView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.person1));
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                        if (isAdded())
                            finalHolder.friendProfileCircularContactView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.person1));
                    }
                };
                // keep a strong reference so Picasso does not drop the target
                holder.friendProfileCircularContactView.setTag(target);

                if (item.get(TagValues.KEY_LOCAL_PROFILE_IMAGE) != null && !item.get(TagValues.KEY_LOCAL_PROFILE_IMAGE).equalsIgnoreCase("")) {
                    mPicasso.load(new File(item.get(TagValues.KEY_LOCAL_PROFILE_IMAGE))).resize(40, 40).centerCrop().into(target);
                } else {
                    mPicasso.load(item.get(TagValues.KEY_PROFILE_IMAGE)).resize(40, 40).centerCrop().into(target);

                }
            } else {
                // The color cycles through the array by position. With 5 colors, position 7 uses
                // index 2.
                int backgroundColorToUse = PHOTO_TEXT_BACKGROUND_COLORS[position % PHOTO_TEXT_BACKGROUND_COLORS.length];
                if (TextUtils.isEmpty(friendName)) {
                    holder.friendProfileCircularContactView.setImageResource(R.drawable.person1, backgroundColorToUse);
                } else {
                    String displayName = "";
                    if (!TextUtils.isEmpty(friendName)) {
                        // The avatar shows the name's first character in upper case, so "ann lee"
                        // shows "A".
                        displayName = friendName.substring(0, 1).toUpperCase(Locale.getDefault());

                    }

                    holder.friendProfileCircularContactView.setTextAndBackgroundColor(displayName, backgroundColorToUse);
                }
            }

            // Section headers are hidden while the activity's search is shown.
            if (mMainActivity.isSearchViewShown) {
                setHeaderViewVisible(false);
            } else {
                setHeaderViewVisible(true);

            }

            // Bind the section header of this row.
            bindSectionHeader(holder.headerView, null, position);

            if (isCheckboxShow) {
                holder.mCheckBoxContact.setVisibility(View.VISIBLE);
            } else {
                holder.mCheckBoxContact.setVisibility(View.VISIBLE);
            }

            // The position is stored on the checkbox so the shared listener can find the row
            // through getItem.
            holder.mCheckBoxContact.setTag(position);

            final ViewHolder finalHolder1 = holder;
            holder.mCheckBoxContact.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Checking a row counts only if KEY_USE_MY_EMAIL is "1". Otherwise the box is
                    // unchecked again and an alert explains why: a blank email, or missing
                    // consent. Unchecking decrements counter and clears the flag, and both paths
                    // then update the bottom bar.
                    if (finalHolder1.mCheckBoxContact.isChecked()) {

                        if (getItem(Integer.parseInt(view.getTag().toString())).get(TagValues.KEY_USE_MY_EMAIL) != null && getItem(Integer.parseInt(view.getTag().toString())).get(TagValues.KEY_USE_MY_EMAIL).equalsIgnoreCase("1")) {
                            counter++;
                            getItem(Integer.parseInt(view.getTag().toString())).put(TagValues.KEY_IS_SELECTED, "true");
                        } else if (TextUtils.isEmpty(getItem(Integer.parseInt(view.getTag().toString())).get(TagValues.KEY_EMAIL))) {
                            finalHolder1.mCheckBoxContact.setChecked(false);
                            Util.openAlertDialog(mMainActivity, "", getResources().getString(R.string.str_validation_blank_email), true);
                        } else {
                            finalHolder1.mCheckBoxContact.setChecked(false);
                            Util.openAlertDialog(mMainActivity, "", getResources().getString(R.string.enable_use_my_email), true);
                        }

                    } else {
                        counter--;
                        getItem(Integer.parseInt(view.getTag().toString())).put(TagValues.KEY_IS_SELECTED, "false");

                    }
                    setSendButtonVisibility();
                }
            });

            // setChecked does not fire the click listener, so restoring the state here leaves
            // counter unchanged. Rows without "true" get an explicit "false", so the later scans
            // see a value.
            if (item.get(TagValues.KEY_IS_SELECTED) != null && item.get(TagValues.KEY_IS_SELECTED).equalsIgnoreCase("true")) {
                holder.mCheckBoxContact.setChecked(true);
            } else {
                getItem(position).put(TagValues.KEY_IS_SELECTED, "false");
                holder.mCheckBoxContact.setChecked(false);
            }
            return view;
        }


        /**
         * An empty query matches every row. Otherwise the query, in lower case, must appear within
         * "first last", so "ann l" matches "Ann Lee". A missing name part appears as "null" in the
         * string being searched.
         */
        @Override
        public boolean doFilter(LinkedHashMap<String,String> item, CharSequence constraint) {
            if (TextUtils.isEmpty(constraint)) {
                return true;
            }
            String name = item.get(TagValues.KEY_FIRST_NAME) + " " + item.get(TagValues.KEY_LAST_NAME);
            return !TextUtils.isEmpty(name) && name.toLowerCase(Locale.getDefault()).contains(
                    constraint.toString().toLowerCase(Locale.getDefault()));
        }


        /**
         * Returns the live list, not a copy, so selection flags set on filtered rows are seen by
         * the send and delete scans.
         */
        @Override
        public ArrayList<LinkedHashMap<String,String>> getOriginalList() {
            return mDataHolder.getmRow();
        }
    }

    /**
     * Loads and sorts the rows off the UI thread, then swaps them in and rebuilds the list on the
     * UI thread. onPreExecute shows the loading indicator first.
     */
    public class fetchingDataFromDb extends AsyncTask<Void, Void, Void> {
        private DataHolder mLoaded;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mIndicatorView.show();
            print("1");
        }

        @Override
        protected Void doInBackground(Void... voids) {
            print("2");
            // quotes in the key are doubled so the value cannot break out of the SQL literal
            String key = String.valueOf(prefs.getKey()).replace("'", "''");
            // Reloads every client row for the stored key, joined to notes so the last-updated
            // value of the latest note (MAX) comes along; GROUP BY keeps one row per client. This
            // runs off the UI thread into a holder of its own, which onPostExecute puts in
            // mDataHolder, so any selection flags on the old rows are lost.
            mLoaded = mDatabaseconectionApi.read("SELECT c."+TagValues.KEY_THEKEY+",c."+TagValues.KEY_GUID+","+TagValues.KEY_FIRST_NAME+","+TagValues.KEY_LAST_NAME+",c."+TagValues.KEY_TIMESTAMP+",MAX(n."+TagValues.KEY_LAST_UPDATED+") AS "+TagValues.KEY_LAST_UPDATED+","+TagValues.KEY_LOCAL_PROFILE_IMAGE+","+TagValues.KEY_CELLPHONE+","+TagValues.KEY_EMAIL+","+TagValues.KEY_PROFILE_IMAGE+","+TagValues.KEY_IS_PROFILE_PHOTO_SYNC+","+TagValues.KEY_FULL_NAME+","+TagValues.KEY_USE_MY_EMAIL+","+TagValues.KEY_EMAIL_AGREEMENT_DATE+","+TagValues.KEY_USE_MY_PHONE+","+TagValues.KEY_PHONE_AGREEMENT_DATE+" from "+TagValues.TABLE_CLIENTS+" c LEFT JOIN "+TagValues.TABLE_NOTES+" n ON c."+TagValues.KEY_THEKEY+"=n."+TagValues.KEY_CLIENT_ID+" where c."+TagValues.KEY_KEY+" = '"+key+"' GROUP BY c."+TagValues.KEY_THEKEY+" ORDER BY c."+TagValues.KEY_TIMESTAMP+" and n."+TagValues.KEY_LAST_UPDATED+" DESC");
            // Sorts by the upper-cased first letter of the first name, and a blank name counts as
            // a space, which sorts before letters. For example, "bob" against "Alice" gives 'B'
            // minus 'A', which is 1, so Alice comes first.
            Collections.sort(mLoaded.getmRow(), new Comparator<LinkedHashMap<String, String>>() {
                @Override
                public int compare(LinkedHashMap<String, String> left, LinkedHashMap<String, String> right) {
                    final char leftFirstLetter;
                    final char rightFirstLetter;
                    if (TextUtils.isEmpty(left.get(TagValues.KEY_FIRST_NAME))) {
                        leftFirstLetter = ' ';
                    } else {
                        leftFirstLetter = left.get(TagValues.KEY_FIRST_NAME).charAt(0);
                    }

                    if (!TextUtils.isEmpty(right.get(TagValues.KEY_FIRST_NAME))) {
                        rightFirstLetter = right.get(TagValues.KEY_FIRST_NAME).charAt(0);
                    } else {
                        rightFirstLetter = ' ';
                    }

                    // Character.toUpperCase makes the first letters compare without regard to
                    // case, so "amy" and "Alice" fall into the same section.
                    int difference = Character.toUpperCase(leftFirstLetter) - Character.toUpperCase(rightFirstLetter);

                    // A zero difference can also mean both names are blank, since both sides were
                    // mapped to a space. In that case a null first name compares as "null".
                    if (difference == 0) {
                        // Same first character; compare the whole first name.
                        return String.valueOf(left.get(TagValues.KEY_FIRST_NAME)).compareTo(String.valueOf(right.get(TagValues.KEY_FIRST_NAME)));

                    } else {
                        // Rows with different first letters are ordered by the gap between those
                        // letters alone, so names are grouped letter by letter for the section
                        // indexer.
                        return difference;
                    }
                }
            });

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The new rows are kept before the isAdded check, so a detached fragment still holds
            // current data, but it skips all view work.
            mDataHolder = mLoaded;
            if (!isAdded())
                return;
            print("3");

            // With rows, a new adapter is attached with fast scroll always visible, a white pinned
            // header and the adapter as scroll listener; the adapter drives the pinned header.
            // Without rows, the list is hidden and emptied.
            if (mDataHolder.getmRow().size() > 0) {

                mListView.setVisibility(View.VISIBLE);

                mAdapter = new ContactBaseAdapter();

                mListView.setAdapter(mAdapter);
                mListView.setFastScrollAlwaysVisible(true);

                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }

                mAdapter.setPinnedHeaderTextColor(getResources().getColor(R.color.white));

                View placeHolderView = mInflater.inflate(R.layout.pinned_header_listview_side_header, mListView, false);
                mListView.setPinnedHeaderView(placeHolderView);
                mListView.setOnScrollListener(mAdapter);
            } else {

                mListView.setVisibility(View.GONE);
                mListView.setAdapter(null);
            }

            // Freshly loaded rows carry no "true" flags, so counter is set back to 0 and the
            // bottom bar hides.
            counter = 0;

            setSendButtonVisibility();
            if (mDataHolder.getmRow().size() > 0) {
                mMainActivity.mRelativeLayoutSearch.setVisibility(View.VISIBLE);
                mTextViewEmpty.setVisibility(View.GONE);
                mIndicatorView.hide();
            } else {
                // With no rows, the search bar is hidden. The empty text appears only once the
                // activity reports all contacts as synced; until then the loading indicator stays
                // visible.
                mMainActivity.mRelativeLayoutSearch.setVisibility(View.GONE);
                if (mMainActivity.isSyncAllContacts) {
                    mTextViewEmpty.setVisibility(View.VISIBLE);
                    mIndicatorView.hide();
                    print("hide indicatore 2");
                } else {
                    print("show indicatore 2");
                    mIndicatorView.show();
                }
            }

        }
    }
}
