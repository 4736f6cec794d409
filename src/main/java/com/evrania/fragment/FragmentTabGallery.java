/*
 * Shows an Images tab and a Videos tab over a ViewPager, each page a FragmentMediaGallery built
 * with true for images and false for videos. onCreateView adds the two tabs and shows a progress
 * dialog. It then posts a runnable that sets the pager adapter 500 ms later, which in turn posts a
 * second runnable that dismisses the dialog another 500 ms on; onDestroyView cancels both posts.
 * Tab taps move the pager and pager swipes select the tab. The activity's search view slides the
 * tab strip out when search opens and back when it closes, and a two-step showcase tour runs once,
 * gated by a preference flag.
 */
package com.evrania.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.evrania.MainActivity;
import com.evrania.R;
import com.evrania.com.salcon.view.ProgressHUD;
import com.evrania.helper.PreferenceHelper;
import com.evrania.helper.TagValues;
import com.google.android.material.tabs.TabLayout;
import com.miguelcatalan.materialsearchview.MaterialSearchView;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;
import uk.co.deanwild.materialshowcaseview.ShowcaseConfig;

public class FragmentTabGallery extends Fragment {

    private View rootView;
    /**
     * Cast from getActivity in onCreate, so the host must be MainActivity or the cast throws
     * ClassCastException; onCreateView, onResume and every listener here read its shared header
     * views through this field.
     */
    MainActivity mMainActivity;
    PreferenceHelper prefs;
    /**
     * Shown while the pager is being built; closed by the second posted runnable, by its own
     * cancel listener or by onDestroyView, whichever comes first.
     */
    ProgressHUD mProgressHUD;
    /**
     * Created on the main thread in onCreateView, so both delayed runnables run there and can
     * touch views; keeping one instance lets onDestroyView drop every pending post with a single
     * call.
     */
    Handler handler;

    boolean isRefresh=false;

    private TabLayout tabLayout;
    private ViewPager viewPager;

