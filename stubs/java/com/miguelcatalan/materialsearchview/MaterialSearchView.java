// Stand-in for MaterialSearchView (com.miguelcatalan.materialsearchview).
package com.miguelcatalan.materialsearchview;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A search bar (back button, text field, clear button) laid over the toolbar. It is hidden until
 * showSearch() or a click on the menu item given to setMenuItem opens it; closeSearch() or the
 * back button clears and hides it. Each change of the text is reported to
 * OnQueryTextListener.onQueryTextChange, the keyboard's search action submits the text, and the
 * SearchViewListener hears it open and close.
 */
public class MaterialSearchView extends FrameLayout {

    /** Hears the query text change and its submission. */
    public interface OnQueryTextListener {
        boolean onQueryTextSubmit(String query);

        boolean onQueryTextChange(String newText);
    }

    /** Hears the search bar open and close. */
    public interface SearchViewListener {
        void onSearchViewShown();

        void onSearchViewClosed();
    }

    private final LinearLayout mSearchLayout;
    private final EditText mSearchSrcTextView;
    private final TextView mEmptyBtn;
    private boolean mIsSearchOpen;
    private String mOldQueryText = "";
    private OnQueryTextListener mOnQueryChangeListener;
    private SearchViewListener mSearchViewListener;

    public MaterialSearchView(Context context) {
        this(context, null);
    }

    public MaterialSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSearchLayout = new LinearLayout(context);
        mSearchLayout.setGravity(Gravity.CENTER_VERTICAL);
        mSearchLayout.setBackgroundColor(Color.WHITE);
        mSearchLayout.setVisibility(GONE);

        TextView backBtn = button(context, "\u2190");
        backBtn.setOnClickListener(v -> closeSearch());
        mSearchSrcTextView = new EditText(context);
        mSearchSrcTextView.setSingleLine(true);
        mSearchSrcTextView.setInputType(InputType.TYPE_CLASS_TEXT);
        mSearchSrcTextView.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        mSearchSrcTextView.setBackground(null);
        mSearchSrcTextView.setTextColor(Color.BLACK);
        mSearchSrcTextView.setHint("Search");
        mSearchSrcTextView.setOnEditorActionListener((v, actionId, event) -> {
            onSubmitQuery();
            return true;
        });
        mSearchSrcTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                onQueryChanged(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        mEmptyBtn = button(context, "\u2715");
        mEmptyBtn.setVisibility(GONE);
        mEmptyBtn.setOnClickListener(v -> mSearchSrcTextView.setText(null));

        mSearchLayout.addView(backBtn);
        mSearchLayout.addView(mSearchSrcTextView, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        mSearchLayout.addView(mEmptyBtn);
        addView(mSearchLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    private static TextView button(Context context, String text) {
        TextView button = new TextView(context);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        button.setPadding(pad, pad, pad, pad);
        button.setText(text);
        button.setTextSize(20);
        button.setTextColor(Color.DKGRAY);
        return button;
    }

    public boolean isSearchOpen() {
        return mIsSearchOpen;
    }

    /** Opens the search bar with an empty text field. */
    public void showSearch() {
        if (mIsSearchOpen) {
            return;
        }
        // The bar appears at once here, while the library's showSearch() animates it in.
        mSearchSrcTextView.setText(null);
        mSearchSrcTextView.requestFocus();
        mSearchLayout.setVisibility(VISIBLE);
        mIsSearchOpen = true;
        if (mSearchViewListener != null) {
            mSearchViewListener.onSearchViewShown();
        }
    }

    /** Clears the text and hides the search bar. */
    public void closeSearch() {
        if (!mIsSearchOpen) {
            return;
        }
        mSearchSrcTextView.setText(null);
        // Only the text field loses focus here, while the library's closeSearch also hides the
        // soft keyboard.
        mSearchSrcTextView.clearFocus();
        mSearchLayout.setVisibility(GONE);
        mIsSearchOpen = false;
        if (mSearchViewListener != null) {
            mSearchViewListener.onSearchViewClosed();
        }
    }

    /** Puts query in the text field (reported as a change) and submits it when submit is set. */
    public void setQuery(CharSequence query, boolean submit) {
        mSearchSrcTextView.setText(query);
        if (query != null) {
            mSearchSrcTextView.setSelection(mSearchSrcTextView.length());
        }
        if (submit && !TextUtils.isEmpty(query)) {
            onSubmitQuery();
        }
    }

    /** A click on this menu item opens the search bar. */
    public void setMenuItem(MenuItem menuItem) {
        menuItem.setOnMenuItemClickListener(item -> {
            showSearch();
            return true;
        });
    }

    public void setOnQueryTextListener(OnQueryTextListener listener) {
        mOnQueryChangeListener = listener;
    }

    public void setOnSearchViewListener(SearchViewListener listener) {
        mSearchViewListener = listener;
    }

    private void onQueryChanged(CharSequence text) {
        String newText = text == null ? "" : text.toString();
        mEmptyBtn.setVisibility(newText.isEmpty() ? GONE : VISIBLE);
        if (mOnQueryChangeListener != null && !newText.equals(mOldQueryText)) {
            mOnQueryChangeListener.onQueryTextChange(newText);
        }
        mOldQueryText = newText;
    }

    /** A non-blank query goes to onQueryTextSubmit; unless that returns true, the bar closes. */
    private void onSubmitQuery() {
        CharSequence query = mSearchSrcTextView.getText();
        if (query != null && TextUtils.getTrimmedLength(query) > 0
                && (mOnQueryChangeListener == null || !mOnQueryChangeListener.onQueryTextSubmit(query.toString()))) {
            closeSearch();
        }
    }
}
