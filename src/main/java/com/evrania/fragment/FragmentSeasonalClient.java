/*
 * Shows the signed-in user's clients marked seasonal in an alphabetical pinned-header list, sorted
 * by first name and filterable by the activity's search view, and lets the user pick clients and
 * send them an email or a text message. onCreate opens the local database; onCreateView wires the
 * host MainActivity's toolbar, search view, list clicks and send button, then starts
 * fetchingDataFromDb 300 ms later. That task queries and sorts rows in the background, then builds
 * contacts in the same order as mDataHolder rows and installs a fresh ContactBaseAdapter on the UI
 * thread. Marketing mode (mStringSendType), the checked flags on contacts and counter are shared
 * by the dialog, item-click and send handlers.
 */
package com.evrania.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ThumbnailUtils;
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
import com.evrania.helper.ContactImageUtil;
import com.evrania.helper.ImageCache;
import com.evrania.helper.PreferenceHelper;
import com.evrania.helper.TagValues;
import com.evrania.helper.async_task_thread_pool.AsyncTaskEx;
import com.evrania.helper.async_task_thread_pool.AsyncTaskThreadPool;
import com.evrania.utils.Util;
import com.evrania.vo.SynchData;
import com.miguelcatalan.materialsearchview.MaterialSearchView;
import com.wang.avi.AVLoadingIndicatorView;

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

