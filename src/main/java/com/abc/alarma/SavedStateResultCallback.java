/*
 * Handles the result of the device admin request. It passes the saved state bundle carried in the
 * result, or null, to ensureDeviceAdmin and checks the box only when that returns true.
 */
package com.abc.alarma;

import android.widget.CheckBox;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

/**
 * Checks the box when the device admin request succeeds.
 */

public class SavedStateResultCallback implements ActivityResultCallback<ActivityResult> {
    public final MainActivity.ActivationFragment fragment;
    public final CheckBox checkBox;

    public SavedStateResultCallback(final MainActivity.ActivationFragment fragment, final CheckBox checkBox) {
        this.fragment = fragment;
        this.checkBox = checkBox;
    }

    @Override
    public final void onActivityResult(final ActivityResult result) {
        // With no result intent, null is passed. On false the box is left as it was.
        if (MainActivity.ActivationFragment.ensureDeviceAdmin(fragment, fragment.activity,
                result.getData() == null ? null :
                        result.getData().getBundleExtra("savedInstanceState")))
            checkBox.setChecked(true);
    }
}
