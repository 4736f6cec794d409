/*
 * Shows a profile screen whose name, email, image and message come from a GET_PETER_DETAILS web
 * request, with a button that moves on to payment details. onCreate keeps the hosting
 * MainActivity. onCreateView uses it to hide the activity's bars, check connectivity and start the
 * request through GetWebData. The result arrives later in the listener field, which writes into
 * the views bound in onCreateView.
 */
package com.evrania.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evrania.MainActivity;
import com.evrania.R;
import com.evrania.helper.CustomeDialog;
import com.evrania.helper.TagValues;
import com.evrania.helper.ThreadAsyncTask;
import com.evrania.vo.PeterDetails;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

public class FragmentFreeUserInforScreen extends Fragment {

    private View createview;

    private MainActivity mMainActivity;

    private TextView mTvNext;

    private TextView mTvEmail;

    private PeterDetails mPeterDetails;

    private TextView mTvMessage;

    private CircleImageView mCivPic;

    private TextView mTvName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast assumes the host is MainActivity. Every later step reads this field: hiding its
        // bars, the network check, fragment switches and the Picasso context. onCreate runs before
        // onCreateView, so it is already set there.
        mMainActivity = (MainActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        createview = inflater.inflate(R.layout.fragment_free_user_info, container, false);
        // Runs before the views are looked up because it only touches MainActivity's own widgets,
        // hiding search, header and every action-bar icon.
        hideOtherField();
        mTvNext = (TextView) createview.findViewById(R.id.fragment_free_user_info_tv_next);
        mTvMessage = (TextView) createview.findViewById(R.id.fragment_free_user_info_tv_des);
        mTvEmail = (TextView) createview.findViewById(R.id.fragment_free_user_info_tv_email);
        mCivPic = (CircleImageView) createview.findViewById(R.id.fragment_free_user_info_pic);
        mTvName = (TextView) createview.findViewById(R.id.fragment_free_user_info_tv_name);

        ArrayList<NameValuePair> nvp = new ArrayList<NameValuePair>();

        // The empty PeterDetails is handed to the task as the object to fill, and the listener
        // later replaces this field with the returned response. With no connection only a snackbar
        // appears and the views keep their layout defaults.
        mPeterDetails = new PeterDetails();
        if (mMainActivity.isInternetOncheck()) {
            GetWebData(TagValues.GET_PETER_DETAILS, "", nvp, mPeterDetails, true);
        } else {
            CustomeDialog.Snakbar(mMainActivity, getResources().getString(R.string.internet_not_available));
        }

        mTvNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMainActivity.removeAllFragmentFromBack();
                FragmentPaymentDetail mFragmentPaymentDetail = new FragmentPaymentDetail();
                mMainActivity.replaceFragment(mFragmentPaymentDetail, false, false, null);
            }
        });

        mTvEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The recipient is the trimmed text on screen. That is the fetched email once the
                // listener has set it, or the layout's default text before then.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                        "mailto", mTvEmail.getText().toString().trim(), null));
                startActivity(Intent.createChooser(emailIntent, "Send Email..."));
            }
        });


        return createview;
    }

    /**
     * Updates the views only when the tag is GET_PETER_DETAILS, the response is non-null and its
     * success field equals "1" ignoring case. Any other outcome leaves the screen unchanged.
     */
    private ThreadAsyncTask.OnTaskCompleted listener = new ThreadAsyncTask.OnTaskCompleted() {
        @Override
        public void onTaskCompleted(String tag, Object response) {
            // The task can finish after the fragment is detached, and getResources() below would
            // then throw, so the callback returns early.
            if (!isAdded()) return;
            if (response != null) {
                if (tag.equalsIgnoreCase(TagValues.GET_PETER_DETAILS)) {
                    mPeterDetails = (PeterDetails) response;
                    if (mPeterDetails != null) {
                        if (mPeterDetails.getSuccess().equalsIgnoreCase("1")) {

                            // Each field is written only when it is non-null, not empty and not
                            // the text "null" in any case, so a missing value keeps the layout
                            // default.
                            if (mPeterDetails.getEmail() != null && !mPeterDetails.getEmail().equalsIgnoreCase("null") && !mPeterDetails.getEmail().equalsIgnoreCase("")) {
                                mTvEmail.setText(mPeterDetails.getEmail());
                            }

                            if (mPeterDetails.getName() != null && !mPeterDetails.getName().equalsIgnoreCase("null") && !mPeterDetails.getName().equalsIgnoreCase("")) {
                                mTvName.setText(mPeterDetails.getName());
                            }

                            if (mPeterDetails.getMessage() != null && !mPeterDetails.getMessage().equalsIgnoreCase("null") && !mPeterDetails.getMessage().equalsIgnoreCase("")) {
                                String bulelineText = "Hello User,";
                                String str = "Hello User,\n\n" + mPeterDetails.getMessage();
                                Spannable spannableText = new SpannableStringBuilder(str);
                                // The greeting sits at index 0, so the span covers characters 0 to
                                // 11, exactly "Hello User,", colouring it white. The fetched
                                // message after the blank line keeps the view's colour.
                                spannableText.setSpan(new ForegroundColorSpan(Color.WHITE), str.indexOf(bulelineText), str.indexOf(bulelineText) + bulelineText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                mTvMessage.setText(spannableText);
                            }

                            // person1 shows while loading and on failure. Images larger than
                            // integer_480 on a side are shrunk to fit that square with their
                            // aspect ratio kept; smaller ones are left as they are.
                            if (mPeterDetails.getImage() != null && !mPeterDetails.getImage().equalsIgnoreCase("null") && !mPeterDetails.getImage().equalsIgnoreCase(""))
                                Picasso.with(mMainActivity).load(mPeterDetails.getImage()).error(R.drawable.person1).resize(getResources().getInteger(R.integer.integer_480), getResources().getInteger(R.integer.integer_480)).onlyScaleDown().centerInside().placeholder(R.drawable.person1).into(mCivPic);

                        }
                    }
                }
            }
        }
    };


    public void hideOtherField() {
        mMainActivity.mRelativeLayoutSearch.setVisibility(View.GONE);
        mMainActivity.mRelativeLayoutHeader.setVisibility(View.GONE);
        mMainActivity.mImageViewDrawer.setVisibility(View.GONE);
        mMainActivity.mImageViewDetail.setVisibility(View.GONE);
        mMainActivity.mImageViewCalender.setVisibility(View.GONE);
        mMainActivity.mImageViewBdayFilter.setVisibility(View.GONE);
        mMainActivity.mImageViewMore.setVisibility(View.GONE);
        mMainActivity.mTextViewActionBarSave.setVisibility(View.GONE);
        mMainActivity.mImageViewBackMain.setVisibility(View.GONE);
    }


    /**
     * url is also the tag the listener matches on, and response is the object the task fills. A
     * NullPointerException while starting the task is caught and ignored.
     */
    public void GetWebData(String url, String json, List<NameValuePair> pairs, Object response, boolean isShowProgress) {
        try {
            new ThreadAsyncTask(listener, mMainActivity, response, json, url, pairs, isShowProgress, "").execute("");
        } catch (NullPointerException e) {
        }
    }
}
