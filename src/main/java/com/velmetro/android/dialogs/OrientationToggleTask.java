/*
 * Fixes the activity's requested orientation to the one it currently has, which
 * OrientationResetTask later undoes.
 */
package com.velmetro.android.dialogs;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;

class OrientationToggleTask implements Runnable {
    final DialogManager manager;

    OrientationToggleTask(DialogManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        // Landscape stays landscape; any other value, such as portrait or undefined, maps to
        // portrait.
        if (manager.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            ((Activity) manager.getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            ((Activity) manager.getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }
}
