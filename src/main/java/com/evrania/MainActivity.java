package com.evrania;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Html;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.evrania.db.DataHolder;
import com.evrania.db.DatabaseconectionApiDemo;
import com.evrania.fragment.FragmentAbsentClient;
import com.evrania.fragment.FragmentBirthday;
import com.evrania.fragment.FragmentDailogImgDesc;
import com.evrania.fragment.FragmentDeleteNotes;
import com.evrania.fragment.FragmentFreeTrialScreen;
import com.evrania.fragment.FragmentFreeUserInforScreen;
import com.evrania.fragment.FragmentHelp;
import com.evrania.fragment.FragmentHome;
import com.evrania.fragment.FragmentImportContacts1;
import com.evrania.fragment.FragmentLogin;
import com.evrania.fragment.FragmentPaymentDetail;
import com.evrania.fragment.FragmentPropayTransaction;
import com.evrania.fragment.FragmentRecentClients;
import com.evrania.fragment.FragmentReview;
import com.evrania.fragment.FragmentReviewContacts;
import com.evrania.fragment.FragmentSeasonalClient;
import com.evrania.fragment.FragmentSettingNew;
import com.evrania.fragment.FragmentShoppingList;
import com.evrania.fragment.FragmentTabGallery;
import com.evrania.fragment.FragmentTabViewpager;
import com.evrania.fragment.FragmentTutorials;
import com.evrania.fragment.FragmentViewNotes;
import com.evrania.helper.CustomeDialog;
import com.evrania.helper.InternalStorageContentProvider;
import com.evrania.helper.JobUtil;
import com.evrania.helper.PostParseGet;
import com.evrania.helper.PreferenceHelper;
import com.evrania.helper.RefreshAllClient;
import com.evrania.helper.RefreshClientStatus;
import com.evrania.helper.TagValues;
import com.evrania.helper.ThreadAsyncTask;
import com.evrania.services.UploadService;
import com.evrania.vo.PlanDetail;
import com.evrania.vo.ProfileDetail;
import com.evrania.vo.SynchData;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.miguelcatalan.materialsearchview.MaterialSearchView;
import com.squareup.picasso.Picasso;
import com.theartofdev.edmodo.cropper.CropImageView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import static com.evrania.helper.TagValues.*;

/**
 * The app's one activity after the splash: the header that the fragments show and hide, the search
 * bar, the sliding drawer with one item for each screen, and the container that holds the fragment
 * in front. It also keeps the state that the screens share.
 */
public class MainActivity extends AppCompatActivity {

    private static final String TAG = "MainActivity ";
    public static final String BROADCAST_NOTIFICATION = "ALLASSIST_BROADCAST_NOTIFICATION";

    public RelativeLayout mRelativeLayoutHeader, mRelativeLayoutSearch;
    public ImageView mImageViewDrawer, mImageViewBackMain, mImageViewDetail, mImageViewCalender, mImageViewBdayFilter,
            mImageViewMore, mImageViewSave;
    public TextView mTextViewTitle, mTextViewCancel, mTextViewActionBarSave;
    public MaterialSearchView searchView;
    public SlidingMenu slidingMenu;

    // The drawer: the user's name, email and photo, and one item for each screen.
    public TextView mTextViewProfileName, mTextViewProfileEmail;
    private CircleImageView mImageViewProfile;
    public RelativeLayout mRelativeLayoutDashboard, mRelativeLayoutClients, mRelativeLayoutAllClient, mRelativeLayoutBirthday,
            mRelativeLayoutSeasonalClient, mRelativeLayoutAbsentClient, mRelativeLayoutRecentClients, mRelativeLayoutMediaGallery,
            mRelativeLayoutImportContacts, mRelativeLayoutShoppingList, mRelativeLayoutDeleteNotes, mRelativeLayoutBusinessDetails,
            mRelativeLayoutGetReview, mRelativeLayoutPropay, mRelativeLayoutFreeTrial, mRelativeLayoutPlans, mRelativeLayoutSettings, mRelativeLayoutHelp,
            mRelativeLayoutTutorials, mRelativeLayoutSync, mRelativeLayoutLogout;
    private RelativeLayout[] mDrawerItems;

    public boolean isFreeUser, isExpired, isGuestUser, isFromLoginScreen;
    public boolean isSearchViewShown, isCheckboxShowing;
    public boolean isSyncAllContacts, isSyncServiceRunning, mIsSyncFromDrawerClick;
    public PlanDetail mPlanDetailTemp = new PlanDetail();
    public String strUserProfileUrl = "";
    /** The note dates' pattern; the lists parse it back, so it has no '-' in it. */
    public String myFormatNote = "MM/dd/yyyy";
    public String myFormatNoteSingleDate = "M/d/yy";

    private boolean mSearchShownInMenu;
    PreferenceHelper prefs;
    DatabaseconectionApiDemo mDatabaseconectionApi;

