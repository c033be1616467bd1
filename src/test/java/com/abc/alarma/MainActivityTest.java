/*
 * Drives MainActivity under Robolectric the way a user would. Each test builds and resumes the
 * activity with open(), clicks real views, presses dialog buttons and replays permission or
 * activity results, then checks three things: what landed in AppPrefs.prefs, the texts the views
 * show, and which services or activities the screen started. The helpers all read the controller
 * and activity fields that open() sets, so open() must run first in every test. Calling open()
 * again builds a fresh activity over the same preferences, which is how tests show that stored
 * values are read back. The main looper is drained after every click or result so that posted work
 * and dialogs settle before the asserts.
 */
package com.abc.alarma;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import unnamed.AppPrefs;

/**
 * The main screen through its real views: MainActivity started as the launcher starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Replaced on each open(); pause() in the sensor test goes through it, so it must belong to
     * the activity under test.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() {
        // Runs before every test. In the MediaInfo, the second argument is a zero preparation
        // delay, so the preview player can prepare and play at once.
        TestHost.install();
        // the host decodes no audio: every sound counts as one second long
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /** A content provider answering the picked document's name. */
    public static class Docs extends ContentProvider {
        /**
         * Only query() matters here; the other operations return neutral values because the import
         * path only reads the picked item's display name.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_display_name"});
            cursor.addRow(new Object[]{uri.getLastPathSegment()});
            return cursor;
        }
    }

    private void open() {
        // setup() runs create, start, post-create, resume and visibility in order. The idle that
        // follows lets work posted during start-up finish before the asserts.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
    }

    private static void idle() {
        // Runs the tasks queued on the main looper up to the current clock. Without it, clicks and
        // results that post work would leave views and preferences unchanged at assert time.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private <T extends View> T view(int id) {
        // Unchecked generic: the caller's target type decides the cast, so asking for the wrong
        // widget type fails with ClassCastException where it is used.
        return activity.findViewById(id);
    }

    private void click(int id) {
        // The idle after the click is what lets listeners that post to the looper, such as dialog
        // creation, take effect before the next assert.
        view(id).performClick();
        idle();
    }

    private String text(int id) {
        // Fails with ClassCastException if the id is not a TextView.
        return ((TextView) view(id)).getText().toString();
    }

    private void assertChecked(boolean checked, int... ids) {
        // Every id is checked against the same expected state; with no ids nothing is checked.
        for (int id : ids)
            assertEquals(checked, ((CompoundButton) view(id)).isChecked());
    }

    private static SharedPreferences prefs() {
        // The same preferences object the app writes, so tests read and seed exactly the keys the
        // screen uses.
        return AppPrefs.prefs;
    }

    private Intent nextService() {
        // Each call removes one started-service intent from the shadow's queue and returns null
        // when the queue is empty. Asserting null therefore shows that no further start happened
        // since the last call.
        return shadowOf(activity).getNextStartedService();
    }

    private static AlertDialog dialog() {
        // Latest dialog shown anywhere in the process; the cast assumes it is an androidx
        // AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void press(AlertDialog dialog, int button) {
        // getButton returns null until the dialog is shown, so this only works on the dialog that
        // dialog() just returned.
        dialog.getButton(button).performClick();
        idle();
    }

    private String str(int id, Object... args) {
        // Formats the string resource with args, for example the same text with 60 or 90 inserted.
        return activity.getString(id, args);
    }

    private static String dialogText(AlertDialog dialog) {
        // The message lives in a view with id texto inside the dialog's own layout, not in the
        // standard message view.
        return ((TextView) dialog.findViewById(R.id.texto)).getText().toString();
    }

    private String toast() {
        // Throws NullPointerException if no toast has been shown yet.
        return ShadowToast.getTextOfLatestToast().toString();
    }

    private SensorManager sensors() {
        // The application's sensor manager. Shadow sensors added here are seen by the activity,
        // which gets the same system service.
        return (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
    }

    @Test
    public void opensBothPanelsWithTheServiceDefaultsThenWithStoredValues() {
        // First start with empty preferences, so every asserted value below is a screen default.
        open();
        assertChecked(false, R.id.activar, R.id.introducirBolsillo, R.id.sinBolsillo, R.id.movimiento,
                R.id.conectarCargador, R.id.bateriaCargada, R.id.bloqueo, R.id.pantallaBloqueo);
        assertChecked(true, R.id.extraerBolsillo, R.id.desconectarCargador, R.id.vibracion, R.id.luces);
        assertEquals("20", text(R.id.valorProximidad));
        assertEquals("10", text(R.id.valorIluminancia));
        assertEquals("8", text(R.id.valorSensibilidad));
        // The bar's progress is the shown sensitivity minus one: value 8 sits at progress 7, so
        // the bar spans values 1 to 10 as progress 0 to 9.
        assertEquals(7, activity.<SeekBar>findViewById(R.id.barraSensibilidad).getProgress());
        // Duration defaults to 60 s, formatted into the a-variant text; the enable delay defaults
        // to 3 and the activation delay to 0.
        assertEquals(str(R.string.CA_Texto1_Opción4a, 60), text(R.id.duracion));
        assertEquals(str(R.string.CA_Texto2_Opción4, 3), text(R.id.retardoHabilitacion));
        assertEquals(str(R.string.CA_Texto2_Opción4, 0), text(R.id.retardoActivacion));
        Spinner sounds = view(R.id.sonidos);
        // Twenty built-in sounds and no custom one; with the first entry selected, the delete
        // button stays hidden.
        assertEquals(20, sounds.getCount());
        assertEquals(0, sounds.getSelectedItemPosition());
        assertEquals(View.GONE, view(R.id.borrarSonido).getVisibility());
        assertFalse(AppPrefs.idPago);
        // Without a purchase, idPago stays false while the billing client is connected.
        assertTrue(MainActivity.billingClient.isReady());
        // With Activar off, opening the screen starts no service.
        assertNull(nextService());

        // Every key is written with a non-default value. Duracion 0 selects the b-variant text
        // with no number, and Sonido 4 selects the fifth spinner entry.
        prefs().edit().putBoolean("IntroducirBolsillo", true).putBoolean("ExtraerBolsillo", false)
                .putBoolean("Movimiento", true).putBoolean("ConectarCargador", true)
                .putBoolean("DesconectarCargador", false).putBoolean("BateríaCargada", true)
                .putBoolean("ActivarBloqueo", true).putBoolean("EncenderPantallaBloqueo", true)
                .putBoolean("ActivarVibracion", false).putBoolean("EncenderLuces", false)
                .putInt("proximidadModoBolsillo", 33).putInt("iluminanciaModoBolsillo", 4)
                .putInt("sensibilidadMovimiento", 2).putInt("Duracion", 0)
                .putInt("RetardoHabilitación", 7).putInt("RetardoActivación", 9).putInt("Sonido", 4).commit();
        // A new activity over the preferences just committed, so each view must take its value
        // from its stored key.
        open();
        assertChecked(true, R.id.introducirBolsillo, R.id.movimiento, R.id.conectarCargador,
                R.id.bateriaCargada, R.id.bloqueo, R.id.pantallaBloqueo);
        assertChecked(false, R.id.extraerBolsillo, R.id.sinBolsillo, R.id.desconectarCargador,
                R.id.vibracion, R.id.luces);
        assertEquals("33", text(R.id.valorProximidad));
        assertEquals("4", text(R.id.valorIluminancia));
        assertEquals("2", text(R.id.valorSensibilidad));
        assertEquals(str(R.string.CA_Texto1_Opción4b), text(R.id.duracion));
        assertEquals(str(R.string.CA_Texto2_Opción4, 7), text(R.id.retardoHabilitacion));
        assertEquals(str(R.string.CA_Texto2_Opción4, 9), text(R.id.retardoActivacion));
        assertEquals(4, activity.<Spinner>findViewById(R.id.sonidos).getSelectedItemPosition());
    }

    @Test
    public void aPurchaseMakesThePremiumStateWhichIsKept() {
        // Seeding one purchased item before open() means the screen finds a purchase when it
        // queries the billing client.
        BillingClient.ownedPurchases.add(new Purchase(Purchase.PurchaseState.PURCHASED));
        open();
        assertTrue(AppPrefs.idPago);
        // next start, offline: the kept state answers without the store
        BillingClient.ownedPurchases.clear();
        // Clearing prefs, idPago and billingClient acts like a fresh process start. idPago must
        // come back true from the stored preferences alone, and billingClient staying null shows
        // the screen made no new store connection.
        AppPrefs.prefs = null;
        AppPrefs.idPago = false;
        MainActivity.billingClient = null;
        open();
        assertTrue(AppPrefs.idPago);
        assertNull(MainActivity.billingClient);
    }

    @Test
    public void masterSwitchAsksPermissionStartsStopsTheServiceAndFollowsItsClosing() {
        open();
        CompoundButton toggle = view(R.id.activar);
        // Without permission group 0, a click on the master switch leaves it off and shows the
        // explanation dialog that uses text index 0.
        toggle.performClick();
        idle();
        assertFalse(toggle.isChecked());
        AlertDialog ask = dialog();
        assertEquals(activity.getResources().getStringArray(R.array.DiálogoPermisoTexto)[0],
                dialogText(ask));
        // The positive button requests group 0 with request code 0, the same index as the dialog
        // text.
        press(ask, AlertDialog.BUTTON_POSITIVE);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(0, request.requestCode);
        assertArrayEquals(AppPrefs.permissionGroups[0], request.requestedPermissions);
        // A denied result keeps the switch off and starts no service.
        activity.onRequestPermissionsResult(0, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertFalse(toggle.isChecked());
        assertNull(nextService());

        // The permission is granted in the shadow application before the granted result is
        // replayed, so any check of the real grant state also passes.
        shadowOf(activity.getApplication()).grantPermissions(AppPrefs.permissionGroups[0]);
        activity.onRequestPermissionsResult(0, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(toggle.isChecked());
        assertTrue(prefs().getBoolean("Activar", false));
        // Arming uses an intent with no action aimed at ServicioAlarma; switching off sends the
        // action apagarAlarma and stores Activar false.
        Intent start = nextService();
        assertEquals(ServicioAlarma.class.getName(), start.getComponent().getClassName());
        assertNull(start.getAction());

        toggle.performClick();
        assertFalse(prefs().getBoolean("Activar", true));
        assertEquals("apagarAlarma", nextService().getAction());

        // Switching on again sends the action-less start once more.
        toggle.performClick();
        assertNull(nextService().getAction());
        // the service closes by itself: it stores Activar=false, then tells the screen
        prefs().edit().putBoolean("Activar", false).commit();
        // Only after the servicioCerrado broadcast does the switch follow the stored false. It
        // unchecks without starting anything further.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("servicioCerrado"));
        idle();
        assertFalse(toggle.isChecked());
        assertNull(nextService());
    }

    @Test
    public void pocketBoxesStoreRestartOnlyWhileOnAndTheExclusiveBoxClearsBoth() {
        open();
        // While Activar is off, a pocket box only stores its key and starts nothing.
        click(R.id.introducirBolsillo);
        assertTrue(prefs().getBoolean("IntroducirBolsillo", false));
        assertNull(nextService());
        // With Activar on, every box change sends the action-less start again.
        prefs().edit().putBoolean("Activar", true).commit();
        click(R.id.extraerBolsillo);
        assertFalse(prefs().getBoolean("ExtraerBolsillo", true));
        assertNull(nextService().getAction());
        // extraerBolsillo is checked again before sinBolsillo, so sinBolsillo clears two checked
        // boxes, stores both keys false and shows Tostada1.
        click(R.id.extraerBolsillo);
        click(R.id.sinBolsillo);
        assertEquals(str(R.string.Tostada1), toast());
        assertChecked(false, R.id.introducirBolsillo, R.id.extraerBolsillo);
        assertFalse(prefs().getBoolean("IntroducirBolsillo", true));
        assertFalse(prefs().getBoolean("ExtraerBolsillo", true));
    }

    @Test
    public void pocketBarsTheirButtonsAndLiveReadingsWhileShown() {
        // The proximity range of 1.5 cm and the light range of 1000 are set before open(), because
        // the screen reads them when it builds its bars.
        Sensor proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
        shadowOf(proximity).setMaximumRange(1.5f);
        Sensor light = ShadowSensor.newInstance(Sensor.TYPE_LIGHT);
        shadowOf(light).setMaximumRange(1000f);
        shadowOf(sensors()).addSensor(proximity);
        shadowOf(sensors()).addSensor(light);
        open();
        // default distance: the sensor's 1.5 cm range, below 20 mm
        assertEquals("15", text(R.id.valorProximidad));
        // Buttons step by one and store at once: distance goes from 15 to 16, and light from its
        // default 10 to 9.
        click(R.id.masProximidad);
        assertEquals(16, prefs().getInt("proximidadModoBolsillo", 0));
        assertEquals("16", text(R.id.valorProximidad));
        click(R.id.menosIluminancia);
        assertEquals(9, prefs().getInt("iluminanciaModoBolsillo", 0));
        assertEquals("9", text(R.id.valorIluminancia));
        // Setting a bar to an end and then stepping past it shows clamping: minus at 0 stays 0,
        // and plus at 100 stays 100.
        activity.<SeekBar>findViewById(R.id.barraProximidad).setProgress(0);
        click(R.id.menosProximidad);
        assertEquals("0", text(R.id.valorProximidad));
        activity.<SeekBar>findViewById(R.id.barraIluminancia).setProgress(100);
        click(R.id.masIluminancia);
        assertEquals("100", text(R.id.valorIluminancia));

        SensorManager manager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        // The sensorListener of the fragment in contenedorSeleccion must be registered for both
        // sensors while the screen is resumed.
        ProximitySensorListener listener = ((MainActivity.SelectionFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.contenedorSeleccion)).sensorListener;
        assertTrue(shadowOf(manager).hasListener(listener, proximity));
        assertTrue(shadowOf(manager).hasListener(listener, light));
        // A reading of 3.57 cm is shown as 35 mm: the value is scaled by ten and truncated, not
        // rounded to 36.
        shadowOf(manager).sendSensorEventToListeners(SensorEventBuilder.newBuilder(proximity, new float[]{3.57f}).build());
        assertEquals(str(R.string.lecturaDistancia, 35), text(R.id.lecturaProximidad));
        // Light is shown as the raw reading, 12.5, through the lecturaIluminancia format.
        shadowOf(manager).sendSensorEventToListeners(SensorEventBuilder.newBuilder(light, new float[]{12.5f}).build());
        assertEquals(str(R.string.lecturaIluminancia, 12.5f), text(R.id.lecturaIluminancia));
        // Pausing unregisters the listener from every sensor, not just one.
        controller.pause();
        assertFalse(shadowOf(manager).hasListener(listener));
    }

    @Test
    public void pocketHelpDialog() {
        open();
        // The help dialog's positive button only dismisses it and changes no setting.
        click(R.id.ayudaBolsillo);
        AlertDialog help = dialog();
        assertEquals(str(R.string.SA_DialogoAyudaModoBolsilloTexto_Opción1),
                dialogText(help));
        press(help, AlertDialog.BUTTON_POSITIVE);
        assertFalse(help.isShowing());
    }

    @Test
    public void motionBoxSensitivityBarAndButtonsWithinOneToTen() {
        open();
        // Sensitivity starts at 8. Three plus clicks give 9, 10 and then 10 again, because 10 is
        // the upper bound; one minus click then stores and shows 9.
        click(R.id.movimiento);
        assertTrue(prefs().getBoolean("Movimiento", false));
        click(R.id.masSensibilidad);
        assertEquals("9", text(R.id.valorSensibilidad));
        click(R.id.masSensibilidad);
        click(R.id.masSensibilidad);
        assertEquals(10, prefs().getInt("sensibilidadMovimiento", 0));
        click(R.id.menosSensibilidad);
        assertEquals(9, prefs().getInt("sensibilidadMovimiento", 0));
        assertEquals("9", text(R.id.valorSensibilidad));
        // Progress 0 stands for value 1, so minus at that point stays at the lower bound 1.
        activity.<SeekBar>findViewById(R.id.barraSensibilidad).setProgress(0);
        click(R.id.menosSensibilidad);
        assertEquals(1, prefs().getInt("sensibilidadMovimiento", 0));
    }

    @Test
    public void calibrationStoresOneLinearAccelerationReadingOrToastsWithoutTheSensor() {
        open();
        // With no linear acceleration sensor, confirming the calibration dialog only shows
        // Tostada2.
        click(R.id.calibrar);
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(str(R.string.Tostada2), toast());

        Sensor motion = ShadowSensor.newInstance(Sensor.TYPE_LINEAR_ACCELERATION);
        shadowOf(sensors()).addSensor(motion);
        click(R.id.calibrar);
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        // Only the first event after confirming is stored as acelX, acelY and acelZ. The second
        // event, with 5 on each axis, must leave them unchanged, so the exact comparisons with
        // delta 0 hold.
        shadowOf(sensors()).sendSensorEventToListeners(SensorEventBuilder.newBuilder(motion, new float[]{0.1f, -0.2f, 0.3f}).build());
        shadowOf(sensors()).sendSensorEventToListeners(SensorEventBuilder.newBuilder(motion, new float[]{5f, 5f, 5f}).build());
        assertEquals(0.1f, prefs().getFloat("acelX", 0), 0f);
        assertEquals(-0.2f, prefs().getFloat("acelY", 0), 0f);
        assertEquals(0.3f, prefs().getFloat("acelZ", 0), 0f);
    }

    @Test
    public void chargerBoxes() {
        open();
        // Each click flips a default: conectarCargador and bateriaCargada go from false to true,
        // and desconectarCargador from true to false.
        click(R.id.conectarCargador);
        click(R.id.desconectarCargador);
        click(R.id.bateriaCargada);
        assertTrue(prefs().getBoolean("ConectarCargador", false));
        assertFalse(prefs().getBoolean("DesconectarCargador", true));
        assertTrue(prefs().getBoolean("BateríaCargada", false));
    }

    @Test
    public void builtInSoundChoiceAndPreviewPlayPause() {
        open();
        Spinner sounds = view(R.id.sonidos);
        ImageButton play = view(R.id.reproducir);
        // Selecting position 5 stores Sonido 5 once the looper has run the selection callback.
        sounds.setSelection(5);
        idle();
        assertEquals(5, prefs().getInt("Sonido", 0));
        // Play starts the static MainActivity.mediaPlayer and swaps the icon to ic_pausa.
        click(R.id.reproducir);
        assertTrue(MainActivity.mediaPlayer.isPlaying());
        assertEquals(R.drawable.ic_pausa, shadowOf(play.getDrawable()).getCreatedFromResId());
        // another sound while playing: the new one plays on
        MediaPlayer first = MainActivity.mediaPlayer;
        sounds.setSelection(7);
        idle();
        assertEquals(7, prefs().getInt("Sonido", 0));
        // A new player instance replaces the first one and keeps the playing state.
        assertNotSame(first, MainActivity.mediaPlayer);
        assertTrue(MainActivity.mediaPlayer.isPlaying());
        // The second click pauses the player and restores ic_reproducir.
        click(R.id.reproducir);
        assertFalse(MainActivity.mediaPlayer.isPlaying());
        assertEquals(R.drawable.ic_reproducir, shadowOf(play.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void recordACustomSoundAfterTheMicrophonePermission() throws Exception {
        open();
        // Recording first asks for permission: dialog text index 4 and request code 4.
        click(R.id.grabar);
        AlertDialog ask = dialog();
        assertEquals(activity.getResources().getStringArray(R.array.DiálogoPermisoTexto)[4],
                dialogText(ask));
        press(ask, AlertDialog.BUTTON_POSITIVE);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(4, request.requestCode);
        // After a denial the latest dialog is still the explanation, so no name dialog was opened.
        activity.onRequestPermissionsResult(4, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertSame(ask, dialog());

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        activity.onRequestPermissionsResult(4, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // After the grant, a name dialog opens; the first child of its custom view is the EditText
        // holding the file name.
        AlertDialog name = dialog();
        ((EditText) ((ViewGroup) name.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0)).setText("mine");
        press(name, AlertDialog.BUTTON_POSITIVE);
        // The recording file is named exactly as typed, under audioDir, and the button shows the
        // stop-variant text while recording.
        assertTrue(MainActivity.recording);
        assertEquals(new File(MainActivity.audioDir, "mine"), MainActivity.recordingFile);
        assertEquals(str(R.string.CA_GrabarAudio2_Opción1), text(R.id.grabar));

        // what the device's recorder writes
        assertTrue(MainActivity.recordingFile.createNewFile());
        // Stopping selects the new file as the custom sound. Sonido -1 marks a custom choice named
        // by SonidoPersonalizado, and the name joins ListaSonidosPersonalizados. The spinner grows
        // from 20 to 21 with the new entry selected and the delete button shown.
        click(R.id.grabar);
        assertFalse(MainActivity.recording);
        assertEquals(str(R.string.CA_GrabarAudio1_Opción1), text(R.id.grabar));
        assertEquals(-1, prefs().getInt("Sonido", 0));
        assertEquals("mine", prefs().getString("SonidoPersonalizado", null));
        assertTrue(prefs().getStringSet("ListaSonidosPersonalizados", null).contains("mine"));
        Spinner sounds = view(R.id.sonidos);
        assertEquals(21, sounds.getCount());
        assertEquals("mine", sounds.getSelectedItem());
        assertEquals(View.VISIBLE, view(R.id.borrarSonido).getVisibility());
    }

    @Test
    public void importButtonOpensTheAudioPickerWhoseAnswerIsImported() throws Exception {
        open();
        // The picker asks for any audio type and allows several items.
        click(R.id.importar);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals("audio/*", pick.intent.getType());
        assertTrue(pick.intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        // A cancelled result imports nothing, so the spinner keeps its 20 entries.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        idle();
        assertEquals(20, activity.<Spinner>findViewById(R.id.sonidos).getCount());

        // Registers Docs under the authority docs, so the display-name query for the URI resolves
        // to bell.wav; the resolver serves the three bytes for that same URI.
        Robolectric.setupContentProvider(Docs.class, "docs");
        Uri uri = Uri.parse("content://docs/bell.wav");
        shadowOf(activity.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(new byte[]{1, 2, 3}));
        click(R.id.importar);
        // An OK result carries the single URI as the intent's data. Its bytes are copied to
        // audioDir/bell.wav, which becomes the selected custom sound.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(uri));
        idle();
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(new File(MainActivity.audioDir, "bell.wav").toPath()));
        assertEquals(-1, prefs().getInt("Sonido", 0));
        assertEquals("bell.wav", prefs().getString("SonidoPersonalizado", null));
        assertEquals("bell.wav", activity.<Spinner>findViewById(R.id.sonidos).getSelectedItem());
    }

    @Test
    public void deleteShowsOnlyForTheStoredCustomSoundAndFallsBackToSoundZero() throws Exception {
        open();
        // The custom file must exist under audioDir before the second open() reads Sonido -1 and
        // SonidoPersonalizado bell.
        assertTrue(MainActivity.audioDir.mkdirs());
        File bell = new File(MainActivity.audioDir, "bell");
        assertTrue(bell.createNewFile());
        prefs().edit().putInt("Sonido", -1).putString("SonidoPersonalizado", "bell").commit();
        open();
        Spinner sounds = view(R.id.sonidos);
        // The custom entry follows the 20 built-ins, so it sits at position 20, and only with it
        // selected is the delete button visible.
        assertEquals(20, sounds.getSelectedItemPosition());
        assertEquals(View.VISIBLE, view(R.id.borrarSonido).getVisibility());
        // Delete removes the file, stores Sonido 0, drops the spinner entry back to 20 and hides
        // the button again.
        click(R.id.borrarSonido);
        assertFalse(bell.exists());
        assertEquals(0, prefs().getInt("Sonido", -1));
        assertEquals(20, sounds.getCount());
        assertEquals(0, sounds.getSelectedItemPosition());
        assertEquals(View.GONE, view(R.id.borrarSonido).getVisibility());

        // a stored custom sound whose file is gone opens on sound 0
        prefs().edit().putInt("Sonido", -1).putString("SonidoPersonalizado", "gone").commit();
        open();
        assertEquals(0, activity.<Spinner>findViewById(R.id.sonidos).getSelectedItemPosition());
        // The static soundIndex also falls back to 0 when the named file does not exist.
        assertEquals(0, MainActivity.soundIndex);
    }

    @Test
    public void durationDialogCancelFixedAndUntilTurnedOff() {
        open();
        click(R.id.duracion);
        AlertDialog duration = dialog();
        // The default of 60 s opens with D2 checked and the seconds picker at 60.
        assertTrue(duration.<RadioButton>findViewById(R.id.D2).isChecked());
        NumberPicker seconds = duration.findViewById(R.id.NPsegundos);
        assertEquals(60, seconds.getValue());
        seconds.setValue(90);
        // The negative button discards the picker change and writes nothing, so the Duracion key
        // stays absent.
        press(duration, AlertDialog.BUTTON_NEGATIVE);
        assertFalse(prefs().contains("Duracion"));

        click(R.id.duracion);
        duration = dialog();
        duration.<NumberPicker>findViewById(R.id.NPsegundos).setValue(90);
        press(duration, AlertDialog.BUTTON_POSITIVE);
        assertEquals(90, prefs().getInt("Duracion", 0));
        assertEquals(str(R.string.CA_Texto1_Opción4a, 90), text(R.id.duracion));

        click(R.id.duracion);
        duration = dialog();
        // D1 hides the time input; confirming it stores 0, which is shown as the b-variant text.
        duration.findViewById(R.id.D1).performClick();
        assertEquals(View.GONE, duration.findViewById(R.id.layoutIntroTiempo).getVisibility());
        press(duration, AlertDialog.BUTTON_POSITIVE);
        assertEquals(0, prefs().getInt("Duracion", -1));
        assertEquals(str(R.string.CA_Texto1_Opción4b), text(R.id.duracion));
    }

    private void checkDelayDialog(int textId, String key, int stored, int chosen) {
        // Each call opens a fresh screen, checks that the seconds picker starts at the stored
        // default, confirms the new value, then checks the stored key and the formatted text.
        open();
        click(textId);
        AlertDialog delay = dialog();
        NumberPicker seconds = delay.findViewById(R.id.NPsegundos);
        assertEquals(stored, seconds.getValue());
        seconds.setValue(chosen);
        press(delay, AlertDialog.BUTTON_POSITIVE);
        assertEquals(chosen, prefs().getInt(key, -1));
        assertEquals(str(R.string.CA_Texto2_Opción4, chosen), text(textId));
    }

    @Test
    public void enableDelayDialog() {
        // The enable delay defaults to 3; choosing 10 stores RetardoHabilitación as 10.
        checkDelayDialog(R.id.retardoHabilitacion, "RetardoHabilitación", 3, 10);
    }

    @Test
    public void activationDelayDialog() {
        // The activation delay defaults to 0; choosing 5 stores RetardoActivación as 5.
        checkDelayDialog(R.id.retardoActivacion, "RetardoActivación", 0, 5);
    }

    @Test
    public void lockBoxNeedsDeviceAdminAskedThroughItsDialog() {
        open();
        // Without an active device admin, the box stays unchecked, shows TostadaBloqueo1 and opens
        // a dialog. That dialog's positive button requests ACTION_ADD_DEVICE_ADMIN for
        // ReceptorAdminDispositivos.
        click(R.id.bloqueo);
        assertChecked(false, R.id.bloqueo);
        assertEquals(str(R.string.TostadaBloqueo1), toast());
        assertFalse(prefs().getBoolean("ActivarBloqueo", false));
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, request.getAction());
        ComponentName admin = new ComponentName(activity, ReceptorAdminDispositivos.class);
        assertEquals(admin, request.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));

        // The admin is made active before RESULT_OK arrives; the box then checks and
        // ActivarBloqueo is stored true.
        shadowOf((DevicePolicyManager) activity.getSystemService(Context.DEVICE_POLICY_SERVICE)).setActiveAdmin(admin);
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null);
        idle();
        assertChecked(true, R.id.bloqueo);
        assertTrue(prefs().getBoolean("ActivarBloqueo", false));
    }

    @Test
    public void lockScreenBoxAsksTheOverlayPermissionAndFollowsTheAnswer() {
        // With the overlay permission off, the click opens the overlay settings screen for this
        // package's URI.
        ShadowSettings.setCanDrawOverlays(false);
        open();
        click(R.id.pantallaBloqueo);
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, request.intent.getAction());
        assertEquals("package:" + activity.getPackageName(), request.intent.getDataString());
        // A cancelled result while still without the permission leaves the box off.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        idle();
        assertChecked(false, R.id.pantallaBloqueo);

        click(R.id.pantallaBloqueo);
        // The outcome follows canDrawOverlays rather than the result code: once the permission is
        // granted, even RESULT_CANCELED checks the box and stores EncenderPantallaBloqueo.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_CANCELED, null);
        idle();
        assertChecked(true, R.id.pantallaBloqueo);
        assertTrue(prefs().getBoolean("EncenderPantallaBloqueo", false));
    }

    @Test
    public void vibrationAndLightsBoxes() {
        open();
        // Both boxes default to checked, so one click each stores false.
        click(R.id.vibracion);
        click(R.id.luces);
        assertFalse(prefs().getBoolean("ActivarVibracion", true));
        assertFalse(prefs().getBoolean("EncenderLuces", true));
    }

    @Test
    public void menuItemOpensTheInstructions() {
        open();
        // The instrucciones menu item starts InstruccionesActivity.
        shadowOf(activity).clickMenuItem(R.id.instrucciones);
        assertEquals(InstruccionesActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void parametricButtonOpensParametricActivation() {
        open();
        // The parametrica button starts ActivacionParametricaActivity.
        click(R.id.parametrica);
        assertEquals(ActivacionParametricaActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
