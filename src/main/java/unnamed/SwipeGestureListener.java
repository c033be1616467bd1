/*
 * Gesture callback for the flash screen. Any fling sends the "actividadFlashCerrada" action to
 * ServicioAlarma and then finishes the activity, whatever the fling's direction or speed.
 */
package unnamed;

import android.content.Intent;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.abc.alarma.FlashActivity;
import com.abc.alarma.ServicioAlarma;

/**
 * A swipe closes the flash screen and tells the service.
 */
public class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {
    public final FlashActivity activity;

    public SwipeGestureListener(FlashActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        activity.startService(new Intent("actividadFlashCerrada", null, activity, ServicioAlarma.class));
        activity.finish();
        // Returning true reports the fling as handled.
        return true;
    }
}
