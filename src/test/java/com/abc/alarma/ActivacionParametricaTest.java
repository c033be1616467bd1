/*
 * Robolectric tests of ActivacionParametricaActivity. Each test opens the screen with a stored
 * mode and Activar set to true, drives it through real clicks and dialog buttons, and idles the
 * main looper so that posted work runs. It then checks the activity fields, the encrypted
 * preferences and the intents sent to ServicioAlarma. Modes are 0 off, 1 time window, 2 Wi-Fi and
 * 3 Bluetooth, matching radio buttons RG1_RB0 to RG1_RB3 and flipper children none, 0, 1 and 2.
 * Permission, Wi-Fi, location and Bluetooth states are set through shadows before or during a test
 * to reach each branch.
 */
package com.abc.alarma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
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
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.WifiScanResultBuilder;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import unnamed.AppPrefs;

@RunWith(RobolectricTestRunner.class)
public class ActivacionParametricaTest {
    private Application app;
    private ShadowApplication shadowApp;

    @Before
    public void setUp() throws Exception {
        TestHost.install();
        app = RuntimeEnvironment.getApplication();
        shadowApp = shadowOf(app);
        // As MainActivity and ServicioAlarma create them before the screen can be opened
        AppPrefs.prefs = EncryptedSharedPreferences.create(app, "preferencias",
                new MasterKey.Builder(app).setKeyScheme(MasterKey.KeyScheme.AES256_GCM).build(),
                EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM);
        // Every test starts with both radio features present, so only the test that clears them
        // reaches the no-hardware toasts.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_WIFI, true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH, true);
    }

    private ActivacionParametricaActivity open(int storedMode) {
        // commit writes synchronously, so the mode and Activar are in place before setup() runs
        // onCreate, onStart and onResume. With Activar true, the screen's changes are expected to
        // start ServicioAlarma, which assertServiceStarted checks.
        AppPrefs.prefs.edit().putInt("selecciónActivaciónParamétrica", storedMode).putBoolean("Activar", true).commit();
        return Robolectric.buildActivity(ActivacionParametricaActivity.class).setup().get();
    }

