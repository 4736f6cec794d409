/*
 * Registers a new user in one of three ways: a local form, a Facebook login or a Google sign-in.
 * On the server's reply it stores the session and profile in PreferenceHelper and replaces the
 * screen. Each path builds a NameValuePair list for TagValues.SIGNUP_URL, with "type" 0 for the
 * form, 1 for Google and 2 for Facebook, and hands it to ThreadAsyncTask. Form and Google requests
 * report to listener and Facebook requests to listenerSocial; both act on the Login action
 * "success" or "cont", or else show the error. Google and Facebook results both return through
 * onActivityResult, told apart by RC_SIGN_IN, and the str_* fields carry each attempt's values
 * from request builder to callback.
 */
package com.evrania.fragment;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.evrania.MainActivity;
import com.evrania.R;
import com.evrania.com.salcon.view.ProgressHUD;
import com.evrania.helper.CustomeDialog;
import com.evrania.helper.PostParseGet;
import com.evrania.helper.PreferenceHelper;
import com.evrania.helper.TagValues;
import com.evrania.helper.ThreadAsyncTask;
import com.evrania.vo.Login;
import com.evrania.vo.PlanDetail;
import com.crashlytics.android.Crashlytics;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.Scopes;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.People;
import com.google.android.gms.plus.model.people.Person;
import com.google.android.gms.plus.model.people.PersonBuffer;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Besides being the sign-up screen, the class is the Google API client's connection and failure
 * listener and a People.LoadPeopleResult callback. The sign-in fields below are shared by the
 * click handlers, the activity-result hook and the two network callbacks.
 */
public class FragmentSignUp extends Fragment implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, ResultCallback<People.LoadPeopleResult>
{
    /**
     * Root of the inflated layout. The network callbacks pass it to CustomeDialog.SnakbarOk, so
     * onCreateView must have set it before any request completes.
     */
    View createview;
    private MainActivity mMainActivity;
    private PreferenceHelper prefs;
    /**
     * Progress overlay that onActivityResult shows while a Facebook result is processed. The
     * Facebook callbacks and listener dismiss it, each checking for null first.
     */
    private ProgressHUD mProgressHUD;
    /**
     * Built once in onCreate with the Google sign-in options. It is connected in logoutFromOther
     * and disconnected in onStop.
     */
    GoogleApiClient mGoogleApiClient;
    private EditText mEditTextFirstName, mEditTextLastName, mEditTextEmail, mEditTextPassword, mEditTextConfirmPassword, mEditTextMobile, mEditTextAddress;
    private CheckBox mCheckBoxTerms, mCheckBoxTCPA;
    private TextView mTextViewTerms, mTextViewTCPA, mTextViewLogin;
    private Button mButtonSignup;
    private SignInButton mSignInButtonGooglePlus;
    private ImageView mImageViewFacebook;
    BottomSheetDialog mBottomSheetDialogPlan, mBottomSheetDialogPlanDesc;
    /**
     * Email and password of the current form or Google attempt, which listener writes into
     * preferences on success. Facebook attempts use str_email_s instead, and both social paths
     * reset str_password to an empty string.
     */
    String str_email = "", str_password = "";
    /**
     * Comes from the IS_FREE argument and only chooses the sign-up button label.
     */
    boolean isFree = true;
    int lastPosition = -1;

    /**
     * Request code for the Google sign-in activity. onActivityResult treats every other request
     * code as a Facebook result.
     */
    private static final int RC_SIGN_IN = 0;
    private static final String TAG = "-----FragmentSignUp ";

    /**
     * Values for mSignInProgress. STATE_IN_PROGRESS stops onConnectionFailed from replacing the
     * resolution intent while one is being shown.
     */
    private static final int STATE_SIGN_IN = 1;
    private static final int STATE_IN_PROGRESS = 2;

    /**
     * Email from the Facebook profile, or empty when the profile has none. listenerSocial stores
     * it and compares it with the saved email.
     */
    private String str_email_s = "" ;
    /**
     * Provider-side user id from Facebook or Google, sent as the "id" field of the social
     * requests.
     */
    private String str_id = "";
    /**
     * Name parts split from a social display name. The form click handler declares local variables
     * with the same names and uses those instead.
     */
    private String str_firstname = "";
    private String str_lastname = "";
    private String str_gender = "";

    private boolean isGooglePlusClick = false;
    /**
     * Receives Facebook login results. onActivityResult forwards non-Google results to it, and
     * that fires the callback registered in onCreateView.
     */
    private CallbackManager callbackmanager;
    private int mSignInProgress;
    /**
     * Resolution intent saved from the last failed connection, which resolveSignInError launches.
     */
    private PendingIntent mSignInIntent;
    /**
     * Holds the Login object handed to ThreadAsyncTask as the parse target, then the cast result
     * inside the callbacks.
     */
    private Login mLogin;
    private PlanDetail mPlanDetail;
    private Person currentPerson;


