/*
 * Asks for an account email and checks that it is non-empty and passes MainActivity's email check.
 * When a connection is available, it posts the email to the forgot-password URL with a fixed app
 * name. The email travels as a JSON string in the related-tag argument, and the pair list stays
 * empty. The listener shows the server's message; on success code "1" it clears the back stack and
 * opens the login screen, and otherwise it shows the server's error message or a default.
 */
package com.evrania.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.evrania.MainActivity;
import com.evrania.R;
import com.evrania.helper.CustomeDialog;
import com.evrania.helper.PostParseGet;
import com.evrania.helper.PreferenceHelper;
import com.evrania.helper.TagValues;
import com.evrania.helper.ThreadAsyncTask;
import com.evrania.vo.ForgotPass;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentForgotPass extends Fragment {
    private MainActivity mMainActivity;
    private EditText mEditTextUserName;
    private Button mButtonGetPass;
    private PreferenceHelper prefs;
    View createview;
    /**
     * Empty result object given to the task, then reassigned to the parsed response in the
     * listener.
     */
    private ForgotPass mForgotPass;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMainActivity = (MainActivity) getActivity();
        prefs = new PreferenceHelper(mMainActivity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        createview = inflater.inflate(R.layout.fragment_forgot_pass, container, false);
        // Header set for this screen: search, back, drawer, detail and calendar are hidden, and
        // the title is set in onResume.
        mMainActivity.mRelativeLayoutSearch.setVisibility(View.GONE);
        mMainActivity.mRelativeLayoutHeader.setVisibility(View.VISIBLE);
        mMainActivity.mImageViewBackMain.setVisibility(View.GONE);
        mMainActivity.mImageViewDrawer.setVisibility(View.GONE);
        mMainActivity.mImageViewDetail.setVisibility(View.GONE);
        mMainActivity.mImageViewCalender.setVisibility(View.GONE);

        mEditTextUserName = (EditText) createview.findViewById(R.id.fragment_forgot_pass_username);

        mButtonGetPass = (Button) createview.findViewById(R.id.fragment_forgot_pass_btn_getpass);

        mButtonGetPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order, empty first and then format, so each case gets its own
                // message.
                if (mEditTextUserName.getText().toString().equalsIgnoreCase("")) {
                    CustomeDialog.dispDialog(mMainActivity,"Please enter Email-id");
                } else if (!mMainActivity.isEmailValid(mEditTextUserName.getText().toString())) {
                    CustomeDialog.dispDialog(mMainActivity,"Please enter valid Email-id");
                } else {
                    List<NameValuePair> mPostMethodForListView = new ArrayList<NameValuePair>();
                    // The body holds app and email; if put throws, the trace is printed and
                    // whatever was added is still sent.
                    JSONObject emailobj = new JSONObject();
                    try {
                        emailobj.put("app", "salonclientdata");
                        emailobj.put("email", mEditTextUserName.getText().toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // When offline, nothing is sent and the internet-not-available snackbar is
                    // shown.
                    if (PostParseGet.isInternetOncheck(mMainActivity)) {
                        mForgotPass = new ForgotPass();
                        GetWebData(TagValues.FORGOT_PASS_URL, emailobj.toString(), mPostMethodForListView, mForgotPass, true);
                    } else {
                        CustomeDialog.Snakbar(mMainActivity,getResources().getString(R.string.internet_not_available));
                    }
                }
            }
        });
        return createview;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Setting the title here reapplies it each time this screen resumes.
        mMainActivity.mTextViewTitle.setText(R.string.forgot_password_title);
    }


    /**
     * handle forgot password response
     */
    private ThreadAsyncTask.OnTaskCompleted listener = new ThreadAsyncTask.OnTaskCompleted() {
        @Override
        public void onTaskCompleted(final String strFROM, final Object response) {
            if (response != null) {
                mForgotPass = (ForgotPass) response;
                if (mForgotPass != null) {
                    // Only a success value of "1", compared ignoring case, counts as success.
                    if (mForgotPass != null && mForgotPass.getSuccess() != null && mForgotPass.getSuccess().equalsIgnoreCase("1")) {

                        String poMessage = "Password Sent to your email address";

                        // A non-empty server message replaces the default text.
                        if (mForgotPass.getMessage() != null && !mForgotPass.getMessage().equalsIgnoreCase("")) {
                            poMessage = mForgotPass.getMessage();
                        }
                        CustomeDialog.SnakbarOk(createview, poMessage);
                        // The back stack is cleared before the login fragment replaces this one,
                        // so back does not return here.
                        mMainActivity.removeAllFragmentFromBack();
                        Fragment sfragment = new FragmentLogin();
                        mMainActivity.replaceFragment(sfragment, false, false, null);

                    } else {
                        String poMessage = "Password Sending fail";
                        // Each level of the error object is null-checked before its message is
                        // used; otherwise the default text stays.
                        if (mForgotPass.getError() != null && mForgotPass.getError().getMessage() != null && !mForgotPass.getError().getMessage().equalsIgnoreCase("")) {
                            poMessage = mForgotPass.getError().getMessage();
                        }
                        CustomeDialog.SnakbarOk(createview, poMessage);
                    }
                } else {
                    CustomeDialog.dispDialog(mMainActivity, getResources().getString(R.string.data_not_found));
                }
            } else {
                CustomeDialog.dispDialog(mMainActivity, getResources().getString(R.string.data_not_found));
            }
        }
    };

    /*
	 * Background Async task to get data from URl
	 */
    public void GetWebData(final String mAppnedURL, final String mRelatedTag, final List<NameValuePair> mPostMethodForListView, final Object response, final boolean isArrayornot) {
        try {
            // Same background request pattern as the delete screen; a NullPointerException here is
            // caught and dropped with no message.
            new ThreadAsyncTask(listener, mMainActivity, response, mRelatedTag, mAppnedURL, mPostMethodForListView, false, "").execute("");
        } catch (final NullPointerException e) {
        }
    }
}
