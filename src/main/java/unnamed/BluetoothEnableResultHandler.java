/*
 * Turns the result of the enable-Bluetooth request into a mode. RESULT_OK picks 3. Any other code,
 * including backing out, uses the cancel fallback: a stored 1 gives 1 and a stored 2 gives 0.
 */
package unnamed;

import android.app.Activity;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.abc.alarma.ActivacionParametricaActivity;

/**
 * Bluetooth turned on: Bluetooth mode again; refused: falls back as the cancel button does.
 */
public class BluetoothEnableResultHandler implements ActivityResultCallback<ActivityResult> {
    public final ActivacionParametricaActivity self;

    public BluetoothEnableResultHandler(ActivacionParametricaActivity self) {
        this.self = self;
    }

    @Override
    public final void onActivityResult(ActivityResult result) {
        int sMode = AppPrefs.prefs.getInt("selecciónActivaciónParamétrica", 0);
        self.setMode(result.getResultCode() == Activity.RESULT_OK ? 3 : sMode < 2 ? sMode : 0);
    }
}
