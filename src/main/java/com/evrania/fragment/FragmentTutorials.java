/*
 * Lists tutorial topics as text views, and a tap on a topic opens TutorialVideoViewActivity with
 * that topic's link constant from TagValues. onCreate takes the host MainActivity, and
 * onCreateView uses it to reset the shared header before wiring the seven click listeners.
 */
package com.evrania.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evrania.MainActivity;
import com.evrania.R;
import com.evrania.helper.PreferenceHelper;
import com.evrania.helper.TagValues;

public class FragmentTutorials extends Fragment {


    private TextView mTextViewSigningUp, mTextViewDashBoard, mTextViewImportContact, mTextViewEmailMarketing,
            mTextViewTextMarketing, mTextViewGetHelp, mTextViewBusinessDetails;

    private String TAG = "----- FragmentTutorial ";
    /**
     * Cast in onCreate, so the host must be MainActivity; hideOtherField and print read it and
     * rely on onCreate having run first.
     */
    MainActivity mMainActivity;
    private PreferenceHelper prefs;
    View createview;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMainActivity = (MainActivity) getActivity();
        prefs = new PreferenceHelper(mMainActivity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        createview = inflater.inflate(R.layout.fragment_tutorials, container, false);
        // Runs only when the view is created, not on resume, so the header is set up only once for
        // each view creation.
        hideOtherField();

        mTextViewSigningUp = (TextView) createview.findViewById(R.id.fragment_tutorial_sign_up);
        mTextViewDashBoard = (TextView) createview.findViewById(R.id.fragment_tutorial_dashboard);
        mTextViewImportContact = (TextView) createview.findViewById(R.id.fragment_tutorial_import_contanct);
        mTextViewEmailMarketing = (TextView) createview.findViewById(R.id.fragment_tutorial_email_marketing);
        mTextViewTextMarketing = (TextView) createview.findViewById(R.id.fragment_tutorial_text_marketing);
        mTextViewGetHelp = (TextView) createview.findViewById(R.id.fragment_tutorial_get_help);
        mTextViewBusinessDetails = (TextView) createview.findViewById(R.id.fragment_tutorial_business_deals);

        mTextViewSigningUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openVideoActivity(TagValues.SIGNING_UP_LINK);

            }
        });

        mTextViewDashBoard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openVideoActivity(TagValues.DASHBOARD_LINK);
            }
        });

        mTextViewImportContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openVideoActivity(TagValues.IMPORT_CONTANCT_LINK);
            }
        });

        mTextViewEmailMarketing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openVideoActivity(TagValues.EMAIL_MARKETING_LINK);
            }
        });

        mTextViewTextMarketing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openVideoActivity(TagValues.TEXT_MARKETING_LINK);
            }
        });

        mTextViewGetHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The help entry opens HELP_AND_SETTINGS_LINK.
                openVideoActivity(TagValues.HELP_AND_SETTINGS_LINK);
            }
        });

        mTextViewBusinessDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The view with id fragment_tutorial_business_deals opens LEAVE_REVIEW_LINK.
                openVideoActivity(TagValues.LEAVE_REVIEW_LINK);
            }
        });


        return createview;
    }

    /**
     * The link travels under the extra key "Url", which TutorialVideoViewActivity reads by the
     * same literal, so renaming one side means renaming the other; startActivity here needs the
     * fragment to be attached.
     */
    private void openVideoActivity(String videoUrl) {
        Intent intent = new Intent(mMainActivity, TutorialVideoViewActivity.class);
        intent.putExtra("Url", videoUrl);
        startActivity(intent);
    }

    /**
     * Sets the title from a string resource, shows the header and the drawer icon, and hides the
     * search bar, the back icon and the other action icons, because these views are shared with
     * other screens.
     */
    public void hideOtherField() {

        mMainActivity.mRelativeLayoutSearch.setVisibility(View.GONE);

        mMainActivity.mTextViewTitle.setText(R.string.video_tutorial_how);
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
     * Adds this class's tag in front of the text and hands it to MainActivity.print.
     */
    public void print(String text) {
        mMainActivity.print(TAG + text);
    }

}