    private static void click(View view) {
        // Idling the main looper after the click runs what the click posted, such as showing a
        // dialog, before the test asserts.
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AlertDialog dialog() {
        // This is the most recently created dialog, so after each step it is the one just raised.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String title(AlertDialog dialog) {
        // The title view belongs to the AppCompat alert layout, so its id comes from
        // androidx.appcompat.R.
        return ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString();
    }

    private static void press(AlertDialog dialog, int button) {
        click(dialog.getButton(button));
    }

    private int storedMode() {
        return AppPrefs.prefs.getInt("selecciónActivaciónParamétrica", -1);
    }

    private Intent assertServiceStarted() {
        // Each call consumes one recorded start, so two calls expect two starts. If nothing was
        // started, started is null and the test fails.
        Intent started = shadowApp.getNextStartedService();
        assertEquals(ServicioAlarma.class.getName(), started.getComponent().getClassName());
        return started;
    }

    private static View row(RecyclerView list, int position) {
        // RecyclerView creates view holders only during layout. The list is measured and laid out
        // in a 1000 by 1000 box first, otherwise findViewHolderForAdapterPosition finds nothing.
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Chooses the entry at index on the "add" dialog and confirms. */
    private static void choose(int index) {
        AlertDialog choice = dialog();
        ListView items = choice.getListView();
        // The item click uses the adapter's own view for that index, which selects the entry
        // before the positive button confirms it.
        items.performItemClick(items.getAdapter().getView(index, null, items), index, index);
        press(choice, AlertDialog.BUTTON_POSITIVE);
    }

    /** Answers the permission request as the system does; returns its request code. */
    private int answerPermissions(Activity activity, int result) {
        // The runtime permission request is recorded as an activity started for result. Its intent
        // is captured so that this same request can receive the answer.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        String[] names = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        int[] results = new int[names.length];
        Arrays.fill(results, result);
        // Only a grant also records the permissions in the shadow application, so later permission
        // checks in the activity pass; a denial leaves them unset.
        if (result == PackageManager.PERMISSION_GRANTED) shadowApp.grantPermissions(names);
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
        shadowOf(Looper.getMainLooper()).idle();
        // The request code shows which step asked. These tests expect 1 for location, 2 for
        // background location and 3 for Bluetooth.
        return shadowOf(activity).getLastRequestedPermission().requestCode;
    }

    @Test
    public void modeChoiceShowsItsPanelAndIsStoredAndReachesTheRunningService() {
        // the paid version's running service: it creates the preferences and finds the purchase
        BillingClient.ownedPurchases.add(new Purchase(Purchase.PurchaseState.PURCHASED));
        // AppPrefs.prefs is static. Once it is cleared, the service's onCreate makes the instance
        // that open() and the screen then write to.
        AppPrefs.prefs = null;
        ServicioAlarma service = Robolectric.buildService(ServicioAlarma.class).create().get();
        ActivacionParametricaActivity activity = open(0);
        // The test calls onStartCommand by hand: first with a null intent, then with each intent
        // the screen started. This way activationMode follows every choice.
        service.onStartCommand(null, 0, 1);
        // In mode 0 the whole options flipper is hidden.
        assertEquals(View.GONE, activity.optionsFlipper.getVisibility());

        click(activity.findViewById(R.id.RG1_RB1));
        assertEquals(1, activity.selectedMode);
        assertEquals(1, storedMode());
        assertEquals(View.VISIBLE, activity.optionsFlipper.getVisibility());
        assertEquals(0, activity.optionsFlipper.getDisplayedChild());
        // Robolectric only records service starts, so the captured intent is handed to the running
        // service directly.
        service.onStartCommand(assertServiceStarted(), 0, 2);
        assertEquals(1, service.activationMode);

        click(activity.findViewById(R.id.RG1_RB0));
        assertEquals(0, storedMode());
        assertEquals(View.GONE, activity.optionsFlipper.getVisibility());
        service.onStartCommand(assertServiceStarted(), 0, 3);
        assertEquals(0, service.activationMode);
    }

    @Test
    public void deviceWithoutWifiOrBluetoothGetsToastAndKeepsStoredMode() {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_WIFI, false);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH, false);
        ActivacionParametricaActivity activity = open(1);

        // With neither feature present, choosing Wi-Fi or Bluetooth only shows a toast. The radio
        // goes back to the time-window button, and the stored mode stays 1.
        click(activity.findViewById(R.id.RG1_RB2));
        assertEquals(app.getString(R.string.TostadaWifi1), ShadowToast.getTextOfLatestToast());
        assertEquals(1, storedMode());
        assertTrue(activity.radioTimeMode.isChecked());

        click(activity.findViewById(R.id.RG1_RB3));
        assertEquals(app.getString(R.string.TostadaBluetooth1), ShadowToast.getTextOfLatestToast());
        assertEquals(1, storedMode());
    }

    @Test
    public void wifiModeAsksLocationThenBackgroundLocation() {
        app.getSystemService(WifiManager.class).setWifiEnabled(true);
        shadowOf(app.getSystemService(LocationManager.class)).setLocationEnabled(true);
        // Wi-Fi and location are on but no permission is granted, so choosing Wi-Fi first shows an
        // explanation dialog before any system request.
        ActivacionParametricaActivity activity = open(0);

        click(activity.findViewById(R.id.RG1_RB2));
        String[] titles = app.getResources().getStringArray(R.array.DiálogoPermisoTítulo);
        assertEquals(titles[1], title(dialog()));
        // The mode is not stored while permissions are still pending.
        assertEquals(0, storedMode());
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(1, answerPermissions(activity, PackageManager.PERMISSION_GRANTED));

        assertEquals(titles[2], title(dialog()));
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        // The second step asks for background location under request code 2. The mode is stored
        // only after both grants.
        assertEquals(2, answerPermissions(activity, PackageManager.PERMISSION_GRANTED));

        assertEquals(2, activity.selectedMode);
        assertEquals(2, storedMode());
        assertEquals(1, activity.optionsFlipper.getDisplayedChild());
        // pendingDialogs must be empty. On failure, the message gives how many remain and the
        // title of the latest dialog.
        assertTrue(activity.pendingDialogs.size() + " " + title(dialog()), activity.pendingDialogs.isEmpty());
    }

