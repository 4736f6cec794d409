package com.evrania.fragment;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.evrania.MainActivity;
import com.evrania.R;
import com.evrania.com.salcon.view.ProgressHUD;
import com.evrania.helper.PreferenceHelper;
import com.evrania.helper.TagValues;
import com.evrania.vo.PlanDetail;

@SuppressLint("SetJavaScriptEnabled")
public class FragmentPropayWebview extends Fragment implements View.OnKeyListener {
    private MainActivity mMainActivity;
    PreferenceHelper prefs;
    private PlanDetail mPlanDetail;


    View createview;
    private WebView webView;

    private String strUrl = "";

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMainActivity = (MainActivity) getActivity();

        prefs = new PreferenceHelper(mMainActivity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        createview = inflater.inflate(R.layout.fragment_transaction_webview, container, false);
        // The constant is the default. A "url" key in the arguments overrides it, which is how the
        // transaction screen passes a promotion's URL.
        strUrl=TagValues.PaymentUrl;
        Bundle _bundel =getArguments();
        if(_bundel!=null && _bundel.containsKey("url")) {
            strUrl = _bundel.getString("url");
        }
        System.out.println("-----url "+strUrl);
        webView = (WebView) createview.findViewById(R.id.webView1);
        if (!strUrl.contains("http")){
           strUrl="https://"+strUrl;
        }
        startWebView(strUrl);

        return createview;
    }


    @SuppressWarnings("deprecation")
    private void startWebView(String url) {
        // Returning true after loadUrl keeps every followed link inside this WebView rather than
        // handing it to another app.
        webView.setWebViewClient(new WebViewClient() {
            ProgressHUD mProgressHUD;

            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            public void onLoadResource(WebView view, String url) {
                // The dialog is created only when none is held, so the many resource loads of one
                // page share a single dialog. Cancelling dismisses it but keeps the reference, so
                // no new one appears until onPageFinished clears it.
                if (mProgressHUD == null) {
                    mProgressHUD = ProgressHUD.showDialog(mMainActivity, true, true, new DialogInterface.OnCancelListener() {
                        public void onCancel(DialogInterface dialog) {
                            if (mProgressHUD != null) {
                                mProgressHUD.dismiss();                            }
                        }
                    });
                }
            }

            public void onPageFinished(WebView view, String url) {
                try {
                    // Nulling the field lets the next page's first resource load show a fresh
                    // dialog.
                    if (mProgressHUD != null) {
                        mProgressHUD.dismiss();
                        mProgressHUD = null;
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }

        });
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(url);

        // The root view must be focusable and focused to receive key events. The listener is set
        // on both views so Back reaches onKey whichever one has focus.
        createview.setFocusableInTouchMode(true);
        createview.requestFocus();
        webView.setOnKeyListener(this);
        createview.setOnKeyListener(this);
    }



    @Override
    public void onResume(){
        super.onResume();
        mMainActivity.mRelativeLayoutSearch.setVisibility(View.GONE);
        mMainActivity.mTextViewTitle.setText(R.string.propay);
        mMainActivity.mRelativeLayoutHeader.setVisibility(View.VISIBLE);
        mMainActivity.mImageViewBackMain.setVisibility(View.VISIBLE);
        mMainActivity.mImageViewDrawer.setVisibility(View.GONE);
        mMainActivity.mImageViewDetail.setVisibility(View.GONE);
        mMainActivity.mImageViewCalender.setVisibility(View.GONE);
        mMainActivity.mImageViewBdayFilter.setVisibility(View.GONE);
        mMainActivity.mTextViewActionBarSave.setVisibility(View.GONE);
                mMainActivity.mImageViewMore.setVisibility(View.GONE);
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Returning false when there is no history lets Back fall through to the normal fragment
        // handling. A press sends a key-down and a key-up: only the key-up goes back a page.
        if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && webView.canGoBack()) {
            webView.goBack();
            return true;
        }

        return false;
    }



}
