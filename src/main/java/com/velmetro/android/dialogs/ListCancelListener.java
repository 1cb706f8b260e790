/*
 * When the list dialog is cancelled, for example by the back key, gives back the permit taken by
 * showListDialog and resets the screen orientation.
 */
package com.velmetro.android.dialogs;

import android.content.DialogInterface;

class ListCancelListener implements DialogInterface.OnCancelListener {
    final ListDialogTask owner;

    ListCancelListener(ListDialogTask listDialogTask) {
        this.owner = listDialogTask;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        owner.manager.dialogLock.release();
        DialogManager.getInstance().unlockOrientation();
    }
}
