/*
 * Cancel button of the activation-delay dialog: closes it without storing anything, and the owner
 * argument is ignored.
 */
package com.abc.alarma;

import android.content.DialogInterface;

public class ActivateDelayCancelListener implements DialogInterface.OnClickListener {
    public ActivateDelayCancelListener(MainActivity.ActivationFragment owner) {
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
