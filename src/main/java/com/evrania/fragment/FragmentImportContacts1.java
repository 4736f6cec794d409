/*
 * Lists the phone's contacts so the user can pick some and import them as clients into the app's
 * local database. Contacts come from ContactFetcher. Entries with no name and no phone are
 * dropped, and the rest are sorted by first letter and shown in a searchable pinned-header list
 * with checkboxes. A shared counter of checked rows drives the title count and the slide-in bottom
 * bar. Tapping the send view runs LoadContact, which reads each checked contact's emails,
 * birthday, address and note from the contacts provider, builds import records and counts matches
 * against stored clients, asking for confirmation when any match. insertAllSyncData then writes
 * the records to the clients and notes tables and switches the screen to the clients tab view.
 */
package com.evrania.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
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
import com.evrania.helper.ImageCache;
import com.evrania.helper.PreferenceHelper;
import com.evrania.helper.TagValues;
import com.evrania.helper.ThreadAsyncTask;
import com.evrania.helper.async_task_thread_pool.AsyncTaskEx;
import com.evrania.helper.async_task_thread_pool.AsyncTaskThreadPool;
import com.evrania.services.ContactFetcher;
import com.evrania.vo.SynchData;
import com.google.gson.Gson;
import com.miguelcatalan.materialsearchview.MaterialSearchView;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import lb.library.PinnedHeaderListView;
import lb.library.SearchablePinnedHeaderListViewAdapter;
import lb.library.StringArrayAlphabetIndexer;

import org.apache.http.NameValuePair;

/*
 * Lists all contacts stored in your phone book so they can be imported.
 */
public class FragmentImportContacts1 extends Fragment {
    /**
     * Null until readContact builds it after the first successful load, which is why every
     * listener checks it before use.
     */
    private ContactBaseAdapter mAdapter;
    /**
     * Prefix that print puts in front of every log message from this screen.
     */
    private String TAG = "----- FragmentImportContacts1 ";
    private MainActivity mMainActivity;
    AVLoadingIndicatorView mIndicatorView;
    private TextView mEmptyTextview;
    /**
     * The list the adapter was built on, assigned by the ContactBaseAdapter constructor. The
     * checked flag on its items is the selection state that select-all, the row clicks and
     * LoadContact all read and write.
     */
    public ArrayList<SynchData.clientsData> _data;
    private PinnedHeaderListView mListView;
    private LayoutInflater mInflater;
    private LinearLayout mLinearLayoutBottom;
    private TextView mTextViewSelectAll;
    private DataHolder mDataHolder;
    /**
     * The bottom-bar view whose click starts LoadContact.
     */
    TextView mTextViewBdaySend;
    /**
     * Cell phones, full names and emails of stored clients under the current preference key. They
     * are rebuilt by readContact and again by LoadContact, and used only to count selected
     * contacts that already look imported.
     */
    ArrayList<String> allContactList;
    ArrayList<String> allNameList;
    ArrayList<String> allEmail;
    /**
     * Number of checked contacts matching a stored client. LoadContact resets it and shows the
     * confirmation dialog only when it is above zero.
     */
    int AlreadyImportCount = 0;
    private DatabaseconectionApiDemo mDatabaseconectionApi;
    PreferenceHelper prefs;
    /**
     * Set only by the network listener. InsertDataLocally takes its message, when non-empty, as
     * the snackbar text.
     */
    SynchData mSynchData;
    /**
     * Tracks whether the next select-all tap should select or clear every row.
     */
    boolean IsSelectAll = false;
    /**
     * Text shown in the snackbar once insertAllSyncData finishes. Callers may still change it
     * after InsertDataLocally returns, because the insert starts later.
     */
    String strMessage = "";
    SwipeRefreshLayout swipeContainer;
    /**
     * Read by the adapter on every row bind to hide section headers while the search view is open.
     */
    public boolean isSearchViewShown = false;
    public boolean isLoadAllContact = false;
    /**
     * Count of checked rows, kept by adding or subtracting one per toggle and set outright by
     * select-all and refresh. It is not recounted from the data, so each toggle path must keep it
     * in step with the checked flags.
     */
    int counter = 0;
    /**
     * Contacts from ContactFetcher after empty entries are removed and the list is sorted. It is
     * replaced on every load.
     */
    ArrayList<SynchData.clientsData> selectUsers;
    /**
     * Import records built by LoadContact and consumed by insertAllSyncData. A new list is created
     * on each LoadContact run.
     */
    ArrayList<SynchData.clientsData> UsersSelectedForImport;
    /**
     * Root view of this screen, also used as the anchor for snackbars.
     */
    View createview;

    /**
     * The host must be a MainActivity, because the cast here fails otherwise. The database is
     * created if needed and then opened. An IOException is only printed, so later reads and
     * inserts run against whatever state the helper is left in.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMainActivity = (MainActivity) getActivity();
        prefs = new PreferenceHelper(mMainActivity);
        // Needed so that onCreateOptionsMenu is called and the shared search view gets its menu
        // item.
        setHasOptionsMenu(true);
        mDataHolder = new DataHolder();
        mDatabaseconectionApi = new DatabaseconectionApiDemo(
                mMainActivity);
        try {
            mDatabaseconectionApi.createDataBase();
            mDatabaseconectionApi.openDataBase();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows or hides the bottom bar, then writes the title with the count. For example, counter 3
     * gives "Import Contacts (3)" and counter 0 gives the plain title.
     */
    public void countitems() {
        setSendButtonVisibility();
        if (counter > 0) {
            mMainActivity.mTextViewTitle.setText("Import Contacts (" + counter + ")");
        } else {
            mMainActivity.mTextViewTitle.setText("Import Contacts");
        }
    }

