package com.velmetro.android.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * Dialog hosting a BaseLayout. The layout gets a back reference to this dialog so it can close its
 * own dialog.
 */
public class PaymentDialog extends Dialog {
    public BaseLayout translations = null;

    public PaymentDialog(Context context, BaseLayout translations) {
        super(context);

        this.translations = translations;
        this.translations.dialog = this;

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(true);

        setContentView(this.translations);
        ViewGroup.LayoutParams localLayoutParams = getWindow().getAttributes();
        localLayoutParams.width = translations.getDialogWidth();
        // -2 is WRAP_CONTENT: the height follows the content, while the width comes from the
        // layout.
        localLayoutParams.height = -2;
        getWindow().setAttributes((WindowManager.LayoutParams) localLayoutParams);
    }
}
