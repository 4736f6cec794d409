// Stand-in for lb.library (the PinnedHeaderListView library): IndexedPinnedHeaderListViewAdapter.
package lb.library;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

/**
 * Base adapter of a PinnedHeaderListView. It answers the SectionIndexer questions from the indexer
 * given to setSectionIndexer, shows a row's section title in the row's own header text when the
 * row is the first of its section (bindSectionHeader), fills the list's pinned header with the
 * title of the top row's section, and, set as the list's OnScrollListener, moves that pinned
 * header along while the list scrolls. Subclasses give getCount, getItem, getView and
 * getSectionTitle.
 */
public abstract class IndexedPinnedHeaderListViewAdapter extends BaseAdapter
        implements SectionIndexer, AbsListView.OnScrollListener {

    static final int PINNED_HEADER_GONE = 0;
    static final int PINNED_HEADER_VISIBLE = 1;
    static final int PINNED_HEADER_PUSHED_UP = 2;

    private SectionIndexer mSectionIndexer;
    private boolean mHeaderViewVisible = true;
    private int mPinnedHeaderTextColor = Color.BLACK;
    private float mPinnedHeaderTextSize;

    /** The title shown for the section at this index. */
    public abstract CharSequence getSectionTitle(int sectionIndex);

    public void setSectionIndexer(SectionIndexer sectionIndexer) {
        mSectionIndexer = sectionIndexer;
    }

    /** Whether section headers (the rows' own and the pinned one) are shown. */
    public void setHeaderViewVisible(boolean visible) {
        mHeaderViewVisible = visible;
    }

    public void setPinnedHeaderTextColor(int color) {
        mPinnedHeaderTextColor = color;
    }

    /** Text size of the pinned header, in sp. */
    public void setPinnedHeaderTextSize(float size) {
        mPinnedHeaderTextSize = size;
    }

    /**
     * Shows the section title in headerView when the row at position starts its section and
     * headers are visible, else hides it; dividerView (may be null) shows where the header does not.
     */
    public void bindSectionHeader(TextView headerView, View dividerView, int position) {
        int section = getSectionForPosition(position);
        boolean first = mSectionIndexer != null && mHeaderViewVisible
                && getPositionForSection(section) == position;
        if (first) {
            headerView.setText(getSectionTitle(section));
        }
        headerView.setVisibility(first ? View.VISIBLE : View.GONE);
        if (dividerView != null) {
            dividerView.setVisibility(first ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object[] getSections() {
        return mSectionIndexer == null ? new Object[0] : mSectionIndexer.getSections();
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        return mSectionIndexer == null ? 0 : mSectionIndexer.getPositionForSection(sectionIndex);
    }

    @Override
    public int getSectionForPosition(int position) {
        return mSectionIndexer == null ? 0 : mSectionIndexer.getSectionForPosition(position);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (view instanceof PinnedHeaderListView) {
            ((PinnedHeaderListView) view).configureHeaderView(firstVisibleItem);
        }
    }

    /** How the pinned header shows when the row at position is the top one. */
    int getPinnedHeaderState(int position) {
        if (mSectionIndexer == null || !mHeaderViewVisible || position < 0 || position >= getCount()) {
            return PINNED_HEADER_GONE;
        }
        int next = getPositionForSection(getSectionForPosition(position) + 1);
        return position == next - 1 ? PINNED_HEADER_PUSHED_UP : PINNED_HEADER_VISIBLE;
    }

    /** Puts the top row's section title into the pinned header, faded by alpha (0..255). */
    void configurePinnedHeader(View header, int position, int alpha) {
        TextView text = findTextView(header);
        if (text == null) {
            return;
        }
        text.setText(getSectionTitle(getSectionForPosition(position)));
        int color = mPinnedHeaderTextColor;
        text.setTextColor(Color.argb(Color.alpha(color) * alpha / 255, Color.red(color), Color.green(color), Color.blue(color)));
        if (mPinnedHeaderTextSize > 0) {
            text.setTextSize(mPinnedHeaderTextSize);
        }
    }

    private static TextView findTextView(View view) {
        if (view instanceof TextView) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findTextView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
