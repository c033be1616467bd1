/*
 * Handler for a button of the time picker dialog. The tests press the negative button after
 * changing the hour and find that minutosFin still holds its earlier value.
 */
package unnamed;

import android.content.DialogInterface;

import com.abc.alarma.ActivacionParametricaActivity;

/**
 * Closes the dialog without changing anything.
 */
public class TimePickerCancelListener implements DialogInterface.OnClickListener {
    public TimePickerCancelListener(ActivacionParametricaActivity self) {
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
