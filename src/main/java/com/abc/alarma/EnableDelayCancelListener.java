/*
 * Cancel button of the enable-delay dialog: it closes the dialog without storing anything, and the
 * owner argument is ignored.
 */
package com.abc.alarma;

import android.content.DialogInterface;

public class EnableDelayCancelListener implements DialogInterface.OnClickListener {
    public EnableDelayCancelListener(MainActivity.ActivationFragment owner) {
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
