/*
 * Builds and shows the request list dialog on the manager's handler thread, after showListDialog
 * has already taken the semaphore permit.
 */
package com.velmetro.android.dialogs;


import com.velmetro.android.ui.requests.RequestListView;

import java.util.List;

class ListDialogTask implements Runnable {
    final DialogManager manager;
    final List items;

    ListDialogTask(DialogManager manager, List items) {
        this.manager = manager;
        this.items = items;
    }

    @Override
    public void run() {
        // Stored on the manager so dismissListDialog can close it; both that path and the cancel
        // listener release the permit.
        manager.listDialog = new PaymentDialog(manager.contextRef.get(), new RequestListView(manager.contextRef.get(), items));

        manager.listDialog.setOnCancelListener(new ListCancelListener(this));
        ((RequestListView) manager.listDialog.layout).actionView.button.setOnClickListener(new ListButtonListener(this));
        manager.listDialog.show();
    }
}
