/*
 * Shows the clients whose key matches the stored preference key, read from the local SQLite
 * database, as a searchable list with pinned alphabetical section headers, and lets the user pick
 * clients to email, text or delete. setAdapterData starts fetchingDataFromDb, which reads one row
 * per client with its latest note time off the UI thread and sorts the rows by first name;
 * onPostExecute then replaces mDataHolder and builds a fresh ContactBaseAdapter over those rows.
 * Each row is a LinkedHashMap whose KEY_IS_SELECTED value ("true" or "false") is its selection
 * state, and counter holds how many rows are selected. The item click handler, the row checkbox
 * listener and the cancel, send and delete handlers change these two together and then call
 * setSendButtonVisibility. clickSend attaches this fragment's handlers to views owned by
 * MainActivity and to the send and delete texts, so it has to run after onCreateView has found
 * those views.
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
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evrania.MainActivity;
import com.evrania.R;
import com.evrania.com.salcon.view.CircularContactView;
import com.evrania.db.DataHolder;
import com.evrania.db.DatabaseconectionApiDemo;
import com.evrania.helper.PreferenceHelper;
import com.evrania.helper.RefreshAllClient;
import com.evrania.helper.TagValues;
import com.evrania.helper.async_task_thread_pool.AsyncTaskThreadPool;
import com.evrania.utils.Util;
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

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;
import uk.co.deanwild.materialshowcaseview.ShowcaseConfig;

import static com.evrania.helper.TagValues.*;

/**
 * A Fragment whose host must be a MainActivity, because onCreate casts getActivity() to that type
 * and most handlers reach into its search box, title, buttons and sync flags.
 */
public class FragmentTabContacts extends Fragment {

    /**
     * Prefix that print puts in front of every line it writes.
     */
    private String TAG = "----- FragmentTabContacts ";

    /**
     * Comma-separated recipient lists that the send handler rebuilds on every click. Each entry is
     * appended with a trailing comma, which is cut off before the list is used.
     */
    String strContacts = "", strEmailIds = "";
    /**
     * The inflated root view. Once it is set, every later onCreateView call returns this same view
     * with its listeners already attached instead of inflating again.
     */
    View createview;
    /**
     * Delete list for the server: a "c" prefix plus each selected row's guid, joined by commas.
     * For example, guids a1 and b2 give "ca1,cb2".
     */
    String strDeleteItemList = "";
    /**
     * Number of rows currently marked selected. It decides whether the bottom bar or the add
     * button shows and supplies the "(n)" in the send text and the title. Every place that clears
     * the selections or reloads the rows sets it back to 0.
     */
    int counter = 0;

    SynchData mSynchData;
    /**
     * mDataHolder holds the rows the list shows and that the selection handlers walk.
     * mDataHolderTemp receives the single-client lookup done when a row is clicked outside
     * checkbox mode.
     */
    private DataHolder mDataHolderTemp,mDataHolder;

    private PinnedHeaderListView mListView;
    private LayoutInflater mInflater;
    TextView mTextViewBdaySend, mTextViewDelete;
    private ContactBaseAdapter mAdapter;
    private MainActivity mMainActivity;

    /**
     * Database helper, created and opened in onCreate. Every query in this class goes through its
     * read method, which returns a DataHolder of rows.
     */
    private DatabaseconectionApiDemo mDatabaseconectionApi;

    AVLoadingIndicatorView mIndicatorView;
    private TextView mTextViewEmpty;
    private ImageView mImageViewNewClient;
    SwipeRefreshLayout swipeContainer;
    /**
     * isCheckboxShow turns on checkbox mode, in which a row click toggles the row's selection
     * instead of opening the client's detail. IsDestroy is set by onPause and onStop and cleared
     * only when onCreateView first inflates the view, so onResume reloads data only until the
     * fragment pauses for the first time.
     */
    boolean isCheckboxShow = false, IsDestroy = false;
    /**
     * Picasso instance bound to the activity, used by the adapter to load profile photos into the
     * rows.
     */
    Picasso mPicasso;
    PreferenceHelper prefs;
    /**
     * The action chosen in the Marketing dialog: "" before any choice, then "Email", "Text
     * Message", "Delete" or "Cancel". It decides which rows may be selected and what the send
     * button does.
     */
    private String mStringSendType = "";
    private String strHomeContacts = "";

    /**
     * Positions (as strings) of selected rows that have a usable email or phone but whose use-my
     * flag is not "1". When no recipient is left, the send handler checks these lists to choose
     * which alert to show, and then clears them.
     */
    private ArrayList<String> mListIsUseMyEmail = new ArrayList<String>();
    private ArrayList<String> mListIsUseMyPhone = new ArrayList<String>();

    /**
     * Bottom bar holding the send and delete texts. setSendButtonVisibility slides it in or out.
     */
    LinearLayout mLayoutBottom;

