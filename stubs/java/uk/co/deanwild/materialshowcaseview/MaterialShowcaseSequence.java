// Stand-in for MaterialShowcaseView (uk.co.deanwild.materialshowcaseview): MaterialShowcaseSequence.
package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A guided tour: its items are shown one after the other, each after the config's delay, over the
 * activity's window (or over the bottom-sheet dialog's window for items built with
 * setIsBottomSheetDailog(true) once setBottomSheetDailog is given); the next one comes when the
 * shown one is dismissed. The listeners hear each item shown and dismissed with its 0-based
 * position. Progress is kept in SharedPreferences under the sequence id: a tour left half-way
 * resumes at the next item, and an id whose tour was seen to the end is not shown again.
 */
public class MaterialShowcaseSequence {

    /** Hears an item being shown. */
    public interface OnSequenceItemShownListener {
        void onShow(MaterialShowcaseView itemView, int position);
    }

    /** Hears an item being dismissed. */
    public interface OnSequenceItemDismissedListener {
        void onDismiss(MaterialShowcaseView itemView, int position);
    }

    private static final String PREFS_NAME = "material_showcaseview_prefs";
    private static final int FINISHED = -1;

    private final Activity mActivity;
    private final String mSequenceId;
    private final List<MaterialShowcaseView> mItems = new ArrayList<MaterialShowcaseView>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private ShowcaseConfig mConfig = new ShowcaseConfig();
    private Dialog mBottomSheetDailog;
    private OnSequenceItemShownListener mOnItemShownListener;
    private OnSequenceItemDismissedListener mOnItemDismissedListener;
    private int mPosition;

    public MaterialShowcaseSequence(Activity activity, String sequenceId) {
        mActivity = activity;
        mSequenceId = sequenceId;
    }

    public void setConfig(ShowcaseConfig config) {
        mConfig = config;
    }

    /** The dialog whose window shows the items built with setIsBottomSheetDailog(true). */
    public void setBottomSheetDailog(Dialog dialog) {
        mBottomSheetDailog = dialog;
    }

    public MaterialShowcaseSequence addSequenceItem(MaterialShowcaseView item) {
        mItems.add(item);
        return this;
    }

    public void setOnItemShownListener(OnSequenceItemShownListener listener) {
        mOnItemShownListener = listener;
    }

    public void setOnItemDismissedListener(OnSequenceItemDismissedListener listener) {
        mOnItemDismissedListener = listener;
    }

    /** Shows the items not yet seen under this id, unless its tour was already seen to the end. */
    public void start() {
        mPosition = prefs().getInt(key(), 0);
        if (mPosition != FINISHED) {
            showNext();
        }
    }

    private SharedPreferences prefs() {
        return mActivity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private String key() {
        return "status_" + mSequenceId;
    }

    private void showNext() {
        if (mPosition >= mItems.size()) {
            prefs().edit().putInt(key(), FINISHED).apply();
            return;
        }
        mHandler.postDelayed(this::showCurrent, mConfig.getDelay());
    }

    private void showCurrent() {
        if (mActivity.isFinishing() || mActivity.isDestroyed()) {
            return;
        }
        final MaterialShowcaseView item = mItems.get(mPosition);
        final int position = mPosition;
        boolean overSheet = item.isBottomSheetDailog() && mBottomSheetDailog != null
                && mBottomSheetDailog.getWindow() != null;
        ViewGroup root = (ViewGroup) (overSheet ? mBottomSheetDailog.getWindow() : mActivity.getWindow()).getDecorView();
        item.show(root, () -> {
            if (mOnItemDismissedListener != null) {
                mOnItemDismissedListener.onDismiss(item, position);
            }
            mPosition = position + 1;
            prefs().edit().putInt(key(), mPosition < mItems.size() ? mPosition : FINISHED).apply();
            showNext();
        });
        if (mOnItemShownListener != null) {
            mOnItemShownListener.onShow(item, position);
        }
    }
}
