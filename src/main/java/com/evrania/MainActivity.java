package com.evrania;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The app's one activity after the splash: the header that the fragments show and hide, and the
 * container that holds the fragment in front.
 */
public class MainActivity extends AppCompatActivity {

    public RelativeLayout mRelativeLayoutHeader, mRelativeLayoutSearch;
    public ImageView mImageViewDrawer, mImageViewBackMain, mImageViewDetail, mImageViewCalender, mImageViewBdayFilter,
            mImageViewMore, mImageViewSave;
    public TextView mTextViewTitle, mTextViewCancel, mTextViewActionBarSave;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mRelativeLayoutHeader = findViewById(R.id.activity_main_rl_header);
        mRelativeLayoutSearch = findViewById(R.id.activity_main_rl_search);
        mImageViewDrawer = findViewById(R.id.activity_main_img_drawer);
        mImageViewBackMain = findViewById(R.id.activity_main_img_back);
        mImageViewDetail = findViewById(R.id.activity_main_img_detail);
        mImageViewCalender = findViewById(R.id.activity_main_img_calender);
        mImageViewBdayFilter = findViewById(R.id.activity_main_img_bday_filter);
        mImageViewMore = findViewById(R.id.activity_main_img_more);
        mImageViewSave = findViewById(R.id.activity_main_img_save);
        mTextViewTitle = findViewById(R.id.activity_main_txt_title);
        mTextViewCancel = findViewById(R.id.activity_main_txt_cancel);
        mTextViewActionBarSave = findViewById(R.id.activity_main_txt_save);
    }
}
