/*
 * On every dismissal, whichever button closed the dialog, takes one false entry off the activity's
 * pendingDialogs.
 */
package unnamed;

import android.content.DialogInterface;

import com.abc.alarma.ActivacionParametricaActivity;

/**
 * Takes the closed dialog's entry off pendingDialogs.
 */
public class PermissionDismissListener implements DialogInterface.OnDismissListener {
    public final ActivacionParametricaActivity self;

    public PermissionDismissListener(ActivacionParametricaActivity self, int group) {
        this.self = self;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        self.pendingDialogs.remove(false);
    }
}
