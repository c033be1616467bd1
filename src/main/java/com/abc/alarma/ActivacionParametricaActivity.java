/*
 * Lets the user pick one of four activation modes with radio buttons (none, a daily time window
 * with weekdays, Wi‑Fi networks, or Bluetooth devices), shows the matching options panel, and
 * persists every choice in AppPrefs.prefs. The Wi‑Fi and Bluetooth modes go through setMode, which
 * checks the hardware feature, asks for missing permissions and makes sure the radio is on, often
 * through dialogs whose buttons are handled by separate listener classes. Those listeners receive
 * this activity and work on its public volatile fields and methods, so that state is shared
 * between them. Wi‑Fi scans fill a sorted set of "SSID\nBSSID" entries and bonded Bluetooth
 * devices fill a sorted map. Saved lists are written back through AppPrefs, and ServicioAlarma is
 * started again when "Activar" is set.
 */
package com.abc.alarma;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ViewFlipper;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.PermissionChecker;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import unnamed.ActivationModeListener;
import unnamed.AddBluetoothClickListener;
import unnamed.AddWifiClickListener;
import unnamed.AppPrefs;
import unnamed.BluetoothDeviceAdapter;
import unnamed.BluetoothEnableCancelListener;
import unnamed.BluetoothEnableListener;
import unnamed.BluetoothEnableResultHandler;
import unnamed.BluetoothModeListener;
import unnamed.DayCheckListener;
import unnamed.DeleteBluetoothCancelListener;
import unnamed.DeleteBluetoothListener;
import unnamed.DeleteWifiCancelListener;
import unnamed.DeleteWifiListener;
import unnamed.EndTimeClickListener;
import unnamed.EnableWifiCancelListener;
import unnamed.EnableWifiDismissListener;
import unnamed.EnableWifiListener;
import unnamed.LocationDialogDismissListener;
import unnamed.LocationEnableCancelListener;
import unnamed.LocationEnableListener;
import unnamed.PermissionCancelListener;
import unnamed.PermissionDismissListener;
import unnamed.PermissionRequestListener;
import unnamed.PermissionResultHandler;
import unnamed.ScanResultsCallback;
import unnamed.ScanResultsReceiver;
import unnamed.StartTimeClickListener;
import unnamed.TimeModeListener;
import unnamed.TimePickerCancelListener;
import unnamed.TimePickerShowListener;
import unnamed.WifiModeListener;
import unnamed.WifiNetworkAdapter;

public class ActivacionParametricaActivity extends AppCompatActivity {
    /**
     * Alias for this activity; it is passed to every listener and dialog builder, so they all
     * share the same instance.
     */
    public final ActivacionParametricaActivity self = this;