    /**
     * Prepares both social SDKs before the view exists, because onCreateView registers the
     * Facebook callback on callbackmanager and the Google button uses mGoogleApiClient.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMainActivity = (MainActivity) getActivity();
        prefs = new PreferenceHelper(mMainActivity);
        mMainActivity.isFromLoginScreen = true;

        // Initialises the Facebook SDK before the CallbackManager is created and before
        // LoginManager is used anywhere in this screen.
        FacebookSdk.sdkInitialize(mMainActivity);
        callbackmanager = CallbackManager.Factory.create();

        // Asks for email, profile and two extra scopes, so the account that reaches
        // handleSignInResult carries an email address and a display name.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestProfile()
                .requestScopes(new Scope("https://www.googleapis.com/auth/plus.me"))
                .requestScopes(new Scope(Scopes.PROFILE))
                .build();

        // The null guard keeps one client per fragment instance. logoutFromOther runs only when
        // the client is first built, ending any Facebook or Google session left over from before.
        if(mGoogleApiClient == null){
            mGoogleApiClient = new GoogleApiClient.Builder(mMainActivity)
                    .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                    .build();
            logoutFromOther();
        }

        CustomeDialog.SignUpDialog(mMainActivity, "");

        // Attaches the stored user id and email to Crashlytics reports. Each one is set only when
        // it is non-null and non-empty.
        if (prefs.getUserId()!= null && !prefs.getUserId().equalsIgnoreCase("")){
            Crashlytics.setUserIdentifier(prefs.getUserId());
        }
        if(prefs.getemail()!= null && !prefs.getemail().equalsIgnoreCase("")){
            Crashlytics.setUserEmail(prefs.getemail());
        }

    }

    /**
     * Inflates the form, hides the activity's header controls and wires every click handler. The
     * Facebook callback is registered here too, so the registration call repeats each time the
     * view is recreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates without attaching to the container; the fragment manager adds the returned view
        // itself.
        createview = inflater.inflate(R.layout.fragment_signup, container, false);
        // Hides eight of the activity's header and action views. This fragment never makes them
        // visible again.
        mMainActivity.mRelativeLayoutHeader.setVisibility(View.GONE);
        mMainActivity.mRelativeLayoutSearch.setVisibility(View.GONE);
        mMainActivity.mImageViewBackMain.setVisibility(View.GONE);
        mMainActivity.mImageViewDrawer.setVisibility(View.GONE);
        mMainActivity.mImageViewDetail.setVisibility(View.GONE);
        mMainActivity.mImageViewCalender.setVisibility(View.GONE);
        mMainActivity.mImageViewBdayFilter.setVisibility(View.GONE);
        mMainActivity.mTextViewActionBarSave.setVisibility(View.GONE);

        // Without the IS_FREE argument, isFree keeps its default of true and the button shows the
        // sign-up label.
        if (getArguments() != null && getArguments().containsKey(TagValues.IS_FREE)) {
            isFree = getArguments().getBoolean(TagValues.IS_FREE);
        }

        mEditTextFirstName = (EditText) createview.findViewById(R.id.fragment_signup_username);
        mEditTextLastName = (EditText) createview.findViewById(R.id.fragment_signup_last_name);
        mEditTextEmail = (EditText) createview.findViewById(R.id.fragment_signup_email);
        mEditTextMobile = (EditText) createview.findViewById(R.id.fragment_signup_mobile);
        mEditTextAddress = (EditText) createview.findViewById(R.id.fragment_signup_address);
        mCheckBoxTerms = (CheckBox) createview.findViewById(R.id.fragment_signup_checkbox);
        mCheckBoxTCPA = (CheckBox) createview.findViewById(R.id.fragment_signup_checkbox_tcpa_policy);
        mEditTextPassword = (EditText) createview.findViewById(R.id.fragment_signup_password);
        mEditTextConfirmPassword = (EditText) createview.findViewById(R.id.fragment_signup_cinformpassword);
        mButtonSignup = (Button) createview.findViewById(R.id.fragment_signup_btn_signup);
        mTextViewTerms = (TextView) createview.findViewById(R.id.fragment_signup_txt_terms);
        mTextViewTCPA = (TextView) createview.findViewById(R.id.fragment_signup_txt_tcpa_policy);
        mTextViewLogin = (TextView) createview.findViewById(R.id.fragment_signup_txt_login);
        mSignInButtonGooglePlus = (SignInButton) createview.findViewById(R.id.fragment_signup_img_google_plus);
        mImageViewFacebook = (ImageView) createview.findViewById(R.id.fragment_signup_img_facebook);

        // Html.fromHtml turns the markup in these string resources into styled text for the two
        // labels.
        mTextViewLogin.setText(Html.fromHtml(getString(R.string.sign_in_text)));
        mTextViewTerms.setLinkTextColor(Color.WHITE);
        mTextViewTerms.setText(Html.fromHtml(getString(R.string.terms)));
        mTextViewTerms.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // normalizeScheme lowercases the scheme, so an upper-case scheme in the resource
                // still matches browser intent filters.
                Uri webpage = Uri.parse(getString(R.string.terms_and_service)).normalizeScheme();
                Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
                // startActivity throws ActivityNotFoundException when no installed app can view
                // the link, and nothing here catches it.
                startActivity(intent);
            }
        });

        mTextViewTCPA.setLinkTextColor(Color.WHITE);
        mTextViewTCPA.setText(Html.fromHtml(getString(R.string.text_tcpa_policy)));
        mTextViewTCPA.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a fixed web page instead of a string resource, with the same scheme
                // normalisation as the terms link.
                Uri webpage = Uri.parse("http://policy-host.example/TCPA.php").normalizeScheme();
                Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
                startActivity(intent);
            }
        });


        // The label is the only effect of isFree; the click handler sends the same request in
        // either case.
        if(isFree){
            mButtonSignup.setText(getString(R.string.signup));
        }else{
            mButtonSignup.setText("Next");
        }


        // Hands off to the activity's back handling instead of opening a login screen itself.
        mTextViewLogin.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mMainActivity.onBackPressed();
            }
        });

        // Checks the fields in a fixed order and stops at the first failure with a dialog, so the
        // user sees one message at a time. The request is built only when every check passes.
        mButtonSignup.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                final String str_firstname, str_lastname;
                str_firstname = mEditTextFirstName.getText().toString();
                str_lastname = mEditTextLastName.getText().toString();
                // equalsIgnoreCase("") is a plain emptiness test, so whitespace-only input passes
                // every empty check. For example, a first name of " " passes and is sent as it is.
                if (str_firstname.equalsIgnoreCase("")) {
                    CustomeDialog.dispDialog(mMainActivity, "Please enter first name");
                } else if (str_lastname.equalsIgnoreCase("")) {
                    CustomeDialog.dispDialog(mMainActivity, "Please enter last name");
                } else if (mEditTextEmail.getText().toString().equalsIgnoreCase("")) {
                    CustomeDialog.dispDialog(mMainActivity, "Please enter Email");
                } else if (!mMainActivity.isEmailValid(mEditTextEmail.getText().toString())) {
                    CustomeDialog.dispDialog(mMainActivity, "Please enter valid Email-id");
                } else if (mEditTextAddress.getText().toString().equalsIgnoreCase("")) {
                    CustomeDialog.dispDialog(mMainActivity, "Please enter Address");
                } else if (mEditTextMobile.getText().toString().equalsIgnoreCase("")) {
                    CustomeDialog.dispDialog(mMainActivity, "please enter Mobile Number");
                } else if (mEditTextPassword.getText().toString().equalsIgnoreCase("")) {
                    CustomeDialog.dispDialog(mMainActivity, "Please enter Password");
                } else if (mEditTextConfirmPassword.getText().toString().equalsIgnoreCase("")) {
                    CustomeDialog.dispDialog(mMainActivity, "Please enter Confirm Password");
                } else if (!mEditTextPassword.getText().toString().equals(mEditTextConfirmPassword.getText().toString())) {
                    CustomeDialog.dispDialog(mMainActivity, "Confirm password does not match");
                } else if (!mCheckBoxTerms.isChecked()) {
                    CustomeDialog.dispDialog(mMainActivity, "Please accept terms and condition");
                }else if (!mCheckBoxTCPA.isChecked()) {
                    CustomeDialog.dispDialog(mMainActivity, "Please accept TCPA Policy");
                } else {
                    // The email goes into preferences before the request, so it is kept even if
                    // sign-up fails. listener stores it again on success and may then replace it
                    // with the server's copy.
                    str_email = mEditTextEmail.getText().toString();
                    System.out.println("Tessaaa.......Email" + str_email);
                    prefs.setemail(str_email);
                    System.out.println("Tessaaa Email Sign Up" + prefs.getemail());

                    str_password = mEditTextPassword.getText().toString();

                    // Request body for the form path: type "0", id "0" and package_id fixed at
                    // "1". The terms, phone and email consent flags are all "1", because both
                    // checkboxes were required above.
                    List<NameValuePair> list = new ArrayList<>();
                    list.add(new BasicNameValuePair("app", "salonclientdata"));
                    list.add(new BasicNameValuePair("email", str_email));
                    list.add(new BasicNameValuePair("pass", mEditTextPassword.getText().toString()));
                    list.add(new BasicNameValuePair("fname", str_firstname));
                    list.add(new BasicNameValuePair("lname", str_lastname));
                    list.add(new BasicNameValuePair("trial", TagValues.trail));
                    list.add(new BasicNameValuePair("package_id", "1"));
                    list.add(new BasicNameValuePair("mobile_no", mEditTextMobile.getText().toString()));
                    list.add(new BasicNameValuePair("address", mEditTextAddress.getText().toString()));
                    list.add(new BasicNameValuePair("accept_terms_and_conditions", "1"));
                    list.add(new BasicNameValuePair("type", "0"));
                    list.add(new BasicNameValuePair("id", "0"));
                    list.add(new BasicNameValuePair("user_type", "1"));
                    // Device token from preferences, sent with deviceType "1". Only the form
                    // request includes these two fields.
                    list.add(new BasicNameValuePair("deviceToken", prefs.getPREF_DeviceToken()));
                    list.add(new BasicNameValuePair("deviceType", "1"));
                    list.add(new BasicNameValuePair("use_my_phone", "1"));
                    list.add(new BasicNameValuePair("use_my_email", "1"));

                    // One value from getTimeStamp, in milliseconds rounded down to a whole second,
                    // records both consent dates. The social paths send "0" for these fields
                    // instead.
                    Calendar currentTime = Calendar.getInstance();

                    long tStamp = getTimeStamp(currentTime.getTime());
                    list.add(new BasicNameValuePair("phone_agreement_date", String.valueOf(tStamp)));
                    list.add(new BasicNameValuePair("email_agreement_date", String.valueOf(tStamp)));

                    // App version reported to the server; the Facebook and Google requests send
                    // the same string.
                    list.add(new BasicNameValuePair("appVer", "21.2.8"));
                    // true asks ThreadAsyncTask to show its progress indicator. The reply arrives
                    // in listener.
                    callSignUpService(list, true);
                }
            }
        });

        // Starts Facebook login from the activity. The result comes back through onActivityResult
        // into callbackmanager and then reaches the callback below.
        mImageViewFacebook.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginManager.getInstance().logInWithReadPermissions(
                        mMainActivity,
                        Arrays.asList("public_profile", "email", "user_friends"));
            }
        });

        // On success the callback fetches the profile with a Graph request. Cancel and error
        // dismiss the overlay that onActivityResult showed and report through a snackbar.
        LoginManager.getInstance().registerCallback(callbackmanager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // Graph request for the current user. The parameters set after the callback limit
                // the fields to id, name and email.
                GraphRequest request = GraphRequest.newMeRequest(
                        loginResult.getAccessToken(),
                        new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(final JSONObject object, GraphResponse response) {
                                // Dismisses the overlay that onActivityResult showed before it
                                // passed the result to callbackmanager.
                                if (mProgressHUD != null) {
                                    mProgressHUD.dismiss();
                                }
                                // A Graph error stops here, so no sign-up request is sent.
                                if (response.getError() != null) {
                                    print("" + response.getError());
                                    CustomeDialog.Snakbar(mMainActivity, "Error : " + response.getError());
                                } else {
                                    String fbjson = String.valueOf(object);
                                    print(fbjson);
                                    try {
                                        JSONObject json = new JSONObject(object.toString());
                                        // getString throws JSONException when "id" is missing; the
                                        // catch below prints it, so no request is sent without an
                                        // id.
                                        if (json.getString("id") != null) {
                                            str_id = json.getString("id");
                                        }
                                        // Splits the display name on single spaces: "Ada King
                                        // Lovelace" gives first name "Ada" and last name "King". A
                                        // one-word name such as "Ada" becomes the first name with
                                        // an empty last name. If "name" is missing, the fields
                                        // keep their earlier values.
                                        if (!(json.optString("name").equalsIgnoreCase(""))) {
                                            String name = json.optString("name");
                                            String[] split = name.split(" ");
                                            str_firstname = split[0];
                                            if (split.length > 1) {
                                                str_lastname = split[1];
                                            } else {
                                                str_firstname = name;
                                                str_lastname = "";
                                            }
                                        }
                                        // When the profile has no email, an empty email is sent
                                        // and str_email_s is stored as empty.
                                        if (json.has("email") && json.getString("email") != null) {
                                            str_email_s = json.getString("email");
                                        } else
                                        {
                                            str_email_s = "";
                                        }
                                        str_password = "";

                                        // Facebook request: type "2", the Facebook id as "id", an
                                        // empty password and all consent values "0". package_id is
                                        // the saved plan index, or "1" when none is stored.
                                        List<NameValuePair> list = new ArrayList<>();
                                        list.add(new BasicNameValuePair("app", "salonclientdata"));
                                        list.add(new BasicNameValuePair("email", str_email_s));
                                        list.add(new BasicNameValuePair("pass", ""));
                                        list.add(new BasicNameValuePair("fname", str_firstname));
                                        list.add(new BasicNameValuePair("lname", str_lastname));
                                        list.add(new BasicNameValuePair("trial", TagValues.trail));
                                        if(prefs.getPlanIndex().equalsIgnoreCase("")){
                                            list.add(new BasicNameValuePair("package_id", "1"));
                                        }else {
                                            list.add(new BasicNameValuePair("package_id", prefs.getPlanIndex()));
                                        }
                                        list.add(new BasicNameValuePair("type", "2"));
                                        list.add(new BasicNameValuePair("id", str_id));
                                        list.add(new BasicNameValuePair("use_my_phone", "0"));
                                        list.add(new BasicNameValuePair("use_my_email", "0"));
                                        list.add(new BasicNameValuePair("phone_agreement_date", "0"));
                                        list.add(new BasicNameValuePair("email_agreement_date", "0"));
                                        list.add(new BasicNameValuePair("appVer", "21.2.8"));

                                        print("facebook_id = " + str_id);
                                        // Goes through callSignUpServiceSocial, so listenerSocial
                                        // handles the reply rather than listener.
                                        callSignUpServiceSocial(list, true);

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });
                Bundle parameters = new Bundle();
                parameters.putString("fields", "id,name,email");
                request.setParameters(parameters);
                // executeAsync returns at once; onCompleted above runs when the response arrives.
                request.executeAsync();
            }

            @Override
            public void onCancel() {
                if (mProgressHUD != null) {
                    mProgressHUD.dismiss();
                }
                print("facebook oncancel");
                CustomeDialog.Snakbar(mMainActivity, "Facebook Request Cancel");
            }

            @Override
            public void onError(FacebookException error) {
                if (mProgressHUD != null) {
                    mProgressHUD.dismiss();
                }
                print("facebook onerror " + error.toString());
                CustomeDialog.Snakbar(mMainActivity, "Error : " + error.toString());
            }
        });

        // Signs out first when connected, which clears the cached account so the chooser appears
        // again, then starts the Google sign-in activity. Its result comes back to
        // onActivityResult under RC_SIGN_IN.
        mSignInButtonGooglePlus.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                isGooglePlusClick = true;
                // signOut needs a connected client, so it is skipped otherwise; the sign-in intent
                // is built in either case.
                if(mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
                    Auth.GoogleSignInApi.signOut(mGoogleApiClient);
                }
                Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
                startActivityForResult(signInIntent, RC_SIGN_IN);
            }
        });
        return createview;
    }

    /**
     * Ends a Facebook session when an access token exists, then connects the Google client in
     * optional sign-in mode. Any exception is printed and otherwise ignored.
     */
    public void logoutFromOther() {
        try {
            if(AccessToken.getCurrentAccessToken() != null) {
                // logout of fb
                LoginManager.getInstance().logOut();
            }

            // connect() returns before a connection is made, so the clear-and-reconnect step below
            // runs only if the client is already connected at this point.
            mGoogleApiClient.connect(GoogleApiClient.SIGN_IN_MODE_OPTIONAL);

            if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
                mGoogleApiClient.clearDefaultAccountAndReconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing unless the client is connected. Otherwise it signs out of Google and then
     * cycles the connection.
     */
    private void signOutGoogle() {
        if(mGoogleApiClient != null && mGoogleApiClient.isConnected()){
            Auth.GoogleSignInApi.signOut(mGoogleApiClient);
            mGoogleApiClient.disconnect();
            mGoogleApiClient.connect();
        }
    }

    /**
     * listenerSocial calls this after a failed or empty reply, so the next social attempt starts
     * without a Facebook session.
     */
    private void signOutFacebook() {
        if(LoginManager.getInstance() != null) {
            LoginManager.getInstance().logOut();
        }
    }

    /**
     * Checks connectivity first; when offline it only shows a snackbar. When online it sends list
     * through GetWebDataSocial with a fresh Login as the parse target, which routes the reply to
     * listenerSocial.
     */
    public void callSignUpServiceSocial(List<NameValuePair> list, boolean isShowProgress) {
        if (PostParseGet.isInternetOncheck(mMainActivity)) {
            mLogin = new Login();
            GetWebDataSocial(TagValues.SIGNUP_URL, "", list, mLogin, isShowProgress);
        }else {
            CustomeDialog.Snakbar(mMainActivity, getResources().getString(R.string.internet_not_available));
        }
    }

    /**
     * Five-argument overload that uses listener with an empty key. A NullPointerException while
     * creating or starting the task is swallowed, leaving no request and no callback.
     */
    public void GetWebData(String url, String tag, List<NameValuePair> list, Object objectName, boolean isShowProgress) {
        try {
            ThreadAsyncTask task = new ThreadAsyncTask(listener, mMainActivity, objectName, tag, url, list, isShowProgress, "");
            task.execute("");
        } catch (NullPointerException e) {
        }
    }

    /**
     * Handles replies to form and Google requests. Only a non-null result tagged
     * TagValues.SIGNUP_URL is processed; a null result shows the data-not-found dialog and any
     * other tag is ignored. "success" stores the new session and opens FragmentTabViewpager,
     * "cont" stores it and picks the next screen by plan, and any other action shows the server
     * error or "Registration failed".
     */
    private com.evrania.helper.ThreadAsyncTask.OnTaskCompleted listener = new com.evrania.helper.ThreadAsyncTask.OnTaskCompleted() {
        @Override
        public void onTaskCompleted(String tag, Object result) {
            if (result != null) {
                if (tag.equalsIgnoreCase(TagValues.SIGNUP_URL)) {
                    mLogin = (Login) result;
                    if (mLogin != null) {
                        // The server's message, if any. It becomes the success snackbar, or on
                        // failure is replaced by the error message when one exists.
                        String toastMsg = "";
                        if(mLogin.getMsg() != null && !mLogin.getMsg().equalsIgnoreCase("")){
                            toastMsg = mLogin.getMsg();
                        }
                        // Only the action "success", in any letter case, counts as a new
                        // registration. The guest flag is cleared and each field the server sent
                        // is copied into preferences.
                        if (mLogin.getAction() != null && mLogin.getAction().equalsIgnoreCase("success")) {
                            mMainActivity.isGuestUser = false;
                            if (mLogin.getUser_data() != null && mLogin.getUser_data().getSignUpGuid() != null) {
                                prefs.setGuid(mLogin.getUser_data().getSignUpGuid());
                            }

                            if(mLogin.getKey() != null && !mLogin.getKey().equalsIgnoreCase("")){
                                prefs.setKey(mLogin.getKey());
                            }


                            if(toastMsg.equalsIgnoreCase("")){
                                toastMsg = "Registration successful";
                            }
                            // Clears local app data in the background on every successful
                            // registration. The "cont" branch clears it only when the email has
                            // changed.
                            clearAppData  mDeleteAppData = new clearAppData();
                            mDeleteAppData.execute();
                            // str_email and str_password come from the form or from the Google
                            // account; on the Google path str_password is empty.
                            prefs.setemail(str_email);
                            prefs.setpass(str_password);
                            // The stored name is the first and last name joined by one space, so
                            // "Ada" and "Lovelace" give "Ada Lovelace". With no last name, only
                            // the first name is stored.
                            if(mLogin.getUser_data() != null && mLogin.getUser_data().getSignUpFirstname() != null) {
                                String fname = mLogin.getUser_data().getSignUpFirstname();
                                if(mLogin.getUser_data().getSignUpLastname() != null){
                                    fname = fname + " " + mLogin.getUser_data().getSignUpLastname();
                                }
                                prefs.setUsername(fname);
                            }
                            // The card digits are saved only when first_name is also present in
                            // user_data.
                            if(mLogin.getUser_data() != null && mLogin.getUser_data().getFirst_name() != null
                                    && mLogin.getUser_data().getCard_last4() != null){
                                prefs.setCardNo(mLogin.getUser_data().getCard_last4());
                            }

                            if(mLogin.getUser_data() != null && mLogin.getUser_data().getprofile_image_url() != null) {
                                prefs.setProfileUrl(mLogin.getUser_data().getprofile_image_url());
                            }

                            if(mLogin.getUser_data() != null && mLogin.getUser_data().getSignUpUid() != null) {
                                prefs.setUserId(mLogin.getUser_data().getSignUpUid());
                            }
                            if(mLogin.getUser_data() != null && mLogin.getUser_data().getCurrent_package_id() != null) {
                                prefs.setPlanIndex(mLogin.getUser_data().getCurrent_package_id());
                            }
                            // The server's email, when present, overwrites the one just stored
                            // from str_email.
                            if(mLogin.getUser_data() != null && mLogin.getUser_data().getSignUpEmail() != null) {
                                prefs.setemail(mLogin.getUser_data().getSignUpEmail());
                                System.out.println("Tessaaaa.....Email User Data" + prefs.getemail());
                            }


                            // The SMS counters default to 0. isFirst becomes true only when the
                            // monthly or purchased total is present, so used counts alone never
                            // update the activity. For example, totals "100" and "" with used "5"
                            // and "" call setLatestSmsCounts(100, 0, 5, 0). Each present value
                            // must be a decimal integer string, or Integer.parseInt throws
                            // NumberFormatException.
                            int totalRedeem = 0, totalPurchase = 0, usedRedeem = 0, usedPurchased = 0;
                            boolean isFirst = false;
                            if (mLogin.getTotalSMSMonth() != null && !mLogin.getTotalSMSMonth().equalsIgnoreCase("")) {
                                totalRedeem = Integer.parseInt(mLogin.getTotalSMSMonth());
                                isFirst = true;
                            }
                            if (mLogin.getTotal_purchased_sms() != null && !mLogin.getTotal_purchased_sms().equalsIgnoreCase("")) {
                                totalPurchase = Integer.parseInt(mLogin.getTotal_purchased_sms());
                                isFirst = true;
                            }
                            if (mLogin.getTotal_send_sms_month() != null && !mLogin.getTotal_send_sms_month().equalsIgnoreCase("")) {
                                usedRedeem = Integer.parseInt(mLogin.getTotal_send_sms_month());
                            }
                            if (mLogin.getTotal_purchased_sms_send() != null && !mLogin.getTotal_purchased_sms_send().equalsIgnoreCase("")) {
                                usedPurchased = Integer.parseInt(mLogin.getTotal_purchased_sms_send());
                            }
                            if (isFirst) {
                                mMainActivity.setLatestSmsCounts(totalRedeem, totalPurchase, usedRedeem, usedPurchased);
                            }
                            // Marks the user as logged in and as coming from sign-up, calls
                            // removeAllFragmentFromBack, then shows FragmentTabViewpager.
                            prefs.setIsLogin(true);
                            prefs.setIsFromSignUp(true);
                            CustomeDialog.SnakbarOk(createview, toastMsg);
                            mMainActivity.removeAllFragmentFromBack();
                            FragmentTabViewpager fragmentTabViewpager = new FragmentTabViewpager();
                            mMainActivity.replaceFragment(fragmentTabViewpager, false, false, null);
                        } else {
                            // "cont" takes the key from getGuid rather than getKey, and clears
                            // local data only if the saved email differs from str_email. The form
                            // click saved that same email before sending, so on that path the
                            // clear is skipped unless the stored value has changed since.
                            if(mLogin != null && mLogin.getAction() != null && mLogin.getAction().equalsIgnoreCase("cont")){
                                if(mLogin.getGuid() != null && !mLogin.getGuid().equalsIgnoreCase("")){
                                    prefs.setKey(mLogin.getGuid());
                                }
                                if (mLogin.getUser_data() != null && mLogin.getUser_data().getSignUpGuid() != null) {
                                    prefs.setGuid(mLogin.getUser_data().getSignUpGuid());
                                }
                                if (!prefs.getemail().equalsIgnoreCase(str_email)) {
                                    clearAppData  mDeleteAppData = new clearAppData();
                                    mDeleteAppData.execute();
                                }

                                prefs.setemail(str_email);
                                System.out.println("Tessaaaa......email" + prefs.getemail());
                                prefs.setpass(str_password);

                                String[] split = str_email.split("@");
                                if(mLogin.getUser_data() != null && mLogin.getUser_data().getSignUpFirstname() != null) {
                                    String fname = mLogin.getUser_data().getSignUpFirstname();
                                    if(mLogin.getUser_data().getSignUpLastname() != null){
                                        String lname = mLogin.getUser_data().getSignUpLastname();
                                    }
                                }
                                if(mLogin.getUser_data() != null && mLogin.getUser_data().getFirst_name() != null
                                        && mLogin.getUser_data().getCard_last4() != null){
                                    prefs.setCardNo(mLogin.getUser_data().getCard_last4());
                                }

                                if(mLogin.getUser_data() != null && mLogin.getUser_data().getprofile_image_url() != null) {
                                    prefs.setProfileUrl(mLogin.getUser_data().getprofile_image_url());
                                }

                                if(mLogin.getUser_data() != null && mLogin.getUser_data().getSignUpUid() != null) {
                                    prefs.setUserId(mLogin.getUser_data().getSignUpUid());
                                }
                                if(mLogin.getUser_data() != null && mLogin.getUser_data().getCurrent_package_id() != null) {
                                    prefs.setPlanIndex(mLogin.getUser_data().getCurrent_package_id());
                                }
                                if(mLogin.getUser_data() != null && mLogin.getUser_data().getSignUpEmail() != null) {
                                    prefs.setemail(mLogin.getUser_data().getSignUpEmail());
                                    System.out.println("Tessaaaa.....Email User Data" + prefs.getemail());
                                }

                                int totalRedeem = 0, totalPurchase = 0, usedRedeem = 0, usedPurchased = 0;
                                boolean isFirst = false;
                                if (mLogin.getTotalSMSMonth() != null && !mLogin.getTotalSMSMonth().equalsIgnoreCase("")) {
                                    totalRedeem = Integer.parseInt(mLogin.getTotalSMSMonth());
                                    isFirst = true;
                                }
                                if (mLogin.getTotal_purchased_sms() != null && !mLogin.getTotal_purchased_sms().equalsIgnoreCase("")) {
                                    totalPurchase = Integer.parseInt(mLogin.getTotal_purchased_sms());
                                    isFirst = true;
                                }
                                if (mLogin.getTotal_send_sms_month() != null && !mLogin.getTotal_send_sms_month().equalsIgnoreCase("")) {
                                    usedRedeem = Integer.parseInt(mLogin.getTotal_send_sms_month());
                                }
                                if (mLogin.getTotal_purchased_sms_send() != null && !mLogin.getTotal_purchased_sms_send().equalsIgnoreCase("")) {
                                    usedPurchased = Integer.parseInt(mLogin.getTotal_purchased_sms_send());
                                }
                                if (isFirst) {
                                    mMainActivity.setLatestSmsCounts(totalRedeem, totalPurchase, usedRedeem, usedPurchased);
                                }
                                // Sets the same login flags as the success branch, but this branch
                                // shows no snackbar.
                                prefs.setIsLogin(true);
                                prefs.setIsFromSignUp(true);
                                System.out.println("Tessaaaa....");
                                mMainActivity.removeAllFragmentFromBack();

                                // Plan index "1" opens FragmentFreeUserInforScreen and any other
                                // value opens FragmentHome. The index may just have been replaced
                                // by current_package_id above.
                                if(prefs.getPlanIndex().equalsIgnoreCase("1")){
                                    FragmentFreeUserInforScreen fragmentFreeUserInforScreen = new FragmentFreeUserInforScreen();
                                    mMainActivity.replaceFragment(fragmentFreeUserInforScreen, false, false, null);
                                }else {
                                    FragmentHome fragmentHome = new FragmentHome();
                                    mMainActivity.replaceFragment(fragmentHome, false, false, null);
                                }

                            } else {
                                // Uses the server's error text when it is non-empty, else the
                                // earlier message, else "Registration failed".
                                if (mLogin != null && mLogin.getError() != null && mLogin.getError().getMessage() != null
                                        && !mLogin.getError().getMessage().equalsIgnoreCase("") && mLogin.getError().getMessage() != null
                                        && !mLogin.getError().getMessage().equalsIgnoreCase("")) {
                                    toastMsg = mLogin.getError().getMessage();
                                }
                                String errMsg = toastMsg.equalsIgnoreCase("") ? "Registration failed" : toastMsg;
                                CustomeDialog.SnakbarOk(createview, errMsg);
                            }
                        }

                    }else
                    {
                        // Reached when the cast yields null; the progress overlay is still
                        // dismissed below.
                        CustomeDialog.dispDialog(mMainActivity, getResources().getString(R.string.data_not_found));
                    }
                    // The overlay is dismissed only on the SIGNUP_URL path, after whichever branch
                    // ran.
                    if (mProgressHUD != null) {
                        mProgressHUD.dismiss();
                    }

                }
            }else
            {
                CustomeDialog.dispDialog(mMainActivity,getResources().getString(R.string.data_not_found));
            }
        }
    };

    /**
     * Runs MainActivity.clearApplicationData on the AsyncTask worker thread so the main thread is
     * not blocked. The pre and post hooks add nothing to the base class.
     */
    public class clearAppData extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute(){
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            mMainActivity.clearApplicationData();
            return null;
        }

        @Override
        protected void onPostExecute(Void result){
            super.onPostExecute(result);
        }
    }


    /**
     * Reads the last signed-in Google account, which is null when nobody is signed in, and passes
     * it to updateUI, whose body is empty.
     */
    @Override
    public void onStart() {
        super.onStart();
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(mMainActivity);
        updateUI(account);
    }

    /**
     * Disconnects the Google client when the fragment stops, if it is connected.
     */
    @Override
    public void onStop() {
        super.onStop();
        print("onStop");
        if (mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
    }

    /**
     * Keeps the failure's resolution intent unless a resolution is already in progress, so a
     * second failure during the flow cannot replace it. getResolution returns null when the
     * failure has no resolution.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        print("onConnectionFailed");
        if(mSignInProgress != STATE_IN_PROGRESS){
            mSignInIntent = connectionResult.getResolution();
        }
    }

    /**
     * With a saved resolution, marks the flow in progress and starts it from the activity under
     * RC_SIGN_IN. If sending fails, the state returns to STATE_SIGN_IN and the client reconnects.
     * Without a resolution it logs currentPerson when set, or else shows an error toast.
     */
    private void resolveSignInError() {
        if (mSignInIntent != null) {
            try {
                // Launch the sign-in resolution flow
                mSignInProgress = STATE_IN_PROGRESS;
                mMainActivity.startIntentSenderForResult(mSignInIntent.getIntentSender(), RC_SIGN_IN, null, 0, 0, 0);
            } catch (IntentSender.SendIntentException e) {
                print("Sign in intent could not be sent:" + e.getLocalizedMessage());
                mSignInProgress = STATE_SIGN_IN;
                mGoogleApiClient.connect();
            }
        }else {
            if(currentPerson != null) {
                print("resolve currentPerson..." + currentPerson.toString());
            }else {
                Toast.makeText(mMainActivity, "-----Error signing in", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        print("onconnect");
    }

    /**
     * Reconnects at once after a suspension; the cause code in i is not examined.
     */
    @Override
    public void onConnectionSuspended(int i) {
        mGoogleApiClient.connect();
    }

    /**
     * Logs each display name from a successful people load. release in finally frees the buffer's
     * data even if reading a name throws, and any other status is only logged.
     */
    @Override
    public void onResult(@NonNull People.LoadPeopleResult loadPeopleResult) {
        print("onresult status code " + loadPeopleResult.getStatus().getStatusCode());
        if (loadPeopleResult.getStatus().getStatusCode() == CommonStatusCodes.SUCCESS) {
            PersonBuffer personBuffer = loadPeopleResult.getPersonBuffer();
            try {
                int count = personBuffer.getCount();
                for (int i = 0; i < count; i++) {
                    print("Display name: " + personBuffer.get(i).getDisplayName());
                }
            } finally {
                personBuffer.release();
            }
        } else {
            print("Error requesting visible circles: " +  loadPeopleResult.getStatus());
        }
    }

    /**
     * Leaves outState untouched, so this fragment saves nothing for restoration.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    /**
     * Same connectivity check as callSignUpServiceSocial, but the reply goes to listener. Both the
     * form button and handleSignInResult use it.
     */
    public void callSignUpService(List<NameValuePair> list, boolean isShowProgress) {
        if (PostParseGet.isInternetOncheck(mMainActivity)) {
            mLogin = new Login();
            GetWebData(TagValues.SIGNUP_URL, "", list, mLogin, isShowProgress, "");
        }else {
            CustomeDialog.Snakbar(mMainActivity, getResources().getString(R.string.internet_not_available));
        }
    }

    /**
     * Six-argument overload that passes mKey to ThreadAsyncTask. callSignUpService calls it with
     * an empty key, so it then behaves like the five-argument one.
     */
    public void GetWebData(String url, String tag, List<NameValuePair> list, Object objectName, boolean isShowProgress, String mKey) {
        try {
            ThreadAsyncTask task = new ThreadAsyncTask(listener, mMainActivity, objectName, tag, url, list, isShowProgress, mKey);
            task.execute("");
        } catch (NullPointerException e) {
        }
    }

    /**
     * Handles replies to Facebook requests. Unlike listener, it ends every non-null Login with one
     * CustomeDialog.Snakbar carrying the message. On failure, a null cast or a null result it
     * signs out of both Google and Facebook.
     */
    private com.evrania.helper.ThreadAsyncTask.OnTaskCompleted listenerSocial = new com.evrania.helper.ThreadAsyncTask.OnTaskCompleted() {
        @Override
        public void onTaskCompleted(String tag, Object result) {
            if (result != null) {
                if (tag.equalsIgnoreCase(TagValues.SIGNUP_URL)) {
                    mLogin = (Login) result;
                    if (mLogin != null) {
                        String toastMsg = "";
                        if(mLogin.getMsg() != null && !mLogin.getMsg().equalsIgnoreCase("")){
                            toastMsg = mLogin.getMsg();
                        }
                        // Default text used when the server sends no message; the failure branch
                        // replaces it.
                        if(toastMsg.equalsIgnoreCase("")){
                            toastMsg = "Login successfull";
                        }
                        if (mLogin.getAction() != null && mLogin.getAction().equalsIgnoreCase("success")) {
                            if(mLogin.getKey() != null && !mLogin.getKey().equalsIgnoreCase("")){
                                prefs.setKey(mLogin.getKey());
                            }
                            if (mLogin.getUser_data() != null && mLogin.getUser_data().getSignUpGuid() != null) {
                                prefs.setGuid(mLogin.getUser_data().getSignUpGuid());
                            }
                            // Only this success path stores the server's last-sync value.
                            if (mLogin.getUser_data() != null && mLogin.getUser_data().getLastsync() != null) {
                                prefs.setPREF_NEW_LAST_SYNC(mLogin.getUser_data().getLastsync());
                            }

                            // Clears local data when the saved email differs from the Facebook
                            // email. With no Facebook email, any non-empty saved email causes a
                            // clear, since "" never matches it.
                            if (!prefs.getemail().equalsIgnoreCase(str_email_s)) {
                                clearAppData mDeleteAppData = new clearAppData();
                                mDeleteAppData.execute();
                            }

                            prefs.setemail(str_email_s);
                            // str_password was reset to an empty string when the Facebook profile
                            // was read, so an empty password is stored.
                            prefs.setpass(str_password);
                            if(mLogin.getUser_data() != null && mLogin.getUser_data().getSignUpFirstname() != null) {
                                String fname = mLogin.getUser_data().getSignUpFirstname();
                                if(mLogin.getUser_data().getSignUpLastname() != null){
                                    fname = fname + " " + mLogin.getUser_data().getSignUpLastname();
                                }
                                prefs.setUsername(fname);
                            }
                            if(mLogin.getUser_data() != null && mLogin.getUser_data().getFirst_name() != null
                                    && mLogin.getUser_data().getCard_last4() != null){
                                prefs.setCardNo(mLogin.getUser_data().getCard_last4());
                            }

                            if(mLogin.getUser_data() != null && mLogin.getUser_data().getprofile_image_url() != null) {
                                prefs.setProfileUrl(mLogin.getUser_data().getprofile_image_url());
                            }

                            if(mLogin.getUser_data() != null && mLogin.getUser_data().getSignUpUid() != null) {
                                prefs.setUserId(mLogin.getUser_data().getSignUpUid());
                            }
                            if(mLogin.getUser_data() != null && mLogin.getUser_data().getCurrent_package_id() != null) {
                                prefs.setPlanIndex(mLogin.getUser_data().getCurrent_package_id());
                            }


                            // Same SMS counter rule as in listener: only the monthly or purchased
                            // total sets isFirst, and present values must parse as integers.
                            int totalRedeem = 0, totalPurchase = 0, usedRedeem = 0, usedPurchased = 0;
                            boolean isFirst = false;
                            if (mLogin.getTotalSMSMonth() != null && !mLogin.getTotalSMSMonth().equalsIgnoreCase("")) {
                                totalRedeem = Integer.parseInt(mLogin.getTotalSMSMonth());
                                isFirst = true;
                            }
                            if (mLogin.getTotal_purchased_sms() != null && !mLogin.getTotal_purchased_sms().equalsIgnoreCase("")) {
                                totalPurchase = Integer.parseInt(mLogin.getTotal_purchased_sms());
                                isFirst = true;
                            }
                            if (mLogin.getTotal_send_sms_month() != null && !mLogin.getTotal_send_sms_month().equalsIgnoreCase("")) {
                                usedRedeem = Integer.parseInt(mLogin.getTotal_send_sms_month());
                            }
                            if (mLogin.getTotal_purchased_sms_send() != null && !mLogin.getTotal_purchased_sms_send().equalsIgnoreCase("")) {
                                usedPurchased = Integer.parseInt(mLogin.getTotal_purchased_sms_send());
                            }
                            if (isFirst) {
                                mMainActivity.setLatestSmsCounts(totalRedeem, totalPurchase, usedRedeem, usedPurchased);
                            }
                            // Unlike the "cont" branches, this one does not set the from-sign-up
                            // flag. A snackbar is shown here, and another with toastMsg after the
                            // if chain.
                            prefs.setIsLogin(true);
                            CustomeDialog.SnakbarOk(createview, toastMsg);
                            mMainActivity.removeAllFragmentFromBack();
                            FragmentTabViewpager fragmentTabViewpager = new FragmentTabViewpager();
                            mMainActivity.replaceFragment(fragmentTabViewpager, false, false, null);
                        } else if (mLogin != null && mLogin.getAction() != null && mLogin.getAction().equalsIgnoreCase("cont")) {
                            if(mLogin.getGuid() != null && !mLogin.getGuid().equalsIgnoreCase("")){
                                prefs.setKey(mLogin.getGuid());
                            }
                            if (mLogin.getUser_data() != null && mLogin.getUser_data().getSignUpGuid() != null) {
                                prefs.setGuid(mLogin.getUser_data().getSignUpGuid());
                            }
                            if (!prefs.getemail().equalsIgnoreCase(str_email_s)) {
                                clearAppData mDeleteAppData = new clearAppData();
                                mDeleteAppData.execute();
                            }

                            prefs.setemail(str_email_s);
                            System.out.println("Tessaaa.....email" + str_email_s);
                            prefs.setpass(str_password);

                            String[] split = str_email_s.split("@");
                            if(mLogin.getUser_data() != null && mLogin.getUser_data().getSignUpFirstname() != null) {
                                String fname = mLogin.getUser_data().getSignUpFirstname();
                                if(mLogin.getUser_data().getSignUpLastname() != null){
                                    String lname = mLogin.getUser_data().getSignUpLastname();
                                }
                            }
                            if(mLogin.getUser_data() != null && mLogin.getUser_data().getFirst_name() != null
                                    && mLogin.getUser_data().getCard_last4() != null){
                                prefs.setCardNo(mLogin.getUser_data().getCard_last4());
                            }

                            if(mLogin.getUser_data() != null && mLogin.getUser_data().getprofile_image_url() != null) {
                                prefs.setProfileUrl(mLogin.getUser_data().getprofile_image_url());
                            }

                            if(mLogin.getUser_data() != null && mLogin.getUser_data().getSignUpUid() != null) {
                                prefs.setUserId(mLogin.getUser_data().getSignUpUid());
                            }
                            if(mLogin.getUser_data() != null && mLogin.getUser_data().getCurrent_package_id() != null) {
                                prefs.setPlanIndex(mLogin.getUser_data().getCurrent_package_id());
                            }

                            // Same counter rule again: used counts alone leave isFirst false and
                            // the activity's counts unchanged.
                            int totalRedeem = 0, totalPurchase = 0, usedRedeem = 0, usedPurchased = 0;
                            boolean isFirst = false;
                            if (mLogin.getTotalSMSMonth() != null && !mLogin.getTotalSMSMonth().equalsIgnoreCase("")) {
                                totalRedeem = Integer.parseInt(mLogin.getTotalSMSMonth());
                                isFirst = true;
                            }
                            if (mLogin.getTotal_purchased_sms() != null && !mLogin.getTotal_purchased_sms().equalsIgnoreCase("")) {
                                totalPurchase = Integer.parseInt(mLogin.getTotal_purchased_sms());
                                isFirst = true;
                            }
                            if (mLogin.getTotal_send_sms_month() != null && !mLogin.getTotal_send_sms_month().equalsIgnoreCase("")) {
                                usedRedeem = Integer.parseInt(mLogin.getTotal_send_sms_month());
                            }
                            if (mLogin.getTotal_purchased_sms_send() != null && !mLogin.getTotal_purchased_sms_send().equalsIgnoreCase("")) {
                                usedPurchased = Integer.parseInt(mLogin.getTotal_purchased_sms_send());
                            }
                            if (isFirst) {
                                mMainActivity.setLatestSmsCounts(totalRedeem, totalPurchase, usedRedeem, usedPurchased);
                            }
                            prefs.setIsLogin(true);
                            prefs.setIsFromSignUp(true);
                            mMainActivity.removeAllFragmentFromBack();
                            FragmentTabViewpager fragmentTabViewpager = new FragmentTabViewpager();
                            mMainActivity.replaceFragment(fragmentTabViewpager, false, false, null);
                        } else {
                            // Uses the server's error text when it is non-empty, otherwise "Login
                            // failed"; any message from getMsg is dropped here.
                            if (mLogin != null && mLogin.getError() != null && mLogin.getError().getMessage() != null
                                    && !mLogin.getError().getMessage().equalsIgnoreCase("") && mLogin.getError().getMessage() != null
                                    && !mLogin.getError().getMessage().equalsIgnoreCase("")) {
                                toastMsg = mLogin.getError().getMessage();
                            } else {
                                toastMsg = "Login failed";
                            }
                            // Signing out of both providers lets the user retry with a different
                            // account.
                            signOutGoogle();
                            signOutFacebook();
                        }
                        // Shown for all three actions, including success, where SnakbarOk has
                        // already shown toastMsg.
                        CustomeDialog.Snakbar(mMainActivity,toastMsg);
                    } else {
                        signOutFacebook();
                        signOutGoogle();
                        CustomeDialog.dispDialog(mMainActivity, getResources().getString(R.string.data_not_found));
                    }
                }
            } else {
                signOutFacebook();
                signOutGoogle();
                CustomeDialog.dispDialog(mMainActivity, getResources().getString(R.string.data_not_found));
            }
        }
    };


    /**
     * Like GetWebData, but with listenerSocial as the callback and an empty key. A
     * NullPointerException while starting the task is swallowed.
     */
    public void GetWebDataSocial(String url, String tag, List<NameValuePair> list, Object objectName, boolean isShowProgress) {
        try {
            ThreadAsyncTask task = new ThreadAsyncTask(listenerSocial, mMainActivity, objectName, tag, url, list, isShowProgress, "");
            task.execute("");
        } catch (NullPointerException e) {
        }
    }

    /**
     * Writes to standard output with the TAG prefix rather than through android.util.Log.
     */
    public void print(String strLog) {
        System.out.println(TAG + strLog);
    }

    /**
     * RC_SIGN_IN results go to handleSignInResult only when resultCode is RESULT_OK, so a
     * cancelled chooser does nothing. Every other request code is treated as Facebook's: a
     * cancellable overlay is shown unless one is already visible, then the data goes to
     * callbackmanager, whose callbacks dismiss it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
        print("onactvity result");
        if(requestCode == RC_SIGN_IN){
            if(resultCode == Activity.RESULT_OK){
                try {
                    // getSignedInAccountFromIntent returns a Task. A failed task throws from
                    // getResult inside handleSignInResult, and the catch here prints the
                    // exception.
                    handleSignInResult(GoogleSignIn.getSignedInAccountFromIntent(data));
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }else {
            // Cancelling the overlay only dismisses it; the Facebook processing goes on.
            if(mProgressHUD == null || !mProgressHUD.isShowing()) {
                mProgressHUD = ProgressHUD.showDialog(mMainActivity, true, false, new OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (mProgressHUD != null) {
                            mProgressHUD.dismiss();
                        }
                    }
                });
            }
            callbackmanager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Builds the Google sign-up request from the account and sends it through callSignUpService,
     * so the reply goes to listener, not listenerSocial. The fields match the Facebook request
     * except for type "1", user_type "1" and the Google email held in str_email.
     */
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        if(completedTask !=null){
            GoogleSignInAccount account = completedTask.getResult();

            if(account != null){
                str_id = account.getId();
                str_email = account.getEmail();

                // Same split rule as for the Facebook name: "Ada King Lovelace" yields "Ada" and
                // "King".
                if (!(account.getDisplayName().equalsIgnoreCase(""))) {
                    String name = account.getDisplayName();
                    if (!name.equalsIgnoreCase("")) {
                        String[] split = name.split(" ");
                        str_firstname = split[0];
                        if (split.length > 1) {
                            str_lastname = split[1];
                        } else {
                            str_firstname = name;
                            str_lastname = "";
                        }
                    }
                }
                // Empty password for the Google path; listener later stores it together with
                // str_email.
                str_password = "";
                str_gender = "M";


                List<NameValuePair> list = new ArrayList<>();
                list.add(new BasicNameValuePair("app", "salonclientdata"));
                list.add(new BasicNameValuePair("email", str_email));
                list.add(new BasicNameValuePair("pass", ""));
                list.add(new BasicNameValuePair("fname", str_firstname));
                list.add(new BasicNameValuePair("lname", str_lastname));
                list.add(new BasicNameValuePair("trial", TagValues.trail));
                // The saved plan index, or "1" when none is stored, as on the Facebook path.
                if(prefs.getPlanIndex().equalsIgnoreCase("")){
                    list.add(new BasicNameValuePair("package_id", "1"));
                }else {
                    list.add(new BasicNameValuePair("package_id",prefs.getPlanIndex()));
                }
                print("googleplus_id = " + str_id);
                list.add(new BasicNameValuePair("type", "1"));
                list.add(new BasicNameValuePair("id", str_id));
                list.add(new BasicNameValuePair("user_type", "1"));
                list.add(new BasicNameValuePair("use_my_phone", "0"));
                list.add(new BasicNameValuePair("use_my_email", "0"));
                list.add(new BasicNameValuePair("phone_agreement_date", "0"));
                list.add(new BasicNameValuePair("email_agreement_date", "0"));

                list.add(new BasicNameValuePair("appVer", "21.2.8"));
                callSignUpService(list, true);
            }else {
                // A null account sends no request and only shows this toast.
                Toast.makeText(mMainActivity.getApplicationContext(),"Error while singuping...",Toast.LENGTH_LONG).show();
            }
        }else {
            Toast.makeText(mMainActivity.getApplicationContext(), "Error while signuping...", Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Truncates a date to whole seconds and returns it in milliseconds. For example, 12,345 ms
     * becomes 12 seconds, then 12,000 ms; the round trip through a string leaves the value
     * unchanged.
     */
    public long getTimeStamp(Date date) {
        String timesstamp = "";
        long longTimeStamp = 0;
        long longTime = date.getTime() / 1000;
        timesstamp = Long.toString(longTime);
        longTimeStamp = Long.parseLong(timesstamp) * 1000;
        return longTimeStamp;
    }


    /**
     * Has no body, so onStart's call with the last signed-in account changes nothing.
     */
    private void updateUI(GoogleSignInAccount account) {
    }

}
