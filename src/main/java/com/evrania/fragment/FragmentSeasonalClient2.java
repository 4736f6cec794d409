/*
 * Shows the seasonal clients whose key matches the stored preference key as an alphabetically
 * sectioned, searchable list. Tapping a row ticks it, and the ticked clients can then be sent an
 * email or a text message. After the view is built, a delayed call to setListAdapter queries the
 * local database, sorts the rows by first name and turns each row into a clientsData item in
 * contacts, which the inner ContactBaseAdapter indexes, filters and draws. The host MainActivity's
 * shared search view feeds typed text into the adapter's filter, and its title shows the tick
 * count kept in counter. The send button walks the database rows and contacts together by index,
 * so both must stay in the same sorted order.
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
 * Ties the host activity's shared action-bar and search views to this list screen. It requires
 * getActivity() to be a MainActivity, because onCreate casts it and every later step uses that
 * cast reference.
 */
@SuppressWarnings("all")
public class FragmentSeasonalClient2 extends Fragment {

    /**
     * Prefix that print() puts before every log message from this screen.
     */
    private String TAG = "----- FragmentSeasonalClient ";
    /**
     * True while the activity's search view is open; getView reads it to hide the pinned section
     * headers during a search.
     */
    public boolean isSearchViewShown = false;
    MainActivity mMainActivity;
    private ContactBaseAdapter mAdapter;
    private PinnedHeaderListView mListView;
    private TextView mTextViewEmpty;
    private DataHolder mDataHolder;
    private LayoutInflater mInflater;
    /**
     * Send button that slides in while at least one client is ticked; its click builds the
     * recipient lists.
     */
    TextView mTextViewBdaySend;
    /**
     * Comma-separated phone numbers and email addresses of the ticked clients. They are reset and
     * rebuilt on each send click, and the trailing comma is cut only when an option is picked.
     */
    String strContacts = "", strEmailIds = "";
    long lastVisitTime;
    /**
     * Database helper opened in onCreate and queried by setListAdapter.
     */
    private DatabaseconectionApiDemo mDatabaseconectionApi;

    // Empty Constructor
    public FragmentSeasonalClient2() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Casting here makes MainActivity the only usable host; any other activity throws
        // ClassCastException at this line.
        mMainActivity = (MainActivity) getActivity();

        prefs = new PreferenceHelper(mMainActivity);

