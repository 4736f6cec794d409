/*
 * Shows the clients whose key column matches the stored preference key and whose timestamp lies
 * within the last two days, as an alphabetic, searchable list with pinned letter headers, and lets
 * the user pick clients to email, text, ask for a review or delete. A background task reads and
 * sorts the rows from the local database into mDataHolder, and a new ContactBaseAdapter is then
 * built over those rows. Selection lives in each row map under KEY_IS_SELECTED, counter tracks how
 * many rows are chosen, and mStringSendType holds the chosen action. The fragment drives search,
 * cancel and menu views owned by MainActivity, and server replies come back through one shared
 * ThreadAsyncTask callback.
 */
package com.evrania.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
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
import androidx.fragment.app.FragmentManager;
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
import com.evrania.helper.RefreshClientStatus;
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
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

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
 * Works only inside MainActivity: onCreate casts the host activity, and most handlers read or set
 * that activity's public views and flags, such as searchView, mTextViewCancel, isCheckboxShowing
 * and isSearchViewShown. Hosting it in any other activity fails with a ClassCastException in
 * onCreate.
 */
public class FragmentRecentClients extends Fragment {
    private String TAG = "----- FragmentRecentClients";
    /**
     * Opened in onCreate and used on the UI thread for row taps and review replies, and on a pool
     * thread while fetchingDataFromDb runs its query.
     */
    private DatabaseconectionApiDemo mDatabaseconectionApi;
    /**
     * Rows currently behind the list, replaced as a whole by each load in onPostExecute. The click
     * handlers loop over this full list, not over the adapter's filtered view, and they read and
     * write each row's KEY_IS_SELECTED flag in place.
     */
    private DataHolder mDataHolder;
    /**
     * Holds the result of the single-client query run when a row is tapped outside checkbox mode.
     */
    private DataHolder mDataHolderTemp;
    PreferenceHelper prefs;

    /**
     * Rebuilt on each non-empty load and null before the first one, which is why every caller
     * checks it before use.
     */
    private ContactBaseAdapter mAdapter;
    private AddBusinessDetails mAddBusinessDetails;
    View createview;
    TextView mTextViewBdaySend;
    TextView mTextViewDelete;
    LinearLayout mLayoutBottom;
    private MainActivity mMainActivity;
    private PinnedHeaderListView mListView;
    private ImageView mImageViewNewClient;

    AVLoadingIndicatorView mIndicatorView;

    Picasso mPicasso;
    /**
     * Its refresh spinner is stopped by clickSend, by the RefreshAllClient callback, or at once
     * when the device is offline or a sync is already running.
     */
    SwipeRefreshLayout swipeContainer;

    private TextView mTextViewEmpty;

    private LayoutInflater mInflater;

    SynchData mSynchData;

    /**
     * Comma-joined recipient and delete lists, rebuilt from empty on each send or delete click;
     * the send paths cut the trailing comma before use.
     */
    String strContacts = "";
    String strEmailIds = "";
    String strDeleteItemList = "";
    /**
     * Number of rows flagged selected. setSendButtonVisibility shows the bottom bar only while it
     * is above zero, so every place that changes flags must change it in step.
     */
    int counter = 0;

    /**
     * True while rows show checkboxes; a row tap then toggles selection instead of opening the
     * client detail, and getView shows the checkbox.
     */
    boolean isCheckboxShow = false;
    /**
     * Cleared only when the view is first inflated and set by onPause and onStop. Because
     * createview is kept and never reset, onResume reloads only on the first resume after
     * inflation.
     */
    boolean IsDestroy=false;
    /**
     * Action picked from the menu: empty until a pick, then one of the menu labels. It decides
     * which checks a row must pass to be selected and what the send button does.
     */
    private String mStringSendType = "";
    private GetBusinessDetails mGetBusinessDetails;

    /**
     * Resolves a theme attribute to the id of the resource it points at, following references
     * because the last argument is true. Attribute 0 returns 0 at once without touching the theme.
     */
    public static int getResIdFromAttribute(final Activity activity, final int attr) {
        if (attr == 0)
            return 0;
        final TypedValue typedvalueattr = new TypedValue();
        activity.getTheme().resolveAttribute(attr, typedvalueattr, true);
        return typedvalueattr.resourceId;
    }

    private String strHomeContacts = "";

    /**
     * Must run before onCreateView: it sets mMainActivity, prefs, mPicasso, both holders and the
     * database that view setup and every load use. A failing createDataBase or openDataBase is
     * only printed and setup goes on.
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
            mDatabaseconectionApi.createDataBase();
            mDatabaseconectionApi.openDataBase();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }


    /**
     * Reloads the list 200 ms later on the looper of the calling thread, so it needs a thread with
     * a looper such as the UI thread. It does the same as refreshData but is public.
     */
    public void refresData() {
        Handler mHandlerAddEditClient = new Handler();
        mHandlerAddEditClient.postDelayed(new Runnable() {
            @Override
            public void run() {
                setAdapterData();
            }
        }, 200);
    }

