/*
 * Ignores the result code and calls setMode with pendingMode, which the enable listeners set to 2
 * before launching. setMode's own checks then decide again whether Wi-Fi and location are ready.
 */
package unnamed;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.abc.alarma.ActivacionParametricaActivity;

/**
 * Back from the Wi-Fi or location settings: retries pendingMode, which checks everything again.
 */
public class PermissionResultHandler implements ActivityResultCallback<ActivityResult> {
    public final ActivacionParametricaActivity self;

    public PermissionResultHandler(ActivacionParametricaActivity self) {
        this.self = self;
    }

    @Override
    public final void onActivityResult(ActivityResult result) {
        self.setMode(self.pendingMode);
    }
}