    /**
     * Inflates the layout, wires the activity's shared search view to this list, starts the
     * contact load (or shows the permission dialog), and sets up refresh, send, select-all and
     * row-click handling.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        createview = inflater.inflate(
                R.layout.fragment_import_contacts, container, false);
        mInflater = inflater;

        // Resets the activity's action-bar items for this screen before anything else touches
        // them.
        hideOtherField();
        mIndicatorView = (AVLoadingIndicatorView) createview.findViewById(R.id.AVLoadingIndicatorView_import_contacts);
        mEmptyTextview = (TextView) createview.findViewById(R.id.empty_textview);
        mTextViewBdaySend = (TextView) createview.findViewById(R.id.mImageViewBdaySend);
        mLinearLayoutBottom = (LinearLayout) createview.findViewById(R.id.import_contact_ll_bottom);
        mTextViewSelectAll = (TextView) createview.findViewById(R.id.mImageViewSelectAll);
        selectUsers = new ArrayList<>();
        UsersSelectedForImport = new ArrayList<>();
        mListView = (PinnedHeaderListView) createview.findViewById(R.id.fragment_import_contacts_listview);
        // Closes a search left open by the previous screen, hiding the drawer icon and title first
        // so the bar does not briefly show them.
        if (isAdded() && mMainActivity.searchView.isSearchOpen()) {
            mMainActivity.mImageViewDrawer.setVisibility(View.GONE);
            mMainActivity.mTextViewTitle.setVisibility(View.GONE);
            mMainActivity.searchView.closeSearch();
        }
        // Registered on the activity-wide search view, so it replaces the previous screen's
        // listener. Showing or closing the search toggles the drawer icon and title, and refreshes
        // the adapter so getView re-reads isSearchViewShown.
        mMainActivity.searchView
                .setOnSearchViewListener(new MaterialSearchView.SearchViewListener() {

                    @Override
                    public void onSearchViewShown() {
                        mMainActivity.mImageViewDrawer.setVisibility(View.GONE);
                        mMainActivity.mTextViewTitle.setVisibility(View.GONE);
                        isSearchViewShown = true;
                        if (mAdapter != null)
                            mAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onSearchViewClosed() {
                        mMainActivity.mImageViewDrawer.setVisibility(View.VISIBLE);
                        mMainActivity.mTextViewTitle.setVisibility(View.VISIBLE);
                        isSearchViewShown = false;
                        if (mAdapter != null)
                            mAdapter.notifyDataSetChanged();
                    }

                });
        // Filters the list as the user types. Submitting only hides the keyboard.
        mMainActivity.searchView
                .setOnQueryTextListener(new MaterialSearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        mMainActivity.hideKeyboard(mMainActivity.searchView);
                        return true;
                    }

                    @Override
                    public boolean onQueryTextChange(String s) {
                        if (isAdded() && mAdapter != null) {
                            // While a query is present, the pinned header text is made transparent
                            // so the floating letter header disappears. It is turned white again
                            // when the query is cleared.
                            if (s.length() > 0)
                                mAdapter.setPinnedHeaderTextColor(getResources().getColor(
                                        R.color.transparent));
                            else
                                mAdapter.setPinnedHeaderTextColor(getResources().getColor(
                                        R.color.white));

                            // Filtering is done by the adapter's doFilter, applied to the list
                            // returned by getOriginalList.
                            mAdapter.getFilter().filter(s);
                        }
                        return false;
                    }
                });

        // Contacts load only with read permission. Otherwise a dialog sends the user to the app's
        // settings, and nothing loads until a refresh or a new view.
        if (mMainActivity.canReadContacts()) {
            getAllcontacts();
        } else {
            openPermissionSettings();
        }

        swipeContainer = (SwipeRefreshLayout) createview.findViewById(R.id.swipeContainer);
        // Pull-to-refresh clears the count and the query, then reloads. The swipe spinner is
        // stopped at once because the loading indicator view shows progress instead.
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                counter = 0;
                swipeContainer.setRefreshing(false);
                countitems();
                // Clearing the query with submit set to true also fires onQueryTextChange with an
                // empty string, which restores the white header and the unfiltered list.
                mMainActivity.searchView.setQuery("", true);

                if (mMainActivity.canReadContacts()) {
                    getAllcontacts();
                } else {
                    openPermissionSettings();
                }
            }
        });
        // Configure the refreshing colors
        swipeContainer.setColorSchemeResources(
                android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        // Starts building the import records for every checked contact.
        mTextViewBdaySend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new LoadContact().execute();
            }
        });

        // Select-all acts on the full _data list, not just the rows a search currently shows. The
        // counter is set to match: 0 when clearing, the list size when selecting. For example,
        // with 40 contacts and a search showing 3, selecting sets the counter to 40.
        mTextViewSelectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (IsSelectAll == true) {
                    mTextViewSelectAll.setText(com.evrania.R.string.select_all);
                    IsSelectAll = false;
                    counter = 0;
                    if (_data != null && _data.size() > 0)
                        for (int t = 0; t < _data.size(); t++) {
                            _data.get(t).setIsChecked(false);
                        }

                } else {
                    mTextViewSelectAll.setText(com.evrania.R.string.unselect_all);
                    IsSelectAll = true;

                    if (_data != null && _data.size() > 0) {
                        counter = _data.size();
                        for (int t = 0; t < _data.size(); t++) {
                            _data.get(t).setIsChecked(true);
                        }
                    }
                }
                if (mAdapter != null)
                    mAdapter.notifyDataSetChanged();

                countitems();
            }
        });
        // A row tap flips that item's checked flag and moves the counter by one in the same
        // direction, then redraws so the checkbox follows the flag.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SynchData.clientsData item = (SynchData.clientsData) parent.getItemAtPosition(position);
                boolean IsChecked = item.getIsChecked();
                if (IsChecked) {
                    counter = counter - 1;
                    item.setIsChecked(false);
                } else {
                    counter = counter + 1;
                    item.setIsChecked(true);
                }

                if (mAdapter != null) mAdapter.notifyDataSetChanged();
                countitems();
            }
        });
        return createview;
    }

    /**
     * Sets the activity's shared action bar for this screen: search shown, filter, save and more
     * hidden, title reset.
     */
    public void hideOtherField() {
        mMainActivity.mImageViewBdayFilter.setVisibility(View.GONE);
        mMainActivity.mRelativeLayoutSearch.setVisibility(View.VISIBLE);
        mMainActivity.mTextViewActionBarSave.setVisibility(View.GONE);
        mMainActivity.mTextViewTitle.setText("Import Contacts");
        mMainActivity.mImageViewMore.setVisibility(View.GONE);

    }

