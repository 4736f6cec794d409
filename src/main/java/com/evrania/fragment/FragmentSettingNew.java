/*
 * Builds the settings screen from the activity's shared header, a spinner for the absent-client
 * period, and three text entries. The spinner and PreferenceHelper stay in step: the stored "30",
 * "60" or "90" picks the starting item, and each selection writes the matching string back.
 * Profile and payment open other fragments through the activity. Feedback either starts a mail app
 * or shows an in-app mail dialog, depending on the stored plan index. The first visit, flagged in
 * preferences, runs a guided walkthrough over the spinner, profile and feedback views.
 */
package com.evrania.fragment;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.evrania.MainActivity;
import com.evrania.R;
import com.evrania.helper.PreferenceHelper;
import com.evrania.helper.TagValues;
import com.evrania.vo.Login;
import com.evrania.vo.PlanDetail;
import com.evrania.vo.ProfileDetail;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;
import uk.co.deanwild.materialshowcaseview.ShowcaseConfig;

public class FragmentSettingNew extends Fragment {
    MainActivity mMainActivity;
    View createview;
    BottomSheetDialog mBottomSheetDialogPlanDesc;
    private ProfileDetail mProfileDetail;
    private Login mLogin;
    private PlanDetail mPlanDetail;
    private PreferenceHelper prefs;

    private TextView mTextViewProfile;
    private TextView mTextViewPayment;
    private TextView mTextViewFeedback;
    private TextView mTextViewTerms;

    private Spinner mSpinner;

    /**
     * Prefix added by print to every message before it goes to the activity's print method.
     */
    private String TAG = "----- FragmentSettingNew ";

    private static final String MERCHANT_ID = null;
    private boolean isLastTransactionFromAndroid = false;
    private boolean isGetPaymentDetailSuccess = false;

    private String strSubscribId = "";
    private String strPackageId = "";
    private String strPackageIndex = "";
    private boolean readyToPurchase = false;




    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMainActivity = (MainActivity) getActivity();

