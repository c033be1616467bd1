/*
 * Robolectric tests of the two alarm screens with a running ServicioAlarma. Unplugging the charger
 * fires the alarm, and the screen the service starts is built from the captured intent. Each
 * button or gesture sends an intent to the service, and deliver feeds it back to the service. The
 * tests then check that the screen finishes and what the service state and the preferences hold.
 */
package com.abc.alarma;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.concurrent.TimeUnit;

import unnamed.AppPrefs;

@RunWith(RobolectricTestRunner.class)
public class AlarmScreensTest {
    Application app;

    @Before
    public void setUp() {
        TestHost.install();
        app = RuntimeEnvironment.getApplication();
        // The first permission group from AppPrefs is granted. Every media source reports a 1000
        // ms duration and no preparation delay, so the alarm sound can play.
        shadowOf(app).grantPermissions(AppPrefs.permissionGroups[0]);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /** Unplugs the charger; the screen the service then starts. */
    Intent alarm() {
        // The service must already be running to react to the unplugged charger. Idling lets it
        // start a screen, whose intent is returned, or null if none was started.
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        ShadowLooper.idleMainLooper();
        return shadowOf(app).getNextStartedActivity();
    }

    /** Hands what the screen sent to the service. */
    void deliver(ServiceController<ServicioAlarma> c, String action) {
        // Fails unless the next started service carries the expected action. startId 3 is passed
        // every time.
        Intent sent = shadowOf(app).getNextStartedService();
        assertEquals(action, sent.getAction());
        c.withIntent(sent).startCommand(0, 3);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void alarmScreenSilencesOrTurnsTheAlarmOff() throws Exception {
        ServiceController<ServicioAlarma> c = ServicioAlarmaTest.start("RetardoHabilitación", 1);
        ServicioAlarma s = c.get();
        AlarmaActivity screen = Robolectric.buildActivity(AlarmaActivity.class, alarm()).setup().get();
        assertEquals(app.getString(R.string.TipoActivaciónDesconectarCargador),
                ((TextView) screen.findViewById(R.id.texto1)).getText().toString());
        // Silencing finishes the screen and leaves the alarm inactive and the service disarmed.
        // await then waits until the service arms itself again.
        screen.findViewById(R.id.silenciar).performClick();
        deliver(c, "silenciarAlarma");
        assertTrue(screen.isFinishing());
        assertFalse(ServicioAlarma.alarmaActiva || s.armed);
        ServicioAlarmaTest.await(() -> s.armed);
        screen = Robolectric.buildActivity(AlarmaActivity.class, alarm()).setup().get();
        // Turning off finishes the screen, sets Activar to false and makes the service stop
        // itself.
        screen.findViewById(R.id.apagar).performClick();
        deliver(c, "apagarAlarma");
        assertTrue(screen.isFinishing());
        assertFalse(ServicioAlarma.alarmaActiva || AppPrefs.prefs.getBoolean("Activar", true));
        assertTrue(shadowOf(s).isStoppedBySelf());
    }

    @Test
    public void flashScreenShowsOverTheLockScreenUntilTheAlarmStops() throws Exception {
        ServiceController<ServicioAlarma> c = ServicioAlarmaTest.start("EncenderPantallaBloqueo", true);
        ShadowPowerManager power = shadowOf(app.getSystemService(PowerManager.class));
        // While the screen is interactive, firing the alarm starts no flash screen. After
        // ACTION_SCREEN_OFF with the screen no longer interactive, the flash screen does start.
        power.setIsInteractive(true);
        alarm();
        assertNull(shadowOf(app).getNextStartedActivity()); // screen on and unlocked
        power.setIsInteractive(false);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        ShadowLooper.idleMainLooper();
        Intent shown = shadowOf(app).getNextStartedActivity();
        assertEquals(FlashActivity.class.getName(), shown.getComponent().getClassName());
        FlashActivity flash = Robolectric.buildActivity(FlashActivity.class, shown).setup().get();
        // The flash screen must show over the lock screen and turn the screen on.
        assertTrue(shadowOf(flash).getShowWhenLocked() && shadowOf(flash).getTurnScreenOn());
        assertEquals(app.getString(R.string.TipoActivaciónDesconectarCargador),
                ((TextView) flash.findViewById(R.id.texto1)).getText().toString());
        // The background steps through red, blue and yellow, one colour for every 500 ms of looper
        // time.
        for (int color : new int[]{R.color.colorRojo, R.color.colorAzul, R.color.colorAmarillo}) {
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            assertEquals(app.getColor(color), ((ColorDrawable) flash.layout.getBackground()).getColor());
        }
        swipe(flash.layout);
        assertTrue(flash.isFinishing());
        // still sounding on the lock screen: shown again after a pause
        shadowOf(app.getSystemService(KeyguardManager.class)).setKeyguardLocked(true);
        deliver(c, "actividadFlashCerrada");
        // Nothing is shown straight away; after 5 seconds of looper time the flash screen is
        // started again.
        assertNull(shadowOf(app).getNextStartedActivity());
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        flash = Robolectric.buildActivity(FlashActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // Back also finishes the screen and sends actividadFlashCerrada to the service.
        flash.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(flash.isFinishing());
        assertEquals("actividadFlashCerrada", shadowOf(app).getNextStartedService().getAction());
        flash = Robolectric.buildActivity(FlashActivity.class, shown).setup().get();
        // apagarAlarma sent to the service finishes a flash screen that is still open.
        c.withIntent(new Intent("apagarAlarma", null, app, ServicioAlarma.class)).startCommand(0, 4);
        ShadowLooper.idleMainLooper();
        assertTrue(flash.isFinishing());
    }

    static void swipe(View view) {
        // The swipe runs from x 100 to x 700 at y 500 within 20 ms, about 30000 px/s. That is fast
        // enough for GestureDetector to report a fling.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 500, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 400, 500, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 700, 500, 0));
    }
}
