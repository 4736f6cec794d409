package com.evrania.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.evrania.MainActivity;
import com.evrania.R;
import com.evrania.helper.CustomeDialog;
import com.evrania.helper.PostParseGet;
import com.evrania.helper.PreferenceHelper;
import com.evrania.helper.TagValues;
import com.evrania.helper.ThreadAsyncTask;
import com.evrania.helper.ThreadAsyncTaskWithoutProgressBar;
import com.evrania.utils.Util;
import com.evrania.vo.BackupDb;
import com.evrania.vo.BackupRequest;
import com.evrania.vo.Login;
import com.evrania.vo.PlanDetail;
import com.evrania.vo.ProfileDetail;
import com.evrania.vo.PurchaseSms;
import com.evrania.vo.SendContactDb;
import com.crashlytics.android.Crashlytics;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;
import uk.co.deanwild.materialshowcaseview.ShowcaseConfig;

/**
 * Most state lives in fields because the billing callbacks, the four ThreadAsyncTask listeners and
 * the S3 upload listener all run after the method that started them has returned, and each of them
 * reads values such as strSubscribId, strPackageIndex or mBackupDb that an earlier step stored.
 */
public class FragmentPaymentDetail extends Fragment {
    private TextView mTextViewPay2999, mTextViewPayFree, mTextViewPay199
            , mTextViewPay699, mTextViewPay7999, mTextViewPay299, mTextViewPay399, mTextViewPay499, mTextViewPay599, mTextViewPay699SMS;
    private TextView mTextViewDesc2999, mTextViewDesc7999, mTextViewDesc199, mTextViewDesc699, mTextViewDesc299, mTextViewDesc399, mTextViewDesc499, mTextViewDesc599, mTextViewDesc699SMS;
    private TextView mTextViewSmsDetail, mTextViewPurchase199, mTextViewPurchase699, mTextViewPurchase2999, mTextViewPurchase7999, mTextViewPurchase299, mTextViewPurchase399, mTextViewPurchase499, mTextViewPurchase599, mTextViewPurchase699SMS;
    /**
     * Prefix that print adds to every message it forwards to MainActivity, and the tag for the Log
     * calls in UploadListenerFile.
     */
    private String TAG = "----- FragmentPaymentDetail ";
    /**
     * Passed as the merchant id argument of the BillingProcessor constructor in onCreateView; its
     * value is null.
     */
    private static final String MERCHANT_ID = null;
    MainActivity mMainActivity;
    View createview;
    private PreferenceHelper prefs;
    private BackupRequest mBackupRequest;
    private BackupDb mBackupDb;
    private LinearLayout mLinearLayoutPlanPrice;
    private PurchaseSms mPurchaseSms;
    private View mViewPlanPrice;
    private PlanDetail mPlanDetail;
    private Dialog mDialogDbDetails;
    private TextView mTextViewDialogDbPurchase;
    private ClientNamesAdapter mClientNamesAdapter;
    private AppCompatEditText mEditTextDialogDbEmail;
    private ImageView mImageViewBack;
    private RecyclerView mRvClientNames;
    private TextView mTextViewTotalClients, mTextViewTotalNotes, mTextViewTotalMedia, mTextViewLabelClientData;
    private LinearLayout mLinearLayoutClientNames;
    private RelativeLayout
            mRelativeLayoutPlan2999,
            mRelativeLayoutPlan7999,
            mRelativeLayoutLabelDb499,
            mRelativeLayoutPlanDb499;
    private RelativeLayout
            mRelativeLayoutSms299,
            mRelativeLayoutSms399,
            mRelativeLayoutSms499,
            mRelativeLayoutSms599,
            mRelativeLayoutSms699,
            mRelativeLayoutLabelSms;

    private TextView mTextViewRestorePayment, mTextViewShowDbDetails, mTextViewPlanDb499Heading, mTextViewPlanDb499Des, mTextViewLabelDb499, mTextViewDbWithoutPayment;
    private TextView mTextViewContactUs;
    BottomSheetDialog mBottomSheetDialogPlanDesc;
    private SendContactDb mSendContactDb;
    private ProfileDetail mProfileDetail;
    private ProgressDialog dialogUpload;
    private TransferUtility transferUtility;
    /**
     * strUrlPath begins as the full object URL and makeUrlFromFile cuts it down to the S3 key,
     * while strFinalUrl keeps the full URL for sendDBService; the subject and message are copied
     * out of the contact form because sendDBService runs later from the upload callback.
     */
    private String strUrlPath = "", strFinalUrl = "", mStringSubject = "", mStringMessage = "";
    private BillingProcessor billingProcessor;
    /**
     * Both flags are set only by the GET_USERINFO branch of listener; payUsingInapp and the
     * free-plan button refuse to go further while isGetPaymentDetailSuccess is false, and
     * payUsingInapp also stops when the last transaction was not made on Android.
     */
    public boolean isLastTransactionFromAndroid = false, isGetPaymentDetailSuccess = false;
    private boolean isBillingAvailable = false;
    /**
     * Empty until onCreateView assigns the product ids; onProductPurchased compares incoming
     * product ids against these fields, so they must be filled before the BillingProcessor is
     * created.
     */
    String PROFESSIONAL_PLAN = "";
    private String mStringSubscriptionSKU = "com.hair_assist.freetrial.plan.2.99";
    String YEARLY_PROFESSIONAL_PLAN = "", YEARLY_SMS_PLAN = "", SMS_PLAN = "", SMS_PLAN_299 = "", SMS_PLAN_399 = "", SMS_PLAN_499 = "", SMS_PLAN_599 = "", SMS_PLAN_699 = "", BACKUP_DB_PLAN_499 = "";
    /**
     * Subscription SKUs in a fixed order that the pay buttons and setValuetoText address by
     * position; it is built in onCreateView right after the SKU strings are assigned.
     */
    private String[] AllPlans;
    private List<String> mArrayListSkuList;
    /**
     * Order id of the most recent Play transaction, or of an existing subscription found on this
     * account; saveUpgradePaymentDetail sends it as transaction_receipt and purchaseDbBackupPlan
     * as transactionReceipt.
     */
    private String strSubscribId = "";
    /**
     * SKU of the subscription that setValuetoText derives from the current package index, or empty
     * when none applies; the free-plan button uses it to look the subscription up in Play.
     */
    private String strPackageId = "";
    /**
     * Plan id used by the server. A pay button sets it before a purchase, the GET_USERINFO
     * response overwrites it with current_package_id, saveUpgradePaymentDetail sends it as
     * plan_id, and it is written to prefs after a successful save.
     */
    public String strPackageIndex = "";
    /**
     * The two expiry strings come from different profile fields; setValuetoText and
     * resetPayButtonText test each one against the empty string to choose between the "Paid" label
     * and the purchase label.
     */
    public String strExpire_date = "";
    public String strExpiredate = "";
    /**
     * Turned on in onBillingInitialized; until then purchaseSmsPlans and payUsingInapp show
     * "Billing not initialized." and return.
     */
    public boolean readyToPurchase = false;
    /**
     * Purchase time of the last product reported by Play; purchaseDbBackupPlan sends its epoch
     * milliseconds, so onProductPurchased must have set it before that method runs.
     */
    private Date mDatePurchaseInApp;
    /**
     * Request id returned by ADDBACKUP_REQUEST, held while the backup SKU is bought so that the
     * later ADDBACKUP_PAYMENT call can name the request it pays for.
     */
    private String mStringRequestIdForBackup;

    private Login mLogin;
    /**
     * True when the profile reports a client count other than empty or "0"; setValuetoText uses it
     * to show or hide both backup rows.
     */
    private boolean mBooleanIsClientAvailable = false;