    public static final int MODE_NONE = 0;
    /**
     * Mode currently applied: 0 is none, 1 is time, 2 is Wi‑Fi and 3 is Bluetooth. setMode writes
     * it to prefs and uses it to pick the flipper child.
     */
    public volatile int selectedMode;
    /**
     * Mode whose permissions are still being requested; onRequestPermissionsResult applies it only
     * when every requested permission was granted.
     */
    public volatile int pendingMode;
    public LayoutInflater inflater;
    public volatile RadioButton radioDisabledMode;
    public volatile RadioButton radioTimeMode;
    public volatile RadioButton radioWifiMode;
    public volatile RadioButton radioBluetoothMode;
    public volatile ViewFlipper optionsFlipper;
    /**
     * Minutes since midnight, so 480 is 08:00 and 900 is 15:00; these are the defaults used when
     * prefs hold nothing.
     */
    public volatile int startMinutes;
    public volatile int endMinutes;
    public volatile TextView startTimeText;
    public volatile TextView endTimeText;
    public volatile TextView durationText;
    /**
     * One flag per weekday, with index 0 for lunes through index 6 for domingo, in the same order
     * as the checkboxes in onCreate.
     */
    public volatile boolean[] dayEnabled;
    public volatile WifiManager wifiManager;
    public volatile ViewFlipper wifiAddFlipper;
    public volatile RecyclerView wifiList;
    public volatile RadioGroup wifiGroup;
    /**
     * Networks from the latest collectWifiNetworks run, each stored as "SSID\nBSSID"; it stays
     * null until a run gets a non-null list.
     */
    public volatile TreeSet wifiNetworks;
    /**
     * Networks the user has saved; they are persisted under "listaRedesWifi" by
     * saveWifiNetworksAndStart and loaded again in onCreate.
     */
    public volatile TreeSet savedWifiNetworks;
    /**
     * At most one of these is set: the callback on Android R and later, the receiver on older
     * versions. Both are non-null only while a scan registration is active, and setMode uses that
     * to avoid registering twice.
     */
    public volatile ScanResultsCallback scanCallback = null;
    public volatile ScanResultsReceiver scanReceiver = null;
    public volatile BluetoothAdapter bluetoothAdapter;
    public volatile RecyclerView bluetoothList;
    public volatile RadioGroup bluetoothGroup;
    /**
     * Bonded devices keyed by "name\naddress" with the address as value; a TreeMap, so they sort
     * by name.
     */
    public volatile TreeMap bondedDevices;
    public volatile TreeMap savedBluetoothDevices;
    public ActivityResultLauncher<Intent> permissionLauncher;
    public ActivityResultLauncher<Intent> bluetoothEnableLauncher;
    /**
     * A false entry is appended each time ensureWifiEnabled or checkPermissionsAndRequest shows a
     * dialog.
     */
    public final ArrayList pendingDialogs = new ArrayList<>();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Night mode and theme are set before setContentView, because views inflated after that
        // point would use the previous theme.
        AppPrefs.applyNightMode(self, AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        setTheme(AppPrefs.THEMES[AppPrefs.themeIndex]);
        setContentView(R.layout.activity_activacion_parametrica);
        setTitle(R.string.activación_paramétrica);

        inflater = getLayoutInflater();
        Toolbar toolbar = findViewById(R.id.toolbar);

        // Installs the toolbar as the support action bar
        setSupportActionBar(toolbar);

        try {
            // getSupportActionBar can return null when no action bar is installed; in that case
            // the error is logged and setup goes on without an up arrow.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException e) {
            AppPrefs.logError(self, "onCreate[toolbar]: " + e.toString());
        }

        // AndroidX requires result launchers to be registered before the activity reaches STARTED,
        // so both are created here in onCreate.
        permissionLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new PermissionResultHandler(self));

        bluetoothEnableLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new BluetoothEnableResultHandler(self));

        wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);

        BluetoothManager bluetoothManager = (BluetoothManager) getApplicationContext().getSystemService(BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();

        RadioGroup RG1 = findViewById(R.id.RG1);
        radioDisabledMode = findViewById(R.id.RG1_RB0);
        radioTimeMode = findViewById(R.id.RG1_RB1);
        radioWifiMode = findViewById(R.id.RG1_RB2);
        radioBluetoothMode = findViewById(R.id.RG1_RB3);
        optionsFlipper = findViewById(R.id.viewFlipperOpciones);
        RadioGroup RGfechahora1 = findViewById(R.id.RGfechahora1);
        // A stored value of 1 selects RB1 and any other value selects RB0. The listener is
        // attached after check() so that restoring the value does not fire it.
        RGfechahora1.check(AppPrefs.prefs.getInt("RGfechahora1", 0) == 1 ? R.id.RGfechahora1_RB1 : R.id.RGfechahora1_RB0);
        RGfechahora1.setOnCheckedChangeListener(new TimeModeListener(self));
        startTimeText = findViewById(R.id.tiempoInicio);
        endTimeText = findViewById(R.id.tiempoFin);
        durationText = findViewById(R.id.duración);
        startMinutes = AppPrefs.prefs.getInt("minutosInicio", 480);
        endMinutes = AppPrefs.prefs.getInt("minutosFin", 900);
        startTimeText.setText(formatTime(startMinutes, false));
        endTimeText.setText(formatTime(endMinutes, false));
        // The duration is always shown in 24‑hour form, so it reads as hours:minutes; with the
        // defaults, 900 − 480 = 420 becomes "07:00".
        durationText.setText(formatTime(endMinutes - startMinutes, true));

        CheckBox lunes = findViewById(R.id.lunes);
        CheckBox martes = findViewById(R.id.martes);
        CheckBox miércoles = findViewById(R.id.miércoles);
        CheckBox jueves = findViewById(R.id.jueves);
        CheckBox viernes = findViewById(R.id.viernes);
        CheckBox sábado = findViewById(R.id.sábado);
        CheckBox domingo = findViewById(R.id.domingo);
        dayEnabled = new boolean[]{AppPrefs.prefs.getBoolean("lunes", true),
                AppPrefs.prefs.getBoolean("martes", true),
                AppPrefs.prefs.getBoolean("miércoles", true),
                AppPrefs.prefs.getBoolean("jueves", true),
                AppPrefs.prefs.getBoolean("viernes", true),
                AppPrefs.prefs.getBoolean("sábado", true),
                AppPrefs.prefs.getBoolean("domingo", true)};
        lunes.setChecked(dayEnabled[0]);
        martes.setChecked(dayEnabled[1]);
        miércoles.setChecked(dayEnabled[2]);
        jueves.setChecked(dayEnabled[3]);
        viernes.setChecked(dayEnabled[4]);
        sábado.setChecked(dayEnabled[5]);
        domingo.setChecked(dayEnabled[6]);
        // One listener instance handles all seven checkboxes; it is attached only after their
        // restored state is set.
        DayCheckListener listener = new DayCheckListener(self);
        lunes.setOnCheckedChangeListener(listener);
        martes.setOnCheckedChangeListener(listener);
        miércoles.setOnCheckedChangeListener(listener);
        jueves.setOnCheckedChangeListener(listener);
        viernes.setOnCheckedChangeListener(listener);
        sábado.setOnCheckedChangeListener(listener);
        domingo.setOnCheckedChangeListener(listener);

        TextView textoAdvertencia = findViewById(R.id.TextoAdvertencia);
        // The warning is shown only on Android P and later, the same versions on which
        // ensureWifiEnabled also requires location to be on.
        textoAdvertencia.setVisibility(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? View.VISIBLE : View.GONE);

        wifiAddFlipper = findViewById(R.id.VFBotonAñadirRedWifi);
        Button botónAñadirRedWifi = findViewById(R.id.botonAñadirRedWifi);
        wifiGroup = findViewById(R.id.RGwifi1);
        wifiList = findViewById(R.id.listaRedesWifi);
        // loadObject returns null when nothing is stored yet, and an empty set is used in that
        // case.
        savedWifiNetworks = (TreeSet) AppPrefs.loadObject(getApplicationContext(), "listaRedesWifi");
        if (savedWifiNetworks == null) savedWifiNetworks = new TreeSet();
        WifiNetworkAdapter adaptadorWifi = new WifiNetworkAdapter(savedWifiNetworks, 0);
        wifiList.setAdapter(adaptadorWifi);
        wifiList.setLayoutManager(new LinearLayoutManager(self));
        // The mode radio group is hidden while no networks are saved.
        wifiGroup.setVisibility(savedWifiNetworks.isEmpty() ? View.GONE : View.VISIBLE);
        wifiGroup.check(AppPrefs.prefs.getInt("RGwifi1", 0) == 1 ? R.id.RGwifi1_RB1 : R.id.RGwifi1_RB0);
        wifiGroup.setOnCheckedChangeListener(new WifiModeListener(self));

        Button botónAñadirDispositivoBluetooth = findViewById(R.id.botonAñadirDispositivoBluetooth);
        bluetoothGroup = findViewById(R.id.RGbluetooth1);
        bluetoothList = findViewById(R.id.listaDispositivosBluetooth);
        // Same pattern as the Wi‑Fi list: a missing stored map becomes an empty one, and the group
        // is hidden while the map is empty.
        savedBluetoothDevices = (TreeMap) AppPrefs.loadObject(getApplicationContext(), "listaDispositivosBluetooth");
        if (savedBluetoothDevices == null) savedBluetoothDevices = new TreeMap();
        BluetoothDeviceAdapter bluetoothDeviceAdapter = new BluetoothDeviceAdapter(savedBluetoothDevices, 1);
        bluetoothList.setAdapter(bluetoothDeviceAdapter);
        bluetoothList.setLayoutManager(new LinearLayoutManager(self));
        bluetoothGroup.setVisibility(savedBluetoothDevices.isEmpty() ? View.GONE : View.VISIBLE);
        bluetoothGroup.check(AppPrefs.prefs.getInt("RGbluetooth1", 0) == 1 ? R.id.RGbluetooth1_RB1 : R.id.RGbluetooth1_RB0);
        bluetoothGroup.setOnCheckedChangeListener(new BluetoothModeListener(self));

        // setMode runs before the main group's listener is attached, so checking the restored
        // radio button does not trigger ActivationModeListener.
        setMode(AppPrefs.prefs.getInt("selecciónActivaciónParamétrica", 0));

        RG1.setOnCheckedChangeListener(new ActivationModeListener(self));
        startTimeText.setOnClickListener(new StartTimeClickListener(self));
        endTimeText.setOnClickListener(new EndTimeClickListener(self));
        botónAñadirRedWifi.setOnClickListener(new AddWifiClickListener(self));
        botónAñadirDispositivoBluetooth.setOnClickListener(new AddBluetoothClickListener(self));
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Only the registration type used on this SDK level can exist, so only that one is
        // removed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (scanCallback != null)
                wifiManager.unregisterScanResultsCallback(scanCallback);
        } else if (scanReceiver != null)
            self.unregisterReceiver(scanReceiver);

    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }

        // Returns true for every item, including ones not handled here.
        return true;
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions,
                                                 int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Counts granted entries; the mode is applied only when this count equals the number of
        // requested permissions.
        int granted = 0;
        for (int grantResult : grantResults)
            if (grantResult == PackageManager.PERMISSION_GRANTED)
                granted++;
        switch (requestCode) {
            case 1:
            case 2:
                // Permission groups 1 and 2 both belong to Wi‑Fi mode, so they share this
                // handling.
                if (granted == permissions.length)
                    setMode(pendingMode);
                else if (!shouldShowRequestPermissionRationale(permissions[0])) {
                    Intent i = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null));
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.putExtra("GrupoPermiso", requestCode);
                    try {
                        self.startActivity(i);

                    } catch (ActivityNotFoundException e) {
                    }
                    // Falls back to the saved mode only when it is 0 or 1; a saved 2 or 3 becomes
                    // 0, so setMode does not start another permission request. For example, a
                    // saved 3 gives setMode(0).
                    int sMode = AppPrefs.prefs.getInt("selecciónActivaciónParamétrica", 0);
                    setMode(sMode < 2 ? sMode : 0);
                } else {
                    int sMode = AppPrefs.prefs.getInt("selecciónActivaciónParamétrica", 0);
                    setMode(sMode < 2 ? sMode : 0);
                }
                break;
            case 3:
                if (granted == permissions.length)
                    setMode(pendingMode);
                else {
                    int sMode = AppPrefs.prefs.getInt("selecciónActivaciónParamétrica", 0);
                    setMode(sMode < 2 ? sMode : 0);
                }
                break;
            default:
                // Any request code other than 1, 2 or 3 closes the activity.
                finish();
        }
    }

    public final boolean ensureBluetoothEnabled() {
        boolean bluetoothEnabled = bluetoothAdapter.isEnabled();
        // Returns true only when the adapter is already on, or when it is below R and enable()
        // reports success. On R and later this method always returns false when the adapter is
        // off, and the dialog's listeners handle the answer later.
        if (!bluetoothEnabled)
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R)
                bluetoothEnabled = bluetoothAdapter.enable();
            else {
                AlertDialog.Builder dlgAlert = new AlertDialog.Builder(self);
                dlgAlert.setTitle(R.string.DiálogoActivarBluetoothTítulo);
                dlgAlert.setMessage(R.string.DiálogoActivarBluetoothTexto);
                dlgAlert.setPositiveButton(R.string.DiálogoActivarBluetoothBotón1,
                        new BluetoothEnableListener(self));
                dlgAlert.setNegativeButton(R.string.DiálogoActivarBluetoothBotón2,
                        new BluetoothEnableCancelListener(self));
                dlgAlert.create().show();
            }

        return bluetoothEnabled;
    }

    public final boolean ensureWifiEnabled() {
        boolean wifiEnabled = wifiManager.isWifiEnabled();
        // Below Q the app can switch Wi‑Fi on itself; from Q onward it shows a dialog and returns
        // false for this call.
        if (!wifiEnabled)
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
                wifiEnabled = wifiManager.setWifiEnabled(true);
            else {
                pendingDialogs.add(false);
                AlertDialog.Builder dialog = new AlertDialog.Builder(self);
                dialog.setTitle(R.string.DiálogoActivarWifiTítulo);
                dialog.setMessage(R.string.DiálogoActivarWifiTexto);
                dialog.setPositiveButton(R.string.DiálogoActivarWifiBotón1,
                        new EnableWifiListener(self));
                dialog.setNegativeButton(R.string.DiálogoActivarWifiBotón2,
                        new EnableWifiCancelListener(self));
                dialog.setOnDismissListener(new EnableWifiDismissListener(self));
                dialog.create().show();
            }
        // Even with Wi‑Fi on, on P and later a disabled location service turns the result into
        // false and shows a location dialog instead.
        if (wifiEnabled)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P &&
                    !((LocationManager) getSystemService(LOCATION_SERVICE)).isLocationEnabled()) {
                wifiEnabled = false;
                pendingDialogs.add(false);
                AlertDialog.Builder dialog = new AlertDialog.Builder(self);
                dialog.setTitle(R.string.DiálogoActivarUbicaciónTítulo);
                dialog.setMessage(R.string.DiálogoActivarUbicaciónTexto);
                dialog.setPositiveButton(R.string.DiálogoActivarUbicaciónBotón1,
                        new LocationEnableListener(self));
                dialog.setNegativeButton(R.string.DiálogoActivarUbicaciónBotón2,
                        new LocationEnableCancelListener(self));
                dialog.setOnDismissListener(new LocationDialogDismissListener(self));
                dialog.create().show();
            }

        return wifiEnabled;
    }

    public final boolean checkPermissionsAndRequest(int permissionGroup) {
        // The group index must be valid for AppPrefs.permissionGroups; the four string arrays
        // below are read with the same index, so each must have at least that many entries.
        if (permissionGroup < 0 || permissionGroup >= AppPrefs.permissionGroups.length) {
            AppPrefs.logError(self, "comprobarPermisosYSolicitarlos()");
            return false;
        }

        String[] titles = getResources().getStringArray(R.array.DiálogoPermisoTítulo);
        String[] messages = getResources().getStringArray(R.array.DiálogoPermisoTexto);
        String[] buttons1 = getResources().getStringArray(R.array.DiálogoPermisoBotón1);
        String[] buttons2 = getResources().getStringArray(R.array.DiálogoPermisoBotón2);

        ArrayList ungrantedPermissions = new ArrayList<>();
        // Only the permissions not yet granted are collected, so the request shown by the dialog
        // asks just for those.
        for (int i = 0; i < AppPrefs.permissionGroups[permissionGroup].length; i++)
            if (PermissionChecker.checkSelfPermission(getApplicationContext(), AppPrefs.permissionGroups[permissionGroup][i]) !=
                    PackageManager.PERMISSION_GRANTED)
                ungrantedPermissions.add(AppPrefs.permissionGroups[permissionGroup][i]);
        String[] permissions = (String[]) ungrantedPermissions.toArray(new String[ungrantedPermissions.size()]);

        // When anything is missing, the dialog is shown and false is returned right away; the
        // user's answer arrives later through the dialog listeners and onRequestPermissionsResult.
        if (permissions.length > 0) {
            pendingDialogs.add(false);
            AlertDialog.Builder dialog = new AlertDialog.Builder(self);

            @SuppressLint("InflateParams") View texto = inflater.inflate(R.layout.dialogo_texto, null);
            TextView textView = texto.findViewById(R.id.texto);
            textView.setText(messages[permissionGroup]);

            dialog.setTitle(titles[permissionGroup]);
            dialog.setView(texto);
            dialog.setPositiveButton(buttons1[permissionGroup], new PermissionRequestListener(self, permissions, permissionGroup));
            dialog.setNegativeButton(buttons2[permissionGroup], new PermissionCancelListener(self));
            dialog.setOnDismissListener(new PermissionDismissListener(self, permissionGroup));
            dialog.create().show();
            return false;
        }

        // True means every permission in the group is already granted and no dialog was shown.
        return true;
    }

    /**
     * Static helper that takes the activity as a parameter; isEndTime selects both the texts and
     * whether endMinutes or startMinutes seeds the picker.
     */
    public static void showTimePickerDialog(ActivacionParametricaActivity self, boolean isEndTime) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(self);

        @SuppressLint("InflateParams") View texto = self.inflater.inflate(R.layout.dialogo_intro_fechahora, null);
        ((TextView) texto.findViewById(R.id.texto)).setText(isEndTime ?
                R.string.DiálogoIntroFechaHoraTexto2 :
                R.string.DiálogoIntroFechaHoraTexto1);

        TimePicker timePicker = texto.findViewById(R.id.timePicker);
        int tiempo = isEndTime ? self.endMinutes : self.startMinutes;
        // Splits minutes since midnight into hour and minute; for example, 510 gives 8 and 30.
        int horas = tiempo / 60;
        int minutos = tiempo - horas * 60;
        timePicker.setHour(horas);
        timePicker.setMinute(minutos);

        // The picker follows the device's 12/24‑hour setting, while the stored value stays in
        // minutes since midnight.
        timePicker.setIs24HourView(DateFormat.is24HourFormat(self.getApplicationContext()));

        dialog.setTitle(isEndTime ? R.string.DiálogoIntroFechaHoraTítulo2 : R.string.DiálogoIntroFechaHoraTítulo1);
        dialog.setView(texto);
        // The positive button gets no listener here; the dialog, picker and isEndTime go to
        // TimePickerShowListener, which runs once the dialog is shown.
        dialog.setPositiveButton(R.string.DiálogoIntroFechaHoraBotón1, null);
        dialog.setNegativeButton(R.string.DiálogoIntroFechaHoraBotón2, new TimePickerCancelListener(self));

        AlertDialog timePickerDialog = dialog.create();

        timePickerDialog.setOnShowListener(new TimePickerShowListener(self, timePickerDialog, timePicker, isEndTime));

        timePickerDialog.show();
    }

    public final void confirmDeleteBluetoothDevice(String name) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(self);
        dialog.setTitle(R.string.DiálogoEliminarDispositivoBluetoothTítulo);
        dialog.setMessage(R.string.DiálogoEliminarDispositivoBluetoothTexto);
        dialog.setPositiveButton(R.string.DiálogoEliminarDispositivoBluetoothBotón1,
                new DeleteBluetoothListener(self, name));
        dialog.setNegativeButton(R.string.cancelar,
                new DeleteBluetoothCancelListener(self));
        dialog.create().show();
    }

    public final void confirmDeleteWifiNetwork(String name) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(self);
        dialog.setTitle(R.string.DiálogoEliminarRedWifiTítulo);
        dialog.setMessage(R.string.DiálogoEliminarRedWifiTexto);
        dialog.setPositiveButton(R.string.DiálogoEliminarRedWifiBotón1,
                new DeleteWifiListener(self, name));
        dialog.setNegativeButton(R.string.cancelar,
                new DeleteWifiCancelListener(self));
        dialog.create().show();
    }

    /**
     * Formats minutes since midnight. In 12‑hour form, 900 gives "03:00 pm", 720 gives "12:00 pm"
     * and 30 gives "12:30 am". Passing true, or a device set to 24‑hour time, gives "15:00" for
     * 900.
     */
    public final String formatTime(int minutes, boolean asTwentyFourHourFormat) {
        int hours = minutes / 60;
        minutes -= hours * 60;
        if ((asTwentyFourHourFormat || DateFormat.is24HourFormat(getApplicationContext())))
            return String.format("%02d:%02d", hours, minutes);
        else if (hours >= 12)
            return String.format("%02d:%02d pm", hours > 12 ? hours - 12 : hours, minutes);
        else
            return String.format("%02d:%02d am", hours == 0 ? 12 : hours, minutes);
    }

    public final void setWifiAddPanelVisible(boolean visible) {
        // Child 1 of the flipper is shown when visible is true, child 0 otherwise.
        wifiAddFlipper.setDisplayedChild(visible ? 1 : 0);
    }

    public final void toggleWifiScan() {
        // If Wi‑Fi is usable, scan listening is registered and a scan is started; otherwise any
        // registration is removed and the add panel is shown.
        if (ensureWifiEnabled()) {
            List scanResults = null;
            List configuredNetworks = null;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // On R and later, results arrive only through the callback on the main executor,
                // so both lists stay null and collectWifiNetworks changes nothing here.
                scanCallback = new ScanResultsCallback(self);
                wifiManager.registerScanResultsCallback(getMainExecutor(), scanCallback);
            } else {
                IntentFilter wifiManagerIntent = new IntentFilter();
                wifiManagerIntent.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
                scanReceiver = new ScanResultsReceiver(self);
                registerReceiver(scanReceiver, wifiManagerIntent);
                // Below R, the cached results from the last scan are read right away so the list
                // can fill before the new scan finishes. Configured networks are read too, but
                // only below Q.
                scanResults = wifiManager.getScanResults();
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
                    configuredNetworks = wifiManager.getConfiguredNetworks();
            }

            // The scan is started after the listener is registered, so a quick result is not
            // missed.
            wifiManager.startScan();

            collectWifiNetworks(scanResults, configuredNetworks);
            // The panel switches to child 1 only when at least one network was collected.
            setWifiAddPanelVisible(wifiNetworks != null && wifiNetworks.size() != 0);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if (scanCallback != null)
                    wifiManager.unregisterScanResultsCallback(scanCallback);
            } else if (scanReceiver != null) unregisterReceiver(scanReceiver);
            // Both references are cleared, so setMode will register again on its next Wi‑Fi
            // selection.
            scanCallback = null;
            scanReceiver = null;

            // Shows child 1 of the flipper, the same child shown when networks were found.
            setWifiAddPanelVisible(true);
        }
    }

    public final void collectWifiNetworks(List scanResults, List configuredNetworks) {
        // When both lists are null the previous wifiNetworks stays as it is; otherwise a fresh set
        // replaces it, so a network seen in both lists appears only once.
        if (scanResults != null || configuredNetworks != null) {
            wifiNetworks = new TreeSet();

            if (scanResults != null)
                for (Object scanResult : scanResults) {
                    String SSID;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                        SSID = ((ScanResult) scanResult).getWifiSsid().toString();
                    else
                        //noinspection deprecation
                        SSID = ((ScanResult) scanResult).SSID;
                    // Strips one pair of surrounding double quotes, so "\"Home\"" becomes Home;
                    // values shorter than two characters are left as they are.
                    if (SSID != null && SSID.length() >= 2 &&
                            SSID.charAt(0) == '\"' && SSID.charAt(SSID.length() - 1) == '\"')
                        SSID = SSID.substring(1, SSID.length() - 1);
                    String BSSID = ((ScanResult) scanResult).BSSID;
                    if (BSSID != null && BSSID.length() >= 2 &&
                            BSSID.charAt(0) == '\"' && BSSID.charAt(BSSID.length() - 1) == '\"')
                        BSSID = BSSID.substring(1, BSSID.length() - 1);
                    // The newline joins SSID and BSSID into one entry, matching the format used
                    // for bondedDevices.
                    wifiNetworks.add(SSID + '\n' + BSSID);
                }
            if (configuredNetworks != null)
                for (Object wifiConfiguration : configuredNetworks) {
                    // Configured networks get the same quote stripping and the same entry format
                    // as scan results.
                    String SSID = ((WifiConfiguration) wifiConfiguration).SSID;
                    if (SSID != null && SSID.length() >= 2 &&
                            SSID.charAt(0) == '\"' && SSID.charAt(SSID.length() - 1) == '\"')
                        SSID = SSID.substring(1, SSID.length() - 1);
                    String BSSID = ((WifiConfiguration) wifiConfiguration).BSSID;
                    if (BSSID != null && BSSID.length() >= 2 &&
                            BSSID.charAt(0) == '\"' && BSSID.charAt(BSSID.length() - 1) == '\"')
                        BSSID = BSSID.substring(1, BSSID.length() - 1);
                    wifiNetworks.add(SSID + '\n' + BSSID);
                }
        }
    }

    public final void loadBondedDevices() {
        // Nothing is loaded when the adapter is not on yet, and on R and later that includes the
        // case where the enable dialog has just been shown.
        if (ensureBluetoothEnabled()) {
            Set bondedDevices = bluetoothAdapter.getBondedDevices();
            // A null or empty set leaves the previous bondedDevices map as it is.
            if (bondedDevices != null && !bondedDevices.isEmpty()) {
                this.bondedDevices = new TreeMap();
                for (Object o : bondedDevices)
                    this.bondedDevices.put(((BluetoothDevice) o).getName() + '\n' +
                                    ((BluetoothDevice) o).getAddress(),
                            ((BluetoothDevice) o).getAddress());
            }
        }
    }

    /**
     * Restarts ServicioAlarma so that it reads the stored change, only while "Activar" is on.
     */
    public final void startServiceIfEnabled() {
        if (AppPrefs.prefs.getBoolean("Activar", false))
            getApplicationContext().startService(new Intent(getApplicationContext(), ServicioAlarma.class));
    }

    public static void saveWifiNetworksAndStart(ActivacionParametricaActivity self) {
        // Writes under the same key that onCreate reads, then starts ServicioAlarma only while
        // "Activar" is true, like startServiceIfEnabled.
        AppPrefs.saveObject(self.getApplicationContext(), self.savedWifiNetworks, "listaRedesWifi");

        if (AppPrefs.prefs.getBoolean("Activar", false))
            self.getApplicationContext().startService(new Intent(self.getApplicationContext(), ServicioAlarma.class));
    }

    public static void saveBluetoothDevicesAndStart(ActivacionParametricaActivity self) {
        // Stored under "listaDispositivosBluetooth", the key onCreate loads; the service start
        // follows the same "Activar" rule.
        AppPrefs.saveObject(self.getApplicationContext(), self.savedBluetoothDevices, "listaDispositivosBluetooth");

        if (AppPrefs.prefs.getBoolean("Activar", false))
            self.getApplicationContext().startService(new Intent(self.getApplicationContext(), ServicioAlarma.class));
    }

    public final void setMode(int mode) {
        // The saved mode is read before anything changes, so a mode that cannot be used falls back
        // to it.
        int savedMode = AppPrefs.prefs.getInt("selecciónActivaciónParamétrica", 0);

        switch (mode) {
            case 1:
                selectedMode = mode;
                radioTimeMode.setChecked(true);
                break;
            case 2:
                // Without Wi‑Fi hardware, a toast is shown and the saved mode is restored, with 2
                // replaced by 0. The recursion ends because the fallback is never 2.
                if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_WIFI)) {
                    AppPrefs.showToast(self, R.string.TostadaWifi1);
                    setMode(savedMode == 2 ? MODE_NONE : savedMode);
                    return;
                }
                // Group 2 is checked only when group 1 is already granted, so at most one
                // permission dialog is shown at a time.
                if (checkPermissionsAndRequest(1) && checkPermissionsAndRequest(2)) {
                    selectedMode = mode;
                    radioWifiMode.setChecked(true);
                    // A scan starts only if no callback or receiver is registered yet.
                    if (scanCallback == null && scanReceiver == null)
                        toggleWifiScan();
                } else {
                    // selectedMode is left unchanged here, so the flipper and prefs below keep the
                    // previous mode until the permissions come back.
                    pendingMode = mode;
                }
                break;
            case 3:
                if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH)) {
                    AppPrefs.showToast(self, R.string.TostadaBluetooth1);
                    // Same fallback as for Wi‑Fi: a saved 3 becomes 0, any other saved mode is
                    // reapplied.
                    setMode(savedMode == 3 ? MODE_NONE : savedMode);
                    return;
                }
                if (checkPermissionsAndRequest(3)) {
                    selectedMode = mode;
                    radioBluetoothMode.setChecked(true);
                    // Fills bondedDevices when the adapter is on; otherwise ensureBluetoothEnabled
                    // only shows or attempts enabling.
                    loadBondedDevices();
                } else
                    pendingMode = mode;
                break;
            default:
                // Any value outside 1..3, including a corrupt stored value, is treated as none.
                selectedMode = MODE_NONE;
                radioDisabledMode.setChecked(true);
        }

        optionsFlipper.setVisibility(selectedMode == MODE_NONE ? View.GONE : View.VISIBLE);
        // Modes 1, 2 and 3 map to flipper children 0, 1 and 2; the panel is hidden for none.
        if (selectedMode > MODE_NONE) optionsFlipper.setDisplayedChild(selectedMode - 1);

        SharedPreferences.Editor editor = AppPrefs.prefs.edit();
        // The mode actually applied is persisted, not the one requested; apply() writes in the
        // background.
        editor.putInt("selecciónActivaciónParamétrica", selectedMode);
        editor.apply();
    }
}
