/*
 * Runs the dashboard screen. It inflates a layout once, shows counts of all, birthday, seasonal
 * and absent clients from the local database with circular progress rings, and draws a seven-day
 * bar chart of client activity. On first view creation it also starts a billing processor. Once
 * billing reports it is ready, the fragment posts the user's email and key to a user-info web
 * service, and the shared completion listener uses the returned profile and the store's purchase
 * state to decide whether a plan has lapsed. The counts are recomputed by setDefaultValue on every
 * resume and whenever the host activity reports a finished client refresh. Every navigation and
 * header change goes through the MainActivity captured in onCreate, so onCreate must run before
 * anything else here.
 */
package com.evrania.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.PurchaseState;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.evrania.MainActivity;
import com.evrania.R;
import com.evrania.com.salcon.view.CircularProgressbar;
import com.evrania.com.salcon.view.ProgressHUD;
import com.evrania.db.DataHolder;
import com.evrania.db.DatabaseconectionApiDemo;
import com.evrania.helper.CustomeDialog;
import com.evrania.helper.PostParseGet;
import com.evrania.helper.PreferenceHelper;
import com.evrania.helper.RefreshAllClient;
import com.evrania.helper.TagValues;
import com.evrania.helper.ThreadAsyncTask;
import com.evrania.vo.ProfileDetail;
import com.evrania.vo.SynchData;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.github.mikephil.charting.utils.ValueFormatter;
import com.imanoweb.calendarview.CustomCalendarView;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;
import uk.co.deanwild.materialshowcaseview.ShowcaseConfig;

import static com.evrania.helper.TagValues.*;

/**
 * The inflated root is cached in createview, so everything inside the null check in onCreateView
 * runs once per fragment instance, even when the system asks for the view again.
 */
public class FragmentHome extends Fragment {

    private String TAG = "----- FragmentHome ";
    /**
     * Root view inflated on the first onCreateView and returned unchanged on later calls;
     * initializeScreen and setDefaultValue both read views found through it.
     */
    View createview;
    private MainActivity mMainActivity;
    private PreferenceHelper prefs;
    private DataHolder mDataHolder;
    private DatabaseconectionApiDemo mDatabaseconectionApi;
    private ProfileDetail mProfileDetail;
    CircularProgressbar mCircularProgressbarBirthday,mCircularProgressbarAll, mCircularProgressbarAbsent, mCircularProgressbarSeasonal;
    TextView mTextViewBirthdayCount,mTextViewAllClientCount, mTextViewAbsentClientCount, mTextViewSeasonalCount;
    BarChart chart;
    /**
     * TotalCount is the denominator for the birthday, seasonal and absent percentages, so
     * setDefaultValue computes it first.
     */
    int BirthdayCount = 0, TotalCount = 0, AbsentCount = 0,SeasonalCount = 0;
    /**
     * The one loading dialog reference shared by onCreateView, the delayed runnables, the refresh
     * callback and onPause; each of them dismisses through this field, and some also set it to
     * null.
     */
    ProgressHUD mProgressHUD;
    CustomCalendarView mCustomCalendarView;
    Handler handler;
    RelativeLayout mRelativeLayoutChart, mRelativeLayoutAll, mRelativeLayoutSeasonal, mRelativeLayoutAbsent;
    CardView mCardViewBirthday, mCardViewCalender;
    private ImageView mImageViewNewClient;
    private TextView mTextViewRecentClients;
    private SynchData mSynchData;

