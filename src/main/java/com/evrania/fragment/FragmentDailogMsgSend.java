/*
 * Works in three steps: init stores the activity, onCreate builds prefs from it, and onCreateView
 * reads the numbers and wires the two buttons. The send button runs a ThreadAsyncTask whose
 * callback is listener. On success, listener updates MainActivity's counts, shows a toast, closes
 * the sheet and clicks the activity's cancel view; on failure it shows the server's error. Before
 * sending, only the locally stored remaining count is checked, and texts the server could not send
 * come back as current_send_fail.
 */
package com.evrania.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evrania.MainActivity;
import com.evrania.R;
import com.evrania.helper.CustomeDialog;
import com.evrania.helper.PreferenceHelper;
import com.evrania.helper.TagValues;
import com.evrania.helper.ThreadAsyncTask;
import com.evrania.helper.UpdateDescription;
import com.evrania.vo.MsgDataNew;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

/**
 * The in-app text message to the chosen clients: a bottom sheet showing the numbers (argument
 * "numbers", comma-joined) and their count, with a message box. Send checks the message, the
 * network and the remaining texts, then posts the text to SEND_MSG_URL; the server sends and
 * counts the texts, and the counts it returns go to MainActivity.
 */
public class FragmentDailogMsgSend extends BottomSheetDialogFragment {

    private MainActivity mMainActivity;
    PreferenceHelper prefs;
    BottomSheetDialog mBottomSheetDialogMain;
    EditText mEditTextMessage;
    /**
     * Stays empty when the argument is missing; "".split(",") gives one blank piece, so the count
     * shown is 0.
     */
    String strNumbers = "";

    /**
     * Gets the parsed reply; a null result is shown as "data not found" and nothing else changes.
     */
    private ThreadAsyncTask.OnTaskCompleted listener = new ThreadAsyncTask.OnTaskCompleted() {
        @Override
        public void onTaskCompleted(String task, Object resultSet) {
            if (resultSet == null) {
                CustomeDialog.dispDialog(mMainActivity, getResources().getString(R.string.data_not_found));
                return;
            }
            MsgDataNew mMsgDataNew = (MsgDataNew) resultSet;
            // Only a success of "1", in any case, counts as sent; any other value, including null,
            // goes to the error branch.
            if ("1".equalsIgnoreCase(mMsgDataNew.getSuccess())) {
                // Unreadable counts become 0 through toInt, so the update still happens.
                mMainActivity.setLatestSmsCounts(toInt(mMsgDataNew.getTotalSMSOnMonth()), toInt(mMsgDataNew.getTotal_purchased_sms()),
                        toInt(mMsgDataNew.getTotal_send_sms_month()), toInt(mMsgDataNew.getTotal_purchased_sms_send()));

                // Success "3" and fail "2" give "3 text message(s) sent. 2 not sent: no text
                // messages left."
                String strMsg = toInt(mMsgDataNew.getCurrent_send_success()) + " text message(s) sent.";
                if (toInt(mMsgDataNew.getCurrent_send_fail()) > 0) {
                    strMsg += " " + mMsgDataNew.getCurrent_send_fail() + " not sent: no text messages left.";
                }
                Toast.makeText(mMainActivity, strMsg, Toast.LENGTH_SHORT).show();

                // The sheet closes first; the activity's cancel view is then clicked, running its
                // click handler as if it were tapped.
                dismiss();
                mMainActivity.mTextViewCancel.performClick();
            } else {
                String strMsg = "Message sent fail.";
                // Falls back to the generic text when the error object or its message is missing
                // or empty.
                if (mMsgDataNew.geterror() != null && mMsgDataNew.geterror().getMessage() != null
                        && !mMsgDataNew.geterror().getMessage().equalsIgnoreCase("")) {
                    strMsg = mMsgDataNew.geterror().getMessage();
                }
                CustomeDialog.dispDialog(mMainActivity, strMsg);
            }
        }
    };