    @Test
    public void cancelledOrDeniedPermissionFallsBack() {
        ActivacionParametricaActivity activity = open(1);

        click(activity.findViewById(R.id.RG1_RB2));
        // The negative button on the explanation dialog reverts the radio to the stored mode 1
        // without any system request.
        press(dialog(), AlertDialog.BUTTON_NEGATIVE);
        assertTrue(activity.radioTimeMode.isChecked());
        assertEquals(1, storedMode());

        click(activity.findViewById(R.id.RG1_RB3));
        // Bluetooth uses entry 3 of DiálogoPermisoTítulo.
        assertEquals(app.getResources().getStringArray(R.array.DiálogoPermisoTítulo)[3], title(dialog()));
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        // A denial of request code 3 also reverts to mode 1, in both the field and the
        // preferences.
        assertEquals(3, answerPermissions(activity, PackageManager.PERMISSION_DENIED));
        assertTrue(activity.radioTimeMode.isChecked());
        assertEquals(1, activity.selectedMode);
        assertEquals(1, storedMode());
    }

    @Test
    public void timeWindowIsStored() {
        ActivacionParametricaActivity activity = open(1);
        // With no stored times, the labels show 08:00 am to 03:00 pm and a duration of 07:00.
        assertEquals("08:00 am", activity.startTimeText.getText().toString());
        assertEquals("03:00 pm", activity.endTimeText.getText().toString());
        assertEquals("07:00", activity.durationText.getText().toString());

        click(activity.startTimeText);
        TimePicker picker = dialog().findViewById(R.id.timePicker);
        // The picker follows the system 12/24-hour setting, which is read each time a dialog
        // opens.
        assertFalse(picker.is24HourView());
        picker.setHour(9);
        picker.setMinute(30);
        // 9:30 gives 570 minutes. Against the default end of 15:00 (900 minutes), the duration is
        // 900 − 570 = 330, shown as 05:30.
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertFalse(dialog().isShowing());
        assertEquals(570, AppPrefs.prefs.getInt("minutosInicio", 0));
        assertEquals("09:30 am", activity.startTimeText.getText().toString());
        assertEquals("05:30", activity.durationText.getText().toString());
        assertServiceStarted();

        // After the system is switched to 24-hour, the next picker and the labels use 24-hour
        // form.
        Settings.System.putString(app.getContentResolver(), Settings.System.TIME_12_24, "24");
        click(activity.endTimeText);
        picker = dialog().findViewById(R.id.timePicker);
        assertTrue(picker.is24HourView());
        picker.setHour(20);
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        // The stored 1200 shows the minute stayed 0. The duration is 1200 − 570 = 630, shown as
        // 10:30.
        assertEquals(1200, AppPrefs.prefs.getInt("minutosFin", 0));
        assertEquals("20:00", activity.endTimeText.getText().toString());
        assertEquals("10:30", activity.durationText.getText().toString());

        click(activity.endTimeText);
        picker = dialog().findViewById(R.id.timePicker);
        picker.setHour(6);
        // The negative button discards the changed hour, so minutosFin stays 1200.
        press(dialog(), AlertDialog.BUTTON_NEGATIVE);
        assertEquals(1200, AppPrefs.prefs.getInt("minutosFin", 0));

        // Day toggles default to true. Unchecking Wednesday stores false and clears dayEnabled[2],
        // while other days such as domingo keep true.
        click(activity.findViewById(R.id.miércoles));
        assertFalse(AppPrefs.prefs.getBoolean("miércoles", true));
        assertFalse(activity.dayEnabled[2]);
        assertTrue(AppPrefs.prefs.getBoolean("domingo", true));

        click(activity.findViewById(R.id.RGfechahora1_RB1));
        assertEquals(1, AppPrefs.prefs.getInt("RGfechahora1", 0));
    }

