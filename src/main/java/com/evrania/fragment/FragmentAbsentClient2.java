/*
 * Lists clients who have not been heard from within a configured number of days (30 by default) in
 * a list with pinned alphabetic section headers, and lets the user tap rows to select them and
 * then email or text the selected clients. onCreate opens the database, and onCreateView sets up
 * the header, the row tap handler and the send handler, then calls setListAdapter 300 ms later to
 * query, sort and bind the rows. The selection lives in selectedItems, keyed by list position,
 * with counter holding the number selected; the tap handler, setSendButtonVisibility and getView
 * all read them. The send handler uses the same index for mDataHolder rows and list positions,
 * which holds because contacts is built from the sorted rows in order.
 */
package com.evrania.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.evrania.MainActivity;
import com.evrania.R;
import com.evrania.com.salcon.view.CircularContactView;
import com.evrania.db.DataHolder;
import com.evrania.db.DatabaseconectionApiDemo;
import com.evrania.helper.PreferenceHelper;
import com.evrania.helper.TagValues;
import com.evrania.helper.async_task_thread_pool.AsyncTaskEx;
import com.evrania.helper.async_task_thread_pool.AsyncTaskThreadPool;
import com.evrania.utils.Util;
import com.evrania.vo.SynchData;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import lb.library.PinnedHeaderListView;
import lb.library.SearchablePinnedHeaderListViewAdapter;
import lb.library.StringArrayAlphabetIndexer;

public class FragmentAbsentClient2 extends Fragment{

