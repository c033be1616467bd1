/*
 * Cancel button of the calibration dialog: it only dismisses the dialog, so no sample is taken;
 * the owner is ignored.
 */
package com.abc.alarma;

import android.content.DialogInterface;

public class CalibrationCancelListener implements DialogInterface.OnClickListener {
    public CalibrationCancelListener(CalibrationDialogListener owner) {
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
