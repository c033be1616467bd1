/*
 * Dialog button handler that only closes the dialog. The constructor ignores its fragment
 * argument, so it holds no state.
 */
package com.abc.alarma;

import android.content.DialogInterface;

/**
 * Dismisses the dialog.
 */

public class DismissDialogListener implements android.content.DialogInterface.OnClickListener {
    public DismissDialogListener(final MainActivity.ActivationFragment activation) {
        // El fragmento no se usa.
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        dialog.dismiss();
    }
}