    /**
     * Wires this fragment into the activity's shared search view, cancel text, more icon and
     * refresh callbacks, plus its own delete and send buttons. The activity views are shared, so
     * each call replaces listeners another screen may have set. It runs from onCreateView once per
     * inflated view and dereferences swipeContainer and mTextViewDelete, so those views must
     * already be found.
     */
    public void clickSend() {
        swipeContainer.setRefreshing(false);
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
        // Records whether the search view is open; getView reads this flag to hide the section
        // headers while searching.
        if (mMainActivity.searchView.isSearchOpen()) {
            mMainActivity.isSearchViewShown=true;
        } else {
            mMainActivity.isSearchViewShown=false;
        }

        // Clears any old query and the adapter filter so a freshly shown list starts unfiltered.
        mMainActivity.searchView.setQuery("", true);
        if (mAdapter != null) {
            mAdapter.getFilter().filter("");
        }
        // The cancel text shows only in checkbox mode and only while the search view is closed,
        // the same rule the search view listener below applies when it opens and closes.
        if (isCheckboxShow) {
            mMainActivity.isCheckboxShowing = true;
            if (!mMainActivity.searchView.isSearchOpen()) {
                mMainActivity.mTextViewCancel.setVisibility(View.VISIBLE);
            } else {
                mMainActivity.mTextViewCancel.setVisibility(View.GONE);
            }
        } else {
            mMainActivity.mTextViewCancel.setVisibility(View.GONE);
        }
        mMainActivity.searchView.setOnSearchViewListener(new MaterialSearchView.SearchViewListener() {
            @Override
            public void onSearchViewShown() {
                mMainActivity.mImageViewDrawer.setVisibility(View.GONE);
                mMainActivity.mTextViewTitle.setVisibility(View.GONE);
                mMainActivity.mTextViewCancel.setVisibility(View.GONE);

                mMainActivity.isSearchViewShown=true;

            }

            // Restores the drawer icon and title. The cancel text comes back only if a
            // FragmentRecentClients is the fragment in the container and checkbox mode is on,
            // because this listener stays on the shared search view after another screen replaces
            // this one. A null fragment manager on a detached fragment lands in the catch.
            @Override
            public void onSearchViewClosed() {
                mMainActivity.mImageViewDrawer.setVisibility(View.VISIBLE);
                mMainActivity.mTextViewTitle.setVisibility(View.VISIBLE);
              try {
                  Fragment fragment = getFragmentManager().findFragmentById(R.id.activity_main_relative_container);
                  if (fragment != null && fragment instanceof FragmentRecentClients) {
                      if (mMainActivity.isCheckboxShowing) {
                          mMainActivity.mTextViewCancel.setVisibility(View.VISIBLE);
                      }
                  } else {
                      mMainActivity.mTextViewCancel.setVisibility(View.GONE);
                  }
              } catch (Exception e) {
                  e.printStackTrace();
              }
                mMainActivity.isSearchViewShown=false;
            }
        });
        mMainActivity.mTextViewCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaves checkbox mode: every row's flag goes back to "false" and counter to 0
                // together, so the bar hides and a later selection starts from none.
                mMainActivity.mTextViewCancel.setVisibility(View.GONE);
                mMainActivity.isCheckboxShowing = false;
                for (int index = 0; index < mDataHolder.getmRow().size(); index++) {
                    mDataHolder.getmRow().get(index).put(TagValues.KEY_IS_SELECTED, "false");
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
            public void onClick(View view) {
                // Collects the selected rows: each non-empty guid goes into guidList, and
                // strDeleteItemList joins each selected guid with a leading c, e.g. guids g1 and
                // g2 give "cg1,cg2". The list is rebuilt from empty on every click.
                boolean isSelected = false;
                ArrayList<String> guidList = new ArrayList<>();
                strDeleteItemList = "";
                for (int index = 0; index < mDataHolder.getmRow().size(); index++) {
                    if (mDataHolder.getmRow().get(index).get(TagValues.KEY_IS_SELECTED) != null && mDataHolder.getmRow().get(index).get(TagValues.KEY_IS_SELECTED).equalsIgnoreCase("true")) {
                        isSelected = true;
                        if (mDataHolder.getmRow().get(index).get(TagValues.KEY_GUID) != null && !mDataHolder.getmRow().get(index).get(TagValues.KEY_GUID).equalsIgnoreCase("")) {
                            guidList.add(mDataHolder.getmRow().get(index).get(TagValues.KEY_GUID));
                        }
                        if (strDeleteItemList.equalsIgnoreCase(""))
                            strDeleteItemList = "c" + mDataHolder.getmRow().get(index).get(TagValues.KEY_GUID);
                        else
                            strDeleteItemList = strDeleteItemList + ",c" + mDataHolder.getmRow().get(index).get(TagValues.KEY_GUID);
                    }
                }
                final AlertDialog.Builder builder = new AlertDialog.Builder(mMainActivity,R.style.AppCompatAlertDialogStyle);
                builder.setTitle("Delete");
                builder.setCancelable(false);
                builder.setMessage(getResources().getString(R.string.delete_clients));
                builder.setPositiveButton("yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        /*************** DELETE NOTES,APPOINTMENT,TODOS,CLIENTS**********************/
                        List<NameValuePair> parameters = new ArrayList<>();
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
                        print("-----parameters deletelist=" + strDeleteItemList);
                        // The last argument is 0 when guidList is as long as the loaded list and 1
                        // otherwise, e.g. 3 loaded rows all selected with guids give 0, while 2 of
                        // 3 give 1. The loaded list holds only clients from the last two days.
                        mMainActivity.DeleteClients(parameters, guidList, mDataHolder.getmRow().size() == guidList.size() ? 0 : 1);
                    }
                });
                builder.setNegativeButton("no", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                // The dialog is built either way but shown only if at least one row was selected;
                // otherwise a toast asks for one client.
                if (isSelected) {
                    builder.show();
                } else {
                    Toast.makeText(mMainActivity, getResources().getString(R.string.select_at_least_one_client), Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Any add, edit or delete the activity reports reloads the list after 200 ms; the client
        // passed in is not used, since the reload reads every row from the database again.
        mMainActivity.RefreshAddEditClient(new RefreshClientStatus() {
            @Override
            public void onAddClient() {
                isRefresh = true;
                refreshData();
            }

            @Override
            public void onEditClient(SynchData.clientsData clientsData) {
                isRefresh = true;
                refreshData();
            }

            @Override
            public void onDeleteClient(SynchData.clientsData clientsData) {
                isRefresh = true;
                refreshData();
            }
        });

        mMainActivity.mImageViewMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Picking Email, Text Message or Get Review while an action was already set clears
                // the old selection first; rows kept from an earlier action would skip the contact
                // checks the new action applies when a row is picked.
                final CharSequence[] items = {"Email", "Text Message", "Get Review", "Delete", "Cancel"};
                final AlertDialog.Builder builder = new AlertDialog.Builder(mMainActivity,R.style.AppCompatAlertDialogStyle);
                builder.setTitle("Marketing");
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {

                        if (items[item].equals("Email")) {
                            if (mStringSendType.equalsIgnoreCase("")) {
                            } else {
                                for (int index = 0; index < mDataHolder.getmRow().size(); index++) {
                                    mDataHolder.getmRow().get(index).put(TagValues.KEY_IS_SELECTED, "false");
                                }
                                counter = 0;
                                if (mAdapter != null) {
                                    mAdapter.notifyDataSetChanged();
                                }
                                setSendButtonVisibility();
                            }
                            mStringSendType = "Email";

                        } else if (items[item].equals("Text Message")) {
                            if (mStringSendType.equalsIgnoreCase("")) {

                            } else {
                                for (int index = 0; index < mDataHolder.getmRow().size(); index++) {
                                    mDataHolder.getmRow().get(index).put(TagValues.KEY_IS_SELECTED, "false");
                                }
                                counter = 0;
                                if (mAdapter != null) {
                                    mAdapter.notifyDataSetChanged();
                                }
                                setSendButtonVisibility();

                            }
                            mStringSendType = "Text Message";
                        } else if (items[item].equals("Get Review")) {
                            if (mStringSendType.equalsIgnoreCase("")) {

                            } else {
                                for (int index = 0; index < mDataHolder.getmRow().size(); index++) {
                                    mDataHolder.getmRow().get(index).put(TagValues.KEY_IS_SELECTED, "false");
                                }
                                counter = 0;
                                if (mAdapter != null) {
                                    mAdapter.notifyDataSetChanged();
                                }
                                setSendButtonVisibility();

                            }
                            mStringSendType = "Get Review";
                        } else if (items[item].equals("Delete")) {
                            // Delete and Cancel only set the type. Under Delete a row tap selects
                            // without any contact check; Cancel skips checkbox mode below and
                            // leaves the current selection and checkbox state as they were.
                            mStringSendType = "Delete";
                        } else if (items[item].equals("Cancel")) {
                            mStringSendType = "Cancel";
                        }

                        // Any choice except Cancel puts the list into checkbox mode and resets
                        // counter along with the selections it counts.
                        if (!mStringSendType.equalsIgnoreCase("Cancel")) {
                            mMainActivity.isCheckboxShowing = true;
                            if (!mMainActivity.searchView.isSearchOpen()) {
                                mMainActivity.mTextViewCancel.setVisibility(View.VISIBLE);
                            }
                            for (int index = 0; index < mDataHolder.getmRow().size(); index++) {
                                mDataHolder.getmRow().get(index).put(TagValues.KEY_IS_SELECTED, "false");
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

        mTextViewBdaySend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ArrayList<String> emailsList = new ArrayList<String>();
                strContacts = "";
                strEmailIds = "";
                strHomeContacts = "";
                // First pass over all rows: each selected row adds a valid email to the lists. A
                // valid cellphone, or else a valid home phone, goes into strContacts only when
                // KEY_USE_MY_PHONE is "1"; otherwise the row index goes to mListIsUseMyPhone,
                // which later picks the alert text.
                for (int index = 0; index < mDataHolder.getmRow().size(); index++) {
                    if (mDataHolder.getmRow().get(index).get(TagValues.KEY_IS_SELECTED) != null && mDataHolder.getmRow().get(index).get(TagValues.KEY_IS_SELECTED).equalsIgnoreCase("true")) {

                        if (mDataHolder.getmRow().get(index).get(TagValues.KEY_EMAIL) != null && !mDataHolder.getmRow().get(index).get(TagValues.KEY_EMAIL).equalsIgnoreCase("") && mMainActivity.isEmailValid(mDataHolder.getmRow().get(index).get(TagValues.KEY_EMAIL))) {
                            emailsList.add(mDataHolder.getmRow().get(index).get(TagValues.KEY_EMAIL));
                            strEmailIds = strEmailIds + mDataHolder.getmRow().get(index).get(TagValues.KEY_EMAIL) + ",";
                        }

                        // The home phone is tried when the cellphone is no valid number, as the
                        // row check does.
                        if (mMainActivity.isValidMobile(mDataHolder.getmRow().get(index).get(TagValues.KEY_CELLPHONE))) {
                            if (mMainActivity.isValidMobile(mDataHolder.getmRow().get(index).get(TagValues.KEY_CELLPHONE))) {
                                if (mDataHolder.getmRow().get(index).get(TagValues.KEY_USE_MY_PHONE) != null && !mDataHolder.getmRow().get(index).get(TagValues.KEY_USE_MY_PHONE).equalsIgnoreCase("null") && mDataHolder.getmRow().get(index).get(TagValues.KEY_USE_MY_PHONE).equalsIgnoreCase("1")) {
                                    strContacts = strContacts + mDataHolder.getmRow().get(index).get(TagValues.KEY_CELLPHONE) + ",";
                                } else {
                                    mListIsUseMyPhone.add(String.valueOf(index));

                                }
                            }
                        } else {
                            if (mDataHolder.getmRow().get(index).get(TagValues.KEY_HOMEPHONE) != null && !mDataHolder.getmRow().get(index).get(TagValues.KEY_HOMEPHONE).equalsIgnoreCase("") && mMainActivity.isValidMobile(mDataHolder.getmRow().get(index).get(TagValues.KEY_HOMEPHONE))) {
                                if (mDataHolder.getmRow().get(index).get(TagValues.KEY_USE_MY_PHONE) != null && !mDataHolder.getmRow().get(index).get(TagValues.KEY_USE_MY_PHONE).equalsIgnoreCase("null") && mDataHolder.getmRow().get(index).get(TagValues.KEY_USE_MY_PHONE).equalsIgnoreCase("1")) {
                                    strContacts = strContacts + mDataHolder.getmRow().get(index).get(TagValues.KEY_HOMEPHONE) + ",";
                                } else {
                                    mListIsUseMyPhone.add(String.valueOf(index));

                                }
                            }
                        }
                    }
                }

                // Email mode takes every collected address without checking KEY_USE_MY_EMAIL here,
                // since in this mode a row can only be selected with that flag at "1" and
                // switching to Email clears older selections.
                if (mStringSendType.equals("Email")) {
                    if (!strEmailIds.equalsIgnoreCase("")) {
                        strEmailIds = strEmailIds.substring(0, strEmailIds.length() - 1);
                        // An empty plan index or "1" hands the addresses to an external mail app
                        // as BCC with a fixed subject and body; any other plan value opens
                        // FragmentDailogMailSend with the joined list under "mail_ids".
                        if (prefs.getPlanIndex().equalsIgnoreCase("") || prefs.getPlanIndex().equalsIgnoreCase("1")) {
                            Intent email = new Intent(Intent.ACTION_SEND);
                            email.putExtra(Intent.EXTRA_EMAIL, new String[]{""});
                            email.putExtra(Intent.EXTRA_CC, new String[]{""});
                            email.putExtra(Intent.EXTRA_BCC, emailsList.toArray(new String[emailsList.size()]));
                            email.putExtra(Intent.EXTRA_SUBJECT, "My subject");
                            email.setType("text/plain");
                            email.putExtra(Intent.EXTRA_TEXT, "My message body.");
                            startActivity(email);
                        } else {
                            FragmentDailogMailSend fragmentDailogMailSend = new FragmentDailogMailSend();
                            fragmentDailogMailSend.init(mMainActivity, null);
                            Bundle args = new Bundle();
                            args.putString("mail_ids", strEmailIds);
                            fragmentDailogMailSend.setArguments(args);
                            if (!fragmentDailogMailSend.isVisible()) {
                                fragmentDailogMailSend.show(mMainActivity.getSupportFragmentManager(), "Mail");
                            }
                        }
                    } else {
                        if (mListIsUseMyEmail.size() > 0) {
                            Util.openAlertDialog(mMainActivity, "", getResources().getString(R.string.enable_use_my_email), true);

                        } else {
                            Util.openAlertDialog(mMainActivity, "", getResources().getString(R.string.email_id_not_found), true);
                        }
                    }
                } else if (mStringSendType.equals("Text Message")) {
                    // Numbers are joined without the last comma, e.g. "111,222," becomes "111,222"
                    // and the uri "smsto:111,222". With an SMS remain count of 0 the device's
                    // messaging app opens; any other count opens FragmentDailogMsgSend with the
                    // numbers under "numbers".
                    if (!strContacts.equalsIgnoreCase("")) {
                        strContacts = strContacts.substring(0, strContacts.length() - 1);
                        if (prefs.getSmsRemainCount() == 0) {
                            Uri uri = Uri.parse("smsto:"
                                    + strContacts);
                            Intent it = new Intent(Intent.ACTION_SENDTO, uri);
                            it.putExtra("sms_body", "");
                            startActivity(it);
                        } else {
                            FragmentDailogMsgSend fragmentDailogMsgSend = new FragmentDailogMsgSend();
                            fragmentDailogMsgSend.init(mMainActivity, null);
                            Bundle args = new Bundle();
                            args.putString("numbers", strContacts);
                            fragmentDailogMsgSend.setArguments(args);
                            if (!fragmentDailogMsgSend.isVisible()) {
                                fragmentDailogMsgSend.show(mMainActivity.getSupportFragmentManager(), "Messages");
                            }
                        }

                    } else {
                        // The alert says whether some selected number was skipped for a missing
                        // use-my-phone flag or no number was found at all; both branches empty the
                        // list afterwards.
                        if (mListIsUseMyPhone.size() > 0) {
                            mListIsUseMyPhone.clear();
                            Util.openAlertDialog(mMainActivity, "", getResources().getString(R.string.enable_use_my_phone), true);
                        } else {
                            mListIsUseMyPhone.clear();
                            Util.openAlertDialog(mMainActivity, "", getResources().getString(R.string.contacts_not_found), true);
                        }
                    }
                } else if (mStringSendType.equals("Get Review")) {
                    // Works only when mIsUpdated is true, which the business details reply fetched
                    // at view creation sets; otherwise an alert sends the user to FragmentReview
                    // through the business details drawer item.
                    mListIsUseMyEmail.clear();
                    mListIsUseMyPhone.clear();
                    if (mIsUpdated) {
                        ArrayList<String> emailsList1 = new ArrayList<>();
                        strContacts = "";
                        strEmailIds = "";
                        strIDs = "";
                        strName = "";
                        for (int index = 0; index < mDataHolder.getmRow().size(); index++) {
                            if (mDataHolder.getmRow().get(index).get(TagValues.KEY_IS_SELECTED) != null && mDataHolder.getmRow().get(index).get(TagValues.KEY_IS_SELECTED).equalsIgnoreCase("true")) {
                                if (mDataHolder.getmRow().get(index).get(TagValues.KEY_EMAIL) != null && !mDataHolder.getmRow().get(index).get(TagValues.KEY_EMAIL).equalsIgnoreCase("") && mMainActivity.isEmailValid(mDataHolder.getmRow().get(index).get(TagValues.KEY_EMAIL))) {

                                    if (mDataHolder.getmRow().get(index).get(TagValues.KEY_USE_MY_EMAIL) != null && !mDataHolder.getmRow().get(index).get(TagValues.KEY_USE_MY_EMAIL).equalsIgnoreCase("null") && mDataHolder.getmRow().get(index).get(TagValues.KEY_USE_MY_EMAIL).equalsIgnoreCase("1")) {
                                        emailsList1.add(mDataHolder.getmRow().get(index).get(TagValues.KEY_EMAIL));
                                        strEmailIds = strEmailIds + mDataHolder.getmRow().get(index).get(TagValues.KEY_EMAIL) + ",";
                                        strName = strName + mDataHolder.getmRow().get(index).get(TagValues.KEY_FIRST_NAME) + " " + mDataHolder.getmRow().get(index).get(TagValues.KEY_LAST_NAME) + ",";

                                    } else {
                                        mListIsUseMyEmail.add(String.valueOf(index));
                                    }

                                }

                                if (mDataHolder.getmRow().get(index).get(TagValues.KEY_CELLPHONE) != null && !mDataHolder.getmRow().get(index).get(TagValues.KEY_CELLPHONE).equalsIgnoreCase("") && mMainActivity.isValidMobile(mDataHolder.getmRow().get(index).get(TagValues.KEY_CELLPHONE))) {
                                    if (mDataHolder.getmRow().get(index).get(TagValues.KEY_USE_MY_PHONE) != null && !mDataHolder.getmRow().get(index).get(TagValues.KEY_USE_MY_PHONE).equalsIgnoreCase("null") && mDataHolder.getmRow().get(index).get(TagValues.KEY_USE_MY_PHONE).equalsIgnoreCase("1")) {
                                        strContacts = strContacts + mDataHolder.getmRow().get(index).get(TagValues.KEY_CELLPHONE) + ",";
                                    } else {
                                        mListIsUseMyPhone.add(String.valueOf(index));

                                    }
                                }
                            }
                        }
                        // Trailing commas are cut from both joined strings before sendEmailService
                        // reads them from the fields; the server reply arrives later in listener.
                        if (!strEmailIds.equalsIgnoreCase("")) {
                            strEmailIds = strEmailIds.substring(0, strEmailIds.length() - 1);
                            strName = strName.substring(0, strName.length() - 1);
                            sendEmailService();
                        } else {
                            // No address left: the alert tells apart clients skipped for a missing
                            // use-my-email flag from clients with no usable address at all.
                            if (mListIsUseMyEmail.size() > 0) {
                                mListIsUseMyEmail.clear();
                                AlertDialog.Builder alertDialog = new AlertDialog.Builder(mMainActivity,R.style.AppCompatAlertDialogStyle);
                                alertDialog.setTitle("");
                                alertDialog.setCancelable(true);
                                alertDialog.setMessage(getResources().getString(R.string.enable_use_my_email));
                                alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();

                                    }
                                });
                                alertDialog.show();
                            } else {
                                mListIsUseMyEmail.clear();
                                AlertDialog.Builder alertDialog = new AlertDialog.Builder(mMainActivity,R.style.AppCompatAlertDialogStyle);
                                alertDialog.setTitle("");
                                alertDialog.setCancelable(true);
                                alertDialog.setMessage("No email id found.");
                                alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();

                                    }
                                });
                                alertDialog.show();
                            }
                        }

                    } else {
                        AlertDialog.Builder alert = new AlertDialog.Builder(mMainActivity,R.style.AppCompatAlertDialogStyle);
                        alert.setTitle("Action");
                        alert.setCancelable(false);
                        alert.setMessage("Please update business details");
                        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog1, int which) {
                                dialog1.dismiss();
                                // Moves the drawer highlight to the business details item;
                                // FragmentReview replaces the back stack only if it is not already
                                // the fragment in the container.
                                mMainActivity.DrawerItemSelector(mMainActivity.mRelativeLayoutBusinessDetails);
                                mMainActivity.deActivateAllViews();
                                mMainActivity.mRelativeLayoutBusinessDetails.setActivated(true);
                                FragmentManager fragmentManager = mMainActivity.getSupportFragmentManager();
                                Fragment fragmenRecent = fragmentManager.findFragmentById(R.id.activity_main_relative_container);
                                if (fragmenRecent instanceof FragmentReview) {
                                } else {
                                    mMainActivity.removeAllFragmentFromBack();
                                    FragmentReview fragmentReview = new FragmentReview();
                                    mMainActivity.replaceFragment(fragmentReview, true, false, null);
                                }
                            }
                        });
                        alert.show();
                    }
                } else if (mStringSendType.equals("Delete")) {
                    // Same selection scan, confirmation dialog and delete request as the delete
                    // text's listener above.
                    boolean isSelected = false;

                    ArrayList<String> guidList = new ArrayList<>();
                    strDeleteItemList = "";
                    for (int index = 0; index < mDataHolder.getmRow().size(); index++) {
                        if (mDataHolder.getmRow().get(index).get(TagValues.KEY_IS_SELECTED) != null && mDataHolder.getmRow().get(index).get(TagValues.KEY_IS_SELECTED).equalsIgnoreCase("true")) {
                            isSelected = true;
                            if (mDataHolder.getmRow().get(index).get(TagValues.KEY_GUID) != null && !mDataHolder.getmRow().get(index).get(TagValues.KEY_GUID).equalsIgnoreCase("")) {
                                guidList.add(mDataHolder.getmRow().get(index).get(TagValues.KEY_GUID));
                            }
                            if (strDeleteItemList.equalsIgnoreCase(""))
                                strDeleteItemList = "c" + mDataHolder.getmRow().get(index).get(TagValues.KEY_GUID);
                            else
                                strDeleteItemList = strDeleteItemList + ",c" + mDataHolder.getmRow().get(index).get(TagValues.KEY_GUID);
                        }
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(mMainActivity,R.style.AppCompatAlertDialogStyle);
                    builder.setTitle("Delete");
                    builder.setCancelable(false);
                    builder.setMessage(getResources().getString(R.string.delete_clients));
                    builder.setPositiveButton("yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            /*************** DELETE NOTES,APPOINTMENT,TODOS,CLIENTS**********************/
                            List<NameValuePair> parameters = new ArrayList<>();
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
                            print("-----parameters deletelist=" + strDeleteItemList);
                            mMainActivity.DeleteClients(parameters, guidList, mDataHolder.getmRow().size() == guidList.size() ? 0 : 1);
                        }
                    });
                    builder.setNegativeButton("no", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    if (isSelected) {
                        builder.show();
                    } else {
                        Toast.makeText(mMainActivity, getResources().getString(R.string.select_at_least_one_client), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        // When the full client sync finishes, the pull-to-refresh spinner stops and the activity's
        // current RefreshClientStatus, if any, gets onAddClient; when that is the one registered
        // above, the list reloads. The counts passed in are not read.
        mMainActivity.RefreshAllClient(new RefreshAllClient() {
            @Override
            public void onRefreshAllClient(String status, int totalClients, int totalNotes) {
                swipeContainer.setRefreshing(false);
                if (mMainActivity.mRefreshClientStatus != null)
                    mMainActivity.mRefreshClientStatus.onAddClient();
            }
        });

    }

    /**
     * Row indexes, as strings, of selected clients skipped because KEY_USE_MY_EMAIL or
     * KEY_USE_MY_PHONE was not "1". A non-empty list switches the no-recipient alert to the text
     * asking to enable the flag.
     */
    private ArrayList<String> mListIsUseMyEmail = new ArrayList<>();
    private ArrayList<String> mListIsUseMyPhone = new ArrayList<>();
    private boolean mBooleanIsUseMyEmail = false;
    private boolean mBooleanIsUseMyPhone = false;

    /**
     * False until a business details reply reports is_updated "1"; the Get Review action checks it
     * before sending.
     */
    private boolean mIsUpdated = false;
    private String strIDs = "";
    /**
     * Comma-joined "first last" names sent as user_name next to strEmailIds, in the same order.
     */
    private String strName = "";
    private boolean isRefresh=false;
    /**
     * Same 200 ms delayed reload as refresData, used by the add, edit and delete callbacks.
     */
    private void refreshData() {
        Handler mHandlerAddEditClient = new Handler();
        mHandlerAddEditClient.postDelayed(new Runnable() {
            @Override
            public void run() {
                setAdapterData();
            }
        }, 200);

    }

    /**
     * Result handler given to every ThreadAsyncTask this class starts. The response is cast to the
     * type that sendEmails was given for that URL; a null response, or one lacking an action or a
     * message, is ignored.
     */
    private final ThreadAsyncTask.OnTaskCompleted listener = new ThreadAsyncTask.OnTaskCompleted() {

        @Override
        public void onTaskCompleted(String url, Object response) {
            // The same callback handles both requests; url is the URL tag passed to
            // sendEmails.
            if (url.equalsIgnoreCase(TagValues.SEND_REVIEW_EMAIL)) {
                // On a "cont" action the search closes, every selection clears, and each client
                // whose address is in strEmailIds gets the KEY_FULL_NAME column set to "1", both
                // in its row map and in TABLE_CLIENTS, matched by KEY_THEKEY.
                mAddBusinessDetails = (AddBusinessDetails) response;
                if (response != null && mAddBusinessDetails.getAction() != null && mAddBusinessDetails.getMsg() != null) {
                    if (mAddBusinessDetails.getAction().equalsIgnoreCase("cont")) {

                        mMainActivity.OpenCloseDrawer();
                        mMainActivity.searchView.closeSearch();
                        mMainActivity.isCheckboxShowing = false;

                        if (mDataHolder!=null&&mDataHolder.getmRow().size() > 0) {
                            for (int index = 0; index < mDataHolder.getmRow().size(); index++) {
                                mDataHolder.getmRow().get(index).put(TagValues.KEY_IS_SELECTED, "false");
                                // Clients are matched by a whole address of the joined address
                                // list; a client without an address never matches.
                                if (!TextUtils.isEmpty(mDataHolder.getmRow().get(index).get(TagValues.KEY_EMAIL)) && ("," + strEmailIds + ",").contains("," + mDataHolder.getmRow().get(index).get(TagValues.KEY_EMAIL) + ",")) {
                                    // getClientsDetailFromDataholder reads this same column back
                                    // into setIsEmailSent, and the database write below keeps the
                                    // mark across reloads.
                                    mDataHolder.getmRow().get(index).put(TagValues.KEY_FULL_NAME, "1");
                                    mMainActivity.print("Index:"+String.valueOf(index));
                                    mMainActivity.print("GUID:"+mDataHolder.getmRow().get(index).get(TagValues.KEY_GUID));
                                    mDatabaseconectionApi.Update(TagValues.TABLE_CLIENTS, new String[]{TagValues.KEY_FULL_NAME}, new String[]{"1"}, TagValues.KEY_THEKEY + "=?", new String[]{mDataHolder.getmRow().get(index).get(TagValues.KEY_THEKEY)});
                                }
                            }
                        }
                        // counter goes to 0 with the cleared flags, so the bar hides while
                        // checkbox mode stays on for another pick.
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
            } else if (url.equalsIgnoreCase(TagValues.GET_BUSINESS_DETAILS)) {
                mGetBusinessDetails = (GetBusinessDetails) response;
                if (response != null && mGetBusinessDetails.getAction() != null && mGetBusinessDetails.getMsg() != null) {
                    if (mGetBusinessDetails.getAction().equalsIgnoreCase("cont")) {
                        // Only is_updated "1" enables reviews; any other value, including one in a
                        // later reply, turns them off again.
                        if (mGetBusinessDetails.getIs_updated().equalsIgnoreCase("1")) {
                            mIsUpdated = true;
                        } else {
                            mIsUpdated = false;
                        }
                    } else {
                        CustomeDialog.dispDialog(mMainActivity, mGetBusinessDetails.getMsg());
                    }
                }
            }
        }
    };

    /**
     * Sends app and the stored email as a JSON body with no name-value pairs, with mIsGet true and
     * no loader. Offline, only a snackbar shows and mIsUpdated keeps its value.
     */
    private void getBusinessDetails() {
        List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        JSONObject jobj = new JSONObject();
        try {
            jobj.put("app", "salonclientdata");
            jobj.put("email", new PreferenceHelper(mMainActivity).getemail());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (PostParseGet.isInternetOncheck(mMainActivity)) {
            mGetBusinessDetails = new GetBusinessDetails();
            sendEmails(TagValues.GET_BUSINESS_DETAILS, jobj.toString(), parameters, mGetBusinessDetails, false, true);
        } else {
            CustomeDialog.Snakbar(mMainActivity, getResources().getString(R.string.internet_not_available));
        }
    }

    /**
     * Reads strEmailIds and strName from the fields, so it must run after the Get Review pass has
     * filled and trimmed them; sent with mIsGet false and no loader.
     */
    private void sendEmailService() {
        List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        JSONObject jobj = new JSONObject();
        try {
            jobj.put("app", "salonclientdata");
            jobj.put("email", new PreferenceHelper(mMainActivity).getemail());
            jobj.put("client_email", strEmailIds);
            jobj.put("user_name", strName);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (PostParseGet.isInternetOncheck(mMainActivity)) {
            mAddBusinessDetails = new AddBusinessDetails();
            sendEmails(TagValues.SEND_REVIEW_EMAIL, jobj.toString(), parameters, mAddBusinessDetails, false, false);
        } else {
            CustomeDialog.Snakbar(mMainActivity, getResources().getString(R.string.internet_not_available));
        }
    }

    /**
     * Starts one ThreadAsyncTask per call with the shared listener; a NullPointerException while
     * creating or starting it is caught and ignored, so no request is made.
     */
    public void sendEmails(String url, String params, List<NameValuePair> parames, Object object, boolean loader, boolean mIsGet) {
        try {
            new ThreadAsyncTask(listener, mMainActivity, object, params, url, parames, loader, "", mIsGet).execute("");
        } catch (NullPointerException e) {

        }
    }

    /**
     * Runs the load on AsyncTask's shared thread pool instead of the default serial executor, so
     * it does not wait behind other tasks. Two loads can overlap, and the one whose onPostExecute
     * runs last sets the list.
     */
    public void setAdapterData() {
        fetchingDataFromDb mTask = new fetchingDataFromDb();
        mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    /**
     * Loads recent clients in three steps: show the spinner on the UI thread, query and sort on a
     * pool thread, then swap the rows in and rebuild the adapter on the UI thread.
     */
    public class fetchingDataFromDb extends AsyncTask<Void, Void, Void> {
        private DataHolder mLoaded;

        protected void onPreExecute() {
            super.onPreExecute();
            mIndicatorView.show();
            print("1");
        }

        protected Void doInBackground(Void... params) {
            // The cutoff is two days back in milliseconds, divided by 1000 below because the
            // timestamp column holds seconds, e.g. now 1,700,000,000,000 ms gives delta
            // 1,699,827,200,000 and a bound of 1699827200.
            final long millisForTwoDays = TimeUnit.DAYS.toMillis(2);
            final long now = Calendar.getInstance().getTimeInMillis();
            final long delta = now - millisForTwoDays;
            print("2");
            // This runs on a pool thread and fills a holder of its own; onPostExecute puts it in
            // mDataHolder on the UI thread, so the adapter and the click handlers keep the old
            // rows until then. MAX gives each client the last_updated of its latest note.
            mLoaded = mDatabaseconectionApi.read("SELECT c." + TagValues.KEY_THEKEY + ","
                    + "c." + TagValues.KEY_GUID + ","
                    + TagValues.KEY_FIRST_NAME + ","
                    + TagValues.KEY_LAST_NAME + ","
                    + "c." + TagValues.KEY_TIMESTAMP + ","
                    + "MAX(n." + TagValues.KEY_LAST_UPDATED + ") AS " + TagValues.KEY_LAST_UPDATED + ","
                    + TagValues.KEY_LOCAL_PROFILE_IMAGE + ","
                    + TagValues.KEY_CELLPHONE + "," + TagValues.KEY_EMAIL + "," + TagValues.KEY_PROFILE_IMAGE + "," + TagValues.KEY_IS_PROFILE_PHOTO_SYNC + "," + TagValues.KEY_FULL_NAME + "," + TagValues.KEY_USE_MY_EMAIL + "," + TagValues.KEY_EMAIL_AGREEMENT_DATE + "," + TagValues.KEY_USE_MY_PHONE + "," + TagValues.KEY_PHONE_AGREEMENT_DATE + "," + TagValues.KEY_HOMEPHONE + " from " + TagValues.TABLE_CLIENTS +
                    " c LEFT JOIN " + TagValues.TABLE_NOTES + " n ON c." + TagValues.KEY_THEKEY + "=n." + TagValues.KEY_CLIENT_ID +
                    " where c." + TagValues.KEY_KEY + " = " +
                    DatabaseUtils.sqlEscapeString(String.valueOf(prefs.getKey())) + " and c." + TagValues.KEY_TIMESTAMP + " >= "
                    + delta / 1000 + " GROUP BY c." + TagValues.KEY_THEKEY + " ORDER BY c." + TagValues.KEY_TIMESTAMP
                    + " and n." + TagValues.KEY_LAST_UPDATED + " DESC");

            // The final order comes from this in-memory sort by first name, and the adapter's
            // letter sections are built from the names in this order. For example "anna" and "Bob"
            // compare 'A' minus 'B', so anna comes first; an empty or null first name maps to a
            // space, which sorts before any letter.
            Collections.sort(mLoaded.getmRow(), new Comparator<LinkedHashMap<String, String>>() {
                @Override
                public int compare(LinkedHashMap<String, String> o1, LinkedHashMap<String, String> o2) {
                    char ch1 = TextUtils.isEmpty(o1.get(TagValues.KEY_FIRST_NAME)) ? ' ' : o1.get(TagValues.KEY_FIRST_NAME).charAt(0);
                    char ch2 = TextUtils.isEmpty(o2.get(TagValues.KEY_FIRST_NAME)) ? ' ' : o2.get(TagValues.KEY_FIRST_NAME).charAt(0);
                    int res = Character.toUpperCase(ch1) - Character.toUpperCase(ch2);
                    if (res == 0) {
                        // This runs only when the first letters tie. Two rows with empty first
                        // names both reach here with ch1 and ch2 as spaces; a null name compares
                        // as "null".
                        return String.valueOf(o1.get(TagValues.KEY_FIRST_NAME)).compareTo(String.valueOf(o2.get(TagValues.KEY_FIRST_NAME)));
                    } else {
                        return res;
                    }
                }
            });
            return null;
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The holder is swapped before the isAdded check, so a load that finishes after detach
            // still replaces the rows that the click handlers read; only the view updates are
            // skipped.
            mDataHolder = mLoaded;

            if(!isAdded()){
                return;
            }
            print("3");
            // A non-empty load builds a new adapter, whose constructor reads the first names from
            // mDataHolder for its sections, so the swap above must come first. The adapter is also
            // set as the list's scroll listener.
            if (mDataHolder.getmRow().size() > 0) {
                mListView.setVisibility(View.VISIBLE);
                mMainActivity.mImageViewMore.setVisibility(View.VISIBLE);
                mMainActivity.mRelativeLayoutSearch.setVisibility(View.VISIBLE);
                mAdapter = new ContactBaseAdapter();
                mListView.setAdapter(mAdapter);
                mListView.setFastScrollAlwaysVisible(true);
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
                mAdapter.setPinnedHeaderTextColor(getResources().getColor(R.color.white));
                mListView.setPinnedHeaderView(mInflater.inflate(R.layout.pinned_header_listview_side_header, mListView, false));
                mListView.setOnScrollListener(mAdapter);
            } else {
                // An empty load hides the list, the search and more icons, and detaches the
                // adapter from the list.
                mMainActivity.mImageViewMore.setVisibility(View.GONE);
                mMainActivity.mRelativeLayoutSearch.setVisibility(View.GONE);
                mListView.setVisibility(View.GONE);
                mListView.setAdapter(null);
            }
            // Freshly read rows carry no KEY_IS_SELECTED value, because the query never selects
            // it, so counter restarts at 0 to match and the bar hides.
            counter = 0;
            setSendButtonVisibility();
            // With no rows the empty text shows only once the activity reports a finished full
            // sync; until then the spinner keeps running.
            if (mDataHolder.getmRow().size() > 0) {
                mTextViewEmpty.setVisibility(View.GONE);
                mIndicatorView.hide();

            } else if (mMainActivity.isSyncAllContacts) {
                mTextViewEmpty.setVisibility(View.VISIBLE);
                mIndicatorView.hide();
                print("hide indicatore 2");
            } else {
                print("show indicatore 2");
                mIndicatorView.show();
            }
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated view is kept in createview and returned unchanged on later calls, so the
        // listener wiring, clickSend and the business details request run once per fragment
        // instance, not each time the view is asked for again.
        if (createview == null) {
            print("onCreateView create new view contact");
            createview = inflater.inflate(R.layout.fragment_tab_contacts, container, false);
            // Kept for getView and the pinned header, which inflate their views later.
            mInflater = inflater;
            IsDestroy=false;
            print("onCreateView tabcontacts");
            mLayoutBottom = (LinearLayout) createview.findViewById(R.id.fragment_tab_contacts_rl_bottom);
            mTextViewBdaySend = (TextView) createview.findViewById(R.id.fragment_tag_contacts_send);
            mTextViewDelete = (TextView) createview.findViewById(R.id.fragment_tag_contacts_delete);
            mTextViewEmpty = (TextView) createview.findViewById(R.id.empty_textview);

            mIndicatorView = (AVLoadingIndicatorView) createview.findViewById(R.id.AVLoadingIndicatorView_tab_contacts);

            mImageViewNewClient = (ImageView) createview.findViewById(R.id.add_new_client_img);
            mListView = (PinnedHeaderListView) createview.findViewById(android.R.id.list);
            swipeContainer = (SwipeRefreshLayout) createview.findViewById(R.id.swipeContainer);
            mImageViewNewClient.setVisibility(View.GONE);

            mMainActivity.mTextViewTitle.setText(getResources().getString(R.string.recent_clients));

            // Setup refresh listener which triggers new data loading
            swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                // Pull to refresh starts a full client download through the activity unless one is
                // already running; offline it clears the activity's sync flags and stops the
                // spinner at once. The list then reloads through the RefreshAllClient callback set
                // in clickSend.
                @Override
                public void onRefresh() {
                    if (mMainActivity.isInternetOncheck()) {
                        if (!mMainActivity.isSyncServiceRunning) {
                            mMainActivity.CallwebserviceGetAllClient();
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
            swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                    android.R.color.holo_green_light,
                    android.R.color.holo_orange_light,
                    android.R.color.holo_red_light);

            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // In checkbox mode a tap toggles the row: a selected row drops out and
                    // decrements counter, while another row is added only if it passes the check
                    // for the current action, e.g. two rows picked in Email mode with the flag
                    // give counter 2 and the label "Selected Contacts (2)".
                    LinkedHashMap<String, String> row = (LinkedHashMap<String, String>) parent.getItemAtPosition(position);
                    if (isCheckboxShow) {
                        if (row.get(TagValues.KEY_IS_SELECTED) != null && row.get(TagValues.KEY_IS_SELECTED).equalsIgnoreCase("true")) {
                            counter--;
                            row.put(TagValues.KEY_IS_SELECTED, "false");
                        } else {

                            // Email and Get Review need KEY_USE_MY_EMAIL "1"; the alert then tells
                            // a blank address apart from a missing flag.
                            if (mStringSendType.equalsIgnoreCase("Email") || mStringSendType.equalsIgnoreCase("Get Review")) {

                                if (row.get(TagValues.KEY_USE_MY_EMAIL) != null && row.get(TagValues.KEY_USE_MY_EMAIL).equalsIgnoreCase("1")) {
                                    counter++;
                                    row.put(TagValues.KEY_IS_SELECTED, "true");
                                } else {
                                    if (TextUtils.isEmpty(row.get(TagValues.KEY_EMAIL)))
                                        Util.openAlertDialog(mMainActivity, "", getResources().getString(R.string.str_validation_blank_email), true);
                                    else
                                        Util.openAlertDialog(mMainActivity, "", getResources().getString(R.string.enable_use_my_email), true);
                                }


                            } else if (mStringSendType.equalsIgnoreCase("Text Message")) {

                                // Text Message needs a valid cellphone, or else a valid home
                                // phone, plus KEY_USE_MY_PHONE "1", the same order of checks the
                                // send button uses.
                                if (mMainActivity.isValidMobile(row.get(TagValues.KEY_CELLPHONE))) {

                                    if (row.get(TagValues.KEY_USE_MY_PHONE) != null && row.get(TagValues.KEY_USE_MY_PHONE).equalsIgnoreCase("1")) {
                                        counter++;
                                        row.put(TagValues.KEY_IS_SELECTED, "true");
                                    } else {
                                        Util.openAlertDialog(mMainActivity, "", getResources().getString(R.string.enable_use_my_phone), true);
                                    }


                                } else if (mMainActivity.isValidMobile(row.get(TagValues.KEY_HOMEPHONE))) {
                                    if (row.get(TagValues.KEY_USE_MY_PHONE) != null && row.get(TagValues.KEY_USE_MY_PHONE).equalsIgnoreCase("1")) {
                                        counter++;
                                        row.put(TagValues.KEY_IS_SELECTED, "true");
                                    } else {
                                        Util.openAlertDialog(mMainActivity, "", getResources().getString(R.string.enable_use_my_phone), true);
                                    }

                                } else {
                                    Util.openAlertDialog(mMainActivity, "", getResources().getString(R.string.str_validation_mobile_number), true);
                                }

                            } else {
                                // Delete, Cancel and no pick at all select any row without a
                                // contact check.
                                counter++;
                                row.put(TagValues.KEY_IS_SELECTED, "true");
                            }

                        }
                        if (mAdapter != null) {
                            mAdapter.notifyDataSetChanged();
                        }
                        setSendButtonVisibility();
                    } else {
                        // Outside checkbox mode the tap reloads the full client row by key, guid
                        // and thekey. IS is used for the guid so a null guid matches rows whose
                        // guid is NULL, which = never matches; every value is quoted through
                        // sqlEscapeString.
                        mDataHolderTemp = mDatabaseconectionApi.read("SELECT * from " + TagValues.TABLE_CLIENTS + " where " + TagValues.KEY_KEY + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(prefs.getKey())) + " AND " + TagValues.KEY_GUID + " IS " + (row.get(TagValues.KEY_GUID) == null ? "NULL" : DatabaseUtils.sqlEscapeString(row.get(TagValues.KEY_GUID))) + " AND " + TagValues.KEY_THEKEY + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(row.get(TagValues.KEY_THEKEY))));
                        SynchData.clientsData mClientsDetails = getClientsDetailFromDataholder(mDataHolderTemp);
                        mMainActivity.showBottomSheetDetail(mClientsDetails);
                        // Clearing the query and the filter after the detail opens returns the
                        // list to its full, unfiltered state.
                        mMainActivity.searchView.setQuery("", true);
                        if (mAdapter != null) {
                            mAdapter.getFilter().filter("");
                        }
                        if (mMainActivity.searchView.isSearchOpen()) {
                            mMainActivity.searchView.closeSearch();
                        }
                    }
                }
            });
            if (mMainActivity.searchView.isSearchOpen())
                mMainActivity.searchView.closeSearch();
            mImageViewNewClient.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mMainActivity.showBottomSheetAddEdit(null);
                }
            });
            // The preference is switched off before the tour starts, so the tour runs at most once
            // for each time the preference is set.
            if (prefs.getIsShowCaseContactList()) {
                prefs.setIsShowCaseContactList(false);
                ShowcaseViewDailog();
            }
           // clickSend needs the views found above; getBusinessDetails fetches the flag that the
           // Get Review action checks.
           clickSend();
            getBusinessDetails();
            return createview;
        } else {
            print("onCreateView already view contact");
            return createview;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        print("onResume");
        // The cancel text is matched to checkbox mode and the list reloads, but only while
        // IsDestroy is false, which after the first pause holds again only if a new view is
        // inflated.
        if(!IsDestroy){
            if (!mMainActivity.searchView.isSearchOpen() && isCheckboxShow)
                mMainActivity.mTextViewCancel.setVisibility(View.VISIBLE);
            else
                mMainActivity.mTextViewCancel.setVisibility(View.GONE);
            setAdapterData();
            print("onResume Is not Destroy");
        }
    }

    /**
     * Copies row 0 of the given holder into a clientsData and sets only the columns that are
     * non-null, so the holder must have at least one row or get(0) throws. KEY_ZIP fills both zip
     * and zipcode, and the photo sync flag is true only for the text "true" in any case.
     */
    public SynchData.clientsData getClientsDetailFromDataholder(DataHolder data) {
        SynchData.clientsData mClientsDetails = new SynchData.clientsData();
        if (data.getmRow().get(0).get(TagValues.KEY_GUID) != null)
            mClientsDetails.setGuid(data.getmRow().get(0).get(TagValues.KEY_GUID));
        if (data.getmRow().get(0).get(TagValues.KEY_ADDRESS) != null)
            mClientsDetails.setAddress(data.getmRow().get(0).get(TagValues.KEY_ADDRESS));
        if (data.getmRow().get(0).get(TagValues.KEY_ADDRESS2) != null)
            mClientsDetails.setAddress2(data.getmRow().get(0).get(TagValues.KEY_ADDRESS2));
        if (data.getmRow().get(0).get(TagValues.KEY_CELLPHONE) != null)
            mClientsDetails.setCellphone(data.getmRow().get(0).get(TagValues.KEY_CELLPHONE));
        if (data.getmRow().get(0).get(TagValues.KEY_HOMEPHONE) != null)
            mClientsDetails.setHomephone(data.getmRow().get(0).get(TagValues.KEY_HOMEPHONE));
        if (data.getmRow().get(0).get(TagValues.KEY_CITY) != null)
            mClientsDetails.setCity(data.getmRow().get(0).get(TagValues.KEY_CITY));
        if (data.getmRow().get(0).get(TagValues.KEY_STATE) != null)
            mClientsDetails.setState(data.getmRow().get(0).get(TagValues.KEY_STATE));
        if (data.getmRow().get(0).get(TagValues.KEY_EMAIL) != null)
            mClientsDetails.setEmail(data.getmRow().get(0).get(TagValues.KEY_EMAIL));
        if (data.getmRow().get(0).get(TagValues.KEY_FIRST_NAME) != null)
            mClientsDetails.setFirstname(data.getmRow().get(0).get(TagValues.KEY_FIRST_NAME));
        if (data.getmRow().get(0).get(TagValues.KEY_LAST_NAME) != null)
            mClientsDetails.setLastname(data.getmRow().get(0).get(TagValues.KEY_LAST_NAME));
        if (data.getmRow().get(0).get(TagValues.KEY_WORKPHONE) != null)
            mClientsDetails.setWorkphone(data.getmRow().get(0).get(TagValues.KEY_WORKPHONE));
        if (data.getmRow().get(0).get(TagValues.KEY_WORKEMAIL) != null)
            mClientsDetails.setWorkemail(data.getmRow().get(0).get(TagValues.KEY_WORKEMAIL));
        if (data.getmRow().get(0).get(TagValues.KEY_TIMESTAMP) != null)
            mClientsDetails.setTimestamp(data.getmRow().get(0).get(TagValues.KEY_TIMESTAMP));
        if (data.getmRow().get(0).get(TagValues.KEY_THEKEY) != null)
            mClientsDetails.setThekey(data.getmRow().get(0).get(TagValues.KEY_THEKEY));
        if (data.getmRow().get(0).get(TagValues.KEY_B_TIMESTAMP) != null)
            mClientsDetails.setBirthday(data.getmRow().get(0).get(TagValues.KEY_B_TIMESTAMP));
        if (data.getmRow().get(0).get(TagValues.KEY_B_DATE) != null)
            mClientsDetails.setBirthdayday(data.getmRow().get(0).get(TagValues.KEY_B_DATE));
        if (data.getmRow().get(0).get(TagValues.KEY_B_MONTH) != null)
            mClientsDetails.setBirthdaymonth(data.getmRow().get(0).get(TagValues.KEY_B_MONTH));
        if (data.getmRow().get(0).get(TagValues.KEY_B_YEAR) != null)
            mClientsDetails.setBirthdayyear(data.getmRow().get(0).get(TagValues.KEY_B_YEAR));
        if (data.getmRow().get(0).get(TagValues.KEY_ZIP) != null)
            mClientsDetails.setZip(data.getmRow().get(0).get(TagValues.KEY_ZIP));
        if (data.getmRow().get(0).get(TagValues.KEY_ZIP) != null)
            mClientsDetails.setZipcode(data.getmRow().get(0).get(TagValues.KEY_ZIP));
        if (data.getmRow().get(0).get(TagValues.KEY_SEASONAL) != null)
            mClientsDetails.setSeasonal(data.getmRow().get(0).get(TagValues.KEY_SEASONAL));
        if (data.getmRow().get(0).get(TagValues.KEY_LOCAL_PROFILE_IMAGE) != null)
            mClientsDetails.setLocalProfileimageurl(data.getmRow().get(0).get(TagValues.KEY_LOCAL_PROFILE_IMAGE));
        if (data.getmRow().get(0).get(TagValues.KEY_IS_PROFILE_PHOTO_SYNC) != null && data.getmRow().get(0).get(TagValues.KEY_IS_PROFILE_PHOTO_SYNC).equalsIgnoreCase("true"))
            mClientsDetails.setIsProfilePhotoSync(true);
        else
            mClientsDetails.setIsProfilePhotoSync(false);
        // This if covers only the next statement; the indented ifs after it run for every row
        // whatever the KEY_FULL_NAME value.
        if (data.getmRow().get(0).get(TagValues.KEY_FULL_NAME) != null)
            mClientsDetails.setIsEmailSent(data.getmRow().get(0).get(TagValues.KEY_FULL_NAME));
            if (data.getmRow().get(0).get(TagValues.KEY_USE_MY_EMAIL) != null)
                mClientsDetails.setUse_my_email(data.getmRow().get(0).get(TagValues.KEY_USE_MY_EMAIL));
            if (data.getmRow().get(0).get(TagValues.KEY_EMAIL_AGREEMENT_DATE) != null)
                mClientsDetails.setEmail_agreement_date(data.getmRow().get(0).get(TagValues.KEY_EMAIL_AGREEMENT_DATE));
            if (data.getmRow().get(0).get(TagValues.KEY_USE_MY_PHONE) != null)
                mClientsDetails.setUse_my_phone(data.getmRow().get(0).get(TagValues.KEY_USE_MY_PHONE));
            if (data.getmRow().get(0).get(TagValues.KEY_PHONE_AGREEMENT_DATE) != null)
            mClientsDetails.setPhone_agreement_date(data.getmRow().get(0).get(TagValues.KEY_PHONE_AGREEMENT_DATE));
            if (data.getmRow().get(0).get(TagValues.KEY_PROFILE_IMAGE) != null)
                mClientsDetails.setProfileimageurl(data.getmRow().get(0).get(TagValues.KEY_PROFILE_IMAGE));

        // The date prefers KEY_LAST_UPDATED, then KEY_TIMESTAMP, else " - ". Both are parsed with
        // Long.parseLong as seconds and scaled by 1000, e.g. "1700000000" becomes
        // 1,700,000,000,000 ms before formatting.
        mClientsDetails.setDate(data.getmRow().get(0).get(TagValues.KEY_LAST_UPDATED) != null && !data.getmRow().get(0).get(TagValues.KEY_LAST_UPDATED).equalsIgnoreCase("") ? convertMilliSecToDate(Long.parseLong(data.getmRow().get(0).get(TagValues.KEY_LAST_UPDATED)) * 1000) : data.getmRow().get(0).get(TagValues.KEY_TIMESTAMP) != null && !data.getmRow().get(0).get(TagValues.KEY_TIMESTAMP).equalsIgnoreCase("") ? convertMilliSecToDate(Long.parseLong(data.getmRow().get(0).get(TagValues.KEY_TIMESTAMP)) * 1000) : " - ");
        return mClientsDetails;
    }

    /**
     * Keeps the bottom bar, its label, and the activity's search and more icons in step with
     * counter and the loaded rows; call it after every change to counter or the holder.
     */
    public void setSendButtonVisibility() {
        // The bar slides in and turns visible as the slide starts; sliding out by 120 px it turns
        // GONE when the slide ends. Only a bar in the opposite state is animated, and the
        // add-client icon is hidden while anything is selected.
        if (counter > 0) {
            if (mLayoutBottom.getVisibility() == View.GONE) {
                mLayoutBottom.animate().translationYBy(120).translationY(0).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                        super.onAnimationStart(animation);
                        mLayoutBottom.setVisibility(View.VISIBLE);
                    }
                });
            }
            if (mImageViewNewClient.getVisibility() == View.VISIBLE)
                mImageViewNewClient.setVisibility(View.GONE);
        } else {
            if (mLayoutBottom.getVisibility() == View.VISIBLE) {
                mLayoutBottom.animate().translationYBy(0).translationY(120).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {

                        super.onAnimationEnd(animation);
                        mLayoutBottom.setVisibility(View.GONE);
                    }
                });
            }

        }

        if (counter > 0) {
            // e.g. counter 3 gives "Selected Contacts (3)", and 0 gives the plain label.
            mTextViewBdaySend.setText("Selected Contacts (" + counter + ")");
        } else {
            mTextViewBdaySend.setText("Selected Contacts");

        }
        // The search and more icons change only while the fragment tagged "FragmentRecentClients"
        // is visible, so calls made while another screen is on top leave the activity's toolbar
        // alone.
        FragmentRecentClients myFragment = (FragmentRecentClients) mMainActivity.getSupportFragmentManager().findFragmentByTag("FragmentRecentClients");
        if (myFragment != null && myFragment.isVisible()) {
            if (mDataHolder != null && mDataHolder.getmRow() != null && mDataHolder.getmRow().size() > 0) {
                mMainActivity.mRelativeLayoutSearch.setVisibility(View.VISIBLE);
                mMainActivity.mImageViewMore.setVisibility(View.VISIBLE);
            } else {
                mMainActivity.mRelativeLayoutSearch.setVisibility(View.GONE);
                mMainActivity.mImageViewMore.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Takes milliseconds, so callers multiply stored seconds by 1000; the pattern gives a
     * two-digit month, day and year in the default time zone and locale.
     */
    public String convertMilliSecToDate(long timestamp) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yy");
        return dateFormat.format(new Date(timestamp));
    }

    /**
     * Builds a two-step guided tour keyed by TagValues.SHOWCASE_ID: first on the add-client icon,
     * then a tip about deleting several clients, aimed at a TextView created here that is not
     * placed in the layout. Both listeners are empty.
     */
    public void ShowcaseViewDailog() {
        ShowcaseConfig config = new ShowcaseConfig();
        config.setDelay(350); // delay between each showcase view
        MaterialShowcaseSequence sequence = new MaterialShowcaseSequence(mMainActivity, TagValues.SHOWCASE_ID);
        sequence.setOnItemShownListener(new MaterialShowcaseSequence.OnSequenceItemShownListener() {
            @Override
            public void onShow(MaterialShowcaseView materialShowcaseView, int i) {
            }
        });

        sequence.setOnItemDismissedListener(new MaterialShowcaseSequence.OnSequenceItemDismissedListener() {
            @Override
            public void onDismiss(MaterialShowcaseView materialShowcaseView, int position) {
            }
        });

        sequence.setConfig(config);
        sequence.addSequenceItem(new MaterialShowcaseView.Builder(mMainActivity)
                .setTarget(mImageViewNewClient)
                .setDismissText(getString(R.string.txt_tap_to_continue))
                .setDismissOnTouch(true)
                .setContentText(getString(R.string.txt_info_add_new_clients))
                .withRectangleShape()
                .build()
        );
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
     * Like onPause, sets IsDestroy so that later resumes skip the reload in onResume.
     */
    @Override
    public void onStop() {
        super.onStop();
        IsDestroy=true;
        print(TAG + "onStop");

    }

    @Override
    public void onPause() {
        super.onPause();
        IsDestroy=true;
        print(TAG + "onPause");

    }


    /**
     * Writes to standard output with TAG in front and no separator.
     */
    public void print(String mString) {
        System.out.println(TAG + mString);
    }

    /**
     * Adapter over mDataHolder's rows with letter sections from first names and a name filter. A
     * new one is built for each non-empty load because its sections are computed only once, in the
     * constructor.
     */
    private class ContactBaseAdapter extends SearchablePinnedHeaderListViewAdapter<LinkedHashMap<String, String>> {
        /**
         * The pool is created but never used.
         */
        private final AsyncTaskThreadPool mAsyncTaskThreadPool = new AsyncTaskThreadPool(1, 2, 10);
        private final int[] PHOTO_TEXT_BACKGROUND_COLORS;
        private final int CONTACT_PHOTO_IMAGE_SIZE;

        /**
         * setData runs first and reads mDataHolder, so the holder must be in place before
         * construction.
         */
        public ContactBaseAdapter() {
            setData();
            PHOTO_TEXT_BACKGROUND_COLORS = getResources().getIntArray(R.array.contacts_text_background_colors);
            CONTACT_PHOTO_IMAGE_SIZE = getResources().getDimensionPixelSize(
                    R.dimen.list_item__contact_imageview_size);
        }

        /**
         * Each section object comes from the StringArrayAlphabetIndexer set in setData, so the
         * cast holds for any index within getSections().
         */
        @Override
        public CharSequence getSectionTitle(int sectionIndex) {
            return ((StringArrayAlphabetIndexer.AlphaBetSection) getSections()[sectionIndex]).getName();
        }

        public void setData() {
            String[] mContactNames = generateContactNames();
            setSectionIndexer(new StringArrayAlphabetIndexer(mContactNames, true));
        }

        /**
         * Returns the first names in list order, with null for a row that has none.
         */
        private String[] generateContactNames() {
            List<String> mList = new ArrayList<String>();
            if (mDataHolder.getmRow() != null) {
                for (int index = 0; index < mDataHolder.getmRow().size(); index++) {
                    mList.add(mDataHolder.getmRow().get(index).get(TagValues.KEY_FIRST_NAME));
                }
            }
            return mList.toArray(new String[mList.size()]);
        }

        /**
         * Reuses row views through ViewHolder, so every bound value is set again on each call,
         * including the checkbox listener and its position tag, to replace what a recycled row
         * showed.
         */
        public View getView(final int position, View view, ViewGroup parent) {
            final ViewHolder holder;
            if (view == null) {
                holder = new ViewHolder();
                view = mInflater.inflate(R.layout.row_item_contact, parent, false);
                holder.friendProfileCircularContactView = (CircularContactView) view.findViewById(R.id.listview_item__friendPhotoImageView);
                holder.friendProfileCircularContactView.getTextView().setTextColor(Color.WHITE);
                holder.friendName = (TextView) view.findViewById(R.id.listview_item__friendNameTextView);
                holder.friendLastVisit = (TextView) view.findViewById(R.id.raw_clients_lastvisit);
                holder.headerView = (TextView) view.findViewById(R.id.header_text);
                holder.mCheckBoxContact = (CheckBox) view.findViewById(R.id.import_contact_checkbox);
                holder.mRelativeLayoutCheck = (RelativeLayout) view.findViewById(R.id.import_contact_rk_checkbox);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // The label falls back from "first last" to email, cellphone, home phone, then the
            // Unknown string.
            String FullName = "";
            LinkedHashMap<String, String> mMap = getItem(position);
            if (mMap.get(TagValues.KEY_FIRST_NAME) != null) {
                FullName = mMap.get(TagValues.KEY_FIRST_NAME);
            }
            if (mMap.get(TagValues.KEY_LAST_NAME) != null) {
                FullName = FullName + " " + mMap.get(TagValues.KEY_LAST_NAME);
            }
            if (FullName.trim().equalsIgnoreCase("")) {
                if (mMap.get(TagValues.KEY_EMAIL) != null && !mMap.get(TagValues.KEY_EMAIL).equalsIgnoreCase("")) {
                    holder.friendName.setText(mMap.get(TagValues.KEY_EMAIL).toString());
                } else if (mMap.get(TagValues.KEY_CELLPHONE) != null && !mMap.get(TagValues.KEY_CELLPHONE).equalsIgnoreCase("")) {
                    holder.friendName.setText(mMap.get(TagValues.KEY_CELLPHONE).toString());
                } else if (mMap.get(TagValues.KEY_HOMEPHONE) != null && !mMap.get(TagValues.KEY_HOMEPHONE).equalsIgnoreCase("")) {
                    holder.friendName.setText(mMap.get(TagValues.KEY_HOMEPHONE).toString());
                } else {
                    holder.friendName.setText(getResources().getString(R.string.Unknown));

                }
            } else {
                holder.friendName.setText(FullName);
            }
            String Date = "";
            // Last visit shows the latest note's time, else the client's own timestamp, both in
            // seconds, else " - ".
            if (mMap.get(TagValues.KEY_LAST_UPDATED) != null && !mMap.get(TagValues.KEY_LAST_UPDATED).equalsIgnoreCase("")) {

                Date = convertMilliSecToDate(Long.parseLong(mMap.get(TagValues.KEY_LAST_UPDATED)) * 1000);

            } else {
                if (mMap.get(TagValues.KEY_TIMESTAMP) != null && !mMap.get(TagValues.KEY_TIMESTAMP).equalsIgnoreCase("")) {
                    Date = convertMilliSecToDate(Long.parseLong(mMap.get(TagValues.KEY_TIMESTAMP)) * 1000);
                } else {
                    Date = " - ";
                }
            }
            holder.friendLastVisit.setText("Last visit : " +Date);
            // A local file wins over the profile URL when both are set; either is resized to 40 by
            // 40 and center-cropped.
            if (mMap.get(TagValues.KEY_LOCAL_PROFILE_IMAGE) != null && !mMap.get(TagValues.KEY_LOCAL_PROFILE_IMAGE).equalsIgnoreCase("") || mMap.get(TagValues.KEY_PROFILE_IMAGE) != null && !mMap.get(TagValues.KEY_PROFILE_IMAGE).equalsIgnoreCase("")) {
                // Every callback checks isAdded because getResources needs an attached fragment;
                // the person placeholder shows while loading and after a failure.
                final Target target = new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        if(isAdded()){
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
                        if(isAdded()) {
                            holder.friendProfileCircularContactView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.person1));
                        }
                    }
                };
                // The target is stored in the view's tag so it stays referenced while Picasso
                // loads, as Picasso holds targets only weakly.
                holder.friendProfileCircularContactView.setTag(target);
                if (mMap.get(TagValues.KEY_LOCAL_PROFILE_IMAGE) != null && !mMap.get(TagValues.KEY_LOCAL_PROFILE_IMAGE).equalsIgnoreCase("")) {
                    mPicasso.load(new File(mMap.get(TagValues.KEY_LOCAL_PROFILE_IMAGE))).resize(40, 40).centerCrop().
                            into(target);
                } else {
                    mPicasso.load(mMap.get(TagValues.KEY_PROFILE_IMAGE)).resize(40,40).centerCrop().
                            into(target);
                }
            } else {
                // Without any image the circle shows the name's first letter on a color chosen by
                // position, e.g. with 5 colors position 7 uses index 2; with no name it shows the
                // person icon instead.
                final int backgroundColorToUse = PHOTO_TEXT_BACKGROUND_COLORS[position % PHOTO_TEXT_BACKGROUND_COLORS.length];
                if (TextUtils.isEmpty(FullName)) {
                    holder.friendProfileCircularContactView.setImageResource(R.drawable.person1, backgroundColorToUse);
                } else {
                    String characterToShow = "";
                    if (!TextUtils.isEmpty(FullName)) {
                        characterToShow = FullName.substring(0, 1);
                        characterToShow = characterToShow.toUpperCase(Locale.getDefault());
                    }
                    holder.friendProfileCircularContactView.setTextAndBackgroundColor(characterToShow, backgroundColorToUse);
                }
            }

            // Section headers are hidden while the search view is open, matching the transparent
            // pinned header during a query.
            if (mMainActivity.isSearchViewShown) {
                setHeaderViewVisible(false);
            } else {
                setHeaderViewVisible(true);
            }

            bindSectionHeader(holder.headerView, null, position);
            if (isCheckboxShow) {
                holder.mCheckBoxContact.setVisibility(View.VISIBLE);

            } else {
                holder.mCheckBoxContact.setVisibility(View.GONE);
            }

            // The position is kept in the checkbox tag and read back on click, because the holder
            // and its checkbox are reused for other positions.
            holder.mCheckBoxContact.setTag(position);
            holder.mCheckBoxContact.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Checking applies the same per-action rules as a row tap and unchecks the box
                    // again when a rule fails; unchecking always decrements counter.
                    if (holder.mCheckBoxContact.isChecked()) {
                        if (mStringSendType.equalsIgnoreCase("Email") || mStringSendType.equalsIgnoreCase("Get Review")) {
                            if (getItem(Integer.parseInt(v.getTag().toString())).get(TagValues.KEY_USE_MY_EMAIL) != null && getItem(Integer.parseInt(v.getTag().toString())).get(TagValues.KEY_USE_MY_EMAIL).equalsIgnoreCase("1")) {
                                counter = counter + 1;
                                getItem(Integer.parseInt(v.getTag().toString())).put(TagValues.KEY_IS_SELECTED, "true");
                            } else {
                                holder.mCheckBoxContact.setChecked(false);
                                if (TextUtils.isEmpty(getItem(Integer.parseInt(v.getTag().toString())).get(TagValues.KEY_EMAIL)))
                                    Util.openAlertDialog(mMainActivity, "", getResources().getString(R.string.str_validation_blank_email), true);
                                else
                                    Util.openAlertDialog(mMainActivity, "", getResources().getString(R.string.enable_use_my_email), true);
                            }
                        } else if (mStringSendType.equalsIgnoreCase("Text Message")) {
                            if (mMainActivity.isValidMobile(getItem(Integer.parseInt(v.getTag().toString())).get(TagValues.KEY_CELLPHONE))) {
                                if (getItem(Integer.parseInt(v.getTag().toString())).get(TagValues.KEY_USE_MY_PHONE) != null && getItem(Integer.parseInt(v.getTag().toString())).get(TagValues.KEY_USE_MY_PHONE).equalsIgnoreCase("1")) {
                                    counter = counter + 1;
                                    getItem(Integer.parseInt(v.getTag().toString())).put(TagValues.KEY_IS_SELECTED, "true");
                                } else {
                                    holder.mCheckBoxContact.setChecked(false);
                                    Util.openAlertDialog(mMainActivity, "", getResources().getString(R.string.enable_use_my_phone), true);
                                }


                            } else if (mMainActivity.isValidMobile(getItem(Integer.parseInt(v.getTag().toString())).get(TagValues.KEY_HOMEPHONE))) {
                                if (getItem(Integer.parseInt(v.getTag().toString())).get(TagValues.KEY_USE_MY_PHONE) != null && getItem(Integer.parseInt(v.getTag().toString())).get(TagValues.KEY_USE_MY_PHONE).equalsIgnoreCase("1")) {
                                    counter = counter + 1;
                                    getItem(Integer.parseInt(v.getTag().toString())).put(TagValues.KEY_IS_SELECTED, "true");
                                } else {
                                    holder.mCheckBoxContact.setChecked(false);
                                    Util.openAlertDialog(mMainActivity, "", getResources().getString(R.string.enable_use_my_phone), true);
                                }

                            } else {
                                holder.mCheckBoxContact.setChecked(false);
                                Util.openAlertDialog(mMainActivity, "", getResources().getString(R.string.str_validation_mobile_number), true);
                            }

                        } else {
                            counter = counter + 1;
                            getItem(Integer.parseInt(v.getTag().toString())).put(TagValues.KEY_IS_SELECTED, "true");
                        }
                    } else {
                        counter = counter - 1;
                        getItem(Integer.parseInt(v.getTag().toString())).put(TagValues.KEY_IS_SELECTED, "false");
                    }
                    setSendButtonVisibility();
                }
            });

            // setChecked does not fire the click listener, so binding never changes counter; a row
            // with no flag gets "false" written into its map here.
            if (mMap.get(TagValues.KEY_IS_SELECTED) != null && mMap.get(TagValues.KEY_IS_SELECTED).equalsIgnoreCase("true")) {
                holder.mCheckBoxContact.setChecked(true);
            } else {
                getItem(position).put(TagValues.KEY_IS_SELECTED, "false");
                holder.mCheckBoxContact.setChecked(false);
            }

            return view;
        }

        /**
         * An empty query keeps every row; otherwise the query must appear, ignoring case, inside
         * "first last", e.g. "b c" matches a row named "Ab Cd".
         */
        @Override
        public boolean doFilter(LinkedHashMap<String, String> mMap, CharSequence constraint) {
            boolean isNameMatch = true;
            if (TextUtils.isEmpty(constraint)) {
                return isNameMatch;
            }
            String FullName = mMap.get(TagValues.KEY_FIRST_NAME) + " " + mMap.get(TagValues.KEY_LAST_NAME);
            if (TextUtils.isEmpty(FullName)) {
                return false;
            } else if (FullName.toLowerCase(Locale.getDefault()).contains(constraint.toString().toLowerCase(Locale.getDefault()))) {
                return isNameMatch;
            } else {
                return false;
            }
        }

        /**
         * Returns mDataHolder's live row list, so the filter works on whichever holder is current,
         * while the sections stay those computed at construction.
         */
        @Override
        public ArrayList<LinkedHashMap<String, String>> getOriginalList() {
            return mDataHolder.getmRow();
        }


    }

    /**
     * Child views of one row_item_contact row, found once and kept in that row's tag.
     */
    private static class ViewHolder {
        public CircularContactView friendProfileCircularContactView;
        RelativeLayout mRelativeLayoutCheck;
        CheckBox mCheckBoxContact;
        TextView friendName;
        TextView friendLastVisit;
        TextView headerView;

    }
}