        prefs = new PreferenceHelper(mMainActivity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        createview = inflater.inflate(R.layout.fragment_setting_new, container, false);
        hideOtherField();
        mTextViewProfile = (TextView) createview.findViewById(R.id.fragment_setting_profile);
        mTextViewPayment = (TextView) createview.findViewById(R.id.fragment_setting_payment);
        mTextViewFeedback = (TextView) createview.findViewById(R.id.fragment_setting_feedback);
        mTextViewTerms = (TextView) createview.findViewById(R.id.fragment_signup_txt_terms);
        // Linkify is given the terms view, this pattern, and the terms_and_service string as the
        // scheme put in front of each matched text to form a link.
        Pattern pattern = Pattern.compile("");
        Linkify.addLinks(mTextViewTerms, pattern, getString(R.string.terms_and_service));
        mTextViewTerms.setLinkTextColor(Color.WHITE);
        mSpinner = (Spinner) createview.findViewById(R.id.spinner);

        // The order of these labels defines the index mapping used below: position 0 is 30 days, 1
        // is 60 and 2 is 90.
        List<String> arrayList = new ArrayList<>();
        arrayList.add("30 days");
        arrayList.add("60 days");
        arrayList.add("90 days");
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(mMainActivity, R.layout.spinner_item, arrayList);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinner.setAdapter(dataAdapter);

        // The selection is restored only for a non-empty stored value. A stored "60" gives
        // position 1; any other unrecognised value keeps position 0, the 30-day item.
        if (prefs.getAbsentDays() != null && !prefs.getAbsentDays().equalsIgnoreCase("")) {
            String absent_days = prefs.getAbsentDays();
            int position = 0;
            if (absent_days.equalsIgnoreCase("30"))
                position = 0;
            else if (absent_days.equalsIgnoreCase("60"))
                position = 1;
            else if (absent_days.equalsIgnoreCase("90"))
                position = 2;
            mSpinner.setSelection(position);

        }
        // Each selection saves the day count as a string, not the label. For example, choosing "90
        // days" at position 2 stores "90", which the code above maps back to position 2 next time.
        mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position==0){
                    prefs.setAbsentDays("30");
                }else if (position==1){
                    prefs.setAbsentDays("60");
                }else if (position==2){
                    prefs.setAbsentDays("90");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        mTextViewProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentProfile _objFragmentProfile = new FragmentProfile();
                mMainActivity.replaceFragment(_objFragmentProfile, true, false, null);
            }
        });
        mTextViewPayment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentPaymentDetail _objFragmentPaymentDetail = new FragmentPaymentDetail();
                mMainActivity.replaceFragment(_objFragmentPaymentDetail, true, false, null);
                // Opening payment details from settings clears the sign-up flag, so the next
                // screen does not treat this visit as part of sign-up.
                prefs.setIsFromSignUp(false);
            }
        });

        mTextViewFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty plan index or "1" takes the external mail route; any other index uses
                // the in-app mail dialog.
                if (prefs.getPlanIndex().equalsIgnoreCase("") || prefs.getPlanIndex().equalsIgnoreCase("1")) {
                    final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);

                    /* Fill it with Data */
                    emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{getString(R.string.peter_email_id)});
                    // The CC list holds one empty address, while BCC is a single empty string
                    // rather than an array.
                    emailIntent.putExtra(android.content.Intent.EXTRA_CC, new String[]{""});
                    emailIntent.putExtra(android.content.Intent.EXTRA_BCC, "");
                    emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Subject");
                    emailIntent.setType("text/plain");
                    emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Your Feedback.");

                    // Searches the activities that accept a plain-text send for one in the package
                    // com.google.android.gm. The first match with a non-empty class name is used.
                    final PackageManager pm = mMainActivity.getPackageManager();
                    final List<ResolveInfo> matches = pm.queryIntentActivities(emailIntent, 0);
                    String className = null;
                    for (final ResolveInfo info : matches) {
                        if (info.activityInfo.packageName.equals("com.google.android.gm")) {
                            className = info.activityInfo.name;

                            if (className != null && !className.isEmpty()) {
                                break;
                            }
                        }
                    }

                    //this is used for opening only gmail//
                    if (className != null) {
                        emailIntent.setClassName("com.google.android.gm", className);
                        startActivity(emailIntent);
                    } else {
                        Toast.makeText(mMainActivity, "No activity found for this action", Toast.LENGTH_LONG).show();
                    }

                } else {
                    // The dialog gets the activity through init and the feedback address under
                    // "mail_ids". The "is_from_feedback" flag marks this caller for the dialog.
                    FragmentDailogMailSend fragmentDailogMailSend = new FragmentDailogMailSend();
                    fragmentDailogMailSend.init(mMainActivity, null);
                    Bundle args = new Bundle();
                    args.putString("mail_ids", getString(R.string.peter_email_id));
                    args.putBoolean("is_from_feedback", true);
                    fragmentDailogMailSend.setArguments(args);
                    if (!fragmentDailogMailSend.isVisible()) {
                        fragmentDailogMailSend.show(mMainActivity.getSupportFragmentManager(), "Mail");
                    }
                }
            }
        });
        // The flag is cleared before the walkthrough starts, so it runs on at most one visit even
        // if it is left part-way.
        if (prefs.getIsShowCaseSettings()) {
            prefs.setIsShowCaseSettings(false);
            ShowcaseViewDailog();
        }

        return createview;
    }

    public void hideOtherField() {
        mMainActivity.mRelativeLayoutSearch.setVisibility(View.GONE);
        mMainActivity.mTextViewTitle.setText(R.string.setting);
        mMainActivity.mRelativeLayoutHeader.setVisibility(View.VISIBLE);
        mMainActivity.mImageViewBackMain.setVisibility(View.GONE);
        mMainActivity.mImageViewDrawer.setVisibility(View.VISIBLE);
        mMainActivity.mImageViewDetail.setVisibility(View.GONE);
        mMainActivity.mImageViewCalender.setVisibility(View.GONE);
        mMainActivity.mImageViewBdayFilter.setVisibility(View.GONE);
        mMainActivity.mTextViewActionBarSave.setVisibility(View.GONE);
                mMainActivity.mImageViewMore.setVisibility(View.GONE);
    }

    /**
     * Builds the walkthrough over views that onCreateView has already found, so it must run after
     * they are assigned. The sequence is keyed by TagValues.SHOWCASE_ID.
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

        // Items are shown in the order they are added: spinner, then profile, then feedback. Each
        // closes on a touch anywhere.
        sequence.addSequenceItem(new MaterialShowcaseView.Builder(mMainActivity)
                .setTarget(mSpinner)
                .setDismissText(getString(R.string.txt_tap_to_continue))
                .setDismissOnTouch(true)
                .setContentText(getString(R.string.txt_info_absent_client_days))
                .withRectangleShape()
                .build()
        );

        sequence.addSequenceItem(new MaterialShowcaseView.Builder(mMainActivity)
                .setTarget(mTextViewProfile)
                .setDismissText(getString(R.string.txt_tap_to_continue))
                .setDismissOnTouch(true)
                .setContentText(getString(R.string.txt_info_update_profile))
                .withRectangleShape()
                .build()
        );

        sequence.addSequenceItem(new MaterialShowcaseView.Builder(mMainActivity)
                .setTarget(mTextViewFeedback)
                .setDismissText(getString(R.string.txt_tap_to_continue))
                .setDismissOnTouch(true)
                .setContentText(getString(R.string.txt_info_feedback))
                .withRectangleShape()
                .build()
        );

        sequence.start();


    }

    /**
     * Formats with the device's default time zone, so the day can vary between zones. For example,
     * 0 millis gives "1970/01/01" where the default zone is UTC.
     */
    public String convertMilliSecToDate(long millis) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd");
        Date date = new Date(millis);
        return df.format(date);
    }

    /**
     * Sends the message to the activity with TAG in front, for example "----- FragmentSettingNew
     * ok".
     */
    public void print(String str) {
        mMainActivity.print(TAG + str);
    }
}
