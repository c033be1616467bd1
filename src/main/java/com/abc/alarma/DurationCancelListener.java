/*
 * Cancel button of the duration dialog: it closes the dialog without storing anything, and the
 * owner argument is ignored.
 */
package com.abc.alarma;

import android.content.DialogInterface;

public class DurationCancelListener implements DialogInterface.OnClickListener {
    public DurationCancelListener(MainActivity.ActivationFragment owner) {
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
