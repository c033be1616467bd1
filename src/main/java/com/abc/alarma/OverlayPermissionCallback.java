/*
 * Runs when the overlay permission screen returns and sets the lock screen box to whether overlays
 * are allowed now, ignoring the result code. A change to checked fires LockScreenCheckListener,
 * which stores the option.
 */
package com.abc.alarma;

import android.provider.Settings;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

/**
 * Updates the lock screen option with whether the overlay permission is granted.
 */

public class OverlayPermissionCallback implements ActivityResultCallback<ActivityResult> {
    public final MainActivity.ActivationFragment fragment;
    public OverlayPermissionCallback(final MainActivity.ActivationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onActivityResult(final ActivityResult result) {
        fragment.lockScreenCheck.setChecked(Settings.canDrawOverlays(fragment.activity.getApplicationContext()));
    }
}
