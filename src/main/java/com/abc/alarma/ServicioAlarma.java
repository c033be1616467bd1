/*
 * Runs the alarm as a foreground Android service that keeps one ongoing notification, loads its
 * settings from encrypted shared preferences into public fields, and registers the sensor listener
 * and broadcast receivers that watch the phone. Each start command goes through
 * obtenerPreferencias, then usually inicializarAlarma, which rereads every setting and registers
 * or removes listeners and receivers. activarAlarma takes the service instance and an origin code,
 * checks the armed state, permissions and activation mode, and then posts an AlarmStartTask after
 * the activation delay. detenerAlarma always clears every output through detenerSalidas and then
 * either stops the service or disarms it and re-arms it after enableDelay seconds on the
 * scheduler, turning the notification from yellow to green. The listener, receiver and task
 * objects are built with this instance and share its public fields, some of which are also written
 * from the scheduler thread.
 */
package com.abc.alarma;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.admin.DevicePolicyManager;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Vibrator;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKey;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import unnamed.AlarmSensorListener;
import unnamed.AlarmStartTask;
import unnamed.AppPrefs;
import unnamed.BatteryLevelTask;
import unnamed.BillingStateListener;
import unnamed.BluetoothConnectionReceiver;
import unnamed.FlashActivityTask;
import unnamed.PowerConnectionReceiver;
import unnamed.ScreenOffReceiver;

/**
 * Every field is public. AlarmSensorListener, the receivers and the tasks are each constructed
 * with this instance.
 */
public class ServicioAlarma extends Service {
    /**
     * Serves as the Context for the LocalBroadcastManager broadcasts sent from onStartCommand and
     * detenerSalidas.
     */
    public final ServicioAlarma self = this;
    /**
     * Mirrors the "Activar" preference. inicializarAlarma sets it and detenerAlarma(true) clears
     * it.
     */
    public boolean active;
    /**
     * False while the enable delay runs after detenerAlarma(false). activarAlarma does nothing
     * until the scheduled task sets it back to true.
     */
    public boolean armed = false;
    /**
     * Set by activarAlarma before the start task is posted, so a second trigger during the
     * activation delay returns early. detenerSalidas resets it.
     */
    public boolean alarmRinging = false;
    /**
     * Static, so it is shared by all instances. This class only reads it and clears it in
     * detenerSalidas; encenderPantalla and the "actividadFlashCerrada" branch do nothing while it
     * is false.
     */
    public static boolean alarmaActiva;
    /**
     * detenerSalidas writes this back to STREAM_ALARM, and only when the player was still playing.
     */
    public int savedVolume;
    public boolean turnOnLights;
    public boolean wakeScreenOnLock;
    /**
     * Registered by encenderPantalla only while this field is null, and unregistered and nulled by
     * detenerSalidas, so at most one instance is registered at a time.
     */
    public ScreenOffReceiver screenOffReceiver = null;
    public boolean vibrationEnabled;
    // posibles estados del modo de activación
    //  0 = sin condición adicional
    //  1 = fecha y hora
    //  2 = red Wi-Fi
    //  3 = dispositivo Bluetooth
    public volatile int activationMode = 0;
    /**
     * Delay in seconds between a trigger and AlarmStartTask. It is clamped to zero or more and
     * multiplied by 1000 for postDelayed, so 5 gives 5000 ms.
     */
    public int activationDelay;
    /**
     * Seven entries from Monday (index 0) to Sunday (index 6). They are built only when
     * activationMode is 1 and indexed with dayOfWeek - 1.
     */
    public volatile boolean[] activeDays;
    /**
     * Starts as an empty raw set each time the Bluetooth receiver is created. activarAlarma tests
     * whether any element equals a value of bluetoothDevices.
     */
    public volatile TreeSet connectedBluetoothDevices;
    /**
     * Raw map loaded from "listaDispositivosBluetooth". Only its values are compared; the keys are
     * never read here.
     */
    public volatile TreeMap bluetoothDevices;
    public volatile BluetoothConnectionReceiver bluetoothReceiver;
    /**
     * Holds entries compared with getWifiId(), which has the form SSID + "\n" + BSSID.
     */
    public volatile TreeSet wifiNetworks;
    /**
     * Minutes after midnight, with defaults 480 (08:00) and 900 (15:00). The window is half-open:
     * it includes startMinutes and excludes endMinutes.
     */
    public volatile int startMinutes;
    public volatile int endMinutes;
    /**
     * Mode 0 triggers when the current network is listed, mode 1 when it is not. bluetoothMode and
     * dateTimeMode follow the same 0/1 pattern.
     */
    public volatile int wifiMode;
    public volatile int bluetoothMode;
    public volatile int dateTimeMode;
    /**
     * Read from "Duracion" with default 60, and clamped to zero or more.
     */
    public int duration;
    /**
     * Seconds the notification stays yellow before armed turns true. It is read in onCreate with
     * default 3, and negative values become 0.
     */
    public int enableDelay;
    /**
     * Default is min(20, proximity max range × 10). A sensor with a 5 cm range gives min(20, 50) =
     * 20, and a 1 cm range gives 10.
     */
    public int proximityThreshold;
    public int lightThreshold;
    /**
     * Computed as 11 - "sensibilidadMovimiento" - 0.9. The default 8 gives 2.1, so a higher
     * sensitivity setting gives a lower threshold.
     */
    public float motionThreshold;
    public Sensor proximitySensor;
    public Sensor lightSensor;
    public Sensor linearAccelSensor;
    public AlarmSensorListener sensorListener;
    public boolean pocketEnter;
    public boolean pocketExtract;
    public boolean motionEnabled;
    public boolean chargerConnect;
    public boolean chargerDisconnect;
    public boolean batteryFull;
    public int soundIndex;
    public boolean lockOnActivate;
    public String customSound;
    public ArrayList customSounds;
    public NotificationCompat.Builder notificationBuilder;
    public MediaPlayer mediaPlayer;
    public PowerConnectionReceiver powerReceiver = null;
    public ScheduledExecutorService batteryExecutor = null;
    /**
     * Starts at -1 before any sensor reading is stored.
     */
    public float sensorValue = -1f;
    public Handler activationHandler;
    public ScheduledExecutorService scheduler = null;
    public int ringCount = 0;
    public Handler flashHandler;
    public ScheduledExecutorService flashExecutor = null;
    /**
     * Delay in milliseconds for the next FlashActivityTask. At 0 the task posts immediately.
     * encenderPantalla raises it to 5000 after the first post, and detenerSalidas resets it to 0.
     */
    public int flashDelay = 0;
    public CameraManager cameraManager;
    /**
     * When it is non-null, detenerSalidas switches this camera's torch off.
     */
    public String torchCameraId = null;
    public boolean torchOn = false;
    public DevicePolicyManager devicePolicyManager;
    /**
     * Points at ReceptorAdminDispositivos and is set in onCreate only after the foreground setup
     * succeeds.
     */
    public ComponentName adminComponent;
    public Vibrator vibrator = null;
    /**
     * inicializarAlarma resets it to false when both pocket triggers are disabled.
     */
    public boolean inPocket = false;
    public boolean chargerConnected = false;
    /**
     * Baseline acceleration loaded from "acelX", "acelY" and "acelZ", each with default 0.
     */
    public float accelX = 0, accelY = 0, accelZ = 0;

