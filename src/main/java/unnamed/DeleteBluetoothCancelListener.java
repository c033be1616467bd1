/*
 * Only dismisses the dialog; the saved devices, the list and the preferences stay as they were.
 */
package unnamed;

import android.content.DialogInterface;

import com.abc.alarma.ActivacionParametricaActivity;

/**
 * Closes the dialog without changing anything.
 */
public class DeleteBluetoothCancelListener implements DialogInterface.OnClickListener {
    public DeleteBluetoothCancelListener(ActivacionParametricaActivity self) {
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
