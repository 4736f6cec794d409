// Stand-in for MaterialShowcaseView (uk.co.deanwild.materialshowcaseview): MaterialShowcaseView.
package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One step of a guided tour: a full-window overlay that dims everything except a rectangle around
 * its target view (when the target is on screen) and shows the content text with the dismiss text
 * under it, beside the target. A click on the dismiss text, or anywhere when dismiss-on-touch is
 * set, removes it. Made with Builder and shown by MaterialShowcaseSequence.
 */
public class MaterialShowcaseView extends FrameLayout {

    private static final int MASK_COLOUR = 0xDD335075;
    private static final int DISMISS_COLOUR = 0xFFFFC107;

    private final Paint mMaskPaint = new Paint();
    private final Rect mHole = new Rect();
    private final int[] mLocation = new int[2];
    private final int mHolePadding;
    private final LinearLayout mTextBox;
    private final TextView mContentTextView;
    private final TextView mDismissTextView;
    private View mTarget;
    private boolean mDismissOnTouch;
    private boolean mIsBottomSheetDailog;
    private Runnable mOnDismissed;

    MaterialShowcaseView(Context context) {
        super(context);
        setWillNotDraw(false);
        mMaskPaint.setColor(MASK_COLOUR);
        float density = getResources().getDisplayMetrics().density;
        mHolePadding = (int) (8 * density);
        mTextBox = new LinearLayout(context);
        mTextBox.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (24 * density);
        mTextBox.setPadding(pad, pad, pad, pad);
        mContentTextView = new TextView(context);
        mContentTextView.setTextColor(0xFFFFFFFF);
        mContentTextView.setTextSize(18);
        mDismissTextView = new TextView(context);
        mDismissTextView.setTextColor(DISMISS_COLOUR);
        mDismissTextView.setTextSize(16);
        mDismissTextView.setTypeface(Typeface.DEFAULT_BOLD);
        mDismissTextView.setPadding(0, pad / 2, 0, 0);
        mDismissTextView.setOnClickListener(v -> dismiss());
        mTextBox.addView(mContentTextView);
        mTextBox.addView(mDismissTextView);
        addView(mTextBox, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Clickable so that touches never reach the screen underneath.
        setOnClickListener(v -> {
            if (mDismissOnTouch) {
                dismiss();
            }
        });
    }

    boolean isBottomSheetDailog() {
        return mIsBottomSheetDailog;
    }

    /** Adds the overlay over the whole of root; onDismissed runs once when it is dismissed. */
    void show(ViewGroup root, Runnable onDismissed) {
        mOnDismissed = onDismissed;
        root.addView(this, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    void dismiss() {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        Runnable onDismissed = mOnDismissed;
        mOnDismissed = null;
        if (onDismissed != null) {
            onDismissed.run();
        }
    }

    /** Sets mHole to the target's rectangle in this view; false when the target is not on screen. */
    private boolean findHole() {
        if (mTarget == null || !mTarget.isShown() || mTarget.getWidth() == 0) {
            return false;
        }
        mTarget.getLocationOnScreen(mLocation);
        int x = mLocation[0];
        int y = mLocation[1];
        getLocationOnScreen(mLocation);
        mHole.set(x - mLocation[0], y - mLocation[1], x - mLocation[0] + mTarget.getWidth(), y - mLocation[1] + mTarget.getHeight());
        mHole.inset(-mHolePadding, -mHolePadding);
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int height = mTextBox.getMeasuredHeight();
        int y;
        if (!findHole()) {
            y = (getHeight() - height) / 2;
        } else if (mHole.centerY() < getHeight() / 2) {
            y = mHole.bottom;
        } else {
            y = mHole.top - height;
        }
        y = Math.max(0, Math.min(y, getHeight() - height));
        mTextBox.layout(0, y, getWidth(), y + height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        if (!findHole()) {
            canvas.drawRect(0, 0, w, h, mMaskPaint);
            return;
        }
        canvas.drawRect(0, 0, w, mHole.top, mMaskPaint);
        canvas.drawRect(0, mHole.bottom, w, h, mMaskPaint);
        canvas.drawRect(0, mHole.top, mHole.left, mHole.bottom, mMaskPaint);
        canvas.drawRect(mHole.right, mHole.top, w, mHole.bottom, mMaskPaint);
    }

    /** Builds one showcase item. */
    public static class Builder {

        private final MaterialShowcaseView mView;

        public Builder(Activity activity) {
            mView = new MaterialShowcaseView(activity);
        }

        /** The view to highlight; one that is not on screen gets no highlight. */
        public Builder setTarget(View target) {
            mView.mTarget = target;
            return this;
        }

        public Builder setContentText(CharSequence text) {
            mView.mContentTextView.setText(text);
            return this;
        }

        public Builder setDismissText(CharSequence text) {
            mView.mDismissTextView.setText(text);
            return this;
        }

        /** Whether a touch anywhere on the overlay dismisses it. */
        public Builder setDismissOnTouch(boolean dismissOnTouch) {
            mView.mDismissOnTouch = dismissOnTouch;
            return this;
        }

        /** The highlight is a rectangle around the target (the only shape drawn here). */
        public Builder withRectangleShape() {
            // Ignored in this stub, which always draws a rectangle. In the library the default
            // highlight is a circle, and this call switches it to a rectangle.
            return this;
        }

        /** Whether the item is shown over the sequence's bottom-sheet dialog instead of the activity. */
        public Builder setIsBottomSheetDailog(boolean isBottomSheetDailog) {
            mView.mIsBottomSheetDailog = isBottomSheetDailog;
            return this;
        }

        public MaterialShowcaseView build() {
            return mView;
        }
    }
}