	private LayoutInflater mInflater;
	private String TAG = "----- FragmentAbsentClient ";
	private PinnedHeaderListView mListView;
	private TextView mTextViewEmpty,mTextViewHeaderText;
	private DatabaseconectionApiDemo mDatabaseconectionApi;
	private DataHolder mDataHolder;
	private ContactBaseAdapter mAdapter;
	MainActivity mMainActivity;
	TextView mTextViewBdaySend;
	PreferenceHelper prefs;
	ArrayList<SynchData.clientsData> contacts;
	/**
	 * Position-keyed selection flags; a fresh array is made only in setListAdapter when the query
	 * returns rows, and an unset position reads as false.
	 */
	SparseBooleanArray selectedItems,selectedItemsCount;
	/**
	 * Comma-joined phone numbers and email addresses of the selected clients, rebuilt on every
	 * send tap; each keeps a trailing comma until a dialog choice strips it.
	 */
	String strContacts = "";
	String strEmailIds = "";
	/**
	 * counter is the number of currently selected rows and drives the title and the send button;
	 * totalSelectedCount is recounted on each send tap.
	 */
	int counter = 0,totalSelectedCount = 0;
	/**
	 * Set to false when the view is created and to true in onStop.
	 */
	boolean IsDestroy = false;
	/**
	 * These collect row indexes whose contact detail exists but whose use-my flag is not "1"; they
	 * are appended to on every send tap, the email list emptied first and the phone list after use.
	 */
	private ArrayList<String> mListIsUseMyEmail = new ArrayList<String>();
	private ArrayList<String> mListIsUseMyPhone = new ArrayList<String>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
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
	/**
	 * Holds the last-visit time in milliseconds of the row most recently mapped in setListAdapter,
	 * overwritten for each row.
	 */
	long lastVisitTime;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_absent_clients, container, false);
		mInflater = inflater;
		IsDestroy = false;
		// Runs before the view lookups because it touches only MainActivity's shared header views.
		hideOtherField();
		
		mListView = (PinnedHeaderListView) view.findViewById(android.R.id.list);
		mTextViewEmpty= (TextView) view.findViewById(R.id.empty_textview);
		mTextViewHeaderText = (TextView) view.findViewById(R.id.header_textview);
		mTextViewBdaySend = (TextView) view.findViewById(R.id.mImageViewBdaySend);
		
		int nAbsentDays = 30;
		
		// An empty preference keeps the default of 30; a non-numeric value makes parseInt throw.
		if (!prefs.getAbsentDays().equalsIgnoreCase("")) {
			nAbsentDays = Integer.parseInt(prefs.getAbsentDays());
		} 
		System.out.println("----prefs.getAbsentDays()----"+nAbsentDays);
		mTextViewHeaderText.setText("Haven't heard from these clients in over "+nAbsentDays+" days. "+"Greet them.");
		
		// Each tap flips the row's flag and moves counter by one, so tapping the same row twice
		// gives 1 and then 0, and the title goes back to plain "Absent Clients".
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				if (selectedItems.get(position)) {
					selectedItems.put(position, false);
					counter--;
				} else {
					selectedItems.put(position, true);
					counter++;
				}
				// Redraws rows so that getView shows or clears the check mark.
				mAdapter.notifyDataSetChanged();
				if (counter > 0) {
					mMainActivity.mTextViewTitle.setText("Absent Clients ("+counter+")");
				} else {
					mMainActivity.mTextViewTitle.setText("Absent Clients");
				}
				setSendButtonVisibility();
			}
		});
		
		// Sets an empty click listener, so tapping the shared more button does nothing on this
		// screen.
		mMainActivity.mImageViewMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		
		// Sorts each selected client into the email list, the phone list or the lists of rows
		// whose use-my flag is off, then offers Email or Text Message.
		mTextViewBdaySend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				final ArrayList<String> listMailIds = new ArrayList<String>();
				// Resets the email-side state so a second tap does not repeat recipients from the
				// first.
				strContacts = "";strEmailIds = "";totalSelectedCount=0;mListIsUseMyEmail.clear();
				boolean isAnyClientSelected = false;
				// Walks every row index; rows that were never tapped read as unselected.
				for (int i = 0; i < mDataHolder.getmRow().size(); i++) {
					if (selectedItems.get(i)) {
						isAnyClientSelected = true;
						totalSelectedCount++;
						// An email counts only when it is non-null, non-empty and passes
						// isEmailValid; a row whose email fails these checks adds to neither the
						// email list nor mListIsUseMyEmail.
						if (mDataHolder.getmRow().get(i).get(TagValues.KEY_EMAIL) != null && !mDataHolder.getmRow().get(i).get(TagValues.KEY_EMAIL).equalsIgnoreCase("") && mMainActivity.isEmailValid(mDataHolder.getmRow().get(i).get(TagValues.KEY_EMAIL))) {
							// The use-my-email flag must equal "1", ignoring case; a null value,
							// the text "null" or any other value records the row index instead.
							if (mDataHolder.getmRow().get(i).get(TagValues.KEY_USE_MY_EMAIL) != null && !mDataHolder.getmRow().get(i).get(TagValues.KEY_USE_MY_EMAIL).equalsIgnoreCase("null") && mDataHolder.getmRow().get(i).get(TagValues.KEY_USE_MY_EMAIL).equalsIgnoreCase("1") ) {
								listMailIds.add(mDataHolder.getmRow().get(i).get(TagValues.KEY_EMAIL));
								strEmailIds = strEmailIds + mDataHolder.getmRow().get(i).get(TagValues.KEY_EMAIL) + ",";
							} else {
								mListIsUseMyEmail.add(String.valueOf(i));
							}
						}
						// The cellphone is preferred, and the home phone is used only when the
						// cellphone is null or empty; a row with cellphone "" and home phone "555"
						// and its phone flag at "1" adds "555," to strContacts.
						if (mDataHolder.getmRow().get(i).get(TagValues.KEY_CELLPHONE) != null && !mDataHolder.getmRow().get(i).get(TagValues.KEY_CELLPHONE).equalsIgnoreCase("")) {
							if (mDataHolder.getmRow().get(i).get(TagValues.KEY_USE_MY_PHONE) != null && !mDataHolder.getmRow().get(i).get(TagValues.KEY_USE_MY_PHONE).equalsIgnoreCase("null") && mDataHolder.getmRow().get(i).get(TagValues.KEY_USE_MY_PHONE).equalsIgnoreCase("1")) {
								strContacts = strContacts + mDataHolder.getmRow().get(i).get(TagValues.KEY_CELLPHONE) + ",";
							} else {
								mListIsUseMyPhone.add(String.valueOf(i));
							}
						} else if (mDataHolder.getmRow().get(i).get(TagValues.KEY_HOMEPHONE) != null && !mDataHolder.getmRow().get(i).get(TagValues.KEY_HOMEPHONE).equalsIgnoreCase("")) {
							if (mDataHolder.getmRow().get(i).get(TagValues.KEY_USE_MY_PHONE) != null && !mDataHolder.getmRow().get(i).get(TagValues.KEY_USE_MY_PHONE).equalsIgnoreCase("null") && mDataHolder.getmRow().get(i).get(TagValues.KEY_USE_MY_PHONE).equalsIgnoreCase("1")) {
								strContacts = strContacts + mDataHolder.getmRow().get(i).get(TagValues.KEY_HOMEPHONE) + ",";
							} else {
								mListIsUseMyPhone.add(String.valueOf(i));
							}
						}
					}
				}
				
				// The listener below matches on these exact labels, so a label change must be made
				// in both places.
				final CharSequence[] items = {
						"Email", "Text Message","Cancel"
				};
				AlertDialog.Builder builder = new AlertDialog.Builder(mMainActivity,R.style.AppCompatAlertDialogStyle);
				builder.setTitle("Marketing");
				builder.setItems(items, new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int item) {
				        if (items[item].equals("Email")) {
				        	dialog.dismiss();
				        	if (!strEmailIds.equalsIgnoreCase("")) {
				        	    strEmailIds = strEmailIds.substring(0,strEmailIds.length() - 1);
				        	    boolean isPlanActiveOrTrail = false;
				                // A plan index that is non-empty and not "1" opens the in-app mail
				                // dialog; otherwise the platform share intent is used, with the
				                // addresses from listMailIds in BCC.
				                if (!prefs.getPlanIndex().equalsIgnoreCase("") && !prefs.getPlanIndex().equalsIgnoreCase("1")) {
				                    isPlanActiveOrTrail = true;
				                }
				        	    if (isPlanActiveOrTrail) {
				        	    	FragmentDailogMailSend dailog = new FragmentDailogMailSend();
				        	    	dailog.init(mMainActivity,null);
				        	    	Bundle bdl = new Bundle();
				        	    	bdl.putString("mail_ids", strEmailIds);
				        	    	dailog.setArguments(bdl);
				        	    	if (!dailog.isVisible()) {
				        	    		dailog.show(mMainActivity.getSupportFragmentManager(), "Mail");	
				        	    	}	
				        	    } else {
				        	    	Intent i = new Intent(Intent.ACTION_SEND);
				        	    	i.putExtra(Intent.EXTRA_EMAIL, new String[]{""});
				        	    	i.putExtra(Intent.EXTRA_CC, new String[]{""});
				        	    	i.putExtra(Intent.EXTRA_BCC, listMailIds.toArray(new String[listMailIds.size()]));                 
				        	    	i.putExtra(Intent.EXTRA_SUBJECT, "My subject");
				        	    	i.setType("text/plain");
				        	    	i.putExtra(Intent.EXTRA_TEXT, "My message body.");
				        	    	startActivity(i);
				        	    }
				            } else {
				            	// No usable address: if any selected row had a valid email with
				            	// its flag off, the message asks the user to enable use-my-email,
				            	// otherwise it says no email was found.
				            	if(mListIsUseMyEmail.size()>0){
				            		Util.openAlertDialog(mMainActivity, "", getResources().getString(R.string.enable_use_my_email), true);
				            	} else {
				            		Util.openAlertDialog(mMainActivity, "", getResources().getString(R.string.email_id_not_found), true);
				            	}
				            }
				        } else if (items[item].equals("Text Message")) {
				            dialog.dismiss();
				            if (!strContacts.equalsIgnoreCase("")) {
				            	print("contacts "+strContacts);
				            	// Strips the trailing comma, as for email, before the list is used
				            	// as an smsto address or passed as the numbers argument.
				            	strContacts = strContacts.substring(0,strContacts.length() - 1);
				            	
				            	// With no SMS count left, the platform messaging app is opened via
				            	// an smsto URI holding all the numbers; otherwise the in-app
				            	// message dialog sends them.
				            	if (prefs.getSmsRemainCount() == 0) {
				            		Uri uri = Uri.parse("smsto:"+strContacts);
					                Intent i = new Intent(Intent.ACTION_SENDTO, uri);
					                i.putExtra("sms_body", ""); 
					                startActivity(i);	
				            	} else {
				            		FragmentDailogMsgSend dailog = new FragmentDailogMsgSend();
					            	dailog.init(mMainActivity, null);
					            	Bundle bdl = new Bundle();
					            	bdl.putString("numbers", strContacts);
					            	dailog.setArguments(bdl);
					            	if (!dailog.isVisible()) {
					            		dailog.show(mMainActivity.getSupportFragmentManager(), "Messages");	
					            	}    
				            	}
				            } else {
				            	// Picks between asking the user to enable use-my-phone and saying
				            	// no contacts were found.
				            	if(mListIsUseMyPhone.size()>0){
				            		mListIsUseMyPhone.clear();
				            		Util.openAlertDialog(mMainActivity, "", getResources().getString(R.string.enable_use_my_phone), true);
				            	} else {
				            		mListIsUseMyPhone.clear();
				            		Util.openAlertDialog(mMainActivity, "", getResources().getString(R.string.contacts_not_found), true);
				            	}
				            }
				        } else if (items[item].equals("Cancel")) {
				            dialog.dismiss();
				        }
				    }
				});
				
				// The builder is built whether or not anything is selected, but it is shown only
				// when at least one row is selected.
				if (isAnyClientSelected) {
					builder.show();	
				} else {
					Toast.makeText(mMainActivity, "Please select at least one client", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		// Builds the list 300 ms later on the thread that created the view; isAdded skips the
		// build if the fragment has been detached in the meantime.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!isAdded()) return;
				setListAdapter();
			}
		}, 300);
		return view;
	}
	
	/**
	 * Sets MainActivity's shared header for this screen: the title, with more, header and drawer
	 * shown and search, back, detail, calendar, birthday filter and save hidden.
	 */
	public void hideOtherField() {
		
		mMainActivity.mTextViewTitle.setText(R.string.absent_clients);
		mMainActivity.mRelativeLayoutSearch.setVisibility(View.GONE);
		mMainActivity.mImageViewMore.setVisibility(View.VISIBLE);
		mMainActivity.mImageViewBackMain.setVisibility(View.GONE);
		mMainActivity.mImageViewDetail.setVisibility(View.GONE);
		mMainActivity.mImageViewCalender.setVisibility(View.GONE);
		mMainActivity.mRelativeLayoutHeader.setVisibility(View.VISIBLE);
		mMainActivity.mImageViewDrawer.setVisibility(View.VISIBLE);
		mMainActivity.mImageViewBdayFilter.setVisibility(View.GONE);
		mMainActivity.mTextViewActionBarSave.setVisibility(View.GONE);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		IsDestroy = true;
		print(TAG+"onStop");
	}
	
	@Override
	public void onPause() {
		super.onPause();
		print(TAG+"onPause");
	}
	
	/**
	 * Animates the send button only when its visibility has to change, so repeated taps that keep
	 * counter above zero do not restart the animation.
	 */
	public void setSendButtonVisibility() {
		if (counter > 0) {
			if (mTextViewBdaySend.getVisibility() == View.GONE) {
				// Made visible when the animation starts, so the slide to translationY 0 can be
				// seen.
				mTextViewBdaySend.animate().translationYBy(120).translationY(0).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        mTextViewBdaySend.setVisibility(View.VISIBLE);
                    }
                });
			}
		} else {
			 if (mTextViewBdaySend.getVisibility() == View.VISIBLE) {
				 // Slides the button to translationY 120 pixels and sets it to GONE only at the
				 // end, so the slide stays visible.
				 mTextViewBdaySend.animate().translationYBy(0).translationY(120).setListener(new AnimatorListenerAdapter() {
	                    @Override
	                    public void onAnimationEnd(Animator animation) {
	                        super.onAnimationEnd(animation);
	                        mTextViewBdaySend.setVisibility(View.GONE);
	                    }
	                });	
			 }
		}
	}

	/**
	 * Runs the absent-client query, sorts the rows by first name, and maps them to clientsData for
	 * the adapter; it also replaces selectedItems and zeroes counter, so all selections are lost.
	 */
	public void setListAdapter() {
		
		// Uses the same default and preference as the header text in onCreateView.
		int nAbsentDays = 30;
		if (!prefs.getAbsentDays().equalsIgnoreCase("")) {
			nAbsentDays = Integer.parseInt(prefs.getAbsentDays());
		} 
		// For example, 30 days gives 2,592,000,000 ms.
		Long milisecond = TimeUnit.DAYS.toMillis(nAbsentDays);
		// Cutoff in milliseconds; notes and client timestamps store seconds
		Long cutoffTime = Calendar.getInstance().getTimeInMillis() - milisecond;
		
		// Clients whose latest note has a last-updated value are tested on it, clients without one
		// on their own timestamp, both against the cutoff divided by 1000.
		String strQuery = "SELECT c."+TagValues.KEY_THEKEY+",c."+TagValues.KEY_GUID+","
				+TagValues.KEY_ADDRESS+","
				+TagValues.KEY_ADDRESS2+","
				+TagValues.KEY_CELLPHONE+","
				+TagValues.KEY_HOMEPHONE+","
				+TagValues.KEY_CITY+","
				+TagValues.KEY_STATE+","
				+TagValues.KEY_EMAIL+","
				+TagValues.KEY_FIRST_NAME+","
				+TagValues.KEY_LAST_NAME+","
				+TagValues.KEY_WORKPHONE+","
				+TagValues.KEY_WORKEMAIL+",c."
				+TagValues.KEY_TIMESTAMP+",n."
				+TagValues.KEY_LAST_UPDATED+","
				+TagValues.KEY_B_DATE+","
				+TagValues.KEY_B_MONTH+","
				+TagValues.KEY_B_YEAR+","
				+TagValues.KEY_ZIP+","
				+TagValues.KEY_SEASONAL+","
				+TagValues.KEY_LOCAL_PROFILE_IMAGE+","
				+TagValues.KEY_PROFILE_IMAGE+","
				+TagValues.KEY_IS_PROFILE_PHOTO_SYNC+","
				+TagValues.KEY_USE_MY_EMAIL+","
				+TagValues.KEY_USE_MY_PHONE+" from "
				+TagValues.TABLE_CLIENTS+" c"
				+" LEFT JOIN (select *,MAX("+TagValues.KEY_LAST_UPDATED+") from "+TagValues.TABLE_NOTES+" n GROUP BY "+TagValues.KEY_CLIENT_ID+" ORDER BY n."+TagValues.KEY_LAST_UPDATED+" DESC)"
				+" n ON c."+TagValues.KEY_THEKEY+"=n."+TagValues.KEY_CLIENT_ID+""
				+" where c."+TagValues.KEY_KEY +" = '"+prefs.getKey()+"'"
				+" AND (case when n."+TagValues.KEY_LAST_UPDATED+" is not null and n."+TagValues.KEY_LAST_UPDATED+"!= ''"
				+" then n."+TagValues.KEY_LAST_UPDATED+" < "+Long.valueOf(cutoffTime/1000)+""
				+" else c."+TagValues.KEY_TIMESTAMP+" < "+Long.valueOf(cutoffTime/1000)+" end)"
				+" GROUP BY c."+TagValues.KEY_THEKEY +" ORDER BY c."+TagValues.KEY_TIMESTAMP+" and n."+TagValues.KEY_LAST_UPDATED+" DESC";			
		
		// Replaces mDataHolder, whose rows the send handler later reads by index.
		mDataHolder = mDatabaseconectionApi.read(strQuery);
		
		// Compares the uppercased first letters; a missing first name counts as a space, which
		// sorts before letters, and 'B' minus 'A' gives 1, so "bob" comes after "Alice".
		Collections.sort(mDataHolder.getmRow(), new Comparator<LinkedHashMap<String, String>>() {
			public int compare(LinkedHashMap<String, String> o1,
					LinkedHashMap<String, String> o2) {
				char ch1 = ' ';
				char ch2 = ' ';
				if (!TextUtils.isEmpty(o1.get(TagValues.KEY_FIRST_NAME))) {
					ch1 = o1.get(TagValues.KEY_FIRST_NAME).charAt(0);
				}
				if (!TextUtils.isEmpty(o2.get(TagValues.KEY_FIRST_NAME))) {
					ch2 = o2.get(TagValues.KEY_FIRST_NAME).charAt(0);
				}
				int i = Character.toUpperCase(ch1) - Character.toUpperCase(ch2);
				if (i == 0) {
					// Reached only when the first letters match; a null first name compares as
					// "null".
					return String.valueOf(o1.get(TagValues.KEY_FIRST_NAME)).compareTo(String.valueOf(o2.get(TagValues.KEY_FIRST_NAME)));
				} else {
					return i;
				}
			}
		});
		
		// Built in the sorted row order so that contacts index i and mDataHolder row i are the
		// same client.
		contacts = new ArrayList<SynchData.clientsData>();
		for (int i = 0; i < mDataHolder.getmRow().size(); i++) {
			SynchData.clientsData clientData = new SynchData.clientsData();
			clientData.setGuid(mDataHolder.getmRow().get(i).get(TagValues.KEY_GUID));
			clientData.setAddress(mDataHolder.getmRow().get(i).get(TagValues.KEY_ADDRESS));
			clientData.setAddress2(mDataHolder.getmRow().get(i).get(TagValues.KEY_ADDRESS2));
			clientData.setCellphone(mDataHolder.getmRow().get(i).get(TagValues.KEY_CELLPHONE));
			clientData.setHomephone(mDataHolder.getmRow().get(i).get(TagValues.KEY_HOMEPHONE));
			clientData.setCity(mDataHolder.getmRow().get(i).get(TagValues.KEY_CITY));
			clientData.setState(mDataHolder.getmRow().get(i).get(TagValues.KEY_STATE));
			clientData.setEmail(mDataHolder.getmRow().get(i).get(TagValues.KEY_EMAIL));
			clientData.setFirstname(mDataHolder.getmRow().get(i).get(TagValues.KEY_FIRST_NAME));
			clientData.setLastname(mDataHolder.getmRow().get(i).get(TagValues.KEY_LAST_NAME));
			clientData.setWorkphone(mDataHolder.getmRow().get(i).get(TagValues.KEY_WORKPHONE));
			clientData.setWorkemail(mDataHolder.getmRow().get(i).get(TagValues.KEY_WORKEMAIL));
			clientData.setTimestamp(mDataHolder.getmRow().get(i).get(TagValues.KEY_TIMESTAMP));
			clientData.setThekey(mDataHolder.getmRow().get(i).get(TagValues.KEY_THEKEY));
			clientData.setBirthday(mDataHolder.getmRow().get(i).get(TagValues.KEY_B_TIMESTAMP));
			clientData.setBirthdayday(mDataHolder.getmRow().get(i).get(TagValues.KEY_B_DATE));
			clientData.setBirthdaymonth(mDataHolder.getmRow().get(i).get(TagValues.KEY_B_MONTH));
			clientData.setBirthdayyear(mDataHolder.getmRow().get(i).get(TagValues.KEY_B_YEAR));
			clientData.setZip(mDataHolder.getmRow().get(i).get(TagValues.KEY_ZIP));
			clientData.setZipcode(mDataHolder.getmRow().get(i).get(TagValues.KEY_ZIP));
			// " - " is shown when a row has neither a note time nor a client timestamp.
			String strLastVisit = " - ";
			if (mDataHolder.getmRow().get(i).get(TagValues.KEY_LAST_UPDATED) != null && !mDataHolder.getmRow().get(i).get(TagValues.KEY_LAST_UPDATED).equalsIgnoreCase("")) {
				// A note time and a client timestamp are both in seconds and get multiplied by
				// 1000, so the stored timestamp is always in milliseconds.
				lastVisitTime = Long.parseLong(mDataHolder.getmRow().get(i).get(TagValues.KEY_LAST_UPDATED)) * 1000;
				strLastVisit = convertMilliSecToDate(lastVisitTime);
				clientData.setTimestamp(""+lastVisitTime);
			} else if (mDataHolder.getmRow().get(i).get(TagValues.KEY_TIMESTAMP) != null && !mDataHolder.getmRow().get(i).get(TagValues.KEY_TIMESTAMP).equalsIgnoreCase("")) {
				// The client timestamp is used only when the row has no note time, which matches
				// the SQL case expression.
				lastVisitTime = Long.parseLong(mDataHolder.getmRow().get(i).get(TagValues.KEY_TIMESTAMP)) * 1000;
				strLastVisit = convertMilliSecToDate(lastVisitTime);
				clientData.setTimestamp(""+lastVisitTime);
			}
			clientData.setDate(strLastVisit);
			
			contacts.add(clientData);
		}
		
		// The adapter and a fresh selection are set up only when there are rows; its constructor
		// reads contacts, so contacts must be filled first.
		if (mDataHolder != null && contacts.size() > 0) {
			mTextViewEmpty.setVisibility(View.GONE);
			selectedItems = new SparseBooleanArray();
			counter = 0;
			mAdapter = new ContactBaseAdapter();
			mListView.setAdapter(mAdapter);
			mListView.setFastScrollAlwaysVisible(true);
			mAdapter.notifyDataSetChanged();
			
			final int sectionHeaderColor = getResources().getColor(getResIdFromAttribute(mMainActivity, android.R.attr.colorBackground));
			mAdapter.setPinnedHeaderTextColor(getResources().getColor(R.color.white));

			// Without the pinned header view and the adapter as the scroll listener, the list has
			// no floating section header to update on scroll.
			mListView.setPinnedHeaderView(mInflater.inflate(R.layout.pinned_header_listview_side_header, mListView, false));
			mListView.setOnScrollListener(mAdapter);
		} else {
			// With no rows, the adapter is detached and the empty text is shown instead of the
			// list.
			mListView.setAdapter(null);
			mTextViewEmpty.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Resolves a theme attribute to the resource id it points at, and returns 0 straight away for
	 * attribute 0.
	 */
	public static int getResIdFromAttribute(final Activity activity, final int attr) {
		if (attr == 0)
			return 0;
		final TypedValue typedvalueattr = new TypedValue();
		activity.getTheme().resolveAttribute(attr, typedvalueattr, true);
		return typedvalueattr.resourceId;
	}
	
	// Formats epoch milliseconds as MM/dd/yy
 	public String convertMilliSecToDate(long longTime){
		String strDate = "";
		// The formatter is made on each call and uses the device's default locale and time zone.
		Date date=new Date(longTime);
		SimpleDateFormat timeFormat=new SimpleDateFormat("MM/dd/yy");
		strDate= timeFormat.format(date);
		return strDate;
	}
	
 	/**
 	 * Serves contacts to the pinned-header list; the section indexer is built once in the
 	 * constructor from the first names, so it reflects contacts as it was when the adapter was
 	 * created.
 	 */
 	class ContactBaseAdapter extends SearchablePinnedHeaderListViewAdapter<SynchData.clientsData> {

		private final int[] PHOTO_TEXT_BACKGROUND_COLORS;
		final int CONTACT_PHOTO_IMAGE_SIZE;
		/**
		 * A thread pool created for each adapter instance.
		 */
		private final AsyncTaskThreadPool mAsyncTaskThreadPool = new AsyncTaskThreadPool(1, 2, 10);
		public ContactBaseAdapter() {
			setData();
			PHOTO_TEXT_BACKGROUND_COLORS = getResources().getIntArray(R.array.contacts_text_background_colors);
			CONTACT_PHOTO_IMAGE_SIZE = getResources().getDimensionPixelSize(R.dimen.list_item__contact_imageview_size);
		}

		@Override
		public CharSequence getSectionTitle(int sectionIndex) {
			return ((StringArrayAlphabetIndexer.AlphaBetSection) getSections()[sectionIndex]).getName();
		}
		
		public void setData() {
			// The names follow contacts order, so section positions line up with adapter
			// positions.
			final String[] mContactsName = generateContactNames();
			setSectionIndexer(new StringArrayAlphabetIndexer(mContactsName, true));
		}
		
		private String[] generateContactNames() {
			final ArrayList<String> result = new ArrayList<String>();
			// A null contacts list gives an empty array; null first names are passed through as
			// they are.
			if (contacts != null) {
				for (SynchData.clientsData contact : contacts) {
					result.add(contact.getFirstname());
				}
			}
			return result.toArray(new String[result.size()]);
		}
			
		@Override
		public View getView(final int position, View convertView, final ViewGroup parent) {

			// Recycled rows reuse the holder stored in the view's tag, so the view lookups run
			// only once per inflated row.
			final ViewHolder holder;
			View view = convertView;
			if (view == null) {
				holder = new ViewHolder();
				view = mInflater.inflate(R.layout.row_absent_client, parent, false);
				holder.friendProfileCircularContactView = (CircularContactView) view.findViewById(R.id.listview_item__friendPhotoImageView);
				holder.friendProfileCircularContactView.getTextView().setTextColor(Color.WHITE);
				holder.friendName = (TextView) view.findViewById(R.id.listview_item__friendNameTextView);
				holder.friendLastVisit = (TextView) view.findViewById(R.id.raw_clients_lastvisit);
				holder.headerView = (TextView) view.findViewById(R.id.header_text);
				holder.mImageViewOk = (ImageView) view.findViewById(R.id.row_bday_ok);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			
			final SynchData.clientsData friend = getItem(position);
			String strName = friend.getFirstname() + " " + friend.getLastname();
			if (strName.trim().equalsIgnoreCase("")) {
				holder.friendName.setText(getResources().getString(R.string.Unknown));
			} else {
				holder.friendName.setText(strName);
			}
			
			holder.friendLastVisit.setText("Last visit : " + friend.getDate());
			
			// Cancels a photo task still pending on a recycled row so that it cannot show another
			// client's photo.
			if (holder.updateTask != null && !holder.updateTask.isCancelled()) {
				holder.updateTask.cancel(true);
			}

			// The colour cycles by position, so with 5 colours position 7 uses colour 2.
			final int backgroundColorToUse = PHOTO_TEXT_BACKGROUND_COLORS[position % PHOTO_TEXT_BACKGROUND_COLORS.length];
			
			if (TextUtils.isEmpty(strName)) {
				holder.friendProfileCircularContactView.setImageResource(R.drawable.person1, backgroundColorToUse);
			} else {
				final String displayName;
				if (!TextUtils.isEmpty(strName)) {
					// The initial is the first character of the joined "first last" name,
					// uppercased in the default locale.
					displayName = strName.substring(0, 1).toUpperCase(Locale.getDefault());
				} else {
					displayName = "";
				}
				holder.friendProfileCircularContactView.setTextAndBackgroundColor(displayName, backgroundColorToUse);
			}

			bindSectionHeader(holder.headerView, null, position);
			
			// Reads the check mark from the shared selection by position; image resource 0 clears
			// it.
			if (selectedItems.get(position)) {
				holder.mImageViewOk.setImageResource(R.drawable.correct);
			} else {
				holder.mImageViewOk.setImageResource(0);
			}
			return view;
		}

		@Override
		public boolean doFilter(SynchData.clientsData item, CharSequence constraint) {
			// An empty constraint matches every client; otherwise the match is a case-insensitive
			// substring of the first name, so "li" matches "Alice" and a blank first name never
			// matches.
			if (TextUtils.isEmpty(constraint)) {
				return true;
			}
			final String title = item.getFirstname();
			if (!TextUtils.isEmpty(title)) {
				if (title.toLowerCase(Locale.getDefault()).contains(constraint.toString().toLowerCase(Locale.getDefault()))) {
					return true;
				}
			}
			return false;
		}

		@Override
		public ArrayList<SynchData.clientsData> getOriginalList() {
			return contacts;
		}
	}

	/**
	 * Caches one row's views and the slot for that row's photo task; the private constructor
	 * leaves creation to the enclosing fragment.
	 */
	static class ViewHolder {
		public CircularContactView friendProfileCircularContactView;
		public ImageView mImageViewOk;
		TextView friendName,friendLastVisit,headerView;
		public AsyncTaskEx<Void, Void, Bitmap> updateTask;

		private ViewHolder() {
		}
	}
	
	/**
	 * Prefixes TAG and hands the text to MainActivity's print.
	 */
	public void print(String msg) {
		mMainActivity.print(TAG+msg);
	}
}
