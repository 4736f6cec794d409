/*
 * Shows the client list screen inside MainActivity as two tabs, LAST VISIT and CONTACTS, and can
 * check the user's subscription after a login. onCreateView inflates the layout once and keeps it
 * in rootView. It hooks the search view and the add, edit and delete callbacks into the activity,
 * then after 300 ms builds the pager through setViewPagerData and may ask the server for all
 * clients. Each time the adapter's getItem builds a page it stores that child in
 * fragmentTabClients or fragmentTabContacts, and the tab listener, refreshTabData and onResume
 * later call those children. When the activity comes from the login screen,
 * initializeBillingProcessor starts the billing library, and once billing is ready it requests the
 * profile. The profile listener compares the expiry date with the current date and shows the
 * expiry dialog for a lapsed plan that isCancelled reports as not renewing.
 */
package com.evrania.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.PurchaseState;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.evrania.MainActivity;
import com.evrania.MyApplication;
import com.evrania.R;
import com.evrania.helper.CustomeDialog;
import com.evrania.helper.PostParseGet;
import com.evrania.helper.PreferenceHelper;
import com.evrania.helper.RefreshAllClient;
import com.evrania.helper.RefreshClientStatus;
import com.evrania.helper.TagValues;
import com.evrania.helper.ThreadAsyncTask;
import com.evrania.vo.ProfileDetail;
import com.evrania.vo.SynchData;
import com.google.android.material.tabs.TabLayout;
import com.miguelcatalan.materialsearchview.MaterialSearchView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentTabViewpager extends Fragment {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Set in onCreate by casting the host activity, so this fragment must be attached to a
     * MainActivity. Every later method reads the activity's views and flags through this field.
     */
    MainActivity mMainActivity;

    private View rootView;
    private ProfileDetail mProfileDetail;
    /**
     * print puts TAG in front of each message. strPackageIndex keeps the profile's current package
     * id and stays "" until the server sends a value other than null, "" or "0".
     */
    private String TAG = "----- FragmentTabViewpager ", strPackageIndex = "";
    /**
     * The add, edit and delete callbacks set isRefresh so that the next tab selection reloads that
     * tab once. isFragmentOpen is true from onCreate until onStop. IsDestroy is cleared in
     * onCreateView and set in onStop. isFromPurchaseDialog is set when the user taps OK in the
     * expiry dialog.
     */
    boolean isRefresh = false, isFragmentOpen = false, isFromPurchaseDialog = false, IsDestroy = false;
    private PreferenceHelper prefs;
    /**
     * Both start as null and are replaced each time the adapter's getItem builds a page, so they
     * always point to the newest child instances.
     */
    FragmentTabClients fragmentTabClients;
    FragmentTabContacts fragmentTabContacts;
    /**
     * Created in onCreateView on the main thread. setViewPagerData posts to it, so
     * setViewPagerData must not run before the view has been built.
     */
    Handler handler;
    /**
     * Only the first selection of LAST VISIT uses this counter. It goes from 0 to 1 once and
     * nothing here resets it.
     */
    int TabClickCount = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMainActivity = (MainActivity) getActivity();
        prefs = new PreferenceHelper(mMainActivity);
        isFragmentOpen = true;
        // Creates the ClientAssist folder under the app's external files directory when it is
        // missing. mkdirs also creates any missing parent folders.
        if (!new File(mMainActivity.getExternalFilesDir(null) + "/ClientAssist").exists()) {
            new File(mMainActivity.getExternalFilesDir(null) + "/ClientAssist/").mkdirs();
        }
    }

    /**
     * Receives the viewpager refresh broadcast.
     */
    private BroadcastReceiver RefreshViewpagerReceiver = new BroadcastReceiver() {
        // Registered in onCreateView for the "com.salcon.refresh" action and unregistered in
        // onDestroy. It logs each delivery.
        @Override
        public void onReceive(Context context, Intent intent) {
            print("-----U RefreshViewpagerReceiver");
            Bundle extras = intent.getExtras();
            // A broadcast sent without extras gives a null bundle, so the read is guarded.
            if (extras != null) {
                extras.getInt("result_canceled");
            }
        }
    };

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This callback is registered on every onCreateView call, even when rootView is reused.
        // When the activity reports a finished cloud restore, it shows the backup summary and
        // rebuilds the pager.
        mMainActivity.RefreshAllClient(new RefreshAllClient() {
            @Override
            public void onRefreshAllClient(String strTimeStamp, int totalClients, int totalNotes) {
                SimpleDateFormat dateFormat = new SimpleDateFormat(
                        "dd/MM/yyyy", Locale.getDefault());
                String strlastBackupdate = "";
                // The timestamp is taken as Unix seconds and multiplied by 1000 to get
                // milliseconds, so "1600000000" becomes 1600000000000 ms. A null, "" or "0" value
                // falls back to the current time. A non-numeric value makes parseLong throw
                // NumberFormatException.
                if (strTimeStamp != null && !strTimeStamp.equalsIgnoreCase("") && !strTimeStamp.equalsIgnoreCase("0")) {
                    strlastBackupdate = dateFormat.format(new Date(Long.parseLong(strTimeStamp) * 1000));
                } else {
                    // Turns the current time in milliseconds into a string and back, which gives
                    // the same instant as new Date().
                    String timestamp = "" + new Date().getTime();
                    strlastBackupdate = dateFormat.format(new Date(Long.parseLong(timestamp)));
                }
                print(" RefreshAllClient");
                CustomeDialog.dispBackupDialog(mMainActivity, "Successful cloud backup! \n" + " Last backup was on " + strlastBackupdate + "\n" + totalClients + " clients received from cloud." + "\n" + totalNotes + " notes received from cloud.");
                // Rebuilds the adapter so that the clients received from the cloud show in new
                // child fragments.
                setViewPagerData();
            }
        });
        // Cleared here and set again in onStop, so it is true only while the fragment is stopped.
        IsDestroy = false;
        // rootView survives onDestroyView, so a fragment returning from the back stack gets the
        // same view back and skips this block. As a result, the listeners, the receiver and the
        // billing start below run once per fragment instance.
        if (rootView == null) {
            print("onCreateView create new view ");
            rootView = inflater.inflate(R.layout.fragment_tab_viewpager, container, false);
            // Makes the window resize for the soft keyboard so that list content stays above it.
            mMainActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

            tabLayout = (TabLayout) rootView.findViewById(R.id.tabLayout);
            viewPager = (ViewPager) rootView.findViewById(R.id.pager);

            // The order of these calls sets the positions: 0 is LAST VISIT and 1 is CONTACTS.
            // getItem, refreshTabData, onResume and the tab listener all depend on this order.
            tabLayout.addTab(tabLayout.newTab().setText("LAST VISIT"));
            tabLayout.addTab(tabLayout.newTab().setText("CONTACTS"));
            mMainActivity.mTextViewTitle.setText("My Clients");
            handler = new Handler();
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    setViewPagerData();
                    // The 300 ms delay lets the view attach before the adapter is set. isAdded is
                    // checked because the fragment may have been removed in the meantime. The
                    // server fetch is skipped while the activity is already syncing contacts or
                    // running its sync service.
                    if (isAdded() && !mMainActivity.isSyncAllContacts && !mMainActivity.isSyncServiceRunning) {
                        mMainActivity.CallwebserviceGetAllClient();
                    }
                }
            };
            handler.postDelayed(r, 300);
            // Moves the tab indicator to CONTACTS, which matches setCurrentItem(1) in
            // setViewPagerData, so the screen opens on the contacts page.
            tabLayout.setScrollPosition(1, 0f, true);
            // A search left open from an earlier screen is closed here, and the drawer icon and
            // title are hidden first.
            if (isAdded() && mMainActivity.searchView.isSearchOpen()) {
                mMainActivity.mImageViewDrawer.setVisibility(View.GONE);
                mMainActivity.mTextViewTitle.setVisibility(View.GONE);
                mMainActivity.searchView.closeSearch();
            }
            // The search view belongs to the activity, so this listener replaces any earlier one.
            // It hides the tab strip while the user searches and brings it back when the search
            // closes.
            mMainActivity.searchView.setOnSearchViewListener(new MaterialSearchView.SearchViewListener() {
                @Override
                public void onSearchViewShown() {
                    mMainActivity.mImageViewDrawer.setVisibility(View.GONE);
                    mMainActivity.mTextViewTitle.setVisibility(View.GONE);
                    mMainActivity.mTextViewCancel.setVisibility(View.GONE);
                    try {
                        if (isAdded()) {
                            // Slides the strip up by its own height and fades it out. It becomes
                            // GONE only when the animation ends, so it keeps its space while it
                            // moves. isAdded is checked first because getResources throws when the
                            // fragment is detached.
                            tabLayout.animate()
                                    .translationYBy(0)
                                    .translationY(-tabLayout.getHeight())
                                    .alpha(0.0f)
                                    .setDuration(getResources().getInteger(
                                            android.R.integer.config_shortAnimTime))
                                    .setListener(new AnimatorListenerAdapter()
                                    {
                                        @Override
                                        public void onAnimationEnd(Animator animation)
                                        {
                                            super.onAnimationEnd(animation);
                                            tabLayout.setVisibility(View.GONE);
                                        }
                                    });
                        }

                    } catch (Exception e) {

                    }
                    // Stores the open-search state on the activity.
                    mMainActivity.isSearchViewShown = true;
                }

                @Override
                public void onSearchViewClosed() {
                    mMainActivity.mImageViewDrawer.setVisibility(View.VISIBLE);
                    mMainActivity.mTextViewTitle.setVisibility(View.VISIBLE);

                    try {
                        // The cancel text stays hidden while FragmentReviewContacts fills the main
                        // container. Otherwise it shows only when checkbox selection mode is on.
                        // Failures of the lookup are only printed.
                        Fragment fragment = getFragmentManager().findFragmentById(R.id.activity_main_relative_container);
                        if (fragment != null && fragment instanceof FragmentReviewContacts) {
                            mMainActivity.mTextViewCancel.setVisibility(View.GONE);
                        } else {
                            if (mMainActivity.isCheckboxShowing)
                                mMainActivity.mTextViewCancel.setVisibility(View.VISIBLE);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    try {
                        if (isAdded()) {
                            // Reverses the hide animation: the strip slides back to offset 0,
                            // fades in, and becomes VISIBLE when the animation ends.
                            tabLayout.animate()
                                    .translationYBy(-tabLayout.getHeight())
                                    .translationY(0)
                                    .alpha(1.0f)
                                    .setDuration(getResources().getInteger(
                                            android.R.integer.config_shortAnimTime))
                                    .setListener(new AnimatorListenerAdapter()
                                    {
                                        @Override
                                        public void onAnimationEnd(Animator animation)
                                        {
                                            super.onAnimationEnd(animation);
                                            tabLayout.setVisibility(View.VISIBLE);
                                        }
                                    });
                        }


                    } catch (Exception e) {

                    }
                    // Stores the closed-search state on the activity.
                    mMainActivity.isSearchViewShown = false;
                }
            });
            // Each change calls refreshTabData, which reloads the current tab after 300 ms. It
            // also leaves isRefresh set, so the next tab the user selects reloads once as well.
            mMainActivity.RefreshAddEditClient(new RefreshClientStatus() {
                @Override
                public void onAddClient() {

                    isRefresh = true;
                    refreshTabData();
                }

                @Override
                public void onEditClient(SynchData.clientsData mClientsData) {
                    isRefresh = true;
                    refreshTabData();
                }

                @Override
                public void onDeleteClient(SynchData.clientsData mClientsData) {
                    isRefresh = true;
                    refreshTabData();
                }

            });

            //Adding onTabSelectedListener to swipe views
            viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    // Keeps the pager in step with the tab and calls clickSend on the child of the
                    // chosen tab each time a tab is selected.
                    viewPager.setCurrentItem(tab.getPosition());
                    if (tab.getPosition() == 0) {
                        if (fragmentTabClients != null) {
                            fragmentTabClients.clickSend();
                        }

                    } else {
                        if (fragmentTabContacts != null) {
                            fragmentTabContacts.clickSend();
                        }
                    }
                    // The first selection of LAST VISIT always reloads it and clears any pending
                    // isRefresh. Later selections reload only when isRefresh is set. For example,
                    // after that first selection, an edit made on LAST VISIT sets isRefresh;
                    // switching to CONTACTS then clears the flag and reloads contacts.
                    if (TabClickCount == 0 && tab.getPosition() == 0) {
                        TabClickCount++;
                        isRefresh = false;
                        if (fragmentTabClients != null) {
                            fragmentTabClients.refresData();
                        }
                    } else {
                        if (isRefresh) {
                            isRefresh = false;
                            if (tab.getPosition() == 0) {
                                if (fragmentTabClients != null)
                                    fragmentTabClients.refresData();
                            } else {
                                if (fragmentTabContacts != null)
                                    fragmentTabContacts.refresData();
                            }
                        }
                    }
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });





            // Registration sits inside the first-build block, so it happens once per fragment
            // instance and pairs with the single unregister in onDestroy.
            mMainActivity.registerReceiver(RefreshViewpagerReceiver, new IntentFilter("com.salcon.refresh"));
            // The prompt appears for plan index "1" only. The static flag is cleared before the
            // dialog shows, so later view builds in the same run skip it while the flag stays
            // false.
            if (prefs.getPlanIndex().equalsIgnoreCase("1") && MyApplication.isFirstTime) {
                MyApplication.isFirstTime = false;
                ForFreeUserAskDialog(getString(R.string.alert_for_free_user));
            }
            // The product ids are assigned here and not where they are declared, so they remain ""
            // until the first view is built.
            PROFESSIONAL_PLAN = "com.client_assist.professional.plan.2.99";
            SMS_PLAN = "com.client_assist.sms_799.plan";
            YEARLY_PROFESSIONAL_PLAN = "com.client_assist.professional.yearly.plan.2.99";
            YEARLY_SMS_PLAN = "com.client_assist.sms_799.yearly.plan";
            SMS_PLAN_299 = "com.client_assist.sms_299.plan";
            SMS_PLAN_399 = "com.client_assist.sms_399.plan";
            SMS_PLAN_499 = "com.client_assist.sms_499.plan";
            SMS_PLAN_599 = "com.client_assist.sms_599.plan";
            BACKUP_DB_PLAN_499 = "com.client_assist.db_499.plan";
            // Indexed by the package index mapping in the profile listener: "2"→0, "3"→1, "5"→2,
            // "6"→3; "7" and "8" take the yearly plans.
            AllPlans = new String[]{PROFESSIONAL_PLAN, SMS_PLAN, YEARLY_PROFESSIONAL_PLAN, YEARLY_SMS_PLAN};
            // Billing starts only on arrival from the login screen. The flag is then cleared so
            // that a later instance of this screen does not start billing again.
            if(mMainActivity.isFromLoginScreen) {
                initializeBillingProcessor();
                mMainActivity.isFromLoginScreen = false;
            }
        } else {
            // A reused view needs no setup here. onResume restores the header and the title.
            print("onCreateView already view");
        }
        return rootView;
    }


    /**
     * Gets the result of the task started by GetWebData. A non-null result is always cast to
     * ProfileDetail, so that task must deliver a ProfileDetail.
     */
    private ThreadAsyncTask.OnTaskCompleted listener = new ThreadAsyncTask.OnTaskCompleted() {
        @Override
        public void onTaskCompleted(String tag, Object paramObject) {

            if (paramObject != null) {

                mProfileDetail = (ProfileDetail) paramObject;
                if (mProfileDetail != null) {
                    // A null, "" or "0" package id keeps the earlier strPackageIndex value, which
                    // starts as "".
                    if (mProfileDetail.getCurrent_package_id() != null && !mProfileDetail.getCurrent_package_id().equalsIgnoreCase("") && !mProfileDetail.getCurrent_package_id().equalsIgnoreCase("0")) {
                        strPackageIndex = mProfileDetail.getCurrent_package_id();
                    }

                    if (mProfileDetail.getMobile_no() != null && !mProfileDetail.getMobile_no().equalsIgnoreCase("")) {
                        prefs.setMob(mProfileDetail.getMobile_no());
                    }
                    if (mProfileDetail.getEmail() != null && !mProfileDetail.getEmail().equalsIgnoreCase("")) {
                        String checkGuestUser = mProfileDetail.getEmail();
                        // Any email that contains "guest@" marks the user as a guest, and this
                        // code never clears that mark. A guest never gets the dialog from
                        // showTCPADialog below.
                        if (checkGuestUser.contains("guest@")) {
                            mMainActivity.isGuestUser = true;
                        }
                    }
                    // For example, "3" gives AllPlans[1], which is SMS_PLAN. For "1", "4" or any
                    // id not listed, plantype stays "", and isCancelled then looks up the empty
                    // product id.
                    String plantype = "";
                    if (!strPackageIndex.equalsIgnoreCase("1")) {
                        if (strPackageIndex.equalsIgnoreCase("2")) {
                            plantype = AllPlans[0];
                        } else if (strPackageIndex.equalsIgnoreCase("3")) {
                            plantype = AllPlans[1];
                        } else if (strPackageIndex.equalsIgnoreCase("5")) {
                            plantype = AllPlans[2];
                        } else if (strPackageIndex.equalsIgnoreCase("6")) {
                            plantype = AllPlans[3];
                        } else if (strPackageIndex.equalsIgnoreCase("7")) {
                            plantype = YEARLY_PROFESSIONAL_PLAN;
                        } else if (strPackageIndex.equalsIgnoreCase("8")) {
                            plantype = YEARLY_SMS_PLAN;
                        }
                    }
                    // The expiry check runs only when is_update_needed is "1". The value from
                    // getExpire_date is used first, the one from getExpiredate is the fallback,
                    // and when both are missing the user counts as free.
                    if (mProfileDetail.getIs_update_needed() != null && !mProfileDetail.getIs_update_needed().equalsIgnoreCase("") && mProfileDetail.getIs_update_needed().equalsIgnoreCase("1")) {
                        if (mProfileDetail.getExpire_date() != null && !mProfileDetail.getExpire_date().equalsIgnoreCase("0") && !mProfileDetail.getExpire_date().equalsIgnoreCase("") && mProfileDetail.getCurrent_date() != null && !mProfileDetail.getCurrent_date().equalsIgnoreCase("0") && !mProfileDetail.getCurrent_date().equalsIgnoreCase("")) {
                            mMainActivity.isFreeUser = false;
                            // getDate reads the expiry value as Unix seconds. The current date is
                            // parsed by the activity's getDateFromat.
                            Date expiredDate = getDate(Long.parseLong(mProfileDetail.getExpire_date()));
                            Date SystemDate = mMainActivity.getDateFromat(mProfileDetail.getCurrent_date());
                            // Both dates go through getTimeStamp, which drops milliseconds. The
                            // plan counts as expired only when the current date is strictly later
                            // and isCancelled returns true, so a subscription that is still
                            // renewing stays running past the stored date.
                            if (getTimeStamp(SystemDate) > getTimeStamp(expiredDate)) {
                                if (isCancelled(plantype)) {
                                    mMainActivity.isExpired = true;
                                    Log.e(TAG, "SUB HAS EXPIRED");
                                    ShowPurchaseExpireDialog();
                                } else {
                                    Log.e(TAG, "SUB IS RUNNING");
                                }
                                Log.e(TAG, "CUR > EXP");
                            } else {
                                Log.e(TAG, "CUR < EXP SUB IS RUNNING");
                            }
                        } else if (mProfileDetail.getExpiredate() != null && !mProfileDetail.getExpiredate().equalsIgnoreCase("0") && !mProfileDetail.getExpiredate().equalsIgnoreCase("") && mProfileDetail.getCurrent_date() != null && !mProfileDetail.getCurrent_date().equalsIgnoreCase("0") && !mProfileDetail.getCurrent_date().equalsIgnoreCase("")) {
                            mMainActivity.isFreeUser = false;
                            Date expiredDate = getDate(Long.parseLong(mProfileDetail.getExpiredate()));
                            Date SystemDate = mMainActivity.getDateFromat(mProfileDetail.getCurrent_date());
                            // Same comparison as above, using the fallback expiry value.
                            if (getTimeStamp(SystemDate) > getTimeStamp(expiredDate)) {
                                if (isCancelled(plantype)) {
                                    mMainActivity.isExpired = true;
                                    Log.e(TAG, "SUB HAS EXPIRED");
                                    ShowPurchaseExpireDialog();
                                } else {
                                    Log.e(TAG, "SUB IS RUNNING");
                                }
                                Log.e(TAG, "CUR > EXP");
                            } else {
                                Log.e(TAG, "CUR < EXP SUB IS RUNNING");
                            }
                        } else {
                            mMainActivity.isFreeUser = true;
                            Log.e(TAG, "YET TO PURCHASE");
                        }
                    }
                    // The dialog needs is_get_popup "1", use_my_phone "0", a plan that is not
                    // expired and a user who is not a guest. isExpired may have been set earlier
                    // in this same call, so an expiry found here also blocks the dialog.
                    if (mProfileDetail.getIs_get_popup() != null && !mProfileDetail.getIs_get_popup().equalsIgnoreCase("") && mProfileDetail.getIs_get_popup().equalsIgnoreCase("1")) {
                        if (mProfileDetail.getUse_my_phone() != null && mProfileDetail.getUse_my_phone().equalsIgnoreCase("0") && !mMainActivity.isExpired && !mMainActivity.isGuestUser) {
                            mMainActivity.showTCPADialog();
                        }
                    }
                }

            }
        }
    };

    /**
     * Starts a ThreadAsyncTask whose result always goes to listener, whatever tag is passed. Any
     * NullPointerException raised while creating or starting the task is swallowed.
     */
    public void GetWebData(String TAG, String params, List<NameValuePair> nvps, Object mHandler, boolean isStore, String url) {
        try {
            ThreadAsyncTask task = new ThreadAsyncTask(listener, mMainActivity, mHandler, params, TAG, nvps, isStore, "");
            task.execute("");
        } catch (NullPointerException e) {
        }

    }

    /**
     * isAdded is checked because getResources throws when the fragment is detached. The dialog
     * cannot be cancelled, so the user must tap OK, which opens FragmentPaymentDetail.
     */
    private void ShowPurchaseExpireDialog() {
        if (isAdded()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mMainActivity, R.style.AppCompatAlertDialogStyle);
            builder.setTitle(mMainActivity.getResources().getString(R.string.str_dialog_plan_expire));
            builder.setCancelable(false);
            String message = getResources().getString(R.string.str_dialog_plan_expired_message);
            builder.setMessage(message);
            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    isFromPurchaseDialog = true;
                    FragmentPaymentDetail mFragmentPaymentDetail = new FragmentPaymentDetail();
                    mMainActivity.replaceFragment(mFragmentPaymentDetail, true, false, null);

                }
            });
            builder.show();
        }
    }

    /**
     * Cuts a Date down to whole seconds and returns the value in milliseconds. For example, 1500
     * ms becomes "1" and then 1000. A null date throws NullPointerException.
     */
    public long getTimeStamp(Date stringDate) {
        String timestamp = "";
        long givenTimeStampInt = 0, seconds = 0;
        timestamp = Long.toString(stringDate.getTime() / 1000);
        givenTimeStampInt = Long.parseLong(timestamp);
        seconds = givenTimeStampInt * 1000L;
        return seconds;
    }

    /**
     * Treats the input as Unix seconds and multiplies it by 1000 before building the Date. For
     * example, 1700000000 becomes 1700000000000 ms.
     */
    private Date getDate(long milliSeconds) {
        Calendar calendar = Calendar.getInstance();
        TimeZone tz = TimeZone.getDefault();
        calendar.setTimeInMillis(milliSeconds * 1000);
        return calendar.getTime();
    }

    /**
     * Null until the first-build block of onCreateView fills it. The profile listener indexes into
     * it.
     */
    private String[] AllPlans;

    /**
     * Only onBillingInitialized does any work. The profile request therefore starts only after
     * billing is ready, which means billingProcessor is set by the time the listener calls
     * isCancelled.
     */
    public void initializeBillingProcessor() {
        billingProcessor = new BillingProcessor(mMainActivity, getString(R.string.inapp_licence_key), MERCHANT_ID, new BillingProcessor.IBillingHandler() {
            @Override
            public void onProductPurchased(String productId, TransactionDetails details) {

            }

            @Override
            public void onPurchaseHistoryRestored() {

            }

            @Override
            public void onBillingError(int errorCode, Throwable error) {

            }

            @Override
            public void onBillingInitialized() {
                // The request body is JSON with the saved email and key and a fixed app name. The
                // name-value list stays empty.
                String email = prefs.getemail();
                List<NameValuePair> nameValuePairList = new ArrayList<>();
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("email", email);
                    jsonObject.put("app", "salonclientdata");
                    jsonObject.put("key", prefs.getKey());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String params = jsonObject.toString();
                if (PostParseGet.isInternetOncheck(mMainActivity)) {
                    // A new ProfileDetail is passed as the task's handler object, and the result
                    // arrives in listener.
                    mProfileDetail = new ProfileDetail();
                    GetWebData(TagValues.GET_USERINFO, params, nameValuePairList, mProfileDetail, false, "");
                } else {
                    // When the device is offline, no profile check is made, and a snackbar appears
                    // only if the fragment is still attached.
                    if (isAdded())
                        CustomeDialog.Snakbar(mMainActivity, mMainActivity.getResources().getString(R.string.internet_not_available));
                }
            }
        });
        billingProcessor.initialize();
    }

    private BillingProcessor billingProcessor;
    private static final String MERCHANT_ID = null;

    /**
     * Reloads owned purchases before reading the subscription, so the state checked is current.
     * The method returns false only in two cases: the purchase succeeded and auto-renews, or
     * details exist with no purchase state. Missing details return true. billingProcessor must
     * already be initialized, otherwise this throws NullPointerException.
     */
    public boolean isCancelled(String plan) {
        boolean isCancelled = true;
        billingProcessor.loadOwnedPurchasesFromGoogle();
        TransactionDetails transactionDetails = null;
        transactionDetails = billingProcessor.getSubscriptionTransactionDetails(plan);
        if (transactionDetails != null) {
            if (transactionDetails.purchaseInfo.purchaseData.purchaseState != null) {
                PurchaseState purchaseState = transactionDetails.purchaseInfo.purchaseData.purchaseState;
                if (purchaseState == PurchaseState.Canceled) {
                    isCancelled = true;
                } else if (purchaseState == PurchaseState.PurchasedSuccessfully) {
                    if (transactionDetails.purchaseInfo.purchaseData.autoRenewing)
                        isCancelled = false;
                    else
                        isCancelled = true;
                } else if (purchaseState == PurchaseState.Refunded) {
                    isCancelled = true;
                } else if (purchaseState == PurchaseState.SubscriptionExpired) {
                    isCancelled = true;
                } else {
                    isCancelled = true;
                }
            } else {
                isCancelled = false;
            }
        }
        return isCancelled;
    }

    /**
     * These product ids are "" until onCreateView assigns them. The plan lookup in the profile
     * listener uses only the professional and SMS ids, monthly and yearly.
     */
    String PROFESSIONAL_PLAN = "";
    String SMS_PLAN = "";
    String YEARLY_PROFESSIONAL_PLAN = "";
    String YEARLY_SMS_PLAN = "";
    String SMS_PLAN_299 = "";
    String SMS_PLAN_399 = "";
    String SMS_PLAN_499 = "";
    String SMS_PLAN_599 = "";
    String BACKUP_DB_PLAN_499 = "";

    /**
     * The Handler binds to the looper of the calling thread. After 300 ms it reloads whichever
     * child the pager shows, so viewPager must already exist.
     */
    public void refreshTabData() {
        Handler mhandler = new Handler();
        mhandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (viewPager.getCurrentItem() == 0) {
                    if (fragmentTabClients != null) {
                        fragmentTabClients.refresData();
                    }
                } else {
                    if (fragmentTabContacts != null) {
                        fragmentTabContacts.refresData();
                    }
                }
            }
        }, 300);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        print(TAG + "onDestroy");


        try {
            // unregisterReceiver throws IllegalArgumentException when the receiver was never
            // registered, for example when onCreateView never built the view, so the call is
            // wrapped.
            mMainActivity.unregisterReceiver(RefreshViewpagerReceiver);
        } catch (Exception e) {

        }
        // Closes the shared search view so that it does not stay open on the next screen.
        if (mMainActivity.searchView.isSearchOpen()) {
            mMainActivity.searchView.closeSearch();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page 0 calls clickSend on the clients child. Any other page, or a null viewPager, calls
        // it on the contacts child.
        if (viewPager != null && viewPager.getCurrentItem() == 0) {
            if (fragmentTabClients != null) {
                fragmentTabClients.clickSend();
            }
        } else {
            if (fragmentTabContacts != null) {
                fragmentTabContacts.clickSend();
            }
        }
        print("onresume");
        // Restores the activity header for this screen: the header, search and more icon are
        // shown, the back, detail, calendar, birthday filter and save controls are hidden, sliding
        // is enabled and the title is reset.
        if (isAdded()) {
            print("onresume is Visible");
            mMainActivity.mRelativeLayoutHeader.setVisibility(View.VISIBLE);
            mMainActivity.mRelativeLayoutSearch.setVisibility(View.VISIBLE);
            mMainActivity.mImageViewMore.setVisibility(View.VISIBLE);
            if (isAdded() && mMainActivity.searchView.isSearchOpen()) {
                mMainActivity.mImageViewDrawer.setVisibility(View.GONE);
                mMainActivity.mTextViewTitle.setVisibility(View.GONE);
                // Clears the query and submits it, which is the second argument, while search is
                // open, and hides the cancel text.
                mMainActivity.searchView.setQuery("", true);
                mMainActivity.mTextViewCancel.setVisibility(View.GONE);
            } else {
                mMainActivity.mImageViewDrawer.setVisibility(View.VISIBLE);
                mMainActivity.mTextViewTitle.setVisibility(View.VISIBLE);
                // Outside search, the cancel text follows checkbox selection mode.
                if (mMainActivity.isCheckboxShowing)
                    mMainActivity.mTextViewCancel.setVisibility(View.VISIBLE);
                else
                    mMainActivity.mTextViewCancel.setVisibility(View.GONE);

            }
            mMainActivity.mImageViewBackMain.setVisibility(View.GONE);
            mMainActivity.mImageViewDetail.setVisibility(View.GONE);
            mMainActivity.mImageViewCalender.setVisibility(View.GONE);
            mMainActivity.mImageViewBdayFilter.setVisibility(View.GONE);
            mMainActivity.mTextViewActionBarSave.setVisibility(View.GONE);
            if (!mMainActivity.slidingMenu.isSlidingEnabled())
                mMainActivity.slidingMenu.setSlidingEnabled(true);
            mMainActivity.setProfileData();
            mMainActivity.mTextViewTitle.setText("My Clients");

        } else {
            print("onresume is not Visible");
        }
    }

    /**
     * Each call builds a new adapter on the activity's support FragmentManager, so getItem creates
     * new children and the child fields point to them. tabLayout, viewPager and handler must
     * already be set by onCreateView.
     */
    public void setViewPagerData() {
        final FragmentTabViewpager.ViewPagerAdapter mAdapter = new FragmentTabViewpager.ViewPagerAdapter(mMainActivity.getSupportFragmentManager(), tabLayout.getTabCount());
        // Read before setAdapter because changing the adapter and the current page can move the
        // selected tab.
        boolean wasOnContacts = tabLayout.getSelectedTabPosition() == 1;
        viewPager.setAdapter(mAdapter);
        viewPager.setCurrentItem(1);
        // The CONTACTS tab, already selected, is not selected again: its new fragment takes the header here.
        if (wasOnContacts && fragmentTabContacts != null && fragmentTabContacts.getView() != null) {
            fragmentTabContacts.clickSend();
        }
        Runnable profileRunnable = new Runnable() {
            @Override
            public void run() {
                mMainActivity.setProfileData();
            }
        };
        // The profile data is refreshed again 2 seconds later on the shared handler.
        handler.postDelayed(profileRunnable, 2000);
    }

    /**
     * Builds each page on demand through getItem and stores it in the outer fields, so the outer
     * class always sees the current children.
     */
    public class ViewPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Comes from tabLayout.getTabCount(), which is 2 here, so only positions 0 and 1 are
         * requested.
         */
        int tabCount;

        //Constructor to the class
        public ViewPagerAdapter(FragmentManager fm, int tabCount) {
            super(fm);
            //Sets the tab count
            this.tabCount = tabCount;
        }

        @Override
        public Fragment getItem(int position) {

            switch (position) {
                case 0:
                    fragmentTabClients = new FragmentTabClients();
                    return fragmentTabClients;
                case 1:
                    fragmentTabContacts = new FragmentTabContacts();
                    return fragmentTabContacts;
                default:
                    return null;
            }

        }

        @Override
        public int getCount() {
            return tabCount;
        }

        /**
         * Returning null saves no adapter state, so after a restore getItem builds fresh pages.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }
    }

    /*
        Asks a free user whether to open the settings screen.
     */
    public void ForFreeUserAskDialog(String strMsg) {
        // The dialog cannot be cancelled. Continue clears the fragment back stack and then opens
        // FragmentSettingNew. Cancel only closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(mMainActivity, R.style.AppCompatAlertDialogStyle);
        builder.setTitle("Alert!");
        builder.setCancelable(false);
        builder.setMessage(strMsg);
        builder.setPositiveButton("Continue", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                mMainActivity.removeAllFragmentFromBack();
                FragmentSettingNew setting = new FragmentSettingNew();
                mMainActivity.replaceFragment(setting, true, false, null);
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Marks the fragment as closed and stopped. onCreate and onCreateView clear these flags
        // again.
        isFragmentOpen = false;
        IsDestroy = true;
        print(TAG + "onStop");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        print(TAG + "onDestroyView");

        // rootView is kept for reuse, so only the shared activity state is reset here. Search is
        // closed, selection mode is turned off and the cancel text is hidden, so the next screen
        // starts without them.
        if (mMainActivity.searchView.isSearchOpen()) {
            mMainActivity.searchView.closeSearch();

        }
        mMainActivity.isCheckboxShowing = false;
        mMainActivity.mTextViewCancel.setVisibility(View.GONE);

    }

    public void print(String data) {
        // Every message goes through the activity's print with TAG in front. onStop and onDestroy
        // also add TAG themselves, so their lines carry it twice.
        mMainActivity.print(TAG + data);
    }
}
