package com.abc.alarma;

import android.widget.CheckBox;

import unnamed.LaunchResult;
import unnamed.ResultCallback;

/**
 * Checks the box when the device admin request succeeds.
 */

public class SavedStateResultCallback implements ResultCallback<LaunchResult> {
    public final MainActivity.ActivationFragment fragment;
    public final CheckBox checkBox;

    public SavedStateResultCallback(final MainActivity.ActivationFragment fragment, final CheckBox checkBox) {
        this.fragment = fragment;
        this.checkBox = checkBox;
    }

    @Override
    public final void onResult(final LaunchResult result) {
        // The box is checked only when ensureDeviceAdmin returns true and is never unchecked here.
        // A null result intent passes a null bundle.
        if (MainActivity.ActivationFragment.ensureDeviceAdmin(fragment, fragment.activity,
                result.data == null ? null :
                        result.data.getBundleExtra("savedInstanceState")))
            checkBox.setChecked(true);
    }
}
