/*
 * Keeps one shared manager that shows the app's alert, payment, list, progress and error dialogs.
 * setContext must run first, since it stores the context weakly and creates the handler; apart
 * from showAlert, the show methods post task objects that run on the handler's thread, read this
 * manager's fields and store the dialogs they build back into them. toggleOrientation fixes the
 * screen orientation, and unlockOrientation, called when alerts and list dialogs close, frees it
 * again.
 */
package com.velmetro.android.dialogs;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.velmetro.android.ResourceLoader;
import com.velmetro.android.resources.Translations;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.Semaphore;

public class DialogManager {
    private static DialogManager instance = null;
    /**
     * Weak, so getContext returns null once the context has been collected; every task reads the
     * context through this reference.
     */
    WeakReference<Context> contextRef = null;
    private Handler handler = null;
    ProgressDialog progressDialog = null;
    PaymentDialog paymentDialog = null;
    PaymentDialog listDialog;
    public boolean active = false;
    /**
     * One permit: showListDialog takes it, and only dismissListDialog or a cancel of the list
     * dialog gives it back, so a second showListDialog blocks until then.
     */
    public final Semaphore dialogLock = new Semaphore(1);

    public static synchronized DialogManager getInstance() {
        if (instance == null) {
            instance = new DialogManager();
        }
        return instance;
    }

    public AlertDialog showAlert(String message, DialogButton button) {
        return showAlert(message, button, null, null);
    }

    public AlertDialog showAlert(String message, DialogButton button, DialogButton button2) {
        return showAlert(message, button, button2, null);
    }

    public AlertDialog showAlert(String message, DialogButton button, DialogButton button2, DialogButton button3) {
        // Runs directly on the calling thread rather than through the handler. button must be
        // non-null; button2 and button3 may be null and are then left out.
        AlertDialog dialog = new AlertDialog.Builder(contextRef.get()).create();

        dialog.setTitle(null);
        dialog.setMessage(message);

        // setButton, setButton2 and setButton3 fill the positive, negative and neutral slots.
        dialog.setButton(button.label, button.listener);

        if (button2 != null) {
            dialog.setButton2(button2.label, button2.listener);
        }

        if (button3 != null) {
            dialog.setButton3(button3.label, button3.listener);
        }

        dialog.setOnDismissListener(new DialogDismissListener(this));
        dialog.show();
        return dialog;
    }

    /**
     * currency and label reach AmountView.showAmounts as its second and third arguments.
     */
    public void showPaymentDialog(double amount, String currency, String label, View.OnClickListener firstListener, View.OnClickListener secondListener) {
        handler.post(new PaymentDialogTask(this, amount, currency, label, firstListener, secondListener));
    }

    public void setContext(Context context) {
        contextRef = new WeakReference<Context>(context);
        // new Handler() binds to the looper of the thread calling setContext, so every posted task
        // runs there; any post method called before this hits a null handler and throws
        // NullPointerException.
        handler = new Handler();
    }

    public void showListDialog(List requests) {
        // Blocks the caller until any earlier list dialog has released the permit.
        dialogLock.acquireUninterruptibly();
        handler.post(new ListDialogTask(this, requests));
    }

    public Handler getHandler() {
        return handler;
    }

    public Context getContext() {
        return contextRef.get();
    }

    public void toggleOrientation() {
        handler.post(new OrientationToggleTask(this));
    }

    public void unlockOrientation() {
        handler.post(new OrientationResetTask(this));
    }

    public void showProgressDialog() {
        // Closes an existing one first; progressDialog then stays null until the posted task runs,
        // so isProgressShowing reports false in that gap.
        dismissProgressDialog();
        handler.post(new ProgressDialogTask(this));
    }

    public void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    public boolean isProgressShowing() {
        return progressDialog != null;
    }

    public void dismissListDialog() {
        if (listDialog != null) {
            // Only reached while a list dialog exists, so repeated calls release the permit just
            // once.
            dialogLock.release();
            listDialog.dismiss();
            listDialog = null;
            getInstance().unlockOrientation();
        }
    }

    public void showErrorDialog() {
        handler.post(new ErrorDialogTask(this));
    }

    public ImageView createLogoView() {
        Translations translations = Translations.getInstance(getContext());
        InputStream imageStream = ResourceLoader.openResource("drawable", translations.logoPath);
        // Full width with the height following the bitmap; adjustViewBounds with FIT_CENTER keeps
        // the image's aspect ratio.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ImageView imageView = new ImageView(getContext());
        imageView.setLayoutParams(layoutParams);
        imageView.setAdjustViewBounds(true);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        Bitmap bitmap = BitmapFactory.decodeStream(imageStream);
        imageView.setImageBitmap(bitmap);

        try {
            imageStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return imageView;
    }
}
