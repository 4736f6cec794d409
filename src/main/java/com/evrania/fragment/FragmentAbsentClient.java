/*
 * Lists clients whose key column matches the stored preference key and whose latest note, or else
 * the client timestamp, is older than a number of days (30 unless the absent-days preference sets
 * it), and lets the user tick some of them to email or text. After a 300 ms delay,
 * fetchingDataFromDb queries and sorts the rows on a worker thread, then on the main thread turns
 * each row into a clientsData in contacts and binds a new ContactBaseAdapter. Choosing Email or
 * Text Message from the overflow menu sets mStringSendType, and row taps then toggle selectedItems
 * and counter, which drive the title and the sliding send button. Pressing send walks
 * mDataHolder's rows by the ticked indexes, collects consented addresses or numbers, and opens an
 * in-app send dialog or the device's mail or SMS app.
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
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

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
import com.evrania.utils.Util;
import com.evrania.vo.SynchData;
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
import java.util.concurrent.TimeUnit;

import lb.library.PinnedHeaderListView;
import lb.library.SearchablePinnedHeaderListViewAdapter;
import lb.library.StringArrayAlphabetIndexer;

public class FragmentAbsentClient extends Fragment {

    private LayoutInflater mInflater;
    private PinnedHeaderListView mListView;
    private ContactBaseAdapter mAdapter;
    private TextView mTextViewEmpty, mTextViewHeaderText;
    private AVLoadingIndicatorView mIndicatorView;
    /**
     * Package-private because ContactPhotoTask reads it as the context for loading photos.
     */
    MainActivity mMainActivity;
    PreferenceHelper prefs;
    private DatabaseconectionApiDemo mDatabaseconectionApi;
    private DataHolder mDataHolder;
    TextView mTextViewBdaySend;

    /**
     * selectedItems is keyed by list position, and a missing key reads as false. It stays null
     * until a load finds at least one client, and each such load replaces it with a fresh empty
     * array, dropping all ticks.
     */
    SparseBooleanArray selectedItemsCount, selectedItems;
    long lastVisitTime;
    /**
     * Built from mDataHolder's rows one-for-one and in the same order, so index i in both names
     * the same client. The adapter uses this list as its original, unfiltered data.
     */
    ArrayList<SynchData.clientsData> contacts;
    /**
     * Comma-joined numbers and addresses, each with a trailing comma while being built. Both are
     * cleared and rebuilt on every send press.
     */
    String strContacts = "", strEmailIds = "";
    /**
     * Count of ticked rows, moved up or down by row taps and zeroed whenever the send type is
     * switched or cancelled. Above zero it appears in the title and keeps the send button visible.
     */
    int counter = 0;
    int totalSelectedCount = 0;
    boolean IsDestroy = false;
    private String TAG = "----- FragmentAbsentClient ";

    /**
     * These hold row indexes, as strings, of selected clients that have an address or number but
     * no "1" use flag. They are appended to on each send press. The email list is emptied first,
     * the phone list after use.
     */
    private ArrayList<String> mListIsUseMyEmail = new ArrayList<>();
    private ArrayList<String> mListIsUseMyPhone = new ArrayList<>();

    /**
     * Holds "", "Email" or "Text Message" once the menu handler returns. While it is empty, row
     * taps are ignored.
     */
    private String mStringSendType = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMainActivity = (MainActivity) getActivity();
        prefs = new PreferenceHelper(mMainActivity);
        mDataHolder = new DataHolder();
        mDatabaseconectionApi = new DatabaseconectionApiDemo(mMainActivity);

        // Both calls share one try, so if creating the database throws IOException, opening is
        // skipped and only the stack trace is printed.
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
        View mView = inflater.inflate(
                R.layout.fragment_absent_clients, container, false);
        mInflater = inflater;
        IsDestroy = false;
        hideOtherField();

        mListView = (PinnedHeaderListView) mView.findViewById(android.R.id.list);
        mTextViewEmpty = (TextView) mView.findViewById(R.id.empty_textview);
        mTextViewHeaderText = (TextView) mView.findViewById(R.id.header_textview);
        mIndicatorView = (AVLoadingIndicatorView) mView.findViewById(R.id.AVLoadingIndicatorView_tab_contacts);
        mTextViewBdaySend = (TextView) mView.findViewById(R.id.mImageViewBdaySend);

        // A stored value that is not a whole number makes Integer.parseInt throw
        // NumberFormatException. An empty value keeps 30.
        int nbrDays = 30;
        if (!prefs.getAbsentDays().equalsIgnoreCase("")) {
            nbrDays = Integer.parseInt(prefs.getAbsentDays());
        }
        System.out.println("----prefs.getAbsentDays()----" + nbrDays);
        mTextViewHeaderText.setText("Haven't heard from these clients in over " + nbrDays + " days. Greet them.");

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps do nothing until a send type is chosen from the overflow menu, so browsing
                // the list cannot tick rows.
                if (!mStringSendType.equalsIgnoreCase("")) {
                    SynchData.clientsData itemValue = (SynchData.clientsData) parent.getItemAtPosition(position);
                    // Unticking always succeeds. Only ticking a row goes through the per-type
                    // consent checks below.
                    if (selectedItems.get(position)) {
                        selectedItems.put(position, false);
                        counter--;
                    } else {
                        // For email, only the consent flag decides the tick. Whether the address
                        // is well formed is checked later, when send is pressed.
                        if (mStringSendType.equalsIgnoreCase("Email")) {
                            if (itemValue.getUse_my_email().equalsIgnoreCase("1")) {
                                selectedItems.put(position, true);
                                counter++;
                            } else {
                                if (TextUtils.isEmpty(itemValue.getEmail())) {
                                    Util.openAlertDialog(mMainActivity, "", getResources().getString(R.string.str_validation_blank_email), true);
                                } else {
                                    Util.openAlertDialog(mMainActivity, "", getResources().getString(R.string.enable_use_my_email), true);
                                }
                            }
                        } else if (mStringSendType.equalsIgnoreCase("Text Message")) {
                            // The cellphone is tried first and the home phone only when the
                            // cellphone is not a valid number. Either way, use_my_phone must be
                            // "1" to tick, and a row with neither number valid gets the
                            // invalid-number alert.
                            boolean isCellValid = mMainActivity.isValidMobile(itemValue.getCellphone());
                            if (isCellValid) {
                                if (itemValue.getUse_my_phone().equalsIgnoreCase("1")) {
                                    selectedItems.put(position, true);
                                    counter++;
                                } else {
                                    Util.openAlertDialog(mMainActivity, "", getResources().getString(R.string.enable_use_my_phone), true);
                                }
                            } else {
                                boolean isHomeValid = mMainActivity.isValidMobile(itemValue.getHomephone());
                                if (isHomeValid) {
                                    if (itemValue.getUse_my_phone().equalsIgnoreCase("1")) {
                                        selectedItems.put(position, true);
                                        counter++;
                                    } else {
                                        Util.openAlertDialog(mMainActivity, "", getResources().getString(R.string.enable_use_my_phone), true);
                                    }
                                } else {
                                    Util.openAlertDialog(mMainActivity, "", getResources().getString(R.string.str_validation_mobile_number), true);
                                }
                            }
                        } else {
                            selectedItems.put(position, true);
                            counter++;
                        }
                    }
                    // Redraws the rows so the check mark follows the tap. For example, three
                    // ticked rows give the title "Absent Clients (3)".
                    mAdapter.notifyDataSetChanged();
                    if (counter > 0) {
                        mMainActivity.mTextViewTitle.setText("Absent Clients (" + counter + ")");
                    } else
                        mMainActivity.mTextViewTitle.setText("Absent Clients");

                    setSendButtonVisibility();
                }
            }
        });

        // The listener goes on a view owned by the activity and is set again on every
        // onCreateView, replacing any earlier one.
        mMainActivity.mImageViewMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final CharSequence[] items = {"Email", "Text Message", "Cancel"};
                AlertDialog.Builder adb = new AlertDialog.Builder(mMainActivity, R.style.AppCompatAlertDialogStyle);
                adb.setTitle("Marketing");
                adb.setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        if (items[item].equals("Email")) {
                            // Any active type, even the same one chosen again, first clears every
                            // tick and the counter, so ticks made for one channel never carry over
                            // to another.
                            if (!mStringSendType.equalsIgnoreCase("")) {
                                counter = 0;
                                totalSelectedCount = 0;
                                strContacts = "";
                                strEmailIds = "";
                                if (selectedItemsCount != null) {
                                    selectedItemsCount.clear();
                                }
                                if (selectedItems != null) {
                                    selectedItems.clear();
                                }
                                mStringSendType = "";
                                if (mAdapter != null) {
                                    mAdapter.notifyDataSetChanged();
                                }
                                mMainActivity.mTextViewTitle.setText("Absent Clients");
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
                                if (selectedItemsCount != null) {
                                    selectedItemsCount.clear();
                                }
                                if (selectedItems != null) {
                                    selectedItems.clear();
                                }
                                mStringSendType = "";
                                if (mAdapter != null) {
                                    mAdapter.notifyDataSetChanged();
                                }
                                mMainActivity.mTextViewTitle.setText("Absent Clients");
                                setSendButtonVisibility();
                            }
                            mStringSendType = "Text Message";
                            mTextViewBdaySend.setText("Send Message");
                        } else if (items[item].equals("Cancel")) {
                            // Cancel resets the same state and leaves the type empty again, so row
                            // taps go back to being ignored.
                            mStringSendType = "Cancel";
                            counter = 0;
                            totalSelectedCount = 0;
                            strContacts = "";
                            strEmailIds = "";
                            if (selectedItemsCount != null) {
                                selectedItemsCount.clear();
                            }
                            if (selectedItems != null) {
                                selectedItems.clear();
                            }
                            mStringSendType = "";
                            if (mAdapter != null) {
                                mAdapter.notifyDataSetChanged();
                            }
                            mMainActivity.mTextViewTitle.setText("Absent Clients");
                            setSendButtonVisibility();
                        }
                        // Redraws the rows so cleared ticks disappear after a switch or cancel.
                        if (!mStringSendType.equalsIgnoreCase("Cancel")) {
                            if (mAdapter != null) {
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                        dialog.dismiss();
                    }
                });
                adb.show();
            }
        });

        mTextViewBdaySend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // listMailIds collects only the email addresses that will be sent, for the BCC extra.
                final ArrayList<String> listMailIds = new ArrayList<String>();
                // These totals are rebuilt from scratch on each press, so pressing send twice does
                // not duplicate recipients.
                strContacts = "";
                strEmailIds = "";
                totalSelectedCount = 0;
                mListIsUseMyEmail.clear();
                // Keys of selectedItems are list positions and are read here as indexes into
                // mDataHolder's rows. contacts was built from those rows in the same order, so the
                // same index names the same client.
                for (int i = 0; i < mDataHolder.getmRow().size(); i++) {
                    if (selectedItems.get(i)) {
                        totalSelectedCount++;
                        // Both the address and the number are collected for every ticked row,
                        // whatever the send type. Only the one matching mStringSendType is used
                        // below.
                        if (mDataHolder.getmRow().get(i).get(TagValues.KEY_EMAIL) != null && !mDataHolder.getmRow().get(i).get(TagValues.KEY_EMAIL).equalsIgnoreCase("") && mMainActivity.isEmailValid(mDataHolder.getmRow().get(i).get(TagValues.KEY_EMAIL))) {
                            // Consent needs the flag to equal "1" ignoring case. A missing value
                            // or the text "null" puts the row index in mListIsUseMyEmail instead.
                            if (mDataHolder.getmRow().get(i).get(TagValues.KEY_USE_MY_EMAIL) != null && !mDataHolder.getmRow().get(i).get(TagValues.KEY_USE_MY_EMAIL).equalsIgnoreCase("null") && mDataHolder.getmRow().get(i).get(TagValues.KEY_USE_MY_EMAIL).equalsIgnoreCase("1")) {
                                listMailIds.add(mDataHolder.getmRow().get(i).get(TagValues.KEY_EMAIL));
                                strEmailIds = strEmailIds + mDataHolder.getmRow().get(i).get(TagValues.KEY_EMAIL) + ",";
                            } else {
                                mListIsUseMyEmail.add(String.valueOf(i));
                            }
                        }

                        // A valid cellphone wins. The home phone is used only when the cellphone
                        // is no valid number, as the row check does, and either way it needs
                        // use_my_phone equal to "1".
                        if (mMainActivity.isValidMobile(mDataHolder.getmRow().get(i).get(TagValues.KEY_CELLPHONE))) {
                            if (mDataHolder.getmRow().get(i).get(TagValues.KEY_USE_MY_PHONE) != null && !mDataHolder.getmRow().get(i).get(TagValues.KEY_USE_MY_PHONE).equalsIgnoreCase("null") && mDataHolder.getmRow().get(i).get(TagValues.KEY_USE_MY_PHONE).equalsIgnoreCase("1")) {
                                strContacts = strContacts + mDataHolder.getmRow().get(i).get(TagValues.KEY_CELLPHONE) + ",";
                            } else {
                                mListIsUseMyPhone.add(String.valueOf(i));
                            }
                        } else if (mDataHolder.getmRow().get(i).get(TagValues.KEY_HOMEPHONE) != null && !mDataHolder.getmRow().get(i).get(TagValues.KEY_HOMEPHONE).equalsIgnoreCase("")) {
                            if (mDataHolder.getmRow().get(i).get(TagValues.KEY_USE_MY_PHONE) != null && !mDataHolder.getmRow().get(i).get(TagValues.KEY_USE_MY_PHONE).equalsIgnoreCase("null") && mDataHolder.getmRow().get(i).get(TagValues.KEY_USE_MY_PHONE).equalsIgnoreCase("1")) {
                                strContacts = strContacts + mDataHolder.getmRow().get(i).get(TagValues.KEY_HOMEPHONE) + ",";
                            } else {
                                mListIsUseMyPhone.add(String.valueOf(i));
                            }
                        }
                    }
                }
                // No branch handles an empty send type, so pressing send with no type chosen
                // collects the lists and then does nothing with them.
                if (mStringSendType.equalsIgnoreCase("Email")) {
                    if (!strEmailIds.equalsIgnoreCase("")) {
                        strEmailIds = strEmailIds.substring(0, strEmailIds.length() - 1);
                        // A non-empty plan index other than "1" gets the in-app mail dialog with
                        // the joined addresses as "mail_ids". An empty index or "1" hands off to
                        // an external mail app.
                        if (!prefs.getPlanIndex().equalsIgnoreCase("") && !prefs.getPlanIndex().equalsIgnoreCase("1")) {
                            FragmentDailogMailSend df = new FragmentDailogMailSend();
                            df.init(mMainActivity, null);
                            Bundle bn = new Bundle();
                            bn.putString("mail_ids", strEmailIds);
                            df.setArguments(bn);
                            if (!df.isVisible()) {
                                df.show(mMainActivity.getSupportFragmentManager(), "Mail");
                            }
                        } else {
                            Intent intent = new Intent(Intent.ACTION_SEND);
                            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{""});
                            intent.putExtra(Intent.EXTRA_CC, new String[]{""});
                            // Recipients go in BCC, which mail apps do not show to the other
                            // recipients. The To and CC fields each hold one empty string.
                            intent.putExtra(Intent.EXTRA_BCC, listMailIds.toArray(new String[listMailIds.size()]));
                            intent.putExtra(Intent.EXTRA_SUBJECT, "My subject");
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, "My message body.");
                            startActivity(intent);
                        }
                    } else {
                        // No address qualified. If some selected rows had an address but no
                        // consent, the consent alert is shown; otherwise the "not found" alert is
                        // shown.
                        if (mListIsUseMyEmail.size() > 0) {
                            Util.openAlertDialog(mMainActivity, "", getResources().getString(R.string.enable_use_my_email), true);
                        } else {
                            Util.openAlertDialog(mMainActivity, "", getResources().getString(R.string.email_id_not_found), true);
                        }
                    }
                } else if (mStringSendType.equalsIgnoreCase("Text Message")) {
                    // Drops the trailing comma, so "5551234,5556789," becomes "5551234,5556789"
                    // before it goes into the smsto URI or the dialog.
                    if (!strContacts.equalsIgnoreCase("")) {
                        print("contacts " + strContacts);
                        strContacts = strContacts.substring(0, strContacts.length() - 1);
                        // With no SMS count left, the device SMS app opens addressed to every
                        // number with an empty body. Otherwise the in-app dialog gets the numbers
                        // as "numbers".
                        if (prefs.getSmsRemainCount() == 0) {

                            Uri uri = Uri.parse("smsto:" + strContacts);
                            Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
                            intent.putExtra("sms_body", "");
                            startActivity(intent);
                        } else {
                            FragmentDailogMsgSend df = new FragmentDailogMsgSend();
                            df.init(mMainActivity, null);
                            Bundle bn = new Bundle();
                            bn.putString("numbers", strContacts);
                            df.setArguments(bn);
                            if (!df.isVisible()) {
                                df.show(mMainActivity.getSupportFragmentManager(), "Messages");
                            }
                        }
                    } else {
                        // Mirrors the email case: consent missing on some numbered rows gives the
                        // consent alert, otherwise the not-found alert. The list is emptied in
                        // both cases.
                        if (mListIsUseMyPhone.size() > 0) {
                            mListIsUseMyPhone.clear();
                            Util.openAlertDialog(mMainActivity, "", getResources().getString(R.string.enable_use_my_phone), true);
                        } else {
                            mListIsUseMyPhone.clear();
                            Util.openAlertDialog(mMainActivity, "", getResources().getString(R.string.contacts_not_found), true);
                        }
                    }
                }
            }
        });

        // The Handler is created on the main thread, so the task starts from the main looper 300
        // ms later. It starts even if the view is gone by then, which is why onPostExecute checks
        // isAdded.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                new fetchingDataFromDb().execute();
            }
        }, 300);

        return mView;
    }

    /**
     * This method is used to hide fields from toobar.
     */
    public void hideOtherField() {
        mMainActivity.mTextViewTitle.setText(R.string.absent_clients);
        mMainActivity.mRelativeLayoutSearch.setVisibility(View.GONE);
        // The overflow menu stays hidden until a load finds at least one client, so a send type
        // cannot be chosen over an empty list.
        mMainActivity.mImageViewMore.setVisibility(View.GONE);
        mMainActivity.mImageViewBackMain.setVisibility(View.GONE);
        mMainActivity.mImageViewDetail.setVisibility(View.GONE);
        mMainActivity.mImageViewCalender.setVisibility(View.GONE);
        mMainActivity.mRelativeLayoutHeader.setVisibility(View.VISIBLE);
        mMainActivity.mImageViewDrawer.setVisibility(View.VISIBLE);
        mMainActivity.mImageViewBdayFilter.setVisibility(View.GONE);
        mMainActivity.mTextViewActionBarSave.setVisibility(View.GONE);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Set here and cleared again in onCreateView, so it tracks whether the fragment has
        // stopped since its view was last built.
        IsDestroy = true;
        print(TAG + "onStop");
    }

    @Override
    public void onPause() {
        super.onPause();
        print(TAG + "onPause");
    }

    /**
     * The visibility checks make repeated calls in the same state do nothing. Call this after
     * every change to counter.
     */
    public void setSendButtonVisibility() {
        if (counter > 0) {
            if (mTextViewBdaySend.getVisibility() == View.GONE) {
                // Slides the button to translationY 0 and makes it visible as the slide begins, so
                // it appears from below.
                mTextViewBdaySend.animate().translationYBy(120.0f).translationY(0.0f).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        mTextViewBdaySend.setVisibility(View.VISIBLE);
                    }

                });
            }
        } else {
            if (mTextViewBdaySend.getVisibility() == View.VISIBLE) {
                // Slides the button 120 pixels down and sets it GONE only when the slide ends, so
                // it stays drawn during the motion.
                mTextViewBdaySend.animate().translationYBy(0.0f).translationY(120.0f).setListener(new AnimatorListenerAdapter() {
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        mTextViewBdaySend.setVisibility(View.GONE);
                    }
                });
            }
        }
    }

    /**
     * Runs the same query, sort and binding as fetchingDataFromDb, but all on the calling thread.
     * Unlike that task's onPostExecute, it does not hide the loading indicator, show the overflow
     * menu or check isAdded.
     */
    public void setListAdapter() {

        int nbrDays = 30;
        if (!prefs.getAbsentDays().equalsIgnoreCase("")) {
            nbrDays = Integer.parseInt(prefs.getAbsentDays());
        }
        // With the default 30 days, 2,592,000,000 ms come off the current time. The cutoff is then
        // divided by 1000 to compare with values stored in seconds.
        long days = TimeUnit.DAYS.toMillis(nbrDays);
        long time = Calendar.getInstance().getTimeInMillis() - days;

        // The note's last_updated and the client timestamp are both seconds, so both are compared
        // against time / 1000. The client key is quoted with single quotes doubled.
        mDataHolder = mDatabaseconectionApi.read("SELECT c." + TagValues.KEY_THEKEY + ",c." + TagValues.KEY_GUID + "," + TagValues.KEY_ADDRESS + "," + TagValues.KEY_ADDRESS2 + "," + TagValues.KEY_CELLPHONE +
                "," + TagValues.KEY_HOMEPHONE + "," + TagValues.KEY_CITY + "," + TagValues.KEY_STATE + "," + TagValues.KEY_EMAIL + "," + TagValues.KEY_FIRST_NAME + "," + TagValues.KEY_LAST_NAME + "," + TagValues.KEY_WORKPHONE + "," +
                TagValues.KEY_WORKEMAIL + ",c." + TagValues.KEY_TIMESTAMP + ",n." + TagValues.KEY_LAST_UPDATED + "," + TagValues.KEY_B_DATE + "," + TagValues.KEY_B_MONTH + "," + TagValues.KEY_B_YEAR + ","
                + TagValues.KEY_ZIP + "," + TagValues.KEY_SEASONAL + "," + TagValues.KEY_LOCAL_PROFILE_IMAGE + "," + TagValues.KEY_PROFILE_IMAGE + "," + TagValues.KEY_IS_PROFILE_PHOTO_SYNC + "," +
                TagValues.KEY_USE_MY_EMAIL + "," + TagValues.KEY_EMAIL_AGREEMENT_DATE + "," + TagValues.KEY_USE_MY_PHONE + "," + TagValues.KEY_PHONE_AGREEMENT_DATE +
                " from " + TagValues.TABLE_CLIENTS + " c LEFT JOIN (select *,MAX(" + TagValues.KEY_LAST_UPDATED + ") from " + TagValues.TABLE_NOTES + " n GROUP BY " + TagValues.KEY_CLIENT_ID +
                " ORDER BY n." + TagValues.KEY_LAST_UPDATED + " DESC) n ON c." + TagValues.KEY_THEKEY + "=n." + TagValues.KEY_CLIENT_ID +
                " where c." + TagValues.KEY_KEY + " = '" + String.valueOf(prefs.getKey()).replace("'", "''") + "' AND (case when n." + TagValues.KEY_LAST_UPDATED + " is not null and" +
                " n." + TagValues.KEY_LAST_UPDATED + "!= '' then n." + TagValues.KEY_LAST_UPDATED + " < " + time / 1000 + " else c." + TagValues.KEY_TIMESTAMP + " < " + time / 1000 + " end)" +
                " GROUP BY c." + TagValues.KEY_THEKEY + " ORDER BY c." + TagValues.KEY_TIMESTAMP + " and n." + TagValues.KEY_LAST_UPDATED + " DESC");

        /**
         * Sort the rows alphabetically by first name
         */
        Collections.sort(mDataHolder.getmRow(), new Comparator<LinkedHashMap<String, String>>() {
            public int compare(LinkedHashMap<String, String> left, LinkedHashMap<String, String> right) {
                // A missing first name sorts as a space, ahead of letters. When the first letters
                // tie, the full names are compared case-sensitively, a null name as "null".
                char leftFirstLetter = TextUtils.isEmpty(left.get(TagValues.KEY_FIRST_NAME)) ? ' ' : left.get(TagValues.KEY_FIRST_NAME).charAt(0);
                char rightFirstLetter = TextUtils.isEmpty(right.get(TagValues.KEY_FIRST_NAME)) ? ' ' : right.get(TagValues.KEY_FIRST_NAME).charAt(0);
                // The letters compare upper-cased, so "anna" sorts before "Bob" ('A' minus 'B' is
                // -1). "bob" and "Bob" tie on the letter and fall to compareTo, where "Bob" comes
                // first because 'B' is 66 and 'b' is 98.
                int flag = Character.toUpperCase(leftFirstLetter) - Character.toUpperCase(rightFirstLetter);

                if (flag == 0) {
                    return String.valueOf(left.get(TagValues.KEY_FIRST_NAME)).compareTo(
                            String.valueOf(right.get(TagValues.KEY_FIRST_NAME)));
                } else {
                    return flag;
                }
            }
        });
        // contacts is replaced rather than cleared, so an adapter built earlier keeps whatever
        // list it was handed.
        contacts = new ArrayList<>();
        for (int i = 0; i < mDataHolder.getmRow().size(); i++) {
            SynchData.clientsData clientData = new SynchData.clientsData();
            clientData.setGuid(mDataHolder.getmRow().get(i).get(TagValues.KEY_GUID));
            clientData.setAddress(mDataHolder.getmRow().get(i).get(TagValues.KEY_ADDRESS));
            clientData.setAddress2(mDataHolder.getmRow().get(i).get(TagValues.KEY_ADDRESS2));
            clientData.setCellphone(mDataHolder.getmRow().get(i).get(TagValues.KEY_CELLPHONE));
            clientData.setHomephone(mDataHolder.getmRow().get(i).get(TagValues.KEY_HOMEPHONE));
            clientData.setCity(mDataHolder.getmRow().get(i).get(TagValues.KEY_CITY));
            clientData.setState(mDataHolder.getmRow().get(i).get(TagValues.KEY_STATE));
            clientData.setEmail(mDataHolder.getmRow().get(i).get(TagValues.KEY_EMAIL));
            clientData.setFirstname(mDataHolder.getmRow().get(i).get(TagValues.KEY_FIRST_NAME));
            clientData.setLastname(mDataHolder.getmRow().get(i).get(TagValues.KEY_LAST_NAME));
            clientData.setWorkphone(mDataHolder.getmRow().get(i).get(TagValues.KEY_WORKPHONE));
            clientData.setWorkemail(mDataHolder.getmRow().get(i).get(TagValues.KEY_WORKEMAIL));
            clientData.setTimestamp(mDataHolder.getmRow().get(i).get(TagValues.KEY_TIMESTAMP));
            clientData.setThekey(mDataHolder.getmRow().get(i).get(TagValues.KEY_THEKEY));
            clientData.setBirthday(mDataHolder.getmRow().get(i).get(TagValues.KEY_B_TIMESTAMP));
            clientData.setBirthdayday(mDataHolder.getmRow().get(i).get(TagValues.KEY_B_DATE));
            clientData.setBirthdaymonth(mDataHolder.getmRow().get(i).get(TagValues.KEY_B_MONTH));
            clientData.setBirthdayyear(mDataHolder.getmRow().get(i).get(TagValues.KEY_B_YEAR));
            clientData.setZip(mDataHolder.getmRow().get(i).get(TagValues.KEY_ZIP));
            // The zip column fills both the zip and the zipcode fields.
            clientData.setZipcode(mDataHolder.getmRow().get(i).get(TagValues.KEY_ZIP));

            /**
             * TagValues.KEY_FULL_NAME carries the mail-sent flag
             */
            if (mDataHolder.getmRow().get(i).get(TagValues.KEY_FULL_NAME) != null) {
                clientData.setIsEmailSent(mDataHolder.getmRow().get(i).get(TagValues.KEY_FULL_NAME));
            }

            // Optional fields are set only when the column came back non-null, so clientData keeps
            // its own defaults otherwise.
            if (mDataHolder.getmRow().get(i).get(TagValues.KEY_USE_MY_EMAIL) != null) {
                clientData.setUse_my_email(mDataHolder.getmRow().get(i).get(TagValues.KEY_USE_MY_EMAIL));
            }
            if (mDataHolder.getmRow().get(i).get(TagValues.KEY_EMAIL_AGREEMENT_DATE) != null) {
                clientData.setEmail_agreement_date(mDataHolder.getmRow().get(i).get(TagValues.KEY_EMAIL_AGREEMENT_DATE));
            }
            if (mDataHolder.getmRow().get(i).get(TagValues.KEY_USE_MY_PHONE) != null) {
                clientData.setUse_my_phone(mDataHolder.getmRow().get(i).get(TagValues.KEY_USE_MY_PHONE));
            }
            if (mDataHolder.getmRow().get(i).get(TagValues.KEY_PHONE_AGREEMENT_DATE) != null) {
                clientData.setPhone_agreement_date(mDataHolder.getmRow().get(i).get(TagValues.KEY_PHONE_AGREEMENT_DATE));
            }

            /**
             * mStringSetLastUse is a Last visit date
             */
            String mStringSetLastUse = " - ";
            // last_updated and the client timestamp are both seconds, hence the multiply by 1000.
            // Either way the stored timestamp ends up in milliseconds, and " - " remains when
            // neither is set.
            if (mDataHolder.getmRow().get(i).get(TagValues.KEY_LAST_UPDATED) != null && !mDataHolder.getmRow().get(i).get(TagValues.KEY_LAST_UPDATED).equalsIgnoreCase("")) {
                mStringSetLastUse = convertMilliSecToDate(Long.parseLong(mDataHolder.getmRow().get(i).get(TagValues.KEY_LAST_UPDATED)) * 1000);
                long timeAfter = Long.parseLong(mDataHolder.getmRow().get(i).get(TagValues.KEY_LAST_UPDATED)) * 1000;
                // From here getTimestamp holds the last-visit time in milliseconds.
                // ContactPhotoTask passes that same value to the photo loader and the image cache
                // as the key.
                clientData.setTimestamp(timeAfter + "");
            } else if (mDataHolder.getmRow().get(i).get(TagValues.KEY_TIMESTAMP) != null && !mDataHolder.getmRow().get(i).get(TagValues.KEY_TIMESTAMP).equalsIgnoreCase("")) {
                // Long.parseLong throws NumberFormatException if the column holds anything other
                // than digits.
                long timeAfter = Long.parseLong(mDataHolder.getmRow().get(i).get(TagValues.KEY_TIMESTAMP));
                mStringSetLastUse = convertMilliSecToDate(timeAfter * 1000);
                clientData.setTimestamp((timeAfter * 1000) + "");
            }

            clientData.setDate(mStringSetLastUse);
            contacts.add(clientData);
        }

        // A fresh selection array and a fresh adapter come with every successful load, so earlier
        // ticks never point at rows from a previous result.
        if (mDataHolder != null && contacts.size() > 0) {
            mTextViewEmpty.setVisibility(View.GONE);
            selectedItems = new SparseBooleanArray();
            mAdapter = new ContactBaseAdapter();
            mListView.setAdapter(mAdapter);
            mListView.setFastScrollAlwaysVisible(true);
            mAdapter.notifyDataSetChanged();
            getResources().getColor(getResIdFromAttribute(mMainActivity,
                    android.R.attr.colorBackground));
            mAdapter.setPinnedHeaderTextColor(getResources().getColor(R.color.white));
            // The pinned header is inflated against the list for its layout params but not
            // attached to it. The adapter also serves as the scroll listener, keeping the header
            // in step while scrolling.
            mListView.setPinnedHeaderView(mInflater.inflate(R.layout.pinned_header_listview_side_header, mListView, false));
            mListView.setOnScrollListener(mAdapter);
        } else {
            // No rows detaches the adapter and shows the empty label in place of the list.
            mListView.setAdapter(null);
            mTextViewEmpty.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Resolves a theme attribute to the resource it points at. It returns 0 for attr 0, and also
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
     * This Class is used to set data which is fetch from database. This list
     * set into list view.
     */
    class ContactBaseAdapter extends SearchablePinnedHeaderListViewAdapter<SynchData.clientsData> {
        /**
         * Each adapter instance creates its own pool, so every load that binds a new adapter also
         * creates a new pool.
         */
        private final AsyncTaskThreadPool mAsyncTaskThreadPool = new AsyncTaskThreadPool(1, 2, 10);
        private final int[] PHOTO_TEXT_BACKGROUND_COLORS;
        /**
         * ContactPhotoTask reads this as the edge length, in pixels, of the square photo it
         * produces.
         */
        final int CONTACT_PHOTO_IMAGE_SIZE;

        /**
         * setData reads contacts, so contacts must be fully built before this constructor runs, or
         * the section index will not match the rows.
         */
        public ContactBaseAdapter() {
            setData();
            PHOTO_TEXT_BACKGROUND_COLORS = getResources().getIntArray(R.array.contacts_text_background_colors);
            CONTACT_PHOTO_IMAGE_SIZE = getResources().getDimensionPixelSize(R.dimen.list_item__contact_imageview_size);
        }

        @Override
        public CharSequence getSectionTitle(int sectionIndex) {
            // Sections come from the StringArrayAlphabetIndexer set in setData, hence the cast.
            return ((StringArrayAlphabetIndexer.AlphaBetSection) getSections()[sectionIndex]).getName();
        }

        public void setData() {
            String[] contactNames = generateContactNames();
            setSectionIndexer(new StringArrayAlphabetIndexer(contactNames, true));
        }

        private String[] generateContactNames() {
            ArrayList<String> sContactNames = new ArrayList<String>();
            // A null list gives an empty name array. A null first name is passed on unchanged.
            if (contacts != null) for (SynchData.clientsData data : contacts) {
                sContactNames.add(data.getFirstname());
            }
            return sContactNames.toArray(new String[sContactNames.size()]);
        }

        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder = null;
            View rowView = convertView;
            // A recycled row keeps its holder in the view tag, so findViewById runs only when a
            // row is first inflated.
            if (rowView == null) {
                holder = new ViewHolder();
                rowView = mInflater.inflate(R.layout.row_absent_client, parent, false);
                holder.friendProfileCircularContactView = (CircularContactView) rowView.findViewById(R.id.listview_item__friendPhotoImageView);
                holder.friendProfileCircularContactView.getTextView().setTextColor(Color.WHITE);
                holder.friendName = (TextView) rowView.findViewById(R.id.listview_item__friendNameTextView);
                holder.friendLastVisit = (TextView) rowView.findViewById(R.id.raw_clients_lastvisit);
                holder.headerView = (TextView) rowView.findViewById(R.id.header_text);
                holder.mImageViewOk = (ImageView) rowView.findViewById(R.id.row_bday_ok);
                rowView.setTag(holder);
            } else {
                holder = (ViewHolder) rowView.getTag();
            }
            SynchData.clientsData clientData = getItem(position);
            // A null first or last name is concatenated as the text "null". The "Unknown" label
            // appears only when both parts are empty strings.
            String completeName = clientData.getFirstname() + " " + clientData.getLastname();
            if (completeName.trim().equalsIgnoreCase("")) {
                holder.friendName.setText(getResources().getString(R.string.Unknown));
            } else {
                holder.friendName.setText(completeName);
            }

            /**
             * Setting Client last visit date
             */
            holder.friendLastVisit.setText("Last visit : " + clientData.getDate());
            // A recycled row may still have a photo load running for the client it showed before,
            // so that load is cancelled before the row is rebound.
            if (holder.updateTask != null && !holder.updateTask.isCancelled()) {
                holder.updateTask.cancel(true);
            }
            String unknownValue = "";
            // Colors cycle by position. For example, with a five-color array, position 7 gets
            // color 2.
            int backgroundColorToUse = PHOTO_TEXT_BACKGROUND_COLORS[position % PHOTO_TEXT_BACKGROUND_COLORS.length];
            if (TextUtils.isEmpty(completeName)) {
                holder.friendProfileCircularContactView.setImageResource(R.drawable.person1, backgroundColorToUse);
            } else {
                // The avatar shows the upper-cased first character of the full name, so "anna lee"
                // shows "A".
                final String firstLetter = !TextUtils.isEmpty(completeName) ? completeName.substring(0, 1).toUpperCase(Locale.getDefault()) : unknownValue;
                holder.friendProfileCircularContactView.setTextAndBackgroundColor(firstLetter, backgroundColorToUse);
            }

            bindSectionHeader(holder.headerView, null, position);
            // Setting resource 0 clears the check mark, which a recycled row could otherwise keep
            // from its previous client.
            if (selectedItems.get(position)) {
                holder.mImageViewOk.setImageResource(R.drawable.correct);
            } else {
                holder.mImageViewOk.setImageResource(0);
            }
            return rowView;
        }

        @Override
        public boolean doFilter(SynchData.clientsData item, CharSequence constraint) {
            // Matching is a case-insensitive substring test on the first name, so "NN" matches
            // "Anna", while a row with an empty first name matches only an empty constraint.
            if (TextUtils.isEmpty(constraint))
                return true;

            String firstName = item.getFirstname();
            // If the first name matches the text from the search bar, return true so that
            // it can be added to the list
            return !TextUtils.isEmpty(firstName) && firstName.toLowerCase(Locale.getDefault())
                    .contains(constraint.toString().toLowerCase(Locale.getDefault()));
        }

        @Override
        public ArrayList<SynchData.clientsData> getOriginalList() {
            // Returns the field itself, not a copy, so the adapter sees the list contacts held
            // when this is called.
            return contacts;
        }
    }

    /**
     * This Class hold the single row View
     */
    static class ViewHolder {
        public CircularContactView friendProfileCircularContactView;
        TextView friendName, friendLastVisit, headerView;
        public ImageView mImageViewOk;
        /**
         * Lets getView cancel a photo load still pending when the row is reused for another
         * client.
         */
        public AsyncTaskEx<Void, Void, Bitmap> updateTask;

        private ViewHolder() {}
    }

    /**
     * Loads the absent clients from the local database in the background
     * and sets them into the list view.
     */
    public class fetchingDataFromDb extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before the query, so the spinner shows for the whole load.
            // onPostExecute hides it only while the fragment is still added.
            mIndicatorView.show();
            print("1");
        }

        @Override
        protected Void doInBackground(Void... params) {
            print("2");

            // doInBackground runs on a worker thread and writes mDataHolder there. The main thread
            // reads it only in onPostExecute, after this method has returned.
            int nbrDays = 30;
            if (!prefs.getAbsentDays().equalsIgnoreCase("")) {
                nbrDays = Integer.parseInt(prefs.getAbsentDays());
            }
            long days = TimeUnit.DAYS.toMillis(nbrDays);
            long time = Calendar.getInstance().getTimeInMillis() - days;

            // In SQLite, the bare columns of a GROUP BY row with one MAX come from the row holding
            // that maximum, so each client joins its most recent note. A client with no note, or
            // whose note's last_updated is empty, is judged by its own timestamp against the same
            // seconds cutoff.
            mDataHolder = mDatabaseconectionApi.read("SELECT c." + TagValues.KEY_THEKEY + ",c." + TagValues.KEY_GUID + "," + TagValues.KEY_ADDRESS + "," + TagValues.KEY_ADDRESS2 + "," + TagValues.KEY_CELLPHONE +
                    "," + TagValues.KEY_HOMEPHONE + "," + TagValues.KEY_CITY + "," + TagValues.KEY_STATE + "," + TagValues.KEY_EMAIL + "," + TagValues.KEY_FIRST_NAME + "," + TagValues.KEY_LAST_NAME + "," + TagValues.KEY_WORKPHONE + "," +
                    TagValues.KEY_WORKEMAIL + ",c." + TagValues.KEY_TIMESTAMP + ",n." + TagValues.KEY_LAST_UPDATED + "," + TagValues.KEY_B_DATE + "," + TagValues.KEY_B_MONTH + "," + TagValues.KEY_B_YEAR + ","
                    + TagValues.KEY_ZIP + "," + TagValues.KEY_SEASONAL + "," + TagValues.KEY_LOCAL_PROFILE_IMAGE + "," + TagValues.KEY_PROFILE_IMAGE + "," + TagValues.KEY_IS_PROFILE_PHOTO_SYNC + "," +
                    TagValues.KEY_USE_MY_EMAIL + "," + TagValues.KEY_EMAIL_AGREEMENT_DATE + "," + TagValues.KEY_USE_MY_PHONE + "," + TagValues.KEY_PHONE_AGREEMENT_DATE +
                    " from " + TagValues.TABLE_CLIENTS + " c LEFT JOIN (select *,MAX(" + TagValues.KEY_LAST_UPDATED + ") from " + TagValues.TABLE_NOTES + " n GROUP BY " + TagValues.KEY_CLIENT_ID +
                    " ORDER BY n." + TagValues.KEY_LAST_UPDATED + " DESC) n ON c." + TagValues.KEY_THEKEY + "=n." + TagValues.KEY_CLIENT_ID +
                    " where c." + TagValues.KEY_KEY + " = '" + String.valueOf(prefs.getKey()).replace("'", "''") + "' AND (case when n." + TagValues.KEY_LAST_UPDATED + " is not null and n." + TagValues.KEY_LAST_UPDATED + "!= '' then n." + TagValues.KEY_LAST_UPDATED + " < " + time / 1000 + " else c." + TagValues.KEY_TIMESTAMP + " < " + time / 1000 + " end) GROUP BY c." + TagValues.KEY_THEKEY + " ORDER BY c." + TagValues.KEY_TIMESTAMP + " and n." + TagValues.KEY_LAST_UPDATED + " DESC");

            /**
             * Sort the rows alphabetically by first name
             */
            Collections.sort(mDataHolder.getmRow(), new Comparator<LinkedHashMap<String, String>>() {
                // Same ordering as in setListAdapter: first letters compare case-insensitively,
                // and ties fall to a case-sensitive compare of the whole name.
                public int compare(LinkedHashMap<String, String> left, LinkedHashMap<String, String> right) {
                    char leftFirstLetter = TextUtils.isEmpty(left.get(TagValues.KEY_FIRST_NAME)) ? ' ' : left.get(TagValues.KEY_FIRST_NAME).charAt(0);
                    char rightFirstLetter = TextUtils.isEmpty(right.get(TagValues.KEY_FIRST_NAME)) ? ' ' : right.get(TagValues.KEY_FIRST_NAME).charAt(0);
                    int flag = Character.toUpperCase(leftFirstLetter) - Character.toUpperCase(rightFirstLetter);

                    if (flag == 0) {
                        return String.valueOf(left.get(TagValues.KEY_FIRST_NAME)).compareTo(
                                String.valueOf(right.get(TagValues.KEY_FIRST_NAME)));
                    } else {
                        return flag;
                    }
                }
            });

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The task can finish after the fragment is detached. Then getResources and the views
            // would have no host, so the whole result is dropped.
            if (isAdded()) {
                print("3");
                contacts = new ArrayList<>();
                for (int i = 0; i < mDataHolder.getmRow().size(); i++) {
                    SynchData.clientsData clientData = new SynchData.clientsData();
                    clientData.setGuid(mDataHolder.getmRow().get(i).get(TagValues.KEY_GUID));
                    clientData.setAddress(mDataHolder.getmRow().get(i).get(TagValues.KEY_ADDRESS));
                    clientData.setAddress2(mDataHolder.getmRow().get(i).get(TagValues.KEY_ADDRESS2));
                    clientData.setCellphone(mDataHolder.getmRow().get(i).get(TagValues.KEY_CELLPHONE));
                    clientData.setHomephone(mDataHolder.getmRow().get(i).get(TagValues.KEY_HOMEPHONE));
                    clientData.setCity(mDataHolder.getmRow().get(i).get(TagValues.KEY_CITY));
                    clientData.setState(mDataHolder.getmRow().get(i).get(TagValues.KEY_STATE));
                    clientData.setEmail(mDataHolder.getmRow().get(i).get(TagValues.KEY_EMAIL));
                    clientData.setFirstname(mDataHolder.getmRow().get(i).get(TagValues.KEY_FIRST_NAME));
                    clientData.setLastname(mDataHolder.getmRow().get(i).get(TagValues.KEY_LAST_NAME));
                    clientData.setWorkphone(mDataHolder.getmRow().get(i).get(TagValues.KEY_WORKPHONE));
                    clientData.setWorkemail(mDataHolder.getmRow().get(i).get(TagValues.KEY_WORKEMAIL));
                    clientData.setTimestamp(mDataHolder.getmRow().get(i).get(TagValues.KEY_TIMESTAMP));
                    clientData.setThekey(mDataHolder.getmRow().get(i).get(TagValues.KEY_THEKEY));
                    clientData.setBirthday(mDataHolder.getmRow().get(i).get(TagValues.KEY_B_TIMESTAMP));
                    clientData.setBirthdayday(mDataHolder.getmRow().get(i).get(TagValues.KEY_B_DATE));
                    clientData.setBirthdaymonth(mDataHolder.getmRow().get(i).get(TagValues.KEY_B_MONTH));
                    clientData.setBirthdayyear(mDataHolder.getmRow().get(i).get(TagValues.KEY_B_YEAR));
                    clientData.setZip(mDataHolder.getmRow().get(i).get(TagValues.KEY_ZIP));
                    clientData.setZipcode(mDataHolder.getmRow().get(i).get(TagValues.KEY_ZIP));

                    /**
                     * TagValues.KEY_FULL_NAME carries the mail-sent flag
                     */
                    if (mDataHolder.getmRow().get(i).get(TagValues.KEY_FULL_NAME) != null) {
                        clientData.setIsEmailSent(mDataHolder.getmRow().get(i).get(TagValues.KEY_FULL_NAME));
                    }

                    if (mDataHolder.getmRow().get(i).get(TagValues.KEY_USE_MY_EMAIL) != null) {
                        clientData.setUse_my_email(mDataHolder.getmRow().get(i).get(TagValues.KEY_USE_MY_EMAIL));
                    }
                    if (mDataHolder.getmRow().get(i).get(TagValues.KEY_EMAIL_AGREEMENT_DATE) != null) {
                        clientData.setEmail_agreement_date(mDataHolder.getmRow().get(i).get(TagValues.KEY_EMAIL_AGREEMENT_DATE));
                    }
                    if (mDataHolder.getmRow().get(i).get(TagValues.KEY_USE_MY_PHONE) != null) {
                        clientData.setUse_my_phone(mDataHolder.getmRow().get(i).get(TagValues.KEY_USE_MY_PHONE));
                    }
                    if (mDataHolder.getmRow().get(i).get(TagValues.KEY_PHONE_AGREEMENT_DATE) != null) {
                        clientData.setPhone_agreement_date(mDataHolder.getmRow().get(i).get(TagValues.KEY_PHONE_AGREEMENT_DATE));
                    }

                    /**
                     * mStringSetLastUse is a Last visit date
                     */
                    String mStringSetLastUse = " - ";
                    if (mDataHolder.getmRow().get(i).get(TagValues.KEY_LAST_UPDATED) != null && !mDataHolder.getmRow().get(i).get(TagValues.KEY_LAST_UPDATED).equalsIgnoreCase("")) {
                        mStringSetLastUse = convertMilliSecToDate(Long.parseLong(mDataHolder.getmRow().get(i).get(TagValues.KEY_LAST_UPDATED)) * 1000);
                        long timeAfter = Long.parseLong(mDataHolder.getmRow().get(i).get(TagValues.KEY_LAST_UPDATED)) * 1000;
                        // As in setListAdapter, the timestamp becomes the last-visit time in
                        // milliseconds, which ContactPhotoTask later uses as its cache key.
                        clientData.setTimestamp(timeAfter + "");
                    } else if (mDataHolder.getmRow().get(i).get(TagValues.KEY_TIMESTAMP) != null && !mDataHolder.getmRow().get(i).get(TagValues.KEY_TIMESTAMP).equalsIgnoreCase("")) {
                        long timeAfter = Long.parseLong(mDataHolder.getmRow().get(i).get(TagValues.KEY_TIMESTAMP));
                        mStringSetLastUse = convertMilliSecToDate(timeAfter * 1000);
                        clientData.setTimestamp((timeAfter * 1000) + "");
                    }

                    clientData.setDate(mStringSetLastUse);
                    contacts.add(clientData);
                }
                // The spinner is hidden before branching, so it goes away whether or not any
                // clients were found.
                mIndicatorView.hide();
                if (mDataHolder != null && contacts.size() > 0) {
                    // The overflow menu is shown only when there are rows to tick. hideOtherField
                    // hid it when the view was built.
                    mMainActivity.mImageViewMore.setVisibility(View.VISIBLE);
                    mTextViewEmpty.setVisibility(View.GONE);
                    selectedItems = new SparseBooleanArray();
                    mAdapter = new ContactBaseAdapter();
                    mListView.setAdapter(mAdapter);
                    mListView.setFastScrollAlwaysVisible(true);
                    mAdapter.notifyDataSetChanged();
                    getResources().getColor(getResIdFromAttribute(mMainActivity,
                            android.R.attr.colorBackground));
                    mAdapter.setPinnedHeaderTextColor(getResources().getColor(R.color.white));
                    mListView.setPinnedHeaderView(mInflater.inflate(R.layout.pinned_header_listview_side_header, mListView, false));
                    mListView.setOnScrollListener(mAdapter);
                } else {
                    mListView.setAdapter(null);
                    mTextViewEmpty.setVisibility(View.VISIBLE);
                }
            }
        }

    }

    /**
     * This is used to convert Millisecond format to MM/dd/yy Date format.
     */
    public String convertMilliSecToDate(long milliSecond) {
        // Uses the device's default locale and time zone, so the same instant can print as a
        // different day on a device set to another zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yy");
        return dateFormat.format(new Date(milliSecond));
    }

    public void print(String errorString) {
        // The prefix tags every line with this fragment before MainActivity.print handles it.
        mMainActivity.print(TAG + errorString);
    }

}
