/*
 * Holds process-wide static state shared by the screens and the service, plus helpers for toasts,
 * error logging and object files. prefs and idPago are mutable statics and hold whatever the last
 * writer set; prefs must be created before anything reads or edits it. loadObject and saveObject
 * pair up through app-private files named by key, written with Java serialization. Neither method
 * throws: failures are logged under the package name and become null or a skipped write.
 */
package unnamed;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;

import com.abc.alarma.R;

import java.io.FileNotFoundException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Application-wide settings: the encrypted preferences, themes, languages, permission groups and
 * the payment state, with the small helpers that every screen and the service share.
 */
public final class AppPrefs {
    /**
     * The encrypted preferences; null until MainActivity or ServicioAlarma creates them.
     */
    public static SharedPreferences prefs;
    /**
     * themeIndex indexes THEMES, which has one entry, so only 0 is in range.
     */
    public static final int[] THEMES = {R.style.AppTheme};
    public static int themeIndex = 0;
    /**
     * Language codes that have assets/instrucciones/<code>.txt.
     */
    public static final String[] LANGUAGES = {"en", "es"};
    /**
     * 0 the alarm, 1 Wi-Fi location, 2 background location (asked after 1), 3 Bluetooth,
     * 4 recording. The DiálogoPermiso arrays have one entry for each group.
     */
    public static final String[][] permissionGroups = {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? new String[]{Manifest.permission.POST_NOTIFICATIONS} : new String[0],
            {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION} : new String[0],
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? new String[]{Manifest.permission.BLUETOOTH_CONNECT} : new String[0],
            {Manifest.permission.RECORD_AUDIO}};
    /**
     * The 20 built-in sounds, in the order of R.array.listaSonidos ("Sonido" indexes it).
     */
    public static final int[] SOUNDS = {R.raw.sonido0, R.raw.sonido1, R.raw.sonido2, R.raw.sonido3,
            R.raw.sonido4, R.raw.sonido5, R.raw.sonido6, R.raw.sonido7, R.raw.sonido8, R.raw.sonido9,
            R.raw.sonido10, R.raw.sonido11, R.raw.sonido12, R.raw.sonido13, R.raw.sonido14,
            R.raw.sonido15, R.raw.sonido16, R.raw.sonido17, R.raw.sonido18, R.raw.sonido19};
    /**
     * Payment flag; AlarmStartTask allows the custom sound file only while it is true.
     */
    public static boolean idPago = false;

    private AppPrefs() {
    }

    /**
     * mode is one of AppCompatDelegate's MODE_NIGHT_ values.
     */
    public static void applyNightMode(Context context, int mode) {
        // The setting is process-wide, so AppCompat applies it to all of its activities.
        AppCompatDelegate.setDefaultNightMode(mode);
    }

    public static void showToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
    }

    public static void logError(Context context, String text) {
        // The tag is the package name, so every entry from the app shares one tag.
        Log.e(context.getPackageName(), text);
    }

    /**
     * Reads the object saved under key, or null when there is none or it cannot be read.
     */
    public static Object loadObject(Context context, String key) {
        // try-with-resources closes the stream on every path, including when readObject throws.
        try (ObjectInputStream in = new ObjectInputStream(context.openFileInput(key))) {
            return in.readObject();
        } catch (FileNotFoundException e) {
            return null;
        } catch (Exception e) {
            logError(context, "loadObject(" + key + "): " + e);
            return null;
        }
    }

    public static void saveObject(Context context, Object object, String key) {
        // MODE_PRIVATE replaces any earlier file under the same key. A failure is only logged, so
        // the caller cannot tell that the save was lost.
        try (ObjectOutputStream out = new ObjectOutputStream(
                context.openFileOutput(key, Context.MODE_PRIVATE))) {
            out.writeObject(object);
        } catch (Exception e) {
            logError(context, "saveObject(" + key + "): " + e);
        }
    }
}
