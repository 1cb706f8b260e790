/*
 * A title-less, cancelable Dialog that shows a BaseLayout as its whole content and sizes its
 * window from that layout.
 */
package com.velmetro.android.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;

public class PaymentDialog extends Dialog {
    public BaseLayout layout = null;

    public PaymentDialog(Context context, BaseLayout layout) {
        super(context);

        this.layout = layout;
        // Gives the layout a reference to the dialog that holds it.
        this.layout.dialog = this;

        // Must come before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(true);

        setContentView(this.layout);
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = layout.getDialogWidth();
        // The height follows the content, while the width comes from the layout.
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(layoutParams);
    }
}