    /** Shows a pushed message while the app is in front. */
    private final BroadcastReceiver mNotificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The dialog is built on the activity, which is registered only while resumed.
            new AlertDialog.Builder(MainActivity.this, R.style.AppCompatAlertDialogStyle)
                    .setTitle(intent.getStringExtra("title"))
                    .setMessage(intent.getStringExtra("body"))
                    .setPositiveButton(R.string.ok, null)
                    .show();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The header's action bar, where a fragment's menu items (the import screen's Search) show.
        setSupportActionBar((androidx.appcompat.widget.Toolbar) findViewById(R.id.activity_main_toolbar));
        // The title is hidden because the header shows its own title view.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        prefs = new PreferenceHelper(this);
        mDatabaseconectionApi = new DatabaseconectionApiDemo(this);
        // The database is created before it is opened. A failure is only logged, and the activity
        // goes on.
        try {
            mDatabaseconectionApi.createDataBase();
            mDatabaseconectionApi.openDataBase();
        } catch (IOException e) {
            e.printStackTrace();
        }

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
        searchView = findViewById(R.id.activity_main_search_view);
        // The screens turn their search on and off through the search bar's visibility; the
        // header's Search item follows it.
        mRelativeLayoutSearch.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            // The menu is invalidated only when the bar's visibility differs from what the menu
            // last showed. Invalidating on every layout pass would cause more layout passes.
            if (mSearchShownInMenu != (mRelativeLayoutSearch.getVisibility() == View.VISIBLE)) {
                invalidateOptionsMenu();
            }
        });

        slidingMenu = new SlidingMenu(this);
        slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
        View menu = getLayoutInflater().inflate(R.layout.drawer_menu, null);
        slidingMenu.setMenu(menu);
        mTextViewProfileName = menu.findViewById(R.id.drawer_txt_profile_name);
        mTextViewProfileEmail = menu.findViewById(R.id.drawer_txt_profile_email);
        mImageViewProfile = menu.findViewById(R.id.drawer_img_profile);
        mRelativeLayoutDashboard = menu.findViewById(R.id.drawer_rl_dashboard);
        mRelativeLayoutClients = menu.findViewById(R.id.drawer_rl_clients);
        // This is the same view as mRelativeLayoutClients, so it is not listed separately in
        // mDrawerItems.
        mRelativeLayoutAllClient = mRelativeLayoutClients;
        mRelativeLayoutBirthday = menu.findViewById(R.id.drawer_rl_birthday);
        mRelativeLayoutSeasonalClient = menu.findViewById(R.id.drawer_rl_seasonal);
        mRelativeLayoutAbsentClient = menu.findViewById(R.id.drawer_rl_absent);
        mRelativeLayoutRecentClients = menu.findViewById(R.id.drawer_rl_recent);
        mRelativeLayoutMediaGallery = menu.findViewById(R.id.drawer_rl_media);
        mRelativeLayoutImportContacts = menu.findViewById(R.id.drawer_rl_import);
        mRelativeLayoutShoppingList = menu.findViewById(R.id.drawer_rl_shopping);
        mRelativeLayoutDeleteNotes = menu.findViewById(R.id.drawer_rl_delete_notes);
        mRelativeLayoutBusinessDetails = menu.findViewById(R.id.drawer_rl_business);
        mRelativeLayoutGetReview = menu.findViewById(R.id.drawer_rl_review);
        mRelativeLayoutPropay = menu.findViewById(R.id.drawer_rl_propay);
        mRelativeLayoutFreeTrial = menu.findViewById(R.id.drawer_rl_free_trial);
        mRelativeLayoutPlans = menu.findViewById(R.id.drawer_rl_plans);
        mRelativeLayoutSettings = menu.findViewById(R.id.drawer_rl_settings);
        mRelativeLayoutHelp = menu.findViewById(R.id.drawer_rl_help);
        mRelativeLayoutTutorials = menu.findViewById(R.id.drawer_rl_tutorials);
        mRelativeLayoutSync = menu.findViewById(R.id.drawer_rl_sync);
        mRelativeLayoutLogout = menu.findViewById(R.id.drawer_rl_logout);
        // Sync and Logout are listed too, so they get the click listener and are cleared by
        // deActivateAllViews, though they are never marked.
        mDrawerItems = new RelativeLayout[]{mRelativeLayoutDashboard, mRelativeLayoutClients, mRelativeLayoutBirthday,
                mRelativeLayoutSeasonalClient, mRelativeLayoutAbsentClient, mRelativeLayoutRecentClients, mRelativeLayoutMediaGallery,
                mRelativeLayoutImportContacts, mRelativeLayoutShoppingList, mRelativeLayoutDeleteNotes, mRelativeLayoutBusinessDetails,
                mRelativeLayoutGetReview, mRelativeLayoutPropay, mRelativeLayoutFreeTrial, mRelativeLayoutPlans, mRelativeLayoutSettings, mRelativeLayoutHelp,
                mRelativeLayoutTutorials, mRelativeLayoutSync, mRelativeLayoutLogout};
        for (final RelativeLayout item : mDrawerItems) {
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DrawerItemSelector(v);
                }
            });
        }

        mImageViewDrawer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(v);
                OpenCloseDrawer();
            }
        });
        mImageViewBackMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // On recreation the fragment manager restores the fragment it had, and adding one again
        // would put a second screen on top.
        if (savedInstanceState == null) {
            // Nobody logged in: the login screen. Else the free-user screen for the free plan, or
            // the dashboard, as the login screen chooses after a login.
            if (!prefs.getIsLogin()) {
                replaceFragment(new FragmentLogin(), false, false, null);
            } else if (prefs.getPlanIndex().equalsIgnoreCase("1")) {
                replaceFragment(new FragmentFreeUserInforScreen(), false, false, null);
            } else {
                replaceFragment(new FragmentHome(), false, false, null);
            }
        }
        // What was saved offline (media, the profile photo) goes up now, and the job keeps trying.
        if (prefs.getIsLogin()) {
            // This runs on every create, rotation included, whenever someone is logged in.
            StartUploadService();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter(BROADCAST_NOTIFICATION);
        // From API 33 the exported flag is passed. Apps targeting API 34 must state it, or
        // registration throws. Exported lets broadcasts from outside the app reach this receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mNotificationReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(mNotificationReceiver, filter);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // This pairs with the registration in onResume. Unregistering a receiver that is not
        // registered throws, so the two must stay balanced.
        unregisterReceiver(mNotificationReceiver);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_main, menu);
        return true;
    }

    /**
     * The header's Search item opens the search bar on the screens that offer one; a screen with a
     * search item of its own (the import screen) keeps the search bar on that item.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem search = menu.findItem(R.id.activity_main_menu_search);
        // A screen with its own select-all item is taken as one with its own search item.
        boolean ownItem = menu.findItem(R.id.menu_select_all) != null;
        mSearchShownInMenu = mRelativeLayoutSearch.getVisibility() == View.VISIBLE;
        search.setVisible(!ownItem && mSearchShownInMenu);
        // The search view is bound to the header's item only when the screen has no item of its
        // own, so it is not taken from that item.
        if (!ownItem) {
            searchView.setMenuItem(search);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Puts the fragment into the container, tagged with its simple class name; on the back stack
     * when asked. The arguments, when given, become the fragment's.
     */
    public void replaceFragment(Fragment fragment, boolean addToBackStack, boolean isAnimate, Bundle args) {
        if (args != null) {
            fragment.setArguments(args);
        }
        String tag = fragment.getClass().getSimpleName();
        androidx.fragment.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .replace(R.id.activity_main_relative_container, fragment, tag);
        if (addToBackStack) {
            transaction.addToBackStack(tag);
        }
        // This commit is allowed after the state is saved, since it can come from async callbacks.
        // Such a change is not restored if the activity is recreated.
        transaction.commitAllowingStateLoss();
        // Running the transaction now means the fragment is attached when this returns, and
        // findFragmentById sees it at once.
        getSupportFragmentManager().executePendingTransactions();
    }

    /** Empties the back stack, so the next screen is the only one. */
    public void removeAllFragmentFromBack() {
        FragmentManager manager = getSupportFragmentManager();
        // popBackStackImmediate throws once the state is saved, so then the stack is left as it
        // is.
        if (!manager.isStateSaved() && manager.getBackStackEntryCount() > 0) {
            manager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes the drawer, then the search bar, and only then pops a screen.
        if (slidingMenu.isMenuShowing()) {
            slidingMenu.showContent();
        } else if (searchView.isSearchOpen()) {
            searchView.closeSearch();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Hands a result on to the fragment in front: the sign-in, billing and cropper results come back here.
     * A request a fragment started itself (its index in the upper 16 bits) has already gone to it through super.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Requests that a fragment started itself carry its index in the upper 16 bits, and super
        // has already delivered them, so only the activity's own codes go on. The media picks
        // (901, 902) are taken next. Only the remaining results (sign-in, billing, cropper) reach
        // the fragment in front.
        if ((requestCode >> 16) != 0 || onMediaActivityResult(requestCode, resultCode, data)) {
            return;
        }
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.activity_main_relative_container);
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /** The drawer's item click: closes the drawer, marks the item and opens its screen. */
    public void DrawerItemSelector(View view) {
        // The drawer is closed for every item, Sync and Logout included.
        slidingMenu.showContent();
        if (view == mRelativeLayoutSync) {
            mIsSyncFromDrawerClick = true;
            CallwebserviceGetAllClient();
            return;
        }
        if (view == mRelativeLayoutLogout) {
            LogoutDialog(getResources().getString(R.string.logout_msg));
            return;
        }
        Fragment fragment = null;
        if (view == mRelativeLayoutDashboard) {
            fragment = new FragmentHome();
        } else if (view == mRelativeLayoutClients) {
            fragment = new FragmentTabViewpager();
        } else if (view == mRelativeLayoutBirthday) {
            fragment = new FragmentBirthday();
        } else if (view == mRelativeLayoutSeasonalClient) {
            fragment = new FragmentSeasonalClient();
        } else if (view == mRelativeLayoutAbsentClient) {
            fragment = new FragmentAbsentClient();
        } else if (view == mRelativeLayoutRecentClients) {
            fragment = new FragmentRecentClients();
        } else if (view == mRelativeLayoutMediaGallery) {
            fragment = new FragmentTabGallery();
        } else if (view == mRelativeLayoutImportContacts) {
            fragment = new FragmentImportContacts1();
        } else if (view == mRelativeLayoutShoppingList) {
            fragment = new FragmentShoppingList();
        } else if (view == mRelativeLayoutDeleteNotes) {
            fragment = new FragmentDeleteNotes();
        } else if (view == mRelativeLayoutBusinessDetails) {
            fragment = new FragmentReview();
        } else if (view == mRelativeLayoutGetReview) {
            fragment = new FragmentReviewContacts();
        } else if (view == mRelativeLayoutPropay) {
            fragment = new FragmentPropayTransaction();
        } else if (view == mRelativeLayoutFreeTrial) {
            fragment = new FragmentFreeTrialScreen();
        } else if (view == mRelativeLayoutPlans) {
            fragment = new FragmentPaymentDetail();
        } else if (view == mRelativeLayoutSettings) {
            fragment = new FragmentSettingNew();
        } else if (view == mRelativeLayoutHelp) {
            fragment = new FragmentHelp();
        } else if (view == mRelativeLayoutTutorials) {
            fragment = new FragmentTutorials();
        }
        if (fragment != null) {
            viewClickWithoutDrawer(view);
            // The stack is emptied first, so the new screen sits directly on the root.
            removeAllFragmentFromBack();
            // The screens that hide the header and its drawer icon (login, free-user info; also when
            // the back stack pops back to them) leave them hidden for the next one, and several
            // screens do not show them again themselves.
            mRelativeLayoutHeader.setVisibility(View.VISIBLE);
            mImageViewDrawer.setVisibility(View.VISIBLE);
            // The dashboard replaces the root and is not stacked, so back from it leaves the app.
            // Any other screen goes on the stack, and back returns to the root screen under it.
            replaceFragment(fragment, view != mRelativeLayoutDashboard, false, null);
        }
    }

    /** Marks the drawer item as the selected one, without opening anything. */
    public void viewClickWithoutDrawer(View view) {
        deActivateAllViews();
        view.setActivated(true);
    }

    public void deActivateAllViews() {
        for (RelativeLayout item : mDrawerItems) {
            item.setActivated(false);
        }
    }

    /** Opens the drawer when it is closed, closes it when it is open. */
    public void OpenCloseDrawer() {
        slidingMenu.toggle();
    }

    public void lockDrawer() {
        slidingMenu.showContent();
        slidingMenu.setSlidingEnabled(false);
    }

    public void unlockDrawer() {
        slidingMenu.setSlidingEnabled(true);
    }

    /** The user's name, email and photo in the drawer. */
    public void setProfileData() {
        mTextViewProfileName.setText(prefs.getUsername());
        mTextViewProfileEmail.setText(prefs.getemail());
        // The local copy is used while its file exists. Otherwise the profile URL is used, and
        // with neither the placeholder.
        if (!prefs.getProfileLocalUrl().equalsIgnoreCase("") && new File(prefs.getProfileLocalUrl()).exists()) {
            Picasso.with(this).load(new File(prefs.getProfileLocalUrl())).placeholder(R.drawable.girlhair3).into(mImageViewProfile);
        } else if (!prefs.getProfileUrl().equalsIgnoreCase("")) {
            Picasso.with(this).load(prefs.getProfileUrl()).placeholder(R.drawable.girlhair3).error(R.drawable.girlhair3).into(mImageViewProfile);
        } else {
            mImageViewProfile.setImageResource(R.drawable.girlhair3);
        }
    }

    /** Asks before logging out; yes ends the session and shows the login screen. */
    public void LogoutDialog(String message) {
        new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle)
                .setTitle(R.string.logout)
                .setMessage(message)
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    // The local rows and the last sync time are kept. Only the login flag and key
                    // are cleared.
                    prefs.setIsLogin(false);
                    prefs.setKey("");
                    isSyncAllContacts = false;
                    slidingMenu.showContent();
                    deActivateAllViews();
                    removeAllFragmentFromBack();
                    replaceFragment(new FragmentLogin(), false, false, null);
                })
                .setNegativeButton(R.string.str_cancel, null)
                .show();
    }

    /**
     * Deletes the user's local rows and files, and with them the time of their last sync; the other
     * preferences stay as the caller leaves them.
     */
    public void clearApplicationData() {
        // An empty last sync time makes the next sync ask for everything (getall "1").
        prefs.setLastSyncTime("");
        for (String table : new String[]{TagValues.TABLE_CLIENTS, TagValues.TABLE_NOTES, TagValues.TABLE_MEDIA,
                TagValues.TABLE_SHOPING_LIST, TagValues.TABLE_DELETED_FILES}) {
            // With no selection, every row of these tables is deleted, whatever its key.
            mDatabaseconectionApi.delete(table, null, null);
        }
        File files = getExternalFilesDir(null);
        if (files != null) {
            deleteRecursive(files);
        }
    }

    /**
     * Only the folder's contents are deleted, not the folder itself. A child folder is emptied
     * before its own delete, since a folder must be empty to be removed.
     */
    private void deleteRecursive(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursive(child);
                child.delete();
            }
        }
    }

    /**
     * Keeps the texts left to send: what remains of the monthly allowance plus what remains of the
     * purchased texts.
     */
    public void setLatestSmsCounts(int totalSmsMonth, int totalPurchasedSms, int totalSendSmsMonth, int totalPurchasedSmsSend) {
        // Each part is floored at 0, so sending more than the monthly allowance does not eat the
        // purchased texts. For example, 100 monthly with 120 sent and 50 purchased with 10 sent
        // gives 0 + 40 = 40.
        prefs.setSmsRemainCount(Math.max(0, totalSmsMonth - totalSendSmsMonth) + Math.max(0, totalPurchasedSms - totalPurchasedSmsSend));
    }

    /** The server's date-time ("yyyy-MM-dd HH:mm:ss"); null when it does not parse. */
    public Date getDateFromat(String date) {
        try {
            // A new formatter is made per call, since SimpleDateFormat is not thread-safe.
            // Locale.US keeps the digits readable on any device locale.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(date);
        } catch (ParseException | NullPointerException e) {
            return null;
        }
    }

    public void hideKeyboard(View view) {
        InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null && view != null) {
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public boolean isEmailValid(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }

    /** A phone number of 10 to 13 digits, written with the usual separators; false for null. */
    public boolean isValidMobile(String phone) {
        if (phone == null || !Patterns.PHONE.matcher(phone).matches()) {
            return false;
        }
        // For example, "+1 (555) 123-4567" has 11 digits and passes.
        int digits = phone.replaceAll("[^0-9]", "").length();
        return digits >= 10 && digits <= 13;
    }

    public boolean isInternetOncheck() {
        return PostParseGet.isInternetOncheck(this);
    }

    /** Counts '.' characters only. */
    public int characterCount(String inputString) {
        int count = 0;
        // Null input throws NullPointerException.
        for (char c : inputString.toCharArray()) {
            if (c == '.') {
                count++;
            }
        }
        return count;
    }

    public void print(String message) {
        System.out.println(TAG + message);
    }

    // ---- The client book ----

    /** Told when a client is added, edited or deleted; the open client list registers it. */
    public RefreshClientStatus mRefreshClientStatus;
    /**
     * Told when a sync reply has been applied: the last listener each screen registered, keyed by
     * the screen (the fragment class the listener belongs to). A pager registers one and so do its tabs.
     */
    private final LinkedHashMap<Class<?>, RefreshAllClient> mRefreshAllClients = new LinkedHashMap<>();
    private final Gson mGson = new Gson();

    /** Client columns and the sync's JSON keys for them (the field names of SynchData.clientsData). */
    private static final String[][] CLIENT_FIELDS = {{KEY_GUID, "guid"}, {KEY_THEKEY, "thekey"},
            {KEY_FIRST_NAME, "firstname"}, {KEY_LAST_NAME, "lastname"}, {KEY_CELLPHONE, "cellphone"},
            {KEY_HOMEPHONE, "homephone"}, {KEY_WORKPHONE, "workphone"}, {KEY_EMAIL, "email"},
            {KEY_WORKEMAIL, "workemail"}, {KEY_ADDRESS, "address"}, {KEY_ADDRESS2, "address2"}, {KEY_CITY, "city"},
            {KEY_STATE, "state"}, {KEY_ZIP, "zip"}, {KEY_B_TIMESTAMP, "birthday"}, {KEY_B_DATE, "birthdayday"},
            {KEY_B_MONTH, "birthdaymonth"}, {KEY_B_YEAR, "birthdayyear"}, {KEY_SEASONAL, "seasonal"},
            {KEY_TIMESTAMP, "timestamp"}, {KEY_LAST_UPDATED, "last_updated"}, {KEY_PROFILE_IMAGE, "profileimageurl"},
            {KEY_FULL_NAME, "isEmailSent"}, {KEY_USE_MY_EMAIL, "use_my_email"},
            {KEY_EMAIL_AGREEMENT_DATE, "email_agreement_date"}, {KEY_USE_MY_PHONE, "use_my_phone"},
            {KEY_PHONE_AGREEMENT_DATE, "phone_agreement_date"}};
    /** Note columns and the sync's JSON keys for them; client_id is the client's thekey. */
    private static final String[][] NOTE_FIELDS = {{KEY_GUID, "guid"}, {KEY_THEKEY, "thekey"},
            {KEY_CLIENT_ID, "client_id"}, {KEY_NOTES, "note"}, {KEY_NOTE_TYPE, "note_type"},
            {KEY_LAST_UPDATED, "last_updated"}, {KEY_TIMESTAMP, "timestamp"}, {KEY_DAYS_MILLI, "days_milli"}};

    /**
     * Registers the listener told after each applied sync reply, with the server's lastsync (epoch
     * seconds) and the numbers of clients and notes received; it replaces the one its screen registered before.
     */
    public void RefreshAllClient(RefreshAllClient listener) {
        // For an anonymous listener class written inside a fragment this is that fragment's class,
        // so each screen keeps one entry. A lambda's class has no enclosing class, so all lambdas
        // share the null key and replace one another.
        Class<?> screen = listener.getClass().getEnclosingClass();
        // Putting an existing key again keeps its old place in a LinkedHashMap. Removing it first
        // moves the screen to the end, so the order stays oldest registration first.
        mRefreshAllClients.remove(screen);
        mRefreshAllClients.put(screen, listener);
    }

    /**
     * Tells the listeners of the screens that are showing (a resumed fragment of their class), oldest
     * first; a listener that belongs to no class (a lambda) is always told.
     */
    private void tellRefreshAllClient(SynchData reply) {
        // The loop walks a copy, so a listener that registers again from its callback does not
        // break the iteration with a ConcurrentModificationException.
        for (java.util.Map.Entry<Class<?>, RefreshAllClient> entry : new ArrayList<>(mRefreshAllClients.entrySet())) {
            boolean showing = entry.getKey() == null;
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                // Only a resumed fragment counts. A screen left on the back stack, or a pager tab
                // not in front, is not told until it registers again.
                showing |= entry.getKey() != null && entry.getKey().isInstance(fragment) && fragment.isResumed();
            }
            if (showing) {
                entry.getValue().onRefreshAllClient(reply.getLastsync(), reply.getClients().size(), reply.getNotes().size());
            }
        }
    }

    /** Registers the listener told when a client is added, edited or deleted. */
    public void RefreshAddEditClient(RefreshClientStatus listener) {
        // One listener only: a new one replaces the old.
        mRefreshClientStatus = listener;
    }

    /**
     * Shows the sheet that adds a client (null) or edits the given one. Save checks the fields (a
     * first name; valid emails and phone numbers where given; a real birthday day and month, the
     * year optional; an email or phone for each consent), stores the client unsynced with the
     * dates of newly given consents, tells mRefreshClientStatus and, when online, syncs.
     */
    public void showBottomSheetAddEdit(SynchData.clientsData clientsData) {
        final boolean isEdit = clientsData != null;
        // An edit changes the given object in place, so the caller's list item and onEditClient
        // see the new values. A failed check returns before any field is set.
        final SynchData.clientsData client = isEdit ? clientsData : new SynchData.clientsData();
        final BottomSheetDialog sheet = new BottomSheetDialog(this);
        final View view = LayoutInflater.from(this).inflate(R.layout.bottom_sheet_add_edit_client, null);
        sheet.setContentView(view);
        expandOnShow(sheet);
        // ids and values are parallel arrays, and the texts indices below depend on this order.
        int[] ids = {R.id.add_edit_client_et_first_name, R.id.add_edit_client_et_last_name,
                R.id.add_edit_client_et_cellphone, R.id.add_edit_client_et_homephone, R.id.add_edit_client_et_workphone,
                R.id.add_edit_client_et_email, R.id.add_edit_client_et_workemail, R.id.add_edit_client_et_address,
                R.id.add_edit_client_et_address2, R.id.add_edit_client_et_city, R.id.add_edit_client_et_state,
                R.id.add_edit_client_et_zip, R.id.add_edit_client_et_b_day, R.id.add_edit_client_et_b_month,
                R.id.add_edit_client_et_b_year};
        String[] values = {client.getFirstname(), client.getLastname(), client.getCellphone(), client.getHomephone(),
                client.getWorkphone(), client.getEmail(), client.getWorkemail(), client.getAddress(), client.getAddress2(),
                client.getCity(), client.getState(), client.getZip(), client.getBirthdayday(), client.getBirthdaymonth(),
                client.getBirthdayyear()};
        final EditText[] fields = new EditText[ids.length];
        for (int i = 0; i < ids.length; i++) {
            fields[i] = view.findViewById(ids[i]);
            fields[i].setText(values[i]);
        }
        final CheckBox seasonal = view.findViewById(R.id.add_edit_client_cb_seasonal);
        final CheckBox useEmail = view.findViewById(R.id.add_edit_client_cb_use_my_email);
        final CheckBox usePhone = view.findViewById(R.id.add_edit_client_cb_use_my_phone);
        seasonal.setChecked("1".equals(client.getSeasonal()));
        useEmail.setChecked("1".equals(client.getUse_my_email()));
        usePhone.setChecked("1".equals(client.getUse_my_phone()));
        ((TextView) view.findViewById(R.id.add_edit_client_txt_title)).setText(isEdit ? "Edit Client" : "Add Client");
        view.findViewById(R.id.add_edit_client_img_back).setOnClickListener(v -> sheet.dismiss());
        view.findViewById(R.id.add_edit_client_txt_save).setOnClickListener(v -> {
            // The indices below follow the ids above: 0 first name, 1 last name, 2 to 4 phones, 5
            // and 6 emails, 7 to 11 address, 12 day, 13 month, 14 year.
            String[] texts = new String[fields.length];
            for (int i = 0; i < fields.length; i++) {
                texts[i] = fields[i].getText().toString().trim();
            }
            Calendar birthday = birthdayOf(texts[12], texts[13], texts[14]);
            // The checks run in this order and only the first failure is shown. Optional fields
            // are checked only when filled.
            String error = texts[0].isEmpty() ? "Please enter first name"
                    : !texts[5].isEmpty() && !isEmailValid(texts[5]) ? "Please enter valid Email-id"
                    : !texts[6].isEmpty() && !isEmailValid(texts[6]) ? "Please enter valid work Email-id"
                    : !texts[2].isEmpty() && !isValidMobile(texts[2]) ? "Please enter valid cell phone number"
                    : !texts[3].isEmpty() && !isValidMobile(texts[3]) ? "Please enter valid home phone number"
                    : !texts[4].isEmpty() && !isValidMobile(texts[4]) ? "Please enter valid work phone number"
                    : birthday == null && !(texts[12] + texts[13] + texts[14]).isEmpty() ? "Please enter a valid birthday: day and month, year optional"
                    : useEmail.isChecked() && texts[5].isEmpty() ? getString(R.string.str_validation_blank_email)
                    : usePhone.isChecked() && texts[2].isEmpty() && texts[3].isEmpty() ? getString(R.string.str_validation_mobile_number)
                    : null;
            if (error != null) {
                CustomeDialog.dispDialog(this, error);
                return;
            }
            String now = String.valueOf(System.currentTimeMillis() / 1000);
            if (!isEdit) {
                client.setGuid(UUID.randomUUID().toString());
                // thekey, not guid, links notes to the client, so a new client needs both.
                client.setThekey(newClientKey());
                client.setTimestamp(now);
                client.setIsEmailSent("0");
            }
            client.setFirstname(texts[0]);
            client.setLastname(texts[1]);
            client.setCellphone(texts[2]);
            client.setHomephone(texts[3]);
            client.setWorkphone(texts[4]);
            client.setEmail(texts[5]);
            client.setWorkemail(texts[6]);
            client.setAddress(texts[7]);
            client.setAddress2(texts[8]);
            client.setCity(texts[9]);
            client.setState(texts[10]);
            client.setZip(texts[11]);
            client.setZipcode(texts[11]);
            // The stored day and month come from the checked Calendar, so "07" is stored as "7".
            // MONTH is zero-based, hence the +1.
            client.setBirthdayday(birthday == null ? "" : String.valueOf(birthday.get(Calendar.DAY_OF_MONTH)));
            client.setBirthdaymonth(birthday == null ? "" : String.valueOf(birthday.get(Calendar.MONTH) + 1));
            // Without a typed year, the 2000 placeholder is not stored as the year, and no
            // timestamp is stored either, since it would be a false date.
            client.setBirthdayyear(birthday == null || texts[14].isEmpty() ? "" : String.valueOf(birthday.get(Calendar.YEAR)));
            client.setBirthday(birthday == null || texts[14].isEmpty() ? "" : String.valueOf(birthday.getTimeInMillis() / 1000));
            client.setSeasonal(seasonal.isChecked() ? "1" : "0");
            // consentDate reads the old use_my_email flag, so the date must be set before the flag
            // is overwritten on the next line.
            client.setEmail_agreement_date(consentDate(useEmail.isChecked(), client.getUse_my_email(), client.getEmail_agreement_date(), now));
            client.setUse_my_email(useEmail.isChecked() ? "1" : "0");
            // The same order applies here: the phone date first, then the flag.
            client.setPhone_agreement_date(consentDate(usePhone.isChecked(), client.getUse_my_phone(), client.getPhone_agreement_date(), now));
            client.setUse_my_phone(usePhone.isChecked() ? "1" : "0");
            client.setLast_updated(now);
            // Stored as "false", so the next sync sends the client.
            saveSyncRow(TABLE_CLIENTS, CLIENT_FIELDS, client, "false");
            hideKeyboard(view);
            sheet.dismiss();
            Toast.makeText(this, isEdit ? "Client updated successfully" : "Client added successfully", Toast.LENGTH_SHORT).show();
            if (mRefreshClientStatus != null) {
                if (isEdit) {
                    mRefreshClientStatus.onEditClient(client);
                } else {
                    mRefreshClientStatus.onAddClient();
                }
            }
            // Offline, the client waits unsynced in the table until the next sync.
            if (isInternetOncheck()) {
                CallwebserviceGetAllClient();
            }
        });
        sheet.show();
    }

    /**
     * Shows the client's details with Edit (the edit sheet), Notes (FragmentViewNotes with the
     * client's thekey as "client_id", the notes' link to their client), Add photo, Add video and
     * Delete (after a confirmation).
     */
    public void showBottomSheetDetail(final SynchData.clientsData clientsData) {
        final BottomSheetDialog sheet = new BottomSheetDialog(this);
        View view = LayoutInflater.from(this).inflate(R.layout.bottom_sheet_client_detail, null);
        sheet.setContentView(view);
        expandOnShow(sheet);
        String name = ((clientsData.getFirstname() == null ? "" : clientsData.getFirstname()) + " "
                + (clientsData.getLastname() == null ? "" : clientsData.getLastname())).trim();
        ((TextView) view.findViewById(R.id.client_detail_txt_name)).setText(name.isEmpty() ? getString(R.string.Unknown) : name);
        String place = "";
        for (String part : new String[]{clientsData.getAddress(), clientsData.getAddress2(), clientsData.getCity(),
                clientsData.getState(), clientsData.getZip()}) {
            place = TextUtils.isEmpty(part) ? place : place.isEmpty() ? part : place + ", " + part;
        }
        showDetailLine(view, R.id.client_detail_txt_cellphone, "Cell phone", clientsData.getCellphone());
        showDetailLine(view, R.id.client_detail_txt_homephone, "Home phone", clientsData.getHomephone());
        showDetailLine(view, R.id.client_detail_txt_workphone, "Work phone", clientsData.getWorkphone());
        showDetailLine(view, R.id.client_detail_txt_email, "Email", clientsData.getEmail());
        showDetailLine(view, R.id.client_detail_txt_workemail, "Work email", clientsData.getWorkemail());
        showDetailLine(view, R.id.client_detail_txt_address, "Address", place);
        showDetailLine(view, R.id.client_detail_txt_birthday, "Birthday", birthdayText(clientsData));
        showDetailLine(view, R.id.client_detail_txt_seasonal, "Seasonal client", "1".equals(clientsData.getSeasonal()) ? "Yes" : "");
        showDetailLine(view, R.id.client_detail_txt_consent_email, "Agrees to receive email",
                consentText(clientsData.getUse_my_email(), clientsData.getEmail_agreement_date()));
        showDetailLine(view, R.id.client_detail_txt_consent_phone, "Agrees to receive text messages",
                consentText(clientsData.getUse_my_phone(), clientsData.getPhone_agreement_date()));
        showDetailLine(view, R.id.client_detail_txt_last_visit, "Last visit", clientsData.getDate());
        ImageView photo = view.findViewById(R.id.client_detail_img_photo);
        if (!TextUtils.isEmpty(clientsData.getLocalProfileimageurl()) && new File(clientsData.getLocalProfileimageurl()).exists()) {
            Picasso.with(this).load(new File(clientsData.getLocalProfileimageurl())).placeholder(R.drawable.person1).into(photo);
        } else if (!TextUtils.isEmpty(clientsData.getProfileimageurl())) {
            Picasso.with(this).load(clientsData.getProfileimageurl()).placeholder(R.drawable.person1).into(photo);
        }
        view.findViewById(R.id.client_detail_img_back).setOnClickListener(v -> sheet.dismiss());
        view.findViewById(R.id.client_detail_btn_edit).setOnClickListener(v -> {
            sheet.dismiss();
            showBottomSheetAddEdit(clientsData);
        });
        view.findViewById(R.id.client_detail_btn_notes).setOnClickListener(v -> {
            sheet.dismiss();
            Bundle args = new Bundle();
            args.putString("client_id", clientsData.getThekey());
            FragmentViewNotes notes = new FragmentViewNotes();
            notes.setArguments(args);
            notes.show(getSupportFragmentManager(), "FragmentViewNotes");
        });
        view.findViewById(R.id.client_detail_btn_add_photo).setOnClickListener(v -> {
            sheet.dismiss();
            selectMediaForClient(clientsData, false);
        });
        view.findViewById(R.id.client_detail_btn_add_video).setOnClickListener(v -> {
            sheet.dismiss();
            selectMediaForClient(clientsData, true);
        });
        view.findViewById(R.id.client_detail_btn_delete).setOnClickListener(v ->
                new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle)
                        .setTitle("Delete")
                        .setMessage("Are you sure you want to delete this client?")
                        .setPositiveButton("yes", (dialog, which) -> {
                            sheet.dismiss();
                            ArrayList<String> guids = new ArrayList<>();
                            guids.add(clientsData.getGuid());
                            // The guid goes to DeleteClients bare. The request's deletelist
                            // already names it "c<guid>", and getall is "0" because only the
                            // deletion is sent.
                            DeleteClients(syncParams("", "", "c" + clientsData.getGuid(), "0"), guids, 1);
                        })
                        .setNegativeButton("no", null)
                        .show());
        sheet.show();
    }

    /**
     * Syncs the client book with the server (SYNC_URL): sends this user's unsynced clients and
     * notes and the deletions waiting in deleted_files (getall "1", everything back, while this
     * install has never synced), applies the reply (applySyncReply), marks the sent rows synced,
     * forgets the sent deletions and tells the RefreshAllClient listeners. isSyncServiceRunning and
     * mIsSyncFromDrawerClick are true while it runs; isSyncAllContacts is true once it has ended.
     * Offline, or while a sync runs, it sends nothing.
     */
    public void CallwebserviceGetAllClient() {
        // A call made while a sync runs is dropped, not queued. The rows it would have sent stay
        // unsynced and go with the next sync.
        if (isSyncServiceRunning) {
            return;
        }
        // Offline still counts as a finished sync (isSyncAllContacts), so screens waiting for one
        // do not keep waiting.
        if (!isInternetOncheck()) {
            mIsSyncFromDrawerClick = false;
            isSyncAllContacts = true;
            CustomeDialog.Snakbar(this, getString(R.string.internet_not_available));
            return;
        }
        isSyncServiceRunning = true;
        mIsSyncFromDrawerClick = true;
        String[] key = {prefs.getKey()};
        final DataHolder clients = mDatabaseconectionApi.read("SELECT * FROM " + TABLE_CLIENTS + " WHERE " + KEY_KEY
                + " = ? AND IFNULL(" + KEY_IS_SYNCH + ", '') != 'true'", key);
        final DataHolder notes = mDatabaseconectionApi.read("SELECT * FROM " + TABLE_NOTES + " WHERE " + KEY_KEY
                + " = ? AND IFNULL(" + KEY_IS_SYNCH + ", '') != 'true'", key);
        final DataHolder deleted = mDatabaseconectionApi.read("SELECT * FROM " + TABLE_DELETED_FILES + " WHERE " + KEY_KEY + " = ?", key);
        StringBuilder deletelist = new StringBuilder();
        for (LinkedHashMap<String, String> row : deleted.getmRow()) {
            // Each entry is the type followed by the item, comma-joined. Two client deletions
            // give, for example, "cA,cB", matching the "c<guid>" form that deleteUsingId reads.
            deletelist.append(deletelist.length() == 0 ? "" : ",").append(row.get(KEY_TYPE)).append(row.get(KEY_DELETE_ITEM));
        }
        List<NameValuePair> params = syncParams(toSyncJson(clients, CLIENT_FIELDS), toSyncJson(notes, NOTE_FIELDS),
                deletelist.toString(), prefs.getLastSyncTime().isEmpty() ? "1" : "0");
        new ThreadAsyncTask((url, result) -> {
            // The flags are reset before the reply is checked, so a failed or refused sync still
            // ends the running state and allows the next call.
            isSyncServiceRunning = false;
            mIsSyncFromDrawerClick = false;
            isSyncAllContacts = true;
            SynchData reply = applySyncReply(result);
            if (reply == null) {
                return;
            }
            // These are the rows read before the request was sent. They are marked by their id,
            // which leaves rows added during the request unsynced for the next run.
            markSent(TABLE_CLIENTS, clients, false);
            markSent(TABLE_NOTES, notes, false);
            // Sent deletions are removed from deleted_files rather than marked, because the server
            // now has them.
            markSent(TABLE_DELETED_FILES, deleted, true);
            tellRefreshAllClient(reply);
        }, this, new SynchData(), "", TagValues.SYNC_URL, params, false, "").execute();
    }

    /**
     * Deletes the chosen clients (guids) and their notes here and tells mRefreshClientStatus; each
     * deletion also waits in deleted_files until the server has it, so an offline delete goes with
     * the next sync. Online it sends the caller's sync request (its deletelist names the clients as
     * "c&lt;guid&gt;") and applies the reply as a sync does, telling the RefreshAllClient listeners.
     * isDeleteAll is 0 when every row of the caller's list was chosen, else 1; the lists reload
     * either way.
     */
    public void DeleteClients(List<NameValuePair> params, final ArrayList<String> guids, int isDeleteAll) {
        List<String> items = new ArrayList<>();
        for (String guid : guids) {
            items.add("c" + guid);
            // The item is the bare guid with type "c". The sync joins type and item back into
            // "c<guid>".
            mDatabaseconectionApi.insertwithreturnid(TABLE_DELETED_FILES, new String[]{KEY_KEY, KEY_DELETE_ITEM, KEY_TYPE},
                    new String[]{prefs.getKey(), guid, "c"});
        }
        // The local rows go first, whatever the network. The deleted_files row keeps the deletion
        // for the server until a reply confirms it.
        deleteUsingId(items);
        if (mRefreshClientStatus != null) {
            mRefreshClientStatus.onDeleteClient(null);
        }
        if (!isInternetOncheck()) {
            return;
        }
        new ThreadAsyncTask((url, result) -> {
            SynchData reply = applySyncReply(result);
            if (reply == null) {
                return;
            }
            // Only after the server's reply is applied are these pending deletions forgotten. On a
            // failed reply they stay and go with the next sync.
            for (String guid : guids) {
                mDatabaseconectionApi.delete(TABLE_DELETED_FILES, KEY_KEY + " = ? AND " + KEY_TYPE + " = 'c' AND "
                        + KEY_DELETE_ITEM + " = ?", new String[]{prefs.getKey(), guid});
            }
            tellRefreshAllClient(reply);
        }, this, new SynchData(), "", TagValues.SYNC_URL, params, false, "").execute();
    }

    /**
     * Deletes this user's rows named in the list here: "c&lt;guid&gt;" a client with its notes,
     * "n&lt;guid&gt;" a note, "m&lt;url&gt;" a media file's row.
     */
    public void deleteUsingId(List<String> deletelist) {
        String key = prefs.getKey();
        for (String item : deletelist) {
            // An entry with no id after its one-letter type is skipped.
            if (item == null || item.length() < 2) {
                continue;
            }
            String id = item.substring(1);
            if (item.startsWith("c")) {
                // The client's thekey is read before its row is deleted, because notes link to the
                // client by thekey (client_id), not by guid.
                DataHolder client = mDatabaseconectionApi.read("SELECT " + KEY_THEKEY + " FROM " + TABLE_CLIENTS + " WHERE "
                        + KEY_KEY + " = ? AND " + KEY_GUID + " = ?", new String[]{key, id});
                for (LinkedHashMap<String, String> row : client.getmRow()) {
                    if (row.get(KEY_THEKEY) != null) {
                        mDatabaseconectionApi.delete(TABLE_NOTES, KEY_KEY + " = ? AND " + KEY_CLIENT_ID + " = ?", new String[]{key, row.get(KEY_THEKEY)});
                    }
                }
                mDatabaseconectionApi.delete(TABLE_CLIENTS, KEY_KEY + " = ? AND " + KEY_GUID + " = ?", new String[]{key, id});
            } else if (item.startsWith("n")) {
                mDatabaseconectionApi.delete(TABLE_NOTES, KEY_KEY + " = ? AND " + KEY_GUID + " = ?", new String[]{key, id});
            } else if (item.startsWith("m")) {
                // A media row is matched by its URL alone, without the user's key.
                mDatabaseconectionApi.delete(TABLE_MEDIA, KEY_URL + " = ?", new String[]{id});
            }
        }
    }

    /** The number of this user's clients whose birthday is in the current month. */
    public int setBirthdayCount() {
        // Calendar.MONTH is zero-based. The +1 matches the 1 to 12 stored in birthdaymonth.
        int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
        // GROUP BY counts a client once even when several rows share its thekey.
        return mDatabaseconectionApi.read("SELECT " + KEY_THEKEY + " FROM " + TABLE_CLIENTS + " WHERE " + KEY_KEY + " = ? AND "
                + KEY_B_MONTH + " = ? GROUP BY " + KEY_THEKEY, new String[]{prefs.getKey(), String.valueOf(month)}).getmRow().size();
    }

    /** Shows the calendar (this month, today marked; "&lt;" and "&gt;" change month) in a dialog. */
    public void OpenCalender() {
        new AlertDialog.Builder(this)
                .setView(LayoutInflater.from(this).inflate(R.layout.dialog_calendar, null))
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    /**
     * Asks the user to agree to receive text messages (the sign-up's TCPA text) and records the
     * answer on the server: UPDATE_USER with use_my_phone "1" or "0".
     */
    public void showTCPADialog() {
        new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle)
                .setTitle("Text messages")
                .setMessage(Html.fromHtml(getString(R.string.text_tcpa_policy)))
                .setCancelable(false)
                .setPositiveButton("I agree", (dialog, which) -> updateUseMyPhone("1"))
                .setNegativeButton("No", (dialog, which) -> updateUseMyPhone("0"))
                .show();
    }

    private void updateUseMyPhone(String useMyPhone) {
        if (!isInternetOncheck()) {
            CustomeDialog.Snakbar(this, getString(R.string.internet_not_available));
            return;
        }
        JsonObject body = new JsonObject();
        body.addProperty("email", prefs.getemail());
        body.addProperty("key", prefs.getKey());
        body.addProperty("app", "salonclientdata");
        body.addProperty("use_my_phone", useMyPhone);
        new ThreadAsyncTask((url, result) -> {
            ProfileDetail reply = (ProfileDetail) result;
            CustomeDialog.Snakbar(this, reply != null && "1".equals(reply.getStatus()) ? "Your choice has been saved"
                    : reply != null && !TextUtils.isEmpty(reply.getMessage()) ? reply.getMessage()
                    : getString(R.string.str_server_connection_issue));
        }, this, new ProfileDetail(), body.toString(), TagValues.UPDATE_USER, new ArrayList<NameValuePair>(), true, "").execute();
    }

    /**
     * Applies a sync reply: stores its clients and notes by guid as synced, deletes what the server
     * deleted and saves its lastsync. Null, with the server's message shown, when there was no
     * answer or the server refused the sync.
     */
    private SynchData applySyncReply(Object result) {
        SynchData reply = result instanceof SynchData ? (SynchData) result : null;
        // A reply without lastsync is taken as a refusal. Nothing is stored, and the server's
        // error message is shown when it has one.
        if (reply == null || TextUtils.isEmpty(reply.getLastsync())) {
            CustomeDialog.Snakbar(this, reply != null && reply.geterror() != null && !TextUtils.isEmpty(reply.geterror().getMessage())
                    ? reply.geterror().getMessage() : getString(R.string.str_server_connection_issue));
            return null;
        }
        for (SynchData.clientsData client : reply.getClients()) {
            // Rows without a guid are skipped, since saveSyncRow matches rows by guid.
            if (!TextUtils.isEmpty(client.getGuid())) {
                saveSyncRow(TABLE_CLIENTS, CLIENT_FIELDS, client, "true");
            }
        }
        for (SynchData.clientsData note : reply.getNotes()) {
            if (!TextUtils.isEmpty(note.getGuid())) {
                saveSyncRow(TABLE_NOTES, NOTE_FIELDS, note, "true");
            }
        }
        // Server deletions run after the rows are stored. A client that comes back in the reply
        // and is also in the deletelist therefore ends up deleted.
        if (reply.getdeletelist() != null && !reply.getdeletelist().isEmpty()) {
            deleteUsingId(reply.getdeletelist());
        }
        // The new lastsync is saved only after the whole reply is applied. A reply that fails part
        // way leaves the old time, so the next sync asks from there.
        prefs.setLastSyncTime(reply.getLastsync());
        return reply;
    }

    /** The sync request's fields, as the screens send them. */
    private List<NameValuePair> syncParams(String clients, String notes, String deletelist, String getall) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("email", prefs.getemail()));
        params.add(new BasicNameValuePair("clients", clients));
        params.add(new BasicNameValuePair("notes", notes));
        params.add(new BasicNameValuePair("todos", ""));
        params.add(new BasicNameValuePair("appointments", ""));
        params.add(new BasicNameValuePair("deletelist", deletelist));
        params.add(new BasicNameValuePair("getall", getall));
        params.add(new BasicNameValuePair("lastsync", prefs.getLastSyncTime()));
        params.add(new BasicNameValuePair("app", "salonclientdata"));
        params.add(new BasicNameValuePair("key", prefs.getKey()));
        return params;
    }

    /** The rows as the sync's JSON array: one object for each row, keyed by the sync's field names. */
    private static String toSyncJson(DataHolder rows, String[][] fields) {
        JsonArray array = new JsonArray();
        for (LinkedHashMap<String, String> row : rows.getmRow()) {
            JsonObject item = new JsonObject();
            for (String[] field : fields) {
                item.addProperty(field[1], row.get(field[0]) == null ? "" : row.get(field[0]));
            }
            array.add(item);
        }
        return array.toString();
    }

    /** After a sync: marks the sent rows synced, or deletes them (the sent deletions). */
    private void markSent(String table, DataHolder rows, boolean delete) {
        for (LinkedHashMap<String, String> row : rows.getmRow()) {
            if (delete) {
                mDatabaseconectionApi.delete(table, KEY_ID + " = ?", new String[]{row.get(KEY_ID)});
            } else {
                mDatabaseconectionApi.Update(table, new String[]{KEY_IS_SYNCH}, new String[]{"true"}, KEY_ID + " = ?", new String[]{row.get(KEY_ID)});
            }
        }
    }

    /**
     * Writes one client or note row of this user by its guid: the columns of fields from the
     * clientsData's fields of the same sync name, the user's key and the sync flag ("true" synced,
     * "false" not). Updates the row when it exists, else inserts it.
     */
    private void saveSyncRow(String table, String[][] fields, SynchData.clientsData data, String isSynch) {
        // The values are read by the sync names in the second column, so those names must equal
        // clientsData's field names as Gson writes them. A field whose name no longer matches is
        // stored as "".
        JsonObject json = mGson.toJsonTree(data).getAsJsonObject();
        // Two extra slots at the end: the user's key and the sync flag.
        String[] columns = new String[fields.length + 2];
        String[] values = new String[fields.length + 2];
        for (int i = 0; i < fields.length; i++) {
            JsonElement value = json.get(fields[i][1]);
            columns[i] = fields[i][0];
            values[i] = value == null || value.isJsonNull() ? "" : value.getAsString();
        }
        columns[fields.length] = KEY_KEY;
        values[fields.length] = prefs.getKey();
        columns[fields.length + 1] = KEY_IS_SYNCH;
        values[fields.length + 1] = isSynch;
        // Update returns the number of rows changed, matched on this user's key and the guid. Only
        // when none matched is a new row inserted, so a guid is stored once per user.
        if (mDatabaseconectionApi.Update(table, columns, values, KEY_KEY + " = ? AND " + KEY_GUID + " = ?",
                new String[]{prefs.getKey(), data.getGuid()}) == 0) {
            mDatabaseconectionApi.insertwithreturnid(table, columns, values);
        }
    }

    /** A new client's thekey (the lists group by it, notes link to it): the time in seconds, made unique. */
    private String newClientKey() {
        // Seconds repeat when two clients are added in the same second. For example, a taken 1000
        // becomes 1001. The check covers every user's rows.
        long key = System.currentTimeMillis() / 1000;
        while (mDatabaseconectionApi.read("SELECT " + KEY_ID + " FROM " + TABLE_CLIENTS + " WHERE " + KEY_THEKEY + " = ?",
                new String[]{String.valueOf(key)}).getmRow().size() > 0) {
            key++;
        }
        return String.valueOf(key);
    }

    /** The birthday (year 2000 when none is given), or null when day or month is missing or no real date. */
    private static Calendar birthdayOf(String day, String month, String year) {
        try {
            Calendar date = Calendar.getInstance();
            // Clearing removes the current time of day, so the birthday is midnight on that date.
            date.clear();
            // With leniency off, 31 February is not rolled into March. The getTimeInMillis call
            // below forces the check, and it throws, which gives null.
            date.setLenient(false);
            // An empty year uses 2000, a leap year, so 29 February is accepted without a year. An
            // empty or non-numeric day or month fails parseInt, which gives null.
            date.set(year.isEmpty() ? 2000 : Integer.parseInt(year), Integer.parseInt(month) - 1, Integer.parseInt(day));
            date.getTimeInMillis();
            // Years before 1900 and dates after now are rejected.
            return date.get(Calendar.YEAR) < 1900 || date.after(Calendar.getInstance()) ? null : date;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The consent's agreement date: now when newly given, the old date while it stands, "" without it. */
    private static String consentDate(boolean agreed, String wasAgreed, String oldDate, String now) {
        // For example, a consent first ticked now gets now. One already "1" with a stored date
        // keeps that date. Unticking gives "".
        return !agreed ? "" : "1".equals(wasAgreed) && !TextUtils.isEmpty(oldDate) ? oldDate : now;
    }

    private String consentText(String agreed, String date) {
        if (!"1".equals(agreed)) {
            return "No";
        }
        try {
            long seconds = Long.parseLong(date);
            // The date is in epoch seconds. Zero or less shows plain "Yes".
            return seconds > 0 ? "Yes, since " + new SimpleDateFormat(myFormatNote, Locale.US).format(new Date(seconds * 1000)) : "Yes";
        } catch (RuntimeException e) {
            return "Yes";
        }
    }

    private static String birthdayText(SynchData.clientsData client) {
        try {
            // A month outside 1 to 12 or a non-numeric day throws, and the line is hidden.
            String text = new DateFormatSymbols(Locale.US).getMonths()[Integer.parseInt(client.getBirthdaymonth()) - 1]
                    + " " + Integer.parseInt(client.getBirthdayday());
            return TextUtils.isEmpty(client.getBirthdayyear()) ? text : text + ", " + client.getBirthdayyear();
        } catch (RuntimeException e) {
            return "";
        }
    }

    /** Shows "label: value" in the sheet's line, or hides the line when there is no value. */
    private static void showDetailLine(View sheet, int id, String label, String value) {
        TextView line = sheet.findViewById(id);
        line.setVisibility(TextUtils.isEmpty(value) ? View.GONE : View.VISIBLE);
        // The text is set even when the line is hidden, with "null" for a null value.
        line.setText(label + ": " + value);
    }

    /** Opens the sheet fully when shown, so that its form is not cut at the peek height. */
    private static void expandOnShow(BottomSheetDialog sheet) {
        sheet.setOnShowListener(dialog -> {
            FrameLayout bottomSheet = ((BottomSheetDialog) dialog).findViewById(R.id.design_bottom_sheet);
            if (bottomSheet != null) {
                BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });
    }


    // ---- Media and pictures ----
    /** Request codes of the client media picks started here. */
    private static final int REQUEST_MEDIA_GALLERY = 901, REQUEST_MEDIA_CAMERA = 902;

    /** The picked (cropped) image that callCompressImage compresses: its path, its uri's path, its pixels. */
    public String mStringPicturePath = "";
    public String mStringPicturePathFILEPATH = "";
    public Bitmap bitmap;
    public CropImageView.CropShape cropShape = CropImageView.CropShape.RECTANGLE;

    /** The client and the kind of media of the pick in progress. */
    private SynchData.clientsData mMediaClient;
    private boolean mMediaIsVideo;

    /**
     * The file behind a uri: the path of a file uri, the DATA column for a content uri ("" when it
     * has none); null when there is no uri or the query gives no cursor.
     */
    public String getPath(Uri uri) {
        if (uri == null) {
            return null;
        }
        // A file uri, or one with no scheme, already holds the path.
        if (!"content".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        String path = "";
        try (Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (cursor == null) {
                return null;
            }
            // A row whose DATA is null leaves "".
            if (cursor.moveToFirst() && cursor.getString(0) != null) {
                path = cursor.getString(0);
            }
        } catch (Exception e) {
            print("getPath " + e);
        }
        return path;
    }

    /** The file path behind a uri string, "" when there is none. */
    public String getRealPathFromURI(String contentUri) {
        String path = getPath(Uri.parse(contentUri));
        return path == null ? "" : path;
    }

    /**
     * Writes the picked image (mStringPicturePath, else mStringPicturePathFILEPATH, else bitmap) as a
     * JPEG of at most 1024 px a side into ClientAssist/ of the app's files folder, then hands the
     * fragment in front request 5 with the file as "path" and as a file uri "myuri".
     */
    public void callCompressImage() {
        // A decode returns null for an empty path or a file it cannot read, so the next source is
        // tried.
        Bitmap source = decodeFile(mStringPicturePath);
        if (source == null) {
            source = decodeFile(mStringPicturePathFILEPATH);
        }
        if (source == null) {
            source = bitmap;
        }
        if (source == null) {
            Toast.makeText(this, R.string.str_image_not_found, Toast.LENGTH_LONG).show();
            return;
        }
        // For example, 3000 x 2000 gives a scale of 0.341, so 1024 x 683. Images already within
        // 1024 keep their size.
        float scale = 1024f / Math.max(source.getWidth(), source.getHeight());
        if (scale < 1f) {
            source = Bitmap.createScaledBitmap(source, Math.round(source.getWidth() * scale),
                    Math.round(source.getHeight() * scale), true);
        }
        File file = newMediaFile("IMG_", ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            source.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } catch (IOException e) {
            print("callCompressImage " + e);
            return;
        }
        Intent data = new Intent();
        data.putExtra("path", file.getPath());
        data.putExtra("myuri", Uri.fromFile(file).toString());
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.activity_main_relative_container);
        if (fragment != null) {
            // Request 5 is how the fragment knows this is the compressed image.
            fragment.onActivityResult(5, RESULT_OK, data);
        }
    }

    private Bitmap decodeFile(String path) {
        return path == null || path.equalsIgnoreCase("") ? null : BitmapFactory.decodeFile(path);
    }

    /** A new file name in ClientAssist/ of the app's external files folder (the app's files folder without one). */
    private File newMediaFile(String prefix, String extension) {
        File dir = getExternalFilesDir(null);
        // Without external storage, the app's internal files folder is used.
        File folder = new File(dir != null ? dir : getFilesDir(), "ClientAssist");
        folder.mkdirs();
        // Names come from the millisecond clock, so two files made in the same millisecond get the
        // same name.
        return new File(folder, prefix + System.currentTimeMillis() + extension);
    }

    /**
     * Gives the photo at path its URL in the profile bucket. isProfile: it is the user's photo, so the
     * URL becomes strUserProfileUrl (which the profile's save sends and stores); uploadNow: send it
     * now when online (otherwise UploadService sends it once the profile is saved).
     */
    public void uploadImages(String path, boolean isProfile, boolean uploadNow) {
        if (path == null || path.equalsIgnoreCase("")) {
            return;
        }
        File file = new File(path);
        // The URL is made locally before any upload, so it can be stored and sent while offline.
        String url = UploadService.makeUrl(UploadService.PROFILE_BUCKET, prefs.getemail(), file);
        if (isProfile) {
            strUserProfileUrl = url;
        }
        if (uploadNow && isInternetOncheck()) {
            UploadService.upload(this, UploadService.PROFILE_BUCKET, url, file, null);
        }
    }

    /** Sends what is not yet uploaded now, and schedules the job that sends it later. */
    public void StartUploadService() {
        startService(new Intent(this, UploadService.class));
        JobUtil.scheduleJob(this);
    }

    public boolean canReadContacts() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Lets the person take or pick a photo (isVideo false) or a video for the client; the result
     * (onMediaActivityResult) opens FragmentDailogImgDesc, whose answer adds the media row.
     */
    public void selectMediaForClient(SynchData.clientsData client, final boolean isVideo) {
        mMediaClient = client;
        mMediaIsVideo = isVideo;
        CharSequence[] items = {getString(R.string.str_camera), getString(R.string.str_gallery), getString(R.string.str_cancel)};
        new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle)
                .setTitle(isVideo ? "Upload Video" : getString(R.string.str_upload_photo))
                .setItems(items, (dialog, item) -> {
                    dialog.dismiss();
                    Intent intent;
                    if (item == 0) {
                        // With CAMERA declared but not granted the camera intents throw: ask first.
                        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_MEDIA_CAMERA);
                            return;
                        }
                        intent = new Intent(isVideo ? MediaStore.ACTION_VIDEO_CAPTURE : MediaStore.ACTION_IMAGE_CAPTURE);
                        if (!isVideo) {
                            // The camera writes to the provider's uri. The result then comes from
                            // the provider's file, not from data.
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, InternalStorageContentProvider.CONTENT_URI);
                            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        }
                    } else if (item == 1) {
                        intent = new Intent(Intent.ACTION_GET_CONTENT).setType(isVideo ? "video/*" : "image/*");
                    } else {
                        return;
                    }
                    try {
                        // 901 and 902 have nothing in the upper 16 bits, so onActivityResult
                        // passes them to onMediaActivityResult.
                        startActivityForResult(intent, item == 0 ? REQUEST_MEDIA_CAMERA : REQUEST_MEDIA_GALLERY);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(this, "No activity found for this action", Toast.LENGTH_LONG).show();
                    }
                })
                .show();
    }

    /**
     * The result of a pick started by selectMediaForClient (true when it was one): the photo or video
     * is copied into ClientAssist/ and FragmentDailogImgDesc asks its title and description.
     */
    public boolean onMediaActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_MEDIA_GALLERY && requestCode != REQUEST_MEDIA_CAMERA) {
            return false;
        }
        final SynchData.clientsData client = mMediaClient;
        // A cancelled pick is still consumed, so the fragment in front does not get it.
        if (resultCode != RESULT_OK || client == null) {
            return true;
        }
        // The camera wrote the photo through the provider's uri into the provider's own file.
        Uri source = requestCode == REQUEST_MEDIA_CAMERA && !mMediaIsVideo ? Uri.fromFile(InternalStorageContentProvider.photoFile(this))
                : data == null ? null : data.getData();
        File file = copyToMediaFile(source, mMediaIsVideo ? "VID_" : "IMG_", mMediaIsVideo ? ".mp4" : ".jpg");
        if (file == null) {
            Toast.makeText(this, R.string.str_image_not_found, Toast.LENGTH_LONG).show();
            return true;
        }
        FragmentDailogImgDesc dialog = new FragmentDailogImgDesc();
        dialog.init(this, (isUpdate, description, title, uri, isImage) -> {
            if (isUpdate && uri != null) {
                addClientMedia(client, uri.getPath(), title, description, isImage);
            }
        }, Uri.fromFile(file), !mMediaIsVideo);
        // Added to the manager without a container, so it shows as a dialog. The commit is allowed
        // after the state is saved, and the dialog is then not restored.
        getSupportFragmentManager().beginTransaction().add(dialog, mMediaIsVideo ? "Videos" : "Images")
                .commitAllowingStateLoss();
        return true;
    }

    private File copyToMediaFile(Uri source, String prefix, String extension) {
        if (source == null) {
            return null;
        }
        File file = newMediaFile(prefix, extension);
        try (InputStream in = getContentResolver().openInputStream(source); OutputStream out = new FileOutputStream(file)) {
            // A null stream is turned into an exception, so the catch deletes the empty file.
            if (in == null) {
                throw new FileNotFoundException(source.toString());
            }
            byte[] buffer = new byte[8192];
            int n;
            // read returns -1 at the end of the stream.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return file;
        } catch (Exception e) {
            print("copyToMediaFile " + e);
            file.delete();
            return null;
        }
    }

    /**
     * Stores a media row for the client (type "0" image, "1" video, the user's key, the client's guid
     * and name, the local file and the URL it will have in the media bucket, is_synch "false") and
     * uploads the file now when online, marking the row "true" when it is there; offline the upload
     * job sends it later.
     */
    public void addClientMedia(SynchData.clientsData client, String localPath, String title, String description, boolean isImage) {
        File file = new File(localPath);
        final String url = UploadService.makeUrl(UploadService.MEDIA_BUCKET, prefs.getemail(), file);
        // Only a video gets a thumbnail. For an image both thumbnail columns stay "".
        String thumbnail = isImage ? "" : makeVideoThumbnail(localPath);
        // This is the same pattern getDateFromat parses.
        String created = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        mDatabaseconectionApi.insertwithreturnid(TagValues.TABLE_MEDIA,
                new String[]{TagValues.KEY_KEY, TagValues.KEY_GUID, TagValues.KEY_TYPE, TagValues.KEY_USER_NAME,
                        TagValues.KEY_NAME, TagValues.KEY_DESCRIPTION, TagValues.KEY_URL, TagValues.KEY_LOCAL_URL,
                        TagValues.KEY_THUMBNAIL_URL, TagValues.KEY_LOCAL_THUMBNAIL_URL, TagValues.KEY_CREATED_DATE,
                        TagValues.KEY_IS_SYNCH},
                new String[]{prefs.getKey(), client.getGuid(), isImage ? "0" : "1",
                        (client.getFirstname() + " " + client.getLastname()).trim(), title, description, url, localPath,
                        "", thumbnail, created, "false"});
        if (isInternetOncheck()) {
            UploadService.upload(this, UploadService.MEDIA_BUCKET, url, file, ok -> {
                if (ok) {
                    // The row is found again by its URL, which is unique per file name.
                    mDatabaseconectionApi.Update(TagValues.TABLE_MEDIA, new String[]{TagValues.KEY_IS_SYNCH},
                            new String[]{"true"}, TagValues.KEY_URL + "=?", new String[]{url});
                }
            });
        } else {
            // Offline, the job sends the file later.
            JobUtil.scheduleJob(this);
        }
    }

    /** A JPEG of the video's first frame in ClientAssist/, its path; "" when none can be made. */
    private String makeVideoThumbnail(String videoPath) {
        try {
            // Null when the frame cannot be read, and then there is no thumbnail.
            Bitmap frame = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MINI_KIND);
            if (frame == null) {
                return "";
            }
            File file = newMediaFile("THUMB_", ".jpg");
            try (OutputStream out = new FileOutputStream(file)) {
                frame.compress(Bitmap.CompressFormat.JPEG, 80, out);
            }
            return file.getPath();
        } catch (Exception e) {
            return "";
        }
    }
}
