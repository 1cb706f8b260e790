/*
 * A LinearLayout with helpers that turn dp into pixels and derive the dialog and content widths
 * from the current display metrics.
 */
package com.velmetro.android.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.widget.LinearLayout;

/**
 * Base of the library's dialog views. Sizes follow the screen: the dialog takes nine tenths of
 * the screen width, at most 400 dp.
 */
public class BaseLayout extends LinearLayout {
    /** The dialog showing this layout, set by PaymentDialog. */
    public Dialog dialog = null;

    public BaseLayout(Context context, int orientation) {
        super(context);
        setOrientation(orientation);
    }

    public int toPixels(int dp) {
        // Adding 0.5 before truncation rounds to the nearest pixel: 7 dp at density 1.5 is 10.5,
        // plus 0.5 is 11.
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    public int getDialogWidth() {
        // Example: on a screen 720 pixels wide at density 2, nine tenths is 648 and 400 dp is 800,
        // so the width is 648. Multiplying before dividing keeps integer precision.
        return Math.min(getResources().getDisplayMetrics().widthPixels * 9 / 10, toPixels(400));
    }

    /** The dialog width less this layout's own side padding. */
    public int getContentWidth() {
        return getDialogWidth() - getPaddingLeft() - getPaddingRight();
    }
}
