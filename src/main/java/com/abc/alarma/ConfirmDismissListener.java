package com.abc.alarma;

import android.content.DialogInterface;

/**
 * Dismisses the dialog.
 */

public class ConfirmDismissListener implements android.content.DialogInterface.OnClickListener {
    /**
     * The listener argument is ignored; any instance, or none, works.
     */
    public ConfirmDismissListener(PocketHelpListener activation) {
        // El listener de origen no se usa.
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        dialog.dismiss();
    }
}
