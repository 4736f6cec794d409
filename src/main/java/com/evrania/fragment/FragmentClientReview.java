/*
 * Shows the seasonal clients that belong to the key stored in preferences as an alphabetically
 * sectioned, searchable list whose rows can be ticked, then hands the ticked clients to an email
 * or text-message flow. onCreate opens the local database, and onCreateView sets up the host
 * activity's header, wires the activity's search view to the adapter's filter, and posts
 * setListAdapter to run 300 ms later. setListAdapter queries and sorts the client rows, builds the
 * shared contacts list from them, and creates a ContactBaseAdapter over that list. Row taps flip
 * each item's checked flag and the counter that drives the send button and title. The send button
 * walks the database rows and contacts together to collect addresses and numbers.
 */
package com.evrania.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.evrania.MainActivity;
import com.evrania.R;
import com.evrania.com.salcon.view.CircularContactView;
import com.evrania.db.DataHolder;
import com.evrania.db.DatabaseconectionApiDemo;
import com.evrania.helper.PreferenceHelper;
import com.evrania.helper.TagValues;
import com.evrania.helper.async_task_thread_pool.AsyncTaskEx;
import com.evrania.helper.async_task_thread_pool.AsyncTaskThreadPool;
import com.evrania.vo.SynchData;
import com.miguelcatalan.materialsearchview.MaterialSearchView;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;

import lb.library.PinnedHeaderListView;
import lb.library.SearchablePinnedHeaderListViewAdapter;
import lb.library.StringArrayAlphabetIndexer;

/**
 * Depends on its host being MainActivity: every view change below reaches into that activity's
 * header widgets and search view through mMainActivity.
 */
public class FragmentClientReview extends Fragment {
    MainActivity mMainActivity ;
    PreferenceHelper prefs;
    private String TAG = "----- FragmentSeasonalClient ";
    private TextView mTextViewEmpty;
    /**
     * Starts as an empty holder and is replaced by the query result in setListAdapter, so the send
     * handler sees no rows until the delayed load has run.
     */
    private DataHolder mDataHolder;
    private DatabaseconectionApiDemo mDatabaseconectionApi;

    /**
     * Built in setListAdapter from the sorted rows in the same order, so index i here and row i of
     * mDataHolder describe the same client; the send handler relies on that pairing.
     */
    ArrayList<SynchData.clientsData> contacts;
    private PinnedHeaderListView mListView;
    private LayoutInflater mInflater;
    TextView mTextViewBdaySend;
    /**
     * Comma-joined recipient lists rebuilt on each send-button click, each with a trailing comma
     * that the dialog handler strips before use.
     */
    String strContacts = "",strEmailIds = "";
    /**
     * Number of currently ticked clients; it rises and falls with row taps and drives both the
     * send button and the title count.
     */
    int counter = 0;
    int totalSelectedCount = 0;
    /**
     * Read by getView to hide section headers while the search view is open.
     */
    public boolean isSearchViewShown = false;

    private ContactBaseAdapter mAdapter;

