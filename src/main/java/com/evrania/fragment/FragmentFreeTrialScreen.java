/*
 * Shows the free-trial plan details screen. It inflates the layout, sets up MainActivity's shared
 * header and looks up the plan name, details, free-trial description and purchase text views.
 */
package com.evrania.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.evrania.MainActivity;
import com.evrania.R;

public class FragmentFreeTrialScreen extends Fragment {

    private MainActivity mMainActivity;
    private View createview;
    private BillingProcessor billingProcessor;
    private TextView mTvPlanName, mTvPlanDetails, mTvPlanFreeTrialDes, mTvPurchase;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast assumes the host is MainActivity, whose header fields hideOtherField changes.
        mMainActivity = (MainActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        createview = inflater.inflate(R.layout.fragment_free_trial, container, false);
        // Runs before the view lookups, since it touches only MainActivity's header and not this
        // layout.
        hideOtherField();

        mTvPlanName = (TextView) createview.findViewById(R.id.fragment_free_trial_tv_plan_name);
        mTvPlanDetails = (TextView) createview.findViewById(R.id.fragment_free_trial_tv_plan_details);
        mTvPlanFreeTrialDes = (TextView) createview.findViewById(R.id.fragment_free_trial_tv_plan_free_trial_details);
        mTvPurchase = (TextView) createview.findViewById(R.id.fragment_free_trial_tv_purchase);

        mTvPurchase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        return createview;
    }

    /**
     * Hide visibility for other View
     */
    public void hideOtherField() {
        // This screen shows the back button and hides the drawer icon, the reverse of the
        // delete-notes screen. Search, detail, calendar, birthday filter, more and save are
        // hidden.
        mMainActivity.mRelativeLayoutSearch.setVisibility(View.GONE);
        mMainActivity.mTextViewTitle.setText(R.string.str_header_free_trial_plan_details);
        mMainActivity.mRelativeLayoutHeader.setVisibility(View.VISIBLE);
        mMainActivity.mImageViewDrawer.setVisibility(View.GONE);
        mMainActivity.mImageViewDetail.setVisibility(View.GONE);
        mMainActivity.mImageViewCalender.setVisibility(View.GONE);
        mMainActivity.mImageViewBdayFilter.setVisibility(View.GONE);
        mMainActivity.mImageViewMore.setVisibility(View.GONE);
        mMainActivity.mTextViewActionBarSave.setVisibility(View.GONE);
        mMainActivity.mImageViewBackMain.setVisibility(View.VISIBLE);
    }
}