    /**
     * Store product ids used to look up subscription state; they stay empty until the one-time
     * setup in onCreateView assigns them.
     */
    String PROFESSIONAL_PLAN = "", SMS_PLAN = "", YEARLY_PROFESSIONAL_PLAN = "", YEARLY_SMS_PLAN = "", SMS_PLAN_299 = "", SMS_PLAN_399 = "", SMS_PLAN_499 = "",SMS_PLAN_599 = "",SMS_PLAN_699 = "",BACKUP_DB_PLAN_499 = "";
    private static final String MERCHANT_ID = null;
    private String[] AllPlans;
    private BillingProcessor billingProcessor;
    /**
     * Package id last reported by the profile service. It only changes when the reply has a
     * non-empty id other than "0", so an empty or "0" reply keeps the previous value.
     */
    private String strPackageIndex = "";
    private boolean isFromPurchaseDialog = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Database creation and opening happen once per fragment instance. If createDataBase
        // throws IOException, openDataBase is skipped and only the stack trace is printed.
        super.onCreate(savedInstanceState);
        mMainActivity = (MainActivity) getActivity();
        prefs = new PreferenceHelper(mMainActivity);
        mDataHolder = new DataHolder();
        mDatabaseconectionApi = new DatabaseconectionApiDemo(mMainActivity);
        try {
            mDatabaseconectionApi.createDataBase();
            mDatabaseconectionApi.openDataBase();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A no-argument Handler posts to the looper of the thread running onCreateView, so the
        // delayed runnables below run on the UI thread.
        handler = new Handler();
        // Registered on every onCreateView, including calls that reuse the cached view. When the
        // activity reports a refresh, the loading dialog is closed and cleared. Counts are redrawn
        // only while the fragment is still attached, because setDefaultValue touches views and
        // resources.
        mMainActivity.RefreshAllClient(new RefreshAllClient() {
            @Override
            public void onRefreshAllClient(String SyncUpdateStatus, int newClientCount, int updatedClientCount) {
                if (mProgressHUD != null) {
                    mProgressHUD.dismiss();
                    mProgressHUD = null;
                }
                if (isAdded()) {
                    setDefaultValue(mSynchData);
                }
            }
        });
        if (createview == null) {
            createview = inflater.inflate(R.layout.fragment_home, container, false);
            // Marks the dashboard entry as the selected item in the activity's menu.
            mMainActivity.viewClickWithoutDrawer(mMainActivity.mRelativeLayoutDashboard);
            Runnable mRunnable = new Runnable() {
                @Override
                public void run() {
                    mMainActivity.setProfileData();
                }
            };
            // The profile header is filled 2000 ms after the view is first created, not
            // immediately.
            handler.postDelayed(mRunnable, 2000);
            // Views must be bound before the dialog, calendar and billing work below, since later
            // callbacks read these fields.
            initializeScreen();

            // A loading dialog is shown only if none exists, or if the existing one is hidden and
            // the fragment is attached.
            if (mProgressHUD == null || (!mProgressHUD.isShowing() && isAdded())) {
                mProgressHUD = ProgressHUD.showDialog(mMainActivity, true, false, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (mProgressHUD != null) {
                            mProgressHUD.dismiss();
                        }
                    }
                });
            }
            // Built 1000 ms later. It returns early when detached, because getResources on a
            // detached fragment throws. After building the calendar it schedules the loading
            // dialog's dismissal 800 ms later, so the dialog closes about 1.8 s after setup.
            Runnable mRunnableCal = new Runnable() {
                @Override
                public void run() {
                    if (!isAdded()) {
                        return;
                    }
                    mCustomCalendarView = new CustomCalendarView(mMainActivity);
                    mCustomCalendarView.calendarBackgroundColor = getResources().getColor(R.color.gray);
                    mCustomCalendarView.weekLayoutBackgroundColor = getResources().getColor(R.color.darkGrey);
                    mCustomCalendarView.calendarTitleTextColor = getResources().getColor(R.color.white);
                    mCustomCalendarView.currentDayOfMonth = getResources().getColor(R.color.calender_header);
                    mCustomCalendarView.dayOfMonthTextColor = getResources().getColor(R.color.white);
                    mCustomCalendarView.dayOfWeekTextColor = getResources().getColor(R.color.white);
                    mCustomCalendarView.disabledDayBackgroundColor = getResources().getColor(R.color.grey);
                    mCustomCalendarView.disabledDayTextColor = getResources().getColor(R.color.cement_color);
                    mCustomCalendarView.selectedDayBackground = getResources().getColor(R.color.light_blue);
                    mCustomCalendarView.calendarTitleBackgroundColor = getResources().getColor(R.color.calender_header);
                    Calendar calendar = Calendar.getInstance();
                    mCustomCalendarView.refreshCalendar(calendar);
                    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    mCustomCalendarView.setLayoutParams(params);
                    Runnable mRunnable = new Runnable() {
                        @Override
                        public void run() {
                            if (mProgressHUD != null) {
                                mProgressHUD.dismiss();
                            }
                        }
                    };
                    handler.postDelayed(mRunnable, 800);
                }
            };
            handler.postDelayed(mRunnableCal, 1000);
            // The full client download starts only when the activity is not already syncing
            // contacts or running its sync service. The dialog shown above is normally still
            // visible here, so this check usually reuses it.
            if (isAdded() && !mMainActivity.isSyncAllContacts && !mMainActivity.isSyncServiceRunning) {
                if (mProgressHUD == null || (!mProgressHUD.isShowing())) {
                    mProgressHUD = ProgressHUD.showDialog(mMainActivity, true, false, new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            if (mProgressHUD != null) {
                                mProgressHUD.dismiss();
                            }
                        }
                    });
                }
                mMainActivity.CallwebserviceGetAllClient();
            }
            // The flag is cleared before the tour starts, so the guided tour appears at most once,
            // even if it is interrupted.
            if (prefs.getIsShowCaseHome()) {
                prefs.setIsShowCaseHome(false);
                ShowcaseViewDailog();
            }

            PROFESSIONAL_PLAN = "com.client_assist.professional.plan.2.99";
            SMS_PLAN = "com.client_assist.sms_799.plan";
            YEARLY_PROFESSIONAL_PLAN = "com.client_assist.professional.yearly.plan.2.99";
            YEARLY_SMS_PLAN = "com.client_assist.sms_799.yearly.plan";
            SMS_PLAN_299 = "com.client_assist.sms_299.plan";
            SMS_PLAN_399 = "com.client_assist.sms_399.plan";
            SMS_PLAN_499 = "com.client_assist.sms_499.plan";
            SMS_PLAN_599 = "com.client_assist.sms_599.plan";
            SMS_PLAN_699 = "com.client_assist.sms_699.plan";
            BACKUP_DB_PLAN_499 = "com.client_assist.db_499.plan";

            // AllPlans holds four ids, at indices 0 to 3; the listener maps packages 2, 3, 5 and 6 to
            // them, and the yearly packages 7 and 8 to the yearly plans.
            AllPlans = new String[]{PROFESSIONAL_PLAN, SMS_PLAN, YEARLY_PROFESSIONAL_PLAN, YEARLY_SMS_PLAN};
            // Must come after AllPlans is filled: billing readiness triggers the profile request,
            // and its listener indexes AllPlans.
            initializeBillingProcessor();
        }

        return createview;
    }

    /**
     * Every request made here reports to the shared listener, which casts the result to
     * ProfileDetail. The pass argument is not forwarded; an empty string goes to the task instead.
     * A NullPointerException while building or starting the task is swallowed, and the request is
     * then not made.
     */
    public void GetWebData(final String async_url, final String json, final List<NameValuePair> mNameValuePair, Object mobject, boolean Header, String pass) {
        ThreadAsyncTask mThreadAsyncTask;
        try {
            mThreadAsyncTask = new ThreadAsyncTask(listener, mMainActivity, mobject, json, async_url, mNameValuePair, Header, "");
            mThreadAsyncTask.execute("");
        } catch (NullPointerException e) {
        }
    }

    /**
     * Non-cancelable, so the only way out is OK. That dismisses the dialog, sets
     * isFromPurchaseDialog and replaces the screen with the payment detail fragment, keeping the
     * flags MainActivity.replaceFragment is given here.
     */
    private void ShowPurchaseExpireDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mMainActivity, R.style.AppCompatAlertDialogStyle);

        builder.setTitle(mMainActivity.getResources().getString(R.string.str_dialog_update_title));
        builder.setCancelable(false);
        builder.setMessage(mMainActivity.getResources().getString(R.string.str_dialog_plan_expired_message));

        builder.setPositiveButton(mMainActivity.getResources().getString(R.string.ok), new
                DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        isFromPurchaseDialog = true;
                        FragmentPaymentDetail mFragmentPaymentDetail = new FragmentPaymentDetail();
                        mMainActivity.replaceFragment(mFragmentPaymentDetail, true, false, null);
                    }
                });

        builder.show();
    }

    /**
     * Handles the user-info reply. It stores the package id, saves the mobile number, flags guest
     * accounts, maps the package to a store product id, checks expiry against the store, and may
     * finally open the consent dialog. The expiry flags it sets on MainActivity are read by later
     * checks in the same call.
     */
    private ThreadAsyncTask.OnTaskCompleted listener = new ThreadAsyncTask.OnTaskCompleted() {
        @Override
        public void onTaskCompleted(String async_url, Object result) {
            if (result != null) {
                // The result is the ProfileDetail object passed to GetWebData, filled by the task.
                mProfileDetail = (ProfileDetail) result;
                if (mProfileDetail != null) {
                    if (mProfileDetail.getCurrent_package_id() != null && !mProfileDetail.getCurrent_package_id().equalsIgnoreCase("") && !mProfileDetail.getCurrent_package_id().equalsIgnoreCase("0")) {
                        strPackageIndex = mProfileDetail.getCurrent_package_id();
                    }
                    if (mProfileDetail.getMobile_no() != null && !mProfileDetail.getMobile_no().equalsIgnoreCase("")) {
                        prefs.setMob(mProfileDetail.getMobile_no());
                    }
                    // An email containing "guest@" marks a guest account. Guests never get the
                    // consent dialog at the end of this method.
                    if (mProfileDetail.getEmail() != null && !mProfileDetail.getEmail().equalsIgnoreCase("") && mProfileDetail.getEmail().contains("guest@")) {
                        mMainActivity.isGuestUser = true;
                    }

                    // Packages "0", "1" and any unlisted id leave PLAN empty. isCancelled is then
                    // asked about an empty product id.
                    String PLAN = "";
                    if (strPackageIndex.equalsIgnoreCase("0")) {
                    } else if (strPackageIndex.equalsIgnoreCase("1")) {
                    } else if (strPackageIndex.equalsIgnoreCase("2")) {
                        PLAN = AllPlans[0];
                    } else if (strPackageIndex.equalsIgnoreCase("3")) {
                        PLAN = AllPlans[1];
                    } else if (strPackageIndex.equalsIgnoreCase("5")) {
                        PLAN = AllPlans[2];
                    } else if (strPackageIndex.equalsIgnoreCase("6")) {
                        PLAN = AllPlans[3];
                    } else if (strPackageIndex.equalsIgnoreCase("7")) {
                        PLAN = YEARLY_PROFESSIONAL_PLAN;
                    } else if (strPackageIndex.equalsIgnoreCase("8")) {
                        PLAN = YEARLY_SMS_PLAN;
                    }


                    // The expiry check runs only when the service returns is_update_needed equal
                    // to "1"; otherwise the free, expired and paid flags are left as they were.
                    if (mProfileDetail.getIs_update_needed() != null && !mProfileDetail.getIs_update_needed().equalsIgnoreCase("") && mProfileDetail.getIs_update_needed().equalsIgnoreCase("1")) {
                        // The expiry date is read from expire_date when present, and from
                        // expiredate otherwise. The current date must also be non-empty and not
                        // "0". If neither pair is usable, the user is marked free and no dialog is
                        // shown.
                        if (mProfileDetail.getExpire_date() != null && !mProfileDetail.getExpire_date().equalsIgnoreCase("0") && !mProfileDetail.getExpire_date().equalsIgnoreCase("") &&
                                mProfileDetail.getCurrent_date() != null && !mProfileDetail.getCurrent_date().equalsIgnoreCase("0") && !mProfileDetail.getCurrent_date().equalsIgnoreCase("")) {
                            // The expiry value is expected as a decimal string of epoch seconds,
                            // shifted by getDate. The current date is parsed by
                            // MainActivity.getDateFromat, and both are then truncated to whole
                            // seconds before comparing.
                            Date mExpiryDate = getDate(Long.parseLong(mProfileDetail.getExpire_date()));
                            Date mCurDate = mMainActivity.getDateFromat(mProfileDetail.getCurrent_date());

                            long mCurTimestamp = getTimeStamp(mCurDate);
                            long mExpiryTimestamp = getTimeStamp(mExpiryDate);

                            // Any usable pair of dates marks the user as paid, even if the plan
                            // turns out to be lapsed.
                            mMainActivity.isFreeUser = false;
                            // Example: if the current timestamp is 1,000 ms past the expiry
                            // timestamp, the date has passed. The user is then marked expired and
                            // shown the dialog only when isCancelled reports the store purchase as
                            // gone, canceled or not auto-renewing; an auto-renewing purchase is
                            // treated as still running.
                            if (mCurTimestamp > mExpiryTimestamp) {
                                if (isCancelled(PLAN)) {
                                    mMainActivity.isExpired = true;
                                    Log.e(TAG, "SUB HAS EXPIRED");
                                    try {
                                        ShowPurchaseExpireDialog();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    Log.e(TAG, "SUB IS RUNNING");
                                }
                                Log.e(TAG, "CUR > EXP");
                            } else {
                                Log.e(TAG, "CUR < EXP SUB IS RUNNING");
                            }
                        } else if (mProfileDetail.getExpiredate() != null && !mProfileDetail.getExpiredate().equalsIgnoreCase("0") && !mProfileDetail.getExpiredate().equalsIgnoreCase("") &&
                                mProfileDetail.getCurrent_date() != null && !mProfileDetail.getCurrent_date().equalsIgnoreCase("0") && !mProfileDetail.getCurrent_date().equalsIgnoreCase("")) {
                            Date mExpiryDate = getDate(Long.parseLong(mProfileDetail.getExpiredate()));
                            Date mCurDate = mMainActivity.getDateFromat(mProfileDetail.getCurrent_date());

                            long mCurTimestamp = getTimeStamp(mCurDate);
                            long mExpiryTimestamp = getTimeStamp(mExpiryDate);

                            mMainActivity.isFreeUser = false;
                            if (mCurTimestamp > mExpiryTimestamp) {
                                if (isCancelled(PLAN)) {
                                    mMainActivity.isExpired = true;
                                    Log.e(TAG, "SUB HAS EXPIRED");
                                    try {
                                        ShowPurchaseExpireDialog();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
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
                    // The consent dialog needs the popup flag "1" and use_my_phone "0", and the
                    // user must be neither expired nor a guest. Because this runs after the expiry
                    // check, a plan found lapsed in this same reply suppresses it.
                    if (mProfileDetail.getIs_get_popup() != null && !mProfileDetail.getIs_get_popup().equalsIgnoreCase("") && mProfileDetail.getIs_get_popup().equalsIgnoreCase("1") &&
                            mProfileDetail.getUse_my_phone() != null && mProfileDetail.getUse_my_phone().equalsIgnoreCase("0") && !mMainActivity.isExpired && !mMainActivity.isGuestUser) {
                        mMainActivity.showTCPADialog();
                    }
                }
            }
        }
    };

    /**
     * Drops the milliseconds by dividing and multiplying by 1000. Example: 1,700,000,000,123 ms
     * becomes 1,700,000,000,000 ms, so dates from different sources compare at second precision.
     */
    public long getTimeStamp(Date mDate) {
        long time = mDate.getTime() / 1000;
        String milTime = Long.toString(time);
        return Long.parseLong(milTime) * 1000;
    }

    // Converts epoch seconds to a Date shifted by the default time zone offset
    private Date getDate(long milliSeconds) {
        Calendar calendar = Calendar.getInstance();
        TimeZone tz = TimeZone.getDefault();
        calendar.setTimeInMillis(milliSeconds * 1000);
        // Example: input 0 seconds in a zone at UTC+2 gives 7,200,000 ms, because the offset of
        // that instant is added on top of the UTC time.
        calendar.add(Calendar.MILLISECOND, tz.getOffset(calendar.getTimeInMillis()));
        return calendar.getTime();
    }

    /**
     * Only onBillingInitialized does anything. The profile request is sent only after billing is
     * ready, so the listener's later isCancelled calls have a working processor. Purchase, restore
     * and error callbacks are ignored.
     */
    public void initializeBillingProcessor() {
        billingProcessor = new BillingProcessor(mMainActivity, mMainActivity.getResources().getString(R.string.inapp_licence_key), MERCHANT_ID, new BillingProcessor.IBillingHandler() {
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
                // No form pairs are sent; the request body is the JSON string built below.
                ArrayList<NameValuePair> nameValuePairL = new ArrayList<NameValuePair>();
                final JSONObject jsonObjectLogin = new JSONObject();
                try {
                    // The body carries the saved email, a fixed app name and the saved user key.
                    jsonObjectLogin.put("email", prefs.getemail());
                    jsonObjectLogin.put("app", "salonclientdata");
                    jsonObjectLogin.put("key", prefs.getKey());

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // With no connection only a snackbar is shown, and no expiry or consent check runs
                // until the next billing initialization.
                if (PostParseGet.isInternetOncheck(mMainActivity)) {
                    // A fresh ProfileDetail is the object the task fills; it comes back as the
                    // listener's result.
                    mProfileDetail = new ProfileDetail();
                    GetWebData(TagValues.GET_USERINFO, jsonObjectLogin.toString(), nameValuePairL, mProfileDetail, false, "");
                } else {
                    CustomeDialog.Snakbar(mMainActivity, mMainActivity.getResources().getString(R.string.internet_not_available));
                }
            }
        });
        // Starts the connection; onBillingInitialized is called back once it is ready.
        billingProcessor.initialize();
    }


    /**
     * Refreshes owned purchases, then looks up the subscription with this product id. It returns
     * true when there are no details, when the state is Canceled, or when the purchase succeeded
     * but is not auto-renewing. It returns false for an auto-renewing purchase, for Refunded, for
     * SubscriptionExpired, for a null state and for any other state.
     */
    public boolean isCancelled(String SUBSCRIPTION_ID) {
        billingProcessor.loadOwnedPurchasesFromGoogle();
        TransactionDetails details = billingProcessor.getSubscriptionTransactionDetails(SUBSCRIPTION_ID);

        if (details != null) {
            // A null purchase state skips every branch and ends at the false return below.
            if (details.purchaseInfo.purchaseData.purchaseState != null) {
                PurchaseState mPurchaseState = details.purchaseInfo.purchaseData.purchaseState;
                if (mPurchaseState == PurchaseState.PurchasedSuccessfully) {
                    if (details.purchaseInfo.purchaseData.autoRenewing) {
                        return false;
                    } else {
                        return true;
                    }
                } else if (mPurchaseState == PurchaseState.Canceled) {
                    return true;
                } else if (mPurchaseState == PurchaseState.Refunded) {
                    return false;
                } else if (mPurchaseState == PurchaseState.SubscriptionExpired) {
                    return false;
                }

            }
            return false;
        }
        return true;
    }

    /**
     * Requires createview to be inflated. It binds the dashboard views into fields used by
     * setDefaultValue and the tour, and wires the click handlers.
     */
    public void initializeScreen() {
        chart = (BarChart) createview.findViewById(R.id.chart);
        mRelativeLayoutChart = (RelativeLayout) createview.findViewById(R.id.fragment_home_rl_chart);
        mImageViewNewClient = (ImageView) createview.findViewById(R.id.fragment_home_add_new_client_img);

        mCardViewBirthday = (CardView) createview.findViewById(R.id.fragment_home_birthday_card);
        mCardViewCalender = (CardView) createview.findViewById(R.id.fragment_home_calender_card);
        mRelativeLayoutAll = (RelativeLayout) createview.findViewById(R.id.fragment_home_rl_all_client);
        mRelativeLayoutSeasonal = (RelativeLayout) createview.findViewById(R.id.fragment_home_rl_seasonal_client);
        mRelativeLayoutAbsent = (RelativeLayout) createview.findViewById(R.id.fragment_home_rl_absent_client);

        mTextViewBirthdayCount = (TextView) createview.findViewById(R.id.txt_count_birthday_client_value);
        mCircularProgressbarBirthday = (CircularProgressbar) createview.findViewById(R.id.circularProgressbar_birthday);
        mTextViewAllClientCount = (TextView) createview.findViewById(R.id.txt_count_all_client_value);
        mCircularProgressbarAll = (CircularProgressbar) createview.findViewById(R.id.circularProgressbar_all);

        mTextViewSeasonalCount = (TextView) createview.findViewById(R.id.txt_count_seasonal_client_value);
        mCircularProgressbarSeasonal = (CircularProgressbar) createview.findViewById(R.id.circularProgressbar_seasonal);
        mTextViewAbsentClientCount = (TextView) createview.findViewById(R.id.txt_count_absent_client_value);
        mCircularProgressbarAbsent = (CircularProgressbar) createview.findViewById(R.id.circularProgressbar_absent);

        mTextViewRecentClients = (TextView) createview.findViewById(R.id.fragment_home_tv_recent_clients);

        // enable sliding menu
        mMainActivity.slidingMenu.setSlidingEnabled(true);

        // Click Listener
        mCardViewBirthday.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each navigation handler follows the same order: highlight the matching menu
                // entry, clear the back stack, then replace the current screen with the new
                // fragment.
                mMainActivity.viewClickWithoutDrawer(mMainActivity.mRelativeLayoutBirthday);
                mMainActivity.removeAllFragmentFromBack();
                FragmentBirthday ft = new FragmentBirthday();
                mMainActivity.replaceFragment(ft, true, false, null);
            }
        });
        mCardViewCalender.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The calendar card delegates to the activity rather than showing the calendar
                // view built in onCreateView.
                mMainActivity.OpenCalender();
            }

        });
        mRelativeLayoutAll.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mMainActivity.viewClickWithoutDrawer(mMainActivity.mRelativeLayoutAllClient);
                mMainActivity.removeAllFragmentFromBack();
                FragmentTabViewpager ft = new FragmentTabViewpager();
                mMainActivity.replaceFragment(ft, true, false, null);
            }
        });
        mRelativeLayoutSeasonal.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mMainActivity.viewClickWithoutDrawer(mMainActivity.mRelativeLayoutSeasonalClient);
                mMainActivity.removeAllFragmentFromBack();
                FragmentSeasonalClient ft = new FragmentSeasonalClient();
                mMainActivity.replaceFragment(ft, true, false, null);
            }
        });
        mRelativeLayoutAbsent.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mMainActivity.viewClickWithoutDrawer(mMainActivity.mRelativeLayoutAbsentClient);
                mMainActivity.removeAllFragmentFromBack();
                FragmentAbsentClient ft = new FragmentAbsentClient();
                mMainActivity.replaceFragment(ft, true, false, null);
            }
        });
        mTextViewRecentClients.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mMainActivity.viewClickWithoutDrawer(mMainActivity.mRelativeLayoutRecentClients);
                mMainActivity.removeAllFragmentFromBack();
                FragmentRecentClients ft = new FragmentRecentClients();
                mMainActivity.replaceFragment(ft, true, false, null);
            }
        });
        mImageViewNewClient.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Passing null opens the sheet with no client, for adding a new one.
                mMainActivity.showBottomSheetAddEdit(null);

            }
        });

    }

    /**
     * Returns seven three-letter day labels ending with today. Example: on a Wednesday it gives
     * Thu, Fri, Sat, Sun, Mon, Tue, Wed. Locale.US fixes English names, which setDefaultValue
     * matches with indexOf.
     */
    private ArrayList<String> getXAxisValues() {

        ArrayList<String> xAxis = new ArrayList<>();
        SimpleDateFormat sdf = new SimpleDateFormat("EEEE", Locale.US);
        final Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, -6);

        for (int i = 0; i < 7; i++) {
            String day = sdf.format(calendar.getTime());
            // The length check guards substring against an empty formatted name.
            if (day.length() > 0) {
                xAxis.add(day.substring(0, 3));
            }
            // Adding one to DAY_OF_WEEK moves the calendar forward one whole day, so the loop
            // walks from six days ago up to today.
            calendar.add(Calendar.DAY_OF_WEEK, 1);
        }

        return xAxis;
    }


    /**
     * Runs four queries scoped to the saved user key: all, seasonal, absent and the last seven
     * days. It writes the counts and ring percentages, then rebuilds the chart. Views bound in
     * initializeScreen must exist before this is called.
     */
    public void setDefaultValue(SynchData mSynchData) {
        BirthdayCount = mMainActivity.setBirthdayCount();
        // Grouping by the client key counts each client once, so TotalCount is the number of
        // distinct clients for this user.
        String Query = "SELECT " + KEY_UID + " from " + TABLE_CLIENTS + " where " + KEY_KEY + " = '"
                + prefs.getKey() + "' GROUP BY " + KEY_THEKEY;
        mDataHolder = mDatabaseconectionApi.read(Query);
        TotalCount = 0;
        if (mDataHolder != null && mDataHolder.getmRow().size() > 0) {
            TotalCount = mDataHolder.getmRow().size();
        }
        mTextViewAllClientCount.setText("" + TotalCount);
        // The all-clients ring is always drawn full; the other three rings are shares of
        // TotalCount.
        mCircularProgressbarAll.setProgress(100);

        mTextViewBirthdayCount.setText(BirthdayCount + " People");
        // Integer percentage. Example: 3 birthdays out of 40 clients gives 300 / 40 = 7. When the
        // birthday count equals or exceeds the total, or there are no clients, the ring is set to
        // 0.
        if (TotalCount > 0 && TotalCount > BirthdayCount) {
            int mProgress = (BirthdayCount * 100) / TotalCount;
            mCircularProgressbarBirthday.setProgress(mProgress);
        } else {
            mCircularProgressbarBirthday.setProgress(0);
        }

        // -----------------------Get seasonal clients
        SeasonalCount = 0;
        // Same distinct-client count, limited to clients whose seasonal flag is '1'.
        Query = "SELECT " + KEY_UID + " from " + TABLE_CLIENTS + " where " + KEY_KEY + " = '"
                + prefs.getKey() + "'" + " AND " + KEY_SEASONAL + " = '1' GROUP BY " + KEY_THEKEY;

        mDataHolder = mDatabaseconectionApi.read(Query);
        if (mDataHolder != null && mDataHolder.getmRow().size() > 0) {
            SeasonalCount = mDataHolder.getmRow().size();
        }
        mTextViewSeasonalCount.setText(SeasonalCount + "");
        // Same rule as the birthday ring: 5 seasonal of 20 gives 25; equal or larger counts give
        // 0.
        if (TotalCount > 0 && TotalCount > SeasonalCount) {
            int mProgress = (SeasonalCount * 100) / TotalCount;
            mCircularProgressbarSeasonal.setProgress(mProgress);
        } else {
            mCircularProgressbarSeasonal.setProgress(0);
        }

        //-----------------------Get all Absent clients
        int mAbsentDuration = 30;
        // An empty preference keeps the 30-day default; otherwise the saved value is parsed as a
        // whole number of days.
        if (!prefs.getAbsentDays().equalsIgnoreCase("")) {
            mAbsentDuration = Integer.parseInt(prefs.getAbsentDays());
        }
        // Example: 30 days is 2,592,000,000 ms. That is subtracted from now, and the result is
        // divided by 1000 to give a cutoff in seconds, matching the stored timestamps.
        long mCuluatedDay = TimeUnit.DAYS.toMillis(mAbsentDuration);
        long getCurrentDaySubStract = (Calendar.getInstance().getTimeInMillis()) - mCuluatedDay;
        long getCurrentDaySubStractSeconds = getCurrentDaySubStract / 1000;

        // A client counts as absent when its latest note is older than the cutoff. With no note,
        // the client's own timestamp is compared instead; both are in seconds.
        Query = "SELECT c." + KEY_THEKEY + ",c." + KEY_GUID + "," + KEY_ADDRESS + "," + KEY_ADDRESS2 + "," + KEY_CELLPHONE + ","
                + KEY_HOMEPHONE + "," + KEY_CITY + "," + KEY_STATE + "," + KEY_EMAIL + "," + KEY_FIRST_NAME
                + "," + KEY_LAST_NAME + "," + KEY_WORKPHONE + "," + KEY_WORKEMAIL + ",c." + KEY_TIMESTAMP
                + ",n." + KEY_LAST_UPDATED + "," + KEY_B_DATE + "," + KEY_B_MONTH + "," + KEY_B_YEAR + "," + KEY_ZIP + ","
                + KEY_SEASONAL + "," + KEY_LOCAL_PROFILE_IMAGE + "," + KEY_PROFILE_IMAGE + "," + KEY_IS_PROFILE_PHOTO_SYNC + "," + KEY_FULL_NAME +
                "," + KEY_USE_MY_EMAIL + "," + KEY_EMAIL_AGREEMENT_DATE + "," + KEY_USE_MY_PHONE + "," + KEY_PHONE_AGREEMENT_DATE
                + " from " + TABLE_CLIENTS + " c LEFT JOIN " +
                "(select *,MAX(" + KEY_LAST_UPDATED + ") from " + TABLE_NOTES + " n GROUP BY " + KEY_CLIENT_ID + " ORDER BY n." + KEY_LAST_UPDATED + " DESC)" +
                " n ON c." + KEY_THEKEY + "=n." + KEY_CLIENT_ID + " where c." +
                KEY_KEY + " = '"
                + prefs.getKey() + "'" + " AND " +
                "(case when n." + KEY_LAST_UPDATED + " is not null and n." + KEY_LAST_UPDATED + "!= '' then " +
                "n." + KEY_LAST_UPDATED + " < " + getCurrentDaySubStractSeconds + " else " +
                "c." + KEY_TIMESTAMP + " < " + getCurrentDaySubStractSeconds + " end) GROUP BY c."
                + KEY_THEKEY + " ORDER BY c." + KEY_TIMESTAMP + " and n." + KEY_LAST_UPDATED + " DESC";

        // One row per client that passes the cutoff, so the row count is the absent total.
        mDataHolder = mDatabaseconectionApi.read(Query);
        AbsentCount = 0;
        if (mDataHolder != null && mDataHolder.getmRow().size() > 0) {
            AbsentCount = mDataHolder.getmRow().size();
        }
        mTextViewAbsentClientCount.setText("" + AbsentCount);
        // Same percentage rule: 8 absent of 40 gives 20; no clients or equal counts give 0.
        if (TotalCount > 0 && TotalCount > AbsentCount) {
            int mProgress = (AbsentCount * 100) / TotalCount;
            mCircularProgressbarAbsent.setProgress(mProgress);
        } else {
            mCircularProgressbarAbsent.setProgress(0);
        }

        // Create weekly graph
        long weekMillis = TimeUnit.DAYS.toMillis(7);
        long nowMillis = Calendar.getInstance().getTimeInMillis();
        // The chart window is open at both ends, in seconds. Example: at 1,700,000,000 s the query
        // keeps activity strictly between 1,699,395,200 and 1,700,000,000.
        long curFormdate = (nowMillis - weekMillis) / 1000;
        long nowSeconds = nowMillis / 1000;

        // Same join as the absent query: the latest note time is used when present, and the
        // client's own timestamp otherwise. It gives one row per client active in the window, and
        // each row adds one to the bar for that row's weekday.
        Query = "SELECT c." + KEY_THEKEY + ",c." + KEY_GUID + "," + KEY_ADDRESS + "," + KEY_ADDRESS2 + "," + KEY_CELLPHONE +
                "," + KEY_HOMEPHONE + "," + KEY_CITY + "," + KEY_STATE + "," + KEY_EMAIL + "," + KEY_FIRST_NAME + "," + KEY_LAST_NAME + ","
                + KEY_WORKPHONE + "," + KEY_WORKEMAIL + ",c." + KEY_TIMESTAMP + ",n."
                + KEY_LAST_UPDATED + ","
                + KEY_B_DATE + "," + KEY_B_MONTH + "," + KEY_B_YEAR + ","
                + KEY_ZIP + "," + KEY_SEASONAL + "," + KEY_LOCAL_PROFILE_IMAGE + "," + KEY_PROFILE_IMAGE
                + "," + KEY_IS_PROFILE_PHOTO_SYNC + "," + KEY_FULL_NAME +
                "," + KEY_USE_MY_EMAIL + "," +
                KEY_EMAIL_AGREEMENT_DATE + "," + KEY_USE_MY_PHONE + "," + KEY_PHONE_AGREEMENT_DATE
                + " from "
                + TABLE_CLIENTS
                + " c LEFT JOIN "
                + "(select *,MAX(" + KEY_LAST_UPDATED + ") from "
                + TABLE_NOTES + " n GROUP BY "
                + KEY_CLIENT_ID
                + " ORDER BY n."
                + KEY_LAST_UPDATED
                + " DESC)"
                + " n ON c."
                + KEY_THEKEY + "=n." + KEY_CLIENT_ID + " where c." + KEY_KEY + " = '"
                + prefs.getKey() + "'" + " AND "
                + "(case when n."
                + KEY_LAST_UPDATED
                + " is not null and n."
                + KEY_LAST_UPDATED
                + "!= '' then n."
                + KEY_LAST_UPDATED + " > " + curFormdate + " AND n." + KEY_LAST_UPDATED + " < " + nowSeconds
                + " else c."
                + KEY_TIMESTAMP + " > " + curFormdate + " AND c." + KEY_TIMESTAMP + " < " + nowSeconds
                + " end) GROUP BY c."
                + KEY_THEKEY
                + " ORDER BY c."
                + KEY_TIMESTAMP
                + " and n."
                + KEY_LAST_UPDATED
                + " DESC";
        mDataHolder = mDatabaseconectionApi.read(Query);

        // Full English weekday names, compared case-insensitively below.
        SimpleDateFormat sdf = new SimpleDateFormat("EEEE", Locale.US);
        ArrayList<BarEntry> entries = new ArrayList<>();
        // Seven zero bars, at x positions 0 to 6, so every weekday has a slot to overwrite and a
        // chart with no activity still has seven bars.
        entries.add(new BarEntry(0f, 0));
        entries.add(new BarEntry(0f, 1));
        entries.add(new BarEntry(0f, 2));
        entries.add(new BarEntry(0f, 3));
        entries.add(new BarEntry(0f, 4));
        entries.add(new BarEntry(0f, 5));
        entries.add(new BarEntry(0f, 6));

        if (mDataHolder != null && mDataHolder.getmRow().size() > 0) {
            // Labels follow the same order as the chart's x axis, so indexOf turns a weekday into
            // its bar position. Example: when today is Wednesday, "Sun" is at index 3.
            ArrayList<String> xAxis = getXAxisValues();
            int MondayCount = 0, SundayCount = 0, TuesdayCount = 0, WednesdayCount = 0, ThursdayCount = 0, FridayCount = 0, SaturaDayCount = 0;
            for (int i = 0; i < mDataHolder.getmRow().size(); i++) {
                long mUpdatedTime = 0;
                String mUpdatedDay = "";
                // The note time is preferred, then the client timestamp, both seconds times 1000.
                // A value that fails to parse, or a row with neither, leaves 0 ms, which the
                // formatter still turns into a weekday name.
                if (mDataHolder.getmRow().get(i).get(KEY_LAST_UPDATED) != null && !mDataHolder.getmRow().get(i).get(KEY_LAST_UPDATED).equalsIgnoreCase("")) {
                    try {
                        mUpdatedTime = Long.parseLong(mDataHolder.getmRow().get(i).get(KEY_LAST_UPDATED)) * 1000;
                    } catch (Exception e) {
                        mUpdatedTime = 0;
                    }

                } else if (mDataHolder.getmRow().get(i).get(KEY_TIMESTAMP) != null && !mDataHolder.getmRow().get(i).get(KEY_TIMESTAMP).equalsIgnoreCase("")) {
                    try {
                        mUpdatedTime = Long.parseLong(mDataHolder.getmRow().get(i).get(KEY_TIMESTAMP)) * 1000;
                    } catch (Exception e) {
                        mUpdatedTime = 0;
                    }
                }
                // DateFormat.format accepts a Number and reads it as milliseconds since the epoch,
                // in the default time zone.
                mUpdatedDay = sdf.format(mUpdatedTime);

                // Each match replaces that weekday's bar with the running count. After the loop,
                // each bar's height is the total number of clients seen on that weekday.
                if (mUpdatedDay.equalsIgnoreCase("sunday")) {
                    SundayCount += 1;
                    BarEntry barEntry = new BarEntry(SundayCount, xAxis.indexOf("Sun"));
                    entries.set(xAxis.indexOf("Sun"), barEntry);

                } else if (mUpdatedDay.equalsIgnoreCase("monday")) {
                    MondayCount += 1;
                    final BarEntry barEntry = new BarEntry(MondayCount, xAxis.indexOf("Mon"));
                    entries.set(xAxis.indexOf("Mon"), barEntry);

                } else if (mUpdatedDay.equalsIgnoreCase("tuesday")) {
                    TuesdayCount += 1;
                    final BarEntry barEntry = new BarEntry(TuesdayCount, xAxis.indexOf("Tue"));
                    entries.set(xAxis.indexOf("Tue"), barEntry);

                } else if (mUpdatedDay.equalsIgnoreCase("wednesday")) {
                    WednesdayCount += 1;
                    final BarEntry barEntry = new BarEntry(WednesdayCount, xAxis.indexOf("Wed"));
                    entries.set(xAxis.indexOf("Wed"), barEntry);

                } else if (mUpdatedDay.equalsIgnoreCase("thursday")) {
                    ThursdayCount += 1;
                    final BarEntry barEntry = new BarEntry(ThursdayCount, xAxis.indexOf("Thu"));
                    entries.set(xAxis.indexOf("Thu"), barEntry);

                } else if (mUpdatedDay.equalsIgnoreCase("friday")) {
                    FridayCount += 1;
                    final BarEntry barEntry = new BarEntry(FridayCount, xAxis.indexOf("Fri"));
                    entries.set(xAxis.indexOf("Fri"), barEntry);
                } else if (mUpdatedDay.equalsIgnoreCase("saturday")) {
                    SaturaDayCount += 1;
                    final BarEntry barEntry = new BarEntry(SaturaDayCount, xAxis.indexOf("Sat"));
                    entries.set(xAxis.indexOf("Sat"), barEntry);
                }
            }
        }
        BarDataSet dataset = new BarDataSet(entries, "Weekly");
        dataset.setColors(ColorTemplate.COLORFUL_COLORS);

        ArrayList<BarDataSet> dataSets = new ArrayList<BarDataSet>();
        dataSets.add(dataset);

        // Labels are rebuilt with today's date, so they line up with the indices used above.
        BarData data = new BarData(getXAxisValues(), dataSets);

        // Left-axis labels show whole numbers. Example: 2.0 becomes "2".
        ValueFormatter custom = new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                return String.valueOf((int) value);
            }
        };
        chart.getAxisLeft().setValueFormatter(custom);

        // Only style and attach the data when at least one bar has a value
        if (data.getYMax() < 1) {
            // With every bar at 0, setData is not called, so the chart keeps whatever data a
            // previous call attached and only redraws.
            chart.invalidate();
            return;
        }

        data.setValueTextColor(Color.WHITE);
        chart.setDescription("");
        chart.setDrawGridBackground(false);
        XAxis xAxis = chart.getXAxis();
        xAxis.setAdjustXLabels(true);
        xAxis.setDrawGridLines(false);
        xAxis.setPosition(XAxis.XAxisPosition.TOP);
        xAxis.setTextColor(getResources().getColor(R.color.white));
        YAxis yAxis = chart.getAxisLeft();
        // Seven left-axis labels, with 15 percent of headroom above the tallest bar.
        yAxis.setLabelCount(7);
        yAxis.setSpaceTop(15f);
        yAxis.setDrawGridLines(false);
        yAxis.setTextColor(getResources().getColor(R.color.white));
        chart.setData(data);
        chart.getAxisRight().setEnabled(false);
        chart.getLegend().setEnabled(false);
        // Double-tap and pinch zoom are turned off, so the bars stay at their fitted scale.
        if (chart.isDoubleTapToZoomEnabled()) {
            chart.setDoubleTapToZoomEnabled(false);
        }
        if (chart.isPinchZoomEnabled()) {
            chart.setPinchZoom(false);
        }

        chart.invalidate(); // refresh

    }

    @Override
    public void onPause() {
        // Clearing the field after dismissing means the next screen setup creates a new dialog
        // instead of reusing a dismissed one.
        if (mProgressHUD != null) {
            mProgressHUD.dismiss();
            mProgressHUD = null;
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        // Resets the activity's shared header for the dashboard and recomputes every count, so
        // data changed on other screens shows up on return. The search bar is hidden only while
        // the fragment registered under the "FragmentHome" tag is visible.
        super.onResume();
        print("onresume");
        if (isAdded()) {
            mMainActivity.mImageViewMore.setVisibility(View.GONE);
            mMainActivity.mImageViewDrawer.setVisibility(View.VISIBLE);
            mMainActivity.mRelativeLayoutHeader.setVisibility(View.VISIBLE);
            FragmentHome mFragment = (FragmentHome) mMainActivity.getSupportFragmentManager().findFragmentByTag("FragmentHome");
            if (mFragment != null && mFragment.isVisible()) {
                mMainActivity.mRelativeLayoutSearch.setVisibility(View.GONE);
            }
            mMainActivity.mTextViewTitle.setText(R.string.dashboard);
            mMainActivity.mImageViewBackMain.setVisibility(View.GONE);
            mMainActivity.mImageViewDetail.setVisibility(View.GONE);
            mMainActivity.mImageViewCalender.setVisibility(View.GONE);
            mMainActivity.mImageViewBdayFilter.setVisibility(View.GONE);
            mMainActivity.mTextViewActionBarSave.setVisibility(View.GONE);
            mMainActivity.mTextViewCancel.setVisibility(View.GONE);
            mMainActivity.mTextViewProfileName.setText(prefs.getUsername());
            mMainActivity.mTextViewProfileEmail.setText(prefs.getemail());

            // onResume always follows onCreateView, so the views setDefaultValue writes to are
            // already bound.
            setDefaultValue(null);
            if (!mMainActivity.slidingMenu.isSlidingEnabled()) {
                mMainActivity.slidingMenu.setSlidingEnabled(true);
            }

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Builds a six-step guided tour: chart, birthday ring, all ring, seasonal ring, absent ring,
     * then the recent-clients link. Each step is dismissed by a touch, with 350 ms between steps.
     */
    public void ShowcaseViewDailog() {
        ShowcaseConfig config = new ShowcaseConfig();
        config.setDelay(350);

        MaterialShowcaseSequence sequence = new MaterialShowcaseSequence(mMainActivity, TagValues.SHOWCASE_ID);

        sequence.setOnItemShownListener(new MaterialShowcaseSequence.OnSequenceItemShownListener() {
            @Override
            public void onShow(MaterialShowcaseView itemView, int position) {
                // Positions 1 to 5 are the five targets after the chart. Each asks its parent to
                // give the target focus as its step appears; position 0, the chart, gets no
                // request.
                if (position == 1) {
                    mCircularProgressbarBirthday.getParent().requestChildFocus(mCircularProgressbarBirthday, mCircularProgressbarBirthday);
                } else if (position == 2) {
                    mCircularProgressbarAll.getParent().requestChildFocus(mCircularProgressbarAll, mCircularProgressbarAll);
                } else if (position == 3) {
                    mCircularProgressbarSeasonal.getParent().requestChildFocus(mCircularProgressbarSeasonal, mCircularProgressbarSeasonal);
                } else if (position == 4) {
                    mCircularProgressbarAbsent.getParent().requestChildFocus(mCircularProgressbarAbsent, mCircularProgressbarAbsent);
                } else if (position == 5) {
                    mTextViewRecentClients.getParent().requestChildFocus(mTextViewRecentClients, mTextViewRecentClients);
                }
            }
        });

        sequence.setOnItemDismissedListener(new
                                                    MaterialShowcaseSequence.OnSequenceItemDismissedListener() {

                                                        @Override
                                                        public void onDismiss(MaterialShowcaseView itemView, int position) {
                                                        }
                                                    });


        sequence.setConfig(config);

        sequence.addSequenceItem(new MaterialShowcaseView.Builder(mMainActivity)
                .setTarget(mRelativeLayoutChart)
                .setDismissText(getString(R.string.txt_tap_to_continue))
                .setDismissOnTouch(true)
                .setContentText(getString(R.string.txt_info_last_visit_graph))
                .withRectangleShape()
                .build());

        sequence.addSequenceItem(new MaterialShowcaseView.Builder(mMainActivity)
                .setTarget(mCircularProgressbarBirthday)
                .setDismissText(getString(R.string.txt_tap_to_continue))
                .setDismissOnTouch(true)
                .setContentText(getString(R.string.txt_info_birthday_clients))
                .withRectangleShape()
                .build());

        sequence.addSequenceItem(new MaterialShowcaseView.Builder(mMainActivity)
                .setTarget(mCircularProgressbarAll)
                .setDismissText(getString(R.string.txt_tap_to_continue))
                .setDismissOnTouch(true)
                .setContentText(getString(R.string.txt_info_all_clients))
                .withRectangleShape()
                .build());

        sequence.addSequenceItem(new MaterialShowcaseView.Builder(mMainActivity)
                .setTarget(mCircularProgressbarSeasonal)
                .setDismissText(getString(R.string.txt_tap_to_continue))
                .setDismissOnTouch(true)
                .setContentText(getString(R.string.txt_info_seasonal_clients))
                .withRectangleShape()
                .build());
        sequence.addSequenceItem(new MaterialShowcaseView.Builder(mMainActivity)
                .setTarget(mCircularProgressbarAbsent)
                .setDismissText(getString(R.string.txt_tap_to_continue))
                .setDismissOnTouch(true)
                .setContentText(getString(R.string.txt_info_absent_clients))
                .withRectangleShape()
                .build());
        // The last step uses the tap-to-close text instead of tap-to-continue.
        sequence.addSequenceItem(new MaterialShowcaseView.Builder(mMainActivity)
                .setTarget(mTextViewRecentClients)
                .setDismissText(getString(R.string.txt_tap_to_close))
                .setDismissOnTouch(true)
                .setContentText(getString(R.string.txt_info_recent_clients))
                .withRectangleShape()
                .build());
        sequence.start();
    }

    /**
     * Log lines go through the activity with this fragment's tag in front.
     */
    public void print(String message) {
        mMainActivity.print(TAG + message);
    }

}