public class FragmentSeasonalClient extends Fragment {
    /**
     * Prefix added to every message passed through print.
     */
    private String TAG = "----- FragmentSeasonalClient ";
    /**
     * Host activity; this fragment reads and changes many of its public toolbar and search views
     * directly.
     */
    MainActivity mMainActivity;
    PreferenceHelper prefs;
    /**
     * Query result rows; row i and contacts element i describe the same client, and the send
     * handler depends on that parallel order.
     */
    private DataHolder mDataHolder;
    private DatabaseconectionApiDemo mDatabaseconectionApi;
    private PinnedHeaderListView mListView;
    private ContactBaseAdapter mAdapter;
    private LayoutInflater mInflater;
    private TextView mTextViewEmpty;
    private AVLoadingIndicatorView mIndicatorView;
    /**
     * One entry per row, in row order; it is the adapter's original list and carries each client's
     * checked flag.
     */
    ArrayList<SynchData.clientsData> contacts;
    /**
     * Comma-separated phone numbers collected by the send handler, then trimmed of the trailing
     * comma before use.
     */
    String strContacts = "";
    /**
     * Comma-separated email addresses collected by the send handler.
     */
    String strEmailIds = "";
    /**
     * Number of currently checked clients; it drives the title count and whether the send button
     * is shown.
     */
    int counter = 0;
    int totalSelectedCount = 0;
    /**
     * Set by the search view listener and read by getView to hide section headers while searching.
     */
    public boolean isSearchViewShown = false;
    TextView mTextViewBdaySend;
    /**
     * Empty means no marketing mode is active and list clicks do nothing; otherwise "Email" or
     * "Text Message", as set by the dialog.
     */
    private String mStringSendType = "";
    long lastVisitTime;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast throws ClassCastException if this fragment is hosted by any activity other than
        // MainActivity.
        mMainActivity = (MainActivity) getActivity();
        prefs = new PreferenceHelper(mMainActivity);
        mDataHolder = new DataHolder();
        mDatabaseconectionApi = new DatabaseconectionApiDemo(mMainActivity);
        // The database is created first, then opened; an IOException is only printed, so the
        // fragment continues even if either step fails.
        try {
            mDatabaseconectionApi.createDataBase();
            mDatabaseconectionApi.openDataBase();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        print("-----onCreateView");
        View rootView = inflater.inflate(
                R.layout.fragment_seasonal_clients, container, false);
        mInflater = inflater;
        // Called before this fragment's own views are looked up because it only changes views
        // owned by MainActivity.
        hideOtherField();
        mListView = (PinnedHeaderListView) rootView.findViewById(R.id.fragment_seasonal_client_listview);
        mTextViewEmpty = (TextView) rootView.findViewById(R.id.empty_textview);
        mIndicatorView = (AVLoadingIndicatorView) rootView.findViewById(R.id.AVLoadingIndicatorView_tab_contacts);
        mTextViewBdaySend = (TextView) rootView.findViewById(R.id.mImageViewBdaySend);

        // A search left open by the previous screen is closed so this screen starts with the
        // normal title bar.
        if (mMainActivity.searchView.isSearchOpen()) {
            mMainActivity.mImageViewDrawer.setVisibility(View.GONE);
            mMainActivity.mTextViewTitle.setVisibility(View.GONE);
            mMainActivity.searchView.closeSearch();
        }

        // The more button opens the marketing dialog; hideOtherField hides it and the load task
        // shows it again only when at least one client was found.
        mMainActivity.mImageViewMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Choices are matched by these exact labels below, so a changed label must be
                // changed in the equals checks too.
                final CharSequence[] items = {"Email", "Text Message", "Cancel"};
                AlertDialog.Builder builder = new AlertDialog.Builder(mMainActivity,R.style.AppCompatAlertDialogStyle);
                builder.setTitle("Marketing");
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {

                        if (items[item].equals("Email")) {
                            // Switching mode while another is active first clears every check, the
                            // counter, the title count and the send button, because clients were
                            // accepted under the old mode's rules. Example: three clients checked
                            // for Email, then Text Message chosen, leaves zero checked and the
                            // button hidden.
                            if (!mStringSendType.equalsIgnoreCase("")) {
                                counter = 0;
                                totalSelectedCount = 0;
                                strContacts = "";
                                strEmailIds = "";
                                mStringSendType = "";
                                if (contacts != null) {
                                    for (int i = 0; i < contacts.size(); i++) {
                                        contacts.get(i).setIsChecked(false);
                                    }
                                }
                                if (mAdapter != null) {
                                    mAdapter.notifyDataSetChanged();
                                }

                                mMainActivity.mTextViewTitle.setText("Seasonal Clients");
                                setSendButtonVisibility();
                            }
                            mStringSendType = "Email";
                            mTextViewBdaySend.setText("Send Email");

                        } else if (items[item].equals("Text Message")) {
                            if (!mStringSendType.equalsIgnoreCase("")) {
                                counter = 0;
                                totalSelectedCount = 0;
                                strContacts = "";
                                strEmailIds = "";
                                mStringSendType = "";
                                if (contacts != null) {
                                    for (int i = 0; i < contacts.size(); i++) {
                                        contacts.get(i).setIsChecked(false);
                                    }
                                }
                                if (mAdapter != null) {
                                    mAdapter.notifyDataSetChanged();
                                }

                                mMainActivity.mTextViewTitle.setText("Seasonal Clients");
                                setSendButtonVisibility();
                            }
                            mStringSendType = "Text Message";
                            mTextViewBdaySend.setText("Send Message");
                        } else if (items[item].equals("Cancel")) {
                            counter = 0;
                            totalSelectedCount = 0;
                            strContacts = "";
                            strEmailIds = "";
                            mStringSendType = "";
                            if (contacts != null) {
                                for (int i = 0; i < contacts.size(); i++) {
                                    contacts.get(i).setIsChecked(false);
                                }
                            }
                            if (mAdapter != null) {
                                mAdapter.notifyDataSetChanged();
                            }

                            mMainActivity.mTextViewTitle.setText("Seasonal Clients");
                            setSendButtonVisibility();
                        }

                        // At this point the mode holds "", "Email" or "Text Message", so the
                        // condition holds in every branch and the list always redraws its check
                        // marks.
                        if (!mStringSendType.equalsIgnoreCase("Cancel")) {
                            if (mAdapter != null) {
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                        dialog.dismiss();
                    }
                });
                builder.show();
            }
        });


        // Showing the search view hides the drawer icon and title; closing restores them and
        // rechecks the send button. Both redraw the list so getView can switch section headers off
        // or on.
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
                // Filters the list on every character change.

                if (isAdded()) {
                    if (mAdapter != null) {
                        // While a query is typed the pinned header text is made transparent; an
                        // empty query restores white.
                        if (newText.length() > 0){
                            mAdapter.setPinnedHeaderTextColor(getResources()
                                    .getColor(R.color.transparent));
                        } else{
                            mAdapter.setPinnedHeaderTextColor(getResources()
                                    .getColor(R.color.white));
                        }
                        // Filtering runs through the adapter's filter, which calls doFilter for
                        // each client.
                        mAdapter.getFilter().filter(newText);
                    }
                }

                // Returning false leaves further handling of the text change to the search view.
                return false;
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Clicks only toggle selection once a marketing mode has been chosen.
                if (!mStringSendType.equalsIgnoreCase("")) {
                    // The item comes from the adapter, so after filtering it is the visible
                    // client; it is the same object held in contacts, so its checked flag is seen
                    // by the send handler.
                    SynchData.clientsData contact = (SynchData.clientsData) parent.getItemAtPosition(position);
                    // Unchecking always succeeds and lowers the counter by one.
                    if (contact.getIsChecked()) {
                        contact.setIsChecked(false);
                        counter--;
                    } else {
                        if (mStringSendType.equalsIgnoreCase("Email")) {
                            // For Email a client is checked only when its use-my-email value is
                            // "1"; otherwise the alert says whether the address is blank or the
                            // consent flag is off. An empty address with consent "1" is still
                            // checked and is dropped at send time.
                            if (contact.getUse_my_email().equalsIgnoreCase("1")) {
                                contact.setIsChecked(true);
                                counter++;
                            } else if (TextUtils.isEmpty(contact.getEmail())) {
                                Util.openAlertDialog(mMainActivity, "", getResources().getString(R.string.str_validation_blank_email), true);
                            } else {
                                Util.openAlertDialog(mMainActivity, "", getResources().getString(R.string.enable_use_my_email), true);
                            }
                        } else if (mStringSendType.equalsIgnoreCase("Text Message")) {
                            // For text messages the cellphone is tried first, then the home phone;
                            // whichever number is valid, the client is checked only when
                            // use-my-phone is "1".
                            if (mMainActivity.isValidMobile(contact.getCellphone())) {
                                if (contact.getUse_my_phone().equalsIgnoreCase("1")) {
                                    contact.setIsChecked(true);
                                    counter++;
                                } else {
                                    Util.openAlertDialog(mMainActivity, "", getResources().getString(R.string.enable_use_my_phone), true);
                                }
                            } else if (mMainActivity.isValidMobile(contact.getHomephone())) {
                                if (contact.getUse_my_phone().equalsIgnoreCase("1")) {
                                    contact.setIsChecked(true);
                                    counter++;
                                } else {
                                    Util.openAlertDialog(mMainActivity, "", getResources().getString(R.string.enable_use_my_phone), true);
                                }
                            } else {
                                Util.openAlertDialog(mMainActivity, "", getResources().getString(R.string.str_validation_mobile_number), true);
                            }
                        } else {
                            contact.setIsChecked(true);
                            counter++;
                        }
                    }
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                    setSendButtonVisibility();
                    // Title shows the live count, for example three checked clients give "Seasonal
                    // Clients (3)".
                    if (counter > 0) {
                        mMainActivity.mTextViewTitle.setText("Seasonal Clients (" + counter + ")");

                    } else {
                        mMainActivity.mTextViewTitle.setText("Seasonal Clients");
                    }
                }
            }
        });

        // Builds recipient lists from every checked client in the full list, including clients
        // currently hidden by a search filter.
        mTextViewBdaySend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ArrayList<String> mailBCChistArray = new ArrayList<>();
                strContacts = "";
                strEmailIds = "";
                totalSelectedCount = 0;
                // The loop bound is the row count while the checked flag is read from contacts at
                // the same index, relying on both lists having equal length and order.
                for (int i = 0; i < mDataHolder.getmRow().size(); i++) {
                    if (contacts.get(i).getIsChecked()) {
                        totalSelectedCount++;
                        // Only non-null, non-empty addresses that MainActivity.isEmailValid
                        // accepts are collected, both into the BCC array and the comma string.
                        if (mDataHolder.getmRow().get(i).get(TagValues.KEY_EMAIL) != null) {
                            if (!mDataHolder.getmRow().get(i).get(TagValues.KEY_EMAIL).equalsIgnoreCase("")) {
                                if(mMainActivity.isEmailValid(mDataHolder.getmRow().get(i).get(TagValues.KEY_EMAIL))){
                                    mailBCChistArray.add(mDataHolder.getmRow().get(i).get(TagValues.KEY_EMAIL));
                                    strEmailIds += mDataHolder.getmRow().get(i).get(TagValues.KEY_EMAIL) + ",";
                                }
                            }
                        }
                        // The cellphone is used first and the home phone only when the cellphone
                        // is no valid number, as the row check accepted it. A client never adds
                        // both numbers.
                        if (mMainActivity.isValidMobile(mDataHolder.getmRow().get(i).get(TagValues.KEY_CELLPHONE))) {
                            strContacts += mDataHolder.getmRow().get(i).get(TagValues.KEY_CELLPHONE) + ",";
                        } else if (mDataHolder.getmRow().get(i).get(TagValues.KEY_HOMEPHONE) != null
                                && !mDataHolder.getmRow().get(i).get(TagValues.KEY_HOMEPHONE).equalsIgnoreCase("")) {
                            strContacts += mDataHolder.getmRow().get(i).get(TagValues.KEY_HOMEPHONE) + ",";
                        }
                    }
                }
                // Phone numbers are collected in both modes, but only the list for the active mode
                // is used.
                if (mStringSendType.equalsIgnoreCase("Email")) {
                    if (!strEmailIds.equalsIgnoreCase("")) {
                        strEmailIds = strEmailIds.substring(0, strEmailIds.length() - 1);
                        // An empty or "1" plan index hands the addresses to the system share
                        // chooser as BCC; any other plan index opens the in-app mail dialog with
                        // the comma string under "mail_ids".
                        if (prefs.getPlanIndex().equalsIgnoreCase("") || prefs.getPlanIndex().equalsIgnoreCase("1")) {
                            Intent i = new Intent(Intent.ACTION_SEND);
                            i.putExtra(Intent.EXTRA_EMAIL, new String[]{""});
                            i.putExtra(Intent.EXTRA_CC, new String[]{""});
                            // Each valid address goes into BCC so recipients do not see each
                            // other.
                            i.putExtra(Intent.EXTRA_BCC, mailBCChistArray.toArray(new String[mailBCChistArray.size()]));
                            i.putExtra(Intent.EXTRA_SUBJECT, "My subject");
                            i.setType("text/plain");
                            i.putExtra(Intent.EXTRA_TEXT, "My message body.");
                            startActivity(i);
                        } else {
                            FragmentDailogMailSend fragmentDailogMailSend = new FragmentDailogMailSend();
                            fragmentDailogMailSend.init(mMainActivity, null);
                            Bundle bundle = new Bundle();
                            bundle.putString("mail_ids", strEmailIds);
                            fragmentDailogMailSend.setArguments(bundle);
                            // The dialog is a new instance created just above, so it is not
                            // visible yet and show is reached.
                            if (!fragmentDailogMailSend.isVisible()) {
                                fragmentDailogMailSend.show(mMainActivity.getSupportFragmentManager(), "Mail");
                            }
                        }
                    } else {
                        // Shown when no checked client had a valid address.
                        Toast.makeText(mMainActivity, getResources().getString(R.string.email_id_not_found), Toast.LENGTH_SHORT).show();
                    }
                } else if (mStringSendType.equalsIgnoreCase("Text Message")) {
                    if (!strContacts.equalsIgnoreCase("")) {
                        print("contacts " + strContacts);
                        // Trailing comma removed before the numbers are passed on.
                        strContacts = strContacts.substring(0, strContacts.length() - 1);

                        // With no remaining SMS count the system messaging app is opened with all
                        // numbers in one smsto: URI; otherwise the in-app message dialog receives
                        // them under "numbers".
                        if (prefs.getSmsRemainCount() == 0) {
                            Uri sendSms = Uri.parse("smsto:" + strContacts);
                            Intent smsIntent = new Intent(Intent.ACTION_SENDTO, sendSms);
                            smsIntent.putExtra("sms_body", "");
                            startActivity(smsIntent);

                        } else {
                            FragmentDailogMsgSend fragmentDailogMsg = new FragmentDailogMsgSend();
                            fragmentDailogMsg.init(mMainActivity, null);
                            Bundle bundle1 = new Bundle();
                            bundle1.putString("numbers", strContacts);
                            fragmentDailogMsg.setArguments(bundle1);
                            if (!fragmentDailogMsg.isVisible()) {
                                fragmentDailogMsg.show(mMainActivity.getSupportFragmentManager(), "Messages");
                            }

                        }
                    } else {
                        // Shown when no checked client had a usable phone number.
                        Toast.makeText(mMainActivity, getResources().getString(R.string.contacts_not_found), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        // The load is posted to the main thread 300 ms after the view is returned; the task then
        // runs the query off the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                new fetchingDataFromDb().execute();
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
     * Sets the shared toolbar up for this screen: title, unrelated controls hidden, and the more
     * button hidden until data has loaded.
     */
    public void hideOtherField() {
        mMainActivity.mTextViewTitle.setText(R.string.seasonal_clients);
        mMainActivity.mRelativeLayoutSearch.setVisibility(View.GONE);
        mMainActivity.mImageViewBackMain.setVisibility(View.GONE);
        mMainActivity.mImageViewDetail.setVisibility(View.GONE);
        mMainActivity.mImageViewCalender.setVisibility(View.GONE);
        mMainActivity.mRelativeLayoutHeader.setVisibility(View.VISIBLE);

        // If search is still open it stays open but its query is cleared and submitted, so the
        // list is not left filtered.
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
     * Shows the send button when at least one client is checked and hides it when none is; each
     * branch acts only when the button is in the opposite state, so repeated calls do not restart
     * the animation.
     */
    public void setSendButtonVisibility() {
        if (counter > 0) {
            int toYDelta = 120;
            if (mTextViewBdaySend.getVisibility() == View.GONE) {
                // Slides the button to translation 0 and makes it visible as the animation starts.
                mTextViewBdaySend.animate().translationYBy(toYDelta)
                        .translationY(0)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                                super.onAnimationStart(animation);
                                mTextViewBdaySend.setVisibility(View.VISIBLE);
                            }
                        });
            }
        } else {
            if (mTextViewBdaySend.getVisibility() == View.VISIBLE) {
                // Slides the button down to a translation of 120 pixels and sets it to GONE only
                // when the animation ends.
                mTextViewBdaySend.animate().translationYBy(0)
                        .translationY(120)
                        .setListener(new AnimatorListenerAdapter() {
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
     * Loads and shows the list on the calling thread, with the same query, sort and row mapping as
     * fetchingDataFromDb; unlike that task it shows no loading indicator and does not reveal the
     * more and search controls.
     */
    public void setListAdapter() {
        Calendar c = Calendar.getInstance();
        c.get(Calendar.YEAR);
        c.get(Calendar.MONTH);


        // Selects seasonal clients ('1') stored under the current preference key, left-joined to
        // notes and grouped per client, so each client appears once with the newest note time as
        // last-updated, or null when it has no notes.
        mDataHolder = mDatabaseconectionApi.read("SELECT c." + TagValues.KEY_THEKEY + ",c." + TagValues.KEY_GUID + "," + TagValues.KEY_ADDRESS + "," + TagValues.KEY_ADDRESS2 + "," + TagValues.KEY_CELLPHONE + "," + TagValues.KEY_HOMEPHONE + "," + TagValues.KEY_CITY + "," + TagValues.KEY_STATE + "," + TagValues.KEY_EMAIL + "," + TagValues.KEY_FIRST_NAME + "," + TagValues.KEY_LAST_NAME + "," + TagValues.KEY_WORKPHONE + "," + TagValues.KEY_WORKEMAIL + ",c." + TagValues.KEY_TIMESTAMP + ",MAX(n." + TagValues.KEY_LAST_UPDATED + ") AS " + TagValues.KEY_LAST_UPDATED + "," + TagValues.KEY_B_DATE + "," + TagValues.KEY_B_MONTH + "," + TagValues.KEY_B_YEAR + "," + TagValues.KEY_ZIP + "," + TagValues.KEY_SEASONAL + "," + TagValues.KEY_LOCAL_PROFILE_IMAGE + "," + TagValues.KEY_PROFILE_IMAGE + "," + TagValues.KEY_IS_PROFILE_PHOTO_SYNC + "," + TagValues.KEY_USE_MY_EMAIL + "," + TagValues.KEY_EMAIL_AGREEMENT_DATE + "," + TagValues.KEY_USE_MY_PHONE + "," + TagValues.KEY_PHONE_AGREEMENT_DATE + " from " + TagValues.TABLE_CLIENTS + " c LEFT JOIN " + TagValues.TABLE_NOTES + " n ON c." + TagValues.KEY_THEKEY + "=n." + TagValues.KEY_CLIENT_ID + " where c." + TagValues.KEY_KEY + " = '" + prefs.getKey() + "' AND " + TagValues.KEY_SEASONAL + " = '1'" + " GROUP BY c." + TagValues.KEY_THEKEY);

        // Sort by first name
        Collections.sort(mDataHolder.getmRow(), new Comparator<LinkedHashMap<String, String>>() {
            @Override
            public int compare(LinkedHashMap<String, String> clientProfile1, LinkedHashMap<String, String> clientProfile2) {
                // Empty or null first names compare as a space, which sorts before letters.
                char s1 = (TextUtils.isEmpty(clientProfile1.get(TagValues.KEY_FIRST_NAME))) ? ' ' : clientProfile1.get(TagValues.KEY_FIRST_NAME).charAt(0);
                char s2 = (!TextUtils.isEmpty(clientProfile2.get(TagValues.KEY_FIRST_NAME))) ? clientProfile2.get(TagValues.KEY_FIRST_NAME).charAt(0) : ' ';
                // Initials are compared ignoring case; only equal initials fall through to a full,
                // case-sensitive comparison. Example: "adam" vs "Bob" gives 'A'-'B' = -1, so adam
                // comes first; "bob" vs "Bill" share B, then 'b' (98) vs 'B' (66) puts Bill first.
                int comp = Character.toUpperCase(s1) - Character.toUpperCase(s2);
                if (comp == 0) {
                    return String.valueOf(clientProfile1.get(TagValues.KEY_FIRST_NAME)).compareTo(String.valueOf(clientProfile2.get(TagValues.KEY_FIRST_NAME)));
                }
                return comp;
            }
        });

        // Rebuilt from scratch in sorted row order so contacts index i matches row i.
        contacts = new ArrayList<>();
        for (int i = 0; i < mDataHolder.getmRow().size(); i++) {
            SynchData.clientsData contact = new SynchData.clientsData();
            contact.setGuid(mDataHolder.getmRow().get(i).get(TagValues.KEY_GUID));
            contact.setAddress(mDataHolder.getmRow().get(i).get(TagValues.KEY_ADDRESS));
            contact.setAddress2(mDataHolder.getmRow().get(i).get(TagValues.KEY_ADDRESS2));
            contact.setCellphone(mDataHolder.getmRow().get(i).get(TagValues.KEY_CELLPHONE));
            contact.setHomephone(mDataHolder.getmRow().get(i).get(TagValues.KEY_HOMEPHONE));
            contact.setCity(mDataHolder.getmRow().get(i).get(TagValues.KEY_CITY));
            contact.setState(mDataHolder.getmRow().get(i).get(TagValues.KEY_STATE));
            contact.setEmail(mDataHolder.getmRow().get(i).get(TagValues.KEY_EMAIL));
            contact.setFirstname(mDataHolder.getmRow().get(i).get(TagValues.KEY_FIRST_NAME));
            contact.setLastname(mDataHolder.getmRow().get(i).get(TagValues.KEY_LAST_NAME));
            contact.setWorkphone(mDataHolder.getmRow().get(i).get(TagValues.KEY_WORKPHONE));
            contact.setWorkemail(mDataHolder.getmRow().get(i).get(TagValues.KEY_WORKEMAIL));
            contact.setTimestamp(mDataHolder.getmRow().get(i).get(TagValues.KEY_TIMESTAMP));
            contact.setThekey(mDataHolder.getmRow().get(i).get(TagValues.KEY_THEKEY));
            contact.setBirthday(mDataHolder.getmRow().get(i).get(TagValues.KEY_B_TIMESTAMP));
            contact.setBirthdayday(mDataHolder.getmRow().get(i).get(TagValues.KEY_B_DATE));
            contact.setBirthdaymonth(mDataHolder.getmRow().get(i).get(TagValues.KEY_B_MONTH));
            contact.setBirthdayyear(mDataHolder.getmRow().get(i).get(TagValues.KEY_B_YEAR));
            contact.setZip(mDataHolder.getmRow().get(i).get(TagValues.KEY_ZIP));
            contact.setZipcode(mDataHolder.getmRow().get(i).get(TagValues.KEY_ZIP));

            // Optional columns are copied only when present, leaving the client object's own
            // values otherwise.
            if (mDataHolder.getmRow().get(i).get(TagValues.KEY_FULL_NAME) != null) {
                contact.setIsEmailSent(mDataHolder.getmRow().get(i).get(TagValues.KEY_FULL_NAME));
            }
            if (mDataHolder.getmRow().get(i).get(TagValues.KEY_USE_MY_EMAIL) != null) {
                contact.setUse_my_email(mDataHolder.getmRow().get(i).get(TagValues.KEY_USE_MY_EMAIL));
            }
            if (mDataHolder.getmRow().get(i).get(TagValues.KEY_EMAIL_AGREEMENT_DATE) != null) {
                contact.setEmail_agreement_date(mDataHolder.getmRow().get(i).get(TagValues.KEY_EMAIL_AGREEMENT_DATE));
            }
            if (mDataHolder.getmRow().get(i).get(TagValues.KEY_USE_MY_PHONE) != null) {
                contact.setUse_my_phone(mDataHolder.getmRow().get(i).get(TagValues.KEY_USE_MY_PHONE));
            }
            if (mDataHolder.getmRow().get(i).get(TagValues.KEY_PHONE_AGREEMENT_DATE) != null) {
                contact.setPhone_agreement_date(mDataHolder.getmRow().get(i).get(TagValues.KEY_PHONE_AGREEMENT_DATE));
            }

            String strDate = "";
            long longTime = 0;
            // A last-updated value from the joined notes row and the client's own timestamp, only a
            // fallback, are both taken as seconds.
            if (mDataHolder.getmRow().get(i).get(TagValues.KEY_LAST_UPDATED) != null && !mDataHolder.getmRow().get(i).get(TagValues.KEY_LAST_UPDATED).equalsIgnoreCase("")) {
                // Example: a stored value of 1700000000 becomes 1700000000000 ms, is formatted for
                // display and replaces the timestamp kept on the client. A non-numeric value makes
                // parseLong throw NumberFormatException.
                longTime = Long.parseLong(mDataHolder.getmRow().get(i).get(TagValues.KEY_LAST_UPDATED)) * 1000;
                strDate = convertMilliSecToDate(longTime);
                contact.setTimestamp("" + longTime);
            } else if (mDataHolder.getmRow().get(i).get(TagValues.KEY_TIMESTAMP) != null && !mDataHolder.getmRow().get(i).get(TagValues.KEY_TIMESTAMP).equalsIgnoreCase("")) {

                longTime = Long.parseLong(mDataHolder.getmRow().get(i).get(TagValues.KEY_TIMESTAMP)) * 1000;
                strDate = convertMilliSecToDate(longTime);
                contact.setTimestamp("" + longTime);

            } else {
                // Clients with neither time show " - " after "Last visit : ".
                strDate = " - ";
            }
            contact.setDate(strDate);
            contacts.add(contact);
        }
        // A new adapter is made on every load because its section indexer is built once, in its
        // constructor, from the current contacts.
        if (mDataHolder != null && contacts.size() > 0) {
            mTextViewEmpty.setVisibility(View.GONE);
            mAdapter = new ContactBaseAdapter();
            mListView.setAdapter(mAdapter);
            mListView.setFastScrollAlwaysVisible(true);
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }

            final int color_actionbar = getResources().getColor(getResIdFromAttribute(mMainActivity, android.R.attr.colorBackground));
            mAdapter.setPinnedHeaderTextColor(getResources().getColor(R.color.white));

            // set the custom side-header view:
            mListView.setPinnedHeaderView(mInflater.inflate(
                    R.layout.pinned_header_listview_side_header, mListView, false));
            // The adapter is also the list's scroll listener.
            mListView.setOnScrollListener(mAdapter);
        } else {
            // With no clients the list gets no adapter and the empty text is shown instead.
            mListView.setAdapter(null);
            mTextViewEmpty.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Resolves a theme attribute to the resource id it points at; 0 returns 0 at once, and an
     * attribute holding a plain value rather than a resource also yields resourceId 0.
     */
    public static int getResIdFromAttribute(final Activity activity, final int attr) {
        if (attr == 0)
            return 0;
        final TypedValue typedvalueattr = new TypedValue();
        activity.getTheme().resolveAttribute(attr, typedvalueattr, true);
        return typedvalueattr.resourceId;
    }

    /**
     * Caches a row's subviews in the row view's tag so recycled rows skip the view lookups.
     */
    static class ViewHolder {

        /**
         * The contact photo view.
         */
        public CircularContactView friendProfileCircularContactView;

        /**
         * The update task.
         */
        public AsyncTaskEx<Void, Void, Bitmap> updateTask;
        TextView friendName;
        TextView friendLastVisit;
        TextView headerView;
        public ImageView mImageViewOk;
    }

    /**
     * List adapter over contacts with alphabet sections from first names and search filtering by
     * first name; the library adapter keeps the filtered list and calls doFilter and
     * getOriginalList.
     */
    class ContactBaseAdapter extends
            SearchablePinnedHeaderListViewAdapter<SynchData.clientsData> {

        final int CONTACT_PHOTO_IMAGE_SIZE;
        private final AsyncTaskThreadPool mAsyncTaskThreadPool = new AsyncTaskThreadPool(1, 2, 10);
        private final int[] PHOTO_TEXT_BACKGROUND_COLORS;

        public ContactBaseAdapter() {
            // The section indexer is built before anything else reads the adapter, from contacts
            // as it is now.
            setData();
            // Row colors are chosen from this array by position.
            PHOTO_TEXT_BACKGROUND_COLORS = getResources().getIntArray(R.array.contacts_text_background_colors);
            CONTACT_PHOTO_IMAGE_SIZE = getResources().getDimensionPixelSize(R.dimen.list_item__contact_imageview_size);
        }

        @Override
        public CharSequence getSectionTitle(int sectionIndex) {
            return ((StringArrayAlphabetIndexer.AlphaBetSection) getSections()[sectionIndex]).getName();
        }

        public void setData() {
            // Names are passed in list order, which is already sorted by initial, so section
            // positions line up with rows.
            StringArrayAlphabetIndexer indexer = new StringArrayAlphabetIndexer(generateContactNames(), true);
            setSectionIndexer(indexer);
        }

        private String[] generateContactNames() {
            ArrayList<String> names = new ArrayList<String>();
            if (contacts != null) {
                for (SynchData.clientsData contact : contacts) {
                    // Null first names are passed to the indexer as they are.
                    names.add(contact.getFirstname());
                }
            }
            return names.toArray(new String[names.size()]);
        }

        /**
         * Reuses the holder on recycled rows and rebinds name, last visit, avatar, section header
         * and check mark on every call.
         */
        @Override
        public View getView(final int position, View convertView,
                            final ViewGroup parent) {
            ViewHolder holder;

            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.row_absent_client, parent, false);
                holder.friendProfileCircularContactView = (CircularContactView) convertView.findViewById(R.id.listview_item__friendPhotoImageView);
                holder.friendProfileCircularContactView.getTextView().setTextColor(Color.WHITE);
                holder.friendName = (TextView) convertView.findViewById(R.id.listview_item__friendNameTextView);
                holder.friendLastVisit = (TextView) convertView.findViewById(R.id.raw_clients_lastvisit);
                holder.headerView = (TextView) convertView.findViewById(R.id.header_text);
                holder.mImageViewOk = (ImageView) convertView.findViewById(R.id.row_bday_ok);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }


            final SynchData.clientsData contact = getItem(position);

            String strName = contact.getFirstname() + " " + contact.getLastname();
            // When both names are empty the combined string is just a space, which trims to empty
            // and shows the Unknown label.
            if (strName.trim().equalsIgnoreCase("")) {
                holder.friendName.setText(getResources().getString(R.string.Unknown));
            } else {
                holder.friendName.setText(strName);
            }

            holder.friendLastVisit.setText("Last visit : " + contact.getDate());
            // A recycled row may still own a photo task for an earlier client; cancelling it keeps
            // a late result from landing on this row.
            if (holder.updateTask != null && !holder.updateTask.isCancelled()) {
                holder.updateTask.cancel(true);
            }

            // Colors repeat by position, for example with 5 colors position 7 uses index 2.
            final int backgroundColorToUse = PHOTO_TEXT_BACKGROUND_COLORS[position % PHOTO_TEXT_BACKGROUND_COLORS.length];

            if (TextUtils.isEmpty(strName)) {
                holder.friendProfileCircularContactView.setImageResource(R.drawable.person1, backgroundColorToUse);

            } else {
                // The avatar letter is the uppercased first character of the full name, for
                // example "anna lee" shows "A".
                final String displayName = !TextUtils.isEmpty(strName) ? strName.substring(0, 1).toUpperCase(Locale.getDefault()) : "";
                holder.friendProfileCircularContactView.setTextAndBackgroundColor(displayName, backgroundColorToUse);
            }
            // Section headers are turned off while the search view is shown and back on otherwise.
            if (isSearchViewShown) {
                setHeaderViewVisible(false);
            } else {
                setHeaderViewVisible(true);
            }

            // Bind the header view
            bindSectionHeader(holder.headerView, null, position);


            // Resource 0 clears the check mark so a recycled row does not keep a previous client's
            // mark.
            if (contact.getIsChecked()) {
                holder.mImageViewOk.setImageResource(R.drawable.correct);
            } else {
                holder.mImageViewOk.setImageResource(0);
            }

            return convertView;
        }

        /**
         * An empty query accepts every client; otherwise only a case-insensitive substring of the
         * first name counts, so "an" matches "Anna" and "Joanne", while last names are never
         * searched and clients without a first name are dropped.
         */
        @Override
        public boolean doFilter(SynchData.clientsData item,
                                CharSequence constraint) {
            if (TextUtils.isEmpty(constraint)) {
                return true;
            }

            String firstName = item.getFirstname();
            if (TextUtils.isEmpty(firstName)
                    || !firstName.toLowerCase(Locale.getDefault()).contains(
                    constraint.toString()
                            .toLowerCase(Locale.getDefault()))) {
                return false;
            }
            return true;
        }

        @Override
        public ArrayList<SynchData.clientsData> getOriginalList() {
            // Returns the fragment's current list itself, so checks set on filtered items are the
            // same objects in contacts.
            return contacts;
        }

    }

    /**
     * Background loader for one row's avatar: fetches a photo thumbnail keyed by the client's
     * timestamp, squares it to the adapter's photo size, caches it and puts it on the row's avatar
     * view.
     */
    class ContactPhotoTask extends AsyncTaskEx<Void, Void, Bitmap> {

        /**
         * The adapter.
         */
        final ContactBaseAdapter adapter;

        /**
         * The contact.
         */
        final SynchData.clientsData contact;

        /**
         * The holder.
         */
        final ViewHolder holder;

        /**
         * Instantiates a new contact photo task.
         *
         * @param adapter the adapter
         * @param contact the contact
         * @param holder  the holder
         */
        ContactPhotoTask(final ContactBaseAdapter adapter,
                         final SynchData.clientsData contact, final ViewHolder holder) {
            // Adapter, client and holder are captured so the result reaches the row that started
            // the task.
            super();
            this.adapter = adapter;
            this.contact = contact;
            this.holder = holder;

        }

        @Override
        public Bitmap doInBackground(final Void... params) {
            // A task cancelled before it starts skips loading entirely.
            if (isCancelled()) {
                return null;
            }
            Bitmap originalBitmap = ContactImageUtil.loadContactPhotoThumbnail(mMainActivity, contact.getTimestamp(), adapter.CONTACT_PHOTO_IMAGE_SIZE);
            if (originalBitmap != null) {
                // extractThumbnail scales and center-crops to a CONTACT_PHOTO_IMAGE_SIZE square.
                return ThumbnailUtils.extractThumbnail(originalBitmap, adapter.CONTACT_PHOTO_IMAGE_SIZE, adapter.CONTACT_PHOTO_IMAGE_SIZE);
            }
            return null;
        }

        @Override
        public void onPostExecute(final Bitmap result) {

            super.onPostExecute(result);
            // With no photo the row keeps its letter and color avatar.
            if (result == null) {
                return;
            }
            // add to cache
            ImageCache.INSTANCE.addBitmapToCache(contact.getTimestamp(), result);
            holder.friendProfileCircularContactView.setImageBitmap(result);

        }

    }

    /**
     * Loads the list in three steps: the indicator is shown on the UI thread, the query and sort
     * run in the background and assign mDataHolder, and the client objects and adapter are built
     * back on the UI thread.
     */
    public class fetchingDataFromDb extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mIndicatorView.show();
            print("1");
        }

        @Override
        protected Void doInBackground(Void... params) {
            print("2");
            Calendar c = Calendar.getInstance();
            c.get(Calendar.YEAR);
            c.get(Calendar.MONTH);


            // Same query as setListAdapter: one row per seasonal client of the current key, with
            // the newest note time as last-updated.
            mDataHolder = mDatabaseconectionApi.read("SELECT c." + TagValues.KEY_THEKEY + ",c." + TagValues.KEY_GUID + "," + TagValues.KEY_ADDRESS + "," + TagValues.KEY_ADDRESS2 + "," + TagValues.KEY_CELLPHONE + "," + TagValues.KEY_HOMEPHONE + "," + TagValues.KEY_CITY + "," + TagValues.KEY_STATE + "," + TagValues.KEY_EMAIL + "," + TagValues.KEY_FIRST_NAME + "," + TagValues.KEY_LAST_NAME + "," + TagValues.KEY_WORKPHONE + "," + TagValues.KEY_WORKEMAIL + ",c." + TagValues.KEY_TIMESTAMP + ",MAX(n." + TagValues.KEY_LAST_UPDATED + ") AS " + TagValues.KEY_LAST_UPDATED + "," + TagValues.KEY_B_DATE + "," + TagValues.KEY_B_MONTH + "," + TagValues.KEY_B_YEAR + "," + TagValues.KEY_ZIP + "," + TagValues.KEY_SEASONAL + "," + TagValues.KEY_LOCAL_PROFILE_IMAGE + "," + TagValues.KEY_PROFILE_IMAGE + "," + TagValues.KEY_IS_PROFILE_PHOTO_SYNC + "," + TagValues.KEY_USE_MY_EMAIL + "," + TagValues.KEY_EMAIL_AGREEMENT_DATE + "," + TagValues.KEY_USE_MY_PHONE + "," + TagValues.KEY_PHONE_AGREEMENT_DATE + " from " + TagValues.TABLE_CLIENTS + " c LEFT JOIN " + TagValues.TABLE_NOTES + " n ON c." + TagValues.KEY_THEKEY + "=n." + TagValues.KEY_CLIENT_ID + " where c." + TagValues.KEY_KEY + " = '" + prefs.getKey() + "' AND " + TagValues.KEY_SEASONAL + " = '1'" + " GROUP BY c." + TagValues.KEY_THEKEY);

            // Sort by first name
            Collections.sort(mDataHolder.getmRow(), new Comparator<LinkedHashMap<String, String>>() {
                @Override
                public int compare(LinkedHashMap<String, String> clientProfile1, LinkedHashMap<String, String> clientProfile2) {
                    // Same ordering rule as in setListAdapter: initial ignoring case, then the
                    // full name case-sensitively.
                    char s1 = (TextUtils.isEmpty(clientProfile1.get(TagValues.KEY_FIRST_NAME))) ? ' ' : clientProfile1.get(TagValues.KEY_FIRST_NAME).charAt(0);
                    char s2 = (!TextUtils.isEmpty(clientProfile2.get(TagValues.KEY_FIRST_NAME))) ? clientProfile2.get(TagValues.KEY_FIRST_NAME).charAt(0) : ' ';
                    int comp = Character.toUpperCase(s1) - Character.toUpperCase(s2);
                    if (comp == 0) {
                        return String.valueOf(clientProfile1.get(TagValues.KEY_FIRST_NAME)).compareTo(String.valueOf(clientProfile2.get(TagValues.KEY_FIRST_NAME)));
                    }
                    return comp;

                }
            });
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // If the fragment was detached while the query ran, nothing is built and the loading
            // indicator is left as it was.
            if (!isAdded()) {
                return;
            }
            print("3");
            // Contacts are rebuilt in the sorted row order so index i matches row i for the send
            // handler.
            contacts = new ArrayList<>();
            for (int i = 0; i < mDataHolder.getmRow().size(); i++) {

                SynchData.clientsData contact = new SynchData.clientsData();
                contact.setGuid(mDataHolder.getmRow().get(i).get(TagValues.KEY_GUID));
                contact.setAddress(mDataHolder.getmRow().get(i).get(TagValues.KEY_ADDRESS));
                contact.setAddress2(mDataHolder.getmRow().get(i).get(TagValues.KEY_ADDRESS2));
                contact.setCellphone(mDataHolder.getmRow().get(i).get(TagValues.KEY_CELLPHONE));
                contact.setHomephone(mDataHolder.getmRow().get(i).get(TagValues.KEY_HOMEPHONE));
                contact.setCity(mDataHolder.getmRow().get(i).get(TagValues.KEY_CITY));
                contact.setState(mDataHolder.getmRow().get(i).get(TagValues.KEY_STATE));
                contact.setEmail(mDataHolder.getmRow().get(i).get(TagValues.KEY_EMAIL));
                contact.setFirstname(mDataHolder.getmRow().get(i).get(TagValues.KEY_FIRST_NAME));
                contact.setLastname(mDataHolder.getmRow().get(i).get(TagValues.KEY_LAST_NAME));
                contact.setWorkphone(mDataHolder.getmRow().get(i).get(TagValues.KEY_WORKPHONE));
                contact.setWorkemail(mDataHolder.getmRow().get(i).get(TagValues.KEY_WORKEMAIL));
                contact.setTimestamp(mDataHolder.getmRow().get(i).get(TagValues.KEY_TIMESTAMP));
                contact.setThekey(mDataHolder.getmRow().get(i).get(TagValues.KEY_THEKEY));
                contact.setBirthday(mDataHolder.getmRow().get(i).get(TagValues.KEY_B_TIMESTAMP));
                contact.setBirthdayday(mDataHolder.getmRow().get(i).get(TagValues.KEY_B_DATE));
                contact.setBirthdaymonth(mDataHolder.getmRow().get(i).get(TagValues.KEY_B_MONTH));
                contact.setBirthdayyear(mDataHolder.getmRow().get(i).get(TagValues.KEY_B_YEAR));
                contact.setZip(mDataHolder.getmRow().get(i).get(TagValues.KEY_ZIP));
                contact.setZipcode(mDataHolder.getmRow().get(i).get(TagValues.KEY_ZIP));
                if (mDataHolder.getmRow().get(i).get(TagValues.KEY_FULL_NAME) != null) {
                    contact.setIsEmailSent(mDataHolder.getmRow().get(i).get(TagValues.KEY_FULL_NAME));
                }
                if (mDataHolder.getmRow().get(i).get(TagValues.KEY_USE_MY_EMAIL) != null) {
                    contact.setUse_my_email(mDataHolder.getmRow().get(i).get(TagValues.KEY_USE_MY_EMAIL));
                }
                if (mDataHolder.getmRow().get(i).get(TagValues.KEY_EMAIL_AGREEMENT_DATE) != null) {
                    contact.setEmail_agreement_date(mDataHolder.getmRow().get(i).get(TagValues.KEY_EMAIL_AGREEMENT_DATE));
                }
                if (mDataHolder.getmRow().get(i).get(TagValues.KEY_USE_MY_PHONE) != null) {
                    contact.setUse_my_phone(mDataHolder.getmRow().get(i).get(TagValues.KEY_USE_MY_PHONE));
                }
                if (mDataHolder.getmRow().get(i).get(TagValues.KEY_PHONE_AGREEMENT_DATE) != null) {
                    contact.setPhone_agreement_date(mDataHolder.getmRow().get(i).get(TagValues.KEY_PHONE_AGREEMENT_DATE));
                }

                String strDate = "";
                long longTime = 0;
                // Last-updated from notes wins over the client's own timestamp; either is
                // multiplied by 1000, for example 1700000000 becomes 1700000000000 ms.
                if (mDataHolder.getmRow().get(i).get(TagValues.KEY_LAST_UPDATED) != null && !mDataHolder.getmRow().get(i).get(TagValues.KEY_LAST_UPDATED).equalsIgnoreCase("")) {
                    longTime = Long.parseLong(mDataHolder.getmRow().get(i).get(TagValues.KEY_LAST_UPDATED)) * 1000;
                    strDate = convertMilliSecToDate(longTime);
                    contact.setTimestamp("" + longTime);
                } else if (mDataHolder.getmRow().get(i).get(TagValues.KEY_TIMESTAMP) != null && !mDataHolder.getmRow().get(i).get(TagValues.KEY_TIMESTAMP).equalsIgnoreCase("")) {

                    longTime = Long.parseLong(mDataHolder.getmRow().get(i).get(TagValues.KEY_TIMESTAMP)) * 1000;
                    strDate = convertMilliSecToDate(longTime);
                    contact.setTimestamp("" + longTime);

                } else {
                    strDate = " - ";
                }
                contact.setDate(strDate);
                contacts.add(contact);
            }
            // The indicator is hidden before the list or the empty text appears.
            mIndicatorView.hide();
            if (mDataHolder != null && contacts.size() > 0) {
                // The more button and search bar appear only when at least one client was loaded,
                // so the marketing dialog cannot be opened on an empty list.
                mMainActivity.mImageViewMore.setVisibility(View.VISIBLE);
                mMainActivity.mRelativeLayoutSearch.setVisibility(View.VISIBLE);
                mTextViewEmpty.setVisibility(View.GONE);
                // A fresh adapter is needed because the section indexer is built once from the new
                // contacts.
                mAdapter = new ContactBaseAdapter();
                mListView.setAdapter(mAdapter);
                mListView.setFastScrollAlwaysVisible(true);
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }

                final int color_actionbar = getResources().getColor(getResIdFromAttribute(mMainActivity, android.R.attr.colorBackground));
                mAdapter.setPinnedHeaderTextColor(getResources().getColor(R.color.white));

                // set the custom side-header view:
                mListView.setPinnedHeaderView(mInflater.inflate(
                        R.layout.pinned_header_listview_side_header, mListView, false));
                // The adapter is also the list's scroll listener.
                mListView.setOnScrollListener(mAdapter);

            } else {
                // No clients: the list is cleared and the empty text shown, and the more button
                // stays hidden.
                mListView.setAdapter(null);
                mTextViewEmpty.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Formats as two-digit month, day and year in the device's default time zone and locale; a new
     * formatter is made on each call.
     */
    public String convertMilliSecToDate(long longTime) {
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yy");
        return sdf.format(new Date(longTime));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        print("onDestroyView");
        // The search view belongs to the activity and outlives this fragment's view, so an open
        // search is closed here.
        if (mMainActivity.searchView.isSearchOpen()) {
            mMainActivity.searchView.closeSearch();
        }
    }

    /**
     * Forwards the message, prefixed with TAG, to MainActivity.print.
     */
    public void print(String text1) {
        mMainActivity.print(TAG + text1);
    }
}
