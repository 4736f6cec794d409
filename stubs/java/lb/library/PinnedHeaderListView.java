// Stand-in for lb.library (the PinnedHeaderListView library): PinnedHeaderListView.
package lb.library;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView that draws a pinned header view over its top, holding the title of the top row's
 * section. When the last row of a section reaches the top, the next section's row pushes the
 * header up and fades it. The header is configured on each layout and, with the adapter set as
 * the OnScrollListener, on each scroll; it shows only when the adapter is an
 * IndexedPinnedHeaderListViewAdapter with a section indexer.
 */
public class PinnedHeaderListView extends ListView {

    private static final int MAX_ALPHA = 255;

    private IndexedPinnedHeaderListViewAdapter mAdapter;
    private View mHeaderView;
    private boolean mHeaderViewVisible;

    public PinnedHeaderListView(Context context) {
        super(context);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** The view drawn over the top of the list as the pinned section header. */
    public void setPinnedHeaderView(View view) {
        mHeaderView = view;
        if (view != null) {
            if (view.getLayoutParams() == null) {
                view.setLayoutParams(generateDefaultLayoutParams());
            }
            setFadingEdgeLength(0);
        }
        requestLayout();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        mAdapter = adapter instanceof IndexedPinnedHeaderListViewAdapter ? (IndexedPinnedHeaderListViewAdapter) adapter : null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mHeaderView != null) {
            measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (mHeaderView != null) {
            mHeaderView.layout(0, 0, mHeaderView.getMeasuredWidth(), mHeaderView.getMeasuredHeight());
            configureHeaderView(getFirstVisiblePosition());
        }
    }

    /** Fills and places the pinned header for the row at position being the top one. */
    public void configureHeaderView(int position) {
        if (mHeaderView == null || mAdapter == null) {
            mHeaderViewVisible = false;
            return;
        }
        int state = mAdapter.getPinnedHeaderState(position);
        if (state == IndexedPinnedHeaderListViewAdapter.PINNED_HEADER_GONE) {
            mHeaderViewVisible = false;
            return;
        }
        int y = 0;
        int alpha = MAX_ALPHA;
        View first = getChildAt(0);
        int headerHeight = mHeaderView.getHeight();
        if (state == IndexedPinnedHeaderListViewAdapter.PINNED_HEADER_PUSHED_UP && first != null
                && headerHeight > 0 && first.getBottom() < headerHeight) {
            y = first.getBottom() - headerHeight;
            alpha = MAX_ALPHA * (headerHeight + y) / headerHeight;
        }
        mAdapter.configurePinnedHeader(mHeaderView, position, alpha);
        if (mHeaderView.isLayoutRequested()) {
            measureChild(mHeaderView, MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST));
        }
        mHeaderView.layout(0, y, mHeaderView.getMeasuredWidth(), y + mHeaderView.getMeasuredHeight());
        mHeaderViewVisible = true;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mHeaderViewVisible) {
            drawChild(canvas, mHeaderView, getDrawingTime());
        }
    }
}