    /**
     * Fragments need a public no-argument constructor so the system can recreate them. All setup
     * happens in onCreate and onCreateView.
     */
    public FragmentTabContacts() {
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Casting the host here fails with a ClassCastException if the fragment is attached to any
        // activity other than MainActivity.
        mMainActivity = (MainActivity) getActivity();
        // Preferences supply the user key that filters every query, plus the email, last sync
        // time, plan index and SMS count that the send and delete paths read.
        prefs = new PreferenceHelper(mMainActivity);
        // Picasso
        mPicasso = Picasso.with(mMainActivity);

        mDataHolderTemp = new DataHolder();
        mDataHolder = new DataHolder();
        mDatabaseconectionApi = new DatabaseconectionApiDemo(mMainActivity);
        // createDataBase has to come before openDataBase. An IOException from either one is only
        // printed and the fragment carries on, so later reads go to whatever state the helper is
        // left in.
        try {
            mDatabaseconectionApi.createDataBase();
            mDatabaseconectionApi.openDataBase();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reloads the list after a 200 ms delay. The Handler binds to the calling thread's Looper, so
     * this has to be called on a thread that has one, such as the main thread.
     */
    public void refresData() {

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                setAdapterData();
            }
        }, 200);

    }

    /**
     * Claims the shared MainActivity controls for this tab. It schedules a reload, stops the
     * pull-to-refresh spinner, installs the search listener, clears the query, sets the Cancel
     * button from isCheckboxShow, and wires the cancel, delete, more and send handlers plus the
     * refresh-all callback. Later callers that set listeners on the same MainActivity views
     * replace these.
     */
    public void clickSend() {

        refresData();

        swipeContainer.setRefreshing(false);

        // Filtering is done by the adapter's filter, which calls doFilter for each row. While the
        // query text is non-empty the pinned header letter is drawn transparent; once the query is
        // empty again it is drawn white. Any exception in this path is swallowed.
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
                        if (newText.length() > 0)
                            mAdapter.setPinnedHeaderTextColor(getResources().getColor(R.color.transparent));
                        else
                            mAdapter.setPinnedHeaderTextColor(getResources().getColor(R.color.white));
                        mAdapter.getFilter().filter(newText);
                    }
                } catch (Exception e) {
                }
                return false;
            }
        });

        // isSearchViewShown mirrors whether the search box is open. getView reads it to hide
        // section headers while searching.
        if (mMainActivity.searchView.isSearchOpen()) {
            mMainActivity.isSearchViewShown = true;
        } else {
            mMainActivity.isSearchViewShown = false;
        }

        // Submits an empty query and then filters with "" so that every row is listed again.
        mMainActivity.searchView.setQuery("", true);

        if (mAdapter != null)
            mAdapter.getFilter().filter("");

        // The Cancel button shows only while checkbox mode is on and the search box is closed.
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
        // Leaves checkbox mode: every row's flag is set to "false" and counter goes to 0, so both
        // stay consistent. The list is then redrawn and the bottom bar hidden. mStringSendType
        // keeps its last value.
        mMainActivity.mTextViewCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mMainActivity.mTextViewCancel.setVisibility(View.GONE);
                mMainActivity.isCheckboxShowing = false;
                for (int j = 0; j < mDataHolder.getmRow().size(); j++) {
                    mDataHolder.getmRow().get(j).put(KEY_IS_SELECTED, "false");
                }
                // Set buttion visibility...
                counter = 0;
                isCheckboxShow = false;
                if (mAdapter != null)
                    mAdapter.notifyDataSetChanged();
                FragmentTabContacts.this.setSendButtonVisibility();
            }
        });

        // Delete button. It collects each selected row's guid into mListGuid (only when the guid
        // is non-empty) and a "c"-prefixed entry into strDeleteItemList, then asks for
        // confirmation.
        mTextViewDelete.setOnClickListener(new View.OnClickListener() {
            @SuppressWarnings({"unchecked", "rawtypes"})
            @Override
            public void onClick(View view) {

                boolean mIsSelected = false;

                final ArrayList mListGuid = new ArrayList();

                strDeleteItemList = "";
                for (int j = 0; j < mDataHolder.getmRow().size(); j++) {
                    if (mDataHolder.getmRow().get(j).get(KEY_IS_SELECTED) != null && mDataHolder.getmRow().get(j).get(KEY_IS_SELECTED).equalsIgnoreCase("true")) {
                        mIsSelected = true;
                        if (mDataHolder.getmRow().get(j).get(KEY_GUID) != null && !mDataHolder.getmRow().get(j).get(KEY_GUID).equalsIgnoreCase(""))
                            mListGuid.add(mDataHolder.getmRow().get(j).get(KEY_GUID));

                        // The first entry is written without a leading comma and each later one is
                        // prefixed with one. For example, guid x9 after "ca1" gives "ca1,cx9".
                        if (strDeleteItemList.equalsIgnoreCase(""))
                            strDeleteItemList = "c" + mDataHolder.getmRow().get(j).get(KEY_GUID);
                        else
                            strDeleteItemList = strDeleteItemList + "," + "c" + mDataHolder.getmRow().get(j).get(KEY_GUID);
                    }
                }

                // The dialog is built before the selection is checked. It is shown only when at
                // least one row was selected; otherwise a toast asks for a selection.
                AlertDialog.Builder builder = new AlertDialog.Builder(mMainActivity, R.style.AppCompatAlertDialogStyle);
                builder.setTitle("Delete");
                builder.setCancelable(false);
                builder.setMessage(getResources().getString(R.string.delete_clients));
                builder.setPositiveButton("yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();

                        List<NameValuePair> parameters = new ArrayList<>();
                        parameters.add(new BasicNameValuePair("email", prefs.getemail()));
                        parameters.add(new BasicNameValuePair("clients", ""));
                        parameters.add(new BasicNameValuePair("notes", ""));
                        parameters.add(new BasicNameValuePair("todos", ""));
                        parameters.add(new BasicNameValuePair("appointments", ""));
                        parameters.add(new BasicNameValuePair("deletelist", strDeleteItemList));
                        parameters.add(new BasicNameValuePair("getall", "" + "0"));
                        parameters.add(new BasicNameValuePair("lastsync", prefs.getLastSyncTime()));
                        parameters.add(new BasicNameValuePair("app", "salonclientdata"));
                        parameters.add(new BasicNameValuePair("key", prefs.getKey()));
                        print("-----parameters " + parameters.toString());
                        // The third argument is 0 when mListGuid holds as many guids as the list
                        // has rows, and 1 otherwise. For example, all 5 rows selected with guids
                        // gives 0, while 2 of 5 gives 1.
                        mMainActivity.DeleteClients(parameters, mListGuid, mDataHolder.getmRow().size() == mListGuid.size() ? 0 : 1);

                    }
                });
                builder.setNegativeButton("no", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                if (mIsSelected) {
                    builder.show();

                } else {
                    Toast.makeText(mMainActivity, getResources().getString(R.string.select_at_least_one_client), Toast.LENGTH_SHORT).show();
                }

            }
        });

        // The overflow button opens the Marketing menu with four choices. Items are matched by
        // their label text, so the labels in items and the strings compared below must stay
        // identical.
        mMainActivity.mImageViewMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final CharSequence[] items = {"Email", "Text Message", "Delete", "Cancel"};

                AlertDialog.Builder builder = new AlertDialog.Builder(mMainActivity, R.style.AppCompatAlertDialogStyle);
                builder.setTitle("Marketing");
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {

                        if (items[item].equals("Email")) {

                            // When an earlier action was already chosen, switching to Email first
                            // clears every selection, so no rows picked under the old action's
                            // rules remain selected.
                            if (!mStringSendType.equalsIgnoreCase("")) {
                                for (int j = 0; j < mDataHolder.getmRow().size(); j++) {
                                    mDataHolder.getmRow().get(j).put(KEY_IS_SELECTED, "false");
                                }
                                // Set buttion visibility...
                                counter = 0;
                                if (mAdapter != null)
                                    mAdapter.notifyDataSetChanged();
                                FragmentTabContacts.this.setSendButtonVisibility();
                            }

                            mStringSendType = "Email";

                        } else if (items[item].equals("Text Message")) {

                            // The same clearing applies when switching to Text Message.
                            if (!mStringSendType.equalsIgnoreCase("")) {
                                for (int j = 0; j < mDataHolder.getmRow().size(); j++) {
                                    mDataHolder.getmRow().get(j).put(KEY_IS_SELECTED, "false");
                                }
                                // Set buttion visibility...
                                counter = 0;
                                if (mAdapter != null)
                                    mAdapter.notifyDataSetChanged();
                                FragmentTabContacts.this.setSendButtonVisibility();
                            }

                            mStringSendType = "Text Message";

                        } else if (items[item].equals("Delete")) {

                            // Delete only records the action. Entering checkbox mode happens in
                            // the shared block below.
                            mStringSendType = "Delete";

                        } else if (items[item].equals("Cancel")) {

                            mStringSendType = "Cancel";

                        }

                        // Any choice except Cancel turns on checkbox mode and resets the counter
                        // along with the flags it counts.
                        if (!mStringSendType.equalsIgnoreCase("Cancel")) {
                            // The Cancel button is made visible only when the search box is
                            // closed, matching the rule in clickSend and onResume.
                            mMainActivity.isCheckboxShowing = true;
                            if (!mMainActivity.searchView.isSearchOpen()) {
                                mMainActivity.mTextViewCancel.setVisibility(View.VISIBLE);
                            }
                            for (int j = 0; j < mDataHolder.getmRow().size(); j++) {
                                mDataHolder.getmRow().get(j).put(KEY_IS_SELECTED, "false");
                            }
                            counter = 0;
                            isCheckboxShow = true;
                            if (mAdapter != null)
                                mAdapter.notifyDataSetChanged();
                            FragmentTabContacts.this.setSendButtonVisibility();
                        }

                        dialog.dismiss();

                    }
                });

                builder.show();
            }
        });

        // Send button. It walks every selected row and builds both the email list and the phone
        // list, whatever the chosen action; mStringSendType then decides which list is used. For
        // example, row A with a valid address and use-my-email "1" is added to strEmailIds, while
        // row B with a valid address but flag "0" has its position added to mListIsUseMyEmail.
        mTextViewBdaySend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ArrayList mListEmail = new ArrayList();
                strContacts = "";
                strEmailIds = "";
                strHomeContacts = "";
                for (int j = 0; j < mDataHolder.getmRow().size(); j++) {
                    if (mDataHolder.getmRow().get(j).get(KEY_IS_SELECTED) != null && mDataHolder.getmRow().get(j).get(KEY_IS_SELECTED).equalsIgnoreCase("true")) {

                        if (mDataHolder.getmRow().get(j).get(KEY_EMAIL) != null && !mDataHolder.getmRow().get(j).get(KEY_EMAIL).equalsIgnoreCase("") && mMainActivity.isEmailValid(mDataHolder.getmRow().get(j).get(KEY_EMAIL))) {

                            // The consent flag must be exactly "1" (case-insensitive). A missing
                            // value, the text "null" or any other value sends the row to the
                            // use-my list instead.
                            if (mDataHolder.getmRow().get(j).get(KEY_USE_MY_EMAIL) != null && !mDataHolder.getmRow().get(j).get(KEY_USE_MY_EMAIL).equalsIgnoreCase("null") && mDataHolder.getmRow().get(j).get(KEY_USE_MY_EMAIL).equalsIgnoreCase("1")) {
                                mListEmail.add(mDataHolder.getmRow().get(j).get(KEY_EMAIL));
                                strEmailIds = strEmailIds + mDataHolder.getmRow().get(j).get(KEY_EMAIL) + ",";
                            } else {
                                mListIsUseMyEmail.add(String.valueOf(j));
                            }
                        }

                        // The home phone is used only when the cell phone is no valid number, as
                        // the row check does.
                        if (mMainActivity.isValidMobile(mDataHolder.getmRow().get(j).get(KEY_CELLPHONE))) {
                            if (mMainActivity.isValidMobile(mDataHolder.getmRow().get(j).get(KEY_CELLPHONE))) {
                                if (mDataHolder.getmRow().get(j).get(KEY_USE_MY_PHONE) != null && !mDataHolder.getmRow().get(j).get(KEY_USE_MY_PHONE).equalsIgnoreCase("null") && mDataHolder.getmRow().get(j).get(KEY_USE_MY_PHONE).equalsIgnoreCase("1")) {
                                    strContacts = strContacts + mDataHolder.getmRow().get(j).get(KEY_CELLPHONE) + ",";
                                } else {
                                    mListIsUseMyPhone.add(String.valueOf(j));
                                }
                            }
                        } else if (mDataHolder.getmRow().get(j).get(KEY_HOMEPHONE) != null && !mDataHolder.getmRow().get(j).get(KEY_HOMEPHONE).equalsIgnoreCase("") && mMainActivity.isValidMobile(mDataHolder.getmRow().get(j).get(KEY_HOMEPHONE))) {
                            if (mDataHolder.getmRow().get(j).get(KEY_USE_MY_PHONE) != null && !mDataHolder.getmRow().get(j).get(KEY_USE_MY_PHONE).equalsIgnoreCase("null") && mDataHolder.getmRow().get(j).get(KEY_USE_MY_PHONE).equalsIgnoreCase("1")) {
                                strContacts = strContacts + mDataHolder.getmRow().get(j).get(KEY_HOMEPHONE) + ",";
                            } else {
                                mListIsUseMyPhone.add(String.valueOf(j));
                            }
                        }
                    }
                }
                if (mStringSendType.equals("Email")) {
                    if (!strEmailIds.equalsIgnoreCase("")) {
                        strEmailIds = strEmailIds.substring(0, strEmailIds.length() - 1);

                        // A plan index that is non-empty and not "1" opens the in-app mail dialog,
                        // which gets the addresses under "mail_ids". Any other plan hands the
                        // addresses to an ACTION_SEND chooser as BCC, with an empty To and Cc and
                        // a fixed subject and body.
                        if (!prefs.getPlanIndex().equalsIgnoreCase("") && !prefs.getPlanIndex().equalsIgnoreCase("1")) {
                            // open dialog
                            FragmentDailogMailSend mFragmentDailogMailSend = new FragmentDailogMailSend();
                            mFragmentDailogMailSend.init(mMainActivity, null);

                            Bundle mBundleMails = new Bundle();
                            mBundleMails.putString("mail_ids", strEmailIds);
                            mFragmentDailogMailSend.setArguments(mBundleMails);

                            if (!mFragmentDailogMailSend.isVisible())
                                mFragmentDailogMailSend.show(mMainActivity.getSupportFragmentManager(), "Mail");
                        } else {


                            Intent i = new Intent(Intent.ACTION_SEND);
                            i.putExtra(Intent.EXTRA_EMAIL, new String[]{""});
                            i.putExtra(Intent.EXTRA_CC, new String[]{""});
                            i.putExtra(Intent.EXTRA_BCC, (String[]) mListEmail.toArray(new String[mListEmail.size()]));
                            i.putExtra(Intent.EXTRA_SUBJECT, "My subject");
                            i.setType("text/plain");
                            i.putExtra(Intent.EXTRA_TEXT, "My message body.");

                            startActivity(i);

                        }
                    } else {
                        // No usable address was found. If some selected client has an address but
                        // use-my-email is off, the alert asks the user to enable it; otherwise it
                        // reports that no email was found. The list is cleared in both cases so
                        // that the next click starts fresh.
                        if (mListIsUseMyEmail.size() > 0) {
                            mListIsUseMyEmail.clear();
                            Util.openAlertDialog(mMainActivity, "", getResources().getString(R.string.enable_use_my_email), true);
                        } else {
                            mListIsUseMyEmail.clear();
                            Util.openAlertDialog(mMainActivity, "", getResources().getString(R.string.email_id_not_found), true);
                        }
                    }
                } else if (mStringSendType.equals("Text Message")) {
                    // Text Message: with an SMS count of 0 the system SMS composer opens for all
                    // the numbers. For example, "5551234,5559876" becomes the URI
                    // "smsto:5551234,5559876". Any other count opens the in-app message dialog
                    // with the numbers under "numbers".
                    if (!strContacts.equalsIgnoreCase("")) {
                        strContacts = strContacts.substring(0, strContacts.length() - 1);

                        if (prefs.getSmsRemainCount() == 0) {
                            Uri uri = Uri.parse("smsto:" + strContacts);
                            Intent smsIntent = new Intent(Intent.ACTION_SENDTO, uri);
                            smsIntent.putExtra("sms_body", "");
                            startActivity(smsIntent);
                        } else {
                            //open dialog

                            FragmentDailogMsgSend mFragmentDailogMsgSend = new FragmentDailogMsgSend();
                            mFragmentDailogMsgSend.init(mMainActivity, null);

                            Bundle mBundleMails = new Bundle();
                            mBundleMails.putString("numbers", strContacts);
                            mFragmentDailogMsgSend.setArguments(mBundleMails);

                            if (!mFragmentDailogMsgSend.isVisible())
                                mFragmentDailogMsgSend.show(mMainActivity.getSupportFragmentManager(), "Messages");

                        }
                    } else {
                        // The same alert choice as for email, using the phone consent list.
                        if (mListIsUseMyPhone.size() > 0) {
                            mListIsUseMyPhone.clear();
                            Util.openAlertDialog(mMainActivity, "", getResources().getString(R.string.enable_use_my_phone), true);
                        } else {
                            mListIsUseMyPhone.clear();
                            Util.openAlertDialog(mMainActivity, "", getResources().getString(R.string.contacts_not_found), true);
                        }
                    }
                } else if (mStringSendType.equals("Delete")) {
                    // When the action is Delete, the send button repeats the delete button's
                    // collection, confirmation and request, with the same parameters.
                    final ArrayList mListGuid = new ArrayList();
                    strDeleteItemList = "";
                    boolean mIsSelected = false;
                    for (int j = 0; j < mDataHolder.getmRow().size(); j++) {
                        if (mDataHolder.getmRow().get(j).get(KEY_IS_SELECTED) != null && mDataHolder.getmRow().get(j).get(KEY_IS_SELECTED).equalsIgnoreCase("true")) {
                            mIsSelected = true;
                            if (mDataHolder.getmRow().get(j).get(KEY_GUID) != null && !mDataHolder.getmRow().get(j).get(KEY_GUID).equalsIgnoreCase(""))
                                mListGuid.add(mDataHolder.getmRow().get(j).get(KEY_GUID));

                            if (strDeleteItemList.equalsIgnoreCase(""))
                                strDeleteItemList = "c" + mDataHolder.getmRow().get(j).get(KEY_GUID);
                            else
                                strDeleteItemList = strDeleteItemList + "," + "c" + mDataHolder.getmRow().get(j).get(KEY_GUID);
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

                            List<NameValuePair> parameters = new ArrayList<>();
                            parameters.add(new BasicNameValuePair("email", prefs.getemail()));
                            parameters.add(new BasicNameValuePair("clients", ""));
                            parameters.add(new BasicNameValuePair("notes", ""));
                            parameters.add(new BasicNameValuePair("todos", ""));
                            parameters.add(new BasicNameValuePair("appointments", ""));
                            parameters.add(new BasicNameValuePair("deletelist", strDeleteItemList));
                            parameters.add(new BasicNameValuePair("getall", "" + "0"));
                            parameters.add(new BasicNameValuePair("lastsync", prefs.getLastSyncTime()));
                            parameters.add(new BasicNameValuePair("app", "salonclientdata"));
                            parameters.add(new BasicNameValuePair("key", prefs.getKey()));
                            print("-----parameters " + parameters.toString());
                            mMainActivity.DeleteClients(parameters, mListGuid, mDataHolder.getmRow().size() == mListGuid.size() ? 0 : 1);

                        }
                    });
                    builder.setNegativeButton("no", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    if (mIsSelected) {
                        builder.show();

                    } else {
                        Toast.makeText(mMainActivity, getResources().getString(R.string.select_at_least_one_client), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        // Registers with MainActivity for the end of a full client refresh. The callback stops the
        // pull-to-refresh spinner and tells mRefreshClientStatus, if one is set. The status and
        // count arguments are not used here.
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
     * Builds the view on the first call only: it finds the views, wires pull-to-refresh, row
     * clicks and the add button, and may start the showcase. The inflater is kept so that adapter
     * rows and the pinned header can be inflated later.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        if (createview == null) {
            print("onCreateView create new view contact");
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

            swipeContainer = (SwipeRefreshLayout) createview.findViewById(R.id.swipeContainer);

            // Setup refresh listener which triggers new data loading
            swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {

                    // A refresh is started only when the device is online and no sync is running;
                    // it then clears the search query, and the spinner keeps turning until
                    // onRefreshAllClient stops it. If a sync is already running, the spinner is
                    // simply stopped. When offline, MainActivity's sync flags are reset as well.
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

            // In checkbox mode a row click toggles that row's selection under the same rules as
            // the row checkbox. Otherwise it looks the client up and opens the detail sheet.
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @SuppressWarnings({"unchecked", "rawtypes"})
                @Override
                public void onItemClick(AdapterView<?> parent, View itemView,
                                        int position, long id) {

                    LinkedHashMap mHashMapClients = (LinkedHashMap) parent.getItemAtPosition(position);

                    // Deselecting is allowed in every case. Selecting under Email needs
                    // use-my-email "1". Under Text Message it needs a valid cell phone, or failing
                    // that a valid home phone, together with use-my-phone "1". Under any other
                    // action the row is selected directly. A rejected selection shows an alert and
                    // leaves the flag and counter unchanged.
                    if (isCheckboxShow) {
                        if (mHashMapClients.get(KEY_IS_SELECTED) != null && ((String) mHashMapClients.get(KEY_IS_SELECTED)).equalsIgnoreCase("true")) {
                            counter = counter - 1;
                            mHashMapClients.put(KEY_IS_SELECTED, "false");
                        } else {
                            if (mStringSendType.equalsIgnoreCase("Email")) {
                                if (mHashMapClients.get(KEY_USE_MY_EMAIL) != null && ((String) mHashMapClients.get(KEY_USE_MY_EMAIL)).equalsIgnoreCase("1")) {
                                    counter = counter + 1;
                                    mHashMapClients.put(KEY_IS_SELECTED, "true");
                                } else {
                                    // An empty address gets the blank-email alert. An address that
                                    // exists but lacks consent gets the enable-use-my-email alert.
                                    if (TextUtils.isEmpty((String) mHashMapClients.get(KEY_EMAIL))) {
                                        Util.openAlertDialog(mMainActivity, "", getResources().getString(R.string.str_validation_blank_email), true);
                                    } else {
                                        Util.openAlertDialog(mMainActivity, "", getResources().getString(R.string.enable_use_my_email), true);
                                    }
                                }
                            } else if (mStringSendType.equalsIgnoreCase("Text Message")) {
                                if (mMainActivity.isValidMobile((String) mHashMapClients.get(KEY_CELLPHONE))) {
                                    if (mHashMapClients.get(KEY_USE_MY_PHONE) != null && ((String) mHashMapClients.get(KEY_USE_MY_PHONE)).equalsIgnoreCase("1")) {
                                        counter = counter + 1;
                                        mHashMapClients.put(KEY_IS_SELECTED, "true");
                                    } else {
                                        Util.openAlertDialog(mMainActivity, "", getResources().getString(R.string.enable_use_my_phone), true);
                                    }
                                } else if (mMainActivity.isValidMobile((String) mHashMapClients.get(KEY_HOMEPHONE))) {
                                    if (mHashMapClients.get(KEY_USE_MY_PHONE) != null && ((String) mHashMapClients.get(KEY_USE_MY_PHONE)).equalsIgnoreCase("1")) {
                                        counter = counter + 1;
                                        mHashMapClients.put(KEY_IS_SELECTED, "true");
                                    } else {
                                        Util.openAlertDialog(mMainActivity, "", getResources().getString(R.string.enable_use_my_phone), true);
                                    }
                                } else {
                                    Util.openAlertDialog(mMainActivity, "", getResources().getString(R.string.str_validation_mobile_number), true);

                                }
                            } else {
                                counter = counter + 1;
                                mHashMapClients.put(KEY_IS_SELECTED, "true");
                            }
                        }
                        // Redrawing updates every checkbox from its row's KEY_IS_SELECTED value,
                        // and setSendButtonVisibility then reflects the new counter.
                        if (mAdapter != null)
                            mAdapter.notifyDataSetChanged();
                        setSendButtonVisibility();
                    } else {
                        // Every value is passed through sqlQuote before it is joined into the SQL
                        // text, so a quote in a key or guid cannot end the literal early. The
                        // lookup matches on key, guid (NULL for a client without one) and thekey
                        // together.
                        mDataHolderTemp = mDatabaseconectionApi.read("SELECT * from " + TABLE_CLIENTS + " where " + KEY_KEY + " = " + sqlQuote(prefs.getKey()) + " AND " + KEY_GUID + " IS " + (mHashMapClients.get(KEY_GUID) == null ? "NULL" : sqlQuote(mHashMapClients.get(KEY_GUID))) + " AND " + KEY_THEKEY + " = " + sqlQuote(mHashMapClients.get(KEY_THEKEY)));

                        // Only the first matching row is used. When none matches, nothing opens,
                        // but the search is still cleared and closed below.
                        if (mDataHolderTemp.getmRow().size() > 0) {
                            SynchData.clientsData mClientsData = FragmentTabContacts.this.getClientsDetailFromDataholder(mDataHolderTemp);
                            // open full screen dailog from bottom
                            mMainActivity.showBottomSheetDetail(mClientsData);
                        }

                        mMainActivity.searchView.setQuery("", true);
                        if (mAdapter != null)
                            mAdapter.getFilter().filter("");
                        if (mMainActivity.searchView.isSearchOpen())
                            mMainActivity.searchView.closeSearch();
                    }
                }
            });

            // close searchview
            if (mMainActivity.searchView.isSearchOpen())
                mMainActivity.searchView.closeSearch();

            // Passing null to the add/edit sheet opens it for a new client.
            mImageViewNewClient.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mMainActivity.showBottomSheetAddEdit(null);
                }
            });

            // The preference flag is cleared before the showcase starts, so the tour is offered at
            // most once even if it is interrupted.
            if (prefs.getIsShowCaseContactList()) {
                prefs.setIsShowCaseContactList(false);
                // show dailog showcaseview
                ShowcaseViewDailog();
            }

            return createview;

        } else {
            print("onCreateView already view contact");
            return createview;
        }

    }


    /**
     * Reloads the rows and sets the Cancel button only while IsDestroy is false, which is the case
     * only before the first onPause or onStop. Later reloads come from refresData or clickSend.
     */
    @Override
    public void onResume() {
        super.onResume();
        print("onResume");
        if (!IsDestroy) {

            if (isCheckboxShow && !mMainActivity.searchView.isSearchOpen()) {
                mMainActivity.mTextViewCancel.setVisibility(View.VISIBLE);
            } else {
                mMainActivity.mTextViewCancel.setVisibility(View.GONE);
            }

            setAdapterData();
            print("onResume Is not Destroy");
        }
    }


    /**
     * Copies the first row of the holder into a clientsData for the detail sheet. The holder must
     * have at least one row, or get(0) throws. A null column leaves that setter uncalled, so the
     * field keeps the object's default value. KEY_ZIP fills both the zip and the zipcode fields.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public SynchData.clientsData getClientsDetailFromDataholder(DataHolder dataholder) {
        SynchData.clientsData clientsData = new SynchData.clientsData();
        if (dataholder.getmRow().get(0).get(KEY_GUID) != null)
            clientsData.setGuid(dataholder.getmRow().get(0).get(KEY_GUID));
        if (dataholder.getmRow().get(0).get(KEY_ADDRESS) != null)
            clientsData.setAddress(dataholder.getmRow().get(0).get(KEY_ADDRESS));
        if (dataholder.getmRow().get(0).get(KEY_ADDRESS2) != null)
            clientsData.setAddress2(dataholder.getmRow().get(0).get(KEY_ADDRESS2));
        if (dataholder.getmRow().get(0).get(KEY_CELLPHONE) != null)
            clientsData.setCellphone(dataholder.getmRow().get(0).get(KEY_CELLPHONE));
        if (dataholder.getmRow().get(0).get(KEY_HOMEPHONE) != null)
            clientsData.setHomephone(dataholder.getmRow().get(0).get(KEY_HOMEPHONE));
        if (dataholder.getmRow().get(0).get(KEY_CITY) != null)
            clientsData.setCity(dataholder.getmRow().get(0).get(KEY_CITY));
        if (dataholder.getmRow().get(0).get(KEY_STATE) != null)
            clientsData.setState(dataholder.getmRow().get(0).get(KEY_STATE));
        if (dataholder.getmRow().get(0).get(KEY_EMAIL) != null)
            clientsData.setEmail(dataholder.getmRow().get(0).get(KEY_EMAIL));
        if (dataholder.getmRow().get(0).get(KEY_FIRST_NAME) != null)
            clientsData.setFirstname(dataholder.getmRow().get(0).get(KEY_FIRST_NAME));
        if (dataholder.getmRow().get(0).get(KEY_LAST_NAME) != null)
            clientsData.setLastname(dataholder.getmRow().get(0).get(KEY_LAST_NAME));
        if (dataholder.getmRow().get(0).get(KEY_WORKPHONE) != null)
            clientsData.setWorkphone(dataholder.getmRow().get(0).get(KEY_WORKPHONE));
        if (dataholder.getmRow().get(0).get(KEY_WORKEMAIL) != null)
            clientsData.setWorkemail(dataholder.getmRow().get(0).get(KEY_WORKEMAIL));
        if (dataholder.getmRow().get(0).get(KEY_TIMESTAMP) != null)
            clientsData.setTimestamp(dataholder.getmRow().get(0).get(KEY_TIMESTAMP));
        if (dataholder.getmRow().get(0).get(KEY_THEKEY) != null)
            clientsData.setThekey(dataholder.getmRow().get(0).get(KEY_THEKEY));
        if (dataholder.getmRow().get(0).get(KEY_B_TIMESTAMP) != null)
            clientsData.setBirthday(dataholder.getmRow().get(0).get(KEY_B_TIMESTAMP));
        if (dataholder.getmRow().get(0).get(KEY_B_DATE) != null)
            clientsData.setBirthdayday(dataholder.getmRow().get(0).get(KEY_B_DATE));
        if (dataholder.getmRow().get(0).get(KEY_B_MONTH) != null)
            clientsData.setBirthdaymonth(dataholder.getmRow().get(0).get(KEY_B_MONTH));
        if (dataholder.getmRow().get(0).get(KEY_B_YEAR) != null)
            clientsData.setBirthdayyear(dataholder.getmRow().get(0).get(KEY_B_YEAR));
        if (dataholder.getmRow().get(0).get(KEY_ZIP) != null)
            clientsData.setZip(dataholder.getmRow().get(0).get(KEY_ZIP));
        if (dataholder.getmRow().get(0).get(KEY_ZIP) != null)
            clientsData.setZipcode(dataholder.getmRow().get(0).get(KEY_ZIP));
        if (dataholder.getmRow().get(0).get(KEY_SEASONAL) != null)
            clientsData.setSeasonal(dataholder.getmRow().get(0).get(KEY_SEASONAL));
        if (dataholder.getmRow().get(0).get(KEY_LOCAL_PROFILE_IMAGE) != null)
            clientsData.setLocalProfileimageurl(dataholder.getmRow().get(0).get(KEY_LOCAL_PROFILE_IMAGE));
        // Photo sync is true only for the text "true" in any letter case. A null or any other
        // value gives false.
        if (dataholder.getmRow().get(0).get(KEY_IS_PROFILE_PHOTO_SYNC) != null && dataholder.getmRow().get(0).get(KEY_IS_PROFILE_PHOTO_SYNC).equalsIgnoreCase("true"))
            clientsData.setIsProfilePhotoSync(true);
        else
            clientsData.setIsProfilePhotoSync(false);
        if (dataholder.getmRow().get(0).get(KEY_FULL_NAME) != null)
            clientsData.setIsEmailSent(dataholder.getmRow().get(0).get(KEY_FULL_NAME));

        if (dataholder.getmRow().get(0).get(KEY_USE_MY_EMAIL) != null)
            clientsData.setUse_my_email(dataholder.getmRow().get(0).get(KEY_USE_MY_EMAIL));
        if (dataholder.getmRow().get(0).get(KEY_EMAIL_AGREEMENT_DATE) != null)
            clientsData.setEmail_agreement_date(dataholder.getmRow().get(0).get(KEY_EMAIL_AGREEMENT_DATE));
        if (dataholder.getmRow().get(0).get(KEY_USE_MY_PHONE) != null)
            clientsData.setUse_my_phone(dataholder.getmRow().get(0).get(KEY_USE_MY_PHONE));
        if (dataholder.getmRow().get(0).get(KEY_PHONE_AGREEMENT_DATE) != null)
            clientsData.setPhone_agreement_date(dataholder.getmRow().get(0).get(KEY_PHONE_AGREEMENT_DATE));

        if (dataholder.getmRow().get(0).get(KEY_PROFILE_IMAGE) != null)
            clientsData.setProfileimageurl(dataholder.getmRow().get(0).get(KEY_PROFILE_IMAGE));
        // The date shown prefers the last note time over the client's own timestamp. Both are
        // stored in seconds, so they are multiplied by 1000 before formatting; for example, 86400
        // becomes 86400000 ms. With neither value present the date is " - ". Text that is not a
        // number throws NumberFormatException.
        if (dataholder.getmRow().get(0).get(KEY_LAST_UPDATED) != null && !dataholder.getmRow().get(0).get(KEY_LAST_UPDATED).equalsIgnoreCase("")) {
            long mTimestamp = Long.parseLong(dataholder.getmRow().get(0).get(KEY_LAST_UPDATED));
            mTimestamp = mTimestamp * 1000;
            clientsData.setDate(convertMilliSecToDate(mTimestamp));
        } else if (dataholder.getmRow().get(0).get(KEY_TIMESTAMP) != null && !dataholder.getmRow().get(0).get(KEY_TIMESTAMP).equalsIgnoreCase("")) {
            long mTimestamp = Long.parseLong(dataholder.getmRow().get(0).get(KEY_TIMESTAMP));
            mTimestamp = mTimestamp * 1000;
            clientsData.setDate(convertMilliSecToDate(mTimestamp));
        } else {
            clientsData.setDate(" - ");
        }
        return clientsData;
    }


    /**
     * Per-row view references stored in the row's tag, so that a recycled row skips the
     * findViewById lookups.
     */
    private static class ViewHolder {
        public CircularContactView friendProfileCircularContactView;
        TextView friendName;
        TextView friendLastVisit;
        TextView headerView;
        CheckBox mCheckBoxContact;
        RelativeLayout mRelativeLayoutCheck;
    }

    /**
     * List adapter over mDataHolder's rows. Section headers come from the first names through a
     * StringArrayAlphabetIndexer, and search goes through doFilter. onPostExecute creates a new
     * instance after every non-empty load, so the index is built from the rows then current.
     */
    private class ContactBaseAdapter extends SearchablePinnedHeaderListViewAdapter<LinkedHashMap<String, String>> {
        private final AsyncTaskThreadPool mAsyncTaskThreadPool = new AsyncTaskThreadPool(1, 2, 10);

        @Override
        public CharSequence getSectionTitle(int sectionIndex) {
            // Each section object from the indexer is an AlphaBetSection; its name is the header
            // text.
            return ((StringArrayAlphabetIndexer.AlphaBetSection) getSections()[sectionIndex]).getName();
        }

        /**
         * setData runs before the two final fields are assigned. That works because setData and
         * generateContactNames read only mDataHolder.
         */
        public ContactBaseAdapter() {
            setData();
            PHOTO_TEXT_BACKGROUND_COLORS = getResources().getIntArray(R.array.contacts_text_background_colors);
            CONTACT_PHOTO_IMAGE_SIZE = getResources().getDimensionPixelSize(R.dimen.list_item__contact_imageview_size);
        }

        @SuppressWarnings("unchecked")
        public void setData() {
            // One name per row in mDataHolder's order, which fetchingDataFromDb sorted before this
            // adapter was created. A row with no first name adds a null entry.
            String[] contactNames = generateContactNames();

            setSectionIndexer(new StringArrayAlphabetIndexer(contactNames, true));

        }

        @SuppressWarnings({"rawtypes", "unchecked"})
        private String[] generateContactNames() {

            ArrayList mListFirstNames = new ArrayList();
            if (mDataHolder.getmRow() != null) {
                for (int a = 0; a < mDataHolder.getmRow().size(); a++) {
                    mListFirstNames.add(mDataHolder.getmRow().get(a).get(KEY_FIRST_NAME));
                }
            }
            return (String[]) mListFirstNames.toArray(new String[mListFirstNames.size()]);

        }

        /**
         * Circle colours for rows without a photo, picked by position modulo the array length. For
         * example, with 5 colours, position 7 uses index 2.
         */
        private final int[] PHOTO_TEXT_BACKGROUND_COLORS;
        @SuppressWarnings("unused")
        private final int CONTACT_PHOTO_IMAGE_SIZE;

        @SuppressWarnings("unchecked")
        @Override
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

            LinkedHashMap mHashMapClients = getItem(position);

            // The name is the first name, then a space and the last name when present. If the
            // trimmed result is empty, the text falls back to email, then cell phone, then home
            // phone, then the "Unknown" string.
            String mStringName = "";
            if (mHashMapClients.get(KEY_FIRST_NAME) != null) {
                mStringName = (String) mHashMapClients.get(KEY_FIRST_NAME);
            }
            if (mHashMapClients.get(KEY_LAST_NAME) != null) {
                mStringName = mStringName + " " + mHashMapClients.get(KEY_LAST_NAME);
            }

            if (mStringName.trim().equalsIgnoreCase("")) {
                if (mHashMapClients.get(KEY_EMAIL) != null && !((String) mHashMapClients.get(KEY_EMAIL)).equalsIgnoreCase("")) {
                    holder.friendName.setText(mHashMapClients.get(KEY_EMAIL).toString());
                } else if (mHashMapClients.get(KEY_CELLPHONE) != null && !((String) mHashMapClients.get(KEY_CELLPHONE)).equalsIgnoreCase("")) {
                    holder.friendName.setText(mHashMapClients.get(KEY_CELLPHONE).toString());
                } else if (mHashMapClients.get(KEY_HOMEPHONE) != null && !((String) mHashMapClients.get(KEY_HOMEPHONE)).equalsIgnoreCase("")) {
                    holder.friendName.setText(mHashMapClients.get(KEY_HOMEPHONE).toString());
                } else {
                    holder.friendName.setText(getResources().getString(R.string.Unknown));
                }

            } else {
                holder.friendName.setText(mStringName);
            }

            // Same date rule as getClientsDetailFromDataholder: the note time in seconds first,
            // then the client timestamp, then " - ".
            String mLastVisit;
            if (mHashMapClients.get(KEY_LAST_UPDATED) != null && !((String) mHashMapClients.get(KEY_LAST_UPDATED)).equalsIgnoreCase("")) {
                long mTimestamp = Long.parseLong((String) mHashMapClients.get(KEY_LAST_UPDATED));
                mTimestamp = mTimestamp * 1000;
                mLastVisit = convertMilliSecToDate(mTimestamp);
            } else if (mHashMapClients.get(KEY_TIMESTAMP) != null && !((String) mHashMapClients.get(KEY_TIMESTAMP)).equalsIgnoreCase("")) {
                long mTimestamp = Long.parseLong((String) mHashMapClients.get(KEY_TIMESTAMP));
                mTimestamp = mTimestamp * 1000;
                mLastVisit = convertMilliSecToDate(mTimestamp);
            } else {
                mLastVisit = " - ";
            }

            holder.friendLastVisit.setText("Last " +
                    "visit : " + mLastVisit);

            // A photo is loaded when either a local file path or a remote URL is present, with the
            // local file preferred, resized to 40 by 40 pixels and centre-cropped.
            if ((mHashMapClients.get(KEY_LOCAL_PROFILE_IMAGE) != null && !((String) mHashMapClients.get(KEY_LOCAL_PROFILE_IMAGE)).equalsIgnoreCase("")) || (mHashMapClients.get(KEY_PROFILE_IMAGE) != null && !((String) mHashMapClients.get(KEY_PROFILE_IMAGE)).equalsIgnoreCase(""))) {

                Target target = new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        // A Picasso callback can arrive after the fragment is detached, and
                        // getResources would then throw, so every callback checks isAdded first.
                        if (isAdded()) {
                            holder.friendProfileCircularContactView.setImageBitmap(bitmap);
                        }
                    }

                    @Override
                    public void onBitmapFailed(Drawable errorDrawable) {
                        if (isAdded())
                            holder.friendProfileCircularContactView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.person1));
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                        if (isAdded())
                            holder.friendProfileCircularContactView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.person1));
                    }
                };

                // Picasso keeps only a weak reference to a Target, so storing it as the view's tag
                // keeps it reachable until the load finishes.
                holder.friendProfileCircularContactView.setTag(target);

                // set profile image
                if (mHashMapClients.get(KEY_LOCAL_PROFILE_IMAGE) != null && !((String) mHashMapClients.get(KEY_LOCAL_PROFILE_IMAGE)).equalsIgnoreCase("")) {
                    final File file = new File((String) mHashMapClients.get(KEY_LOCAL_PROFILE_IMAGE));
                    mPicasso.load(file).resize(40, 40).centerCrop().into(target);
                } else {
                    mPicasso.load((String) mHashMapClients.get(KEY_PROFILE_IMAGE)).resize(40, 40).centerCrop().into(target);
                }

            } else {
                // Without a photo, the circle shows the first character of the name in upper case
                // for the default locale on a colour chosen by position, or the default person
                // image when the name string is empty.
                final int backgroundColorToUse = PHOTO_TEXT_BACKGROUND_COLORS[position % PHOTO_TEXT_BACKGROUND_COLORS.length];

                if (TextUtils.isEmpty(mStringName)) {
                    holder.friendProfileCircularContactView.setImageResource(R.drawable.person1, backgroundColorToUse);
                } else {
                    String strFirstCharacter = !TextUtils.isEmpty(mStringName) ? mStringName.substring(0, 1).toUpperCase(Locale.getDefault()) : "";
                    holder.friendProfileCircularContactView.setTextAndBackgroundColor(strFirstCharacter, backgroundColorToUse);
                }
            }

            // Section headers are hidden while the search box is shown, because the filtered rows
            // no longer follow the section positions.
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

            // The row position is stored in the checkbox's tag, and the listener reads the row
            // through that tag at click time. The listener is replaced on every bind, so a
            // recycled checkbox acts on its current row.
            holder.mCheckBoxContact.setTag(position);
            holder.mCheckBoxContact.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // By the time onClick runs, the checkbox has already toggled, so isChecked is
                    // the new state. A rejected selection under the Email or Text Message rules
                    // sets the box back to unchecked and shows the matching alert without changing
                    // counter.
                    if (holder.mCheckBoxContact.isChecked()) {
                        if (mStringSendType.equalsIgnoreCase("Email")) {
                            if (getItem(Integer.parseInt(view.getTag().toString())).get(KEY_USE_MY_EMAIL) != null && getItem(Integer.parseInt(view.getTag().toString())).get(KEY_USE_MY_EMAIL).equalsIgnoreCase("1")) {
                                counter = counter + 1;
                                getItem(Integer.parseInt(view.getTag().toString())).put(KEY_IS_SELECTED, "true");
                            } else {
                                if (TextUtils.isEmpty(getItem(Integer.parseInt(view.getTag().toString())).get(KEY_EMAIL))) {
                                    holder.mCheckBoxContact.setChecked(false);
                                    Util.openAlertDialog(mMainActivity, "", getResources().getString(R.string.str_validation_blank_email), true);
                                } else {
                                    holder.mCheckBoxContact.setChecked(false);
                                    Util.openAlertDialog(mMainActivity, "", getResources().getString(R.string.enable_use_my_email), true);
                                }
                            }

                        } else if (mStringSendType.equalsIgnoreCase("Text Message")) {
                            if (mMainActivity.isValidMobile(getItem(Integer.parseInt(view.getTag().toString())).get(KEY_CELLPHONE))) {
                                if (getItem(Integer.parseInt(view.getTag().toString())).get(KEY_USE_MY_PHONE) != null && getItem(Integer.parseInt(view.getTag().toString())).get(KEY_USE_MY_PHONE).equalsIgnoreCase("1")) {
                                    counter = counter + 1;
                                    getItem(Integer.parseInt(view.getTag().toString())).put(KEY_IS_SELECTED, "true");
                                } else {
                                    holder.mCheckBoxContact.setChecked(false);
                                    Util.openAlertDialog(mMainActivity, "", getResources().getString(R.string.enable_use_my_phone), true);
                                }
                            } else if (mMainActivity.isValidMobile(getItem(Integer.parseInt(view.getTag().toString())).get(KEY_HOMEPHONE))) {
                                if (getItem(Integer.parseInt(view.getTag().toString())).get(KEY_USE_MY_PHONE) != null && getItem(Integer.parseInt(view.getTag().toString())).get(KEY_USE_MY_PHONE).equalsIgnoreCase("1")) {
                                    counter = counter + 1;
                                    getItem(Integer.parseInt(view.getTag().toString())).put(KEY_IS_SELECTED, "true");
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
                            getItem(Integer.parseInt(view.getTag().toString())).put(KEY_IS_SELECTED, "true");
                        }
                    } else {
                        // Unchecking always decrements counter and writes "false".
                        counter = counter - 1;
                        getItem(Integer.parseInt(view.getTag().toString())).put(KEY_IS_SELECTED, "false");
                    }
                    setSendButtonVisibility();
                }
            });

            // The checkbox follows the row's flag. A missing flag is written as "false", so later
            // handlers find a value to compare.
            if (mHashMapClients.get(KEY_IS_SELECTED) != null && ((String) mHashMapClients.get(KEY_IS_SELECTED)).equalsIgnoreCase("true")) {
                holder.mCheckBoxContact.setChecked(true);
            } else {

                getItem(position).put(KEY_IS_SELECTED, "false");
                holder.mCheckBoxContact.setChecked(false);
            }

            return view;
        }

        /**
         * An empty constraint matches every row. Otherwise the row matches when "first last"
         * contains the constraint, ignoring case in the default locale; for example, "ann" matches
         * "Joanne Smith". A missing first or last name takes part as the text "null".
         */
        @Override
        public boolean doFilter(LinkedHashMap<String, String> item,
                                CharSequence constraint) {
            if (TextUtils.isEmpty(constraint))
                return true;

            String mStringName = item.get(KEY_FIRST_NAME) + " " + item.get(KEY_LAST_NAME);
            if (TextUtils.isEmpty(mStringName) || !mStringName.toLowerCase(Locale.getDefault()).contains(constraint.toString().toLowerCase(Locale.getDefault())))
                return false;
            else
                return true;
        }

        /**
         * Supplies mDataHolder's rows as the full data set that doFilter narrows.
         */
        @Override
        public ArrayList<LinkedHashMap<String, String>> getOriginalList() {
            return mDataHolder.getmRow();
        }

    }

    /**
     * Syncs the UI with counter. With at least one selection, the bottom bar slides up to
     * translationY 0 (made visible when the animation starts) and the add button hides. With none,
     * the bar slides down to 120 px and becomes GONE when the animation ends, and the add button
     * shows again. The send text and title carry "(n)" only when counter is above 0.
     */
    public void setSendButtonVisibility() {

        if (counter > 0) {

            if (mLayoutBottom.getVisibility() == View.GONE) {

                mLayoutBottom.animate()
                        .translationYBy(120)
                        .translationY(0)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                                super.onAnimationStart(animation);
                                mLayoutBottom.setVisibility(View.VISIBLE);
                            }
                        });

            }

            if (mImageViewNewClient.getVisibility() == View.VISIBLE) {
                mImageViewNewClient.setVisibility(View.GONE);
            }

        }
        else {

            if (mLayoutBottom.getVisibility() == View.VISIBLE) {
                mLayoutBottom.animate()
                        .translationYBy(0)
                        .translationY(120)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                mLayoutBottom.setVisibility(View.GONE);
                            }
                        });
            }

            if (mImageViewNewClient.getVisibility() == View.GONE) {
                mImageViewNewClient.setVisibility(View.VISIBLE);
            }

        }

        if (counter > 0) {
            mTextViewBdaySend.setText("Selected Contacts" + " " + "(" + counter + ")");
        } else {
            mTextViewBdaySend.setText("Selected Contacts");
        }

        // The title is changed only when the fragment registered under the tag
        // "FragmentTabContacts" is found and visible.
        FragmentTabContacts mFragmentTabContacts = (FragmentTabContacts) mMainActivity.getSupportFragmentManager().findFragmentByTag("FragmentTabContacts");

        if (mFragmentTabContacts != null && mFragmentTabContacts.isVisible()) {

            mMainActivity.mRelativeLayoutSearch.setVisibility(View.VISIBLE);

            if (counter > 0) {
                mMainActivity.mTextViewTitle.setText("My Client" + " " + "(" + counter + ")");
            } else {
                mMainActivity.mTextViewTitle.setText("My Client");
            }

        }

    }

    /**
     * Starts a new load task on each call. AsyncTask has to be started on the main thread, and
     * onPreExecute uses mIndicatorView, so the view must already exist.
     */
    public void setAdapterData() {
        new fetchingDataFromDb().execute();
    }

    public class fetchingDataFromDb extends AsyncTask<Void, Void, Void> {
        /**
         * Filled in the background and moved into mDataHolder only in onPostExecute on the UI
         * thread. Until then the adapter and handlers keep working on the previous rows.
         */
        private DataHolder mLoaded;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Indicator view show...
            mIndicatorView.show();
            print("1");

        }

        @Override
        protected Void doInBackground(Void... arg) {
            print("2");

            // The query returns one row per client (GROUP BY the client key) from a LEFT JOIN, so
            // clients without notes still appear and their last-updated column is null; MAX takes
            // it from the latest note. The ORDER BY is not relied on, because the rows are sorted
            // again in Java just below. It runs off the UI thread into a holder of its own, which
            // onPostExecute puts in mDataHolder.
            mLoaded = mDatabaseconectionApi.read("SELECT " + "c." + KEY_THEKEY + "," + "c." + KEY_GUID + "," + KEY_FIRST_NAME + "," + KEY_LAST_NAME + "," + "c." + KEY_TIMESTAMP + "," + "MAX(n." + KEY_LAST_UPDATED + ") AS " + KEY_LAST_UPDATED + "," + KEY_LOCAL_PROFILE_IMAGE + "," + KEY_CELLPHONE + "," + KEY_EMAIL + "," + KEY_PROFILE_IMAGE + "," + KEY_IS_PROFILE_PHOTO_SYNC + "," + KEY_FULL_NAME + "," + KEY_USE_MY_EMAIL + "," + KEY_EMAIL_AGREEMENT_DATE + "," + KEY_USE_MY_PHONE + "," + KEY_PHONE_AGREEMENT_DATE + "," + KEY_HOMEPHONE + " from " + TABLE_CLIENTS + " c LEFT JOIN " + TABLE_NOTES + " n " + "ON c." + KEY_THEKEY + "=n." + KEY_CLIENT_ID + " where c." + KEY_KEY + " = " + sqlQuote(prefs.getKey()) + " GROUP BY c." + KEY_THEKEY + " ORDER BY c." + KEY_TIMESTAMP + " and n." + KEY_LAST_UPDATED + " DESC");

            // Sort by first name
            Collections.sort(mLoaded.getmRow(), new Comparator<LinkedHashMap<String, String>>() {
                @Override
                public int compare(LinkedHashMap<String, String> map1, LinkedHashMap<String, String> map2) {


                    // A null or empty first name counts as a space, which sorts before digits and
                    // letters, so such rows come first. Initials are compared in upper case, so
                    // "bob" comes before "Carl" (B minus C is -1).
                    char c1 = TextUtils.isEmpty(map1.get(KEY_FIRST_NAME)) ? ' ' : map1.get(KEY_FIRST_NAME).charAt(0);
                    char c2 = !TextUtils.isEmpty(map2.get(KEY_FIRST_NAME)) ? map2.get(KEY_FIRST_NAME).charAt(0) : ' ';

                    int diff = Character.toUpperCase(c1) - Character.toUpperCase(c2);
                    // When the initials tie, the whole first names are compared case-sensitively.
                    // For example, "Anna" comes before "adam" because 'A' (65) is less than 'a'
                    // (97).
                    if (diff == 0) {
                        // same initial: compare the whole first names
                        String name1 = map1.get(KEY_FIRST_NAME) != null ? map1.get(KEY_FIRST_NAME) : "";
                        String name2 = map2.get(KEY_FIRST_NAME) != null ? map2.get(KEY_FIRST_NAME) : "";
                        return name1.compareTo(name2);
                    }

                    return diff;

                }
            });

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // mDataHolder is replaced even when the fragment is no longer added, so handlers keep
            // seeing the newest rows. Only the view updates below are skipped.
            mDataHolder = mLoaded;

            if (!isAdded()) {
                return;
            }

            print("3");

            // With rows present, a new adapter is set and fast scroll is kept visible. The pinned
            // header is inflated with white text, and the adapter becomes the scroll listener that
            // moves the pinned header.
            if (mDataHolder.getmRow().size() > 0) {
                mListView.setVisibility(View.VISIBLE);
                mAdapter = new ContactBaseAdapter();
                mListView.setAdapter(mAdapter);
                mListView.setFastScrollAlwaysVisible(true);
                if (mAdapter != null)
                    mAdapter.notifyDataSetChanged();

                /*Add HEADER SECTION view */
                mAdapter.setPinnedHeaderTextColor(getResources().getColor(R.color.white));
                mListView.setPinnedHeaderView(mInflater.inflate(R.layout.pinned_header_listview_side_header, mListView, false));

                // Set OnScrollListener on the ListView
                mListView.setOnScrollListener(mAdapter);

            } else {
                // With no rows, the list is hidden and its adapter removed.
                mListView.setVisibility(View.GONE);
                mListView.setAdapter(null);
            }

            // The selection count starts again at zero after each load, and the bar and title are
            // updated to match.
            counter = 0;
            // Set buttion visibility...
            setSendButtonVisibility();

            // With rows, the indicator hides. With no rows after MainActivity reports that all
            // contacts were synced, the empty text shows. Otherwise the indicator stays up while
            // the sync is still running.
            if (mDataHolder.getmRow().size() > 0) {
                mTextViewEmpty.setVisibility(View.GONE);
                // hide indicatore
                mIndicatorView.hide();

            } else if (mMainActivity.isSyncAllContacts) {
                mTextViewEmpty.setVisibility(View.VISIBLE);

                // hide indicatore
                mIndicatorView.hide();
                print("hide indicatore 2");
            } else {
                print("show indicatore 2");
                mIndicatorView.show();
            }

        }
    }

    /**
     * Turns the value into text and wraps it in single quotes, doubling any quote inside. For
     * example, O'Neil becomes 'O''Neil'. A null value becomes the text 'null'.
     */
    private static String sqlQuote(Object value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /**
     * Formats milliseconds as MM/dd/yy in the device's default time zone and locale, creating a
     * new formatter on each call.
     */
    public String convertMilliSecToDate(long milisecond) {
        String date = "";
        SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yy");
        date = formatter.format(new Date(milisecond));
        return date;
    }

    /**
     * Resolves a theme attribute to the resource id it points to. An attribute of 0 returns 0
     * without touching the theme, and an attribute that does not resolve to a resource also gives
     * 0.
     */
    public static int getResIdFromAttribute(final Activity activity, final int attr) {
        if (attr == 0)
            return 0;
        final TypedValue typedValue = new TypedValue();
        activity.getTheme().resolveAttribute(attr, typedValue, true);
        return typedValue.resourceId;
    }

    /**
     * Setting IsDestroy here stops onResume from reloading data from now on.
     */
    @Override
    public void onStop() {
        super.onStop();

        IsDestroy = true;

        print(TAG + "onStop");
    }

    @Override
    public void onPause() {
        super.onPause();

        // The same flag is set on pause, which happens before stop, so it is already true when
        // onStop runs.
        IsDestroy = true;

        print(TAG + "onPause");
    }

    /**
     * Writes to standard output, which Android sends to the log under the System.out tag.
     */
    public void print(String value) {
        System.out.println(TAG + value);
    }


    /**
     * Runs a two-step showcase tour with a delay between the steps. Both the show and dismiss
     * listeners are empty, and each step is dismissed by a touch.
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

        // The first step highlights the add-client button and explains how to add new clients.
        sequence.addSequenceItem(new MaterialShowcaseView.Builder(mMainActivity)
                .setTarget(mImageViewNewClient)
                .setDismissText(getString(R.string.txt_tap_to_continue))
                .setDismissOnTouch(true)
                .setContentText(getString(R.string.txt_info_add_new_clients))
                .withRectangleShape()
                .build()
        );

        // The second step targets a newly created TextView that belongs to no layout, so it shows
        // the multiple-delete hint without pointing at a visible control.
        sequence.addSequenceItem(new MaterialShowcaseView.Builder(mMainActivity)
                .setTarget(new TextView(mMainActivity))
                .setDismissText(getString(R.string.txt_tap_to_close))
                .setDismissOnTouch(true)
                .setContentText(getString(R.string.txt_info_delete_multiple))
                .withRectangleShape()
                .build()
        );

        // Starts the sequence. The steps play in the order they were added.
        sequence.start();
    }

}
