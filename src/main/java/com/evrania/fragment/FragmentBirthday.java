/*
 * Lists the signed-in user's clients whose birthday falls in one month, lets the user tick clients
 * who have an email address and the use-my-email flag set, and sends them a birthday mail.
 * onCreate opens the local database, and onCreateView binds the views, wires the row click, the
 * send button and the activity's month filter icon, then loads the current month after a 300 ms
 * delay. setListAdapter replaces mDataHolder, resets counter and selectedItems, and installs a
 * fresh BirthdayBaseAdapter that reads rows and selection by list position from those shared
 * fields. counter tracks the ticked rows and drives the send button's slide animation and the
 * title count.
 */
package com.evrania.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.evrania.MainActivity;
import com.evrania.R;
import com.evrania.db.DataHolder;
import com.evrania.db.DatabaseconectionApiDemo;
import com.evrania.helper.PreferenceHelper;
import com.evrania.helper.TagValues;
import com.evrania.utils.Util;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.IOException;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Objects;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;
import uk.co.deanwild.materialshowcaseview.ShowcaseConfig;

public class FragmentBirthday extends Fragment {
    /**
     * Prefix that print adds to every log message from this fragment.
     */
    private String TAG = "----- FragmentBirthday ";
    ListView mListViewBirthday;
    PreferenceHelper prefs;
    private MainActivity mMainActivity;
    TextView mTextViewBdaySend;
    private TextView mTextViewEmpty;
    private DatabaseconectionApiDemo mDatabaseconectionApi;

    BirthdayBaseAdapter mAdapterBirthday;
    private TextView mTextViewSelectedMonth;
    /**
     * Month label shown before each day number in the rows; setListAdapter overwrites it on every
     * load.
     */
    private String strSelectedMonth = "January";
    /**
     * Comma-joined recipient list, rebuilt from scratch on each send click.
     */
    String strEmailIds = "";
    /**
     * Number of ticked rows. It is changed together with selectedItems so both stay in step.
     */
    int counter = 0;
    /**
     * Replaced by the query result in setListAdapter; the adapter and both click handlers index
     * its rows by list position.
     */
    private DataHolder mDataHolder;

