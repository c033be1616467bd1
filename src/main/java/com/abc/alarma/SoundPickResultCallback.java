package com.abc.alarma;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import unnamed.AppPrefs;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.documentfile.provider.DocumentFile;

/**
 * Imports the sounds picked by the user into the application.
 */

public class SoundPickResultCallback implements ActivityResultCallback<ActivityResult> {
    public final MainActivity.ActivationFragment fragment;

    public SoundPickResultCallback(final MainActivity.ActivationFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Checks that the file lies strictly inside dir after canonicalisation. For example, a name
     * with "../" that resolves outside returns false.
     */
    private static boolean isInsideDir(final File dir, final File file) throws IOException {
        final String base = dir.getCanonicalPath();
        final String target = file.getCanonicalPath();
        // The separator is added so that a sibling such as "sounds2" does not match the prefix
        // "sounds".
        final String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        // A path equal to the folder itself fails the length check.
        return target.startsWith(prefix) && target.length() > prefix.length();
    }

    @Override
    public final void onActivityResult(final ActivityResult result) {
        final Intent data = result.getData();

        // Comprueba el resultado...:
        if (result.getResultCode() == Activity.RESULT_OK && data != null) {
            // Añado todo lo pulsado, ya sean varios sonidos o solo uno.
            final List<Uri> uris = new ArrayList<>();
            // A single pick comes in getData(); a multiple pick comes in getClipData() with
            // getData() null.
            final Uri singleUri = data.getData();
            if (singleUri == null) {
                // Es un clip, no un sonido suelto.
                final ClipData clipData = data.getClipData();
                if (clipData != null) {
                    final int clipCount = clipData.getItemCount();
                    if (clipCount > 0) {
                        // Hay uno o varios clips.
                        for (int i = 0; i < clipCount; i++) {
                            // Se omiten los items que sean null:
                            if (clipData.getItemAt(i) != null)
                                if (clipData.getItemAt(i).getUri() != null)
                                    uris.add(clipData.getItemAt(i).getUri());
                        }
                    }
                }
            } else
                // Es un sonido suelto.
                uris.add(singleUri);
            // Si al menos se escogió un sonido, sigue adelante:
            if (!uris.isEmpty()) {
                // Se importan todos los que se pueda; si alguno da error, no se aplica ninguno.
                boolean error = false;
                // A single player is reused, with a reset before each URI.
                final MediaPlayer player = new MediaPlayer();
                // Lista actual de sonidos personalizados:
                final Set<String> sCustomSounds = AppPrefs.prefs.getStringSet(
                        "ListaSonidosPersonalizados", null);
                // The set is copied, since the set returned by SharedPreferences must not be
                // modified.
                final Set<String> customSounds = sCustomSounds == null ?
                        new HashSet<>() : new HashSet<>(sCustomSounds);
                // The loop goes on after an error, so later sounds are still tried and copied.
                for (final Uri path : uris) {
                    player.reset();
                    try {
                        player.setDataSource(fragment.activity.getApplicationContext(), path);
                        // prepare() throws for content it cannot play, which marks an error.
                        player.prepare();
                        // Obtengo su nombre real
                        final String soundName = DocumentFile.fromSingleUri(
                                fragment.activity.getApplicationContext(), path).getName();
                        // Intento copiar el sonido a la aplicación.
                        // En primer lugar, comprueba que no se vaya a machacar lo que ya hay.
                        if (Arrays.asList(fragment.getResources().getStringArray(R.array.listaSonidos)).contains(soundName)
                                || !(MainActivity.audioDir.exists() || MainActivity.audioDir.mkdirs())) {
                            // Si el sonido en cuestión iba a machacar uno original o no se pudo importar a la aplicación:
                            error = true;
                        } else {
                            final File rutaMedia = new File(MainActivity.audioDir, soundName);

                            // En segundo lugar, si la ruta queda fuera de la carpeta de sonidos,
                            // o si el sonido en cuestión ya existe y no se pudo borrar
                            // o no se pudo crear... error:
                            if (!isInsideDir(MainActivity.audioDir, rutaMedia)
                                    || rutaMedia.exists() && !rutaMedia.delete() || !rutaMedia.createNewFile())
                                error = true;
                            else
                                // Si se pudo importar, copio el sonido a la ruta nueva:
                                try (final InputStream in = fragment.activity
                                            .getContentResolver().openInputStream(path);
                                     final OutputStream out = fragment.activity
                                            .getContentResolver().openOutputStream(Uri.fromFile(rutaMedia))) {
                                    final byte[] buffer = new byte[1024];
                                    int c;
                                    // read() returns -1 at the end, so a zero-byte read keeps the
                                    // loop going.
                                    while ((c = in.read(buffer)) >= 0)
                                        out.write(buffer, 0, c);

                                    // Y luego, lo aplico:
                                    customSounds.add(soundName);
                                } catch (IOException e) {
                                    error = true;
                                }
                        }
                    } catch (Exception e) {
                        // Any exception from setDataSource, prepare or name lookup sets the error
                        // flag.
                        error = true;
                    }
                }
                // Liberación:
                player.release();
                // Si alguno dio error, no surte ningún efecto ninguno!
                if (error)
                    AppPrefs.showToast(fragment.activity, singleUri == null ?
                            R.string.Tostada5b : R.string.Tostada5a);
                else {
                    // Pero si no hay errores, surte efecto:
                    final SharedPreferences.Editor
                            editorPreferencia = AppPrefs.prefs.edit();
                    // -1 selects the custom sound named in "SonidoPersonalizado".
                    editorPreferencia.putInt("Sonido", -1);
                    editorPreferencia.commit();
                    // Nombre del sonido seleccionado (el primero por si se escogió más de uno):
                    MainActivity.customSoundName = DocumentFile.fromSingleUri(
                            fragment.activity.getApplicationContext(), uris.get(0)).getName();
                    final SharedPreferences.Editor editorNombre = AppPrefs.prefs.edit();
                    editorNombre.putString("SonidoPersonalizado", MainActivity.customSoundName);
                    editorNombre.commit();
                    final SharedPreferences.Editor editorLista = AppPrefs.prefs.edit();
                    editorLista.putStringSet("ListaSonidosPersonalizados", customSounds);
                    editorLista.commit();
                }
                // The list is reloaded whether or not there was an error.
                fragment.loadSoundList(fragment.activity);
            }
        }
    }
}
