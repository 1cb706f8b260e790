/*
 * Hands the choice of screen orientation back to the system by requesting UNSPECIFIED; the
 * manager's context must be an Activity for the cast.
 */
package com.velmetro.android.dialogs;

import android.app.Activity;
import android.content.pm.ActivityInfo;

class OrientationResetTask implements Runnable {
    final DialogManager manager;

    OrientationResetTask(DialogManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        ((Activity) manager.getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }
}