    long lastVisitTime;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast fails if the fragment is attached to any activity other than MainActivity.
        mMainActivity = (MainActivity)getActivity();
        prefs = new PreferenceHelper(mMainActivity);
        mDataHolder = new DataHolder();
        mDatabaseconectionApi = new DatabaseconectionApiDemo(mMainActivity);
        // createDataBase runs before openDataBase; an IOException is only printed, so the fragment
        // carries on and the later read runs against whatever the helper then holds.
        try {
            mDatabaseconectionApi.createDataBase();
            mDatabaseconectionApi.openDataBase();
        } catch (IOException e) {
            e.printStackTrace();

        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        print("-----onCreateView");
        // The layout is inflated with attachToRoot false because the fragment manager attaches the
        // returned view itself.
        View rootView = inflater.inflate(R.layout.fragment_seasonal_clients, container, false);
        mInflater = inflater;
        // Resets the shared header for this screen before any list exists.
        hideOtherField();
        mListView = (PinnedHeaderListView) rootView.findViewById(R.id.fragment_seasonal_client_listview);

        mTextViewEmpty = (TextView) rootView.findViewById(R.id.empty_textview);
        mTextViewBdaySend = (TextView) rootView.findViewById(R.id.mImageViewBdaySend);

        // A search left open by a previous screen is closed here, before this fragment registers
        // its own search listeners.
        if(mMainActivity.searchView.isSearchOpen()) {
            mMainActivity.mImageViewDrawer.setVisibility(View.GONE);
            mMainActivity.mTextViewTitle.setVisibility(View.GONE);
            mMainActivity.searchView.closeSearch();
        }

        // Showing search hides the drawer icon and title and triggers a redraw, so getView can
        // drop the section headers; closing it restores them and re-checks the send button.
        mMainActivity.searchView.setOnSearchViewListener(new MaterialSearchView.SearchViewListener() {
            @Override
            public void onSearchViewShown() {
                mMainActivity.mImageViewDrawer.setVisibility(View.GONE);
                mMainActivity.mTextViewTitle.setVisibility(View.GONE);
                isSearchViewShown = true;
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onSearchViewClosed() {
                mMainActivity.mImageViewDrawer.setVisibility(View.VISIBLE);
                mMainActivity.mTextViewTitle.setVisibility(View.VISIBLE);

                // The send button may have been left in the wrong state while search was open, so
                // it is updated from counter again.
                setSendButtonVisibility();

                isSearchViewShown = false;
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }

            }
        });



        mMainActivity.searchView.setOnQueryTextListener(new MaterialSearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                mMainActivity.hideKeyboard(mMainActivity.searchView);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Filtering is skipped until the delayed adapter exists and while the fragment is
                // attached; getResources would fail on a detached fragment.
                if (isAdded() && mAdapter != null) {
                    // While any query is typed the pinned header text is made transparent, because
                    // filtered results no longer follow the alphabet sections; an empty query
                    // restores the white header text.
                    if(newText.length() > 0) {
                        mAdapter.setPinnedHeaderTextColor(getResources().getColor(R.color.transparent));
                    }else {
                        mAdapter.setPinnedHeaderTextColor(getResources().getColor(R.color.white));
                    }
                    mAdapter.getFilter().filter(newText);
                }
                // Returning false leaves the search view to handle the text change in its default
                // way as well.
                return false;
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter yields the clientsData objects held in contacts, so toggling here
                // changes the same object that the send handler later reads by index, even while
                // the list is filtered.
                SynchData.clientsData mDataInfo = (SynchData.clientsData) parent.getItemAtPosition(position);
                if (mDataInfo.getIsChecked()) {
                    mDataInfo.setIsChecked(false);
                    counter--;
                }else {
                    mDataInfo.setIsChecked(true);
                    counter++;
                }
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }

                setSendButtonVisibility();

                // The title shows the ticked count, for example three ticks give "Seasonal Clients
                // (3)", and falls back to the plain title at zero.
                if(counter > 0)
                    mMainActivity.mTextViewTitle.setText("Seasonal Clients (" + counter + ")");
                else
                    mMainActivity.mTextViewTitle.setText("Seasonal Clients");
            }
        });

        mTextViewBdaySend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // flag records whether any row is ticked, and only then is the choice dialog
                // shown.
                boolean flag = false;
                final ArrayList<CharSequence> mEmailList = new ArrayList<CharSequence>();
                strContacts = "";
                strEmailIds= "";
                totalSelectedCount =0;
                // Loops over the database rows and reads contacts at the same index, which only
                // lines up because both lists were built in the same sorted order in
                // setListAdapter.
                for (int i = 0; i < mDataHolder.getmRow().size(); i++) {
                    if (contacts.get(i).getIsChecked()) {
                        totalSelectedCount++;
                        flag = true;
                        // An email is kept only when it is present, non-empty and passes the
                        // activity's isEmailValid check; otherwise the client contributes no
                        // address but is still counted as selected.
                        if(mDataHolder.getmRow().get(i).get(TagValues.KEY_EMAIL) != null && !mDataHolder.getmRow().get(i).get(TagValues.KEY_EMAIL).equalsIgnoreCase("") && mMainActivity.isEmailValid(mDataHolder.getmRow().get(i).get(TagValues.KEY_EMAIL))) {
                            mEmailList.add(mDataHolder.getmRow().get(i).get(TagValues.KEY_EMAIL));
                            strEmailIds = strEmailIds + mDataHolder.getmRow().get(i).get(TagValues.KEY_EMAIL) + ",";
                        }

                        // The cellphone is preferred; the home phone is used only when the
                        // cellphone is missing or empty, and a client with neither adds no number.
                        if(mDataHolder.getmRow().get(i).get(TagValues.KEY_CELLPHONE) != null && !mDataHolder.getmRow().get(i).get(TagValues.KEY_CELLPHONE).equalsIgnoreCase("")) {
                            strContacts = strContacts + mDataHolder.getmRow().get(i).get(TagValues.KEY_CELLPHONE) + ",";
                        }else if(mDataHolder.getmRow().get(i).get(TagValues.KEY_HOMEPHONE) != null && !mDataHolder.getmRow().get(i).get(TagValues.KEY_HOMEPHONE).equalsIgnoreCase("")) {
                            strContacts = strContacts + mDataHolder.getmRow().get(i).get(TagValues.KEY_HOMEPHONE) + ",";
                        }
                    }
                }

                final CharSequence[] items = { "Email", "Text Message", "Cancel" };
                AlertDialog.Builder builder = new AlertDialog.Builder(mMainActivity,R.style.AppCompatAlertDialogStyle);
                builder.setTitle("Marketing");
                // The handler matches on the item's label text, so changing the labels in items
                // also changes which branch runs.
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        if (items[item].equals("Email")) {
                            dialog.dismiss();
                            if (!strEmailIds.equalsIgnoreCase("")) {
                                // Drops the trailing comma, so "e1,e2," becomes "e1,e2" before it
                                // is passed on.
                                strEmailIds = strEmailIds.substring(0, strEmailIds.length() - 1);
                                // A plan index that is empty or "1" sends the addresses to an
                                // external mail app as BCC recipients; any other plan index opens
                                // the in-app mail dialog with the comma-joined list.
                                if(!prefs.getPlanIndex().equalsIgnoreCase("") && !prefs.getPlanIndex().equalsIgnoreCase("1")){
                                    final FragmentDailogMailSend newFragment = new FragmentDailogMailSend();
                                    newFragment.init(mMainActivity, null);

                                    // Supply arguments to bundle.
                                    Bundle arguments = new Bundle();
                                    arguments.putString("mail_ids", strEmailIds);
                                    newFragment.setArguments(arguments);

                                    // A freshly created fragment is not yet visible, so this check
                                    // always lets show run.
                                    if (!newFragment.isVisible()) {
                                        newFragment.show(mMainActivity.getSupportFragmentManager(), "Mail");
                                    }

                                }
                                else{
                                    Intent mIntent = new Intent(Intent.ACTION_SEND);
                                    mIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { "" });
                                    mIntent.putExtra(Intent.EXTRA_CC, new String[] { "" });
                                    mIntent.putExtra(Intent.EXTRA_BCC, mEmailList.toArray(new String[mEmailList.size()]));
                                    mIntent.putExtra(Intent.EXTRA_SUBJECT, "My subject");
                                    mIntent.setType("text/plain");
                                    mIntent.putExtra(Intent.EXTRA_TEXT, "My message body.");
                                    startActivity(mIntent);
                                }

                            } else {
                                Toast.makeText(mMainActivity, getResources().getString(R.string.email_id_not_found), Toast.LENGTH_SHORT).show();
                            }

                        } else if (items[item].equals("Text Message")) {
                            dialog.dismiss();
                            if (!strContacts.equalsIgnoreCase("")) {
                                print("contacts " + strContacts);
                                strContacts = strContacts.substring(0, strContacts.length() - 1);
                                // With no SMS allowance left, the numbers go to the platform's
                                // messaging app through an smsto URI; otherwise the in-app message
                                // dialog receives them under the "numbers" argument.
                                if(prefs.getSmsRemainCount() == 0) {
                                    Uri smsuri = Uri.parse("smsto:" + strContacts);
                                    Intent intent = new Intent(Intent.ACTION_SENDTO, smsuri);
                                    intent.putExtra("sms_body", "");
                                    startActivity(intent);
                                }else {
                                    FragmentDailogMsgSend newFragment = new FragmentDailogMsgSend();
                                    newFragment.init(mMainActivity, null);

                                    // Supply arguments to bundle.
                                    Bundle arguments = new Bundle();
                                    arguments.putString("numbers", strContacts);
                                    newFragment.setArguments(arguments);

                                    if (!newFragment.isVisible()) {
                                        newFragment.show(mMainActivity.getSupportFragmentManager(), "Messages");
                                    }
                                }
                            } else {
                                Toast.makeText(mMainActivity, getResources().getString(R.string.contacts_not_found), Toast.LENGTH_SHORT).show();
                            }
                        } else if (items[item].equals("Cancel")) {
                            dialog.dismiss();
                        }
                    }
                });

                // When nothing is ticked, a toast appears instead of the dialog.
                if(flag)
                    builder.show();
                else
                    Toast.makeText(mMainActivity, "Please select at least one client", Toast.LENGTH_SHORT).show();
            }
        });


        // The database read and adapter setup are delayed 300 ms after the view is returned
        // instead of running inside onCreateView; a user who left within that time has no list.
        final Handler handler = new Handler();
        // Posted on a Handler created on the main thread, so setListAdapter and its database read
        // run on the UI thread.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isAdded()) return;
                setListAdapter();
            }
        }, 300);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        print("-----onResume");

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        print("-----onDestroy");

    }

    /**
     * Configures the host activity's shared header for this screen: title, search bar shown, the
     * other action icons hidden, and the drawer icon and title visible unless search is already
     * open.
     */
    public void hideOtherField() {
        mMainActivity.mTextViewTitle.setText(R.string.seasonal_clients);
        mMainActivity.mRelativeLayoutSearch.setVisibility(View.VISIBLE);
        mMainActivity.mImageViewBackMain.setVisibility(View.GONE);
        mMainActivity.mImageViewDetail.setVisibility(View.GONE);
        mMainActivity.mImageViewCalender.setVisibility(View.GONE);
        mMainActivity.mRelativeLayoutHeader.setVisibility(View.VISIBLE);
        // With search open, the query is cleared and submitted as empty, which clears any filter
        // while the drawer and title stay hidden behind the search bar.
        if (isAdded() && mMainActivity.searchView.isSearchOpen()) {
            mMainActivity.mImageViewDrawer.setVisibility(View.GONE);
            mMainActivity.mTextViewTitle.setVisibility(View.GONE);
            mMainActivity.searchView.setQuery("",true);
        } else {
            mMainActivity.mImageViewDrawer.setVisibility(View.VISIBLE);
            mMainActivity.mTextViewTitle.setVisibility(View.VISIBLE);
        }
        mMainActivity.mImageViewBdayFilter.setVisibility(View.GONE);
        mMainActivity.mTextViewActionBarSave.setVisibility(View.GONE);
        mMainActivity.mImageViewMore.setVisibility(View.GONE);
    }

    /**
     * Animates the send button in or out only when its visibility actually needs to change, so
     * repeated calls with the same counter do nothing.
     */
    public void setSendButtonVisibility() {
        if(counter > 0) {
            if (mTextViewBdaySend.getVisibility() == View.GONE){
                // Slide-in: the button ends at translationY 0 and is made visible as soon as the
                // animation starts, so it is seen while it moves.
                mTextViewBdaySend.animate().translationYBy(120).translationY(0).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        mTextViewBdaySend.setVisibility(View.VISIBLE);
                    }
                });
            }
        }else{
            if (mTextViewBdaySend.getVisibility() == View.VISIBLE){
                // Slide-out: the button moves 120 pixels down and becomes GONE only when the
                // animation ends, so the motion stays visible.
                mTextViewBdaySend.animate().translationYBy(0).translationY(120).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        mTextViewBdaySend.setVisibility(View.GONE);
                    }
                });
            }
        }
    }

    /**
     * Reads the seasonal clients for the preference key, sorts them, rebuilds contacts and
     * counter, and then either installs a fresh adapter or shows the empty text.
     */
    public void setListAdapter(){
        Calendar mCalendar = Calendar.getInstance();
        mCalendar.get(Calendar.YEAR);
        mCalendar.get(Calendar.MONTH);

        // The LEFT JOIN keeps clients without notes; GROUP BY on the client key leaves one row per
        // client even when it has several notes, and MAX takes the last_updated of its latest note.
        String strQuery= "SELECT "
                + "c." + TagValues.KEY_THEKEY + ","
                + "c." + TagValues.KEY_GUID + ","
                + TagValues.KEY_ADDRESS + ","
                + TagValues.KEY_ADDRESS2 + ","
                + TagValues.KEY_CELLPHONE + ","
                + TagValues.KEY_HOMEPHONE + ","
                + TagValues.KEY_CITY + ","
                + TagValues.KEY_STATE + ","
                + TagValues.KEY_EMAIL + ","
                + TagValues.KEY_FIRST_NAME + ","
                + TagValues.KEY_LAST_NAME + ","
                + TagValues.KEY_WORKPHONE + ","
                + TagValues.KEY_WORKEMAIL + ","
                + "c." + TagValues.KEY_TIMESTAMP + ","
                + "MAX(n." + TagValues.KEY_LAST_UPDATED + ") AS " + TagValues.KEY_LAST_UPDATED + ","
                + TagValues.KEY_B_DATE + ","
                + TagValues.KEY_B_MONTH + ","
                + TagValues.KEY_B_YEAR + ","
                + TagValues.KEY_ZIP + ","
                + TagValues.KEY_SEASONAL + ","
                + TagValues.KEY_LOCAL_PROFILE_IMAGE + "," + TagValues.KEY_PROFILE_IMAGE + "," + TagValues.KEY_IS_PROFILE_PHOTO_SYNC +
                " from "
                + TagValues.TABLE_CLIENTS + " " +"c LEFT JOIN " + TagValues.TABLE_NOTES + " n ON c." +TagValues.KEY_THEKEY +"=n."+TagValues.KEY_CLIENT_ID
                + " where c." + TagValues.KEY_KEY + " = '" + prefs.getKey() + "' AND " + TagValues.KEY_SEASONAL + " = '1' GROUP BY c."+TagValues.KEY_THEKEY ;

        // The read runs synchronously on the calling thread and replaces the holder object that
        // the send handler iterates.
        mDataHolder = mDatabaseconectionApi.read(strQuery);

        // Orders the rows by the upper-cased first letter of the first name, so "anna" comes
        // before "Bob" because 'A' minus 'B' is -1. A missing first name counts as a space, which
        // is 32 and below every letter, so unnamed clients sort first.
        Collections.sort(mDataHolder.getmRow(), new Comparator<LinkedHashMap<String,String>>() {
            @Override
            public int compare(LinkedHashMap<String, String> name1, LinkedHashMap<String, String> name2) {
                char firstLetter1 = TextUtils.isEmpty(name1.get(TagValues.KEY_FIRST_NAME)) ? ' ' : name1.get(TagValues.KEY_FIRST_NAME).charAt(0);
                char firstLetter2 = !TextUtils.isEmpty(name2.get(TagValues.KEY_FIRST_NAME)) ? name2.get(TagValues.KEY_FIRST_NAME).charAt(0) : ' ';
                int comp = Character.toUpperCase(firstLetter1) - Character.toUpperCase(firstLetter2);
                // On the same first letter the whole names are compared case-sensitively, so "Bob"
                // comes before "bob" because 'B' (66) is less than 'b' (98).
                if (comp == 0) {
                    // missing first names compare as empty
                    String first1 = name1.get(TagValues.KEY_FIRST_NAME) == null ? "" : name1.get(TagValues.KEY_FIRST_NAME);
                    String first2 = name2.get(TagValues.KEY_FIRST_NAME) == null ? "" : name2.get(TagValues.KEY_FIRST_NAME);
                    return first1.compareTo(first2);
                }
                return comp;
            }
        });

        // have already sorted alphabetically; the rebuilt rows start unticked, and so does counter
        contacts = new ArrayList<SynchData.clientsData>();
        // Every item is created unticked, so the count is reset to match; a reload therefore
        // clears all selections.
        counter = 0;
        for (int r = 0; r < mDataHolder.getmRow().size(); r++) {
            SynchData.clientsData mData = new SynchData.clientsData();
            mData.setGuid(mDataHolder.getmRow().get(r).get(TagValues.KEY_GUID));
            mData.setAddress(mDataHolder.getmRow().get(r).get(TagValues.KEY_ADDRESS));
            mData.setAddress2(mDataHolder.getmRow().get(r).get(TagValues.KEY_ADDRESS2));
            mData.setCellphone(mDataHolder.getmRow().get(r).get(TagValues.KEY_CELLPHONE));
            mData.setHomephone(mDataHolder.getmRow().get(r).get(TagValues.KEY_HOMEPHONE));
            mData.setCity(mDataHolder.getmRow().get(r).get(TagValues.KEY_CITY));
            mData.setState(mDataHolder.getmRow().get(r).get(TagValues.KEY_STATE));
            mData.setEmail(mDataHolder.getmRow().get(r).get(TagValues.KEY_EMAIL));
            mData.setFirstname(mDataHolder.getmRow().get(r).get(TagValues.KEY_FIRST_NAME));
            mData.setLastname(mDataHolder.getmRow().get(r).get(TagValues.KEY_LAST_NAME));
            mData.setWorkphone(mDataHolder.getmRow().get(r).get(TagValues.KEY_WORKPHONE));
            mData.setWorkemail(mDataHolder.getmRow().get(r).get(TagValues.KEY_WORKEMAIL));
            mData.setTimestamp(mDataHolder.getmRow().get(r).get(TagValues.KEY_TIMESTAMP));
            mData.setThekey(mDataHolder.getmRow().get(r).get(TagValues.KEY_THEKEY));
            mData.setBirthday(mDataHolder.getmRow().get(r).get(TagValues.KEY_B_TIMESTAMP));
            mData.setBirthdayday(mDataHolder.getmRow().get(r).get(TagValues.KEY_B_DATE));
            mData.setBirthdaymonth(mDataHolder.getmRow().get(r).get(TagValues.KEY_B_MONTH));
            mData.setBirthdayyear(mDataHolder.getmRow().get(r).get(TagValues.KEY_B_YEAR));
            mData.setZip(mDataHolder.getmRow().get(r).get(TagValues.KEY_ZIP));
            mData.setZipcode(mDataHolder.getmRow().get(r).get(TagValues.KEY_ZIP));

            String tDate = "";
            long longTime;
            // Last-updated from the notes join, or the client timestamp as the fallback, is in
            // seconds and scaled by 1000, e.g. 1500000000 becomes 1500000000000. A non-numeric
            // value makes parseLong throw.
            if(mDataHolder.getmRow().get(r).get(TagValues.KEY_LAST_UPDATED) != null && !mDataHolder.getmRow().get(r).get(TagValues.KEY_LAST_UPDATED).equalsIgnoreCase("")) {
                // Long.parseLong is applied to the MAX value of the joined notes, so that column
                // must hold a plain number of seconds.
                longTime = Long.parseLong(mDataHolder.getmRow().get(r).get(TagValues.KEY_LAST_UPDATED)) * 1000;
                tDate = convertMilliSecToDate(longTime);
                // The timestamp first copied from the row is overwritten with the millisecond
                // value whenever a date could be derived.
                mData.setTimestamp("" + longTime);
            }else if (mDataHolder.getmRow().get(r).get(TagValues.KEY_TIMESTAMP) != null && !mDataHolder.getmRow().get(r).get(TagValues.KEY_TIMESTAMP).equalsIgnoreCase("")) {
                longTime = Long.parseLong(mDataHolder.getmRow().get(r).get(TagValues.KEY_TIMESTAMP)) * 1000;
                tDate = convertMilliSecToDate(longTime);
                mData.setTimestamp("" + longTime);
            }else {
                // With no last-update and no client timestamp, the row shows " - " as its
                // last-visit text and keeps the raw timestamp.
                tDate = " - ";
            }

            mData.setDate(tDate);

            contacts.add(mData);
        }

        // contacts is fully built before the adapter is created, because the adapter constructor
        // reads contacts to build its alphabet sections.
        if (mDataHolder != null && contacts.size() > 0) {
            mTextViewEmpty.setVisibility(View.GONE);
            mAdapter = new ContactBaseAdapter();
            mListView.setAdapter(mAdapter);
            mListView.setFastScrollAlwaysVisible(true);


            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
            getResources().getColor(getResIdFromAttribute(mMainActivity, android.R.attr.colorBackground));
            // Header text starts white, matching the empty-query state used by the search
            // listener.
            mAdapter.setPinnedHeaderTextColor(getResources().getColor(R.color.white));
            // The pinned header view is inflated with the list as parent but not attached, and the
            // list itself draws it.
            mListView.setPinnedHeaderView(mInflater.inflate(R.layout.pinned_header_listview_side_header, mListView, false));

            // The adapter listens to scrolling so that it can control the pinned header
            mListView.setOnScrollListener(mAdapter);

        } else {
            // Clearing the adapter removes rows left from an earlier load when a reload finds no
            // clients.
            mListView.setAdapter(null);
            mTextViewEmpty.setVisibility(View.VISIBLE);

        }
    }



    /**
     * Looks up which resource a theme attribute points to, returning 0 for attribute 0. When the
     * theme holds a plain value rather than a resource reference, resourceId is also 0.
     */
    public static int getResIdFromAttribute(final Activity activity, final int attr) {
        if (attr == 0)
            return 0;
        final TypedValue typedvalueattr = new TypedValue();
        activity.getTheme().resolveAttribute(attr, typedvalueattr, true);
        return typedvalueattr.resourceId;
    }

    /**
     * Caches a row's child views so that recycled rows skip findViewById, and holds the row's
     * image task so that it can be cancelled on rebind.
     */
    static class ViewHolder {
        public CircularContactView friendProfileCircularContactView;
        public ImageView mImageViewOk;
        TextView friendName;
        TextView friendLastVisit;
        TextView headerView;
        public AsyncTaskEx<Void, Void, Bitmap> updateTask;

        private ViewHolder() {
        }
    }

    /**
     * Formats with the pattern MM/dd/yy using the device's default time zone, so the same instant
     * can show a different day on devices in different zones.
     */
    public String convertMilliSecToDate(long milliSecond){
        String date = "";
        SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yy");
        date = formatter.format(new Date(milliSecond));
        return date;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        print("onDestroyView");
        // Closes a still-open search so the activity's search bar does not stay up after this
        // list's view is gone.
        if(mMainActivity.searchView.isSearchOpen()) {
            mMainActivity.searchView.closeSearch();
        }
    }




    /**
     * Adapter over the shared contacts list; the library base class supplies filtering, pinned
     * headers and scroll handling, while this subclass supplies the rows, the filter test and the
     * section titles.
     */
    class ContactBaseAdapter extends SearchablePinnedHeaderListViewAdapter<SynchData.clientsData> {

        /**
         * Pool used for per-row background tasks; each adapter instance owns its own.
         */
        private final AsyncTaskThreadPool mAsyncTaskThreadPool = new AsyncTaskThreadPool(1, 2, 10);
        private final int[] PHOTO_TEXT_BACKGROUND_COLORS;
        final int CONTACT_PHOTO_IMAGE_SIZE;

        public ContactBaseAdapter() {
            super();
            // Sections are built from the first names in their current order, so this relies on
            // contacts already being sorted by first letter in setListAdapter.
            setData();
            PHOTO_TEXT_BACKGROUND_COLORS = getResources().getIntArray(
                        R.array.contacts_text_background_colors);
            CONTACT_PHOTO_IMAGE_SIZE =
                getResources().getDimensionPixelSize(
                        R.dimen.list_item__contact_imageview_size);
        }

        @Override
        public CharSequence getSectionTitle(int sectionIndex) {
            // The section objects come from the StringArrayAlphabetIndexer set in setData, so the
            // cast holds only while that indexer is in use.
            StringArrayAlphabetIndexer.AlphaBetSection section = (StringArrayAlphabetIndexer.AlphaBetSection) getSections()[sectionIndex];
            return section.getName();
        }

        public void setData() {
            String[] mStringArray = generateContactNames();
            StringArrayAlphabetIndexer mStringArrayAlphabetIndexer = new StringArrayAlphabetIndexer(mStringArray, true);
            setSectionIndexer(mStringArrayAlphabetIndexer);
        }

        /**
         * Collects first names in list order; a null first name is kept as a null entry so
         * positions still match contacts.
         */
        private String[] generateContactNames() {
            ArrayList<String> list = new ArrayList<String>();
            if (contacts != null) {
                for (SynchData.clientsData mDataInfo : contacts) {
                    list.add(mDataInfo.getFirstname());
                }
            }
            return list.toArray(new String[list.size()]);
        }

        /**
         * Binds one client row, reusing the cached views when a recycled view is passed in.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                view = mInflater.inflate(R.layout.row_absent_client, parent, false);

                holder.friendProfileCircularContactView = (CircularContactView) view.findViewById(R.id.listview_item__friendPhotoImageView);
                holder.friendProfileCircularContactView.getTextView().setTextColor(Color.WHITE);
                holder.friendName = (TextView) view.findViewById(R.id.listview_item__friendNameTextView);
                holder.friendLastVisit = (TextView) view.findViewById(R.id.raw_clients_lastvisit);
                holder.headerView = (TextView) view.findViewById(R.id.header_text);
                holder.mImageViewOk = (ImageView) view.findViewById(R.id.row_bday_ok);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
                view = convertView;
            }

            SynchData.clientsData clientsInfo = getItem(position);

            // Missing parts are treated as empty and the result is trimmed, so a client with only
            // a last name shows that name without a leading space.
            String fullName = ((clientsInfo.getFirstname() == null ? "" : clientsInfo.getFirstname()) + " " + (clientsInfo.getLastname() == null ? "" : clientsInfo.getLastname())).trim();
            if (fullName.trim().equalsIgnoreCase("")) {
                holder.friendName.setText(getResources().getString(R.string.Unknown));
            } else {
                holder.friendName.setText(fullName);
            }
            holder.friendLastVisit.setText("Last visit : " + clientsInfo.getDate());

            // A task still attached to a recycled holder belongs to the row's previous client, so
            // it is cancelled before the row is rebound.
            if (holder.updateTask != null && !holder.updateTask.isCancelled()) {
                // Already running
                holder.updateTask.cancel(true);
            }


            // Background colours repeat by position; with five colours, position 7 uses index 2.
            int nColor = PHOTO_TEXT_BACKGROUND_COLORS[position % PHOTO_TEXT_BACKGROUND_COLORS.length];

            String mContactName = "";


            // A blank name shows the default person image; otherwise the circle shows the name's
            // first character upper-cased in the default locale.
            if (TextUtils.isEmpty(fullName)) {
                holder.friendProfileCircularContactView.setImageResource(R.drawable.person1, nColor);
            } else {
                 if(!TextUtils.isEmpty(fullName))
                    mContactName = fullName.substring(0, 1).toUpperCase(Locale.getDefault());
                holder.friendProfileCircularContactView.setTextAndBackgroundColor(mContactName, nColor);
            }


            // Section headers are hidden while search is open, because filtered rows no longer
            // group neatly by letter.
            if (isSearchViewShown) {
                setHeaderViewVisible(false);
            } else {
                setHeaderViewVisible(true);
            }
            bindSectionHeader(holder.headerView, null, position);

            // A ticked client shows the check image, and resource 0 clears it so recycled rows do
            // not keep a stale tick.
            if(clientsInfo.getIsChecked()) {
                holder.mImageViewOk.setImageResource(R.drawable.correct);
            }else {
                holder.mImageViewOk.setImageResource(0);
            }
            return view;
        }

        @Override
        public boolean doFilter(SynchData.clientsData item, CharSequence constraint) {
            if (TextUtils.isEmpty(constraint)) {
                return true;
            }

            String name = item.getFirstname();
            return (!TextUtils.isEmpty(name))
                    && name.toLowerCase(Locale.getDefault()).contains(constraint.toString().toLowerCase(Locale.getDefault()));
        }

        @Override
        public ArrayList<SynchData.clientsData> getOriginalList() {
            return contacts;
        }

    }

    /**
     * Prefixes each log message with TAG and hands it to the activity's print method.
     */
    public void print(String strPrint) {
        mMainActivity.print(TAG + strPrint);
    }
}