    @Test
    public void wifiNetworksInReachAreAddedAndDeleted() {
        shadowApp.grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        WifiManager wifi = app.getSystemService(WifiManager.class);
        wifi.setWifiEnabled(true);
        shadowOf(app.getSystemService(LocationManager.class)).setLocationEnabled(true);
        // The scanned SSIDs carry quotes; saved entries drop them and take the form "SSID\nBSSID".
        shadowOf(wifi).setScanResults(Arrays.asList(
                new WifiScanResultBuilder().setSsid("\"Casa\"").setBssid("aa:aa:aa:aa:aa:aa").build(),
                new WifiScanResultBuilder().setSsid("\"Bar\"").setBssid("bb:bb:bb:bb:bb:bb").build()));
        ActivacionParametricaActivity activity = open(2);
        // Until a scan completes, the add flipper shows child 0 and the saved-network group is
        // hidden.
        assertEquals(0, activity.wifiAddFlipper.getDisplayedChild());
        assertEquals(View.GONE, activity.wifiGroup.getVisibility());

        // Invoking the scan callback directly switches the add panel to child 1.
        activity.scanCallback.onScanResultsAvailable();
        assertEquals(1, activity.wifiAddFlipper.getDisplayedChild());
        click(activity.findViewById(R.id.botonAñadirRedWifi));
        assertEquals(2, dialog().getListView().getCount());
        // The entry at index 1 is Casa, as the saved set shows. Saving it also makes the service
        // restart.
        choose(1);
        assertEquals(Set.of("Casa\naa:aa:aa:aa:aa:aa"), activity.savedWifiNetworks);
        // The saved set is also persisted under listaRedesWifi and read back through
        // AppPrefs.loadObject.
        assertEquals(activity.savedWifiNetworks, AppPrefs.loadObject(app, "listaRedesWifi"));
        assertEquals(View.VISIBLE, activity.wifiGroup.getVisibility());
        assertServiceStarted();

        click(activity.findViewById(R.id.botonAñadirRedWifi));
        // Only one network is offered now, because saved networks are left out of the list.
        assertEquals(1, dialog().getListView().getCount());
        choose(0);
        assertEquals(2, activity.savedWifiNetworks.size());

        click(row(activity.wifiList, 0));
        assertEquals(app.getString(R.string.DiálogoEliminarRedWifiTítulo), title(dialog()));
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        // After the first row is deleted only Casa is left, so that row held the Bar entry.
        assertEquals(Set.of("Casa\naa:aa:aa:aa:aa:aa"), AppPrefs.loadObject(app, "listaRedesWifi"));

        click(activity.findViewById(R.id.RGwifi1_RB1));
        assertEquals(1, AppPrefs.prefs.getInt("RGwifi1", 0));
    }

    @Test
    public void wifiOrLocationOffRaiseTheirDialogs() {
        shadowApp.grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        WifiManager wifi = app.getSystemService(WifiManager.class);
        // With permissions already granted, Wi-Fi being off is the first obstacle.
        wifi.setWifiEnabled(false);
        ActivacionParametricaActivity activity = open(0);

        click(activity.findViewById(R.id.RG1_RB2));
        assertEquals(app.getString(R.string.DiálogoActivarWifiTítulo), title(dialog()));
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        Intent panel = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Confirming the Wi-Fi dialog opens the system Wi-Fi panel for a result.
        assertEquals(Settings.Panel.ACTION_WIFI, panel.getAction());

        wifi.setWifiEnabled(true);
        shadowOf(app.getSystemService(LocationManager.class)).setLocationEnabled(false);
        // The result carries no data, so the screen checks the Wi-Fi and location states itself.
        // Location is now off, which raises the location dialog.
        shadowOf(activity).receiveResult(panel, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.DiálogoActivarUbicaciónTítulo), title(dialog()));
        // Refusing location restores mode 0, checks the off radio and leaves no queued dialogs.
        press(dialog(), AlertDialog.BUTTON_NEGATIVE);
        assertEquals(0, storedMode());
        assertTrue(activity.radioDisabledMode.isChecked());
        assertTrue(activity.pendingDialogs.isEmpty());