        // Starts as an empty holder, so mDataHolder is non-null until setListAdapter replaces it
        // with query results.
        mDataHolder = new DataHolder();
        mDatabaseconectionApi = new DatabaseconectionApiDemo(mMainActivity);
        // The database must be created and opened before setListAdapter runs its query. An
        // IOException is only printed, and the fragment carries on regardless.
        try {
            mDatabaseconectionApi.createDataBase();
            mDatabaseconectionApi.openDataBase();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        print("-----onCreateView");
        View rootView = inflater.inflate(R.layout.fragment_seasonal_clients, container, false);
        mInflater = inflater;
        // Sets up the shared action bar for this screen before the list views are looked up; it
        // only touches activity views, so it does not depend on rootView.
        hideOtherField();
        mListView = (PinnedHeaderListView) rootView.findViewById(R.id.fragment_seasonal_client_listview);
        mTextViewEmpty = (TextView) rootView.findViewById(R.id.empty_textview);
        mTextViewBdaySend = (TextView) rootView.findViewById(R.id.mImageViewBdaySend);

        // A search left open on entry is closed, with the drawer icon and title hidden first.
        if (mMainActivity.searchView.isSearchOpen()) {
            mMainActivity.mImageViewDrawer.setVisibility(View.GONE);
            mMainActivity.mTextViewTitle.setVisibility(View.GONE);
            mMainActivity.searchView.closeSearch();
        }

        // These listeners are installed on the activity's single search view each time this view
        // is created, so search events reach this fragment's adapter and flags.
        mMainActivity.searchView.setOnSearchViewListener(new MaterialSearchView.SearchViewListener() {
            @Override
            public void onSearchViewShown() {
                mMainActivity.mImageViewDrawer.setVisibility(View.GONE);
                mMainActivity.mTextViewTitle.setVisibility(View.GONE);
                isSearchViewShown = true;
                if (mAdapter != null) {
                    // Redrawing the rows makes getView re-read isSearchViewShown and hide the
                    // section headers. The null check covers a search opened before the delayed
                    // setListAdapter has created the adapter.
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onSearchViewClosed() {
                mMainActivity.mImageViewDrawer.setVisibility(View.VISIBLE);
                mMainActivity.mTextViewTitle.setVisibility(View.VISIBLE);
                // Closing the search re-checks the send button, since counter may have changed
                // while rows were tapped in the search results.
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
                // Submitting only hides the keyboard, because filtering already follows every text
                // change; returning true marks the submit as handled.
                mMainActivity.hideKeyboard(mMainActivity.searchView);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // isAdded guards getResources(), which throws once the fragment is detached, while
                // the activity's search view can outlive this fragment.
                if (isAdded()) {
                    if (mAdapter != null) {
                        // The pinned header text is made transparent while any query is typed and
                        // set back to white when the query is empty, which hides the floating
                        // letter header over filtered rows.
                        if (newText.length() > 0) {
                            mAdapter.setPinnedHeaderTextColor(getResources().getColor(R.color.transparent));
                        } else {
                            mAdapter.setPinnedHeaderTextColor(getResources().getColor(R.color.white));
                        }
                        mAdapter.getFilter().filter(newText);
                    }
                }
                return false;
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item comes from the adapter, so during a search the position refers to the
                // filtered list. The ticked flag is flipped on that item, and counter moves by one
                // in step with it.
                SynchData.clientsData data = (SynchData.clientsData) parent.getItemAtPosition(position);
                if (data.getIsChecked()) {
                    data.setIsChecked(false);
                    counter--;
                } else {
                    data.setIsChecked(true);
                    counter++;
                }

                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }

                // Both the button visibility and the title follow counter: three ticks show
                // "Seasonal Clients (3)", and zero restores the plain title.
                setSendButtonVisibility();

                if (counter > 0) {
                    mMainActivity.mTextViewTitle.setText("Seasonal Clients (" + counter + ")");
                } else {
                    mMainActivity.mTextViewTitle.setText("Seasonal Clients");
                }
            }
        });

        mTextViewBdaySend.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // isValidState turns true as soon as any client is ticked; if none is ticked, only
                // a toast is shown and the dialog never opens.
                boolean isValidState = false;
                ArrayList<String> listMultipleEmail = new ArrayList<String>();
                strContacts = "";
                strEmailIds = "";
                totalSelectedCount = 0;

                // Index i walks the mDataHolder rows and contacts together. This works only
                // because setListAdapter built contacts from the sorted rows in the same order.
                // The ticked flag is read from contacts and the addresses from the matching row.
                for (int i = 0; i < mDataHolder.getmRow().size(); i++) {
                    if (contacts.get(i).getIsChecked()) {
                        isValidState = true;
                        totalSelectedCount = totalSelectedCount + 1;

                        // An email is kept only when it is present, non-empty and accepted by the
                        // activity's isEmailValid. Each kept address also goes into
                        // listMultipleEmail for the BCC field.
                        if (mDataHolder.getmRow().get(i).get(TagValues.KEY_EMAIL) != null && !mDataHolder.getmRow().get(i).get(TagValues.KEY_EMAIL).equalsIgnoreCase("")
                                && mMainActivity.isEmailValid(mDataHolder.getmRow().get(i).get(TagValues.KEY_EMAIL))) {
                            listMultipleEmail.add(mDataHolder.getmRow().get(i).get(TagValues.KEY_EMAIL));
                            strEmailIds = strEmailIds + (mDataHolder.getmRow().get(i).get(TagValues.KEY_EMAIL)) + ",";
                        }

                        // Each ticked client adds at most one number: the cell phone when it is
                        // non-empty, else the home phone, else nothing. Two ticked clients give
                        // "A,B," before trimming.
                        if (mDataHolder.getmRow().get(i).get(TagValues.KEY_CELLPHONE) != null && !mDataHolder.getmRow().get(i).get(TagValues.KEY_CELLPHONE).equalsIgnoreCase("")) {
                            strContacts = strContacts + (mDataHolder.getmRow().get(i).get(TagValues.KEY_CELLPHONE)) + ",";
                        } else if (mDataHolder.getmRow().get(i).get(TagValues.KEY_HOMEPHONE) != null && !mDataHolder.getmRow().get(i).get(TagValues.KEY_HOMEPHONE).equalsIgnoreCase("")) {
                            strContacts = strContacts + (mDataHolder.getmRow().get(i).get(TagValues.KEY_HOMEPHONE)) + ",";
                        }

                    }
                }

                // Choices are matched by their label text below, so renaming an entry here means
                // changing the equals checks too.
                final CharSequence[] items = {"Email", "Text Message", "Cancel"};

                AlertDialog.Builder builder = new AlertDialog.Builder(mMainActivity, R.style.AppCompatAlertDialogStyle);
                builder.setTitle("Marketing");
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        if (items[item].equals("Email")) {
                            dialog.dismiss();
                            // An empty string means no ticked client had a valid email. Otherwise
                            // the trailing comma is cut, so "a,b," becomes "a,b".
                            if (!strEmailIds.equalsIgnoreCase("")) {
                                strEmailIds = strEmailIds.substring(0, strEmailIds.length() - 1);
                                // A non-empty plan index other than "1" opens the in-app mail
                                // dialog with the joined addresses. An empty index or "1" falls
                                // back to the system send intent.
                                if (!prefs.getPlanIndex().equalsIgnoreCase("") && !prefs.getPlanIndex().equalsIgnoreCase("1")) {
                                    FragmentDailogMailSend fragmentDialog = new FragmentDailogMailSend();
                                    fragmentDialog.init(mMainActivity, null);
                                    Bundle data = new Bundle();
                                    data.putString("mail_ids", strEmailIds);
                                    fragmentDialog.setArguments(data);
                                    if (!fragmentDialog.isVisible()) {
                                        fragmentDialog.show(mMainActivity.getSupportFragmentManager(), "Mail");
                                    }

                                } else {
                                    final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                                    emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{""});
                                    emailIntent.putExtra(android.content.Intent.EXTRA_CC, new String[]{""});
                                    // Recipients go only into BCC, which hides their addresses
                                    // from one another; To and CC each hold a single empty string.
                                    emailIntent.putExtra(android.content.Intent.EXTRA_BCC, listMultipleEmail.toArray(new String[listMultipleEmail.size()]));
                                    emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "My subject");
                                    emailIntent.setType("text/plain");
                                    emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "My message body.");
                                    startActivity(emailIntent);
                                }
                            } else {
                                Toast.makeText(mMainActivity, getResources().getString(R.string.email_id_not_found), Toast.LENGTH_SHORT).show();
                            }
                        } else if (items[item].equals("Text Message")) {
                            dialog.dismiss();
                            // Same trailing-comma trim as for email, so "555,777," becomes
                            // "555,777".
                            if (!strContacts.equalsIgnoreCase("")) {
                                print("contacts " + strContacts);
                                strContacts = strContacts.substring(0, strContacts.length() - 1);
                                // With a remaining SMS count of zero, the device's messaging app
                                // opens on an smsto: URI listing all numbers, with an empty body.
                                // Any other count, including a negative one, uses the in-app
                                // message dialog.
                                if (prefs.getSmsRemainCount() == 0) {
                                    Uri uri = Uri.parse("smsto:" + strContacts);
                                    Intent sendIntent = new Intent(Intent.ACTION_SENDTO, uri);
                                    sendIntent.putExtra("sms_body", "");
                                    startActivity(sendIntent);
                                } else {
                                    FragmentDailogMsgSend fragmentDialog = new FragmentDailogMsgSend();
                                    fragmentDialog.init(mMainActivity, null);
                                    Bundle data = new Bundle();
                                    data.putString("numbers", strContacts);
                                    fragmentDialog.setArguments(data);
                                    if (!fragmentDialog.isVisible()) {
                                        fragmentDialog.show(mMainActivity.getSupportFragmentManager(), "Messages");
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
                // The dialog is built on every click but shown only when at least one client is
                // ticked.
                if (isValidState) {
                    builder.show();
                } else {
                    Toast.makeText(mMainActivity, "Please select at least one client", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // setListAdapter runs 300 ms after the view is returned, on the thread that created the
        // Handler. The isAdded check drops the call if the fragment was removed in the meantime,
        // because setListAdapter needs getResources() and the views found above.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isAdded()) return;
                setListAdapter();
            }
        }, 300);
        return rootView;
    }

    /**
     * Hide the action bar fields which are not needed on this screen
     */
    public void hideOtherField() {
        mMainActivity.mTextViewTitle.setText(R.string.seasonal_clients);
        mMainActivity.mRelativeLayoutSearch.setVisibility(View.VISIBLE);
        mMainActivity.mImageViewBackMain.setVisibility(View.GONE);
        mMainActivity.mImageViewDetail.setVisibility(View.GONE);
        mMainActivity.mImageViewCalender.setVisibility(View.GONE);
        mMainActivity.mRelativeLayoutHeader.setVisibility(View.VISIBLE);

        // When a search is already open, the drawer icon and title stay hidden and the query is
        // reset to empty.
        if (isAdded() && mMainActivity.searchView.isSearchOpen()) {
            mMainActivity.mImageViewDrawer.setVisibility(View.GONE);
            mMainActivity.mTextViewTitle.setVisibility(View.GONE);
            mMainActivity.searchView.setQuery("", true);
        } else {
            mMainActivity.mImageViewDrawer.setVisibility(View.VISIBLE);
            mMainActivity.mTextViewTitle.setVisibility(View.VISIBLE);
        }
        mMainActivity.mImageViewBdayFilter.setVisibility(View.GONE);
        mMainActivity.mTextViewActionBarSave.setVisibility(View.GONE);
        mMainActivity.mImageViewMore.setVisibility(View.GONE);
    }

    /**
     * Slides the send button in when counter is positive and out when it is zero. Each branch acts
     * only if the button is in the opposite state, so repeated calls do not restart the animation.
     */
    public void setSendButtonVisibility() {
        if (counter > 0) {
            if (mTextViewBdaySend.getVisibility() == View.GONE) {
                // The button becomes visible at animation start, so its slide to translationY 0
                // shows from the first frame.
                mTextViewBdaySend.animate().translationYBy(120).translationY(0).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        mTextViewBdaySend.setVisibility(View.VISIBLE);
                    }
                });
            }
        } else {
            if (mTextViewBdaySend.getVisibility() == View.VISIBLE) {
                // Slides 120 pixels down from its resting place and becomes GONE only when the
                // slide ends, so it stays drawn during the motion.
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
     * Holds one entry per database row, in the same sorted order as the mDataHolder rows; the
     * adapter shows and filters it, and the send handler indexes it in step with those rows.
     */
    ArrayList<SynchData.clientsData> contacts;

    /**
     * Set the adapter to list.
     */
    public void setListAdapter() {
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);

        // LEFT JOIN with GROUP BY on the client key gives one row per client even when it has
        // several notes or none. last_updated is the latest of its notes' times.
        mDataHolder = mDatabaseconectionApi.read("SELECT " + "c." + TagValues.KEY_THEKEY + ","
                + "c." + TagValues.KEY_GUID + "," + TagValues.KEY_ADDRESS + "," + TagValues.KEY_ADDRESS2 + ","
                + TagValues.KEY_CELLPHONE + "," + TagValues.KEY_HOMEPHONE + "," + TagValues.KEY_CITY + "," + TagValues.KEY_STATE + ","
                + TagValues.KEY_EMAIL + "," + TagValues.KEY_FIRST_NAME + "," + TagValues.KEY_LAST_NAME + ","
                + TagValues.KEY_WORKPHONE + "," + TagValues.KEY_WORKEMAIL + "," + "c." + TagValues.KEY_TIMESTAMP + "," + "MAX(n." + TagValues.KEY_LAST_UPDATED + ") AS " + TagValues.KEY_LAST_UPDATED + ","
                + TagValues.KEY_B_DATE + "," + TagValues.KEY_B_MONTH + "," + TagValues.KEY_B_YEAR + "," + TagValues.KEY_ZIP + "," + TagValues.KEY_SEASONAL + "," + TagValues.KEY_LOCAL_PROFILE_IMAGE
                + "," + TagValues.KEY_PROFILE_IMAGE + "," + TagValues.KEY_IS_PROFILE_PHOTO_SYNC
                + " from " + TagValues.TABLE_CLIENTS + " " + "c" + " LEFT JOIN " + TagValues.TABLE_NOTES + " " + "n" + " ON " + "c" + "." + TagValues.KEY_THEKEY + "=" + "n" + "." + TagValues.KEY_CLIENT_ID
                + " where " + "c" + "." + TagValues.KEY_KEY + " = '" + prefs.getKey() + "' AND " + TagValues.KEY_SEASONAL + " = '1' GROUP BY " + "c" + "." + TagValues.KEY_THEKEY);

        // Orders rows by the uppercased first letter of the first name, then by the full first
        // name using case-sensitive compareTo. A null or empty name counts as a space, which sorts
        // before every letter. So "alice" comes before "Bob" (A before B), while "Adam" comes
        // before "amy" because 'A' is 65 and 'a' is 97.
        Collections.sort(mDataHolder.getmRow(), new Comparator<LinkedHashMap<String, String>>() {
            public int compare(LinkedHashMap<String, String> c1, LinkedHashMap<String, String> c2) {
                int result = 0;
                char c1FnameChar = TextUtils.isEmpty(c1.get(TagValues.KEY_FIRST_NAME)) ? ' ' : c1.get(TagValues.KEY_FIRST_NAME).charAt(0);
                char c2FnameChar = TextUtils.isEmpty(c2.get(TagValues.KEY_FIRST_NAME)) ? ' ' : c2.get(TagValues.KEY_FIRST_NAME).charAt(0);
                result = Character.toUpperCase(c1FnameChar) - Character.toUpperCase(c2FnameChar);
                if (result == 0) {
                    // missing first names compare as empty
                    String c1Fname = c1.get(TagValues.KEY_FIRST_NAME) == null ? "" : c1.get(TagValues.KEY_FIRST_NAME);
                    String c2Fname = c2.get(TagValues.KEY_FIRST_NAME) == null ? "" : c2.get(TagValues.KEY_FIRST_NAME);
                    result = c1Fname.compareTo(c2Fname);
                }
                return result;
            }
        });
        // counter restarts at zero together with the rebuilt contacts list.
        contacts = new ArrayList<SynchData.clientsData>();
        counter = 0;
        for (int i = 0; i < mDataHolder.getmRow().size(); i++) {
            String strLastVisitTime = " - ";
            SynchData.clientsData data = new SynchData.clientsData();
            data.setGuid(mDataHolder.getmRow().get(i).get(TagValues.KEY_GUID));
            data.setAddress(mDataHolder.getmRow().get(i).get(TagValues.KEY_ADDRESS));
            data.setAddress2(mDataHolder.getmRow().get(i).get(TagValues.KEY_ADDRESS2));
            data.setCellphone(mDataHolder.getmRow().get(i).get(TagValues.KEY_CELLPHONE));
            data.setHomephone(mDataHolder.getmRow().get(i).get(TagValues.KEY_HOMEPHONE));
            data.setCity(mDataHolder.getmRow().get(i).get(TagValues.KEY_CITY));
            data.setState(mDataHolder.getmRow().get(i).get(TagValues.KEY_STATE));
            data.setEmail(mDataHolder.getmRow().get(i).get(TagValues.KEY_EMAIL));
            data.setFirstname(mDataHolder.getmRow().get(i).get(TagValues.KEY_FIRST_NAME));
            data.setLastname(mDataHolder.getmRow().get(i).get(TagValues.KEY_LAST_NAME));
            data.setWorkphone(mDataHolder.getmRow().get(i).get(TagValues.KEY_WORKPHONE));
            data.setWorkemail(mDataHolder.getmRow().get(i).get(TagValues.KEY_WORKEMAIL));
            data.setTimestamp(mDataHolder.getmRow().get(i).get(TagValues.KEY_TIMESTAMP));

            data.setThekey(mDataHolder.getmRow().get(i).get(TagValues.KEY_THEKEY));

            data.setBirthday(mDataHolder.getmRow().get(i).get(TagValues.KEY_B_TIMESTAMP));
            data.setBirthdayday(mDataHolder.getmRow().get(i).get(TagValues.KEY_B_DATE));
            data.setBirthdaymonth(mDataHolder.getmRow().get(i).get(TagValues.KEY_B_MONTH));
            data.setBirthdayyear(mDataHolder.getmRow().get(i).get(TagValues.KEY_B_YEAR));

            data.setZip(mDataHolder.getmRow().get(i).get(TagValues.KEY_ZIP));
            data.setZipcode(mDataHolder.getmRow().get(i).get(TagValues.KEY_ZIP));
            // The last visit prefers the note's last-updated value, else the client timestamp, both
            // taken as seconds and multiplied by 1000, so 1600000000 becomes 1600000000000. Either
            // way, the stored timestamp is replaced by that millisecond value. Neither present
            // leaves " - ".
            if (mDataHolder.getmRow().get(i).get(TagValues.KEY_LAST_UPDATED) != null && !mDataHolder.getmRow().get(i).get(TagValues.KEY_LAST_UPDATED).equalsIgnoreCase("")) {
                long lastvisit = Long.parseLong(mDataHolder.getmRow().get(i).get(TagValues.KEY_LAST_UPDATED)) * 1000;
                strLastVisitTime = convertMilliSecToDate(lastvisit); // milliseconds to date
                data.setTimestamp(lastvisit + "");
            } else if (mDataHolder.getmRow().get(i).get(TagValues.KEY_TIMESTAMP) != null && !mDataHolder.getmRow().get(i).get(TagValues.KEY_TIMESTAMP).equalsIgnoreCase("")) {
                long lastvisit = Long.parseLong(mDataHolder.getmRow().get(i).get(TagValues.KEY_TIMESTAMP)) * 1000;
                strLastVisitTime = convertMilliSecToDate(lastvisit); // milliseconds to date
                data.setTimestamp(lastvisit + "");
            }

            // setDate receives the formatted MM/dd/yy text or " - ", which getView prints after
            // "Last visit : ".
            data.setDate(strLastVisitTime);
            contacts.add(data);
        }

        if (mDataHolder != null && contacts.size() > 0) {
            mTextViewEmpty.setVisibility(View.GONE);
            // The adapter builds its alphabet index from contacts in its constructor, so contacts
            // must be filled before this line.
            mAdapter = new ContactBaseAdapter();
            mListView.setAdapter(mAdapter);
            mListView.setFastScrollAlwaysVisible(true);
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
            int topBackgroundColor = getResources().getColor(getResIdFromAttribute(mMainActivity, android.R.attr.colorBackground));
            mAdapter.setPinnedHeaderTextColor(getResources().getColor(R.color.white));
            // Installs the floating section header view and registers the adapter for the list's
            // scroll events.
            mListView.setPinnedHeaderView(mInflater.inflate(R.layout.pinned_header_listview_side_header, mListView, false));
            mListView.setOnScrollListener(mAdapter);
        } else {
            // A null adapter clears rows from any earlier load; mAdapter itself keeps whatever
            // instance it last held.
            mListView.setAdapter(null);
            mTextViewEmpty.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Resolves a theme attribute to the resource id it refers to, following references. An attr of
     * 0 returns 0 without touching the theme, and the result stays 0 when the attribute resolves
     * to a plain value rather than a resource.
     */
    public static int getResIdFromAttribute(final Activity activity, final int attr) {
        if (attr == 0)
            return 0;
        final TypedValue typedValue = new TypedValue();
        activity.getTheme().resolveAttribute(attr, typedValue, true);
        return typedValue.resourceId;
    }

    /**
     * counter is the number of currently ticked clients; row taps change it and setListAdapter
     * resets it. totalSelectedCount is recounted on each send click.
     */
    int counter = 0, totalSelectedCount = 0;

    /**
     * Formats epoch milliseconds as two-digit month, day and year, using the default time zone of
     * the device; a new formatter is made on each call.
     */
    public String convertMilliSecToDate(long milliSeconds) {
        SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yy");
        return formatter.format(new Date(milliSeconds));
    }

    /**
     * Adapter of list
     */
    class ContactBaseAdapter extends SearchablePinnedHeaderListViewAdapter<SynchData.clientsData> {
        /**
         * Pixel size of the contact photo, read from a dimension resource in the constructor.
         */
        final int CONTACT_PHOTO_IMAGE_SIZE;
        /**
         * Background colors cycled by row position behind the letter avatars.
         */
        private final int[] PHOTO_TEXT_BACKGROUND_COLORS;
        private final AsyncTaskThreadPool mAsyncTaskThreadPool = new AsyncTaskThreadPool(1, 2, 10);

        public ContactBaseAdapter() {
            super();
            // setData runs before the resources are read; it needs only contacts, which
            // setListAdapter has already filled.
            setData();
            PHOTO_TEXT_BACKGROUND_COLORS = getResources().getIntArray(R.array.contacts_text_background_colors);
            CONTACT_PHOTO_IMAGE_SIZE = getResources().getDimensionPixelSize(R.dimen.list_item__contact_imageview_size);
        }

        /**
         * Section titles come from the indexer installed by setData; the cast expects its sections
         * to be AlphaBetSection objects.
         */
        @Override
        public CharSequence getSectionTitle(int sectionIndex) {
            StringArrayAlphabetIndexer.AlphaBetSection section = (StringArrayAlphabetIndexer.AlphaBetSection) getSections()[sectionIndex];
            return section.getName();
        }

        public void setData() {
            // The indexer receives the first names in contacts order, which is already sorted by
            // first letter.
            String[] contactNames = generateContactNames();
            StringArrayAlphabetIndexer mIndexer = new StringArrayAlphabetIndexer(contactNames, true);
            setSectionIndexer(mIndexer);
        }

        private String[] generateContactNames() {
            ArrayList<String> contactNameList = new ArrayList<String>();
            // A null contacts list yields an empty name array instead of an exception.
            if (contacts != null) {
                for (SynchData.clientsData contactName : contacts) {
                    contactNameList.add(contactName.getFirstname());
                }
            }
            return contactNameList.toArray(new String[contactNameList.size()]);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            View rootView = convertView;

            // A new row inflates the layout once and caches its child views in a ViewHolder stored
            // as the view's tag; recycled rows get that holder back from the tag.
            if (rootView == null) {
                holder = new ViewHolder();
                rootView = mInflater.inflate(R.layout.row_absent_client, parent, false);
                holder.friendProfileCircularContactView = (CircularContactView) rootView.findViewById(R.id.listview_item__friendPhotoImageView);
                holder.friendProfileCircularContactView.getTextView().setTextColor(Color.WHITE);
                holder.friendName = (TextView) rootView.findViewById(R.id.listview_item__friendNameTextView);
                holder.friendLastVisit = (TextView) rootView.findViewById(R.id.raw_clients_lastvisit);
                holder.headerView = (TextView) rootView.findViewById(R.id.header_text);
                holder.mImageViewOk = (ImageView) rootView.findViewById(R.id.row_bday_ok);
                rootView.setTag(holder);
            } else {
                holder = (ViewHolder) rootView.getTag();
            }

            SynchData.clientsData data = getItem(position);
            // The display name joins first and last name with a space; when that is only
            // whitespace, the Unknown string is shown instead.
            final String contactName = data.getFirstname() + " " + data.getLastname();
            if (contactName.trim().equalsIgnoreCase("")) {
                holder.friendName.setText(getResources().getString(R.string.Unknown));
            } else {
                holder.friendName.setText(contactName);
            }
            holder.friendLastVisit.setText("Last visit : " + data.getDate());
            // A recycled holder may still carry a running task from the client it showed before;
            // cancelling it keeps that task from acting on the reused row.
            if (holder.updateTask != null && !holder.updateTask.isCancelled()) {
                holder.updateTask.cancel(true);
            }
            // Colors cycle by row position in the current, possibly filtered list: with five
            // colors, row 7 would use index 2.
            final int backgroundColorToUse = PHOTO_TEXT_BACKGROUND_COLORS[position % PHOTO_TEXT_BACKGROUND_COLORS.length];
            if (TextUtils.isEmpty(contactName)) {
                holder.friendProfileCircularContactView.setImageResource(R.drawable.person1, backgroundColorToUse);
            } else {
                // The avatar shows the uppercased first character of the display name on the
                // chosen color.
                String firstLetter = TextUtils.isEmpty(contactName) ? "" : contactName.substring(0, 1).toUpperCase(Locale.getDefault());
                holder.friendProfileCircularContactView.setTextAndBackgroundColor(firstLetter, backgroundColorToUse);
            }
            // Section headers are hidden while the search view is open, which is why the search
            // listeners redraw the list on open and close.
            if (isSearchViewShown) {
                setHeaderViewVisible(false);
            } else {
                setHeaderViewVisible(true);
            }
            bindSectionHeader(holder.headerView, null, position);
            // Unticked rows clear the tick image with resource 0, since a recycled row may still
            // show an earlier tick.
            if (data.getIsChecked()) {
                holder.mImageViewOk.setImageResource(R.drawable.correct);
            } else {
                holder.mImageViewOk.setImageResource(0);
            }
            return rootView;
        }

        @Override
        public boolean doFilter(SynchData.clientsData item, CharSequence constraint) {
            // An empty query keeps every item. Otherwise only items whose first name contains the
            // query, ignoring case in the default locale, pass: "ann" matches "Joanna", and items
            // with no first name never pass. Last names are not searched.
            if (TextUtils.isEmpty(constraint))
                return true;
            String contactName = item.getFirstname();
            if (TextUtils.isEmpty(contactName))
                return false;
            else if (contactName.toLowerCase(Locale.getDefault()).contains(constraint.toString().toLowerCase(Locale.getDefault())) || constraint.toString().isEmpty())
                return true;
            return false;
        }

        @Override
        public ArrayList<SynchData.clientsData> getOriginalList() {
            // Returns the fragment's current contacts field, the list built by the latest
            // setListAdapter.
            return contacts;
        }
    }

    /**
     * Sends each log line through the activity's print, with the TAG prefix in front.
     */
    public void print(String msg) {
        mMainActivity.print(TAG + msg);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        print("onDestroyView");
        // An open search is closed when this view goes away, so the next screen starts with the
        // search bar shut.
        if (mMainActivity.searchView.isSearchOpen()) {
            mMainActivity.searchView.closeSearch();
        }
    }

    PreferenceHelper prefs;

    /**
     * View holder for the views
     */
    static class ViewHolder {
        /**
         * Cached child views of one row, filled on inflation and reused through the row's tag.
         */
        public CircularContactView friendProfileCircularContactView;
        TextView friendName, friendLastVisit, headerView;
        public ImageView mImageViewOk;
        /**
         * Task tied to the row; getView cancels it before rebinding the row to another client.
         */
        public AsyncTaskEx<Void, Void, Bitmap> updateTask;

        private ViewHolder() {
        }
    }

    ;

    @SuppressWarnings("deprecation")
    @Override
    public void onResume() {
        super.onResume();
        // Only logs the resume; the list is not reloaded here.
        print("-----onResume");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only logs the destruction; the database helper opened in onCreate is not closed here.
        print("-----onDestroy");
    }
}
