/*
 * Closes the list dialog from its action button, which releases the list semaphore and resets the
 * orientation.
 */
package com.velmetro.android.dialogs;

import android.view.View;

class ListButtonListener implements View.OnClickListener {
    final ListDialogTask owner;

    ListButtonListener(ListDialogTask task) {
        this.owner = task;
    }

    @Override
    public void onClick(View v) {
        owner.manager.dismissListDialog();
    }
}
