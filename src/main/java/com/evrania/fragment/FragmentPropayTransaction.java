/*
 * Shows the payment screen: a pay button that opens the web view fragment, and a skip link that
 * goes to the tab pager. When the view is built it may send a promotions request through
 * ThreadAsyncTask. The listener stores the answer on the activity's mPlanDetailTemp, and setValue
 * copies the first promotion's text and URL onto this screen. Without a connection, setValue runs
 * on the promotions the activity already holds, or a snackbar is shown if it holds none. The pay
 * button reads strUrl only when clicked, so a response that arrives after the screen is shown
 * still changes where it leads.
 */
package com.evrania.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evrania.MainActivity;
import com.evrania.R;
import com.evrania.helper.CustomeDialog;
import com.evrania.helper.PostParseGet;
import com.evrania.helper.PreferenceHelper;
import com.evrania.helper.TagValues;
import com.evrania.helper.ThreadAsyncTask;
import com.evrania.vo.PlanDetail;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentPropayTransaction extends Fragment{
	private MainActivity mMainActivity;
	PreferenceHelper prefs;
    private PlanDetail mPlanDetail;

	TextView mButtonGetSkip;
	Button mButtonGetPropay;
	View createview;
	/**
	 * Starts empty and gets TagValues.PaymentUrl in onCreateView. setValue replaces it only when
	 * the first promotion has a non-empty URL.
	 */
	private String strUrl = "";
    TextView mTextViewCode;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mMainActivity = (MainActivity) getActivity();

		prefs = new PreferenceHelper(mMainActivity);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		createview = inflater.inflate(R.layout.fragment_transaction, container, false);
		hideOtherField();

		mButtonGetPropay = (Button) createview.findViewById(R.id.activity_app_detail_btn_propay);
		mButtonGetSkip = (TextView) createview.findViewById(R.id.fragment_app_detail_btn_skip);
		mTextViewCode = (TextView) createview.findViewById(R.id.raw_view_pager_txt_code);


		// A true "IsSkipGone" hides the skip link and shows the drawer icon. A false value or
		// missing arguments do the opposite, so a fresh instance with no bundle shows skip.
		if (getArguments() != null) {
			if (getArguments().getBoolean("IsSkipGone")) {
				mButtonGetSkip.setVisibility(View.GONE);
				mMainActivity.mImageViewDrawer.setVisibility(View.VISIBLE);
			} else {
				mButtonGetSkip.setVisibility(View.VISIBLE);
				mMainActivity.mImageViewDrawer.setVisibility(View.GONE);
			}
		} else {
			mButtonGetSkip.setVisibility(View.VISIBLE);
			mMainActivity.mImageViewDrawer.setVisibility(View.GONE);
		}
		// The default is set before any request, so a click made before the response arrives, or
		// after a failed one, opens the payment URL.
		strUrl=TagValues.PaymentUrl;
		mButtonGetPropay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentPropayWebview _objFragmentPropayWebview = new FragmentPropayWebview();
				Bundle _bundle= new Bundle();
				_bundle.putString("url", strUrl);
				_objFragmentPropayWebview.setArguments(_bundle);
				mMainActivity.replaceFragment(_objFragmentPropayWebview,true, false, null);

			}
		});

		mButtonGetSkip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The back stack is cleared before the tab pager replaces this screen. Unlike the
				// pay button, this replacement passes false as the first flag.
				mMainActivity.removeAllFragmentFromBack();
				FragmentTabViewpager _objfragment = new FragmentTabViewpager();
				mMainActivity.replaceFragment(_objfragment, false, false, null);

			}
		});

        // The body sent is the JSON object {"app":"salonclientdata"}. The name-value list stays
        // empty, and the catch is only there because put declares JSONException.
        JSONObject requestParams = new JSONObject();
        ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();
        try {
            requestParams.put("app","salonclientdata");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Online, a fresh PlanDetail is handed to the task as the object to fill. Offline, the
        // cached promotions are used only if the list is non-empty; otherwise the user sees the
        // no-internet snackbar.
        if (PostParseGet.isInternetOncheck(mMainActivity)) {
            mPlanDetail = new PlanDetail();
            GetWebData(TagValues.PROMOTION_LIST,requestParams.toString(),nameValuePairs,mPlanDetail,true,"promotions");
        }else{
            if (mMainActivity.mPlanDetailTemp!=null && mMainActivity.mPlanDetailTemp.getpromotions()!=null && mMainActivity.mPlanDetailTemp.getpromotions().size()>0) {
                setValue();
            }else  {
                CustomeDialog.Snakbar(mMainActivity,getResources().getString(R.string.internet_not_available));
            }
        }
		return createview;
	}
	public void hideOtherField() {
		if(mMainActivity.mRelativeLayoutSearch.getVisibility() == View.VISIBLE)
		mMainActivity.mRelativeLayoutSearch.setVisibility(View.GONE);
		mMainActivity.mRelativeLayoutSearch.setVisibility(View.GONE);
		mMainActivity.mTextViewTitle.setText(R.string.propay);
		mMainActivity.mRelativeLayoutHeader.setVisibility(View.VISIBLE);
		mMainActivity.mImageViewBackMain.setVisibility(View.GONE);
		mMainActivity.mImageViewDetail.setVisibility(View.GONE);
		mMainActivity.mImageViewCalender.setVisibility(View.GONE);
		mMainActivity.mImageViewBdayFilter.setVisibility(View.GONE);
		mMainActivity.mTextViewActionBarSave.setVisibility(View.GONE);
		mMainActivity.mImageViewMore.setVisibility(View.GONE);
	}

    /**
     * Builds and starts the async task with this fragment's listener and the given tag. A
     * NullPointerException thrown while building or starting it is swallowed, so no request goes
     * out and the listener never runs.
     */
    public void GetWebData(String url, String parameters, List<NameValuePair> nameValuePairs, java.lang.Object response, boolean isLoader, String _strSelectedOption) {
        try {
            ThreadAsyncTask veAsynTask = new ThreadAsyncTask(listener, mMainActivity, response, parameters, url, nameValuePairs, false, _strSelectedOption);
            veAsynTask.execute("");
        } catch (NullPointerException mException) {
        }
    }

    private ThreadAsyncTask.OnTaskCompleted listener = new ThreadAsyncTask.OnTaskCompleted() {
        @Override
        public void onTaskCompleted(String tag, java.lang.Object response) {
            // A null response shows the data-not-found dialog. A PlanDetail with no promotions, or
            // with a null first promotion, does nothing at all and leaves the cache as it was.
            if (response != null) {
                mPlanDetail = (PlanDetail) response;
                if (mPlanDetail != null) {
                    if ((mPlanDetail != null && mPlanDetail.getpromotions() != null && mPlanDetail.getpromotions().size()>0 &&mPlanDetail.getpromotions().get(0) != null)) {
                        // The list is kept on the activity so that a later offline opening of this
                        // screen can reuse it.
                        mMainActivity.mPlanDetailTemp.setpromotions(mPlanDetail.getpromotions());
                        setValue();
                    }

                } else {
                    CustomeDialog.dispDialog(mMainActivity, getResources().getString(R.string.data_not_found));
                }
            } else {
                CustomeDialog.dispDialog(mMainActivity, getResources().getString(R.string.data_not_found));
            }
        }
    };

    /**
     * Callers make sure the cached promotions list is non-empty before calling. Only index 0 is
     * read, and an empty text or URL leaves the current label or strUrl in place.
     */
    public void setValue()
    {
        if(!mMainActivity.mPlanDetailTemp.getpromotions().get(0).getIntroduction_text().equalsIgnoreCase("")){
            mTextViewCode.setText(mMainActivity.mPlanDetailTemp.getpromotions().get(0).getIntroduction_text());
        }
        if(!mMainActivity.mPlanDetailTemp.getpromotions().get(0).getUrl().equalsIgnoreCase("")){
            strUrl=mMainActivity.mPlanDetailTemp.getpromotions().get(0).getUrl();
            System.out.println("-----final url "+strUrl);
        }
    }
}