    /**
     * AVLoadingIndicatorView
     **/
    private AVLoadingIndicatorView mIndicatorView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host activity must be MainActivity, because its header views and helpers are used
        // throughout.
        mMainActivity = (MainActivity) getActivity();
        prefs = new PreferenceHelper(mMainActivity);
        mDataHolder = new DataHolder();
        mDatabaseconectionApi = new DatabaseconectionApiDemo(mMainActivity);
        // The database is created if needed and then opened. An IOException is only printed, so
        // the fragment goes on without stopping.
        try {
            mDatabaseconectionApi.createDataBase();
            mDatabaseconectionApi.openDataBase();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View addView = inflater.inflate(R.layout.fragment_birthday_list, container, false);
        // Only touches the activity's header views, so it can run before this fragment's own views
        // are looked up.
        hideOtherField();
        mListViewBirthday = (ListView) addView.findViewById(R.id.fragment_birthday_listview);
        mTextViewSelectedMonth = (TextView) addView.findViewById(R.id.header_textview_selected_month);
        mTextViewEmpty = (TextView) addView.findViewById(R.id.fragment_birthday_empty_textView);
        mTextViewBdaySend = (TextView) addView.findViewById(R.id.mImageViewBdaySend);
        mIndicatorView = (AVLoadingIndicatorView) addView.findViewById(R.id.AVLoadingIndicatorView_tab_contacts);

        /**
         * Select clients to send a birthday mail to
         */
        mListViewBirthday.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // A row can be ticked only when it has a non-empty email and use-my-email equals
                // "1". Otherwise one of the two alerts below explains which condition failed.
                if (mDataHolder.getmRow().get(position).get(TagValues.KEY_EMAIL) != null && !mDataHolder.getmRow().get(position).get(TagValues.KEY_EMAIL).equalsIgnoreCase("")
                        && mDataHolder.getmRow().get(position).get(TagValues.KEY_USE_MY_EMAIL) != null
                        && mDataHolder.getmRow().get(position).get(TagValues.KEY_USE_MY_EMAIL).equalsIgnoreCase("1")) {
                    // Toggles the tick for this position and moves counter the same way, so the
                    // count matches the ticked rows.
                    if (selectedItems.get(position)) {
                        selectedItems.put(position, false);
                        counter--;
                    } else {
                        selectedItems.put(position, true);
                        counter++;
                    }
                    // Redraws the rows so getView shows or clears the tick icon.
                    mAdapterBirthday.notifyDataSetChanged();
                    setSendButtonVisibility();
                } else if (mDataHolder.getmRow().get(position).get(TagValues.KEY_EMAIL) == null || mDataHolder.getmRow().get(position).get(TagValues.KEY_EMAIL).equalsIgnoreCase("")) {
                    Util.openAlertDialog(mMainActivity, "", getResources().getString(R.string.str_validation_blank_email), true);
                } else {
                    Util.openAlertDialog(mMainActivity, "", getResources().getString(R.string.enable_use_my_email), true);
                }
            }
        });

        mTextViewBdaySend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> mListMailIds = new ArrayList<>();
                // Cleared first so repeated clicks do not append to the previous list.
                strEmailIds = "";
                for (int i = 0; i < mDataHolder.getmRow().size(); i++) {
                    // SparseBooleanArray returns false for positions never toggled, so unticked
                    // rows are skipped.
                    if (selectedItems.get(i)) {
                        // Each ticked address is checked again with isEmailValid, and a malformed
                        // one is left out without any message.
                        if (mDataHolder.getmRow().get(i).get(TagValues.KEY_EMAIL) != null && !mDataHolder.getmRow().get(i).get(TagValues.KEY_EMAIL).equalsIgnoreCase("")
                                && mMainActivity.isEmailValid(mDataHolder.getmRow().get(i).get(TagValues.KEY_EMAIL))) {
                            mListMailIds.add(mDataHolder.getmRow().get(i).get(TagValues.KEY_EMAIL));
                            strEmailIds = strEmailIds + mDataHolder.getmRow().get(i).get(TagValues.KEY_EMAIL) + ",";
                        }
                    }
                }
                // An empty string here means no ticked row had a valid address, so only the toast
                // is shown.
                if (!strEmailIds.equalsIgnoreCase("")) {
                    strEmailIds = strEmailIds.substring(0, strEmailIds.length() - 1);
                    // An empty or "1" plan index hands the mail to a device app. Any other value
                    // opens FragmentDailogMailSend, which gets the comma-joined string as
                    // "mail_ids".
                    if (prefs.getPlanIndex().equalsIgnoreCase("") || prefs.getPlanIndex().equalsIgnoreCase("1")) {
                        Intent email = new Intent(android.content.Intent.ACTION_SEND);
                        email.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{""});
                        email.putExtra(android.content.Intent.EXTRA_CC, new String[]{""});
                        // Recipients go in BCC so they do not see each other; the To and CC fields
                        // each hold a single empty string.
                        email.putExtra(android.content.Intent.EXTRA_BCC, mListMailIds.toArray(new String[mListMailIds.size()]));
                        email.putExtra(android.content.Intent.EXTRA_SUBJECT, "My subject");
                        email.setType("text/plain");
                        email.putExtra(Intent.EXTRA_TEXT, "My message body.");
                        startActivity(email);

                    } else {
                        FragmentDailogMailSend dailog = new FragmentDailogMailSend();
                        dailog.init(mMainActivity, null);
                        Bundle args = new Bundle();
                        args.putString("mail_ids", strEmailIds);
                        dailog.setArguments(args);
                        if (!dailog.isVisible())
                            dailog.show(mMainActivity.getSupportFragmentManager(), "Mail");
                    }
                } else {
                    Toast.makeText(mMainActivity, getResources().getString(R.string.email_id_not_found), Toast.LENGTH_SHORT).show();
                }

            }
        });

        // The filter icon belongs to the activity, so this listener replaces any earlier one each
        // time the view is created.
        mMainActivity.mImageViewBdayFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder mAlertDialog = new AlertDialog.Builder(mMainActivity, R.style.AppCompatAlertDialogStyle);
                mAlertDialog.setTitle("Select Month");
                final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(mMainActivity, android.R.layout.select_dialog_singlechoice);

                arrayAdapter.add("January");
                arrayAdapter.add("February");
                arrayAdapter.add("March");
                arrayAdapter.add("April");
                arrayAdapter.add("May");
                arrayAdapter.add("June");
                arrayAdapter.add("July");
                arrayAdapter.add("August");
                arrayAdapter.add("September");
                arrayAdapter.add("October");
                arrayAdapter.add("November");
                arrayAdapter.add("December");

                mAlertDialog.setNegativeButton("cancel", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                // which is zero-based, so adding 1 gives the calendar month, e.g. picking March
                // (which = 2) loads month 3. Passing 0 is kept for "current month".
                mAlertDialog.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String strName = arrayAdapter.getItem(which);
                        print("month " + (which + 1));
                        setListAdapter((which + 1));
                    }
                });
                mAlertDialog.show();
            }
        });

        // The first load runs 300 ms later on the main thread and passes 0, meaning the current
        // month.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setListAdapter(0);
            }
        }, 300);
        // The flag is cleared before the tour starts, so the birthday tour is offered only once.
        if (prefs.getIsShowCaseBirthday()) {
            prefs.setIsShowCaseBirthday(false);
            ShowcaseViewDailog();
        }
        return addView;
    }

    /**
     * Sets the shared activity header for this screen: birthday title, drawer and filter icons
     * shown, and search, back, detail, calendar and more hidden.
     */
    public void hideOtherField() {
        mMainActivity.mTextViewTitle.setText(R.string.birthday);
        mMainActivity.mRelativeLayoutSearch.setVisibility(View.GONE);
        mMainActivity.mImageViewBackMain.setVisibility(View.GONE);
        mMainActivity.mImageViewDetail.setVisibility(View.GONE);
        mMainActivity.mImageViewCalender.setVisibility(View.GONE);
        mMainActivity.mRelativeLayoutHeader.setVisibility(View.VISIBLE);
        mMainActivity.mImageViewDrawer.setVisibility(View.VISIBLE);
        mMainActivity.mImageViewBdayFilter.setVisibility(View.VISIBLE);
        mMainActivity.mImageViewMore.setVisibility(View.GONE);
    }


    /**
     * Reads mDataHolder, selectedItems and strSelectedMonth from the fragment at draw time, so
     * notifyDataSetChanged is enough to show new ticks.
     */
    public class BirthdayBaseAdapter extends BaseAdapter {
        private placeHolder holder;

        @Override
        public int getCount() {
            return mDataHolder.getmRow().size();
        }

        @Override
        public Object getItem(int position) {
            return mDataHolder.getmRow().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new row view is inflated only when there is no recycled one; otherwise the cached
            // placeHolder is taken from the view's tag.
            if (convertView == null) {
                holder = new placeHolder();
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_birthday_items, parent, false);
                holder.mImageViewOk = (ImageView) convertView.findViewById(R.id.row_bday_ok);
                holder.mTextViewDate = (TextView) convertView.findViewById(R.id.row_bday_date);
                holder.mTextViewName = (TextView) convertView.findViewById(R.id.row_bday_name);
                holder.mTextViewDay = (TextView) convertView.findViewById(R.id.row_bday_day);
                convertView.setTag(holder);
            } else {
                holder = (placeHolder) convertView.getTag();
            }
            // Objects.toString turns a missing name part into "", so a null part never shows as
            // the word "null".
            String strFullName = Objects.toString(mDataHolder.getmRow().get(position).get(TagValues.KEY_FIRST_NAME), "") + " " + Objects.toString(mDataHolder.getmRow().get(position).get(TagValues.KEY_LAST_NAME), "");
            // A missing name part counts as empty, so both parts empty or missing show the Unknown
            // string.
            if (strFullName.trim().equalsIgnoreCase("")) {
                holder.mTextViewName.setText(getResources().getString(R.string.Unknown));
            } else {
                holder.mTextViewName.setText(strFullName);
            }
            // A missing, empty or "0" day falls back to showing day 1 in both text views.
            if (mDataHolder.getmRow().get(position).get(TagValues.KEY_B_DATE) != null && !mDataHolder.getmRow().get(position).get(TagValues.KEY_B_DATE).equalsIgnoreCase("")
                    && !mDataHolder.getmRow().get(position).get(TagValues.KEY_B_DATE).equalsIgnoreCase("0")) {
                holder.mTextViewDay.setText(mDataHolder.getmRow().get(position).get(TagValues.KEY_B_DATE));
                holder.mTextViewDate.setText(strSelectedMonth + " " + mDataHolder.getmRow().get(position).get(TagValues.KEY_B_DATE));
            } else {
                holder.mTextViewDay.setText("1");
                holder.mTextViewDate.setText(strSelectedMonth + " " + "1");
            }

            // Shows the tick for a selected row; resource 0 clears the image on recycled rows.
            if (selectedItems.get(position)) {
                holder.mImageViewOk.setImageResource(R.drawable.correct);
            } else {
                holder.mImageViewOk.setImageResource(0);
            }
            return convertView;
        }

        public void onClick(View v) {

        }
    }

    /**
     * Caches one row's child views in the row's tag so getView avoids repeated findViewById calls.
     */
    public class placeHolder {
        public TextView mTextViewName;
        public TextView mTextViewDay;
        public TextView mTextViewDate;
        public ImageView mImageViewOk;

    }

    /**
     * Maps a list position to its ticked state. It is assigned only in setListAdapter, so the
     * click handlers rely on a load having run first.
     */
    SparseBooleanArray selectedItems;

    /**
     * Animates only when the visibility has to change. The button slides in when the first row is
     * ticked and slides out when the count drops to zero.
     */
    public void setSendButtonVisibility() {
        if (counter > 0) {
            if (mTextViewBdaySend.getVisibility() == View.GONE) {
                mTextViewBdaySend.animate()
                        .translationYBy(120)
                        .translationY(0).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        // Made visible at the start of the slide so it can be seen while it moves
                        // into place.
                        mTextViewBdaySend.setVisibility(View.VISIBLE);
                    }
                });
            }
        } else {
            if (mTextViewBdaySend.getVisibility() == View.VISIBLE) {
                mTextViewBdaySend.animate()
                        .translationYBy(0)
                        .translationY(120)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                // Set GONE only after the slide-out ends, so the button stays
                                // drawn while it moves away.
                                mTextViewBdaySend.setVisibility(View.GONE);
                            }
                        });
            }

        }

        // Shows the count in the title, e.g. "Birthday (3)" with three ticked rows.
        if (counter > 0) {
            mMainActivity.mTextViewTitle.setText("Birthday (" + counter + ")");
        } else {
            mMainActivity.mTextViewTitle.setText("Birthday");
        }
    }

    /**
     * A month of 0 means the current month. Calendar.MONTH is zero-based, so in July it gives 6
     * and adding 1 makes it 7; values 1 to 12 are used as given.
     */
    public void setListAdapter(int mMonth) {
        mIndicatorView.show();
        Calendar mCalendar = Calendar.getInstance();
        int mYear = mCalendar.get(Calendar.YEAR);
        int month = 0;
        if (mMonth == 0) {
            month = mCalendar.get(Calendar.MONTH) + 1;
        } else {
            month = mMonth;
        }
        strSelectedMonth = "";
        // A month outside 1 to 12 makes the array index in getMonthName fail. That is caught here,
        // so the label stays empty.
        try {
            strSelectedMonth = getMonthName(month);
        } catch (Exception ex) {
            mIndicatorView.hide();
        }
        mTextViewSelectedMonth.setText(strSelectedMonth);
        // Fetches this user's clients born in the chosen month, joined with their notes. GROUP BY
        // on the client key keeps one row per client, and CAST sorts days as numbers, so 9 comes
        // before 10.
        mDataHolder = mDatabaseconectionApi.read("SELECT c." + TagValues.KEY_THEKEY + ",c." + TagValues.KEY_GUID + "," + TagValues.KEY_ADDRESS + "," + TagValues.KEY_ADDRESS2 + "," + TagValues.KEY_CELLPHONE + "," + TagValues.KEY_HOMEPHONE + "," + TagValues.KEY_CITY + "," + TagValues.KEY_STATE + "," + TagValues.KEY_EMAIL + "," + TagValues.KEY_FIRST_NAME + "," + TagValues.KEY_LAST_NAME + "," + TagValues.KEY_WORKPHONE + "," + TagValues.KEY_WORKEMAIL + ",c." + TagValues.KEY_TIMESTAMP + ",n." + TagValues.KEY_LAST_UPDATED + "," + TagValues.KEY_B_DATE + "," + TagValues.KEY_B_MONTH + "," + TagValues.KEY_B_YEAR + "," + TagValues.KEY_ZIP + "," + TagValues.KEY_SEASONAL + "," + TagValues.KEY_LOCAL_PROFILE_IMAGE + "," + TagValues.KEY_PROFILE_IMAGE + "," + TagValues.KEY_IS_PROFILE_PHOTO_SYNC + "," + TagValues.KEY_USE_MY_EMAIL + "," + TagValues.KEY_EMAIL_AGREEMENT_DATE + "," + TagValues.KEY_USE_MY_PHONE + "," + TagValues.KEY_PHONE_AGREEMENT_DATE + " from " + TagValues.TABLE_CLIENTS + " c LEFT JOIN " + TagValues.TABLE_NOTES + " n ON c." + TagValues.KEY_THEKEY + "=n." + TagValues.KEY_CLIENT_ID + " where c." + TagValues.KEY_KEY + " = '" + prefs.getKey() + "' AND " + TagValues.KEY_B_MONTH + " = " + month + " GROUP BY c." + TagValues.KEY_THEKEY + " ORDER BY CAST(" + TagValues.KEY_B_DATE + " AS INTEGER) ASC");
        mIndicatorView.hide();
        // Every load starts with no ticks, so selections never carry over to another month.
        counter = 0;
        selectedItems = new SparseBooleanArray();
        // A null or empty result clears the adapter and shows the empty message instead.
        if (mDataHolder != null && mDataHolder.getmRow().size() > 0) {
            mTextViewEmpty.setVisibility(View.GONE);
            mAdapterBirthday = new BirthdayBaseAdapter();
            mListViewBirthday.setAdapter(mAdapterBirthday);
            mListViewBirthday.setFastScrollAlwaysVisible(true);
        } else {
            mListViewBirthday.setAdapter(null);
            mTextViewEmpty.setVisibility(View.VISIBLE);
            mTextViewEmpty.setText("No clients found");
        }
        // counter is now 0, so this hides the send button if it was shown and resets the title to
        // "Birthday".
        setSendButtonVisibility();
    }

    /**
     * Uses the default locale's month names with index 0 for January, so 3 maps to index 2,
     * "March" in English.
     */
    public String getMonthName(int monthValue) {
        return new DateFormatSymbols().getMonths()[monthValue - 1];
    }

    /**
     * Formats epoch milliseconds as two-digit month/day/year in the default time zone.
     */
    public String convertMilliSecToDate(long milli) {
        SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yy");
        return formatter.format(new Date(milli));
    }

    /**
     * Builds a two-step tour: first the filter icon, then a note on sending wishes. Each step is
     * dismissed by a touch.
     */
    public void ShowcaseViewDailog() {
        ShowcaseConfig config = new ShowcaseConfig();
        config.setDelay(350); // delay between each showcase view

        // The sequence is keyed by TagValues.SHOWCASE_ID, which the showcase library uses to track
        // whether this tour was already shown.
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
                .setTarget(mMainActivity.mImageViewBdayFilter)
                .setDismissText(getString(R.string.txt_tap_to_continue))
                .setDismissOnTouch(true)
                .setContentText(getString(R.string.txt_info_filter_birthday))
                .withRectangleShape()
                .build());

        // Points at a new TextView that is not on screen, so this step shows its text without
        // highlighting any visible view.
        sequence.addSequenceItem(new MaterialShowcaseView.Builder(mMainActivity)
                .setTarget(new TextView(mMainActivity))
                .setDismissText(getString(R.string.txt_tap_to_close))
                .setDismissOnTouch(true)
                .setContentText(getString(R.string.txt_info_send_wish))
                .withRectangleShape()
                .build());

        sequence.start();
    }

    /**
     * Sends the message to the activity's print with this fragment's TAG in front.
     */
    public void print(String strMessage) {
        mMainActivity.print(TAG + strMessage);
    }
}
