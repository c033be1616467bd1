/*
 * Reads "selecciónActivaciónParamétrica" (default 0) on click and passes it to setMode when it is
 * below 2, otherwise 0. For example, a stored 1 gives 1 and a stored 3 gives 0.
 */
package unnamed;

import android.content.DialogInterface;

import com.abc.alarma.ActivacionParametricaActivity;

/**
 * Falls back to the stored mode when it needs no permission (0 or 1), otherwise to none.
 */
public class BluetoothEnableCancelListener implements DialogInterface.OnClickListener {
    public final ActivacionParametricaActivity self;

    public BluetoothEnableCancelListener(ActivacionParametricaActivity self) {
        this.self = self;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        int sMode = AppPrefs.prefs.getInt("selecciónActivaciónParamétrica", 0);
        self.setMode(sMode < 2 ? sMode : 0);
    }
}
