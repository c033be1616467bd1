/*
 * Touch handler for the flash screen. It forwards every event to a GestureDetector, whose listener
 * decides what a fling does.
 */
package unnamed;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.abc.alarma.FlashActivity;

/**
 * Feeds every touch on the flash screen to the gesture detector.
 */
public class TouchListener implements View.OnTouchListener {
    public final FlashActivity activity;
    public final GestureDetector detector;

    public TouchListener(FlashActivity activity, GestureDetector detector) {
        this.activity = activity;
        this.detector = detector;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // The detector's own result is ignored.
        detector.onTouchEvent(event);
        // consumir el toque para recibir el resto del gesto
        return true;
    }
}