        // A scan dropped because Wi-Fi went off is started afresh once Wi-Fi mode is chosen again.
        shadowOf(app.getSystemService(LocationManager.class)).setLocationEnabled(true);
        click(activity.findViewById(R.id.RG1_RB2));
        // The current callback is kept so the test can check that a new one replaces it.
        Object dropped = activity.scanCallback;
        wifi.setWifiEnabled(false);
        click(activity.findViewById(R.id.botonAñadirRedWifi));
        // With Wi-Fi off, the add button raises a dialog; refusing it drops the running scan.
        press(dialog(), AlertDialog.BUTTON_NEGATIVE);
        wifi.setWifiEnabled(true);
        click(activity.findViewById(R.id.RG1_RB2));
        assertNotSame(dropped, activity.scanCallback);
        // Choosing Wi-Fi again starts a new scan, and the add panel is back on child 0 until
        // results arrive.
        assertEquals(0, activity.wifiAddFlipper.getDisplayedChild());
    }

    @Test
    public void bondedBluetoothDevicesAreAddedAndDeleted() {
        shadowApp.grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = app.getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(adapter).setEnabled(true);
        Set<BluetoothDevice> bonded = new HashSet<>();
        // Coche is bonded at address ending 01 and Reloj at address ending 02.
        for (String name : new String[]{"Coche", "Reloj"}) {
            BluetoothDevice device = adapter.getRemoteDevice(name.equals("Coche") ? "00:00:00:00:00:01" : "00:00:00:00:00:02");
            shadowOf(device).setName(name);
            bonded.add(device);
        }
        shadowOf(adapter).setBondedDevices(bonded);
        ActivacionParametricaActivity activity = open(3);
        // Mode 3 shows flipper child 2, the Bluetooth panel.
        assertEquals(2, activity.optionsFlipper.getDisplayedChild());

        click(activity.findViewById(R.id.botonAñadirDispositivoBluetooth));
        choose(1);
        // Saved devices are a map from "name\naddress" to the address. Index 1 picked Reloj.
        assertEquals(Map.of("Reloj\n00:00:00:00:00:02", "00:00:00:00:00:02"),
                AppPrefs.loadObject(app, "listaDispositivosBluetooth"));
        assertEquals(View.VISIBLE, activity.bluetoothGroup.getVisibility());
        assertServiceStarted();

        click(row(activity.bluetoothList, 0));
        assertEquals(app.getString(R.string.DiálogoEliminarDispositivoBluetoothTítulo), title(dialog()));
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertTrue(activity.savedBluetoothDevices.isEmpty());
        // Deleting the only device empties the map and hides the device group.
        assertEquals(View.GONE, activity.bluetoothGroup.getVisibility());

        click(activity.findViewById(R.id.RGbluetooth1_RB1));
        assertEquals(1, AppPrefs.prefs.getInt("RGbluetooth1", 0));
    }

    @Test
    public void bluetoothOffRaisesItsDialog() {
        shadowApp.grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = app.getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(adapter).setEnabled(false);
        ActivacionParametricaActivity activity = open(0);

        click(activity.findViewById(R.id.RG1_RB3));
        assertEquals(app.getString(R.string.DiálogoActivarBluetoothTítulo), title(dialog()));
        // With permission granted but Bluetooth off, confirming the dialog launches
        // ACTION_REQUEST_ENABLE.
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.getAction());

        shadowOf(adapter).setEnabled(true);
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        // RESULT_OK, with the adapter now enabled, completes the switch to mode 3.
        assertEquals(3, storedMode());
        assertTrue(activity.radioBluetoothMode.isChecked());
    }
}
