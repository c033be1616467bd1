/*
 * Shows the instructions text in a toolbar activity with an up button and a zoom menu. The text is
 * read from an asset named after a language: the saved "locale" preference if it is a valid index
 * into AppPrefs.LANGUAGES, otherwise the system language if listed, else English. The file is read
 * line by line, the app name is substituted into it as a format argument, and the result is shown;
 * a read failure logs the error and closes the activity. The zoom items change the text size by 1
 * sp at a time.
 */
package com.abc.alarma;

import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import unnamed.AppPrefs;

public class InstruccionesActivity extends AppCompatActivity {

	public final InstruccionesActivity self = this;

	public TextView textView;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AppPrefs.applyNightMode(self, AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);

		setTheme(AppPrefs.THEMES[AppPrefs.themeIndex]);
		setContentView(R.layout.activity_texto);
		setTitle(R.string.información);

		Toolbar toolbar = findViewById(R.id.toolbar);
		// Instala la barra de herramientas como barra de acción.
		setSupportActionBar(toolbar);
		// Habilitar botón "atrás" en la barra de acción.
		try {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		} catch (NullPointerException e) {
			// Without an action bar the up button is simply missing, and the error is logged.
			AppPrefs.logError(self, "onCreate[toolbar]: " + e.toString());
		}

		String locale;
		int languageIndex = AppPrefs.prefs.getInt("locale", -1);
		// The default -1, or any index beyond the list, selects the system language.
		if ((languageIndex < 0) || (languageIndex >= AppPrefs.LANGUAGES.length)) {
			// "Sistema"
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				locale = Resources.getSystem().getConfiguration().getLocales().get(0).getLanguage();
			} else {
				locale = Resources.getSystem().getConfiguration().locale.getLanguage();
			}
			// A match keeps the system language; reaching the last entry without a match selects
			// "en", so "fr" (if unlisted) becomes "en"; an empty list keeps the system language.
			for (int i = 0; i != AppPrefs.LANGUAGES.length; i++) {
				if (AppPrefs.LANGUAGES[i].equals(locale)) {
					locale = AppPrefs.LANGUAGES[i];
					break;
				} else if (i == (AppPrefs.LANGUAGES.length - 1)) {
					// Inglés
					locale = "en";
				}
			}
		} else {
			locale = AppPrefs.LANGUAGES[languageIndex];
		}

		// For example, a selected language of "es" reads "instrucciones/es.txt".
		String fileName = "instrucciones/" + locale + ".txt";

		textView = findViewById(R.id.texto);

		try {
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(
							getAssets().open(fileName), StandardCharsets.UTF_8));

			StringBuilder builder = new StringBuilder();

			String line;
			while ((line = reader.readLine()) != null) {
				// readLine strips line endings, so a newline is appended to keep the file's line
				// breaks.
				builder.append(line).append("\n");
			}
			reader.close();

			// The file is a format string: %s receives the app name, and a literal percent sign
			// must be written as %%.
			String texto = String.format(
					builder.toString(),
					getString(R.string.app_name)
			);

			textView.setText(texto);
		} catch (IOException e) {
			AppPrefs.logError(self, "onCreate-2: " + e.toString());
			// Closes the screen, since there is no text to show.
			finish();
		}
	} // fin onCreate(Bundle)

	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_zoom, menu);
		// Adds the zoom menu items to the toolbar.
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection.
		int id = item.getItemId();
		if (id == android.R.id.home) {
			// Clic en botón "atrás" en la barra de título.
			finish();
			return true;
		}
		if (id == R.id.Reducir) {
			// Converts pixels to sp by dividing by scaledDensity, then rounds; for example 42 px
			// at scaledDensity 3 gives 14 sp, and the new size is 13 sp.
			float menosSize = textView.getTextSize() / getResources().getDisplayMetrics().scaledDensity;
			menosSize = Math.round(menosSize) - 1;
			textView.setTextSize(menosSize); // setTextSize(float) is in SP
			return true;
		}
		if (id == R.id.Ampliar) {
			float masSize = textView.getTextSize() / getResources().getDisplayMetrics().scaledDensity;
			masSize = Math.round(masSize) + 1;
			textView.setTextSize(masSize); // setTextSize(float) is in SP
		}
		// Any other item is also reported as handled.
		return true;
	}
}
