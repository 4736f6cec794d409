package com.google.android.gms.common;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Stand-in for Google Play services' SignInButton: a white button labelled "Sign in with Google",
 * or "G" at {@link #SIZE_ICON_ONLY}. The view is built in code.
 */
public class SignInButton extends FrameLayout {

    public static final int SIZE_STANDARD = 0;
    public static final int SIZE_ICON_ONLY = 2;

    private final TextView label;

    public SignInButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setBackgroundColor(Color.WHITE);
        label = new TextView(context);
        label.setTextColor(Color.DKGRAY);
        label.setGravity(Gravity.CENTER);
        label.setPadding(16, 8, 16, 8);
        addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        setSize(SIZE_STANDARD);
    }

    public void setSize(int buttonSize) {
        label.setText(buttonSize == SIZE_ICON_ONLY ? "G" : "Sign in with Google");
    }
}
