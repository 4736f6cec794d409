/*
 * Runs the login screen, where a user signs in with email and password, with Facebook, or with
 * Google. The email path sends a JSON body to the login URL. The two social paths first copy the
 * provider's profile into the str_ fields, then post form pairs to the signup URL through
 * callSignUpService. Every request goes through GetWebData, which hands the shared listener to a
 * ThreadAsyncTask. The listener handles each reply by tag: it writes the session into
 * PreferenceHelper, clears old app data when the email has changed, pushes SMS counts to
 * MainActivity and replaces the back stack with the next screen. onActivityResult routes Google
 * results to handleSignInResult and every other request code to the Facebook callback manager.
 */
package com.evrania.fragment;

import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.evrania.MainActivity;
import com.evrania.MyApplication;
import com.evrania.R;
import com.evrania.com.salcon.view.ProgressHUD;
import com.evrania.helper.CustomeDialog;
import com.evrania.helper.PostParseGet;
import com.evrania.helper.PreferenceHelper;
import com.evrania.helper.TagValues;
import com.evrania.helper.ThreadAsyncTask;
import com.evrania.vo.Login;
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
import com.google.android.gms.common.Scopes;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.model.people.Person;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentLogin extends Fragment
{
	/**
	 * Prefix that print puts before each log line.
	 */
	private static final String	TAG								= "-----FragmentLogin ";
	/**
	 * Host activity, cast in onCreate. Every screen change, dialog anchor and data-clearing call
	 * in this class goes through it.
	 */
	private MainActivity		mMainActivity;
	private EditText			mEditTextUserName				= null;
	private EditText			mEditTextPassword				= null;
	private TextView			mTextViewForgotPassword			= null;
	private Button				mButtonLogin					= null;
	private Button				mButtonSignup					= null;
	private ImageView			mImageViewFacebook				= null;
	private SignInButton			mSignInButtonGooglePlus 			= null;
	private PreferenceHelper	prefs							= null;
	/**
	 * Starts true and is replaced only when the fragment arguments contain the IS_FREE key.
	 */
	private boolean				isFree							= true;

	/**
	 * Target object for the current request. A fresh instance is made before each call, and the
	 * listener reassigns it from the task result.
	 */
	private Login				mLogin;
	/**
	 * The str_ fields are filled by the Facebook and Google callbacks. On a SIGNUP_URL reply the
	 * listener reads str_email and str_password from them. The email/password path reads the
	 * EditTexts instead.
	 */
	private String				str_email						= "";
	private String				str_id							= "";
	private String				str_firstname					= "";
	private String				str_lastname					= "";
	private String				str_gender						= "";
	private String				str_password					= "";
	private CallbackManager 	callbackmanager;

	private boolean 			isGooglePlusClick 				= false;
	private GoogleApiClient 	mGoogleApiClient;
	/* Request code used to invoke sign in user interactions. */
	private static final int 	RC_SIGN_IN 						= 0;

	private Person 				currentPerson;

	private PendingIntent 		mSignInIntent;

	private int 				mSignInProgress;

	private static final int 	STATE_SIGN_IN 						= 1;
	private static final int 	STATE_IN_PROGRESS 					= 2;

	/**
	 * Shown by onActivityResult. It is dismissed by the Graph callback, by Facebook cancel or
	 * error, by a Google sign-in exception and by onResume.
	 */
	ProgressHUD						mProgressHUD;

	/**
	 * Root view is kept so the listener can anchor SnakbarOk on it after the request returns.
	 */
	View								createview;

	/**
	 * Order matters here: prefs needs the activity, and the Facebook SDK is initialised before the
	 * CallbackManager is created. The Google client is built only while it is still null, and any
	 * existing Facebook or Google session is cleared right after.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mMainActivity = (MainActivity) getActivity();
		prefs = new PreferenceHelper(mMainActivity);

		FacebookSdk.sdkInitialize(mMainActivity);

		callbackmanager = CallbackManager.Factory.create();
		// Tells the host activity that the login screen is the current origin.
		mMainActivity.isFromLoginScreen = true;

		// Configure sign-in to request the user's ID, email address, and basic
		// profile. ID and basic profile are included in DEFAULT_SIGN_IN.
		GoogleSignInOptions gsoptions 		= new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
		.requestEmail()
		.requestScopes(new Scope(Scopes.PLUS_ME))
		.requestScopes(new Scope(Scopes.PROFILE))
		.build();

		// Build GoogleAPIClient with the Google Sign-In API and the above options.
		if (mGoogleApiClient == null) 
		{
			// The client must exist before logoutFromOther, which calls connect on it as its first
			// Google step.
			mGoogleApiClient = new GoogleApiClient.Builder(mMainActivity)
			.addApi(Auth.GOOGLE_SIGN_IN_API, gsoptions)
			.build();
			
			logoutFromOther();
		}
		// Crashlytics gets the stored user id and email only when they are non-null and non-empty.
		if(prefs.getUserId() != null && !prefs.getUserId().equalsIgnoreCase(""))
			Crashlytics.setUserIdentifier(prefs.getUserId());
		
		if(prefs.getemail() != null && !prefs.getemail().equalsIgnoreCase(""))
			Crashlytics.setUserEmail(prefs.getemail());
	}

	/**
	 * Builds the view, hides action-bar and navigation controls, locks the sliding menu, binds
	 * widgets, prefills the email and wires every listener. The Facebook callback is registered
	 * again each time the view is created.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		createview = inflater.inflate(R.layout.fragment_login, container, false);

		// Pan mode moves the layout up to show the focused field instead of resizing the window
		// when the keyboard opens.
		mMainActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		/* ActionBar Controls Visibility */
		mMainActivity.mRelativeLayoutSearch.setVisibility(View.GONE);
		mMainActivity.mImageViewDrawer.setVisibility(View.GONE);
		mMainActivity.mImageViewDetail.setVisibility(View.GONE);
		mMainActivity.mImageViewCalender.setVisibility(View.GONE);
		mMainActivity.mImageViewBdayFilter.setVisibility(View.GONE);
		mMainActivity.mTextViewActionBarSave.setVisibility(View.GONE);

		/* Navigation Controls Visibility */
		mMainActivity.mImageViewBackMain.setVisibility(View.GONE);
		mMainActivity.mRelativeLayoutHeader.setVisibility(View.GONE);

		// Navigation Drawer
		mMainActivity.slidingMenu.setSlidingEnabled(false);

		// UI Binding
		mTextViewForgotPassword = (TextView) createview.findViewById(R.id.fragment_login_forgot_password);
		mEditTextUserName = (EditText) createview.findViewById(R.id.fragment_login_username);
		mEditTextPassword = (EditText) createview.findViewById(R.id.fragment_login_password);
		mSignInButtonGooglePlus = (SignInButton) createview.findViewById(R.id.fragment_signup_img_google_plus);
		mImageViewFacebook = (ImageView) createview.findViewById(R.id.fragment_signup_img_facebook);
		
		// Shows the Google button as an icon only.
		mSignInButtonGooglePlus.setSize(SignInButton.SIZE_ICON_ONLY);

		// Prefills the username only when an "email" argument is present and non-empty, for
		// example when returning from another screen.
		if (getArguments() != null && getArguments().getString("email") != null && !getArguments().getString("email").equalsIgnoreCase(""))
		mEditTextUserName.setText(getArguments().getString("email"));
		
		mButtonLogin = (Button) createview.findViewById(R.id.fragment_login_btn_login);
		mButtonSignup = (Button) createview.findViewById(R.id.fragment_login_btn_signup);
		
		// Without the IS_FREE key, isFree keeps its default of true.
		if(getArguments()!=null && getArguments().containsKey(TagValues.IS_FREE))
			isFree = getArguments().getBoolean(TagValues.IS_FREE);

		// Listener
		mButtonSignup.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				FragmentSignUp fragmentSignUp = new FragmentSignUp();
				mMainActivity.replaceFragment(fragmentSignUp, true, false, null);
			}
		});

		mTextViewForgotPassword.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				FragmentForgotPass fragmentForgotPass = new FragmentForgotPass();
				mMainActivity.replaceFragment(fragmentForgotPass, true, false, null);
			}
		});

		mButtonLogin.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Checks run in order, so only the first missing field is reported. An empty
				// username hides any password problem.
				if (mEditTextUserName.getText() == null || mEditTextUserName.getText().toString().equalsIgnoreCase(""))
				{
					CustomeDialog.dispDialog(mMainActivity, "Please enter Username");
				}
				else if (mEditTextPassword.getText() == null || mEditTextPassword.getText().toString().equalsIgnoreCase(""))
				{
					CustomeDialog.dispDialog(mMainActivity, "Please enter Password");
				}
				else
				{
					// Web Calling Login
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					
					// Supplies the app version placed in the JSON body.
					MyApplication myApplication = (MyApplication) mMainActivity.getApplication();

					// Login sends a JSON string with an empty pair list. The signup path does the
					// reverse and sends pairs with an empty string body.
					JSONObject jobject = new JSONObject();
					try
					{
						jobject.put("app", "salonclientdata");
						jobject.put("appVer", myApplication.getmStringVersion());
						jobject.put("email", mEditTextUserName.getText().toString());
						jobject.put("pass", mEditTextPassword.getText().toString());
						jobject.put("deviceToken", prefs.getPREF_DeviceToken());
						jobject.put("deviceType", "1");
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
					// No request is made while offline. The user sees a snackbar instead.
					if (PostParseGet.isInternetOncheck(mMainActivity))
					{
						mLogin = new Login();
						// The false flag sends no progress value for this request. The social
						// paths pass true.
						GetWebData(TagValues.LOGIN_URL, jobject.toString(), nameValuePairs, mLogin, false);
					}
					else
					{
						CustomeDialog.Snakbar(mMainActivity, getResources().getString(R.string.internet_not_available));
					}
				}
			}
		});

		// Google Plus Click
		mSignInButtonGooglePlus.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
				isGooglePlusClick 		= true;
				// When the client is connected, the previous Google account is cleared so the
				// sign-in intent offers account choice again.
				if(mGoogleApiClient != null && mGoogleApiClient.isConnected())
					Auth.GoogleSignInApi.signOut(mGoogleApiClient);
				Intent signInIntent 	= Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
				// The result returns to onActivityResult under RC_SIGN_IN.
				startActivityForResult(signInIntent, RC_SIGN_IN);
			}
		});		
		// Facebook Click
		mImageViewFacebook.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				// Asks for profile and email read permissions. The outcome reaches the callback
				// below through callbackmanager, which onActivityResult feeds for request codes
				// other than RC_SIGN_IN.
				LoginManager.getInstance().logInWithReadPermissions(mMainActivity, Arrays.asList("public_profile", "email"));
			}
		});
		
		LoginManager.getInstance().registerCallback(callbackmanager, new FacebookCallback<LoginResult>() 
		{
			@Override
			public void onSuccess(LoginResult loginResult) 
			{
	            // Create a request for fetching information about the access token
	            GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() 
	            {
					@Override
					public void onCompleted(JSONObject object, GraphResponse response) 
					{
						// Dismisses the HUD that onActivityResult opened when the Facebook result
						// came back.
						if(mProgressHUD!=null)
							mProgressHUD.dismiss();
						if(response.getError()!=null)
						{
							print(""+response.getError());
							CustomeDialog.Snakbar(mMainActivity, "Error : "+response.getError());
						}
						else
						{
							String dataresponse = String.valueOf(object);
							print(dataresponse);
							 
							try 
							{
								// getString throws JSONException when "id" is absent. The catch
								// below then skips the signup call entirely.
								JSONObject jsonObject = new JSONObject(object.toString());
								
								if (jsonObject.getString("id") != null) 
								{
									str_id 	= jsonObject.getString("id");
								}
								// The name is split on spaces. For "Ann Marie Lee", first is Ann
								// and last is Marie, and Lee is dropped. For "Cher", first is Cher
								// and last is empty. An empty name leaves both fields at their
								// previous values.
								if (!jsonObject.optString("name").equalsIgnoreCase("")) 
								{
									String name 		= jsonObject.optString("name");
									String Str_name[] 	= name.split(" ");
									str_firstname 		= Str_name[0];
									if (Str_name.length > 1) 
									{
										str_lastname 	= Str_name[1];
									} 
									else 
									{
										str_firstname 	= name;
										str_lastname 	= "";
									}
								}
								// Email is optional in the Facebook reply. It falls back to an
								// empty string, and that empty value is what gets sent and stored.
								if (jsonObject.has("email") && jsonObject.getString("email") != null) 
								{
									str_email 	= jsonObject.getString("email");
								} 
								else
								{
									str_email 	= "";
								}
								// Facebook does not return a password
								str_password 	= "";
								List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
								nameValuePairs.add(new BasicNameValuePair("app", "salonclientdata"));
								nameValuePairs.add(new BasicNameValuePair("email",str_email));
								nameValuePairs.add(new BasicNameValuePair("pass", ""));
								nameValuePairs.add(new BasicNameValuePair("fname", str_firstname));
								nameValuePairs.add(new BasicNameValuePair("lname", str_lastname));
								nameValuePairs.add(new BasicNameValuePair("trial", TagValues.trail));
								// Sends the stored plan index, or "1" when none is stored yet.
								if(prefs.getPlanIndex().equalsIgnoreCase(""))
									nameValuePairs.add(new BasicNameValuePair("package_id", "1"));
								else
									nameValuePairs.add(new BasicNameValuePair("package_id", prefs.getPlanIndex()));
								// Marks the reply as coming from Facebook. The Google path sends
								// "1" here.
								nameValuePairs.add(new BasicNameValuePair("type", "2"));
								nameValuePairs.add(new BasicNameValuePair("id", str_id));
								
								nameValuePairs.add(new BasicNameValuePair("use_my_phone", "0"));
								nameValuePairs.add(new BasicNameValuePair("use_my_email", "0"));
								
								nameValuePairs.add(new BasicNameValuePair("phone_agreement_date", "0"));
								nameValuePairs.add(new BasicNameValuePair("email_agreement_date", "0"));
								nameValuePairs.add(new BasicNameValuePair("appVer", "21.2.8"));
								
								print("facebook_id = "+str_id);
								
								// call Common Login Sign Up Service
								callSignUpService(nameValuePairs, true);
							} 
							catch (JSONException e) 
							{
								e.printStackTrace();
							}	
						}
					}
	            });
	    		// Limits the Graph reply to the three fields read above.
	    		Bundle parameters = new Bundle();
	    		parameters.putString("fields", "id,name,email");
	    		request.setParameters(parameters);
	    		request.executeAsync();
	        }

	        @Override
	        public void onCancel() 
	        {
	        	// Cancel and error both close the HUD and show a snackbar. No request is sent.
	        	if(mProgressHUD!=null)
					mProgressHUD.dismiss();
	        	print("facebook oncancel");
	        	CustomeDialog.Snakbar(mMainActivity, "Facebook Request Cancel");
	        }

	        @Override
	        public void onError(FacebookException exception) 
	        {
	        	if(mProgressHUD!=null)
					mProgressHUD.dismiss();
	        	print("facebook onerror "+exception.toString());
	        	CustomeDialog.Snakbar(mMainActivity, "Error : "+exception.toString());
	        }
	    });
		return createview;
	}
	
	/**
	 * Ends any existing social session so a fresh sign-in starts clean. Any exception is printed
	 * and swallowed.
	 */
	public void logoutFromOther()
	{
		try 
		{
			// facebook
			if(AccessToken.getCurrentAccessToken() != null)
				LoginManager.getInstance().logOut();
			// google plus
			
			mGoogleApiClient.connect(GoogleApiClient.SIGN_IN_MODE_OPTIONAL);
			// connect is asynchronous, so the default account is cleared only if the client
			// already reports connected at this point.
			if(mGoogleApiClient!=null && mGoogleApiClient.isConnected())
				mGoogleApiClient.clearDefaultAccountAndReconnect();
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void signOutGoogle()
	{
		
	}


	/**
	 * Posts the given pairs to SIGNUP_URL with an empty body string and a fresh Login target.
	 * While offline it shows a snackbar and sends nothing.
	 */
	public void callSignUpService(List<NameValuePair> nameValuePairs,boolean isProgress)
	{
		if (PostParseGet.isInternetOncheck(mMainActivity))
		{
			mLogin = new Login();
			GetWebData(TagValues.SIGNUP_URL, "", nameValuePairs, mLogin,isProgress);
		}
		else
		{
			CustomeDialog.Snakbar(mMainActivity, getResources().getString(R.string.internet_not_available));
		}
	}
	
	/**
	 * Shared completion callback for every request. It branches on the tag, which matches the URL
	 * constants passed to GetWebData. A null result always shows the data-not-found dialog.
	 */
	private ThreadAsyncTask.OnTaskCompleted listener = new ThreadAsyncTask.OnTaskCompleted()
	{
		@Override
		public void onTaskCompleted(String tagname, Object result) 
		{
			if (result != null)
			{
				// Social sign-in replies have three outcomes: action "success", action "cont", or
				// failure.
				if (tagname.equalsIgnoreCase(TagValues.SIGNUP_URL))
				{
					String msg = "";
					mLogin = (Login) result;
					if (mLogin != null)
					{
						// msg falls back to a default when the server message is null or empty.
						if(mLogin.getMsg()!=null && !mLogin.getMsg().equalsIgnoreCase(""))
							msg = mLogin.getMsg();
						else
							msg = "";
						if(msg.equalsIgnoreCase(""))
							msg = "Login successfull";
						
						// Stores key, guid and last sync before the shared profile fields, then
						// routes to FragmentHome.
						if (mLogin != null && mLogin.getAction() != null && mLogin.getAction().equalsIgnoreCase("success"))
						{
							if (mLogin.getKey() != null && !mLogin.getKey().equalsIgnoreCase(""))
							{
								prefs.setKey(mLogin.getKey());
							}
							if (mLogin.getUser_data() != null && mLogin.getUser_data().getSignUpGuid() != null)
							{
								prefs.setGuid(mLogin.getUser_data().getSignUpGuid());
							}
							// Last Sync
							if (mLogin.getUser_data() != null && mLogin.getUser_data().getLastsync() != null)
							{
								prefs.setPREF_NEW_LAST_SYNC(mLogin.getUser_data().getLastsync());
							}
							
							// check if different user login than last user then clean data.
							if(!prefs.getemail().equalsIgnoreCase(str_email))
							{
								new clearAppData().execute();
							}
							
							// For social logins str_password is always an empty string.
							prefs.setemail(str_email);
							prefs.setpass(str_password);
							// The stored username is first name plus a space and the last name,
							// when the last name is non-null.
							if (mLogin.getUser_data() != null && mLogin.getUser_data().getSignUpFirstname() != null)
							{
								// username
								String userName = mLogin.getUser_data().getSignUpFirstname();
								if (mLogin.getUser_data().getSignUpLastname() != null)
								{
									userName = userName + " " + mLogin.getUser_data().getSignUpLastname();
								}
								prefs.setUsername(userName);
							}
							// The card's last four digits are stored only when first_name is also
							// present.
							if (mLogin.getUser_data() != null && mLogin.getUser_data().getFirst_name() != null && mLogin.getUser_data().getCard_last4() != null)
							{
								prefs.setCardNo(mLogin.getUser_data().getCard_last4());
							}
							if (mLogin.getUser_data() != null && mLogin.getUser_data().getprofile_image_url() != null)
							{
								prefs.setProfileUrl(mLogin.getUser_data().getprofile_image_url());
							}
							if (mLogin.getUser_data() != null && mLogin.getUser_data().getSignUpUid() != null)
							{
								prefs.setUserId(mLogin.getUser_data().getSignUpUid());
							}
							if (mLogin.getUser_data() != null && mLogin.getUser_data().getCurrent_package_id() != null)
							{
								prefs.setPlanIndex(mLogin.getUser_data().getCurrent_package_id());
							}
							// Counts start at 0 and change only for non-empty strings. Each string
							// must parse as a decimal integer.
							int totalLimitSMSMonth = 0;
							int currentSMSLimitSMSMonth = 0;
							int totalPurchasedSMS = 0;
							int currentPurchasedSMS = 0;
							// Only the two totals set this flag. If just the sent counts arrive,
							// for example total_send_sms_month "5", the activity is not updated.
							boolean isAvailableSmsCount = false;
							if(mLogin.getTotalSMSMonth()!=null && !mLogin.getTotalSMSMonth().equalsIgnoreCase(""))
							{
								isAvailableSmsCount = true;
								totalLimitSMSMonth = Integer.parseInt(mLogin.getTotalSMSMonth());
							}
							if(mLogin.getTotal_purchased_sms()!=null && !mLogin.getTotal_purchased_sms().equalsIgnoreCase(""))
							{
								isAvailableSmsCount = true;
								totalPurchasedSMS = Integer.parseInt(mLogin.getTotal_purchased_sms());
							}
							if(mLogin.getTotal_send_sms_month()!=null && !mLogin.getTotal_send_sms_month().equalsIgnoreCase(""))
							{
								currentSMSLimitSMSMonth = Integer.parseInt(mLogin.getTotal_send_sms_month());
							}
							if(mLogin.getTotal_purchased_sms_send() !=null
									&& !mLogin.getTotal_purchased_sms_send().equalsIgnoreCase(""))
							{
								currentPurchasedSMS = Integer.parseInt(mLogin.getTotal_purchased_sms_send());
							}
							if(isAvailableSmsCount)
								mMainActivity.setLatestSmsCounts(totalLimitSMSMonth, totalPurchasedSMS, currentSMSLimitSMSMonth, currentPurchasedSMS);
							
							// Set Login
							prefs.setIsLogin(true);
							CustomeDialog.SnakbarOk(createview, msg);
							mMainActivity.removeAllFragmentFromBack();
							FragmentHome adminHome = new FragmentHome();
							mMainActivity.replaceFragment(adminHome, false, false, null);
						}
						else if(mLogin!=null && mLogin.getAction()!=null && mLogin.getAction().equalsIgnoreCase("cont"))
						{
							// Continue free trail
							if (mLogin.getGuid() != null && !mLogin.getGuid().equalsIgnoreCase(""))
							{
								prefs.setKey(mLogin.getGuid());
							}
							if (mLogin.getUser_data() != null && mLogin.getUser_data().getSignUpGuid() != null)
							{
								prefs.setGuid(mLogin.getUser_data().getSignUpGuid());
							}
							
							// check if different user login than last user then clean data.
							if(!prefs.getemail().equalsIgnoreCase(str_email))
							{
								new clearAppData().execute();
							}
							
							prefs.setemail(str_email);
							prefs.setpass(str_password);
							// username
							String userName = str_email.split("@")[0];
							if (mLogin.getUser_data() != null && mLogin.getUser_data().getSignUpFirstname() != null)
							{
								userName = mLogin.getUser_data().getSignUpFirstname();
								if (mLogin.getUser_data().getSignUpLastname() != null)
								{
									userName = userName + " " + mLogin.getUser_data().getSignUpLastname();
								}
							}
							prefs.setUsername(userName);
							
							if (mLogin.getUser_data() != null && mLogin.getUser_data().getFirst_name() != null && mLogin.getUser_data().getCard_last4() != null)
							{
								prefs.setCardNo(mLogin.getUser_data().getCard_last4());
							}
							if (mLogin.getUser_data() != null && mLogin.getUser_data().getprofile_image_url() != null)
							{
								prefs.setProfileUrl(mLogin.getUser_data().getprofile_image_url());
							}
							if (mLogin.getUser_data() != null && mLogin.getUser_data().getSignUpUid() != null)
							{
								prefs.setUserId(mLogin.getUser_data().getSignUpUid());
							}
							if (mLogin.getUser_data() != null && mLogin.getUser_data().getCurrent_package_id() != null)
							{
								prefs.setPlanIndex(mLogin.getUser_data().getCurrent_package_id());
							}
							int totalLimitSMSMonth = 0;
							int currentSMSLimitSMSMonth = 0;
							int totalPurchasedSMS = 0;
							int currentPurchasedSMS = 0;
							boolean isAvailableSmsCount = false;
							if(mLogin.getTotalSMSMonth()!=null && !mLogin.getTotalSMSMonth().equalsIgnoreCase(""))
							{
								isAvailableSmsCount = true;
								totalLimitSMSMonth = Integer.parseInt(mLogin.getTotalSMSMonth());
							}
							if(mLogin.getTotal_purchased_sms()!=null && !mLogin.getTotal_purchased_sms().equalsIgnoreCase(""))
							{
								isAvailableSmsCount = true;
								totalPurchasedSMS = Integer.parseInt(mLogin.getTotal_purchased_sms());
							}
							if(mLogin.getTotal_send_sms_month()!=null && !mLogin.getTotal_send_sms_month().equalsIgnoreCase(""))
							{
								currentSMSLimitSMSMonth = Integer.parseInt(mLogin.getTotal_send_sms_month());
							}
							if(mLogin.getTotal_purchased_sms_send() !=null
									&& !mLogin.getTotal_purchased_sms_send().equalsIgnoreCase(""))
							{
								currentPurchasedSMS = Integer.parseInt(mLogin.getTotal_purchased_sms_send());
							}
							if(isAvailableSmsCount)
								mMainActivity.setLatestSmsCounts(totalLimitSMSMonth, totalPurchasedSMS, currentSMSLimitSMSMonth, currentPurchasedSMS);
							
							// Set Login
							prefs.setIsLogin(true);
							
							mMainActivity.removeAllFragmentFromBack();
							FragmentHome adminHome = new FragmentHome();
							mMainActivity.replaceFragment(adminHome, false, false, null);
						}
						else
						{
							if(mLogin!=null && mLogin.getError()!=null && mLogin.getError().getMessage()!=null && !mLogin.getError().getMessage().equalsIgnoreCase(""))
								msg = mLogin.getError().getMessage();
							if(mLogin!=null && mLogin.getError()!=null && mLogin.getError().getMessage()!=null && !mLogin.getError().getMessage().equalsIgnoreCase(""))
								msg = mLogin.getError().getMessage();
							else
								msg = "Login failed";
							signOutGoogle();
							signOutFacebook();
						}
						// Runs after all three outcomes of this branch, so success also shows msg
						// a second time here.
						CustomeDialog.Snakbar(mMainActivity, msg);
					}
					else
					{
						// Logout from Google and Facebook
						signOutGoogle();
						signOutFacebook();
						
						CustomeDialog.dispDialog(mMainActivity, getResources().getString(R.string.data_not_found));
					}
				}
				else if (tagname.equalsIgnoreCase(TagValues.LOGIN_URL))
				{
					String msg = "";

					mLogin = (Login) result;
					if (mLogin != null)
					{
						if (mLogin != null && mLogin.getAction() != null && mLogin.getAction().equalsIgnoreCase("success"))
						{
							if (mLogin.getKey() != null && !mLogin.getKey().equalsIgnoreCase(""))
							{
								prefs.setKey(mLogin.getKey());
							}
							
							// check if different user login than last user then clean data.
							if(!prefs.getemail().equalsIgnoreCase(mEditTextUserName.getText().toString()))
							{
								new clearAppData().execute();
							}
							
							prefs.setemail(mEditTextUserName.getText().toString());
							prefs.setpass(mEditTextPassword.getText().toString());

							if (mLogin.getUser_data() != null && mLogin.getUser_data().getSignUpFirstname() != null)
							{
								// username
								String userName = mLogin.getUser_data().getSignUpFirstname();
								if (mLogin.getUser_data().getSignUpLastname() != null)
								{
									userName = userName + " " + mLogin.getUser_data().getSignUpLastname();
								}
								prefs.setUsername(userName);
							}
							if (mLogin.getUser_data() != null && mLogin.getUser_data().getFirst_name() != null && mLogin.getUser_data().getCard_last4() != null)
							{
								prefs.setCardNo(mLogin.getUser_data().getCard_last4());
							}
							if (mLogin.getUser_data() != null && mLogin.getUser_data().getprofile_image_url() != null)
							{
								prefs.setProfileUrl(mLogin.getUser_data().getprofile_image_url());
							}
							if (mLogin.getUser_data() != null && mLogin.getUser_data().getSignUpUid() != null)
							{
								prefs.setUserId(mLogin.getUser_data().getSignUpUid());
							}
							if (mLogin.getUser_data() != null && mLogin.getUser_data().getCurrent_package_id() != null)
							{
								prefs.setPlanIndex(mLogin.getUser_data().getCurrent_package_id());
							}
							int totalLimitSMSMonth = 0;
							int currentSMSLimitSMSMonth = 0;
							int totalPurchasedSMS = 0;
							int currentPurchasedSMS = 0;
							boolean isAvailableSmsCount = false;
							if(mLogin.getTotalSMSMonth()!=null && !mLogin.getTotalSMSMonth().equalsIgnoreCase(""))
							{
								isAvailableSmsCount = true;
								totalLimitSMSMonth = Integer.parseInt(mLogin.getTotalSMSMonth());
							}
							if(mLogin.getTotal_purchased_sms()!=null && !mLogin.getTotal_purchased_sms().equalsIgnoreCase(""))
							{
								isAvailableSmsCount = true;
								totalPurchasedSMS = Integer.parseInt(mLogin.getTotal_purchased_sms());
							}
							if(mLogin.getTotal_send_sms_month()!=null && !mLogin.getTotal_send_sms_month().equalsIgnoreCase(""))
							{
								currentSMSLimitSMSMonth = Integer.parseInt(mLogin.getTotal_send_sms_month());
							}
							if(mLogin.getTotal_purchased_sms_send() !=null
									&& !mLogin.getTotal_purchased_sms_send().equalsIgnoreCase(""))
							{
								currentPurchasedSMS = Integer.parseInt(mLogin.getTotal_purchased_sms_send());
							}
							if(isAvailableSmsCount)
								mMainActivity.setLatestSmsCounts(totalLimitSMSMonth, totalPurchasedSMS, currentSMSLimitSMSMonth, currentPurchasedSMS);
							
							// Set Login
							prefs.setIsLogin(true);
							mMainActivity.removeAllFragmentFromBack();
							// Uses the plan index just stored from the reply. Plan "1" goes to
							// FragmentFreeUserInforScreen, and any other plan goes to
							// FragmentHome.
							if(prefs.getPlanIndex().equalsIgnoreCase("1"))
							{
								FragmentFreeUserInforScreen fragmentFreeUserInforScreen	= new FragmentFreeUserInforScreen();
								mMainActivity.replaceFragment(fragmentFreeUserInforScreen, false, false, null);
							}
							else
							{
								FragmentHome adminHome = new FragmentHome();
								mMainActivity.replaceFragment(adminHome, false, false, null);
							}
						}					
						else
						{
							// Failure shows the server error message, or "Login failed", on the
							// view.
							if(mLogin!=null && mLogin.getError()!=null && mLogin.getError().getMessage()!=null && !mLogin.getError().getMessage().equalsIgnoreCase(""))
								msg = mLogin.getError().getMessage();
							else if(mLogin!=null && mLogin.getError()!=null && mLogin.getError().getMessage()!=null && !mLogin.getError().getMessage().equalsIgnoreCase(""))
								msg = mLogin.getError().getMessage();
							else
								msg = "Login failed";
							CustomeDialog.SnakbarOk(createview, msg);
						}
					}
					else
					{
						CustomeDialog.dispDialog(mMainActivity, getResources().getString(R.string.data_not_found));
					}
				}
			}
			else
			{
				CustomeDialog.dispDialog(mMainActivity, getResources().getString(R.string.data_not_found));
			}
		}
	};

	/**
	 * The empty body adds nothing to outState.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
	}
	
	/**
	 * Starts one ThreadAsyncTask per call with the shared listener and the given target object,
	 * body, URL, pairs and progress flag. A NullPointerException while building or starting the
	 * task is swallowed, and the listener never runs.
	 */
	public void GetWebData(String url, String parameter, List<NameValuePair> nameValuePairs, Object objectClass,boolean isProgress)
	{
		try
		{
			ThreadAsyncTask mThreadAsyncTask = new ThreadAsyncTask(listener, mMainActivity, objectClass, parameter, url, nameValuePairs,isProgress, "");
			mThreadAsyncTask.execute("");
		}
		catch (NullPointerException e)
		{}
	}
	
	/**
	 * Ends any Facebook session on a failed or empty social reply.
	 */
	private void signOutFacebook() 
	{
		if(LoginManager.getInstance()!=null)
		LoginManager.getInstance().logOut();
	}

	/**
	 * Shows a HUD unless one is already showing, then dispatches. RC_SIGN_IN goes to Google
	 * handling, and any other code goes to the Facebook callback manager.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);

		if(mProgressHUD==null || !mProgressHUD.isShowing())
		{
			mProgressHUD = ProgressHUD.showDialog(mMainActivity, true, false, new DialogInterface.OnCancelListener()
			{
				@Override
				public void onCancel(DialogInterface dialog)
				{
					if (mProgressHUD != null)
						mProgressHUD.dismiss();
				}
			});
		}

		if (requestCode == RC_SIGN_IN) 
		{
			// Reads the Google account from the returned intent. If sign-in failed, getResult
			// throws, and the catch below closes the HUD and shows a toast.
			Task<GoogleSignInAccount> task 	= GoogleSignIn.getSignedInAccountFromIntent(data);
			try 
			{
				handleSignInResult(task);
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
				mProgressHUD.dismiss();
				Toast.makeText(mMainActivity.getApplicationContext(), "Error while singing in...", Toast.LENGTH_LONG).show();
			}
		} 
		else 
			callbackmanager.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Copies the Google account into the str_ fields and builds the same kind of pair list the
	 * Facebook path builds. It adds user_type and accept_terms_and_conditions, with type "1". A
	 * null task or account only shows a toast.
	 */
	private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
		if(completedTask!=null)
		{
			GoogleSignInAccount acct =  completedTask.getResult();

			if(acct!=null)
			{
				str_id 						= acct.getId();
				str_email 					= acct.getEmail();
				// Splits the display name the same way as the Facebook path: the first word, then
				// the second, and a single word stays whole.
				if(acct.getDisplayName()!=null && !acct.getDisplayName().equalsIgnoreCase(""))
				{
					String name = acct.getDisplayName();
					if (name != null && !name.equalsIgnoreCase("")) 
					{
						String Str_name[] = name.split(" ");
						str_firstname = Str_name[0];
						if (Str_name.length > 1) 
						{
							str_lastname = Str_name[1];
						} 
						else
						{
							str_firstname = name;
							str_lastname = "";
						}
					}
				}
				// Google does not return a password
				str_password = "";
				str_gender 	= "M";
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("app", "salonclientdata"));
				nameValuePairs.add(new BasicNameValuePair("email", str_email));
				nameValuePairs.add(new BasicNameValuePair("pass", ""));
				nameValuePairs.add(new BasicNameValuePair("fname", str_firstname));
				nameValuePairs.add(new BasicNameValuePair("lname", str_lastname));
				nameValuePairs.add(new BasicNameValuePair("trial", TagValues.trail));
				if(prefs.getPlanIndex().equalsIgnoreCase(""))
					nameValuePairs.add(new BasicNameValuePair("package_id", "1"));
				else
					nameValuePairs.add(new BasicNameValuePair("package_id", prefs.getPlanIndex()));
				print("googleplus_id = "+str_id);
				nameValuePairs.add(new BasicNameValuePair("type", "1"));
				nameValuePairs.add(new BasicNameValuePair("id", str_id));
				nameValuePairs.add(new BasicNameValuePair("user_type", "1"));
				
				nameValuePairs.add(new BasicNameValuePair("use_my_phone", "0"));
				nameValuePairs.add(new BasicNameValuePair("use_my_email", "0"));
				nameValuePairs.add(new BasicNameValuePair("accept_terms_and_conditions", "0"));
				
				nameValuePairs.add(new BasicNameValuePair("phone_agreement_date", "0"));
				nameValuePairs.add(new BasicNameValuePair("email_agreement_date", "0"));
				
				nameValuePairs.add(new BasicNameValuePair("appVer", "21.2.8"));
				
				// call Common Login Sign Up Service
				callSignUpService(nameValuePairs, true);
			}
			else
			{
				Toast.makeText(mMainActivity.getApplicationContext(), "Error while singing in...", Toast.LENGTH_LONG).show();
			}
		}
		else
		{
			Toast.makeText(mMainActivity.getApplicationContext(), "Error while singing in...", Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Clears the activity's application data off the main thread. The pre and post steps only call
	 * super.
	 */
	public class clearAppData extends AsyncTask<Void , Void ,Void >
	{
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
		}
		@Override
		protected Void doInBackground(Void... params) 
		{
			// Runs on the background thread, so clearApplicationData must not touch views.
			mMainActivity.clearApplicationData();
			return null;
		}
		@Override
		protected void onPostExecute(Void result) 
		{
			super.onPostExecute(result);
		}
	}
	
	/**
	 * Writes to standard output, prefixed with TAG.
	 */
	public void print(String data)
	{
		System.out.println(TAG + data);
	}
	
	/**
	 * Truncates a date to whole seconds, expressed in milliseconds. For example, 1234567 becomes
	 * 1234 after division and 1234000 after multiplication.
	 */
	public long getTimeStamp(Date date)
	{
		return Long.parseLong(Long.toString(date.getTime() / 1000)) * 1000;
	}
    @Override
    public void onResume() 
    {
        super.onResume();
        // Dismisses any HUD still showing when the fragment resumes.
        if(mProgressHUD!=null)
        	mProgressHUD.dismiss();
    }
}