    /**
     * Non-cancelable dialog whose only button opens this app's system settings page in a new task
     * so the contacts permission can be granted.
     */
    private void openPermissionSettings() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mMainActivity, R.style.AppCompatAlertDialogStyle);
        builder.setCancelable(false);
        builder.setMessage("Please grant permission from settings");
        builder.setTitle("Permission Denied");
        builder.setPositiveButton("Go to permissions", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", mMainActivity.getPackageName(), null));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
        builder.show();
    }

    /**
     * Shows the indicator, then loads, filters and sorts the contacts 350 ms later. The Handler is
     * created while running on the UI thread, so the fetch, the sort and readContact all run on
     * the main thread.
     */
    public void getAllcontacts() {
        mIndicatorView.smoothToShow();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        selectUsers.clear();
                        selectUsers = new ContactFetcher(mMainActivity).fetchAll();
                        for (int i = 0; i < selectUsers.size(); i++) {
                            SynchData.clientsData client = selectUsers.get(i);
                            // Drops contacts whose first name, last name, cell phone and home
                            // phone are all empty. The i-- makes the element that shifts into the
                            // removed slot get checked too. For example, in [A, e1, e2, B] both e1
                            // and e2 go, giving [A, B].
                            if (client.getFirstname().equalsIgnoreCase("") &&
                                    client.getLastname().equalsIgnoreCase("") &&
                                    client.getCellphone().equalsIgnoreCase("") &&
                                    client.getHomephone().equalsIgnoreCase("")) {
                                selectUsers.remove(i);
                                i--;
                            }
                        }

                        // Orders first by the upper-cased first letter, with an empty first name
                        // counted as a space so it sorts before letters. Ties go to a
                        // case-sensitive compare of the whole first name. For example, "alice"
                        // comes before "Bob" ('A' - 'B' = -1), and "Bill" comes before "bob"
                        // because 'B' (66) is less than 'b' (98).
                        Collections.sort(selectUsers, new Comparator<SynchData.clientsData>() {
                            @Override
                            public int compare(SynchData.clientsData lhs, SynchData.clientsData rhs) {
                                char lhsFirstLetter = TextUtils.isEmpty(lhs.getFirstname()) ? ' ' : lhs.getFirstname().charAt(0);
                                char rhsFirstLetter = TextUtils.isEmpty(rhs.getFirstname()) ? ' ' : rhs.getFirstname().charAt(0);
                                int firstLetterComparison = Character.toUpperCase(lhsFirstLetter) - Character.toUpperCase(rhsFirstLetter);

                                if (firstLetterComparison == 0) {
                                    return lhs.getFirstname().compareTo(rhs.getFirstname());
                                }
                                return firstLetterComparison;
                            }
                        });
                        // Builds the adapter from the sorted list and refreshes the
                        // duplicate-detection lists.
                        readContact(selectUsers);
                    }
                }, 350);
            }
        };
        mMainActivity.runOnUiThread(runnable);
    }

    /**
     * Local import path used by LoadContact. The records are stored with the synch flag "false".
     */
    private void CallwebserviceImport() {
        InsertDataLocally(false);
    }

    /**
     * Shows the indicator, picks the snackbar text (the SynchData message when one is present),
     * and runs insertAllSyncData 500 ms later. The delay means that strMessage changes the caller
     * makes right after this call are the ones the snackbar shows.
     */
    public void InsertDataLocally(final boolean isSynch) {
        mIndicatorView.smoothToShow();
        strMessage = "Contacts import successfully";
        if (mSynchData != null) {
            if (mSynchData.getMsg() != null && !mSynchData.getMsg().equalsIgnoreCase(""))
                strMessage = mSynchData.getMsg();
        }
        Handler handler = new Handler();
        Runnable r = new Runnable() {
            public void run() {
                new insertAllSyncData(isSynch).execute();
            }
        };
        handler.postDelayed(r, 500);

    }

    /**
     * Slides the bottom bar in when something is checked and out when nothing is. The visibility
     * checks stop the animation from restarting on every count change while the bar is already in
     * the right state.
     */
    public void setSendButtonVisibility() {
        if (counter > 0) {
            if (mLinearLayoutBottom.getVisibility() == View.GONE) {
                // Animates to translation 0, making the bar visible as the animation starts so the
                // slide can be seen.
                mLinearLayoutBottom.animate()
                        .translationYBy(120f)
                        .translationY(0f)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                                super.onAnimationStart(animation);
                                mLinearLayoutBottom.setVisibility(View.VISIBLE);
                            }
                        });
            }
        } else {
            if (mLinearLayoutBottom.getVisibility() == View.VISIBLE) {
                // Animates 120 px down and sets GONE only when the animation ends, so the bar
                // stays on screen while it slides away.
                mLinearLayoutBottom.animate()
                        .translationYBy(0f)
                        .translationY(120f)
                        .setListener(new AnimatorListenerAdapter() {

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                mLinearLayoutBottom.setVisibility(View.GONE);
                            }
                        });
            }
        }
    }

    /**
     * Attaches the shared search view to the menu_select_all item so that item opens the search.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.select_all, menu);
        mMainActivity.searchView.setMenuItem(menu.findItem(R.id.menu_select_all));
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Every menu item is reported as handled, so no item selection goes on to the activity.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        return true;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Closes a search that is still open so the shared search view is not left open for the next
     * screen.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mMainActivity.searchView.isSearchOpen()) {
            mMainActivity.searchView.closeSearch();
        }
    }

    /**
     * Formats an epoch value in milliseconds as dd/MM/yy in the default time zone.
     */
    public String convertMilliSecToDate(long timestamp) {
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yy");
        String day = format.format(new Date(timestamp));
        return day;
    }

    /**
     * Resolves a theme attribute to the resource id it points to. Attribute 0 returns 0 without a
     * lookup, and an attribute that does not resolve to a resource leaves resourceId at 0.
     */
    public static int getResIdFromAttribute(final Activity activity, final int attr) {
        if (attr == 0)
            return 0;
        final TypedValue typedvalueattr = new TypedValue();
        activity.getTheme().resolveAttribute(attr, typedvalueattr, true);
        return typedvalueattr.resourceId;
    }

    /**
     * Runs a ThreadAsyncTask whose result goes to listener. A NullPointerException while building
     * or starting the task is swallowed, and then no request is made.
     */
    public void GetWebData(String SOAP_ACTION, String METHOD_NAME, List<NameValuePair> nameValuePairs, Object classname, boolean type) {
        try {
            ThreadAsyncTask networktask = new ThreadAsyncTask(listener, mMainActivity, classname, METHOD_NAME, SOAP_ACTION, nameValuePairs, type, "");
            networktask.execute("");

        } catch (NullPointerException e) {
        }

    }

    /**
     * Handles a network result cast to SynchData. When a last-sync time is present it is saved to
     * preferences and the records are inserted flagged as synched. Otherwise they are inserted
     * unsynched and the error message, if any, is shown. A null result shows the data_not_found
     * dialog.
     */
    private ThreadAsyncTask.OnTaskCompleted listener = new ThreadAsyncTask.OnTaskCompleted() {
        @Override
        public void onTaskCompleted(String url, Object object) {
            if (object != null) {
                Gson gson = new Gson();
                gson.toJson(object);

                mSynchData = (SynchData) object;
                if (mSynchData != null) {
                    if (mSynchData.getLastsync() != null && !mSynchData.getLastsync().equalsIgnoreCase("")) {
                        print("lastsync time" + mSynchData.getLastsync());
                        prefs.setLastSyncTime(mSynchData.getLastsync());
                        InsertDataLocally(true);
                        // Set after InsertDataLocally returns but before its delayed insert runs,
                        // so this text is the one the final snackbar shows.
                        strMessage = "Contacts import successfully";
                        if (mSynchData.getMsg() != null && !mSynchData.getMsg().equalsIgnoreCase(""))
                            strMessage = mSynchData.getMsg();

                    } else {
                        // InsertDataLocally sets its own text first; the error text replaces it.
                        InsertDataLocally(false);
                        strMessage = "Contact import successfully";
                        if (mSynchData.geterror() != null && mSynchData.geterror().getMessage() != null && !mSynchData.geterror().getMessage().equalsIgnoreCase("")) {
                            strMessage = mSynchData.geterror().getMessage();
                        }

                        CustomeDialog.SnakbarOk(createview, strMessage);

                    }
                } else {
                    CustomeDialog.dispDialog(mMainActivity, getResources().getString(R.string.data_not_found));

                }

            } else {
                CustomeDialog.dispDialog(mMainActivity, getResources().getString(R.string.data_not_found));
            }
        }
    };


    /**
     * Also closes the search when only the view is torn down, because the search view belongs to
     * the activity and outlives this view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mMainActivity.searchView.isSearchOpen()) {
            mMainActivity.searchView.closeSearch();
        }
    }

    /**
     * A null list does nothing, not even hiding the indicator. An empty list hides it and shows a
     * toast. Otherwise the stored clients are read for duplicate checks, with any failure ignored,
     * and the adapter is rebuilt on the list.
     */
    public void readContact(ArrayList<SynchData.clientsData> list) {
        if (list != null) {
            if (list.size() == 0) {
                mIndicatorView.smoothToHide();
                Toast.makeText(mMainActivity, "No contacts in your contact list.", Toast.LENGTH_LONG).show();
            } else {
                try {
                    // Reads only the clients saved under the current preference key, so duplicate
                    // detection is scoped to that key.
                    mDataHolder = mDatabaseconectionApi
                            .read("SELECT " + TagValues.KEY_CELLPHONE + ","
                                    + TagValues.KEY_FIRST_NAME + ","
                                    + TagValues.KEY_LAST_NAME + ","
                                    + TagValues.KEY_EMAIL + " from "
                                    + TagValues.TABLE_CLIENTS + " where "
                                    + TagValues.KEY_KEY + " = '" + prefs.getKey()
                                    + "'");
                    allContactList = new ArrayList<>();
                    allNameList = new ArrayList<>();
                    allEmail = new ArrayList<>();
                    if (mDataHolder != null && mDataHolder.getmRow().size() > 0) {
                        for (int ds = 0; ds < mDataHolder.getmRow().size(); ds++) {
                            if (mDataHolder.getmRow().get(ds).get(TagValues.KEY_CELLPHONE) != null
                                    && !mDataHolder.getmRow().get(ds).get(TagValues.KEY_CELLPHONE).equalsIgnoreCase(
                                    "")) {
                                allContactList.add(mDataHolder.getmRow().get(ds)
                                        .get(TagValues.KEY_CELLPHONE));
                            }

                            if (mDataHolder.getmRow().get(ds).get(TagValues.KEY_EMAIL) != null
                                    && !mDataHolder.getmRow().get(ds).get(TagValues.KEY_EMAIL).equalsIgnoreCase(
                                    "")) {
                                allEmail.add(mDataHolder.getmRow().get(ds)
                                        .get(TagValues.KEY_EMAIL));
                            }

                            // Names are stored as "first last" trimmed, matching how LoadContact
                            // builds its comparison string. For example, first "Ann" with an empty
                            // last name gives "Ann", not "Ann ".
                            if (mDataHolder.getmRow().get(ds).get(TagValues.KEY_FIRST_NAME) != null) {
                                String sLastNAme = "";

                                if (mDataHolder.getmRow().get(ds)
                                        .get(TagValues.KEY_LAST_NAME) != null
                                        && !mDataHolder
                                        .getmRow()
                                        .get(ds)
                                        .get(TagValues.KEY_LAST_NAME)
                                        .equalsIgnoreCase("")) {
                                    sLastNAme = mDataHolder.getmRow().get(ds)
                                            .get(TagValues.KEY_LAST_NAME);
                                }
                                allNameList
                                        .add((mDataHolder.getmRow().get(ds)
                                                .get(TagValues.KEY_FIRST_NAME)
                                                + " " + sLastNAme)
                                                .trim());

                            }
                        }
                    }
                } catch (Exception e) {
                }

                try {
                    mIndicatorView.smoothToHide();
                    if (list.size() > 0) {
                        mEmptyTextview.setVisibility(View.GONE);
                        // The constructor points _data at this same list, so the fragment and the
                        // adapter share one set of checked flags.
                        mAdapter = new ContactBaseAdapter(list);
                        mListView.setAdapter(mAdapter);
                        mListView.setFastScrollAlwaysVisible(true);
                        if (mAdapter != null)
                            mAdapter.notifyDataSetChanged();
                        getResources().getColor(getResIdFromAttribute(mMainActivity, android.R.attr.colorBackground));
                        mAdapter.setPinnedHeaderTextColor(getResources().getColor(R.color.white));
                        // The pinned header is a separate inflated view that the list draws over
                        // the top row. The adapter acts as the scroll listener so the header
                        // letter follows the first visible section.
                        mListView.setPinnedHeaderView(mInflater.inflate(R.layout.pinned_header_listview_side_header, mListView, false));
                        mListView.setOnScrollListener(mAdapter);
                    } else {
                        mEmptyTextview.setVisibility(View.VISIBLE);
                    }
                    // Refreshes the title and bottom bar for the current counter after the list is
                    // rebuilt.
                    countitems();
                } catch (Exception e) {
                }
            }
        }
    }


    /**
     * Caches a row's child views plus the photo task started for it, so a recycled row can cancel
     * a load meant for its previous contact.
     */
    private static class ViewHolder {
        public CircularContactView friendProfileCircularContactView;
        TextView mContactName;
        TextView mContactNumber;
        public AsyncTaskEx<Void, Void, Bitmap> updateTask;
        TextView headerView;
        CheckBox mCheckBoxContact;
        RelativeLayout mRelativeLayoutCheck;

    }

    /**
     * Adapter that sections the contacts alphabetically by first name, filters them by name, and
     * loads contact photos in the background into a memory cache.
     */
    private class ContactBaseAdapter extends SearchablePinnedHeaderListViewAdapter<SynchData.clientsData> {
        ViewHolder v;
        /**
         * Photo decoding runs on this adapter's own thread pool, not on the main thread.
         */
        private final AsyncTaskThreadPool mAsyncTaskThreadPool = new AsyncTaskThreadPool(1, 2, 10);
        /**
         * Background colors for letter avatars, chosen by row position.
         */
        private final int[] PHOTO_TEXT_BACKGROUND_COLORS;
        /**
         * Edge length in pixels of the square thumbnails made from contact photos.
         */
        private final int CONTACT_PHOTO_IMAGE_SIZE;

        /**
         * Assigns the outer _data before setData, because setData reads _data to build the section
         * indexer.
         */
        public ContactBaseAdapter(ArrayList<SynchData.clientsData> mList) {
            _data = mList;
            setData();
            PHOTO_TEXT_BACKGROUND_COLORS = getResources().getIntArray(R.array.contacts_text_background_colors);
            CONTACT_PHOTO_IMAGE_SIZE = getResources().getDimensionPixelSize(R.dimen.list_item__contact_imageview_size);
        }

        @Override
        public CharSequence getSectionTitle(int sectionIndex) {
            // Sections come from the StringArrayAlphabetIndexer set in setData, so the cast
            // matches that indexer's section type.
            return ((StringArrayAlphabetIndexer.AlphaBetSection) getSections()[sectionIndex]).getName();
        }

        /**
         * Builds the section indexer from first names in list order. This relies on getAllcontacts
         * having sorted the list by first letter.
         */
        public void setData() {
            String[] names = generateContactNames();
            setSectionIndexer(new StringArrayAlphabetIndexer(names, true));
        }

        /**
         * Returns the first names in _data order, or an empty array when _data is null.
         */
        private String[] generateContactNames() {
            ArrayList<String> mList = new ArrayList<>();
            if (_data != null) {
                for (SynchData.clientsData d : _data) {
                    mList.add(d.getFirstname());
                }
            }
            return mList.toArray(new String[mList.size()]);

        }

        /**
         * Binds one contact row: display name with fallbacks, phone, checkbox, avatar (cached
         * photo, letter or placeholder), and section header.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            final View view;
            if (convertView == null) {
                holder = new ViewHolder();
                view = mInflater.inflate(com.evrania.R.layout.row_item_import_contact, parent, false);
                holder.friendProfileCircularContactView = (CircularContactView) view.findViewById(R.id.listview_item__friendPhotoImageView);
                holder.friendProfileCircularContactView.getTextView().setTextColor(Color.WHITE);
                holder.mContactName = (TextView) view.findViewById(R.id.listview_item__friendNameTextView);
                holder.mContactNumber = (TextView) view.findViewById(R.id.import_contact_phonenumber);
                holder.headerView = (TextView) view.findViewById(R.id.header_text);
                holder.mCheckBoxContact = (CheckBox) view.findViewById(R.id.import_contact_checkbox);
                holder.mRelativeLayoutCheck = (RelativeLayout) view.findViewById(R.id.import_contact_relative);

                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }

            final SynchData.clientsData items = getItem(position);
            // When the name is blank, the row shows the email, then the phone, then the Unknown
            // string, in that order of preference.
            String contactName = items.getFirstname() + " " + items.getLastname();
            String phoneNo = "";
            // The cell phone is preferred over the home phone for the number line and the name
            // fallback.
            if (items.getCellphone() != null && !items.getCellphone().equalsIgnoreCase("")) {
                phoneNo = items.getCellphone();
            } else if (items.getHomephone() != null && !items.getHomephone().equalsIgnoreCase("")) {
                phoneNo = items.getHomephone();
            }

            if (contactName.trim().equalsIgnoreCase("")) {
                if (items.getEmail() != null && !items.getEmail().equalsIgnoreCase("")) {
                    holder.mContactName.setText(items.getEmail().toString());
                } else if (phoneNo != null && !phoneNo.equalsIgnoreCase("")) {
                    holder.mContactName.setText(phoneNo);
                } else {
                    holder.mContactName.setText(getResources().getString(R.string.Unknown));
                }
            } else {
                holder.mContactName.setText(contactName);
            }

            holder.mContactNumber.setText(phoneNo);
            // The position is stored on the checkbox so the click handler reads the row's current
            // position even after the view is recycled for another contact.
            holder.mCheckBoxContact.setTag(position);
            holder.mCheckBoxContact.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = Integer.parseInt((v.getTag()).toString());
                    SynchData.clientsData items = getItem(pos);
                    // The checkbox has already toggled itself when the click arrives, so its new
                    // state decides whether the item is checked and whether the counter goes up or
                    // down by one.
                    if (holder.mCheckBoxContact.isChecked()) {
                        counter++;
                        items.setIsChecked(true);
                    } else {
                        counter--;
                        items.setIsChecked(false);
                    }
                    countitems();
                }
            });

            // photo_path holds a contact id, not a file path. The background load parses it as a
            // Long and builds the contact URI from it.
            boolean photoExists = false;
            if (items.getPhoto_path() != null && !items.getPhoto_path().equalsIgnoreCase("")) {
                photoExists = true;
            }
            // Cancels the load started for the row's previous contact so its photo cannot land on
            // this reused row.
            if (holder.updateTask != null && !holder.updateTask.isCancelled()) {
                holder.updateTask.cancel(true);
            }
            Bitmap bitmap = null;
            if (photoExists) {
                bitmap = ImageCache.INSTANCE.getBitmapFromMemCache(items.getPhoto_path());
            }
            if (bitmap != null) {
                holder.friendProfileCircularContactView.setImageBitmap(bitmap);
            } else {
                // The color cycles through the array by position. For example, with 5 colors, row
                // 7 uses index 2.
                final int backgroundColorToUse = PHOTO_TEXT_BACKGROUND_COLORS[position % PHOTO_TEXT_BACKGROUND_COLORS.length];
                if (TextUtils.isEmpty(contactName)) {
                    holder.friendProfileCircularContactView.setImageResource(R.drawable.person1, backgroundColorToUse);
                } else {
                    final String firstLetter = !TextUtils.isEmpty(contactName) ? contactName.substring(0, 1).toUpperCase(Locale.getDefault()) : "";
                    holder.friendProfileCircularContactView.setTextAndBackgroundColor(firstLetter, backgroundColorToUse);
                }

                if (photoExists) {
                    // The placeholder shows at once, and the real photo replaces it when the task
                    // finishes. The task reads the contact's photo stream, decodes it and crops it
                    // to a square thumbnail.
                    holder.updateTask = new AsyncTaskEx<Void, Void, Bitmap>() {
                        @Override
                        public Bitmap doInBackground(Void... params) {
                            if (isCancelled()) {
                                return null;
                            }
                            final ContentResolver contentResolver = mMainActivity.getContentResolver();
                            Bitmap sourceBitmap = null;
                            try {
                                InputStream inputStream = ContactsContract.Contacts.openContactPhotoInputStream(contentResolver, ContentUris
                                        .withAppendedId(ContactsContract.Contacts.CONTENT_URI, new Long(items.getPhoto_path())));
                                if (inputStream != null) {
                                    sourceBitmap = BitmapFactory.decodeStream(inputStream);
                                }
                                if (inputStream != null) {
                                    inputStream.close();
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            if (sourceBitmap != null) {
                                return ThumbnailUtils.extractThumbnail(sourceBitmap, CONTACT_PHOTO_IMAGE_SIZE, CONTACT_PHOTO_IMAGE_SIZE);
                            }
                            return null;
                        }

                        @Override
                        public void onPostExecute(Bitmap bitmap) {
                            super.onPostExecute(bitmap);
                            if (bitmap == null) {
                                // The photo was not able to be loaded
                                return;
                            }
                            // Caches the thumbnail under the contact id so the next bind finds it
                            // in memory and skips the background load.
                            ImageCache.INSTANCE.addBitmapToCache(items.getPhoto_path(), bitmap);
                            holder.friendProfileCircularContactView.setImageBitmap(bitmap);
                        }
                    };
                    mAsyncTaskThreadPool.executeAsyncTask(holder.updateTask);
                }
            }

            // Section headers inside rows are hidden while searching, because filtered rows no
            // longer form full alphabetical sections.
            if (isSearchViewShown == true)
                setHeaderViewVisible(false);
            else
                setHeaderViewVisible(true);
            bindSectionHeader(holder.headerView, null, position);


            // Sets the checkbox from the item's flag on every bind, because a recycled row would
            // otherwise show the previous contact's state.
            if (items.getIsChecked()) {
                holder.mCheckBoxContact.setChecked(true);
            } else {
                holder.mCheckBoxContact.setChecked(false);
            }
            return view;
        }


        /**
         * Case-insensitive substring match on "first last". For example, the query "n sm" matches
         * "Ann Smith". An empty query keeps every item.
         */
        @Override
        public boolean doFilter(SynchData.clientsData item, CharSequence constraint) {
            if (TextUtils.isEmpty(constraint)) {
                return true;
            }
            boolean isContain = false;
            String name = item.getFirstname() + " " + item.getLastname();

            if (TextUtils.isEmpty(name)) {
                return isContain;
            } else if (name.toLowerCase(Locale.getDefault()).contains(constraint.toString().toLowerCase(Locale.getDefault()))) {
                return true;
            }
            return isContain;
        }

        /**
         * Filtering always starts from the full shared _data list, so clearing the query brings
         * every contact back.
         */
        @Override
        public ArrayList<SynchData.clientsData> getOriginalList() {
            return _data;
        }
    }


    /**
     * Writes each import record to the clients table, plus a notes row when it has a note. The
     * synch flag is stored as the text "true" or "false". On finish it shows the result and moves
     * to the clients screen.
     */
    public class insertAllSyncData extends AsyncTask<Void, Void, Void> {
        boolean IsSynch = false;

        insertAllSyncData(boolean IsSynch) {
            this.IsSynch = IsSynch;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(Void... param) {
            // Every record that LoadContact builds is flagged as checked, so each one in the list
            // is inserted.
            for (int i = 0; i < UsersSelectedForImport.size(); i++) {
                if (UsersSelectedForImport.get(i).getIsChecked()) {

                    // Columns and values are paired by position, 35 of each, so any column added
                    // or removed must be matched at the same index in the value array. The
                    // generated key goes into the THEKEY column, and the current preference key
                    // goes into the KEY column that readContact filters on.
                    mDatabaseconectionApi.insertwithreturnid(TagValues.TABLE_CLIENTS, new String[]{
                                    TagValues.KEY_UID,
                                    TagValues.KEY_USERUID,
                                    TagValues.KEY_THEKEY,
                                    TagValues.KEY_FIRST_NAME,
                                    TagValues.KEY_LAST_NAME,
                                    TagValues.KEY_ADDRESS,
                                    TagValues.KEY_ADDRESS2,
                                    TagValues.KEY_CITY,
                                    TagValues.KEY_STATE,
                                    TagValues.KEY_ZIP,
                                    TagValues.KEY_HOMEPHONE,
                                    TagValues.KEY_WORKPHONE,
                                    TagValues.KEY_EMAIL,
                                    TagValues.KEY_WORKEMAIL,
                                    TagValues.KEY_B_MONTH,
                                    TagValues.KEY_B_YEAR,
                                    TagValues.KEY_B_DATE,
                                    TagValues.KEY_B_TIMESTAMP,
                                    TagValues.KEY_LAST_UPDATED,
                                    TagValues.KEY_LAST_NOTE,
                                    TagValues.KEY_GUID,
                                    TagValues.KEY_SEASONAL,
                                    TagValues.KEY_LAST_APPOINTMENT,
                                    TagValues.KEY_KEY,
                                    TagValues.KEY_TIMESTAMP,
                                    TagValues.KEY_IS_SYNCH,
                                    TagValues.KEY_CELLPHONE,
                                    TagValues.KEY_PROFILE_IMAGE,
                                    TagValues.KEY_LOCAL_PROFILE_IMAGE,
                                    TagValues.KEY_IS_PROFILE_PHOTO_SYNC,
                                    TagValues.KEY_FULL_NAME,
                                    TagValues.KEY_USE_MY_EMAIL,
                                    TagValues.KEY_EMAIL_AGREEMENT_DATE,
                                    TagValues.KEY_USE_MY_PHONE,
                                    TagValues.KEY_PHONE_AGREEMENT_DATE,
                            },
                            new String[]{
                                    "",
                                    "",
                                    UsersSelectedForImport.get(i).getThekey(),
                                    UsersSelectedForImport.get(i).getFirstname(),
                                    UsersSelectedForImport.get(i).getLastname(),
                                    UsersSelectedForImport.get(i).getAddress(),
                                    "",
                                    UsersSelectedForImport.get(i).getCity(),
                                    UsersSelectedForImport.get(i).getState(),
                                    UsersSelectedForImport.get(i).getZipcode(),
                                    UsersSelectedForImport.get(i).getHomephone(),
                                    UsersSelectedForImport.get(i).getWorkphone(),
                                    UsersSelectedForImport.get(i).getEmail(),
                                    UsersSelectedForImport.get(i).getWorkemail(),
                                    "",
                                    "",
                                    "",
                                    UsersSelectedForImport.get(i).getBirthday(),
                                    UsersSelectedForImport.get(i).getTimestamp(),
                                    "",
                                    UsersSelectedForImport.get(i).getGuid(),
                                    "0",
                                    "",
                                    prefs.getKey(),
                                    UsersSelectedForImport.get(i).getTimestamp(),
                                    IsSynch + "",
                                    UsersSelectedForImport.get(i).getCellphone(),
                                    UsersSelectedForImport.get(i).getProfileimageurl(),
                                    "",
                                    "true",
                                    "0",
                                    UsersSelectedForImport.get(i).getUse_my_email(),
                                    UsersSelectedForImport.get(i).getEmail_agreement_date(),
                                    UsersSelectedForImport.get(i).getUse_my_phone(),
                                    UsersSelectedForImport.get(i).getPhone_agreement_date(),
                            });


                    // A note is inserted only when one was found. Its day value is the record's
                    // second timestamp reduced to midnight and moved one day on. With a UTC
                    // default zone, 867600 formats to 11/01/1970, parses back to 864000, and one
                    // day on gives 950400. If parsing fails, the value stays empty.
                    if (UsersSelectedForImport.get(i).getNote() != null && !UsersSelectedForImport.get(i).getNote().equalsIgnoreCase("")) {
                        String NoteInsertTime = "";
                        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
                        if (!UsersSelectedForImport.get(i).getTimestamp().equalsIgnoreCase("")) {
                            try {
                                long lNoteInsertTime = Long.parseLong(UsersSelectedForImport.get(i).getTimestamp());
                                String date = format.format(new Date(lNoteInsertTime * 1000));
                                Date date1 = format.parse(date);
                                Calendar calendar = Calendar.getInstance();
                                calendar.setTime(date1);
                                calendar.add(Calendar.DATE, 1);
                                NoteInsertTime = (calendar.getTimeInMillis() / 1000) + "";
                            } catch (Exception e) {

                            }
                        }

                        // Both the client-id and the key columns of the note hold the client's
                        // generated key, which links the note to the client row inserted just
                        // before. The note type is "1".
                        mDatabaseconectionApi.insertwithreturnid(TagValues.TABLE_NOTES, new String[]{
                                        TagValues.KEY_UID,
                                        TagValues.KEY_USERUID,
                                        TagValues.KEY_THEKEY,
                                        TagValues.KEY_CLIENT_ID,
                                        TagValues.KEY_NOTES,
                                        TagValues.KEY_NOTE_TYPE,
                                        TagValues.KEY_LAST_UPDATED,
                                        TagValues.KEY_TIMESTAMP,
                                        TagValues.KEY_GUID,
                                        TagValues.KEY_KEY,
                                        TagValues.KEY_DAYS_MILLI,
                                        TagValues.KEY_IS_SYNCH,
                                },
                                new String[]{
                                        "",
                                        "",
                                        UsersSelectedForImport.get(i).getThekey(),
                                        UsersSelectedForImport.get(i).getThekey(),
                                        UsersSelectedForImport.get(i).getNote(),
                                        "1",
                                        UsersSelectedForImport.get(i).getTimestamp(),
                                        UsersSelectedForImport.get(i).getTimestamp(),
                                        UsersSelectedForImport.get(i).getNoteGuid(),
                                        prefs.getKey(),
                                        NoteInsertTime,
                                        IsSynch + "",
                                });
                    }

                }
            }

            return null;
        }

        /**
         * Hides the indicator, updates the activity's birthday count and shows the result text. If
         * this screen is still in the main container and its state is not yet saved, it clears the
         * back stack and opens the clients tab view. With the state already saved, it stays where
         * it is.
         */
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            mIndicatorView.smoothToHide();
            mMainActivity.setBirthdayCount();
            CustomeDialog.SnakbarOk(createview, strMessage);

            Fragment fragment = mMainActivity.getSupportFragmentManager().findFragmentById(R.id.activity_main_relative_container);
            if (fragment instanceof FragmentImportContacts1) {
                if (fragment.isStateSaved()) {

                } else {
                    mMainActivity.removeAllFragmentFromBack();
                    mMainActivity.viewClickWithoutDrawer(mMainActivity.mRelativeLayoutClients);
                    FragmentTabViewpager mFragmentTabViewpager = new FragmentTabViewpager();
                    mMainActivity.replaceFragment(mFragmentTabViewpager, false, false, null);
                }
            }
        }
    }

    /**
     * Turns every checked contact into a full import record in the background, then either asks
     * about duplicates or imports directly.
     */
    class LoadContact extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            AlreadyImportCount = 0;
            mIndicatorView.smoothToShow();

        }

        @Override
        protected Void doInBackground(Void... voids) {
            ContentResolver resolver = mMainActivity.getContentResolver();
            // A fresh list each run, so records from an earlier cancelled attempt are not imported
            // again.
            UsersSelectedForImport = new ArrayList<SynchData.clientsData>();
            AlreadyImportCount = 0;
            // Reloads the stored clients here as well, so contacts imported since the list was
            // shown also count as duplicates.
            mDataHolder = mDatabaseconectionApi
                    .read("SELECT " + TagValues.KEY_CELLPHONE + ","
                            + TagValues.KEY_FIRST_NAME + ","
                            + TagValues.KEY_LAST_NAME + ","
                            + TagValues.KEY_EMAIL + " from "
                            + TagValues.TABLE_CLIENTS + " where "
                            + TagValues.KEY_KEY + " = '" + prefs.getKey()
                            + "'");
            allContactList = new ArrayList<>();
            allNameList = new ArrayList<>();
            allEmail = new ArrayList<>();
            if (mDataHolder != null && mDataHolder.getmRow().size() > 0) {
                for (int ds = 0; ds < mDataHolder.getmRow().size(); ds++) {
                    if (mDataHolder.getmRow().get(ds).get(TagValues.KEY_CELLPHONE) != null
                            && !mDataHolder.getmRow().get(ds).get(TagValues.KEY_CELLPHONE).equalsIgnoreCase(
                            "")) {
                        allContactList.add(mDataHolder.getmRow().get(ds)
                                .get(TagValues.KEY_CELLPHONE));
                    }

                    if (mDataHolder.getmRow().get(ds).get(TagValues.KEY_EMAIL) != null
                            && !mDataHolder.getmRow().get(ds).get(TagValues.KEY_EMAIL).equalsIgnoreCase(
                            "")) {
                        allEmail.add(mDataHolder.getmRow().get(ds)
                                .get(TagValues.KEY_EMAIL));
                    }

                    if (mDataHolder.getmRow().get(ds).get(TagValues.KEY_FIRST_NAME) != null) {
                        String sLastNAme = "";

                        if (mDataHolder.getmRow().get(ds)
                                .get(TagValues.KEY_LAST_NAME) != null
                                && !mDataHolder
                                .getmRow()
                                .get(ds)
                                .get(TagValues.KEY_LAST_NAME)
                                .equalsIgnoreCase("")) {
                            sLastNAme = mDataHolder.getmRow().get(ds)
                                    .get(TagValues.KEY_LAST_NAME);
                        }
                        allNameList
                                .add((mDataHolder.getmRow().get(ds)
                                        .get(TagValues.KEY_FIRST_NAME)
                                        + " " + sLastNAme)
                                        .trim());

                    }
                }
            }

            // Only checked, non-null entries are processed. Their contact id drives the provider
            // queries for emails, birthday, address and note.
            if (_data != null) {
                for (int i = 0; i < _data.size(); i++) {
                    if (null != _data.get(i) && _data.get(i).getIsChecked()) {
                        String mContactId = _data.get(i).getId();
                        String strPersonalEmail = "";
                        String strOfficeEmail = "";
                        String strState = "";
                        String strCity = "";
                        String strStreet = "";
                        String strZip = "";
                        String strCountry = "";
                        String strNoteExact = "";
                        String cbBirthday = "";
                        Cursor curEmails = null;
                        try {
                            // The first non-empty email becomes personal and the second becomes
                            // office, and the loop stops once both are set. For example, emails
                            // "", a, b, c give personal a and office b.
                            curEmails = resolver.query(
                                    ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                                    null,
                                    ContactsContract.CommonDataKinds.Email.CONTACT_ID
                                            + " = ?", new String[]{mContactId},
                                    null);

                            boolean flage = true;
                            while (curEmails.moveToNext()) {
                                String email = curEmails
                                        .getString(curEmails
                                                .getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                                if (email != null
                                        && !email.equalsIgnoreCase("")) {
                                    if (flage == true && strPersonalEmail.equalsIgnoreCase("")) {
                                        strPersonalEmail = email;
                                        flage = false;
                                    } else {
                                        strOfficeEmail = email;
                                    }
                                    if (!strOfficeEmail.equalsIgnoreCase(""))
                                        break;
                                }

                            }
                            curEmails.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            // Takes the first non-empty birthday event and converts it to epoch
                            // seconds. A date not in yyyy-MM-dd form fails to parse and leaves the
                            // birthday empty.
                            Cursor cur = resolver
                                    .query(ContactsContract.Data.CONTENT_URI,
                                            null,
                                            ContactsContract.Data.CONTACT_ID
                                                    + " = ?"
                                                    + " AND "
                                                    + ContactsContract.Data.MIMETYPE
                                                    + " = ?"
                                                    + " AND "
                                                    + ContactsContract.CommonDataKinds.Event.TYPE
                                                    + " = "
                                                    + ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY,
                                            new String[]{
                                                    mContactId,
                                                    ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE},
                                            null);
                            while (cur.moveToNext()) {
                                String birthDate = cur
                                        .getString(cur
                                                .getColumnIndex(ContactsContract.CommonDataKinds.Event.START_DATE));
                                if (birthDate != null
                                        && !birthDate.equalsIgnoreCase("")
                                        && !birthDate.equalsIgnoreCase("")) {
                                    print(" birthDate " + birthDate);
                                    cbBirthday = convertDateToMilli(birthDate);
                                    break;
                                }

                            }
                            cur.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Reads the postal rows one by one and stops at the first with a street,
                        // city or region. If none has one, the values from the last row read
                        // remain.
                        try {
                            Cursor cur = resolver.query(
                                    ContactsContract.Data.CONTENT_URI,
                                    null,
                                    ContactsContract.Data.CONTACT_ID
                                            + " = ?"
                                            + " AND "
                                            + ContactsContract.Data.MIMETYPE
                                            + " = ?",
                                    new String[]{
                                            mContactId,
                                            StructuredPostal.CONTENT_ITEM_TYPE},
                                    null);
                            while (cur.moveToNext()) {
                                if (cur.getColumnIndex(StructuredPostal.STREET) != -1)
                                    strStreet = cur.getString(cur
                                            .getColumnIndex(StructuredPostal.STREET));
                                if (cur.getColumnIndex(StructuredPostal.CITY) != -1)
                                    strCity = cur.getString(cur
                                            .getColumnIndex(StructuredPostal.CITY));
                                if (cur.getColumnIndex(StructuredPostal.REGION) != -1)
                                    strState = cur.getString(cur
                                            .getColumnIndex(StructuredPostal.REGION));
                                if (cur.getColumnIndex(StructuredPostal.POSTCODE) != -1)
                                    strZip = cur.getString(cur
                                            .getColumnIndex(StructuredPostal.POSTCODE));
                                if (cur.getColumnIndex(StructuredPostal.COUNTRY) != -1)
                                    strCountry = cur.getString(cur
                                            .getColumnIndex(StructuredPostal.COUNTRY));

                                if ((strStreet != null && !strStreet
                                        .equalsIgnoreCase(""))
                                        || (strCity != null && !strCity
                                        .equalsIgnoreCase(""))
                                        || (strState != null && !strState
                                        .equalsIgnoreCase("")))
                                    break;
                            }
                            cur.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Keeps the first non-empty note. Only IllegalArgumentException is caught
                        // around this query.
                        try {
                            Cursor noteCur = resolver
                                    .query(ContactsContract.Data.CONTENT_URI,
                                            null,
                                            ContactsContract.Data.CONTACT_ID
                                                    + " = ?"
                                                    + " AND "
                                                    + ContactsContract.Data.MIMETYPE
                                                    + " = ?",
                                            new String[]{
                                                    mContactId,
                                                    ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE},
                                            null);

                            while (noteCur.moveToNext()) {
                                strNoteExact = noteCur.getString(noteCur
                                        .getColumnIndex(ContactsContract.CommonDataKinds.Note.NOTE));
                                if (strNoteExact != null
                                        && !strNoteExact.equalsIgnoreCase("")) {
                                    break;
                                }
                            }
                            noteCur.close();
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        }

                        SynchData.clientsData mModel = new SynchData.clientsData();
                        String mFirstname = "";
                        String mLastname = "";
                        String mHomePhone = "";
                        String mCellPhone = "";
                        String mAddress = "";
                        String mCity = "";
                        String mState = "";
                        String mZipCode = "";
                        String mGUID = "";
                        String mKey = "";
                        String mTimeStamp = "";
                        String mProfileImageUrl = "";
                        String mBirthday = "";
                        String mNote = "";
                        String strNoteGuid = "";
                        String mEmail = "";
                        String mWorkEmail = "";
                        String mIsEmailSent = "";

                        // Copies the list item's fields with nulls turned into empty strings, so
                        // the insert never receives a null for these columns.
                        mFirstname = _data.get(i).getFirstname() != null ? _data
                                .get(i).getFirstname() : "";
                        mLastname = _data.get(i).getLastname() != null ? _data
                                .get(i).getLastname() : "";
                        mCellPhone = _data.get(i).getCellphone() != null ? _data
                                .get(i).getCellphone() : "";
                        mHomePhone = _data.get(i).getHomephone() != null ? _data
                                .get(i).getHomephone() : "";
                        mProfileImageUrl = _data.get(i).getPhoto_path() != null ? _data
                                .get(i).getPhoto_path() : "";
                        mIsEmailSent = _data.get(i).getIsEmailSent() != null ? _data.get(i).getIsEmailSent() : "";
                        mBirthday = cbBirthday;

                        mAddress = strStreet;
                        mNote = strNoteExact;
                        mCity = strCity;
                        mState = strState;
                        mZipCode = strZip;

                        mEmail = strPersonalEmail;
                        mWorkEmail = strOfficeEmail;

                        // Separate random ids for the client row and its note row.
                        mGUID = java.util.UUID.randomUUID()
                                .toString();
                        strNoteGuid = java.util.UUID.randomUUID()
                                .toString();
                        // The key is the current epoch seconds plus the list index, so records
                        // built in one run get different keys. For example, at time T, checked
                        // items at indexes 0 and 3 get T and T+3. The timestamp is the plain
                        // current seconds.
                        long time = Calendar.getInstance().getTimeInMillis() / 1000 + i;
                        String key = String.valueOf(time);
                        mKey = key;
                        String timeStamp = String
                                .valueOf(Calendar.getInstance().getTimeInMillis()
                                        / 1000);
                        mTimeStamp = timeStamp;
                        mModel.setFirstname(mFirstname);
                        mModel.setLastname(mLastname);
                        mModel.setCellphone(mCellPhone);
                        mModel.setHomephone(mHomePhone);
                        mModel.setWorkphone("");
                        mModel.setCity(mCity);
                        mModel.setState(mState);
                        mModel.setAddress(mAddress);
                        mModel.setZipcode(mZipCode);
                        // The zip code is set on both of the model's zip fields.
                        mModel.setZip(mZipCode);
                        mModel.setEmail(mEmail);
                        mModel.setWorkemail(mWorkEmail);
                        mModel.setGuid(mGUID);
                        mModel.setThekey(mKey);
                        mModel.setTimestamp(mTimeStamp);
                        mModel.setPhoto_path(mProfileImageUrl);
                        mModel.setNote(mNote);
                        mModel.setNoteGuid(strNoteGuid);
                        mModel.setBirthday(mBirthday);
                        // Marked checked because insertAllSyncData inserts only checked records.
                        mModel.setIsChecked(true);
                        mModel.setIsEmailSent(mIsEmailSent);
                        UsersSelectedForImport.add(mModel);


                        // A contact counts as already imported when its cell phone or email
                        // matches a stored client and its trimmed "first last" name also matches
                        // exactly. For example, a stored "Ann Smith" with 555 matches a contact
                        // Ann Smith with 555, but not Ann Jones with the same phone.
                        if ((allContactList.contains(mModel.getCellphone()) || allEmail.contains(mModel.getEmail())) && allNameList != null && allNameList.contains((mModel.getFirstname() + " " + mModel.getLastname()).trim())) {
                            AlreadyImportCount++;
                        }


                    }
                }
            }

            return null;
        }

        /**
         * With duplicates, a non-cancelable dialog shows the counts. "yes" imports every selected
         * record, duplicates included, and "no" imports nothing. Without duplicates, the import
         * starts directly.
         */
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            mIndicatorView.smoothToHide();
            if (AlreadyImportCount > 0) {
                AlertDialog.Builder alert = new AlertDialog.Builder(mMainActivity, R.style.AppCompatAlertDialogStyle);
                alert.setTitle("Import Contacts");
                alert.setCancelable(false);
                // Fills the message with the selected count and the duplicate count. For example,
                // 5 selected with 2 matches gives "5" and "2", and an empty selection gives "0".
                String strImportCount = UsersSelectedForImport != null && UsersSelectedForImport.size() > 0 ? getResources().getString(R.string.alert_multiple_duplicat_contacts, String.valueOf(UsersSelectedForImport.size()), String.valueOf(AlreadyImportCount)) : getResources().getString(R.string.alert_multiple_duplicat_contacts, "0", String.valueOf(AlreadyImportCount));
                alert.setMessage(strImportCount);
                alert.setPositiveButton("yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        CallwebserviceImport();
                    }
                });
                alert.setNegativeButton("no", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                alert.show();
            } else {
                CallwebserviceImport();
            }
        }
    }

    /**
     * Returns the PHOTO_URI of the first row for the given contact URI. A null cursor returns
     * null, and any exception returns the empty string.
     */
    public String getPath(Uri contactUri) {
        String photoPath = "";
        try {
            Cursor cursor;
            String[] projection = {ContactsContract.Contacts.PHOTO_URI};

            cursor = mMainActivity.getContentResolver()
                    .query(contactUri, projection, null, null, null);
            if (cursor == null) {
                return null;
            }
            int column_index = cursor
                    .getColumnIndexOrThrow(ContactsContract.Contacts.PHOTO_URI);
            cursor.moveToFirst();
            photoPath = cursor.getString(column_index);

            cursor.close();
        } catch (Exception exception) {
        }
        return photoPath;
    }

    /**
     * Parses a yyyy-MM-dd date in the default zone and returns epoch seconds as text, not
     * milliseconds. With a UTC zone, "1990-05-12" gives "642470400". A parse failure returns the
     * empty string.
     */
    public String convertDateToMilli(String birthDate) {
        String mills = "";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date mDate;
        try {
            mDate = sdf.parse(birthDate);
            long timeInMilliseconds = mDate.getTime();
            mills = (timeInMilliseconds / 1000) + "";
            print("BirthDate in milli :: " + mills);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return mills;
    }

    /**
     * Sends messages to the activity's logger with this screen's TAG prefix.
     */
    public void print(String msg) {
        mMainActivity.print(TAG + msg);
    }

}
