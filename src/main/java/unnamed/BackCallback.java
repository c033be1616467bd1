/*
 * Handles back on the flash screen by sending ServicioAlarma an "actividadFlashCerrada" intent and
 * then finishing the activity, so the service is told before the screen closes.
 */
package unnamed;

import android.content.Intent;

import androidx.activity.OnBackPressedCallback;

import com.abc.alarma.FlashActivity;
import com.abc.alarma.ServicioAlarma;

/**
 * Back closes the flash screen and tells the service.
 */
public class BackCallback extends OnBackPressedCallback {
    public final FlashActivity activity;

    /**
     * enabled decides whether the dispatcher calls handleOnBackPressed at all.
     */
    public BackCallback(FlashActivity activity, boolean enabled) {
        super(enabled);
        this.activity = activity;
    }

    @Override
    public final void handleOnBackPressed() {
        activity.startService(new Intent("actividadFlashCerrada", null, activity, ServicioAlarma.class));
        activity.finish();
    }
}
