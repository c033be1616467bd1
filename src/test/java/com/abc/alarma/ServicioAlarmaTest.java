/*
 * Runs ServicioAlarma under Robolectric with shadowed system services. Each test seeds the
 * encrypted preferences through put(), starts the service through a controller, and drives
 * triggers with sensor events and broadcasts. fired() drains the main looper, reads which trigger
 * the alarm screen was started with, and calls detenerSalidas so the next probe starts clean.
 * Arming is not finished when startCommand returns, so tests poll the service's armed flag with
 * await(). firesWith() re-sends a start command after changing settings, then uses a charger
 * unplug, which yields trigger 4, as a probe of whether activation is currently allowed.
 */
package com.abc.alarma;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.admin.DeviceAdminInfo;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.appwidget.AppWidgetManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.location.LocationManager;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKey;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowBatteryManager;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.LocalDate;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import unnamed.AppPrefs;

@RunWith(RobolectricTestRunner.class)
public class ServicioAlarmaTest {
    Application app;

    @Before
    public void setUp() {
        TestHost.install();
        app = RuntimeEnvironment.getApplication();
        // Group 0 is granted up front, so every service start has the permissions the master
        // switch asks for.
        shadowOf(app).grantPermissions(AppPrefs.permissionGroups[0]);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /** Stores settings in the encrypted preferences, created as the app creates them. */
    static void put(Object... kv) throws Exception {
        Application c = RuntimeEnvironment.getApplication();
        // The preferences file preferencias is created with the same key and value schemes only
        // when none exists yet. Values put before a service is created therefore land in the store
        // the service reads.
        if (AppPrefs.prefs == null)
            AppPrefs.prefs = EncryptedSharedPreferences.create(c, "preferencias",
                    new MasterKey.Builder(c).setKeyScheme(MasterKey.KeyScheme.AES256_GCM).build(),
                    EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                    EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM);
        SharedPreferences.Editor e = AppPrefs.prefs.edit();
        // Arguments come as key-value pairs. Boolean, Integer and Float use their typed putter and
        // anything else is cast to String, so a Long or Double fails with ClassCastException and
        // an odd count with ArrayIndexOutOfBoundsException.
        for (int i = 0; i < kv.length; i += 2) {
            String k = (String) kv[i];
            Object v = kv[i + 1];
            if (v instanceof Boolean) e.putBoolean(k, (Boolean) v);
            else if (v instanceof Integer) e.putInt(k, (Integer) v);
            else if (v instanceof Float) e.putFloat(k, (Float) v);
            else e.putString(k, (String) v);
        }
        // commit is synchronous, so the service sees the values as soon as it starts.
        e.commit();
    }

    /** The service as the master switch starts it (no enable delay), once armed. */
    static ServiceController<ServicioAlarma> start(Object... kv) throws Exception {
        // Activar on and an enable delay of 0 are written first, so pairs passed in kv can
        // override them.
        put("Activar", true, "RetardoHabilitación", 0);
        put(kv);
        // Flags 0 and start id 1; the caller's later startCommand calls use id 2.
        ServiceController<ServicioAlarma> c = Robolectric.buildService(ServicioAlarma.class).create().startCommand(0, 1);
        await(() -> c.get().armed);
        return c;
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 150 times at 20 ms, about three seconds in all. The final assert makes a
        // timeout fail the test instead of passing silently.
        for (int i = 0; i < 150 && !condition.getAsBoolean(); i++)
            Thread.sleep(20);
        assertTrue(condition.getAsBoolean());
    }

    /** Runs what is due on the main thread; the trigger shown by the alarm screen, or -1. */
    int fired(ServicioAlarma s) {
        ShadowLooper.idleMainLooper();
        // Each call consumes one started activity, so it sees only what started since the previous
        // probe.
        Intent shown = shadowOf(app).getNextStartedActivity();
        // Runs on every probe, whether or not the alarm fired.
        s.detenerSalidas();
        // Returns -1 both when nothing started and when the extra is missing.
        return shown == null ? -1 : shown.getIntExtra("tipoActivación", -1);
    }

    /** Re-reads the settings, as after a change in the app, and unplugs the charger. */
    boolean firesWith(ServiceController<ServicioAlarma> c, Object... kv) throws Exception {
        put(kv);
        // Start id 2 makes the service read the settings again. armed is forced true so the probe
        // does not wait through arming, and the unplug then fires trigger 4 unless the settings
        // block it.
        c.startCommand(0, 2).get().armed = true;
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        return fired(c.get()) == 4;
    }

    void sense(Sensor sensor, float... values) {
        // Delivers one event with these values to every listener registered for that sensor.
        shadowOf(app.getSystemService(SensorManager.class)).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values).build());
    }

    /** The torch of camera "1"; off until the alarm first sets it. */
    static boolean torch(CameraManager cameras) {
        try {
            // A NullPointerException here is read as a torch mode never set, that is, off.
            return shadowOf(cameras).getTorchMode("1");
        } catch (NullPointerException notSetYet) {
            return false;
        }
    }

    DataSource builtIn(int sound) {
        // The expected data source of built-in sound index sound, built as an android.resource URI
        // so it compares equal with the player's.
        return DataSource.toDataSource(app, Uri.parse("android.resource://com.abc.alarma/" + AppPrefs.SOUNDS[sound]));
    }

    @Test
    public void armsInForegroundAndItsCancelActionTurnsItOff() throws Exception {
        // With an enable delay of 1 s, the notification is yellow while waiting and turns green,
        // with NotificaciónTexto1, once armed.
        put("Activar", true, "RetardoHabilitación", 1);
        ServiceController<ServicioAlarma> c = Robolectric.buildService(ServicioAlarma.class).create().startCommand(0, 1);
        ServicioAlarma s = c.get();
        Notification n = shadowOf(s).getLastForegroundNotification();
        assertEquals(app.getString(R.string.nombre_canal_notificación), app.getSystemService(NotificationManager.class)
                .getNotificationChannel(n.getChannelId()).getName());
        assertEquals(app.getColor(R.color.colorAmarillo), n.color);
        assertFalse(s.armed);
        await(() -> shadowOf(s).getLastForegroundNotification().color == app.getColor(R.color.colorVerde));
        n = shadowOf(s).getLastForegroundNotification();
        assertEquals(app.getString(R.string.NotificaciónTexto1), n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertTrue(s.armed);
        // Replays the saved intent of the notification's first action; it stores Activar false and
        // the service stops itself.
        c.withIntent(shadowOf(n.actions[0].actionIntent).getSavedIntent()).startCommand(0, 2);
        assertFalse(AppPrefs.prefs.getBoolean("Activar", true));
        assertTrue(shadowOf(s).isStoppedBySelf());
    }

    @Test
    public void triggersFireOnlyWhenTheirOptionIsOn() throws Exception {
        SensorManager sensors = app.getSystemService(SensorManager.class);
        Sensor near = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
        Sensor light = ShadowSensor.newInstance(Sensor.TYPE_LIGHT);
        Sensor motion = ShadowSensor.newInstance(Sensor.TYPE_LINEAR_ACCELERATION);
        for (Sensor sensor : new Sensor[]{near, light, motion})
            shadowOf(sensors).addSensor(sensor);
        ShadowBatteryManager battery = shadowOf(app.getSystemService(BatteryManager.class));
        // Charging at capacity 100 with BateríaCargada on fires trigger 5 first, before any sensor
        // event.
        battery.setIsCharging(true);
        battery.setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 100);
        ServiceController<ServicioAlarma> c = start("IntroducirBolsillo", true, "Movimiento", true,
                "ConectarCargador", true, "BateríaCargada", true, "proximidadModoBolsillo", 20,
                "iluminanciaModoBolsillo", 10, "sensibilidadMovimiento", 8, "acelX", 0.5f);
        ServicioAlarma s = c.get();
        await(() -> s.alarmRinging); // the battery check runs 1 s after arming
        assertEquals(5, fired(s));
        sense(light, 50);
        sense(near, 0);
        assertEquals(-1, fired(s)); // near but in the light: not in a pocket
        sense(light, 1);
        // Dark and near gives trigger 0; the distance then rising to 5 gives 1.
        assertEquals(0, fired(s));
        sense(near, 5);
        assertEquals(1, fired(s));
        sense(motion, 2.5f, 0, 0); // 2.0 from the calibration, below 11 - 8 - 0.9
        assertEquals(-1, fired(s));
        // Against the calibration of 0.5 on x, only y differs, by 2.2. That is above the threshold
        // of 11 - 8 - 0.9 = 2.1, so trigger 2 fires.
        sense(motion, 0.5f, 2.2f, 0);
        assertEquals(2, fired(s));
        // Plugging in the charger gives 3, and unplugging it gives 4.
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        assertEquals(3, fired(s));
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        assertEquals(4, fired(s));
        // With every option off and the settings re-read through a new start command, no event
        // starts the alarm screen.
        put("IntroducirBolsillo", false, "ExtraerBolsillo", false, "Movimiento", false,
                "ConectarCargador", false, "DesconectarCargador", false);
        c.startCommand(0, 2);
        sense(near, 0);
        sense(near, 5);
        sense(motion, 9, 9, 9);
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        assertEquals(-1, fired(s));
    }

    @Test
    public void activationModeAppliesOnlyWhenPaid() throws Exception {
        // Today's name comes from getDayOfWeek, where Monday is 1, so index 0 is lunes; the name
        // is also the key for that day's choice.
        String today = new String[]{"lunes", "martes", "miércoles", "jueves", "viernes", "sábado", "domingo"}
                [LocalDate.now().getDayOfWeek().getValue() - 1];
        // the service creates the preferences and asks the store, which has no purchase
        ServiceController<ServicioAlarma> c = Robolectric.buildService(ServicioAlarma.class).create();
        // Without a purchase, parametric selection 1 and today set to false are ignored: the
        // unplug still fires and activationMode stays 0.
        assertTrue(firesWith(c, "Activar", true, "selecciónActivaciónParamétrica", 1, today, false));
        assertEquals(0, c.get().activationMode);
        c.destroy();
        // A fresh preferences object and a seeded purchase mean the newly created service sets
        // idPago.
        AppPrefs.prefs = null;
        BillingClient.ownedPurchases.add(new Purchase(Purchase.PurchaseState.PURCHASED));
        c = Robolectric.buildService(ServicioAlarma.class).create();
        // With a window from minute 0 to 1440, firing is blocked while today is unchosen, allowed
        // once today is true, and blocked again with RGfechahora1 set to 1.
        assertTrue(AppPrefs.idPago);
        // whole day window: fires on the chosen days only, the other option the reverse
        assertFalse(firesWith(c, "minutosInicio", 0, "minutosFin", 1440));
        assertTrue(firesWith(c, today, true));
        assertFalse(firesWith(c, "RGfechahora1", 1));
    }

    @Test
    public void wifiAndBluetoothModesWatchTheChosenNetworksAndDevices() throws Exception {
        BillingClient.ownedPurchases.add(new Purchase(Purchase.PurchaseState.PURCHASED));
        ServiceController<ServicioAlarma> c = Robolectric.buildService(ServicioAlarma.class).create();
        WifiManager wifi = app.getSystemService(WifiManager.class);
        wifi.setWifiEnabled(true);
        shadowOf(app.getSystemService(LocationManager.class)).setLocationEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("casa");
        shadowOf(info).setBSSID("aa:bb:cc:dd:ee:ff");
        shadowOf(wifi).setConnectionInfo(info);
        // A known network is stored as SSID and BSSID joined by a newline.
        AppPrefs.saveObject(app, new TreeSet<>(Set.of("casa\naa:bb:cc:dd:ee:ff")), "listaRedesWifi");
        // Connected to the known network with Wi-Fi and location on, mode 2 fires; RGwifi1 1
        // blocks it; with Wi-Fi then off, it fires under RGwifi1 1.
        assertTrue(firesWith(c, "Activar", true, "selecciónActivaciónParamétrica", 2));
        assertFalse(firesWith(c, "RGwifi1", 1));
        wifi.setWifiEnabled(false);
        assertTrue(firesWith(c));
        BluetoothAdapter adapter = app.getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(adapter).setEnabled(true);
        // Mode 3 is blocked while the stored device is not connected. ACL_CONNECTED for its
        // address allows firing, and RGbluetooth1 1 blocks it again.
        AppPrefs.saveObject(app, new TreeMap<>(Map.of("Coche", "00:11:22:33:44:55")), "listaDispositivosBluetooth");
        assertFalse(firesWith(c, "selecciónActivaciónParamétrica", 3));
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, adapter.getRemoteDevice("00:11:22:33:44:55")));
        assertTrue(firesWith(c));
        assertFalse(firesWith(c, "RGbluetooth1", 1));
    }

    @Test
    public void alarmSoundsAfterTheActivationDelayAndStopsAfterItsDuration() throws Exception {
        CameraManager cameras = app.getSystemService(CameraManager.class);
        // Only camera 1 reports a flash, so that is the torch the test watches.
        CameraCharacteristics torch = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(torch).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        shadowOf(cameras).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        shadowOf(cameras).addCamera("1", torch);
        AudioManager audio = app.getSystemService(AudioManager.class);
        // The alarm stream starts at 2, so both the raise to maximum during the alarm and the
        // return to 2 afterwards can be seen.
        audio.setStreamVolume(AudioManager.STREAM_ALARM, 2, 0);
        shadowOf(app.getSystemService(DevicePolicyManager.class))
                .setActiveAdmin(new ComponentName(app, ReceptorAdminDispositivos.class));
        // With an activation delay of 2 s, the unplug sets alarmRinging at once, but the alarm
        // screen starts only after the looper advances 2 s.
        ServicioAlarma s = start("RetardoActivación", 2, "Duracion", 5, "Sonido", 3, "ActivarBloqueo", true).get();
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        ShadowLooper.idleMainLooper();
        assertTrue(s.alarmRinging);
        assertNull(shadowOf(app).getNextStartedActivity());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(4, shadowOf(app).getNextStartedActivity().getIntExtra("tipoActivación", -1));
        assertTrue(ServicioAlarma.alarmaActiva);
        // The player loops with alarm usage and plays built-in sound 3.
        assertTrue(s.mediaPlayer.isPlaying() && s.mediaPlayer.isLooping());
        assertEquals(AudioAttributes.USAGE_ALARM, shadowOf(s.mediaPlayer).getAudioAttributes().getUsage());
        assertEquals(builtIn(3), shadowOf(s.mediaPlayer).getDataSource());
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_ALARM), audio.getStreamVolume(AudioManager.STREAM_ALARM));
        ShadowVibrator vibrator = shadowOf(s.vibrator);
        assertTrue(vibrator.isVibrating());
        // A repeat index of 0 makes the vibration pattern loop from its start.
        assertEquals(0, vibrator.getRepeat());
        await(() -> torch(cameras)); // the torch flashes: on, then off
        await(() -> !torch(cameras));
        // ActivarBloqueo with an active admin locks the keyguard during the alarm.
        assertTrue(app.getSystemService(KeyguardManager.class).isKeyguardLocked());
        // After the 5 s duration, the alarm is inactive, the player is released, the volume is
        // back to 2 and vibration has stopped.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertFalse(ServicioAlarma.alarmaActiva);
        assertNull(s.mediaPlayer);
        assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_ALARM));
        assertFalse(vibrator.isVibrating());
    }

    @Test
    public void customSoundPlaysOnlyWhenPaid() throws Exception {
        // Without payment, the custom setting falls back to built-in 0; after idPago is set and a
        // new start command is sent, files/sonidos/grito.m4a plays.
        ServiceController<ServicioAlarma> c = start("Sonido", -1, "SonidoPersonalizado", "grito.m4a");
        ServicioAlarma.activarAlarma(c.get(), 0);
        ShadowLooper.idleMainLooper();
        assertEquals(builtIn(0), shadowOf(c.get().mediaPlayer).getDataSource());
        c.get().detenerSalidas();
        AppPrefs.idPago = true;
        c.startCommand(0, 2);
        ServicioAlarma.activarAlarma(c.get(), 0);
        ShadowLooper.idleMainLooper();
        assertEquals(DataSource.toDataSource(new File(app.getFilesDir(), "sonidos/grito.m4a").getPath()),
                shadowOf(c.get().mediaPlayer).getDataSource());
    }

    @Test
    public void widgetButtonArmsTheAlarm() throws Exception {
        put("RetardoHabilitación", 0);
        AppWidgetManager widgets = AppWidgetManager.getInstance(app);
        // The widget button sends the servicioWidget action. A service started with it stores
        // Activar true and arms, here with an enable delay of 0.
        int id = shadowOf(widgets).createWidget(AppWidget1.class, R.layout.app_widget1);
        shadowOf(widgets).getViewFor(id).findViewById(R.id.botonWidget).performClick();
        Intent sent = shadowOf(app).getNextStartedService();
        assertEquals("servicioWidget", sent.getAction());
        ServicioAlarma s = Robolectric.buildService(ServicioAlarma.class, sent).create().startCommand(0, 1).get();
        assertTrue(AppPrefs.prefs.getBoolean("Activar", false));
        await(() -> s.armed);
    }

    @Test
    public void deviceAdminReceiverMayForceTheLock() throws Exception {
        // The package's admin receiver must require BIND_DEVICE_ADMIN, and its metadata must
        // declare the force-lock policy.
        ResolveInfo receiver = app.getPackageManager().queryBroadcastReceivers(
                new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED).setPackage(app.getPackageName()),
                PackageManager.GET_META_DATA).get(0);
        assertEquals(Manifest.permission.BIND_DEVICE_ADMIN, receiver.activityInfo.permission);
        DeviceAdminInfo admin = new DeviceAdminInfo(app, receiver);
        assertEquals(ReceptorAdminDispositivos.class.getName(), admin.getReceiverName());
        assertTrue(admin.usesPolicy(DeviceAdminInfo.USES_POLICY_FORCE_LOCK));
    }
}
