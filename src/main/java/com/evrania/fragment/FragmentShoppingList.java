/*
 * Shows the current user's shopping items (table rows whose key column equals the key from
 * PreferenceHelper) in an indexed pinned-header list. It lets the user add or edit an item in a
 * bottom sheet, and in a selection mode share or delete the checked items. onCreate opens the
 * database, and onCreateView wires the listeners and then, after 300 ms, calls setListAdapter,
 * which reloads mDataHolder and builds a new adapter. Selection lives in selectedItems (keyed by
 * list position) and counter, which the row tap, checkbox, cancel, share and delete handlers all
 * share. setSendButtonVisibility turns counter into the bottom bar, the add button and the title.
 */
package com.evrania.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.evrania.MainActivity;
import com.evrania.R;
import com.evrania.db.DataHolder;
import com.evrania.db.DatabaseconectionApiDemo;
import com.evrania.helper.CustomeDialog;
import com.evrania.helper.PreferenceHelper;
import com.evrania.helper.TagValues;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;

import lb.library.IndexedPinnedHeaderListViewAdapter;
import lb.library.PinnedHeaderListView;
import lb.library.StringArrayAlphabetIndexer;

public class FragmentShoppingList extends Fragment {

    /**
     * Database helper that is created and opened in onCreate; every read and write in this
     * fragment goes through it.
     */
    private DatabaseconectionApiDemo mDatabaseconectionApi;
    /**
     * Rows of the list, each a map from column name to string value. setListAdapter replaces it,
     * and list positions index straight into getmRow().
     */
    private DataHolder mDataHolder;
    /**
     * Hosting activity, whose shared title-bar views (title, cancel text and header icons) this
     * fragment shows, hides and retitles.
     */
    private MainActivity mMainActivity;
    /**
     * Inflater kept from onCreateView so that setListAdapter and the adapter can inflate the
     * pinned header and the rows later.
     */
    private LayoutInflater mInflater;

    private PinnedHeaderListView mListView;
    private ContactBaseAdapter mAdapter;
    private TextView mTextViewEmpty;
    PreferenceHelper prefs;
    TextView mTextViewBdaySend, mTextViewDelete;

    /**
     * Checked flag per list position. setListAdapter recreates it, so every reload drops the
     * previous selection.
     */
    SparseBooleanArray selectedItems;
    /**
     * Number of checked rows, moved up and down by the tap and checkbox handlers; any value above
     * 0 shows the bottom action bar.
     */
    int counter = 0;

    TextView mTextViewShopingTitle;
    EditText mEditTextName, mEditTextDescription;
    ImageView mImageViewBackAddnote, mImageViewAddNewNotes, mImageViewAddNew;
    BottomSheetDialog mBottomSheetDialogAddNote;
    LinearLayout mLayoutBottom;
    /**
     * Set on save from whether strId is empty, and chooses update over insert.
     */
    private boolean isUpdateItem = false;
    /**
     * True while selection mode is on. Rows then show checkboxes and a tap toggles selection
     * instead of opening the editor.
     */
    boolean isCheckboxShow = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMainActivity = ((MainActivity) getActivity());
        prefs = new PreferenceHelper(mMainActivity);
        mDataHolder = new DataHolder();
        mDatabaseconectionApi = new DatabaseconectionApiDemo(mMainActivity);
        // An IOException from either call is only printed, and the fragment goes on with the
        // helper as it stands.
        try {
            mDatabaseconectionApi.createDataBase();
            mDatabaseconectionApi.openDataBase();
        } catch (IOException e) {
            e.printStackTrace();
        }


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment returns the view and the framework attaches
        // it.
        View view = inflater.inflate(R.layout.fragment_shoping_list,
                container, false);
        mInflater = inflater;
        // Set up the title bar for this screen
        hideOtherField();