    /**
     * Static entry point that gets the service explicitly. It returns without effect unless the
     * service is armed, not already ringing and holding every main permission. When those hold,
     * activationMode decides whether the extra condition is met, and only then is the ring
     * scheduled.
     */
    public static void activarAlarma(ServicioAlarma servicio, int origen) {
        // Short-circuit order means revisarPermisos runs only once the cheap flag checks pass.
        if (!servicio.armed || servicio.alarmRinging || !servicio.revisarPermisos())
            return;
        boolean activar = false;
        // aplicar el modo de activación
        switch (servicio.activationMode) {
            case 1:
                // comprobar la hora y día de la semana
                int currentTime;
                int dayOfWeek;
                // From API 26, java.time is used. getDayOfWeek().getValue() already numbers Monday
                // as 1 and Sunday as 7.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // obtener la fecha actual (incluyendo la zona horaria)
                    LocalDateTime dateTime = LocalDateTime.now();
                    currentTime = dateTime.getHour() * 60
                            + dateTime.getMinute();
                    dayOfWeek = dateTime.getDayOfWeek().getValue();
                } else {
                    Calendar dateTime = Calendar.getInstance();
                    currentTime = dateTime.get(Calendar.HOUR_OF_DAY) * 60
                            + dateTime.get(Calendar.MINUTE);
                    // Calendar numbers SUNDAY 1 through SATURDAY 7, so this maps Sunday to 7 and
                    // subtracts 1 from the rest. Monday (2) becomes 1 and Saturday (7) becomes 6,
                    // which matches the java.time branch.
                    dayOfWeek = dateTime.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY
                            ? 7 // el domingo termina la semana (está constituida por 7 días)
                            : dateTime.get(Calendar.DAY_OF_WEEK) - 1;
                }
                // Mode 0 triggers inside the window on an enabled day. Mode 1 triggers outside the
                // window or on a disabled day. With 480–900 on a Wednesday at 10:30, currentTime
                // is 630, so mode 0 triggers if activeDays[2] is true and mode 1 does not.
                if ((servicio.dateTimeMode == 0 && currentTime >= servicio.startMinutes &&
                        currentTime < servicio.endMinutes && servicio.activeDays[dayOfWeek - 1])
                        || (servicio.dateTimeMode == 1 && (currentTime < servicio.startMinutes ||
                        currentTime >= servicio.endMinutes || !servicio.activeDays[dayOfWeek - 1]))) {
                    activar = true;
                }
                break;
            case 2:
                // The WifiManager comes from the application context.
                WifiManager wifiManager = (WifiManager) servicio.getApplicationContext()
                        .getSystemService(WIFI_SERVICE);
                if (wifiManager.isWifiEnabled()) {
                    // sin servicios de ubicación la red conectada no puede identificarse
                    boolean locationEnabled = Build.VERSION.SDK_INT < Build.VERSION_CODES.P
                            || ((LocationManager) servicio.getApplicationContext()
                            .getSystemService(LOCATION_SERVICE)).isLocationEnabled();
                    // modo 0: la red conectada está en la lista
                    // modo 1: la red conectada no está en la lista
                    if (!locationEnabled || servicio.wifiNetworks == null
                            || (servicio.wifiMode == 0 && servicio.wifiNetworks.contains(servicio.getWifiId()))
                            || (servicio.wifiMode == 1 && !servicio.wifiNetworks.contains(servicio.getWifiId()))) {
                        activar = true;
                    }
                } else if (servicio.wifiMode == 1) {
                    activar = true;
                }
                break;
            case 3:
                // verificar si el dispositivo bluetooth se encuentra conectado
                // al teléfono Android y aplicar el modo de activación
                boolean bluetoothEnabled = ((BluetoothManager) servicio.getApplicationContext()
                        .getSystemService(BLUETOOTH_SERVICE)).getAdapter().isEnabled();
                // Both collections must be non-null for a comparison. They are filled only when
                // activationMode 3 is loaded in inicializarAlarma.
                if (bluetoothEnabled && servicio.connectedBluetoothDevices != null
                        && servicio.bluetoothDevices != null) {
                    // Any bluetoothMode other than 0 or 1 leaves activar false while Bluetooth is
                    // on.
                    if (servicio.bluetoothMode == 0 || servicio.bluetoothMode == 1) {
                        // buscar conectividad con los dispositivos configurados por el usuario
                        boolean connected = false;
                        // The first connected device found among the configured values ends the
                        // search. containsValue scans the whole map for each element.
                        for (Object s : servicio.connectedBluetoothDevices) {
                            if (servicio.bluetoothDevices.containsValue(s)) {
                                connected = true;
                                break;
                            }
                        }
                        // modo 0: el dispositivo bluetooth está conectado
                        // modo 1: el dispositivo bluetooth NO está conectado
                        activar = servicio.bluetoothMode == 0 ? connected : !connected;
                    }
                } else if (servicio.bluetoothMode == 1) {
                    activar = true;
                }
                break;
            // Covers mode 0 and any unrecognised value, which trigger unconditionally.
            default:
                activar = true;
                break;
        }
        if (activar) {
            // Set before the post, so re-entry returns early during activationDelay.
            // detenerSalidas clears it and removes the pending post.
            servicio.alarmRinging = true;
            AudioManager audioManager = (AudioManager) servicio.getSystemService(AUDIO_SERVICE);
            // Created lazily on the main looper. detenerSalidas nulls it, so a new one is made
            // after every stop.
            if (servicio.activationHandler == null)
                servicio.activationHandler = new Handler(Looper.getMainLooper());
            // iniciar la alarma después del retardo de activación
            servicio.activationHandler.postDelayed(
                    new AlarmStartTask(servicio, origen, audioManager), servicio.activationDelay * 1000L);
        }
    }

    /**
     * Returns null, so clients cannot bind; the service is only started.
     */
    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * The sensor listener is created before the preference check, so onDestroy always has an
     * object to unregister even when setup returns early. If preferences fail, obtenerPreferencias
     * has already called stopSelf and nothing else is set up.
     */
    @Override
    public final void onCreate() {
        sensorListener = new AlarmSensorListener(this);
        if (!obtenerPreferencias())
            return;
        // Resets the charger state on every creation.
        chargerConnected = false;
        AppPrefs.applyNightMode(this, AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        // crear el canal de notificación si todavía no existe
        NotificationManagerCompat notificationHelper = NotificationManagerCompat.from(this.getApplicationContext());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel is created only if it is absent, so an existing channel keeps its own
            // settings.
            if (notificationHelper.getNotificationChannel("IDCanalNotificacion") == null) {
                NotificationChannel channel = new NotificationChannel("IDCanalNotificacion",
                        getString(R.string.nombre_canal_notificación), NotificationManager.IMPORTANCE_HIGH);
                channel.setDescription(getString(R.string.descripción_canal_notificación));
                channel.enableLights(true);
                // VISIBILITY_SECRET keeps the notification off the lock screen, and
                // builder.setVisibility below does the same for older versions.
                channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
                notificationHelper.createNotificationChannel(channel);
            }
        }
        // crear el generador de la notificación
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "IDCanalNotificacion");
        // Tapping opens MainActivity. Dismissing sends "apagarAlarma" to this service, which
        // onStartCommand handles by shutting everything down.
        builder.setContentIntent(PendingIntent.getActivity(this.getApplicationContext(), 0,
                new Intent(this.getApplicationContext(), MainActivity.class), PendingIntent.FLAG_IMMUTABLE));
        builder.setDeleteIntent(PendingIntent.getService(this, 0,
                new Intent("apagarAlarma", null, this, this.getClass()), PendingIntent.FLAG_IMMUTABLE));
        builder.setPriority(NotificationCompat.PRIORITY_MAX);
        builder.setVisibility(NotificationCompat.VISIBILITY_SECRET);
        builder.setCategory(NotificationCompat.CATEGORY_SERVICE);
        builder.setBadgeIconType(NotificationCompat.BADGE_ICON_NONE);
        // These set Notification.FLAG_ONGOING_EVENT (2) and clear FLAG_AUTO_CANCEL (16).
        builder.setOngoing(true);
        builder.setAutoCancel(false);
        builder.setSilent(true);
        builder.setColorized(true);
        // setLights also turns Notification.FLAG_SHOW_LIGHTS (0x1) on.
        builder.setLights(Color.WHITE, 1000, 1000);
        // A when of 0 with showWhen false shows no timestamp.
        builder.setWhen(0L);
        builder.setShowWhen(false);
        builder.setLocalOnly(true);
        builder.setSmallIcon(R.mipmap.icono_grande);
        notificationBuilder = builder;
        // añadir el botón para cancelar la alarma
        Intent intent = new Intent("apagarAlarma", null,
                this, this.getClass());
        // armed is still false here, so the initial notification uses the yellow colour and text
        // NotificaciónTexto0.
        notificationBuilder.setContentText(
                this.getApplicationContext().getString(
                        armed ? R.string.NotificaciónTexto1 : R.string.NotificaciónTexto0));
        notificationBuilder.setStyle(null);
        notificationBuilder.setColor(ContextCompat.getColor(this.getApplicationContext(),
                armed ? R.color.colorVerde : R.color.colorAmarillo));
        notificationBuilder.clearActions();
        // The delete intent and this action build equal intents with request code 0, so both
        // resolve to the same PendingIntent.
        notificationBuilder.addAction(R.drawable.ic_salir, this.getString(R.string.cancelar),
                PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_IMMUTABLE));
        // ejecutar el servicio en primer plano
        try {
            // Notification id 1 is reused by detenerAlarma, whose startForeground calls replace
            // this notification rather than adding new ones.
            startForeground(1, notificationBuilder.build());
            // The delay comes from "RetardoHabilitación" with default 3; a negative value becomes
            // 0.
            enableDelay = AppPrefs.prefs.getInt("RetardoHabilitación", 3);
            if (enableDelay < 0)
                enableDelay = 0;
            // usar un planificador de tareas
            scheduler = Executors.newSingleThreadScheduledExecutor();
            // habilitar la alarma después de x segundos (notificación amarilla, luego verde)
            detenerAlarma(false);
        } catch (RuntimeException e) {
            // Any RuntimeException from startForeground or the arming steps stops the service. In
            // that case devicePolicyManager and adminComponent stay null.
            stopForeground(true);
            stopSelf();
            return;
        }
        // componentName para el administrador de dispositivos
        devicePolicyManager = (DevicePolicyManager)
                this.getApplicationContext().getSystemService(Context.DEVICE_POLICY_SERVICE);
        // Built only after foreground setup succeeds.
        adminComponent = new ComponentName(this.getApplicationContext(), ReceptorAdminDispositivos.class);
    }

    /**
     * Teardown order: detenerSalidas stops sound, torch, vibration and handlers; then sensors,
     * executors and receivers are released. Each field is nulled after release.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();
        // detener la alarma y sus temporizadores
        detenerSalidas();
        // desactivar los receptores de los sensores
        SensorManager sensorManager = (SensorManager)
                this.getApplicationContext().getSystemService(SENSOR_SERVICE);
        try {
            // An IllegalArgumentException here is swallowed.
            sensorManager.unregisterListener(sensorListener);
        } catch (IllegalArgumentException e) {
            // ignorar excepción si todavía no ha sido registrado
        }
        // detener el temporizador
        if (scheduler != null) {
            // shutdownNow also drops any pending re-arm task scheduled by detenerAlarma.
            scheduler.shutdownNow();
            scheduler = null;
        }
        // detener la comprobación de la batería
        if (batteryExecutor != null) {
            batteryExecutor.shutdownNow();
            batteryExecutor = null;
        }
        // screenOffReceiver is not handled here because detenerSalidas already releases it.
        if (powerReceiver != null) {
            unregisterReceiver(powerReceiver);
            powerReceiver = null;
        }
        if (bluetoothReceiver != null) {
            unregisterReceiver(bluetoothReceiver);
            bluetoothReceiver = null;
        }
    }

    /**
     * Every path returns START_STICKY. If the system restarts the service it redelivers a null
     * intent, which goes to the inicializarAlarma branch.
     */
    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // abortar si no se puede obtener las preferencias
        if (!obtenerPreferencias()) {
            // si las preferencias no están disponibles;
            // finalizar el servicio
            detenerAlarma(true);
            // detenerAlarma(true) has already written "Activar" false where possible and called
            // stopSelf.
            return Service.START_STICKY;
        }
        // inicializar la alarma si el servicio comienza sin acción
        if (intent == null || intent.getAction() == null) {
            inicializarAlarma();
            return Service.START_STICKY;
        }
        switch (intent.getAction()) {
            // widget: iniciar el servicio y habilitar la alarma
            case "servicioWidget":
                // The "Activar" flag is committed synchronously before inicializarAlarma reads it,
                // so the read sees true. If any main permission is missing, nothing changes.
                if (obtenerPreferencias() && revisarPermisos()) {
                    SharedPreferences.Editor editor = AppPrefs.prefs.edit();
                    editor.putBoolean("Activar", true);
                    editor.commit();
                    inicializarAlarma();
                }
                break;
            // detenerAlarma(true) already stops the service. Afterwards "servicioCerrado" is
            // broadcast locally.
            case "apagarAlarma":
                // apagar la alarma y cerrar la aplicación
                detenerAlarma(true);
                stopForeground(true);
                stopSelf();
                LocalBroadcastManager.getInstance(self).sendBroadcast(new Intent("servicioCerrado"));
                break;
            // Clears the outputs, disarms and schedules re-arming after enableDelay, then
            // broadcasts "alarmaSilenciada".
            case "silenciarAlarma":
                // apagar la alarma y avisar
                detenerAlarma(false);
                LocalBroadcastManager.getInstance(self).sendBroadcast(new Intent("alarmaSilenciada"));
                break;
            // Pending flash tasks are dropped. If the alarm is still ringing and screen waking is
            // enabled, encenderPantalla runs again with -1 as its execution id.
            case "actividadFlashCerrada":
                // la actividad flash ha sido cerrada
                // apagar el temporizador de flash
                if (flashHandler != null)
                    flashHandler.removeCallbacksAndMessages(null);
                // mostrar de nuevo la actividad flash si es necesario
                if (alarmaActiva && wakeScreenOnLock) {
                    encenderPantalla(-1);
                }
                break;
            // Any other action reloads every setting through inicializarAlarma.
            default:
                // posiblemente se modificó una preferencia de la aplicación
                //   => iniciar la alarma
                inicializarAlarma();
                break;
        }
        return Service.START_STICKY;
    }

    /**
     * AppPrefs.prefs is a shared static, so only the first successful call creates it and later
     * calls just return true.
     */
    public final boolean obtenerPreferencias() {
        if (AppPrefs.prefs == null) {
            try {
                Context context = getApplicationContext();
                MasterKey.Builder keyBuilder = new MasterKey.Builder(getApplicationContext());
                // The master key uses AES256_GCM; preference keys are encrypted with AES256_SIV
                // and values with AES256_GCM.
                keyBuilder.setKeyScheme(MasterKey.KeyScheme.AES256_GCM);
                AppPrefs.prefs = EncryptedSharedPreferences.create(context, "preferencias", keyBuilder.build(),
                        EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV, EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM);
                // comprobar si el usuario tiene una versión de pago
                if (!AppPrefs.idPago) {
                    MainActivity.applyPremiumState(this,
                            MainActivity.getPremiumState() > 0);
                    if (!AppPrefs.idPago) {
                        if (MainActivity.billingClient == null)
                            MainActivity.createBillingClient(this);
                        MainActivity.billingClient.startConnection(new BillingStateListener(this));
                    }
                }
            } catch (Exception e) {
                // If the billing step throws after AppPrefs.prefs was assigned, the error is
                // logged but prefs is non-null, so the method still returns true.
                AppPrefs.logError(getApplicationContext(), "ServicioAlarma:inicializar[preferencias]: "
                        + e.toString());
            }
        }
        // If creation failed, the error has already been reported through AppPrefs.logError. Every
        // caller then gets false and the service stops itself.
        if (AppPrefs.prefs == null) {
            stopSelf();
            return false;
        }
        return true;
    }

    /**
     * Rereads every setting on each call. Receivers and executors are guarded by null checks, so
     * repeated calls do not register them twice.
     */
    public final void inicializarAlarma() {
        // no iniciar la alarma si no se puede obtener las preferencias
        if (!obtenerPreferencias())
            return;
        // With "Activar" false or missing, the service stops and the flag is written back as
        // false.
        active = AppPrefs.prefs.getBoolean("Activar", false);
        // la alarma no debe estar activada
        if (!active) {
            // detener la alarma y finalizar el servicio
            detenerAlarma(true);
        } else {
            boolean enterPocket = AppPrefs.prefs.getBoolean("IntroducirBolsillo", false);
            pocketEnter = enterPocket;
            boolean extractPocket = AppPrefs.prefs.getBoolean("ExtraerBolsillo", true);
            pocketExtract = extractPocket;
            SensorManager sensorManager = (SensorManager)
                    this.getApplicationContext().getSystemService(SENSOR_SERVICE);
            proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
            lightSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
            // Without a proximity sensor the default stays 20. The same pattern applies to light
            // below, capped at 10.
            int defaultProximity = 20;
            if (proximitySensor != null)
                defaultProximity = Math.min(20, (int) (proximitySensor.getMaximumRange() * 10f));
            proximityThreshold = AppPrefs.prefs.getInt("proximidadModoBolsillo", defaultProximity);
            int defaultLight = 10;
            if (lightSensor != null)
                defaultLight = Math.min(10, (int) (lightSensor.getMaximumRange()));
            lightThreshold = AppPrefs.prefs.getInt("iluminanciaModoBolsillo", defaultLight);
            boolean motionSensor = AppPrefs.prefs.getBoolean("Movimiento", false);
            motionEnabled = motionSensor;
            accelX = AppPrefs.prefs.getFloat("acelX", 0);
            accelY = AppPrefs.prefs.getFloat("acelY", 0);
            accelZ = AppPrefs.prefs.getFloat("acelZ", 0);
            // A setting of 10 gives 1 - 0.9 = 0.1 and a setting of 1 gives 9.1.
            float sensitivity = 11 - AppPrefs.prefs.getInt("sensibilidadMovimiento", 8);
            motionThreshold = sensitivity - 0.9f;
            chargerConnect = AppPrefs.prefs.getBoolean("ConectarCargador", false);
            chargerDisconnect = AppPrefs.prefs.getBoolean("DesconectarCargador", true);
            batteryFull = AppPrefs.prefs.getBoolean("BateríaCargada", false);
            soundIndex = AppPrefs.prefs.getInt("Sonido", 0);
            // Only when idPago is true are custom sounds loaded. Otherwise soundIndex is forced
            // into 0–19, so 25 becomes 0, and customSound and customSounds keep their earlier
            // values.
            if (AppPrefs.idPago) {
                customSound = AppPrefs.prefs.getString("SonidoPersonalizado", null);
                Set stringSet = AppPrefs.prefs.getStringSet("ListaSonidosPersonalizados", null);
                customSounds = stringSet == null ? new ArrayList<>() : new ArrayList<>(stringSet);
            } else if (soundIndex < 0 || soundIndex >= 20)
                soundIndex = 0;
            turnOnLights = AppPrefs.prefs.getBoolean("EncenderLuces", true);
            wakeScreenOnLock = AppPrefs.prefs.getBoolean("EncenderPantallaBloqueo", false);
            vibrationEnabled = AppPrefs.prefs.getBoolean("ActivarVibracion", true);
            duration = AppPrefs.prefs.getInt("Duracion", 60);
            if (duration < 0) {
                duration = 0;
            }
            activationDelay = AppPrefs.prefs.getInt("RetardoActivación", 0);
            if (activationDelay < 0) {
                activationDelay = 0;
            }
            lockOnActivate = AppPrefs.prefs.getBoolean("ActivarBloqueo", false);
            // obtener el modo de activación configurado por el usuario
            if (AppPrefs.idPago) {
                activationMode = AppPrefs.prefs.getInt("selecciónActivaciónParamétrica", 0);
            } else
                activationMode = 0;
            // desactivar el receptor del estado del bluetooth si el modo de activación
            // no es el de bluetooth
            if (activationMode != 3 && bluetoothReceiver != null) {
                try {
                    unregisterReceiver(bluetoothReceiver);
                } catch (IllegalArgumentException ignored) {
                }
                bluetoothReceiver = null;
            }
            switch (activationMode) {
                case 1:
                    // Defaults are 08:00–15:00 with all seven days enabled.
                    dateTimeMode = AppPrefs.prefs.getInt("RGfechahora1", 0);
                    startMinutes = AppPrefs.prefs.getInt("minutosInicio", 480);
                    endMinutes = AppPrefs.prefs.getInt("minutosFin", 900);
                    boolean monday = AppPrefs.prefs.getBoolean("lunes", true);
                    boolean tuesday = AppPrefs.prefs.getBoolean("martes", true);
                    boolean wednesday = AppPrefs.prefs.getBoolean("miércoles", true);
                    boolean thursday = AppPrefs.prefs.getBoolean("jueves", true);
                    boolean friday = AppPrefs.prefs.getBoolean("viernes", true);
                    boolean saturday = AppPrefs.prefs.getBoolean("sábado", true);
                    boolean sunday = AppPrefs.prefs.getBoolean("domingo", true);
                    activeDays = new boolean[]{monday, tuesday, wednesday, thursday,
                            friday, saturday, sunday};
                    break;
                case 2:
                    wifiMode = AppPrefs.prefs.getInt("RGwifi1", 0);
                    // A missing list becomes an empty set. With it, mode 0 never matches and mode
                    // 1 always matches while Wi-Fi and location are on.
                    wifiNetworks = (TreeSet) AppPrefs.loadObject(getApplicationContext(), "listaRedesWifi");
                    if (wifiNetworks == null) {
                        wifiNetworks = new TreeSet();
                    }
                    break;
                case 3:
                    bluetoothMode = AppPrefs.prefs.getInt("RGbluetooth1", 0);
                    // A missing map becomes empty, so no connected device can match.
                    bluetoothDevices = (TreeMap) AppPrefs.loadObject(getApplicationContext(),
                            "listaDispositivosBluetooth");
                    if (bluetoothDevices == null) {
                        bluetoothDevices = new TreeMap();
                    }
                    // The receiver and its empty connected set are created once and kept across
                    // later reloads while the mode stays 3.
                    if (bluetoothReceiver == null) {
                        connectedBluetoothDevices = new TreeSet();
                        // crear un receptor del estado de la conectividad bluetooth
                        bluetoothReceiver = new BluetoothConnectionReceiver(this);
                        IntentFilter intentFilter = new IntentFilter();
                        intentFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
                        intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
                        intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
                        registerReceiver(bluetoothReceiver, intentFilter);
                    }
                    break;
                default:
                    break;
            }
            // The light sensor is registered only when a proximity sensor exists. The last
            // argument is the maximum batching latency in microseconds, so 200000 is 0.2 s.
            if (enterPocket || extractPocket) {
                SensorManager sensM = (SensorManager)
                        this.getApplicationContext().getSystemService(SENSOR_SERVICE);
                if (proximitySensor == null) {
                    proximitySensor = sensM.getDefaultSensor(Sensor.TYPE_PROXIMITY);
                }
                if (proximitySensor != null) {
                    sensM.registerListener(sensorListener, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL, 200000);
                    if (lightSensor == null) {
                        lightSensor = sensM.getDefaultSensor(Sensor.TYPE_LIGHT);
                    }
                    if (lightSensor != null)
                        sensM.registerListener(sensorListener, lightSensor, SensorManager.SENSOR_DELAY_NORMAL, 200000);
                }
            } else {
                // With both pocket triggers off, the pocket state is cleared.
                inPocket = false;
            }
            // The motion sensor uses a 500000 µs (0.5 s) maximum batching latency.
            if (motionSensor) {
                SensorManager sensM = (SensorManager)
                        this.getApplicationContext().getSystemService(SENSOR_SERVICE);
                if (linearAccelSensor == null)
                    linearAccelSensor = sensM.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION);
                if (linearAccelSensor != null)
                    sensM.registerListener(sensorListener, linearAccelSensor, SensorManager.SENSOR_DELAY_NORMAL, 500000);
            }
            // receptor del estado del cargador
            if (powerReceiver == null) {
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(Intent.ACTION_POWER_CONNECTED);
                intentFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
                powerReceiver = new PowerConnectionReceiver(this);
                registerReceiver(powerReceiver, intentFilter);
            }
            // Battery checks start after 1 s and then run 180 s after each previous run ends.
            // Turning the option off shuts the executor down.
            if (batteryFull) {
                if (batteryExecutor == null) {
                    // verificar el estado de la batería cada 3 minutos
                    batteryExecutor = Executors.newSingleThreadScheduledExecutor();
                    batteryExecutor.scheduleWithFixedDelay(new BatteryLevelTask(this),
                            1, 180, TimeUnit.SECONDS);
                }
            } else if (batteryExecutor != null) {
                batteryExecutor.shutdownNow();
                batteryExecutor = null;
            }
        }
    }

    /**
     * Always clears the outputs first. With destroy true it persists "Activar" as false and stops
     * the service. Otherwise it disarms, shows the yellow notification and schedules re-arming.
     */
    public final void detenerAlarma(boolean destroy) {
        detenerSalidas();
        // destruir el servicio
        if (destroy) {
            active = false;
            // The null guard covers the onStartCommand path taken when preferences could not be
            // created.
            if (AppPrefs.prefs != null) {
                SharedPreferences.Editor editor = AppPrefs.prefs.edit();
                editor.putBoolean("Activar", false);
                editor.commit();
            }
            stopForeground(true);
            stopSelf();
            return;
        }
        // Cleared before the notification is rebuilt, so the text and colour below show the
        // unarmed state.
        armed = false;
        // volver a habilitar la alarma después de n segundos
        if (scheduler == null)
            scheduler = Executors.newSingleThreadScheduledExecutor();
        // mostrar acción para destruir el servicio
        Intent intent = new Intent("apagarAlarma", null,
                this, this.getClass());
        notificationBuilder.setContentText(
                this.getApplicationContext().getString(
                        armed ? R.string.NotificaciónTexto1 : R.string.NotificaciónTexto0));
        notificationBuilder.setStyle(null);
        notificationBuilder.setColor(ContextCompat.getColor(this.getApplicationContext(),
                armed ? R.color.colorVerde : R.color.colorAmarillo));
        notificationBuilder.clearActions();
        notificationBuilder.addAction(R.drawable.ic_salir, this.getString(R.string.cancelar),
                PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_IMMUTABLE));
        // Any custom content view is removed.
        notificationBuilder.setCustomContentView(null);
        startForeground(1, notificationBuilder.build());
        // Runs on the scheduler thread after enableDelay seconds. With the default 3, the
        // notification is yellow for 3 s and then green once armed is true.
        scheduler.schedule(() -> {
            armed = true;
            if (notificationBuilder != null) {
                // aplicar el nuevo estado de la notificación
                notificationBuilder.setContentText(
                        this.getApplicationContext().getString(
                                armed ? R.string.NotificaciónTexto1 : R.string.NotificaciónTexto0));
                notificationBuilder.setColor(ContextCompat.getColor(this.getApplicationContext(),
                        armed ? R.color.colorVerde : R.color.colorAmarillo));
                notificationBuilder.clearActions();
                notificationBuilder.addAction(R.drawable.ic_salir, this.getString(R.string.cancelar),
                        PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_IMMUTABLE));
                startForeground(1, notificationBuilder.build());
            }
        }, enableDelay, TimeUnit.SECONDS);
    }

    /**
     * Each resource is null-checked and nulled after release, so repeated calls are harmless.
     */
    public final void detenerSalidas() {
        // cerrar el receptor de pantalla apagada
        if (screenOffReceiver != null) {
            unregisterReceiver(screenOffReceiver);
            screenOffReceiver = null;
        }
        // desactivar el temporizador de la alarma
        if (activationHandler != null) {
            activationHandler.removeCallbacksAndMessages(null);
            activationHandler = null;
        }
        // desactivar el temporizador del flash
        if (flashExecutor != null) {
            flashExecutor.shutdownNow();
            flashExecutor = null;
        }
        if (flashHandler != null) {
            flashHandler.removeCallbacksAndMessages(null);
            flashHandler = null;
        }
        flashDelay = 0;
        // apagar el sonido de la alarma
        if (mediaPlayer != null) {
            // Only a playing player is stopped and has its alarm volume restored. reset and
            // release run in every case, and the field is nulled.
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                // restaurar el volumen original
                AudioManager audio = (AudioManager) getSystemService(AUDIO_SERVICE);
                audio.setStreamVolume(AudioManager.STREAM_ALARM, savedVolume, 0);
            }
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // sonido y actividades apagados
        alarmRinging = false;
        // Both flags are cleared before the local "alarmaActivada" broadcast, which is sent on
        // every call.
        alarmaActiva = false;
        LocalBroadcastManager.getInstance(self).sendBroadcast(new Intent("alarmaActivada"));
        // apagar el flash si es necesario
        torchOn = false;
        // The torch is switched off only for a recorded camera id, and the CameraManager is
        // fetched lazily. A CameraAccessException is ignored. torchCameraId itself is kept.
        if (torchCameraId != null) {
            if (cameraManager == null)
                cameraManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
            try {
                cameraManager.setTorchMode(torchCameraId, false);
            } catch (CameraAccessException ignored) {
            }
        }
        // apagar la vibración si es necesario
        if (vibrator != null) {
            // Cancels any ongoing vibration.
            vibrator.cancel();
        }
    }

    /**
     * Only the first permission group, permissionGroups[0], is checked. An empty array returns
     * false, which blocks activarAlarma.
     */
    public final boolean revisarPermisos() {
        // comprueba si se tiene los permisos principales
        if (AppPrefs.permissionGroups.length > 0) {
            // Collects each permission of the first group that is not granted, and the result is
            // true only when none are missing. With two permissions and one denied, the list has
            // one entry and the result is false. A group of zero length yields true.
            ArrayList<String> permisos = new ArrayList<>();
            for (int m = 0; m < AppPrefs.permissionGroups[0].length; m++) {
                // agregar a la lista de permisos el permiso que falta
                if (ContextCompat.checkSelfPermission(this.getApplicationContext(),
                        AppPrefs.permissionGroups[0][m]) != PackageManager.PERMISSION_GRANTED) {
                    permisos.add(AppPrefs.permissionGroups[0][m]);
                }
            }
            // devolver si se tienen todos los permisos principales
            return permisos.isEmpty();
        }
        return false;
    }

    /**
     * Does nothing unless the alarm is ringing and screen waking is enabled. It registers one
     * screen-off receiver while the screen is on, then may post a FlashActivityTask carrying the
     * execution id.
     */
    public final void encenderPantalla(int executionId) {
        if (!alarmaActiva)
            return;
        if (wakeScreenOnLock) {
            PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
            if (powerManager.isInteractive() && screenOffReceiver == null) {
                IntentFilter screenOffIntentFilter = new IntentFilter();
                screenOffIntentFilter.addAction(Intent.ACTION_SCREEN_OFF);
                screenOffReceiver = new ScreenOffReceiver(this, executionId);
                // From Android 13, the receiver is registered through ContextCompat as not
                // exported.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    ContextCompat.registerReceiver(this, screenOffReceiver, screenOffIntentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
                } else {
                    registerReceiver(screenOffReceiver, screenOffIntentFilter);
                }
            }
            // Because && binds tighter than ||, the task is posted when the screen is off with no
            // delay pending, or whenever the keyguard is locked. A locked screen with flashDelay
            // 5000 posts after 5 s, while an unlocked dark screen with flashDelay 5000 posts
            // nothing.
            KeyguardManager keyguardManager = (KeyguardManager)
                    getSystemService(KEYGUARD_SERVICE);
            // ver si se debe mostrar la actividad de flash:
            //   - la pantalla está apagada (sin retardo pendiente)
            //   - el usuario se encuentra en la pantalla de bloqueo
            if (flashDelay == 0 && !powerManager.isInteractive()
                    || keyguardManager != null && keyguardManager.isKeyguardLocked()) {
                if (flashHandler == null)
                    flashHandler = new Handler();
                flashHandler.postDelayed(new FlashActivityTask(this, executionId), flashDelay);
                // retrasar las siguientes activaciones de la actividad de flash
                if (flashDelay == 0)
                    flashDelay = 5000;
            }
        }
    }

    /**
     * Builds SSID + "\n" + BSSID with surrounding double quotes removed from each part, giving the
     * form stored in wifiNetworks. "\"Home\"" becomes Home. A lone quote (length 1) is left
     * unchanged by the length check. A null part is concatenated as "null".
     */
    public final String getWifiId() {
        WifiManager wifiManager = (WifiManager) getApplicationContext()
                .getSystemService(WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // quitar las comillas que rodean al SSID y al BSSID
        String id = wifiInfo.getSSID();
        if (id != null && id.length() >= 2 && id.charAt(0) == '"' &&
                id.charAt(id.length() - 1) == '"')
            id = id.substring(1, id.length() - 1);
        String bssid = wifiInfo.getBSSID();
        if (bssid != null && bssid.length() >= 2 && bssid.charAt(0) == '"' &&
                bssid.charAt(bssid.length() - 1) == '"')
            bssid = bssid.substring(1, bssid.length() - 1);
        return id + "\n" + bssid;
    }
}
