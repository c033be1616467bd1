/*
 * Each run paints the layout with colors[colorIndex], advances the index modulo the array length
 * and reposts itself after 500 ms. With three colours the index goes 0, 1, 2, 0. Once the activity
 * is destroyed, run returns without reposting, which ends the loop.
 */
package unnamed;

import androidx.core.content.ContextCompat;

import com.abc.alarma.FlashActivity;

/**
 * Steps the flash screen's background through its colours every half second.
 */
public class ColorCycleTask implements Runnable {
    public final FlashActivity activity;

    public ColorCycleTask(FlashActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.isDestroyed())
            return;
        activity.layout.setBackgroundColor(ContextCompat.getColor(activity, activity.colors[activity.colorIndex]));
        activity.colorIndex = (activity.colorIndex + 1) % activity.colors.length;
        activity.handler.postDelayed(this, 500);
    }
}
