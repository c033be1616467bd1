/*
 * Starts every output of a firing alarm on the service s and keeps each handle it creates in a
 * field of s, so whatever stops the alarm later can release the player, vibrator, torch executor
 * and volume from those fields. run marks the alarm active first. It then builds the looping
 * alarm-stream player and adds optional vibration, an optional blinking torch and an optional
 * lock. Next it opens the alarm screen, sends a local "alarmaActivada" broadcast and schedules the
 * automatic stop. origen is passed unchanged to the alarm screen and to encenderPantalla.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Vibrator;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.abc.alarma.AlarmaActivity;
import com.abc.alarma.ServicioAlarma;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * The alarm itself: sound, vibration, torch, screen lock and the alarm screen.
 */
public class AlarmStartTask implements Runnable {
    /**
     * The running service that holds the alarm settings and receives the handles this task
     * creates.
     */
    public final ServicioAlarma s;
    /**
     * The trigger that fired; sent as the "tipoActivación" extra and to encenderPantalla.
     */
    public final int origen;
    public final AudioManager audioManager;

    public AlarmStartTask(ServicioAlarma s, int origen, AudioManager audioManager) {
        this.s = s;
        this.origen = origen;
        this.audioManager = audioManager;
    }

    @Override
    public final void run() {
        // Set before any step that can fail, so the flag is on even when the sound never starts.
        ServicioAlarma.alarmaActiva = true;
        // sonido en bucle por el canal de alarma, a todo volumen
        s.mediaPlayer = new MediaPlayer();
        s.mediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_ALARM).build());
        try {
            // A file in files/sonidos is used only when the user has paid, soundIndex is -1 and a
            // name is set. Otherwise a raw resource plays, and Math.max turns -1 into 0, so an
            // unpaid -1 plays the first built-in sound.
            if (AppPrefs.idPago && s.soundIndex == -1 && s.customSound != null)
                s.mediaPlayer.setDataSource(new File(new File(s.getFilesDir(), "sonidos"), s.customSound).getPath());
            else
                s.mediaPlayer.setDataSource(s, Uri.parse("android.resource://" + s.getPackageName() + "/"
                        + AppPrefs.SOUNDS[Math.max(s.soundIndex, 0)]));
            s.mediaPlayer.setLooping(true);
            s.mediaPlayer.prepare();
            // detenerSalidas restaura el volumen solo si el sonido llegó a empezar
            s.savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_ALARM);
            audioManager.setStreamVolume(AudioManager.STREAM_ALARM,
                    audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM), 0);
            s.mediaPlayer.start();
        } catch (IOException e) {
            AppPrefs.logError(s, "AlarmStartTask: " + e);
        }
        if (s.vibrationEnabled) {
            s.vibrator = (Vibrator) s.getSystemService(Context.VIBRATOR_SERVICE);
            // The pattern waits 0 ms, vibrates 1000 ms and pauses 1000 ms; repeat index 0 loops it
            // from the start until it is cancelled.
            s.vibrator.vibrate(new long[]{0, 1000, 1000}, 0);
        }
        if (s.turnOnLights) {
            // la primera cámara con flash hace de linterna intermitente
            s.cameraManager = (CameraManager) s.getSystemService(Context.CAMERA_SERVICE);
            try {
                // The first camera whose FLASH_INFO_AVAILABLE is TRUE wins; Boolean.TRUE.equals
                // skips both null and false values.
                for (String id : s.cameraManager.getCameraIdList()) {
                    if (Boolean.TRUE.equals(s.cameraManager.getCameraCharacteristics(id)
                            .get(CameraCharacteristics.FLASH_INFO_AVAILABLE))) {
                        s.torchCameraId = id;
                        break;
                    }
                }
            } catch (CameraAccessException e) {
                AppPrefs.logError(s, "AlarmStartTask: " + e);
            }
            if (s.torchCameraId != null) {
                s.flashExecutor = Executors.newSingleThreadScheduledExecutor();
                // Flips torchOn every 500 ms starting at once, giving 500 ms on and 500 ms off. A
                // failed setTorchMode is ignored and the next tick tries again.
                s.flashExecutor.scheduleAtFixedRate(() -> {
                    s.torchOn = !s.torchOn;
                    try {
                        s.cameraManager.setTorchMode(s.torchCameraId, s.torchOn);
                    } catch (CameraAccessException ignored) {
                    }
                }, 0, 500, TimeUnit.MILLISECONDS);
            }
        }
        // The admin check keeps lockNow from being called when the app is not an active device
        // admin.
        if (s.lockOnActivate && s.devicePolicyManager.isAdminActive(s.adminComponent))
            s.devicePolicyManager.lockNow();
        // NEW_TASK is required because the activity is started from a service context, not from an
        // activity.
        s.startActivity(new Intent(s, AlarmaActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("tipoActivación", origen));
        // Reaches only receivers registered with this process's LocalBroadcastManager.
        LocalBroadcastManager.getInstance(s).sendBroadcast(new Intent("alarmaActivada"));
        s.encenderPantalla(origen);
        // detener la alarma tras la duración (0 = sin límite)
        if (s.duration > 0)
            s.activationHandler.postDelayed(() -> s.detenerAlarma(false), s.duration * 1000L);
    }
}