    public FragmentPaymentDetail() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before onCreateView, which depends on prefs, mMainActivity and transferUtility
        // being set here.
        super.onCreate(savedInstanceState);
        // The fragment must be hosted by MainActivity; any other host makes this cast throw
        // ClassCastException.
        mMainActivity = (MainActivity) getActivity();
        // Obtained once per fragment instance and used only by makeUrlFromFile for the
        // contact-form upload.
        transferUtility = Util.getTransferUtility(mMainActivity);
        prefs = new PreferenceHelper(mMainActivity);
        // The Crashlytics user id is set only when a non-null, non-empty user id is stored, so
        // crash reports from users without an id stay anonymous.
        if (prefs.getUserId() != null && !prefs.getUserId().equalsIgnoreCase(""))
            Crashlytics.setUserIdentifier(prefs.getUserId());
    }

    /**
     * Wires every plan row, creates the billing processor and starts the data load that ends in
     * GET_USERINFO; the finished view is kept in createview so later snackbars can anchor to it.
     */
    @SuppressWarnings("ResultOfMethodCallIgnored")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        createview = inflater.inflate(R.layout.fragment_payment_detail, container, false);

        // These assignments must stay ahead of the AllPlans array and the BillingProcessor below,
        // because both read the field values at that point.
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

        // Positions: 0 is PROFESSIONAL_PLAN, 1 is SMS_PLAN, 2 is YEARLY_PROFESSIONAL_PLAN and 3 is
        // YEARLY_SMS_PLAN; reordering changes which SKU each button and each upgrade path uses.
        AllPlans = new String[]{
                PROFESSIONAL_PLAN,
                SMS_PLAN,
                YEARLY_PROFESSIONAL_PLAN,
                YEARLY_SMS_PLAN};

        // Must run after onCreate has set prefs, because it reads the stored plan index to decide
        // what the toolbar shows.
        hideOtherField();
        mTextViewSmsDetail = (TextView) createview.findViewById(R.id.fragment_payment_txt_sms_detail);
        mTextViewRestorePayment = (TextView) createview.findViewById(R.id.fragment_setting_payment_restore);
        mTextViewPurchase199 = (TextView) createview.findViewById(R.id.fragment_setting_payment_purchase_199);
        mTextViewPurchase699 = (TextView) createview.findViewById(R.id.fragment_setting_payment_purchase_699);
        mTextViewPurchase2999 = (TextView) createview.findViewById(R.id.fragment_setting_payment_purchase_2999);
        mTextViewPurchase7999 = (TextView) createview.findViewById(R.id.fragment_setting_payment_purchase_7999);
        mTextViewPurchase299 = (TextView) createview.findViewById(R.id.fragment_setting_payment_purchase_299);
        mTextViewPurchase399 = (TextView) createview.findViewById(R.id.fragment_setting_payment_purchase_399);
        mTextViewPurchase499 = (TextView) createview.findViewById(R.id.fragment_setting_payment_purchase_499);
        mTextViewPurchase599 = (TextView) createview.findViewById(R.id.fragment_setting_payment_purchase_599);
        mTextViewPurchase699SMS = (TextView) createview.findViewById(R.id.fragment_setting_payment_purchase_699_sms);
        mTextViewDesc199 = (TextView) createview.findViewById(R.id.fragment_setting_payment_199_desc);
        mTextViewDesc699 = (TextView) createview.findViewById(R.id.fragment_setting_payment_699_desc);
        mTextViewDesc2999 = (TextView) createview.findViewById(R.id.fragment_setting_payment_2999_desc);
        mTextViewDesc7999 = (TextView) createview.findViewById(R.id.fragment_setting_payment_7999_desc);
        mTextViewDesc299 = (TextView) createview.findViewById(R.id.fragment_setting_payment_299_desc);
        mTextViewDesc399 = (TextView) createview.findViewById(R.id.fragment_setting_payment_399_desc);
        mTextViewDesc499 = (TextView) createview.findViewById(R.id.fragment_setting_payment_499_desc);
        mTextViewDesc599 = (TextView) createview.findViewById(R.id.fragment_setting_payment_599_desc);
        mTextViewDesc699SMS = (TextView) createview.findViewById(R.id.fragment_setting_payment_699_sms_desc);
        mTextViewPayFree = (TextView) createview.findViewById(R.id.fragment_setting_payment_free_pay);
        mTextViewPay199 = (TextView) createview.findViewById(R.id.fragment_setting_payment_199_pay);
        mTextViewPay699 = (TextView) createview.findViewById(R.id.fragment_setting_payment_699_pay);
        mTextViewPay2999 = (TextView) createview.findViewById(R.id.fragment_setting_payment_2999_pay);
        mTextViewPay7999 = (TextView) createview.findViewById(R.id.fragment_setting_payment_7999_pay);
        mTextViewPay299 = (TextView) createview.findViewById(R.id.fragment_setting_payment_299_pay);
        mTextViewPay399 = (TextView) createview.findViewById(R.id.fragment_setting_payment_399_pay);
        mTextViewPay499 = (TextView) createview.findViewById(R.id.fragment_setting_payment_499_pay);
        mTextViewPay599 = (TextView) createview.findViewById(R.id.fragment_setting_payment_599_pay);
        mTextViewPay699SMS = (TextView) createview.findViewById(R.id.fragment_setting_payment_699_sms_pay);

        mRelativeLayoutSms299 = (RelativeLayout) createview.findViewById(R.id.fragment_payment_detail_rl_299);
        mRelativeLayoutSms399 = (RelativeLayout) createview.findViewById(R.id.fragment_payment_detail_rl_399);
        mRelativeLayoutSms499 = (RelativeLayout) createview.findViewById(R.id.fragment_payment_detail_rl_499);
        mRelativeLayoutSms599 = (RelativeLayout) createview.findViewById(R.id.fragment_payment_detail_rl_599);
        mRelativeLayoutSms699 = (RelativeLayout) createview.findViewById(R.id.fragment_payment_detail_rl_699_sms);
        mRelativeLayoutPlan2999 = (RelativeLayout) createview.findViewById(R.id.fragment_payment_detail_rl_2999);
        mRelativeLayoutPlan7999 = (RelativeLayout) createview.findViewById(R.id.fragment_payment_detail_rl_7999);
        mRelativeLayoutLabelSms = (RelativeLayout) createview.findViewById(R.id.fragment_payment_detail_rl_txt_msg);

        mRelativeLayoutLabelDb499 = (RelativeLayout) createview.findViewById(R.id.fragment_payment_detail_rl_db);
        mRelativeLayoutPlanDb499 = (RelativeLayout) createview.findViewById(R.id.fragment_payment_detail_rl_db_backup);

        mTextViewContactUs = (TextView) createview.findViewById(R.id.fragment_free_user_info_tv_contact_us);
        mTextViewShowDbDetails = (TextView) createview.findViewById(R.id.fragment_setting_payment_db_backup_pay);
        mTextViewPlanDb499Heading = (TextView) createview.findViewById(R.id.fragment_setting_payment_purchase_db_backup);
        mTextViewPlanDb499Des = (TextView) createview.findViewById(R.id.fragment_setting_payment_db_backup_desc);
        mTextViewDbWithoutPayment = (TextView) createview.findViewById(R.id.fragment_setting_payment_db_backup_without_payment);
        mTextViewLabelDb499 = (TextView) createview.findViewById(R.id.fragment_setting_payment_txt_db);

        // The labels show the free-months wording only when prefs records that the user arrived
        // from sign-up; otherwise they show the plain prices.
        if (prefs.getIsFromSignUp()) {
            mTextViewPurchase199.setText("STARTER PLAN - $2.99/month (includes 3 free months)");
            mTextViewPurchase699.setText("PREMIUM PLAN - $7.99/month (includes 3 free months)");
            mTextViewPurchase2999.setText("STARTER PLAN - $29.99/Year (includes 3 free months)");
            mTextViewPurchase7999.setText("PREMIUM PLAN - $79.99/Year (includes 3 free months)");
        } else {
            mTextViewPurchase199.setText("STARTER PLAN - $2.99/month");
            mTextViewPurchase699.setText("PREMIUM PLAN - $7.99/month");
            mTextViewPurchase2999.setText("STARTER PLAN - $29.99/Year");
            mTextViewPurchase7999.setText("PREMIUM PLAN - $79.99/Year");
        }

        // Requests the user's backup summary by appending the user id to the BACKUP_DB tag;
        // listenerBackupDbPaid replaces the empty BackupDb made here and opens the details dialog
        // when clients are present.
        mTextViewShowDbDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<NameValuePair> nameValuePairs = new ArrayList<>();
                mBackupDb = new BackupDb();
                sendDbBackup(TagValues.BACKUP_DB + "" + prefs.getUserId(), "", nameValuePairs, mBackupDb, true);
            }
        });

        mTextViewContactUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openContactUsDialog();
            }
        });

        // Re-reports an existing subscription. The button first makes sure the profile has loaded;
        // then, if a package SKU is known and Play says it is subscribed on this account, its
        // order id is sent with saveUpgradePaymentDetail(false); otherwise a toast explains why
        // nothing happened.
        mTextViewPayFree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isGetPaymentDetailSuccess) {
                    showToast("Getting payment detail. please wait.");
                    getPaymentDetail();
                } else {
                    if (!strPackageId.equalsIgnoreCase("")) {
                        if (billingProcessor.isSubscribed(strPackageId)) {
                            strSubscribId = billingProcessor.getSubscriptionTransactionDetails(strPackageId).purchaseInfo.purchaseData.orderId;
                            print("subscribing id " + strSubscribId);
                            saveUpgradePaymentDetail(false);
                        } else {
                            showToast("You subscribe the plan from different account.");
                        }
                    } else
                        showToast("Currently you dont have any plan activated.");
                }

            }
        });

        // Each subscription button stores its server plan index before calling payUsingInapp,
        // which compares that index with the saved one and later sends it as plan_id. The first
        // argument picks the old SKU for an upgrade: here 1 is passed, so an owner of another
        // subscription moves from AllPlans[1] to AllPlans[0].
        mTextViewPay199.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                strPackageIndex = "2";
                payUsingInapp(1, AllPlans[0]);
            }
        });

        // Stores plan index "5" and offers AllPlans[2], the yearly professional SKU.
        mTextViewPay699.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                strPackageIndex = "5";
                payUsingInapp(2, AllPlans[2]);
            }
        });
        // Stores plan index "6" and offers AllPlans[3].
        mTextViewPay2999.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                strPackageIndex = "6";
                payUsingInapp(4, AllPlans[3]);
            }
        });
        // Stores plan index "8" and offers AllPlans[3].
        mTextViewPay7999.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                strPackageIndex = "8";
                payUsingInapp(5, AllPlans[3]);
            }
        });
        // SMS packs go straight to purchaseSmsPlans, without the profile and platform checks of
        // payUsingInapp; onProductPurchased later maps the bought SKU to a server SMS plan id and
        // message count.
        mTextViewPay299.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                purchaseSmsPlans(SMS_PLAN_299);
            }
        });
        mTextViewPay399.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                purchaseSmsPlans(SMS_PLAN_399);
            }
        });
        mTextViewPay499.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                purchaseSmsPlans(SMS_PLAN_499);
            }
        });
        mTextViewPay599.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                purchaseSmsPlans(SMS_PLAN_599);
            }
        });
        mTextViewPay699SMS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                purchaseSmsPlans(SMS_PLAN_699);
            }
        });

        // The flag is cleared before the showcase starts, so the tutorial appears on the first
        // visit only, even if the user leaves before dismissing it.
        if (prefs.getIsShowCaseSettings()) {
            prefs.setIsShowCaseSettings(false);
            ShowcaseViewDailog();
        }

        print("inapp_licence_key " + getString(R.string.inapp_licence_key));
        // The processor binds to the Play billing service; its four callbacks drive the purchase
        // flow, and onActivityResult must hand results to it for purchases to complete.
        billingProcessor = new BillingProcessor(mMainActivity, getString(R.string.inapp_licence_key), MERCHANT_ID, new BillingProcessor.IBillingHandler() {
            @Override
            public void onProductPurchased(String productId, TransactionDetails details) {

                // Order id and purchase time are stored first, because the server call made in
                // every branch below reads them from fields.
                strSubscribId = details.purchaseInfo.purchaseData.orderId;
                mDatePurchaseInApp = details.purchaseInfo.purchaseData.purchaseTime;
                print("strSubscrib orderId " + strSubscribId);

                print("strSubscrib purchaseData " + details.purchaseInfo.purchaseData);
                print("strSubscrib purchaseData info " + details.purchaseInfo.purchaseData.describeContents());

                // Product ids are matched without regard to case. Subscriptions call
                // saveUpgradePaymentDetail(true), which sends the strPackageIndex set by the
                // button; SMS packs call purchaseSmsData with a server plan id and count, so
                // SMS_PLAN_399 gives ("2", 200); the backup SKU calls purchaseDbBackupPlan. An id
                // that matches no branch is not reported.
                if (productId.equalsIgnoreCase(PROFESSIONAL_PLAN)) {
                    print("You subscribed PROFESSIONAL PLAN");
                    showToast("You subscribed plan $2.99");
                    saveUpgradePaymentDetail(true);
                } else if (productId.equalsIgnoreCase(SMS_PLAN)) {
                    print("You subscribed SMS PLAN");
                    showToast("You subscribed plan $7.99");
                    saveUpgradePaymentDetail(true);
                } else if (productId.equalsIgnoreCase(YEARLY_PROFESSIONAL_PLAN)) {
                    print("You subscribed YEARLY PROFESSIONAL PLAN");
                    showToast("You subscribed plan $29.99");
                    saveUpgradePaymentDetail(true);
                } else if (productId.equalsIgnoreCase(YEARLY_SMS_PLAN)) {
                    print("You subscribed YEARLY SMS PLAN");
                    showToast("You subscribed plan $79.99");
                    saveUpgradePaymentDetail(true);
                } else if (productId.equalsIgnoreCase(SMS_PLAN_299)) {
                    print("You subscribed SMS_PLAN_299");
                    showToast("You purchase plan $2.99");
                    purchaseSmsData("1", 100);
                } else if (productId.equalsIgnoreCase(SMS_PLAN_399)) {
                    print("You subscribed SMS_PLAN_399");
                    showToast("You purchase plan $3.99");
                    purchaseSmsData("2", 200);
                } else if (productId.equalsIgnoreCase(SMS_PLAN_499)) {
                    print("You subscribed SMS_PLAN_499");
                    showToast("You purchase plan $4.99");
                    purchaseSmsData("3", 300);
                } else if (productId.equalsIgnoreCase(SMS_PLAN_599)) {
                    print("You subscribed SMS_PLAN_599");
                    showToast("You purchase plan $5.99");
                    purchaseSmsData("4", 400);
                } else if (productId.equalsIgnoreCase(BACKUP_DB_PLAN_499)) {
                    print("You subscribed BACKUP_DB_PLAN_499");
                    purchaseDbBackupPlan();
                }
            }

            @Override
            public void onPurchaseHistoryRestored() {
                // Restored history is only logged; it changes no field and no label.
                for (String sku : billingProcessor.listOwnedProducts())
                    print("InApp Owned Managed Product PRODUCTLIST--" + sku);
                for (String sku : billingProcessor.listOwnedSubscriptions())
                    print("InApp Owned Subscription PRODUCTLIST--" + sku);
            }

            @Override
            public void onBillingError(int errorCode, Throwable error) {
                // Billing errors are written to the log only; the user gets no message, so a
                // failed purchase leaves the screen as it was.
                if (error != null) {
                    error.printStackTrace();
                    print("Error " + error.toString());
                }
            }

            @Override
            public void onBillingInitialized() {
                // Opens the purchase entry points, then refreshes the processor's owned-purchase
                // cache that isSubscribed, listOwnedSubscriptions and
                // getSubscriptionTransactionDetails read.
                readyToPurchase = true;
                print("onBillingInitialized");
                billingProcessor.loadOwnedPurchasesFromGoogle();
            }
        });


        // Fills descriptions from the cached plan list when present; when it is absent, the
        // PLANS_DETAIL branch of listener calls this again once plans arrive.
        setPlanDescription();
        // Either path ends at GET_USERINFO: with cached plans the profile is fetched at once,
        // otherwise the plan list is fetched first and its handler calls getPaymentDetail.
        if (mMainActivity.mPlanDetailTemp != null && mMainActivity.mPlanDetailTemp.getplan() != null && mMainActivity.mPlanDetailTemp.getplan().size() > 0)
            getPaymentDetail();
        else {
            List<NameValuePair> nameValuePairs = new ArrayList<>();
            JSONObject json1 = new JSONObject();
            try {
                json1.put("app", "salonclientdata");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Offline, only a snackbar is shown; isGetPaymentDetailSuccess stays false, so the
            // next tap on a pay button retries getPaymentDetail.
            if (PostParseGet.isInternetOncheck(mMainActivity)) {
                mPlanDetail = new PlanDetail();
                GetWebData(TagValues.PLANS_DETAIL, json1.toString(), nameValuePairs, mPlanDetail, false, "");
            } else {
                CustomeDialog.Snakbar(mMainActivity, getResources().getString(R.string.internet_not_available));
            }
        }

        // SMS pack rows are hidden when the stored plan index is "1" and shown otherwise; this
        // reads prefs once at view creation and is not refreshed when listener later saves a new
        // index.
        if (prefs.getPlanIndex().equalsIgnoreCase("1")) {
            mRelativeLayoutLabelSms.setVisibility(View.GONE);
            mRelativeLayoutSms299.setVisibility(View.GONE);
            mRelativeLayoutSms399.setVisibility(View.GONE);
            mRelativeLayoutSms499.setVisibility(View.GONE);
            mRelativeLayoutSms599.setVisibility(View.GONE);
            mRelativeLayoutSms699.setVisibility(View.GONE);
        } else {
            mRelativeLayoutLabelSms.setVisibility(View.VISIBLE);
            mRelativeLayoutSms299.setVisibility(View.VISIBLE);
            mRelativeLayoutSms399.setVisibility(View.VISIBLE);
            mRelativeLayoutSms499.setVisibility(View.VISIBLE);
            mRelativeLayoutSms599.setVisibility(View.VISIBLE);
            mRelativeLayoutSms699.setVisibility(View.VISIBLE);
        }

        return createview;
    }

    /**
     * Full-screen dialog with a back arrow and a purchase button; purchasing sets plan index "10"
     * and calls payUsingInapp with 0, so an upgrade would start from AllPlans[0].
     */
    private void openFreeTrialDialog() {
        final Dialog mDialog = new Dialog(mMainActivity, R.style.AppTheme);
        mDialog.setContentView(R.layout.fragment_free_trial);
        ImageView mImageViewBack = (ImageView) mDialog.findViewById(R.id.fragment_free_trial_img_back);
        mImageViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.dismiss();
            }
        });
        TextView mTextViewPurchase = (TextView) mDialog.findViewById(R.id.fragment_free_trial_tv_purchase);
        mTextViewPurchase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.dismiss();
                strPackageIndex = "10";
                payUsingInapp(0, "com.hair_assist.freetrial.plan.2.99");
            }
        });
        mDialog.show();
    }

    /**
     * Contact form whose send button copies the local database to external storage and uploads it
     * before the message itself is posted.
     */
    private void openContactUsDialog() {
        final Dialog mDialog = new Dialog(mMainActivity, R.style.AppTheme);
        mDialog.setContentView(R.layout.fragment_db_contact_us);
        ImageView mImageViewBack = (ImageView) mDialog.findViewById(R.id.fragment_db_contact_us_img_back);
        mImageViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.dismiss();
            }
        });

        TextView mTextViewSend = (TextView) mDialog.findViewById(R.id.fragment_db_contact_us_tv_send);
        final EditText mEditTextSubject = (EditText) mDialog.findViewById(R.id.fragment_db_contact_us_tv_subject);
        final EditText mEditTextMessage = (EditText) mDialog.findViewById(R.id.fragment_db_contact_us_tv_des);
        mTextViewSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Subject is checked before message, and each failure shows a dialog and leaves
                // the form open; only the exact empty string fails, so text made of spaces passes.
                if (mEditTextSubject.getText().toString().equalsIgnoreCase("")) {
                    CustomeDialog.dispDialog(mMainActivity, getResources().getString(R.string.str_validation_subject));
                    return;
                } else if (mEditTextMessage.getText().toString().equalsIgnoreCase("")) {
                    CustomeDialog.dispDialog(mMainActivity, getResources().getString(R.string.str_validation_message));
                } else {
                    // The form is closed before the copy starts; any exception during the copy or
                    // the upload setup is shown as a long toast of the exception text.
                    mDialog.dismiss();
                    try {
                        File sd = Environment.getExternalStorageDirectory();
                        File data = Environment.getDataDirectory();
                        // The copy and upload happen only when external storage is writable;
                        // otherwise the form closes and nothing is sent, with no message.
                        if (sd.canWrite()) {
                            String currentDBPath = "//data//" + mMainActivity.getPackageName() + "//databases//" + "client_assist.sqlite";
                            String backupDBPath = "client_assist.sqlite";
                            // The app's database file (data/data/<package>/databases on a device), copied out for the upload.
                            File currentDB = mMainActivity.getDatabasePath(backupDBPath);
                            File backupDB = new File(sd, backupDBPath);
                            // try-with-resources closes both channels even when transferFrom
                            // throws. FileOutputStream truncates an earlier copy of the same name,
                            // and transferFrom writes src.size() bytes from position 0 of the
                            // destination.
                            try (FileChannel src = new FileInputStream(currentDB).getChannel(); FileChannel dst = new FileOutputStream(backupDB).getChannel()) {
                                dst.transferFrom(src, 0, src.size());
                            }
                            // Captured into fields because sendDBService reads them only after the
                            // upload reports COMPLETED.
                            mStringSubject = mEditTextSubject.getText().toString();
                            mStringMessage = mEditTextMessage.getText().toString();
                            // Starts an asynchronous upload; the contact message is posted from
                            // UploadListenerFile once the transfer completes.
                            makeUrlFromFile(backupDB);
                        }
                    } catch (Exception e) {
                        Toast.makeText(mMainActivity.getApplicationContext(), e.toString(), Toast.LENGTH_LONG).show();
                    }


                }

            }
        });
        mDialog.show();
    }

    /**
     * Expects mBackupDb to hold a non-empty client list, which listenerBackupDbPaid checks before
     * calling this; the views it finds are stored in fields so listenerDbFiveDollar and
     * purchaseDbBackupPlan can reach the dialog and its email field.
     */
    private void openViewDbDetailsDialog() {
        mDialogDbDetails = new Dialog(mMainActivity, R.style.AppTheme);
        mDialogDbDetails.setContentView(R.layout.dialog_view_db_details);
        mTextViewTotalClients = (TextView) mDialogDbDetails.findViewById(R.id.dialog_view_db_details_tv_total_clients);
        mTextViewTotalNotes = (TextView) mDialogDbDetails.findViewById(R.id.dialog_view_db_details_tv_total_notes);
        mTextViewTotalMedia = (TextView) mDialogDbDetails.findViewById(R.id.dialog_view_db_details_tv_total_media);
        mRvClientNames = (RecyclerView) mDialogDbDetails.findViewById(R.id.dialog_view_db_details_rv_clients);
        mImageViewBack = (ImageView) mDialogDbDetails.findViewById(R.id.dialog_view_db_details_img_back);
        mTextViewLabelClientData = (TextView) mDialogDbDetails.findViewById(R.id.dialog_view_db_details_tv_client_data);
        mTextViewDialogDbPurchase = (TextView) mDialogDbDetails.findViewById(R.id.dialog_view_db_details_tv_purchase);
        mEditTextDialogDbEmail = (AppCompatEditText) mDialogDbDetails.findViewById(R.id.dialog_view_db_details_et_email);
        mViewPlanPrice = mDialogDbDetails.findViewById(R.id.dialog_view_db_details_view_plan_price);
        mLinearLayoutPlanPrice = (LinearLayout) mDialogDbDetails.findViewById(R.id.dialog_view_db_details_ll_plan_price);

        // The dialog and the confirm handler draw the same line: a plan index other than "1" hides
        // the price and uses the confirm label, while "1" shows the price block and the
        // confirm-and-pay label.
        if (!prefs.getPlanIndex().equalsIgnoreCase("1")) {
            mViewPlanPrice.setVisibility(View.GONE);
            mLinearLayoutPlanPrice.setVisibility(View.GONE);
            mTextViewDialogDbPurchase.setText(getResources().getString(R.string.str_confirm));
        } else {
            mTextViewDialogDbPurchase.setText(getResources().getString(R.string.str_confirm_pay));
            mViewPlanPrice.setVisibility(View.VISIBLE);
            mLinearLayoutPlanPrice.setVisibility(View.VISIBLE);
        }

        mTextViewDialogDbPurchase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The email is required and must pass MainActivity.isEmailValid; each failure
                // shows a dialog and keeps the details dialog open.
                if (mEditTextDialogDbEmail.getText().toString().equalsIgnoreCase("")) {
                    CustomeDialog.dispDialog(mMainActivity, getResources().getString(R.string.email_required));
                    return;
                }
                if (!mMainActivity.isEmailValid(mEditTextDialogDbEmail.getText().toString())) {
                    CustomeDialog.dispDialog(mMainActivity, getResources().getString(R.string.enter_valid_email));
                    return;
                }


                // isPaid is 1 for any plan index other than "1" and 0 for "1"; for example a
                // stored index "2" sends isPaid "1".
                int isPaid = !prefs.getPlanIndex().equalsIgnoreCase("1") ? 1 : 0;
                List<NameValuePair> mNameValuePairs = new ArrayList<>();
                mNameValuePairs.add(new BasicNameValuePair("appName", "salonclientdata"));
                mNameValuePairs.add(new BasicNameValuePair("userId", prefs.getUserId()));
                mNameValuePairs.add(new BasicNameValuePair("deviceType", "1"));
                mNameValuePairs.add(new BasicNameValuePair("receiverEmail", mEditTextDialogDbEmail.getText().toString()));
                mNameValuePairs.add(new BasicNameValuePair("isPaid", String.valueOf(isPaid)));

                // The request goes to listenerDbFiveDollar, which decides from the stored plan
                // index whether a purchase must follow.
                if (PostParseGet.isInternetOncheck(mMainActivity)) {
                    mBackupRequest = new BackupRequest();
                    SendEmailDbFiveDollar(TagValues.ADDBACKUP_REQUEST, "", mNameValuePairs, mBackupRequest, false, "");
                } else {
                    CustomeDialog.Snakbar(mMainActivity, getResources().getString(R.string.internet_not_available));
                }
            }
        });

        mImageViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialogDbDetails.dismiss();
            }
        });

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(mMainActivity);
        mRvClientNames.setLayoutManager(mLayoutManager);
        mRvClientNames.setItemAnimator(new DefaultItemAnimator());
        // The dialog is shown before the adapter and counts are set; the views already belong to
        // the dialog, so filling them afterwards still updates what is on screen.
        mDialogDbDetails.show();
        mRvClientNames.setVisibility(View.VISIBLE);
        mTextViewLabelClientData.setVisibility(View.VISIBLE);
        // The adapter reads the mBackupDb field at bind time rather than a copy, so it shows the
        // latest backup summary stored by listenerBackupDbPaid.
        mClientNamesAdapter = new ClientNamesAdapter();
        mRvClientNames.setAdapter(mClientNamesAdapter);
        mTextViewTotalClients.setText(mBackupDb.getClientCount());
        mTextViewTotalMedia.setText(mBackupDb.getMediaCount());
        mTextViewTotalNotes.setText(mBackupDb.getNoteCount());
    }

    /**
     * Handles both steps of the backup flow: the ADDBACKUP_REQUEST reply, and any other method
     * name, which in this class is the ADDBACKUP_PAYMENT reply from purchaseDbBackupPlan.
     */
    private ThreadAsyncTask.OnTaskCompleted listenerDbFiveDollar = new ThreadAsyncTask.OnTaskCompleted() {

        @Override
        public void onTaskCompleted(String methodName, Object responseObj) {
            if (methodName.equalsIgnoreCase(TagValues.ADDBACKUP_REQUEST)) {
                if (responseObj != null) {
                    print(methodName + " " + responseObj.toString());
                    mBackupRequest = (BackupRequest) responseObj;
                    if (mBackupRequest != null) {
                        // On success with plan index "1", the request id is kept and the backup
                        // SKU purchase starts while the dialog stays open, so purchaseDbBackupPlan
                        // can still read the email field. For other plans the dialog closes and
                        // the server message is shown. Any other success value leaves the dialog
                        // open with no message.
                        if (mBackupRequest.getSuccess().equalsIgnoreCase("1")) {
                            if (prefs.getPlanIndex().equalsIgnoreCase("1")) {
                                mStringRequestIdForBackup = mBackupRequest.getRequestId();
                                purchaseSmsPlans(BACKUP_DB_PLAN_499);
                            } else {
                                mDialogDbDetails.dismiss();
                                if (mBackupRequest.getMsg() != null && !mBackupRequest.getMsg().equalsIgnoreCase("")) {
                                    CustomeDialog.dispDialog(mMainActivity, mBackupRequest.getMsg());
                                }

                            }
                        }

                    }
                }
            } else {
                // For the payment step the dialog closes first, whatever the response; the server
                // message appears only on success, and only when it is non-empty and not the
                // literal text "null".
                mDialogDbDetails.dismiss();
                if (responseObj != null) {
                    print(methodName + " " + responseObj.toString());
                    mBackupRequest = (BackupRequest) responseObj;
                    if (mBackupRequest != null) {
                        if (mBackupRequest.getSuccess().equalsIgnoreCase("1")) {
                            if (mBackupRequest.getMsg() != null && !mBackupRequest.getMsg().equalsIgnoreCase("null") && !mBackupRequest.getMsg().equalsIgnoreCase("")) {
                                CustomeDialog.dispDialog(mMainActivity, mBackupRequest.getMsg());
                            }

                        }

                    }
                }
            }
        }
    };

    /**
     * Preconditions: mStringRequestIdForBackup, strSubscribId and mDatePurchaseInApp have been set
     * and the details dialog's email field exists. The path ADDBACKUP_REQUEST, then
     * purchaseSmsPlans, then onProductPurchased sets all of them in that order; a null purchase
     * date throws NullPointerException at getTime.
     */
    private void purchaseDbBackupPlan() {
        List<NameValuePair> mNameValuePairs = new ArrayList<>();
        mNameValuePairs.add(new BasicNameValuePair("id", mStringRequestIdForBackup));
        mNameValuePairs.add(new BasicNameValuePair("transactionReceipt", strSubscribId));
        // The price is sent as the fixed string "4.99", not read from Play, and the payment date
        // is epoch milliseconds, unlike saveUpgradePaymentDetail, which sends seconds.
        mNameValuePairs.add(new BasicNameValuePair("price", "4.99"));
        mNameValuePairs.add(new BasicNameValuePair("paymentDate", String.valueOf(mDatePurchaseInApp.getTime())));
        mNameValuePairs.add(new BasicNameValuePair("receiverEmail", mEditTextDialogDbEmail.getText().toString()));

        if (PostParseGet.isInternetOncheck(mMainActivity)) {
            mBackupRequest = new BackupRequest();
            SendEmailDbFiveDollar(TagValues.ADDBACKUP_PAYMENT, "", mNameValuePairs, mBackupRequest, false, "");
        } else {
            CustomeDialog.Snakbar(mMainActivity, getResources().getString(R.string.internet_not_available));
        }
    }

    /**
     * Same wrapper as GetWebData, but its replies go to listenerDbFiveDollar; a
     * NullPointerException thrown while building or starting the task is swallowed, and then no
     * callback runs.
     */
    private void SendEmailDbFiveDollar(String methodName, String soapAction, List<NameValuePair> nameValuePairs, Object modelClass, boolean ProgressBarStatus, String message) {

        try {
            new ThreadAsyncTask(listenerDbFiveDollar, mMainActivity, modelClass, soapAction, methodName, nameValuePairs, ProgressBarStatus, "").execute("");

        } catch (NullPointerException e) {
        }
    }

    /**
     * Client list inside the backup details dialog; the row count and every row come from
     * mBackupDb.getClientData().
     */
    public class ClientNamesAdapter extends RecyclerView.Adapter<ClientNamesAdapter.MyViewHolder> {

        @Override
        public ClientNamesAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.raw_db_details_client_data, parent, false);

            return new ClientNamesAdapter.MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(ClientNamesAdapter.MyViewHolder holder, int position) {
            // First and last name joined with a space; Java string concatenation turns a null part
            // into the text "null".
            String mStringName = mBackupDb.getClientData().get(position).getFirstName() + " " + mBackupDb.getClientData().get(position).getLastName();
            // The divider view is hidden on the last row only, so dividers sit between names and
            // not after the final one.
            if (position == mBackupDb.getClientData().size() - 1) {
                holder.mViewClient.setVisibility(View.GONE);
            } else {
                holder.mViewClient.setVisibility(View.VISIBLE);
            }
            holder.mTvName.setText(mStringName);

        }

        @Override
        public int getItemCount() {
            return mBackupDb.getClientData().size();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            TextView mTvName;
            View mViewClient;

            public MyViewHolder(View view) {
                super(view);
                mTvName = (TextView) view.findViewById(R.id.dialog_view_db_details_tv_first_name);
                mViewClient = view.findViewById(R.id.raw_db_details_client_data_view);
            }
        }
    }

    /**
     * Descriptions come from fixed positions 1, 3, 4 and 6 of the cached plan list, so the list
     * must hold at least seven entries; the guard checks only that it is non-empty. Each text is
     * wrapped in double quotes.
     */
    public void setPlanDescription() {
        if (mMainActivity.mPlanDetailTemp != null && mMainActivity.mPlanDetailTemp.getplan() != null && mMainActivity.mPlanDetailTemp.getplan().size() > 0) {
            mTextViewDesc199.setText("\"" + mMainActivity.mPlanDetailTemp.getplan().get(1).getDescription() + "\"");
            mTextViewDesc699.setText("\"" + mMainActivity.mPlanDetailTemp.getplan().get(3).getDescription() + "\"");
            mTextViewDesc2999.setText("\"" + mMainActivity.mPlanDetailTemp.getplan().get(4).getDescription() + "\"");
            mTextViewDesc7999.setText("\"" + mMainActivity.mPlanDetailTemp.getplan().get(6).getDescription() + "\"");
        }
    }

    /**
     * Entry point for one-off products: SMS packs and the backup SKU. Unlike payUsingInapp it
     * skips the profile, platform and current-plan checks and only needs billing initialised and
     * the Play service available.
     */
    public void purchaseSmsPlans(String mPlanSKU) {
        if (!readyToPurchase) {
            showToast("Billing not initialized.");
            return;
        }
        if (!BillingProcessor.isIabServiceAvailable(mMainActivity)) {
            showToast("In-app billing service is unavailable, please upgrade Android Market/Play to version >= 3.9.16");
            return;
        }
        // Only the backup SKU is consumed before buying, so an earlier purchase of it does not
        // stop the user from buying it again for a new request; SMS SKUs are not consumed here.
        if (mPlanSKU.equalsIgnoreCase(BACKUP_DB_PLAN_499))
            billingProcessor.consumePurchase(mPlanSKU);
        billingProcessor.purchase(mMainActivity, mPlanSKU);


    }

    /**
     * The JSON body travels in the soapAction argument of GetWebData; the reply is handled by the
     * GET_USERINFO branch of listener, which sets isGetPaymentDetailSuccess.
     */
    public void getPaymentDetail() {
        List<NameValuePair> nameValuePairs = new ArrayList<>();
        JSONObject json1 = new JSONObject();
        try {
            json1.put("email", prefs.getemail());
            json1.put("app", "salonclientdata");
            json1.put("key", prefs.getKey());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (PostParseGet.isInternetOncheck(mMainActivity)) {
            mProfileDetail = new ProfileDetail();
            GetWebData(TagValues.GET_USERINFO, json1.toString(), nameValuePairs, mProfileDetail, false, "");
        } else {
            CustomeDialog.Snakbar(mMainActivity, getResources().getString(R.string.internet_not_available));
        }
    }

    /**
     * Returns at once while a plan sheet is already showing, so repeated taps cannot stack sheets;
     * a plan with no features shows a dialog instead of an empty sheet.
     */
    public void showPlanDescDailog(PlanDetail.planDetail planDescription, String planName, String link) {
        if (mBottomSheetDialogPlanDesc != null && mBottomSheetDialogPlanDesc.isShowing()) {
            return;
        }
        if (planDescription != null && planDescription.getFeatures() != null && planDescription.getFeatures().size() > 0) {
            mBottomSheetDialogPlanDesc = new BottomSheetDialog(mMainActivity);
            View sheetView = LayoutInflater.from(mMainActivity).inflate(R.layout.dailog_plan_desc_new, null);
            mBottomSheetDialogPlanDesc.setContentView(sheetView);
            // The sheet is forced to the expanded state on show; otherwise the bottom sheet would
            // open at its peek height and could cut off the feature list.
            mBottomSheetDialogPlanDesc.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    BottomSheetDialog dialogInner = (BottomSheetDialog) dialog;
                    FrameLayout bottomSheet = dialogInner.findViewById(R.id.design_bottom_sheet);
                    BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
                    behavior.setState(BottomSheetBehavior.STATE_EXPANDED);

                }
            });
            // The sheet is shown before its views are looked up; the content view is already set,
            // so findViewById finds them. The title and back arrow are null-checked, but the
            // RecyclerView is used directly.
            mBottomSheetDialogPlanDesc.show();
            TextView textView = mBottomSheetDialogPlanDesc.findViewById(R.id.select_plan_txt_title);
            ImageView imageView = mBottomSheetDialogPlanDesc.findViewById(R.id.select_plan__img_back);
            if (textView != null)
                textView.setText(planName);
            if (imageView != null) {
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mBottomSheetDialogPlanDesc.dismiss();

                    }
                });
            }
            RecyclerView recyclerView = mBottomSheetDialogPlanDesc.findViewById(R.id.plan_desc_recyclerView);
            TextView empty_txt = mBottomSheetDialogPlanDesc.findViewById(R.id.plan_desc_empty_txt_plan);
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(mMainActivity, LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            RecyclerAdapterDesc mAdapterList = new RecyclerAdapterDesc(planDescription);
            recyclerView.setAdapter(mAdapterList);
        } else {
            CustomeDialog.dispDialog(mMainActivity, "Features not available");
        }

    }

    /**
     * One row per plan feature, bound from the planDetail passed to the constructor; consecutive
     * features with the same display name share one heading.
     */
    public class RecyclerAdapterDesc extends RecyclerView.Adapter<RecyclerAdapterDesc.MyViewHolder> {
        public PlanDetail.planDetail mPlanDetailNew;


        public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            public TextView mTextViewCategoryName, mTextViewCategoryValue;
            public CardView mCardViewMain;

            public MyViewHolder(View view) {
                super(view);
                mTextViewCategoryName = (TextView) view.findViewById(R.id.txt_plan_disc_Name);
                mTextViewCategoryValue = (TextView) view.findViewById(R.id.txt_plan_disc_disc);
                mCardViewMain = (CardView) view.findViewById(R.id.fragment_plan_selct_card_name);
            }

            @Override
            public void onClick(View v) {
                print("item click 1");

            }
        }

        public RecyclerAdapterDesc(PlanDetail.planDetail planDetail) {
            mPlanDetailNew = planDetail;

        }

        @Override
        public RecyclerAdapterDesc.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_plan_items_desc, parent, false);

            return new RecyclerAdapterDesc.MyViewHolder(itemView);
        }

        @Override
        public void onViewDetachedFromWindow(RecyclerAdapterDesc.MyViewHolder holder) {
            super.onViewDetachedFromWindow(holder);
            // Stops any running animation when a row leaves the window, so a recycled view does
            // not carry a half-finished animation into its next position.
            holder.itemView.clearAnimation();
        }

        @Override
        public void onBindViewHolder(RecyclerAdapterDesc.MyViewHolder holder, final int position) {
            // Binds only positions inside the feature list; a position beyond it leaves the row's
            // earlier contents in place.
            if (mPlanDetailNew.getFeatures().size() > position) {
                holder.mTextViewCategoryName.setText(mPlanDetailNew.getFeatures().get(position).getDisplay_name());
                holder.mTextViewCategoryValue.setText(mPlanDetailNew.getFeatures().get(position).getdescription());
                // Hides the heading when this feature's display name equals the previous row's,
                // ignoring case. For names A, A, B, headings show at positions 0 and 2 only.
                if (position > 0) {
                    if (mPlanDetailNew.getFeatures().get(position).getDisplay_name().equalsIgnoreCase(mPlanDetailNew.getFeatures().get(position - 1).getDisplay_name())) {
                        holder.mTextViewCategoryName.setVisibility(View.GONE);
                    } else {
                        holder.mTextViewCategoryName.setVisibility(View.VISIBLE);
                    }
                } else {
                    holder.mTextViewCategoryName.setVisibility(View.VISIBLE);
                }
                // Positions 0 to 3 each get their own background colour; every position from 4 on
                // shares the fifth colour.
                if (position == 0) {
                    holder.mCardViewMain.setBackgroundColor(getResources().getColor(R.color.first_plan));
                } else if (position == 1) {
                    holder.mCardViewMain.setBackgroundColor(getResources().getColor(R.color.second_plan));
                } else if (position == 2) {
                    holder.mCardViewMain.setBackgroundColor(getResources().getColor(R.color.third_plan));
                } else if (position == 3) {
                    holder.mCardViewMain.setBackgroundColor(getResources().getColor(R.color.fourth_plan));
                } else {
                    holder.mCardViewMain.setBackgroundColor(getResources().getColor(R.color.fifth_plan));

                }
            }
        }

        @Override
        public int getItemCount() {
            return mPlanDetailNew.getFeatures().size();
        }
    }

    /**
     * Checks run in order: profile loaded (otherwise it is fetched again and the tap is dropped),
     * last transaction made on Android, chosen index differs from the saved one, billing
     * initialised, Play service available. Only then does Play come into it.
     */
    public void payUsingInapp(int length, String sku) {
        if (!isGetPaymentDetailSuccess) {
            showToast("Getting payment detail. please wait.");
            getPaymentDetail();
        } else {
            if (!isLastTransactionFromAndroid) {
                showToast("Your payments are going on Ios platform, Please unsubscribe in Ios platform and try again later.");
                return;
            }
            // Compares the index set by the button with the one in prefs; for example, with "2"
            // stored, a tap on the button that sets "2" only shows a toast.
            if (strPackageIndex.equalsIgnoreCase(prefs.getPlanIndex())) {
                showToast("You already subscribed this plan. Please select different plan.");
                return;
            }
            if (!readyToPurchase) {
                showToast("Billing not initialized.");
                return;
            }
            if (!BillingProcessor.isIabServiceAvailable(mMainActivity)) {
                showToast("In-app billing service is unavailable, please upgrade Android Market/Play to version >= 3.9.16");
                return;
            }

            print("subscription item list " + billingProcessor.listOwnedSubscriptions().toString());
            // When this SKU is already subscribed on the device's account, no new purchase starts;
            // its order id is re-sent to the server with saveUpgradePaymentDetail(false).
            if (billingProcessor.isSubscribed(sku)) {
                strSubscribId = billingProcessor.getSubscriptionTransactionDetails(sku).purchaseInfo.purchaseData.orderId;
                print("subscribing id " + strSubscribId);
                saveUpgradePaymentDetail(false);
            } else {
                // When another subscription is owned, Play is asked to switch from
                // AllPlans[length] to the chosen SKU, and any exception from that call is only
                // logged; with no owned subscriptions a fresh subscription starts.
                if (billingProcessor.listOwnedSubscriptions() != null && billingProcessor.listOwnedSubscriptions().size() > 0) {
                    if (billingProcessor.isSubscriptionUpdateSupported()) {
                        try {
                            print("oldplan " + AllPlans[length] + " and newplan " + sku);
                            billingProcessor.updateSubscription(mMainActivity, AllPlans[length], sku);

                        } catch (Exception e) {
                            print("error updateSubscription " + e.toString());
                        }
                    } else {
                        showToast("update subscription not supported");
                    }
                } else {
                    print("subscribing " + sku);
                    billingProcessor.subscribe(mMainActivity, sku);
                }
            }
        }
    }

    private void showToast(String msg) {
        Toast.makeText(mMainActivity, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * Every call made through here is answered in `listener`, which branches on the method name; a
     * NullPointerException while starting the task is swallowed and then no callback runs.
     */
    public void GetWebData(String methodName, String soapAction, List<NameValuePair> nameValuePairs, Object modelClass, boolean ProgressBarStatus, String message) {

        try {
            new ThreadAsyncTask(listener, mMainActivity, modelClass, soapAction, methodName, nameValuePairs, ProgressBarStatus, "").execute("");

        } catch (NullPointerException e) {
        }
    }

    /**
     * Falls back to the stored plan index when none is set yet, so labels can be drawn from prefs
     * before or without a profile reply.
     */
    public void setValuetoText() {
        //set purchase button label
        if (strPackageIndex == null || strPackageIndex.equalsIgnoreCase("")) {
            strPackageIndex = prefs.getPlanIndex();
        }
        print("selected package position AFTER " + strPackageIndex);
        print("selected package id " + strPackageId);

        // Both backup rows appear only when the profile reported at least one client.
        if (mBooleanIsClientAvailable) {
            mRelativeLayoutPlanDb499.setVisibility(View.VISIBLE);
            mRelativeLayoutLabelDb499.setVisibility(View.VISIBLE);
        } else {
            mRelativeLayoutPlanDb499.setVisibility(View.GONE);
            mRelativeLayoutLabelDb499.setVisibility(View.GONE);
        }

        // Plan index "1" gets the paid backup wording and the pay button label; any other index
        // gets the free backup wording and the plain backup button label.
        if (!prefs.getPlanIndex().equalsIgnoreCase("1")) {
            mTextViewLabelDb499.setText(getResources().getString(R.string.str_get_db_without_payment));
            mTextViewDbWithoutPayment.setVisibility(View.VISIBLE);
            mTextViewPlanDb499Des.setVisibility(View.GONE);
            mTextViewPlanDb499Heading.setVisibility(View.GONE);
            mTextViewPlanDb499Des.setText(mMainActivity.getResources().getString(R.string.str_get_db_back));
            mTextViewShowDbDetails.setText(mMainActivity.getResources().getString(R.string.str_btn_db_plan));
        } else {
            mTextViewLabelDb499.setText(getResources().getString(R.string.str_db_599_plan_label));
            mTextViewDbWithoutPayment.setVisibility(View.GONE);
            mTextViewPlanDb499Des.setVisibility(View.VISIBLE);
            mTextViewPlanDb499Heading.setVisibility(View.VISIBLE);

            mTextViewPlanDb499Des.setText(mMainActivity.getResources().getString(R.string.str_puchase_499_plan));
            mTextViewShowDbDetails.setText(mMainActivity.getResources().getString(R.string.str_pay));
        }

        // Index "1" resets all four labels and clears strPackageId. Index "2" marks the monthly
        // starter button and uses AllPlans[0] unless strExpire_date is empty and strExpiredate is
        // empty too, in which case all four are reset. Indexes "3", "5" and "6" mark their button,
        // toast and set strPackageId; any other index changes neither labels nor strPackageId.
        if (strPackageIndex.equalsIgnoreCase("1")) {
            resetPayButtonText(null);
            strPackageId = "";
        } else if (strPackageIndex.equalsIgnoreCase("2")) {
            if (strExpire_date != null && strExpire_date.equalsIgnoreCase("")) {
                strPackageId = "";
                if (strExpiredate != null && !strExpiredate.equalsIgnoreCase("")) {
                    Toast.makeText(mMainActivity, "Currently $2.99/Month Recurring Cloud backup plan activated", Toast.LENGTH_LONG).show();
                    resetPayButtonText(mTextViewPay199);
                    strPackageId = AllPlans[0];
                } else {
                    resetPayButtonText(mTextViewPay199);
                    resetPayButtonText(mTextViewPay699);
                    resetPayButtonText(mTextViewPay2999);
                    resetPayButtonText(mTextViewPay7999);
                }
            } else {
                Toast.makeText(mMainActivity, "Currently $2.99/Month Recurring Cloud backup plan activated", Toast.LENGTH_LONG).show();
                resetPayButtonText(mTextViewPay199);
                strPackageId = AllPlans[0];
            }
        } else if (strPackageIndex.equalsIgnoreCase("3")) {
            Toast.makeText(mMainActivity, "Currently $7.99/Month Recurring Own website plan activated", Toast.LENGTH_LONG).show();
            resetPayButtonText(mTextViewPay699);
            strPackageId = AllPlans[2];
        } else if (strPackageIndex.equalsIgnoreCase("5")) {
            Toast.makeText(mMainActivity, "Currently $29.99/Yearly Recurring Own website plan activated", Toast.LENGTH_LONG).show();
            resetPayButtonText(mTextViewPay2999);
            strPackageId = AllPlans[3];
        } else if (strPackageIndex.equalsIgnoreCase("6")) {

            Toast.makeText(mMainActivity, "Currently $79.99/Yearly Recurring Own website plan activated", Toast.LENGTH_LONG).show();
            resetPayButtonText(mTextViewPay7999);
            strPackageId = AllPlans[3];
        }
    }

    /**
     * A null argument sets all four subscription buttons to the purchase label. Otherwise the
     * buttons not tied to the current index get the purchase label, and the given button gets
     * "Paid" or the purchase label from the expiry check at the end.
     */
    public void resetPayButtonText(TextView textView) {
        if (textView != null) {
            if (strPackageIndex.equalsIgnoreCase("2")) {
                // For index "2" with strExpire_date empty but strExpiredate set, the given button
                // is marked "Paid" and the method returns early, skipping the final check, which
                // would have chosen the purchase label because strExpire_date is empty.
                if (strExpire_date != null && strExpire_date.equalsIgnoreCase("")) {
                    if (strExpiredate != null && !strExpiredate.equalsIgnoreCase("")) {
                        mTextViewPay699.setText(mMainActivity.getResources().getString(R.string.str_purchase));
                        mTextViewPay2999.setText(mMainActivity.getResources().getString(R.string.str_purchase));
                        mTextViewPay7999.setText(mMainActivity.getResources().getString(R.string.str_purchase));
                        textView.setText("Paid");
                        return;
                    }
                } else {
                    mTextViewPay699.setText(mMainActivity.getResources().getString(R.string.str_purchase));
                    mTextViewPay2999.setText(mMainActivity.getResources().getString(R.string.str_purchase));
                    mTextViewPay7999.setText(mMainActivity.getResources().getString(R.string.str_purchase));
                }
            } else if (strPackageIndex.equalsIgnoreCase("5")) {
                mTextViewPay199.setText(mMainActivity.getResources().getString(R.string.str_purchase));
                mTextViewPay2999.setText(mMainActivity.getResources().getString(R.string.str_purchase));
                mTextViewPay7999.setText(mMainActivity.getResources().getString(R.string.str_purchase));
            } else if (strPackageIndex.equalsIgnoreCase("3")) {
                mTextViewPay199.setText(mMainActivity.getResources().getString(R.string.str_purchase));
                mTextViewPay699.setText(mMainActivity.getResources().getString(R.string.str_purchase));
                mTextViewPay2999.setText(mMainActivity.getResources().getString(R.string.str_purchase));
                mTextViewPay7999.setText(mMainActivity.getResources().getString(R.string.str_purchase));
            } else if (strPackageIndex.equalsIgnoreCase("6")) {
                mTextViewPay199.setText(mMainActivity.getResources().getString(R.string.str_purchase));
                mTextViewPay699.setText(mMainActivity.getResources().getString(R.string.str_purchase));
                mTextViewPay7999.setText(mMainActivity.getResources().getString(R.string.str_purchase));
            } else if (strPackageIndex.equalsIgnoreCase("8")) {
                mTextViewPay2999.setText(mMainActivity.getResources().getString(R.string.str_purchase));
                mTextViewPay199.setText(mMainActivity.getResources().getString(R.string.str_purchase));
                mTextViewPay699.setText(mMainActivity.getResources().getString(R.string.str_purchase));
            } else if (strPackageIndex.equalsIgnoreCase("7")) {
                mTextViewPay2999.setText(mMainActivity.getResources().getString(R.string.str_purchase));
                mTextViewPay7999.setText(mMainActivity.getResources().getString(R.string.str_purchase));
                mTextViewPay199.setText(mMainActivity.getResources().getString(R.string.str_purchase));
                mTextViewPay699.setText(mMainActivity.getResources().getString(R.string.str_purchase));
            }

            // "Paid" needs each expiry string to be null or non-empty. For example, strExpire_date
            // "x" with strExpiredate "" gives the purchase label, and both non-empty gives "Paid".
            if ((strExpire_date == null || !strExpire_date.equalsIgnoreCase("")) && (strExpiredate == null || !strExpiredate.equalsIgnoreCase(""))) {
                textView.setText("Paid");
            } else {
                textView.setText(mMainActivity.getResources().getString(R.string.str_purchase));
            }
        } else {
            mTextViewPay2999.setText(mMainActivity.getResources().getString(R.string.str_purchase));
            mTextViewPay7999.setText(mMainActivity.getResources().getString(R.string.str_purchase));
            mTextViewPay199.setText(mMainActivity.getResources().getString(R.string.str_purchase));
            mTextViewPay699.setText(mMainActivity.getResources().getString(R.string.str_purchase));

        }

    }


    /**
     * Shared callback for GetWebData; it branches on the method name, and a null response of any
     * kind is ignored without a message.
     */
    private ThreadAsyncTask.OnTaskCompleted listener = new ThreadAsyncTask.OnTaskCompleted() {

        @Override
        public void onTaskCompleted(String methodName, Object responseObj) {
            if (responseObj != null) {
                if (methodName.equalsIgnoreCase(TagValues.SAVE_USERPAYMENTDETAILS_NEW)) {
                    mLogin = (Login) responseObj;
                    if (mLogin != null) {
                        if (mLogin.getStatus() != null && mLogin.getStatus().equalsIgnoreCase("success")) {
                            // A successful save clears MainActivity's expired flag and stores the
                            // plan index chosen by the pay button as the user's current plan.
                            mMainActivity.isExpired = false;
                            String msg = "";
                            if (mLogin.getMessage() != null && !mLogin.getMessage().equalsIgnoreCase("")) {
                                msg = mLogin.getMessage();
                            }
                            CustomeDialog.Snakbar(mMainActivity, msg);
                            prefs.setPlanIndex(strPackageIndex);
                            int mTotalMonthlySms = 0;
                            int mTotalPurchasedSms = 0;
                            int mTotalSendSms = 0;
                            int mTotalPurchasedSendSms = 0;

                            boolean mBooleanIsSmsData = false;

                            // Counts arrive as strings. Integer.parseInt throws
                            // NumberFormatException on text that is not a number, and MainActivity
                            // is updated only when the monthly or purchased total was present;
                            // sent counts alone do not trigger it.
                            if (mLogin.getTotalSMSMonth() != null && !mLogin.getTotalSMSMonth().equalsIgnoreCase("")) {
                                mTotalMonthlySms = Integer.parseInt(mLogin.getTotalSMSMonth());
                                mBooleanIsSmsData = true;
                            }
                            if (mLogin.getTotal_purchased_sms() != null && !mLogin.getTotal_purchased_sms().equalsIgnoreCase("")) {
                                mTotalPurchasedSms = Integer.parseInt(mLogin.getTotal_purchased_sms());
                                mBooleanIsSmsData = true;
                            }
                            if (mLogin.getTotal_send_sms_month() != null && !mLogin.getTotal_send_sms_month().equalsIgnoreCase("")) {
                                mTotalSendSms = Integer.parseInt(mLogin.getTotal_send_sms_month());
                            }
                            if (mLogin.getTotal_purchased_sms_send() != null && !mLogin.getTotal_purchased_sms_send().equalsIgnoreCase("")) {
                                mTotalPurchasedSendSms = Integer.parseInt(mLogin.getTotal_purchased_sms_send());
                            }
                            if (mBooleanIsSmsData)
                                mMainActivity.setLatestSmsCounts(mTotalMonthlySms, mTotalPurchasedSms, mTotalSendSms, mTotalPurchasedSendSms);
                            // Labels are redrawn only when a plan index is known, since
                            // setValuetoText branches on it.
                            if (strPackageIndex != null && !strPackageIndex.equalsIgnoreCase("")) {
                                setValuetoText();
                            }
                            // The prompt cannot be cancelled by touching outside; Ok clears the
                            // back stack and shows a new FragmentHome, and Cancel just closes it
                            // and stays here.
                            AlertDialog.Builder builder = new AlertDialog.Builder(mMainActivity, R.style.AppCompatAlertDialogStyle);
                            builder.setTitle("Alert!");
                            builder.setCancelable(false);
                            builder.setMessage("You want to sync data from server?");
                            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    mMainActivity.removeAllFragmentFromBack();
                                    FragmentHome mFragmentHome = new FragmentHome();
                                    mMainActivity.replaceFragment(mFragmentHome, false, false, null);
                                }
                            });
                            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            builder.show();
                        } else {
                            // Message precedence: a non-empty top-level message wins over the
                            // nested error message, which wins over the default "Payment failed".
                            String msg = "Payment failed";
                            if (mLogin.getError() != null && mLogin.getError().getMessage() != null && !mLogin.getError().getMessage().equalsIgnoreCase("")) {
                                msg = mLogin.getError().getMessage();
                            }
                            if (mLogin.getMessage() != null && !mLogin.getMessage().equalsIgnoreCase("")) {
                                msg = mLogin.getMessage();
                            }
                            CustomeDialog.SnakbarOk(createview, msg);
                        }
                    } else {
                        CustomeDialog.dispDialog(mMainActivity, getResources().getString(R.string.data_not_found));
                    }

                } else if (methodName.equalsIgnoreCase(TagValues.PURCHASE_MSG_URL)) {
                    mPurchaseSms = (PurchaseSms) responseObj;
                    if (mPurchaseSms != null) {
                        // The SMS purchase reply counts as success only when its status is "1"; it
                        // refreshes the SMS counts in MainActivity the same way as the save reply
                        // but leaves the plan index alone.
                        if (mPurchaseSms.getStatus() != null && mPurchaseSms.getStatus().equalsIgnoreCase("1")) {
                            String msg = "";
                            if (mPurchaseSms.getMessage() != null && !mPurchaseSms.getMessage().equalsIgnoreCase("")) {
                                msg = mPurchaseSms.getMessage();
                            }
                            CustomeDialog.Snakbar(mMainActivity, msg);
                            int mTotalMonthlySms = 0;
                            int mTotalPurchasedSms = 0;
                            int mTotalSendSms = 0;
                            int mTotalPurchasedSendSms = 0;

                            boolean mBooleanIsSmsData = false;

                            if (mPurchaseSms.getTotalSMSMonth() != null && !mPurchaseSms.getTotalSMSMonth().equalsIgnoreCase("")) {
                                mTotalMonthlySms = Integer.parseInt(mPurchaseSms.getTotalSMSMonth());
                                mBooleanIsSmsData = true;
                            }
                            if (mPurchaseSms.getTotal_purchased_sms() != null && !mPurchaseSms.getTotal_purchased_sms().equalsIgnoreCase("")) {
                                mTotalPurchasedSms = Integer.parseInt(mPurchaseSms.getTotal_purchased_sms());
                                mBooleanIsSmsData = true;
                            }
                            if (mPurchaseSms.getTotal_send_sms_month() != null && !mPurchaseSms.getTotal_send_sms_month().equalsIgnoreCase("")) {
                                mTotalSendSms = Integer.parseInt(mPurchaseSms.getTotal_send_sms_month());
                            }
                            if (mPurchaseSms.getTotal_purchased_sms_send() != null && !mPurchaseSms.getTotal_purchased_sms_send().equalsIgnoreCase("")) {
                                mTotalPurchasedSendSms = Integer.parseInt(mPurchaseSms.getTotal_purchased_sms_send());
                            }
                            if (mBooleanIsSmsData)
                                mMainActivity.setLatestSmsCounts(mTotalMonthlySms, mTotalPurchasedSms, mTotalSendSms, mTotalPurchasedSendSms);
                        } else {
                            String msg = "Payment failed";
                            if (mPurchaseSms.getMessage() != null && !mPurchaseSms.getMessage().equalsIgnoreCase("")) {
                                msg = mPurchaseSms.getMessage();
                            }
                            CustomeDialog.SnakbarOk(createview, msg);
                        }
                    } else {
                        CustomeDialog.dispDialog(mMainActivity, getResources().getString(R.string.data_not_found));
                    }

                } else if (methodName.equalsIgnoreCase(TagValues.GET_USERINFO)) {
                    mProfileDetail = (ProfileDetail) responseObj;
                    if (mProfileDetail != null) {
                        // Marked successful as soon as a non-null profile arrives, before any
                        // field is parsed, so the pay buttons unlock even if a later line throws.
                        isGetPaymentDetailSuccess = true;
                        int mTotalMonthlySms = 0;
                        int mTotalPurchasedSms = 0;
                        int mTotalSendSms = 0;
                        int mTotalPurchasedSendSms = 0;

                        boolean mBooleanIsSmsData = false;

                        if (mProfileDetail.getTotalSMSMonth() != null && !mProfileDetail.getTotalSMSMonth().equalsIgnoreCase("")) {
                            mTotalMonthlySms = Integer.parseInt(mProfileDetail.getTotalSMSMonth());
                            mBooleanIsSmsData = true;
                        }
                        if (mProfileDetail.getTotal_purchased_sms() != null && !mProfileDetail.getTotal_purchased_sms().equalsIgnoreCase("")) {
                            mTotalPurchasedSms = Integer.parseInt(mProfileDetail.getTotal_purchased_sms());
                            mBooleanIsSmsData = true;
                        }
                        if (mProfileDetail.getTotal_send_sms_month() != null && !mProfileDetail.getTotal_send_sms_month().equalsIgnoreCase("")) {
                            mTotalSendSms = Integer.parseInt(mProfileDetail.getTotal_send_sms_month());
                        }
                        if (mProfileDetail.getTotal_purchased_sms_send() != null && !mProfileDetail.getTotal_purchased_sms_send().equalsIgnoreCase("")) {
                            mTotalPurchasedSendSms = Integer.parseInt(mProfileDetail.getTotal_purchased_sms_send());
                        }
                        if (mBooleanIsSmsData)
                            mMainActivity.setLatestSmsCounts(mTotalMonthlySms, mTotalPurchasedSms, mTotalSendSms, mTotalPurchasedSendSms);

                        // Remaining messages are the allowance minus what has been sent; for
                        // example monthly 100 plus purchased 200, minus sent 30 plus 50, gives
                        // 220.
                        int total = (mTotalMonthlySms + mTotalPurchasedSms) - (mTotalSendSms + mTotalPurchasedSendSms);
                        mTextViewSmsDetail.setText(" Total MonthlySms " + mTotalMonthlySms +
                                "\n Total PurchasedSms " + mTotalPurchasedSms +
                                "\n Total Monthly SentSms " + mTotalSendSms +
                                "\n Total Purchased SentSms " + mTotalPurchasedSendSms +
                                "\n Total Remaining " + total);

                        // An empty or "0" package id keeps whatever strPackageIndex already held,
                        // such as an index set by a pay button.
                        if (mProfileDetail.getCurrent_package_id() != null && !mProfileDetail.getCurrent_package_id().equalsIgnoreCase("") && !mProfileDetail.getCurrent_package_id().equalsIgnoreCase("0")) {
                            strPackageIndex = mProfileDetail.getCurrent_package_id();
                        }

                        // Expiry strings are overwritten only by non-empty values, so an earlier
                        // value survives a reply that leaves the field blank.
                        if (mProfileDetail.getExpire_date() != null && !mProfileDetail.getExpire_date().equalsIgnoreCase("")) {
                            strExpire_date = mProfileDetail.getExpire_date();
                        }
                        if (mProfileDetail.getExpiredate() != null && !mProfileDetail.getExpiredate().equalsIgnoreCase("")) {
                            strExpiredate = mProfileDetail.getExpiredate();
                        }
                        if (mProfileDetail.getClientCount() != null && !mProfileDetail.getClientCount().equalsIgnoreCase("") &&
                                !mProfileDetail.getClientCount().equalsIgnoreCase("0")) {
                            mBooleanIsClientAvailable = true;
                        } else {
                            mBooleanIsClientAvailable = false;
                        }
                        // The server-side transaction receipt is saved to prefs as the
                        // subscription id whenever one is present.
                        if (mProfileDetail.getTransactionreceipt() != null && !mProfileDetail.getTransactionreceipt().equalsIgnoreCase("")) {
                            prefs.setSubscriptionId(mProfileDetail.getTransactionreceipt());
                        }
                        // The index is saved and the labels redrawn only after the expiry strings
                        // and client flag above are set, because setValuetoText reads all of them.
                        if (strPackageIndex != null && !strPackageIndex.equalsIgnoreCase("")) {
                            prefs.setPlanIndex(strPackageIndex);
                            setValuetoText();
                        }
                        // An empty or "android" transaction type allows Android purchases at once;
                        // for any other type, the payment gateway decides, and only "android"
                        // allows them.
                        if (mProfileDetail.getTransactiontype().equalsIgnoreCase("") || mProfileDetail.getTransactiontype().equalsIgnoreCase("android")) {
                            isLastTransactionFromAndroid = true;
                        } else {
                            if (mProfileDetail.getPayment_gateway().equalsIgnoreCase("android")) {
                                isLastTransactionFromAndroid = true;
                            } else {
                                isLastTransactionFromAndroid = false;
                            }
                        }

                    } else {
                        CustomeDialog.dispDialog(mMainActivity, getResources().getString(R.string.data_not_found));
                    }
                } else if (methodName.equalsIgnoreCase(TagValues.PLANS_DETAIL)) {
                    // A non-empty plan list is cached on MainActivity for later visits, the
                    // descriptions are filled, and the profile request follows.
                    mPlanDetail = (PlanDetail) responseObj;
                    if (mPlanDetail != null) {
                        if (mPlanDetail.getplan() != null && mPlanDetail.getplan().size() > 0) {
                            mMainActivity.mPlanDetailTemp = mPlanDetail;
                            setPlanDescription();
                            getPaymentDetail();
                        } else {
                            // With no plans the profile is never requested, so
                            // isGetPaymentDetailSuccess stays false until a pay button triggers
                            // getPaymentDetail.
                            CustomeDialog.SnakbarOk(createview, "There is no any plans available");
                        }

                    } else {
                        CustomeDialog.dispDialog(mMainActivity, getResources().getString(R.string.data_not_found));
                    }
                } else {
                    // Any other method name reaching this listener shows the not-found dialog.
                    CustomeDialog.dispDialog(mMainActivity, getResources().getString(R.string.data_not_found));

                }
            }
        }
    };

    /**
     * Adjusts MainActivity's shared toolbar for this screen; lockDrawer here pairs with
     * unlockDrawer in onDestroyView.
     */
    public void hideOtherField() {
        mMainActivity.mRelativeLayoutSearch.setVisibility(View.GONE);
        mMainActivity.mTextViewTitle.setText(R.string.plans_list);
        mMainActivity.mRelativeLayoutHeader.setVisibility(View.VISIBLE);
        mMainActivity.mImageViewDrawer.setVisibility(View.GONE);
        mMainActivity.mImageViewDetail.setVisibility(View.GONE);
        mMainActivity.mImageViewCalender.setVisibility(View.GONE);
        mMainActivity.mImageViewBdayFilter.setVisibility(View.GONE);
        mMainActivity.mImageViewMore.setVisibility(View.GONE);
        mMainActivity.lockDrawer();
        // With plan index "1" the back arrow is hidden and the toolbar action becomes a logout
        // button; any other index hides that action and shows the back arrow.
        if (prefs.getPlanIndex().equalsIgnoreCase("1")) {
            mMainActivity.mImageViewBackMain.setVisibility(View.GONE);
            mMainActivity.mTextViewActionBarSave.setVisibility(View.VISIBLE);
            mMainActivity.mTextViewActionBarSave.setText(getResources().getString(R.string.logout));
            mMainActivity.mTextViewActionBarSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mMainActivity.LogoutDialog(getResources().getString(R.string.logout_msg));

                }
            });
        } else {

            mMainActivity.mTextViewActionBarSave.setVisibility(View.GONE);
            mMainActivity.mImageViewBackMain.setVisibility(View.VISIBLE);
        }
    }


    /**
     * The body is empty, so calls to it have no effect.
     */
    public void ShowLog(String tag, String msg, String type) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        print("onActivityResult");
        // The billing processor returns true when the result belonged to a billing request; only
        // results it did not handle go on to the superclass.
        if (!billingProcessor.handleActivityResult(requestCode, resultCode, data)) {
            if (data != null)
                print("onActivityResult data " + data.toString() + " requestCode " + requestCode + " resultCode " + resultCode);
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    // Reports a purchased SMS pack to the server
    public void purchaseSmsData(String smsPlanId, int totalSms) {
        // The JSON body travels in the soapAction argument; the reply goes to the PURCHASE_MSG_URL
        // branch of listener.
        List<NameValuePair> nameValuePairs = new ArrayList<>();
        JSONObject json1 = new JSONObject();
        try {
            json1.put("email", prefs.getemail());
            json1.put("app", "salonclientdata");
            json1.put("key", prefs.getKey());
            json1.put("smsplanid", smsPlanId);
            // The message count is sent as a string, for example 200 becomes "200".
            json1.put("totalpurchasesms", totalSms + "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (PostParseGet.isInternetOncheck(mMainActivity)) {
            mPurchaseSms = new PurchaseSms();
            GetWebData(TagValues.PURCHASE_MSG_URL, json1.toString(), nameValuePairs, mPurchaseSms, false, "");
        } else {
            CustomeDialog.Snakbar(mMainActivity, getResources().getString(R.string.internet_not_available));
        }
    }

    /**
     * Reports the current subscription to the server; the reply goes to the
     * SAVE_USERPAYMENTDETAILS_NEW branch of listener, which stores strPackageIndex as the user's
     * plan.
     */
    public void saveUpgradePaymentDetail(boolean isPlanChangeRequest) {
        List<NameValuePair> nameValuePairs = new ArrayList<>();
        JSONObject json1 = new JSONObject();
        try {
            long currentDate = System.currentTimeMillis();
            // 7776000000 ms is 90 days (90 × 86,400,000), so the expiry is set 90 days after now
            // on the device clock, not from the Play purchase time.
            long expreDate = (System.currentTimeMillis() + 7776000000L);
            // Both times are sent as whole seconds; for a purchase second S the expire_date sent
            // is S + 7,776,000.
            long currentDateSec = TimeUnit.MILLISECONDS.toSeconds(currentDate);
            long expreDateDatesec = TimeUnit.MILLISECONDS.toSeconds(expreDate);
            System.out.println("Samaaaa...currentDatesec." + currentDateSec);
            System.out.println("Samaaaa...expreDateDatesec." + expreDateDatesec);

            json1.put("email", prefs.getemail());
            json1.put("app", "salonclientdata");
            json1.put("key", prefs.getKey());
            json1.put("transaction_receipt", strSubscribId);
            json1.put("os_type", "2");
            json1.put("purchase_date", currentDateSec + "");
            System.out.println("Samaaa...." + currentDate);
            // Plan index "1" sends an expire_date of "0" instead of the computed one.
            if (strPackageIndex.equalsIgnoreCase("1")) {
                json1.put("expire_date", "0");
            } else {
                json1.put("expire_date", expreDateDatesec + "");
                System.out.println("Samaaa...." + (expreDate));
            }
            json1.put("plan_id", strPackageIndex);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (PostParseGet.isInternetOncheck(mMainActivity)) {
            mLogin = new Login();
            GetWebData(TagValues.SAVE_USERPAYMENTDETAILS_NEW, json1.toString(), nameValuePairs, mLogin, false, "");
        } else {
            CustomeDialog.Snakbar(mMainActivity, getResources().getString(R.string.internet_not_available));

        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the lockDrawer from hideOtherField, so leaving this screen restores the
        // navigation drawer.
        mMainActivity.unlockDrawer();

    }


    public void ShowcaseViewDailog() {

        ShowcaseConfig config = new ShowcaseConfig();
        // A 350 ms delay before each showcase item; this sequence holds one item, which highlights
        // the monthly starter label.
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


        sequence.addSequenceItem(
                new MaterialShowcaseView.Builder(mMainActivity)
                        .setTarget(mTextViewPurchase199)
                        .setDismissText(getString(R.string.txt_tap_to_continue))
                        .setDismissOnTouch(true)
                        .setContentText(getString(R.string.txt_info_199_plan))
                        .withRectangleShape()
                        .build()
        );

        sequence.start();
    }

    /**
     * Formats with the device's default time zone and locale, using year/month/day separated by
     * slashes.
     */
    public String convertMilliSecToDate(long millis) {
        Date date = new Date(millis);
        SimpleDateFormat mformat = new SimpleDateFormat("yyyy/MM/dd");
        return mformat.format(date);
    }

    /**
     * Posts the contact form with the uploaded file's URL; called only from UploadListenerFile
     * once the transfer is COMPLETED.
     */
    private void sendDBService() {
        String VersionName = "";
        try {
            VersionName = mMainActivity.getPackageManager().getPackageInfo(mMainActivity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Pads the version name according to the count from MainActivity.characterCount: a count
        // of 0 appends ".0.0", a count of 1 appends ".0", and any other count leaves it as it is.
        int count = mMainActivity.characterCount(VersionName);
        if (count == 0) {
            VersionName = VersionName + ".0.0";
        } else if (count == 1) {
            VersionName = VersionName + ".0";
        }
        List<NameValuePair> mNameValuePairs = new ArrayList<>();
        mNameValuePairs.add(new BasicNameValuePair("email", prefs.getemail()));
        // Each '@' becomes "%2540", a percent-encoded percent sign followed by 40; one
        // URL-decoding gives "%40" and a second gives '@' back.
        mNameValuePairs.add(new BasicNameValuePair("db_url", strFinalUrl.replaceAll("@", "%2540")));
        mNameValuePairs.add(new BasicNameValuePair("device_type", "1"));
        mNameValuePairs.add(new BasicNameValuePair("device_token", prefs.getPREF_DeviceToken()));
        mNameValuePairs.add(new BasicNameValuePair("subject", mStringSubject));
        mNameValuePairs.add(new BasicNameValuePair("message", mStringMessage));
        mNameValuePairs.add(new BasicNameValuePair("os_version", Build.VERSION.RELEASE));
        mNameValuePairs.add(new BasicNameValuePair("app_name", "salonclientdata"));
        mNameValuePairs.add(new BasicNameValuePair("app_version", VersionName));
        mSendContactDb = new SendContactDb();
        // The reply goes to listenerDbBackup, which also closes the upload progress dialog.
        sendContactUsDBBackup(TagValues.SEND_CONTACTUS_DB, "", mNameValuePairs, mSendContactDb, false);
    }

    /**
     * Builds the S3 URL for the file and uploads the file there
     */
    public void makeUrlFromFile(File file) {
        // The spinner cannot be cancelled by the user; it stays until UploadListenerFile.onError
        // or listenerDbBackup dismisses it.
        dialogUpload = new ProgressDialog(mMainActivity);
        dialogUpload.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialogUpload.setCancelable(false);
        dialogUpload.setMessage("Please wait..");
        dialogUpload.show();
        // The object name is a random UUID, an underscore and the current epoch milliseconds,
        // placed under a folder named after the stored email, so repeated uploads never overwrite
        // each other.
        String uuid = UUID.randomUUID().toString();
        String fileName = uuid + "_" + (Calendar.getInstance().getTimeInMillis());
        String email = new PreferenceHelper(mMainActivity).getemail();
        String filepath = email + "/" + fileName;
        String fileExtension = "";
        // The extension is taken from the last dot of the file name, so "client_assist.sqlite"
        // gives ".sqlite"; a name without a dot gets no extension.
        if (file.getName().contains(".")) {
            fileExtension = file.getName().substring(file.getName().lastIndexOf(".") + 1, file.getName().length());
            fileExtension = "." + fileExtension;
        }
        strUrlPath = "https://s3.amazonaws.com/hairassist/" + filepath + "" + fileExtension;

        strFinalUrl = strUrlPath;

        System.out.println("File Url:" + strFinalUrl);

        try {
            // Removes everything up to the bucket name plus the slash after it (10 letters + 1),
            // leaving a key of the form email/uuid_millis.sqlite for the upload call.
            strUrlPath = strUrlPath.substring(strUrlPath.indexOf("hairassist") + 11);
        } catch (Exception e) {
            e.printStackTrace();
            dialogUpload.dismiss();
            Toast.makeText(mMainActivity, "error", Toast.LENGTH_SHORT).show();
        }
        // The object is uploaded with a private ACL; state changes go to UploadListenerFile, which
        // starts sendDBService on completion.
        transferUtility.upload(
                "hairassist",     /* The bucket to upload to */
                strUrlPath,    /* The key for the uploaded object */
                file,        /* The file where the data to upload exists */
                CannedAccessControlList.Private     /* Access rights of the uploaded object */
        ).setTransferListener(new UploadListenerFile());
    }

    /*
     * A TransferListener class that can listen to a upload task and be notified
     * when the status changes.
     */
    private class UploadListenerFile implements TransferListener {

        /**
         * A failed upload closes the progress dialog and is only logged, so the contact message is
         * not sent and the user sees no error.
         */
        @Override
        public void onError(int id, Exception e) {
            Log.e(TAG, "Error during upload: " + id, e);
            dialogUpload.dismiss();

        }

        @Override
        public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
            // Progress is logged only; the spinner does not show a percentage.
            Log.d(TAG, String.format("onProgressChanged: %d, total: %d, current: %d",
                    id, bytesTotal, bytesCurrent));

        }


        @Override
        public void onStateChanged(int id, TransferState newState) {
            Log.d(TAG, "onStateChanged: " + id + ", " + newState);

            // Only COMPLETED continues the flow; every other state is just logged.
            if (newState == TransferState.COMPLETED) {

                sendDBService();

            }
        }
    }

    public void print(String msg) {
        // Every debug message goes through MainActivity.print with this fragment's TAG in front.
        mMainActivity.print(TAG + msg);
    }

    /*****Backup db data*******/
    public void sendDbBackup(String methodName, String soapAction, List<NameValuePair> nameValuePairs, Object modelClass, boolean ProgressBarStatus) {
        // Its reply goes to listenerBackupDbPaid; the details button passes true for the progress
        // bar, and a NullPointerException while starting is swallowed without a callback.
        try {
            new ThreadAsyncTask(listenerBackupDbPaid, mMainActivity, modelClass, soapAction, methodName, nameValuePairs, ProgressBarStatus, "").execute("");
        } catch (NullPointerException e) {
        }
    }

    private ThreadAsyncTask.OnTaskCompleted listenerBackupDbPaid = new ThreadAsyncTask.OnTaskCompleted() {

        @Override
        public void onTaskCompleted(String methodName, Object responseObj) {
            if (responseObj != null) {
                mBackupDb = (BackupDb) responseObj;
                // The reply replaces the placeholder BackupDb made in the click handler; the
                // details dialog opens only when at least one client is listed, and otherwise a
                // clients-not-found dialog appears.
                if (mBackupDb != null && mBackupDb.getClientData() != null && mBackupDb.getClientData().size() > 0) {
                    openViewDbDetailsDialog();
                } else
                    CustomeDialog.dispDialog(mMainActivity, getResources().getString(R.string.clients_not_found));

            } else {
                CustomeDialog.dispDialog(mMainActivity, getResources().getString(R.string.clients_not_found));
            }
        }
    };

    /*****Send contactus db details*******/
    public void sendContactUsDBBackup(String methodName, String soapAction, List<NameValuePair> nameValuePairs, Object modelClass, boolean ProgressBarStatus) {
        // Uses the task variant without its own progress bar, because dialogUpload is already on
        // screen for this flow.
        try {
            new ThreadAsyncTaskWithoutProgressBar(listenerDbBackup, mMainActivity, modelClass, soapAction, methodName, nameValuePairs, false, "").execute("");
        } catch (NullPointerException e) {
        }
    }

    private ThreadAsyncTaskWithoutProgressBar.OnTaskCompleted listenerDbBackup = new ThreadAsyncTaskWithoutProgressBar.OnTaskCompleted() {

        @Override
        public void onTaskCompleted(String methodName, Object responseObj) {
            // The upload spinner closes first, whatever the outcome; a non-null reply shows the
            // mail-sent snackbar and a null reply the not-found dialog.
            dialogUpload.dismiss();
            if (responseObj != null) {
                CustomeDialog.Snakbar(mMainActivity, getResources().getString(R.string.mail_sent_successfully));

            } else {
                CustomeDialog.dispDialog(mMainActivity, getResources().getString(R.string.data_not_found));
            }
        }
    };
}