        mListView = (PinnedHeaderListView) view
                .findViewById(R.id.fragment_seasonal_client_listview);
        mTextViewEmpty = (TextView) view.findViewById(R.id.empty_textview);
        mTextViewBdaySend = (TextView) view.findViewById(R.id.fragment_shopping_list_send);
        mTextViewDelete = (TextView) view.findViewById(R.id.fragment_shopping_list_delete);
        mLayoutBottom = (LinearLayout) view.findViewById(R.id.fragment_shopping_list_rl_bottom);
        mImageViewAddNew = (ImageView) view.findViewById(R.id.add_new_shoping_img);
        mImageViewAddNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null item opens the sheet in create mode with empty fields.
                showBottomSheetDetail(null);
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // In selection mode a tap flips the row's flag and moves counter to match; for
                // example, tapping row 2 twice sets it true (counter 1) and then false (counter
                // 0). Outside selection mode the row's map goes to the editor to be prefilled.
                if (isCheckboxShow) {
                    if (selectedItems.get(i)) {
                        selectedItems.put(i, false);
                        counter--;
                    } else {
                        selectedItems.put(i, true);
                        counter++;
                    }
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }

                    setSendButtonVisibility();
                } else {
                    showBottomSheetDetail(mDataHolder.getmRow().get(i));
                }
            }
        });

        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {

                // A long press enters selection mode with an empty selection and shows the cancel
                // text; refreshing the adapter makes getView reveal every row checkbox.
                mMainActivity.mTextViewCancel.setVisibility(View.VISIBLE);
                selectedItems.clear();
                selectedItems = new SparseBooleanArray();
                counter = 0;
                isCheckboxShow = true;
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }

                return true;
            }
        });

        // Cancel leaves selection mode and clears the selection; with counter back at 0,
        // setSendButtonVisibility hides the bottom bar and restores the title.
        mMainActivity.mTextViewCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mMainActivity.mTextViewCancel.setVisibility(View.GONE);
                selectedItems.clear();
                selectedItems = new SparseBooleanArray();
                counter = 0;
                isCheckboxShow = false;
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }

                setSendButtonVisibility();
            }
        });


        mTextViewBdaySend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // strFinal is a field so that the dialog listener below can still read the text
                // after this click handler returns.
                strFinal = new StringBuilder();

                boolean isatLeasetOne = false;
                int count_final = 0;
                // Each selected row takes the next number, but only rows with a non-empty
                // description add a line. With rows 0 and 2 selected and descriptions "milk" and
                // "eggs", the text is "1 --> milk \n 2 --> eggs \n ". A selected row without a
                // description still uses up a number.
                for (int i = 0; i < mDataHolder.getmRow().size(); i++) {
                    if (selectedItems.get(i)) {
                        isatLeasetOne = true;
                        count_final++;

                        if (mDataHolder.getmRow().get(i).get(TagValues.KEY_DESCRIPTION) != null
                                && !mDataHolder.getmRow().get(i).get(TagValues.KEY_DESCRIPTION).equalsIgnoreCase("")) {
                            strFinal = strFinal.append(count_final + " --> " +
                                    mDataHolder.getmRow().get(i).get(TagValues.KEY_DESCRIPTION) + " \n ");

                        }

                    }
                }

                // The listener below matches the chosen entry by its label text, so a label
                // renamed here must also be renamed there.
                final CharSequence[] items = {"Email", "Text Message", "Cancel"};

                AlertDialog.Builder builder = new AlertDialog.Builder(mMainActivity, R.style.AppCompatAlertDialogStyle);
                builder.setTitle("Share Shopping List");
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        if (items[item].equals("Email")) {
                            dialog.dismiss();
                            // ACTION_SEND with type text/plain lets the user pick any app that
                            // takes shared text; the list travels in EXTRA_TEXT.
                            Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{""});
                            emailIntent.putExtra(android.content.Intent.EXTRA_CC, new String[]{""});
                            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "My shopping list");
                            emailIntent.setType("text/plain");
                            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, strFinal.toString());
                            startActivity(emailIntent);
                        } else if (items[item].equals("Text Message")) {
                            dialog.dismiss();
                            // ACTION_SENDTO with an "smsto:" URI targets messaging apps, and
                            // "sms_body" prefills the message with the list.
                            Uri uri = Uri.parse("smsto:");
                            Intent smsIntent = new Intent(Intent.ACTION_SENDTO, uri);
                            smsIntent.putExtra("sms_body", strFinal.toString());
                            startActivity(smsIntent);
                        } else if (items[item].equals("Cancel")) {
                            dialog.dismiss();
                        }
                    }
                });

                // The share dialog opens only when at least one row is selected, even if none of
                // the selected rows has a description.
                if (isatLeasetOne) {
                    builder.show();
                } else {
                    Toast.makeText(mMainActivity, "There is not shopping list available", Toast.LENGTH_SHORT).show();
                }

            }
        });

        mTextViewDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ids are gathered before the dialog opens, so the confirm handler deletes the
                // selection as it stood at tap time; rows with a null or empty id are left out.
                final ArrayList<String> IdList = new ArrayList<String>();

                boolean isatLeasetOne = false;
                for (int i = 0; i < mDataHolder.getmRow().size(); i++) {
                    if (selectedItems.get(i)) {
                        isatLeasetOne = true;
                        if (mDataHolder.getmRow().get(i).get(TagValues.KEY_ID) != null
                                && !mDataHolder.getmRow().get(i).get(TagValues.KEY_ID).equalsIgnoreCase("")) {
                            IdList.add(mDataHolder.getmRow().get(i).get(TagValues.KEY_ID));
                        }
                    }
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(mMainActivity, R.style.AppCompatAlertDialogStyle);
                builder.setTitle("Delete");
                builder.setCancelable(false);
                builder.setMessage(getResources().getString(R.string.delete_shopping));
                builder.setPositiveButton("yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Builds a quoted SQL IN list; ids 4 and 9 give ('4','9').
                        StringBuilder stringBuilder = new StringBuilder();
                        stringBuilder.append("(");
                        for (int i = 0; i < IdList.size(); i++) {
                            String id = IdList.get(i).toString();
                            if (i == 0) {
                                stringBuilder.append("'" + id + "'");
                            } else {
                                stringBuilder.append(",'" + id + "'");
                            }
                        }

                        stringBuilder.append(")");

                        if (!stringBuilder.toString().equalsIgnoreCase("")) {
                            mDatabaseconectionApi.ReadUsingRawQery("DELETE from " + TagValues.TABLE_SHOPING_LIST + " where " + TagValues.KEY_ID + " IN " + stringBuilder.toString());
                        }

                        Toast.makeText(mMainActivity, "Shopping item delete successfully", Toast.LENGTH_SHORT).show();
                        // Reloading rebuilds the list from the table and resets selectedItems and
                        // counter, which also hides the bottom bar.
                        setListAdapter();


                    }
                });
                builder.setNegativeButton("no", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                if (isatLeasetOne) {

                    builder.show();
                } else {
                    Toast.makeText(mMainActivity, getResources().getString(R.string.select_at_least_one_item), Toast.LENGTH_SHORT).show();
                }


            }
        });
        // Handler() binds to the looper of the thread running onCreateView, so setListAdapter runs
        // on that thread about 300 ms later.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {

                setListAdapter();

            }
        }, 300);


        return view;
    }

    /**
     * Share text built by the send button and read by its dialog listener.
     */
    StringBuilder strFinal;
    /**
     * Id of the row being edited, or empty for a new item; the save handler reads it to choose
     * between update and insert.
     */
    String strId = "";

    /**
     * Opens the add/edit bottom sheet. With a null item it creates a new entry; otherwise it
     * prefills the fields from the row map and keeps its id in strId. While a sheet is already
     * showing it returns at once, so repeated taps don't stack sheets.
     */
    public void showBottomSheetDetail(final LinkedHashMap<String, String> item) {

        if (mBottomSheetDialogAddNote != null
                && mBottomSheetDialogAddNote.isShowing()) {
            return;
        } else {
            strId = "";
            mBottomSheetDialogAddNote = new BottomSheetDialog(mMainActivity);
            View sheetView = LayoutInflater.from(mMainActivity).inflate(R.layout.fragment_add_shoping_list, null);
            mBottomSheetDialogAddNote.setContentView(sheetView);
            // When shown, the sheet's container (the Material library's design_bottom_sheet) is
            // forced to the expanded state so the whole form is visible at once.
            mBottomSheetDialogAddNote.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    BottomSheetDialog dialog1 = (BottomSheetDialog) dialog;

                    FrameLayout bottomSheet = (FrameLayout) dialog1.findViewById(R.id.design_bottom_sheet);
                    BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
                    behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
            });
            mBottomSheetDialogAddNote.show();
            mImageViewBackAddnote = (ImageView) mBottomSheetDialogAddNote.findViewById(R.id.add_shoping_list_img_back);
            mImageViewAddNewNotes = (ImageView) mBottomSheetDialogAddNote.findViewById(R.id.add_shoping_list_save_img);
            mTextViewShopingTitle = (TextView) mBottomSheetDialogAddNote.findViewById(R.id.add_shoping_list_txt_title);
            mEditTextName = (EditText) mBottomSheetDialogAddNote.findViewById(R.id.add_shopping_edt_name);
            mEditTextDescription = (EditText) mBottomSheetDialogAddNote.findViewById(R.id.add_shopping_edt_description);

            if (item != null) {
                mTextViewShopingTitle.setText("Update Shoping Item");
                strId = item.get(TagValues.KEY_ID);
                // The description is prefilled only when the name is non-null; append puts the
                // text into fields that a new layout leaves empty.
                if (item.get(TagValues.KEY_NAME) != null) {
                    mEditTextName.append(item.get(TagValues.KEY_NAME));
                    if (!TextUtils.isEmpty(item.get(TagValues.KEY_DESCRIPTION))) {
                        String strShoping = item.get(TagValues.KEY_DESCRIPTION);
                        mEditTextDescription.append(strShoping);
                    }
                }


            } else {
                mTextViewShopingTitle.setText("Create New Shoping Item");
                strId = "";
            }

            mImageViewBackAddnote.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mBottomSheetDialogAddNote.dismiss();
                }
            });
            mImageViewAddNewNotes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Both fields are required. The name is checked first, so only one message
                    // shows per tap.
                    if (mEditTextName.getText().toString().equalsIgnoreCase("")) {
                        CustomeDialog.dispDialog(mMainActivity, "Please enter name");
                    } else if (mEditTextDescription.getText().toString().equalsIgnoreCase("")) {
                        CustomeDialog.dispDialog(mMainActivity, "Please enter description");
                    } else {
                        if (strId.equalsIgnoreCase("")) {
                            isUpdateItem = false;
                        } else {
                            isUpdateItem = true;
                        }

                        String msg = "";
                        if (isUpdateItem) {
                            // Rewrites the same seven columns an insert writes: date and other are
                            // cleared, the sync and selected flags become "false", and key is
                            // reset to the current key so the row stays in the filtered list.
                            mDatabaseconectionApi.Update(TagValues.TABLE_SHOPING_LIST, new String[]{
                                            TagValues.KEY_NAME,
                                            TagValues.KEY_DESCRIPTION,
                                            TagValues.KEY_DATE,
                                            TagValues.KEY_IS_SYNCH,
                                            TagValues.KEY_IS_SELECTED,
                                            TagValues.KEY_OTHER,
                                            TagValues.KEY_KEY
                                    },
                                    new String[]{mEditTextName.getText().toString(),
                                            mEditTextDescription.getText().toString(),
                                            "",
                                            "false",
                                            "false",
                                            "",
                                            prefs.getKey()
                                    }, TagValues.KEY_ID + "=?", new String[]{strId});

                            msg = "Shopping Item Updated Successfully";
                        } else {
                            // The new row is tagged with prefs.getKey(), the value setListAdapter
                            // filters on, so it appears in the reloaded list.
                            mDatabaseconectionApi.insertwithreturnid(TagValues.TABLE_SHOPING_LIST, new
                                            String[]{TagValues.KEY_NAME,
                                            TagValues.KEY_DESCRIPTION,
                                            TagValues.KEY_DATE,
                                            TagValues.KEY_IS_SYNCH,
                                            TagValues.KEY_IS_SELECTED,
                                            TagValues.KEY_OTHER,
                                            TagValues.KEY_KEY
                                    },
                                    new String[]{mEditTextName.getText().toString(),
                                            mEditTextDescription.getText().toString(),
                                            "",
                                            "false",
                                            "false",
                                            "",
                                            prefs.getKey()

                                    });

                            msg = "Shopping Item  Added Successfully";
                        }
                        // The sheet is dismissed before the reload so the refreshed list is
                        // visible when the toast shows.
                        if (mBottomSheetDialogAddNote != null) {
                            mBottomSheetDialogAddNote.dismiss();
                        }
                        Toast.makeText(mMainActivity, "" + msg, Toast.LENGTH_SHORT).show();
                        setListAdapter();
                    }

                }
            });

        }

    }

    /*
     * Setting up fields on the title bar to handle this screen actions
     */
    public void hideOtherField() {

        // Only the header and this title stay visible; search, back, detail, calendar, filter,
        // save and more are hidden.
        mMainActivity.mTextViewTitle.setText(R.string.shopping_list);
        mMainActivity.mRelativeLayoutSearch.setVisibility(View.GONE);
        mMainActivity.mImageViewBackMain.setVisibility(View.GONE);
        mMainActivity.mImageViewDetail.setVisibility(View.GONE);
        mMainActivity.mImageViewCalender.setVisibility(View.GONE);
        mMainActivity.mImageViewBdayFilter.setVisibility(View.GONE);
        mMainActivity.mRelativeLayoutHeader.setVisibility(View.VISIBLE);
        mMainActivity.mTextViewActionBarSave.setVisibility(View.GONE);
        mMainActivity.mImageViewMore.setVisibility(View.GONE);

    }

    /**
     * Brings the screen in line with counter: above 0 it slides in the bottom bar, hides the add
     * button and shows the count in the title, for example "Shoping List (3)"; at 0 it does the
     * reverse.
     */
    public void setSendButtonVisibility() {
        if (counter > 0) {
            if (mLayoutBottom.getVisibility() == View.GONE) {
                // The bar starts 120 px lower and slides up to translationY 0; it becomes visible
                // at animation start so the slide can be seen.
                mLayoutBottom.animate().translationYBy(120f).translationY(0).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        mLayoutBottom.setVisibility(View.VISIBLE);
                    }
                });
            }
            // The visibility checks change a view only when it isn't already in the target state.
            if (mImageViewAddNew.getVisibility() == View.VISIBLE) {
                mImageViewAddNew.setVisibility(View.GONE);
            }

        } else {
            if (mLayoutBottom.getVisibility() == View.VISIBLE) {
                // Slides the bar down 120 px and sets it GONE only at animation end, so it
                // disappears after the slide rather than before.
                mLayoutBottom.animate().translationYBy(0).translationY(120f).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        mLayoutBottom.setVisibility(View.GONE);
                    }
                });
            }
            if (mImageViewAddNew.getVisibility() == View.GONE) {
                mImageViewAddNew.setVisibility(View.VISIBLE);
            }
        }
        if (counter > 0) {
            mMainActivity.mTextViewTitle.setText("Shoping List (" + counter + ")");
        } else {
            mMainActivity.mTextViewTitle.setText("Shoping List ");
        }
    }

    /**
     * Resets the selection, reloads the rows for the current key and binds a new adapter, or shows
     * the empty text when there are no rows. It ends with setSendButtonVisibility so the bottom
     * bar and title match the reset counter of 0.
     */
    public void setListAdapter() {
        counter = 0;
        selectedItems = new SparseBooleanArray();
        // Only rows whose key column equals the key from preferences are loaded.
        mDataHolder = mDatabaseconectionApi.read("SELECT * from " + TagValues.TABLE_SHOPING_LIST + " where " + TagValues.KEY_KEY + " = '" + prefs.getKey() + "'");

        if (mDataHolder != null && mDataHolder.getmRow().size() > 0) {
            mTextViewEmpty.setVisibility(View.GONE);
            // A new adapter is built on every reload; its getCount and getView read mDataHolder
            // directly.
            mAdapter = new ContactBaseAdapter();
            mListView.setAdapter(mAdapter);

            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }

            mAdapter.setPinnedHeaderTextColor(getResources().getColor(
                    R.color.white));

            // Set the pinned header listview side header programmatically
            mListView
                    .setPinnedHeaderView(mInflater.inflate(
                            R.layout.pinned_header_listview_side_header,
                            mListView, false));

            // Set OnScrollListener on ListView so as to execute callbacks for scrolling
            mListView.setOnScrollListener(mAdapter);
        } else {
            // With no rows, the list is emptied and selection mode ends, hiding the cancel text
            // too.
            mListView.setAdapter(null);
            mTextViewEmpty.setVisibility(View.VISIBLE);
            mMainActivity.mTextViewCancel.setVisibility(View.GONE);
            isCheckboxShow = false;
        }
        setSendButtonVisibility();
    }

    /**
     * Caches a row's views in the convertView tag so that recycled rows skip findViewById.
     */
    private static class ViewHolder {

        TextView itemName;

        CheckBox mCheckBoxContact;
    }

    /**
     * Adapter whose position i is row i of mDataHolder, with alphabet sections built from the item
     * names.
     */
    private class ContactBaseAdapter extends IndexedPinnedHeaderListViewAdapter {

        @Override
        public CharSequence getSectionTitle(int sectionIndex) {
            // The cast holds only when the section indexer is a StringArrayAlphabetIndexer, as
            // setData installs.
            return ((StringArrayAlphabetIndexer.AlphaBetSection) getSections()[sectionIndex]).getName();
        }

        public ContactBaseAdapter() {

        }

        @Override
        public Object getItem(int position) {
            // getItem returns the position itself; the handlers take the row from mDataHolder by
            // that index.
            return position;
        }

        @Override
        public int getCount() {

            return mDataHolder.getmRow().size();
        }


        public void setData() {
            // Build the alphabet indexer from the item names

            String[] names = generateContactNames();
            // Builds the section indexer from the item names, one per row, in row order.
            setSectionIndexer(new StringArrayAlphabetIndexer(names, true));
        }

        private String[] generateContactNames() {
            ArrayList<String> names = new ArrayList<String>();

            // Collect the names of the shopping items
            if (mDataHolder != null) {
                for (LinkedHashMap<String, String> item : mDataHolder.getmRow()) {
                    // Names are added in row order so the indexer's positions line up with list
                    // positions; a missing name is added as null.
                    names.add(item.get(TagValues.KEY_NAME));

                }

            }
            return names.toArray(new String[names.size()]);
        }


        @Override
        public View getView(final int position, View convertView,
                            final ViewGroup parent) {
            final ViewHolder holder;

            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(
                        R.layout.row_item_shopping_list, parent, false);

                holder.itemName = (TextView) convertView
                        .findViewById(R.id.row_item_shopping_text_name);
                holder.mCheckBoxContact = (CheckBox) convertView.findViewById(R.id.row_item_shopping_checkbox);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // A row with a null name throws here, since toString is called on it.
            holder.itemName.setText(mDataHolder.getmRow().get(position).get(TagValues.KEY_NAME).toString());
            if (isCheckboxShow) {
                holder.mCheckBoxContact.setVisibility(View.VISIBLE);
            } else {
                holder.mCheckBoxContact.setVisibility(View.GONE);
            }
            // The tag carries this row's position to the click handler; a recycled checkbox gets
            // the new position on each bind.
            holder.mCheckBoxContact.setTag(position);
            holder.mCheckBoxContact.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A direct checkbox tap updates selectedItems and counter just like a row tap
                    // in selection mode, then refreshes the bottom bar.
                    if (holder.mCheckBoxContact.isChecked()) {
                        counter++;
                        selectedItems.put(Integer.parseInt(view.getTag().toString()), true);

                    } else {
                        counter--;
                        selectedItems.put(Integer.parseInt(view.getTag().toString()), false);
                    }
                    setSendButtonVisibility();
                }
            });
            // The checked state is restored from selectedItems on every bind, because a recycled
            // checkbox still holds the previous row's state.
            if (selectedItems.get(position)) {
                holder.mCheckBoxContact.setChecked(true);
            } else {
                holder.mCheckBoxContact.setChecked(false);
            }

            return convertView;
        }

    }

    /**
     * Resolves a theme attribute to the resource it refers to. An attribute of 0 returns 0 without
     * a lookup, and TypedValue.resourceId is 0 when the attribute is not a resource reference.
     */
    public static int getResIdFromAttribute(final Activity activity,
                                            final int attr) {
        if (attr == 0)
            return 0;
        final TypedValue typedValue = new TypedValue();
        activity.getTheme().resolveAttribute(attr, typedValue, true);
        return typedValue.resourceId;
    }

    /**
     * Formats epoch milliseconds as day/month/two-digit year in the default locale and time zone;
     * 0 ms in UTC gives "01/01/70".
     */
    public String convertMilliSecToDate(long time) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yy");
        return dateFormat.format(new Date(time));
    }


}