    /**
     * Must be called before the fragment is created, because onCreate builds prefs from
     * mMainActivity. The listener is unused.
     */
    public void init(MainActivity mainActivity, UpdateDescription mListener) {
        mMainActivity = mainActivity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = new PreferenceHelper(mMainActivity);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Kept in a field so onShow and the back image can reach the dialog.
        mBottomSheetDialogMain = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        // Closed only through the back image, or by dismiss after a successful send.
        mBottomSheetDialogMain.setCancelable(false);
        mBottomSheetDialogMain.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // The Material sheet container; forcing it to expanded shows the whole form at
                // once, not just the peek height.
                FrameLayout bottomSheet = (FrameLayout) mBottomSheetDialogMain.findViewById(R.id.design_bottom_sheet);
                BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });
        return mBottomSheetDialogMain;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View createview = inflater.inflate(R.layout.fragment_send_msg, container, false);

        Bundle bundle = getArguments();
        if (bundle != null && bundle.getString("numbers") != null) {
            strNumbers = bundle.getString("numbers");
        }

        ImageView mImageViewBack = (ImageView) createview.findViewById(R.id.fragment_send_msg_img_back);
        TextView mTextViewSend = (TextView) createview.findViewById(R.id.fragment_send_msg_txt_send);
        TextView mTextViewNumbers = (TextView) createview.findViewById(R.id.fragment_send_msg_txt_numbers);
        TextView mTextViewCount = (TextView) createview.findViewById(R.id.fragment_send_msg_txt_count);
        mEditTextMessage = (EditText) createview.findViewById(R.id.fragment_send_msg_edt_message);

        int totalCount = 0;
        // Counts only non-blank entries: "1, 2,,3" splits into four pieces, one of them blank,
        // giving 3.
        for (String strNumber : strNumbers.split(",")) {
            if (!strNumber.trim().equalsIgnoreCase("")) {
                totalCount++;
            }
        }
        // Only the display gets the extra spaces; the raw comma-joined string is what is sent.
        mTextViewNumbers.setText(strNumbers.replace(",", ", "));
        mTextViewCount.setText("Total Recipients : " + totalCount);

        mImageViewBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mMainActivity.hideKeyboard(mEditTextMessage);
                // cancel still works under setCancelable(false), which blocks only back and
                // outside touches.
                mBottomSheetDialogMain.cancel();
            }
        });

        mTextViewSend.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed, so a whitespace-only message counts as empty.
                String strMessage = mEditTextMessage.getText().toString().trim();

                // The first failed check shows its dialog and nothing is sent.
                if (strMessage.equalsIgnoreCase("")) {
                    CustomeDialog.dispDialog(mMainActivity, getString(R.string.str_validation_message));
                } else if (!mMainActivity.isInternetOncheck()) {
                    CustomeDialog.dispDialog(mMainActivity, getString(R.string.internet_not_available));
                } else if (prefs.getSmsRemainCount() <= 0) {
                    CustomeDialog.dispDialog(mMainActivity, "No text messages left. Please buy more text messages.");
                } else {
                    mMainActivity.hideKeyboard(mEditTextMessage);

                    List<NameValuePair> mListNameValuePairs = new ArrayList<>();
                    // All recipients go in one request, as the same comma-joined string.
                    mListNameValuePairs.add(new BasicNameValuePair("numbers", strNumbers));
                    mListNameValuePairs.add(new BasicNameValuePair("message", strMessage));
                    mListNameValuePairs.add(new BasicNameValuePair("key", prefs.getKey()));
                    mListNameValuePairs.add(new BasicNameValuePair("app", "salonclientdata"));

                    // Runs the request asynchronously and parses the reply into a new MsgDataNew;
                    // the result arrives in listener.
                    new ThreadAsyncTask(listener, mMainActivity, new MsgDataNew(), "", TagValues.SEND_MSG_URL,
                            mListNameValuePairs, true, "").execute("");
                }
            }
        });

        return createview;
    }

    /** A count from the reply; "" or anything unreadable counts as 0. */
    private static int toInt(String value) {
        try {
            // Catches the NullPointerException of a null value as well as bad numbers: " 7 " gives
            // 7, while "7a" or null gives 0.
            return Integer.parseInt(value.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
