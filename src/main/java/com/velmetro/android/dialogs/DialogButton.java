/*
 * Pairs a button caption with its click listener for DialogManager.showAlert; the constructor
 * replaces both field defaults.
 */
package com.velmetro.android.dialogs;

import android.content.DialogInterface;

public class DialogButton {
    public DialogInterface.OnClickListener listener = null;
    public String label = "Button";

    public DialogButton(String label, DialogInterface.OnClickListener listener) {
        this.label = label;
        this.listener = listener;
    }
}