    /**
     * Reassigned by the adapter's getItem each time it creates a page, so these point at the most
     * recently created Images and Videos instances.
     */
    FragmentMediaGallery fragmentTabImages;
    FragmentMediaGallery fragmentTabVideos;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMainActivity = (MainActivity) getActivity();
        prefs = new PreferenceHelper(mMainActivity);

    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_tab_viewpager, container, false);

        tabLayout = rootView.findViewById(R.id.tabLayout);
        viewPager =  rootView.findViewById(R.id.pager);

        tabLayout.addTab(tabLayout.newTab().setText("Images"));
        tabLayout.addTab(tabLayout.newTab().setText("Videos"));

        // Opens a new dialog only if none is showing, so another onCreateView does not stack a
        // second dialog over the first.
        if (mProgressHUD == null || !mProgressHUD.isShowing()) {
            mProgressHUD = ProgressHUD.showDialog(mMainActivity, true, false, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (mProgressHUD != null) {
                        mProgressHUD.dismiss();
                    }
                }
            });
        }


        // set up the pager after a short delay, then dismiss the progress dialog
        handler = new Handler();
        // Until this runs the pager has no adapter and shows no pages; the tab listeners attached
        // further down are already in place by then.
        Runnable r = new Runnable() {
            public void run() {

                // The adapter uses the child fragment manager, so the page fragments belong to
                // this fragment and are saved and restored with its pager.
                ViewPagerAdapter adapter = new ViewPagerAdapter
                        (getChildFragmentManager(), tabLayout.getTabCount());
                viewPager.setAdapter(adapter);

                Runnable r = new Runnable() {
                    public void run() {
                        if (mProgressHUD != null) {
                            mProgressHUD.dismiss();
                        }
                    }
                };
                // Counted from when the adapter is set, so the dialog closes about 1000 ms after
                // onCreateView.
                handler.postDelayed(r, 500);

            }
        };
        handler.postDelayed(r, 500);


        // Closes any search left open by the previous screen and hides the drawer icon, so the tab
        // strip starts visible.
        if(isAdded()){
            if(mMainActivity.searchView.isSearchOpen()){
                mMainActivity.mImageViewDrawer.setVisibility(View.GONE);
                mMainActivity.searchView.closeSearch();
            }
        }

        // Both callbacks act on this fragment's own tabLayout and on the activity's drawer icon.
        mMainActivity.searchView.setOnSearchViewListener(new MaterialSearchView.SearchViewListener() {
            @Override
            public void onSearchViewShown() {

                mMainActivity.mImageViewDrawer.setVisibility(View.GONE);

                // The later translationY call sets the end value to minus the strip's height, so
                // it slides up by its full height while fading out; GONE is set only when the
                // animation ends, so the pager takes the freed space after the strip has left.
                tabLayout.animate()
                        .translationYBy(0)
                        .translationY(-tabLayout.getHeight())
                        .alpha(0.0f)
                        .setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime))
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                tabLayout.setVisibility(View.GONE);
                            }
                        });

            }

            @Override
            public void onSearchViewClosed() {
                mMainActivity.mImageViewDrawer.setVisibility(View.VISIBLE);

                // getResources throws IllegalStateException when the fragment is not attached, so
                // the slide-in is skipped if search closes after this fragment has left; the
                // drawer icon above is still restored.
                if (isAdded()) {
                    // Slides from minus the height back to 0 and fades in; VISIBLE is set at
                    // animation start, so the strip can be seen while it moves.
                    tabLayout.animate()
                            .translationYBy(-tabLayout.getHeight())
                            .translationY(0)
                            .alpha(1.0f)
                            .setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime))
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationStart(Animator animation) {
                                    super.onAnimationStart(animation);
                                    tabLayout.setVisibility(View.VISIBLE);
                                }
                            });
                }

            }
        });

        // Swiping the pager selects the matching tab, and onTabSelected below moves the pager when
        // a tab is tapped. For example, a swipe to page 1 selects "Videos", and tapping "Images"
        // sets the pager back to 0.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // The flag is cleared before the tour starts, so later views skip it even if the user
        // leaves partway through.
        if(prefs.getIsShowCaseMedia()){
            prefs.setIsShowCaseMedia(false);
            ShowcaseViewDailog();
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The pager setup and the dialog's dismiss posted above are dropped with the view.
        handler.removeCallbacksAndMessages(null);
        if (mProgressHUD != null) {
            mProgressHUD.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Run on every resume because other screens change the same shared header views; this sets
        // the title, shows the header and the drawer icon, and hides the search bar and the other
        // action icons.
        mMainActivity.mTextViewTitle.setText("Media Gallery");
        mMainActivity.mRelativeLayoutHeader.setVisibility(View.VISIBLE);
        mMainActivity.mRelativeLayoutSearch.setVisibility(View.GONE);
        mMainActivity.mImageViewMore.setVisibility(View.GONE);
        mMainActivity.mImageViewDrawer.setVisibility(View.VISIBLE);

        mMainActivity.mImageViewBackMain.setVisibility(View.GONE);
        mMainActivity.mImageViewDetail.setVisibility(View.GONE);
        mMainActivity.mImageViewCalender.setVisibility(View.GONE);
        mMainActivity.mImageViewBdayFilter.setVisibility(View.GONE);
        mMainActivity.mTextViewActionBarSave.setVisibility(View.GONE);

        mMainActivity.mImageViewMore.setVisibility(View.GONE);
    }

    /**
     * Both items target the whole tab strip with a rectangle highlight, and each appears after the
     * 350 ms delay from the config. The first item's dismiss text is "tap to continue" and the
     * second's is "tap to close", and a touch dismisses each one.
     */
    public void ShowcaseViewDailog(){

        ShowcaseConfig config = new ShowcaseConfig();
        config.setDelay(350);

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

        // Images tab
        sequence.addSequenceItem(new MaterialShowcaseView.Builder(mMainActivity)
                .setTarget(tabLayout)
                .setDismissText(getString(R.string.txt_tap_to_continue))
                .setDismissOnTouch(true)
                .setContentText(getString(R.string.txt_info_images_gallery))
                .withRectangleShape()
                .build());

        // Videos tab
        sequence.addSequenceItem(new MaterialShowcaseView.Builder(mMainActivity)
                .setTarget(tabLayout)
                .setDismissText(getString(R.string.txt_tap_to_close))
                .setDismissOnTouch(true)
                .setContentText(getString(R.string.txt_info_videos_gallery))
                .withRectangleShape()
                .build());

        sequence.start();
    }

    /**
     * The page count comes from the tab count passed in, which is 2 here, so every tab maps to
     * exactly one page.
     */
    public class ViewPagerAdapter extends FragmentStatePagerAdapter {
        int  tabCount;


        public ViewPagerAdapter(FragmentManager fm, int tabCount) {
            super(fm);
            this.tabCount=tabCount;
        }


        @Override
        public Fragment getItem(int position) {

            // Position 0 builds the image gallery and position 1 the video gallery; any other
            // position returns null, so adding a tab also needs a new case here.
            switch (position) {

                case 0:

                    fragmentTabImages = FragmentMediaGallery.newInstance(true);
                    return fragmentTabImages;

                case 1:

                    fragmentTabVideos = FragmentMediaGallery.newInstance(false);
                    return fragmentTabVideos;

            }
            return null;
        }

        @Override
        public int getCount() {
            return tabCount;
        }

    }
}
