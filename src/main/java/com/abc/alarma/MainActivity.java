/*
 * Main screen of the alarm. It loads the encrypted preferences into AppPrefs.prefs, restores the
 * paid state or connects billing, ties the master switch to starting or stopping ServicioAlarma,
 * and hosts the trigger and option fragments. Static fields hold the state shared with the
 * fragments and their listeners: the selected sound, the sound folder, one preview player and one
 * recorder. onCreate sets AppPrefs.prefs and audioDir before the fragments are added.
 * ActivationFragment hands its play and record buttons to the activity before preparePlayer or a
 * permission result uses them. Permission requests use the group index as request code, so
 * onRequestPermissionsResult knows which action to repeat.
 */
package com.abc.alarma;

import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKey;

import com.android.billingclient.api.BillingClient;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import unnamed.AppPrefs;
import unnamed.BillingStateListener;

/**
 * Main screen: the master switch ("Activar") and the two panels, the triggers (SelectionFragment)
 * and the alarm options (ActivationFragment).
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Index into AppPrefs.SOUNDS of the selected built-in sound, or negative when customSoundName
     * names a file in audioDir instead; preparePlayer picks its source from these two fields.
     */
    public static int soundIndex;
    public static String customSoundName;
    /**
     * Folder "sonidos" under the app's files directory, holding recordings and listed for custom
     * sounds; it is assigned on every onCreate but only created when a recording starts.
     */
    public static File audioDir;
    /**
     * The one preview player shared by the activity and ActivationFragment; preparePlayer releases
     * it before making a new one.
     */
    public static MediaPlayer mediaPlayer;
    /**
     * Created on the first recording and reused afterwards; recording becomes true only once
     * start() has run.
     */
    public static MediaRecorder recorder;
    public static boolean recording;
    public static File recordingFile;
    /**
     * Static, so it survives activity recreation; onCreate builds it only when it is still null.
     */
    public static BillingClient billingClient;
    /**
     * Both buttons are assigned by ActivationFragment.onCreateView and stay null until that view
     * exists.
     */
    public ImageButton playButton;
    public Button recordButton;
    public SwitchCompat activateSwitch;
    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    public BroadcastReceiver closedReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The night mode and theme are set before setContentView, so the inflated layout uses
        // them.
        AppPrefs.applyNightMode(this, AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        setTheme(AppPrefs.THEMES[AppPrefs.themeIndex]);

        // Crea las preferencias cifradas como ServicioAlarma.obtenerPreferencias
        if (AppPrefs.prefs == null) {
            // AppPrefs.prefs is static, so the keystore key and the encrypted file are opened once
            // per process and reused by later activity instances.
            try {
                MasterKey masterKey = new MasterKey.Builder(getApplicationContext())
                        .setKeyScheme(MasterKey.KeyScheme.AES256_GCM).build();
                AppPrefs.prefs = EncryptedSharedPreferences.create(getApplicationContext(), "preferencias",
                        masterKey, EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                        EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM);
                // comprobar si el usuario tiene una versión de pago
                if (!AppPrefs.idPago) {
                    // The stored "pago" flag is read first; billing is contacted only if that flag
                    // does not mark the user as paid.
                    applyPremiumState(this, getPremiumState() > 0);
                    if (!AppPrefs.idPago) {
                        if (billingClient == null)
                            createBillingClient(this);
                        // The connection result goes to BillingStateListener, which receives this
                        // activity.
                        billingClient.startConnection(new BillingStateListener(this));
                    }
                }
            } catch (Exception e) {
                // Any failure here, for example from the keystore, closes the screen, because
                // everything below reads AppPrefs.prefs.
                AppPrefs.logError(this, "MainActivity:onCreate[preferencias]: " + e);
                finish();
                return;
            }
        }
        audioDir = new File(getFilesDir(), "sonidos");

        setContentView(R.layout.activity_main);
        setSupportActionBar(findViewById(R.id.toolbar));

        // Interruptor principal: encendido arranca el servicio, apagado lo cierra
        activateSwitch = findViewById(R.id.activar);
        // The stored state is restored before the listener is attached, so restoring it neither
        // saves anything nor starts the service.
        activateSwitch.setChecked(AppPrefs.prefs.getBoolean("Activar", false));
        activateSwitch.setOnCheckedChangeListener((button, isChecked) -> {
            if (isChecked && !checkPermissionsAndRequest(0))
                // sin permisos no se enciende; onRequestPermissionsResult lo vuelve a intentar
                button.setChecked(false);
            // tras "servicioCerrado" Activar ya es false y no hay nada que enviar
            else if (isChecked != AppPrefs.prefs.getBoolean("Activar", false)) {
                // commit writes synchronously, so the new value is stored before the service is
                // started below.
                AppPrefs.prefs.edit().putBoolean("Activar", isChecked).commit();
                // A null action starts the service normally; the "apagarAlarma" action asks the
                // running service to shut down.
                startService(new Intent(isChecked ? null : "apagarAlarma", null, this, ServicioAlarma.class));
            }
        });
        // Keeps the switch in step when the service closes on its own and announces it through a
        // local broadcast within the process.
        closedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                activateSwitch.setChecked(false);
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(closedReceiver, new IntentFilter("servicioCerrado"));

        // Only on first creation: after recreation the fragment manager restores both fragments
        // itself, and adding them again would duplicate them.
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.contenedorSeleccion, new SelectionFragment())
                    .add(R.id.contenedorActivacion, new ActivationFragment()).commit();
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(closedReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Returning true shows the inflated menu.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // La única opción del menú: las instrucciones
        startActivity(new Intent(this, InstruccionesActivity.class));
        return true;
    }

    /**
     * True when every permission of the group is granted; otherwise shows the group's dialog,
     * whose button asks for the missing ones (answered in onRequestPermissionsResult).
     */
    public final boolean checkPermissionsAndRequest(int permissionGroup) {
        // Only the missing permissions are collected, so the dialog's button asks for exactly
        // those; for example, in a group of A and B with A already granted, only B is requested.
        // An empty group returns true at once.
        ArrayList<String> missing = new ArrayList<>();
        for (String permission : AppPrefs.permissionGroups[permissionGroup])
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED)
                missing.add(permission);
        if (missing.isEmpty())
            return true;
        // Inflated without a parent because it becomes the content of the dialog.
        View texto = getLayoutInflater().inflate(R.layout.dialogo_texto, null);
        ((TextView) texto.findViewById(R.id.texto)).setText(
                getResources().getStringArray(R.array.DiálogoPermisoTexto)[permissionGroup]);
        new AlertDialog.Builder(this)
                .setTitle(getResources().getStringArray(R.array.DiálogoPermisoTítulo)[permissionGroup])
                .setView(texto)
                .setPositiveButton(getResources().getStringArray(R.array.DiálogoPermisoBotón1)[permissionGroup],
                        (dialog, which) -> requestPermissions(missing.toArray(new String[0]), permissionGroup))
                .setNegativeButton(getResources().getStringArray(R.array.DiálogoPermisoBotón2)[permissionGroup], null)
                .show();
        // False tells the caller not to go on; the action is repeated from
        // onRequestPermissionsResult once everything is granted.
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result, as from a cancelled request, counts as not granted, and one denial is
        // enough; for example, results of granted and denied give false, so nothing is repeated.
        boolean granted = grantResults.length > 0;
        for (int grantResult : grantResults)
            granted &= grantResult == PackageManager.PERMISSION_GRANTED;
        // Concedidos: se repite lo que los pidió
        if (granted && requestCode == 0)
            activateSwitch.setChecked(true);
        else if (granted && requestCode == 4)
            showRecordNameDialog(recordButton);
    }

    /**
     * Asks the name of the recording and starts recording into audioDir; RecordAudioClickListener
     * stops it.
     */
    public final void showRecordNameDialog(Button button) {
        // The typed text becomes a file name inside audioDir, and recording starts only after OK.
        EditText name = new EditText(this);
        new AlertDialog.Builder(this)
                .setTitle(R.string.CA_DialogoNombreGrabaciónTítulo_Opción1)
                .setView(name)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    // trim drops surrounding spaces, so " alarma " becomes the file "alarma".
                    recordingFile = new File(audioDir, name.getText().toString().trim());
                    // solo un nombre de fichero dentro de la carpeta de sonidos
                    if (!audioDir.equals(recordingFile.getParentFile()))
                        return;
                    // The folder may not exist yet, as loadSoundList also allows for.
                    audioDir.mkdirs();
                    if (recorder == null)
                        recorder = new MediaRecorder();
                    // MediaRecorder needs this order (source, then format, then encoder and file,
                    // then prepare), or it throws IllegalStateException.
                    recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                    recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
                    recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                    recorder.setOutputFile(recordingFile.getPath());
                    try {
                        recorder.prepare();
                    } catch (IOException e) {
                        AppPrefs.logError(this, "MainActivity:grabar: " + e);
                        // reset returns the recorder to its initial state so that the next attempt
                        // can configure it again; recording stays false.
                        recorder.reset();
                        return;
                    }
                    recorder.start();
                    recording = true;
                    // The button switches to its second label while recording is true.
                    button.setText(R.string.CA_GrabarAudio2_Opción1);
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Replaces the preview player with one for soundIndex, or for customSoundName when it is -1.
     */
    public static void preparePlayer(MainActivity activity, Context context, boolean looping) {
        // Releasing the old player frees its native resources before it is replaced; each call
        // yields a fresh player that starts stopped.
        if (mediaPlayer != null)
            mediaPlayer.release();
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(context, soundIndex >= 0 ? Uri.parse("android.resource://"
                    + context.getPackageName() + "/" + AppPrefs.SOUNDS[soundIndex])
                    : Uri.fromFile(new File(audioDir, customSoundName)));
            mediaPlayer.prepare();
        } catch (Exception e) {
            // sin sonido que previsualizar; la pantalla sigue
            AppPrefs.logError(context, "MainActivity:preparePlayer: " + e);
        }
        // Looping and the listener are set even if preparing failed.
        mediaPlayer.setLooping(looping);
        // Resets the button to the play icon when a non-looping preview ends.
        mediaPlayer.setOnCompletionListener(player -> activity.playButton.setImageResource(R.drawable.ic_reproducir));
        // The new player is stopped, so the icon must show play even if the old one was playing.
        activity.playButton.setImageResource(R.drawable.ic_reproducir);
    }

    /**
     * Sets AppPrefs.idPago and keeps it for getPremiumState.
     */
    public static void applyPremiumState(Context context, boolean paid) {
        // The stored value is 1 or 0; getPremiumState returns it and onCreate treats anything
        // above 0 as paid.
        AppPrefs.idPago = paid;
        AppPrefs.prefs.edit().putInt("pago", paid ? 1 : 0).commit();
    }

    public static int getPremiumState() {
        // Returns 0 while nothing has been stored, which onCreate treats as not paid.
        return AppPrefs.prefs.getInt("pago", 0);
    }

    public static void createBillingClient(Context context) {
        // La aplicación no inicia compras: no hay actualizaciones que atender
        billingClient = BillingClient.newBuilder(context).setListener((result, purchases) -> {
        }).enablePendingPurchases().build();
    }

    /**
     * The alarm options: sound, duration, delays, lock, lock screen, vibration and lights.
     */
    public static class ActivationFragment extends Fragment {
        public MainActivity activity;
        public Spinner soundSpinner;
        public View deleteButton;
        public TextView durationText;
        public TextView enableDelayText;
        public TextView activationDelayText;
        public CheckBox lockScreenCheck;
        /**
         * Names ReceptorAdminDispositivos for isAdminActive in ensureDeviceAdmin and for the
         * device admin request.
         */
        public ComponentName adminComponent;
        public ActivityResultLauncher<Intent> deviceAdminLauncher;
        public ActivityResultLauncher<Intent> soundPickerLauncher;
        public ActivityResultLauncher<Intent> overlayLauncher;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // The cast holds only while the fragment is hosted by MainActivity.
            activity = (MainActivity) requireActivity();
            View view = inflater.inflate(R.layout.fragmento_activacion, container, false);
            soundSpinner = view.findViewById(R.id.sonidos);
            deleteButton = view.findViewById(R.id.borrarSonido);
            // Stored on the activity because preparePlayer and onRequestPermissionsResult reach
            // these buttons through it.
            activity.playButton = view.findViewById(R.id.reproducir);
            activity.recordButton = view.findViewById(R.id.grabar);
            durationText = view.findViewById(R.id.duracion);
            enableDelayText = view.findViewById(R.id.retardoHabilitacion);
            activationDelayText = view.findViewById(R.id.retardoActivacion);
            CheckBox lockCheck = view.findViewById(R.id.bloqueo);
            lockScreenCheck = view.findViewById(R.id.pantallaBloqueo);
            CheckBox vibrationCheck = view.findViewById(R.id.vibracion);
            CheckBox lightsCheck = view.findViewById(R.id.luces);
            adminComponent = new ComponentName(activity, ReceptorAdminDispositivos.class);
            // The three launchers are registered in onCreateView, which runs before the fragment
            // reaches STARTED, as the Activity Result API requires.
            soundPickerLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                    new SoundPickResultCallback(this));
            overlayLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                    new OverlayPermissionCallback(this));
            // The callback gets the lock checkbox so that it can update it from the result.
            deviceAdminLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                    new SavedStateResultCallback(this, lockCheck));

            // Valores guardados, con los valores por defecto de ServicioAlarma
            int duration = AppPrefs.prefs.getInt("Duracion", 60);
            // A stored duration of 0 or below uses the second text, without a number; 60 is
            // formatted into the first.
            durationText.setText(duration > 0 ? getString(R.string.CA_Texto1_Opción4a, duration)
                    : getString(R.string.CA_Texto1_Opción4b));
            // Both delays use the same format string, each with its own stored value.
            enableDelayText.setText(getString(R.string.CA_Texto2_Opción4, AppPrefs.prefs.getInt("RetardoHabilitación", 3)));
            activationDelayText.setText(getString(R.string.CA_Texto2_Opción4, AppPrefs.prefs.getInt("RetardoActivación", 0)));
            // Checked states are set before the listeners are attached further down, so restoring
            // them triggers no save or restart.
            lockCheck.setChecked(AppPrefs.prefs.getBoolean("ActivarBloqueo", false));
            lockScreenCheck.setChecked(AppPrefs.prefs.getBoolean("EncenderPantallaBloqueo", false));
            vibrationCheck.setChecked(AppPrefs.prefs.getBoolean("ActivarVibracion", true));
            lightsCheck.setChecked(AppPrefs.prefs.getBoolean("EncenderLuces", true));
            // Runs after playButton is assigned above, because preparePlayer sets its icon.
            loadSoundList(activity);

            // Play and pause act on the shared player, and the icon follows its state.
            activity.playButton.setOnClickListener(v -> {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    activity.playButton.setImageResource(R.drawable.ic_reproducir);
                } else {
                    mediaPlayer.start();
                    activity.playButton.setImageResource(R.drawable.ic_pausa);
                }
            });
            activity.recordButton.setOnClickListener(new RecordAudioClickListener(this));
            // Several files may be picked at once; the result goes to SoundPickResultCallback.
            view.findViewById(R.id.importar).setOnClickListener(v -> soundPickerLauncher.launch(
                    new Intent(Intent.ACTION_GET_CONTENT).setType("audio/*").putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)));
            durationText.setOnClickListener(new DurationDialogListener(this));
            enableDelayText.setOnClickListener(new EnableDelayDialogListener(this));
            activationDelayText.setOnClickListener(new ActivateDelayDialogListener(this));
            lockCheck.setOnCheckedChangeListener(new LockCheckedListener(this, lockCheck));
            lockScreenCheck.setOnCheckedChangeListener(new LockScreenCheckListener(this));
            vibrationCheck.setOnCheckedChangeListener(new VibrationCheckListener(this));
            lightsCheck.setOnCheckedChangeListener(new LightsCheckListener(this));
            view.findViewById(R.id.parametrica).setOnClickListener(new ParametricActivityClickListener(this));
            return view;
        }

        /**
         * The 20 built-in sounds, then the custom files of audioDir; selects the stored one.
         */
        public final void loadSoundList(Context context) {
            // Built-in sounds come first, so their positions equal soundIndex values and custom
            // files follow. For example, with files a and b the list has 22 entries and a stored
            // custom name "b" gives position 21.
            ArrayList<String> sounds = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.listaSonidos)));
            // null mientras no exista la carpeta
            String[] files = audioDir.list(new SoundFileFilter(this));
            if (files != null)
                sounds.addAll(Arrays.asList(files));
            soundIndex = AppPrefs.prefs.getInt("Sonido", 0);
            customSoundName = AppPrefs.prefs.getString("SonidoPersonalizado", null);
            // indexOf returns the first equal entry in the list, or -1 when there is none.
            int position = soundIndex >= 0 ? soundIndex : sounds.indexOf(customSoundName);
            // un sonido personalizado que ya no está vuelve al sonido 0
            if (position < 0)
                position = soundIndex = 0;
            // The preview is prepared without looping.
            preparePlayer(activity, context, false);
            // los listeners antes que la lista: la selección se notifica con la lista nueva
            soundSpinner.setOnItemSelectedListener(new SoundSelectedListener(this, sounds, context));
            // The delete listener shares the same list as the spinner and its adapter.
            deleteButton.setOnClickListener(new DeleteSoundListener(this, sounds, context));
            ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, sounds);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            soundSpinner.setAdapter(adapter);
            // The selection picks the stored sound, or sound 0 after the reset above.
            soundSpinner.setSelection(position);
        }

        public final void startServiceIfEnabled() {
            // Delegates to the same restart rule as the trigger panel.
            SelectionFragment.startServiceIfEnabled(this);
        }

        /**
         * True when ReceptorAdminDispositivos is an active device admin; otherwise explains why it
         * is needed and offers to ask for it.
         */
        public static boolean ensureDeviceAdmin(ActivationFragment fragment, MainActivity activity, Bundle savedState) {
            // Returns true at once when the admin is active; otherwise the dialog's OK goes to
            // DeviceAdminRequestListener with savedState, cancel goes to DismissDialogListener,
            // and false tells the caller to wait.
            DevicePolicyManager policyManager = (DevicePolicyManager) activity.getSystemService(Context.DEVICE_POLICY_SERVICE);
            if (policyManager.isAdminActive(fragment.adminComponent))
                return true;
            new AlertDialog.Builder(activity)
                    .setTitle(R.string.adminDispositivos_título)
                    .setMessage(R.string.adminDispositivos_explicación1)
                    .setPositiveButton(android.R.string.ok, new DeviceAdminRequestListener(fragment, savedState))
                    .setNegativeButton(android.R.string.cancel, new DismissDialogListener(fragment))
                    .show();
            return false;
        }
    }

    /**
     * The triggers: pocket (proximity and light), motion and charger.
     */
    public static class SelectionFragment extends Fragment {
        public MainActivity activity;
        public CheckBox insertPocketCheck;
        public CheckBox extractPocketCheck;
        public SeekBar proximitySeek;
        /**
         * Proximity threshold on the x10 scale that AlarmSensorListener uses for readings.
         */
        public int pocketThreshold;
        public TextView pocketValue;
        public TextView pocketSummary;
        public SeekBar lightSeek;
        public int lightThreshold;
        public TextView lightValue;
        public TextView lightSummary;
        public SeekBar motionSeek;
        /**
         * Stored from 1 upward, while the seek bar starts at 0, so the two differ by one; for
         * example, the default 8 is shown at progress 7.
         */
        public int motionSensitivity;
        public TextView motionValue;
        public SensorManager sensorManager;
        /**
         * Receives live proximity and light readings only between onResume and onPause.
         */
        public ProximitySensorListener sensorListener;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            activity = (MainActivity) requireActivity();
            View view = inflater.inflate(R.layout.fragmento_seleccion, container, false);
            insertPocketCheck = view.findViewById(R.id.introducirBolsillo);
            extractPocketCheck = view.findViewById(R.id.extraerBolsillo);
            CheckBox noPocketCheck = view.findViewById(R.id.sinBolsillo);
            proximitySeek = view.findViewById(R.id.barraProximidad);
            pocketValue = view.findViewById(R.id.valorProximidad);
            pocketSummary = view.findViewById(R.id.lecturaProximidad);
            lightSeek = view.findViewById(R.id.barraIluminancia);
            lightValue = view.findViewById(R.id.valorIluminancia);
            lightSummary = view.findViewById(R.id.lecturaIluminancia);
            CheckBox motionCheck = view.findViewById(R.id.movimiento);
            motionSeek = view.findViewById(R.id.barraSensibilidad);
            motionValue = view.findViewById(R.id.valorSensibilidad);
            CheckBox chargerConnectCheck = view.findViewById(R.id.conectarCargador);
            CheckBox chargerDisconnectCheck = view.findViewById(R.id.desconectarCargador);
            CheckBox batteryFullCheck = view.findViewById(R.id.bateriaCargada);
            sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
            sensorListener = new ProximitySensorListener(this);
            Sensor proximity = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
            Sensor light = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);

            // Valores guardados, con los valores por defecto de ServicioAlarma
            pocketThreshold = AppPrefs.prefs.getInt("proximidadModoBolsillo",
                    proximity == null ? 20 : Math.min(20, (int) (proximity.getMaximumRange() * 10f)));
            lightThreshold = AppPrefs.prefs.getInt("iluminanciaModoBolsillo",
                    light == null ? 10 : Math.min(10, (int) light.getMaximumRange()));
            motionSensitivity = AppPrefs.prefs.getInt("sensibilidadMovimiento", 8);
            insertPocketCheck.setChecked(AppPrefs.prefs.getBoolean("IntroducirBolsillo", false));
            extractPocketCheck.setChecked(AppPrefs.prefs.getBoolean("ExtraerBolsillo", true));
            // "No pocket" is checked exactly when both pocket triggers are off.
            noPocketCheck.setChecked(!insertPocketCheck.isChecked() && !extractPocketCheck.isChecked());
            proximitySeek.setProgress(pocketThreshold);
            pocketValue.setText(String.valueOf(pocketThreshold));
            lightSeek.setProgress(lightThreshold);
            lightValue.setText(String.valueOf(lightThreshold));
            motionCheck.setChecked(AppPrefs.prefs.getBoolean("Movimiento", false));
            // Progress is sensitivity minus one.
            motionSeek.setProgress(motionSensitivity - 1);
            motionValue.setText(String.valueOf(motionSensitivity));
            chargerConnectCheck.setChecked(AppPrefs.prefs.getBoolean("ConectarCargador", false));
            chargerDisconnectCheck.setChecked(AppPrefs.prefs.getBoolean("DesconectarCargador", true));
            batteryFullCheck.setChecked(AppPrefs.prefs.getBoolean("BateríaCargada", false));

            insertPocketCheck.setOnCheckedChangeListener(new PocketInsertCheckListener(this));
            extractPocketCheck.setOnCheckedChangeListener(new PocketExtractCheckListener(this));
            noPocketCheck.setOnCheckedChangeListener(new ExclusiveCheckListener(this));
            view.findViewById(R.id.ayudaBolsillo).setOnClickListener(new PocketHelpListener(this));
            proximitySeek.setOnSeekBarChangeListener(new ProximitySeekBarListener(this));
            view.findViewById(R.id.menosProximidad).setOnClickListener(new DecreaseClickListener(this));
            view.findViewById(R.id.masProximidad).setOnClickListener(new IncreaseClickListener(this));
            lightSeek.setOnSeekBarChangeListener(new IlluminanceSeekBarListener(this));
            view.findViewById(R.id.menosIluminancia).setOnClickListener(new ProgressDecrementListener(this));
            view.findViewById(R.id.masIluminancia).setOnClickListener(new ProgressIncrementListener(this));
            motionCheck.setOnCheckedChangeListener(new MotionCheckedListener(this));
            motionSeek.setOnSeekBarChangeListener(new SensitivitySeekBarListener(this));
            view.findViewById(R.id.menosSensibilidad).setOnClickListener(new ProgressDownListener(this));
            view.findViewById(R.id.masSensibilidad).setOnClickListener(new ProgressUpListener(this));
            view.findViewById(R.id.calibrar).setOnClickListener(new CalibrationDialogListener(this));
            chargerConnectCheck.setOnCheckedChangeListener(new ChargerConnectListener(this));
            chargerDisconnectCheck.setOnCheckedChangeListener(new ChargerDisconnectListener(this));
            batteryFullCheck.setOnCheckedChangeListener(new BatteryFullListener(this));
            return view;
        }

        @Override
        public void onResume() {
            super.onResume();
            // Lecturas en vivo mientras se ve el panel
            sensorManager.registerListener(sensorListener,
                    sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY), SensorManager.SENSOR_DELAY_UI);
            sensorManager.registerListener(sensorListener,
                    sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT), SensorManager.SENSOR_DELAY_UI);
        }

        @Override
        public void onPause() {
            super.onPause();
            // One call removes the listener from both sensors, so readings stop while the panel is
            // hidden.
            sensorManager.unregisterListener(sensorListener);
        }

        /**
         * Restarts ServicioAlarma so that it reads the stored change, only while "Activar" is on.
         */
        public static void startServiceIfEnabled(Fragment fragment) {
            // While the switch is off nothing is sent; the stored change is read on the next
            // switch-on. Starting an already running service delivers a new start request to it
            // instead of creating another instance.
            if (AppPrefs.prefs.getBoolean("Activar", false))
                fragment.requireActivity().startService(new Intent(fragment.requireActivity(), ServicioAlarma.class));
        }
    }
}
