// Stand-in for SlidingMenu (com.jeremyfeinstein.slidingmenu.lib).
package com.jeremyfeinstein.slidingmenu.lib;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A sliding drawer: a frame holding the activity's content above a menu panel. Opening the menu
 * slides the content to the right to show the menu (80% of the width) on the left. showMenu,
 * showContent and toggle open and close it from code; while sliding is enabled, a swipe to the
 * right from the left edge opens it, and a tap or swipe on the pushed-aside content closes it.
 * attachToActivity moves the activity's content (or its whole window) into this frame.
 */
public class SlidingMenu extends FrameLayout {

    /** attachToActivity: wrap the whole window, action bar included. */
    public static final int SLIDING_WINDOW = 0;
    /** attachToActivity: wrap only the content below the action bar. */
    public static final int SLIDING_CONTENT = 1;

    private static final float MENU_FRACTION = 0.8f;
    private static final long SLIDE_MS = 250;

    private final FrameLayout mMenuFrame;
    private final FrameLayout mContentFrame;
    private final int mTouchSlop;
    private final int mEdgeSize;
    private boolean mSlidingEnabled = true;
    private boolean mMenuShowing;
    private boolean mTracking;
    private float mDownX;
    private ObjectAnimator mAnimator;

    public SlidingMenu(Context context) {
        this(context, null);
    }

    public SlidingMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mEdgeSize = (int) (20 * getResources().getDisplayMetrics().density);
        mMenuFrame = new FrameLayout(context);
        mMenuFrame.setVisibility(INVISIBLE);
        mContentFrame = new FrameLayout(context);
        addView(mMenuFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(mContentFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Moves the activity's content view (or its window's view) into this frame and puts this in its place. */
    public void attachToActivity(Activity activity, int slideStyle) {
        // Any style but SLIDING_WINDOW wraps the content here, unlike the library, which throws
        // IllegalArgumentException for a style that is neither.
        ViewGroup parent = slideStyle == SLIDING_WINDOW
                ? (ViewGroup) activity.getWindow().getDecorView()
                : (ViewGroup) activity.findViewById(android.R.id.content);
        View content = parent.getChildAt(0);
        if (content != null) {
            parent.removeView(content);
        }
        // A second attach is not refused here, unlike the library, which throws
        // IllegalStateException when the menu already has a parent.
        parent.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setContent(content);
    }

    public void setContent(View view) {
        mContentFrame.removeAllViews();
        if (view != null) {
            mContentFrame.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    public void setMenu(View view) {
        mMenuFrame.removeAllViews();
        mMenuFrame.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void showMenu() {
        if (!mMenuShowing) {
            mMenuShowing = true;
            mMenuFrame.setVisibility(VISIBLE);
            slide();
        }
    }

    public void showContent() {
        if (mMenuShowing) {
            mMenuShowing = false;
            slide();
        }
    }

    public void toggle() {
        if (mMenuShowing) {
            showContent();
        } else {
            showMenu();
        }
    }

    public boolean isMenuShowing() {
        return mMenuShowing;
    }

    /** Whether swipes open and close the menu (code can always open and close it). */
    public void setSlidingEnabled(boolean enabled) {
        mSlidingEnabled = enabled;
    }

    public boolean isSlidingEnabled() {
        return mSlidingEnabled;
    }

    private float contentOffset() {
        return mMenuShowing ? mMenuFrame.getWidth() : 0;
    }

    private void slide() {
        ObjectAnimator previous = mAnimator;
        mAnimator = ObjectAnimator.ofFloat(mContentFrame, View.TRANSLATION_X, contentOffset());
        mAnimator.setDuration(SLIDE_MS);
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (animation == mAnimator) {
                    mContentFrame.setTranslationX(contentOffset());
                    mMenuFrame.setVisibility(mMenuShowing ? VISIBLE : INVISIBLE);
                }
            }
        });
        if (previous != null) {
            previous.cancel();
        }
        mAnimator.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        mMenuFrame.getLayoutParams().width = (int) (MeasureSpec.getSize(widthMeasureSpec) * MENU_FRACTION);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mAnimator == null || !mAnimator.isRunning()) {
            mContentFrame.setTranslationX(contentOffset());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!mSlidingEnabled) {
            mTracking = false;
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getX();
            mTracking = mMenuShowing ? mDownX >= mContentFrame.getTranslationX() : mDownX <= mEdgeSize;
            return mTracking && mMenuShowing;
        }
        return mTracking && ev.getActionMasked() == MotionEvent.ACTION_MOVE
                && Math.abs(ev.getX() - mDownX) > mTouchSlop;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mTracking) {
            return super.onTouchEvent(ev);
        }
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_UP) {
            float dx = ev.getX() - mDownX;
            if (!mMenuShowing && dx > mTouchSlop) {
                showMenu();
            } else if (mMenuShowing && dx <= mTouchSlop) {
                showContent();
            }
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mTracking = false;
        }
        return true;
    }
}
