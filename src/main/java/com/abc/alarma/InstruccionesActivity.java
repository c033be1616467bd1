package com.abc.alarma;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import unnamed.ActionBarBase;
import unnamed.AppCompatDelegateImpl;
import unnamed.AppPrefs;
import unnamed.BaseActivity;
import unnamed.LocaleCompat;
import unnamed.PathBuilder;
import unnamed.ToolbarActionBar;
import unnamed.WindowDecorActionBar;

/**
 * Shows the instruction text from assets in the chosen or system language, with menu items to
 * shrink or enlarge the text.
 */
public class InstruccionesActivity extends BaseActivity {

	public final InstruccionesActivity self = this;

	public TextView textView;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AppPrefs.applyNightMode(self, -1);

		setTheme(AppPrefs.THEMES[AppPrefs.themeIndex]);
		setContentView(R.layout.activity_texto);
		setTitle(R.string.información);

		Toolbar toolbar = findViewById(R.id.toolbar);
		// Instala la barra de herramientas como barra de acción.
		AppCompatDelegateImpl delegate = (AppCompatDelegateImpl) getDelegate();
		// Installs the toolbar as the action bar through the delegate's fields, only when the host
		// is an Activity. It throws if the window decor already supplies an action bar, so this
		// screen's theme must have none.
		Object host = delegate.mHost;
		if (host instanceof Activity) {
			delegate.initWindowDecorActionBar();
			ActionBarBase actionBar = delegate.mActionBar;
			if (actionBar instanceof WindowDecorActionBar) {
				throw new IllegalStateException("This Activity already has an action bar supplied by the window decor. Do not request Window.FEATURE_SUPPORT_ACTION_BAR and set windowActionBar to false in your theme to use a Toolbar instead.");
			}
			// The cached inflater and the old action bar are dropped so the options menu is
			// rebuilt against the toolbar.
			delegate.mMenuInflater = null;
			if (actionBar != null) {
				actionBar.onDestroy();
			}
			delegate.mActionBar = null;
			if (toolbar != null) {
				ToolbarActionBar toolbarActionBar = new ToolbarActionBar(toolbar,
						host instanceof Activity ? ((Activity) host).getTitle() : delegate.mTitle,
						delegate.mAppCompatWindowCallback);
				delegate.mActionBar = toolbarActionBar;
				delegate.mAppCompatWindowCallback.mActionBarCallback = toolbarActionBar.mMenuCallback;
				toolbar.setBackInvokedCallbackEnabled(true);
			} else {
				delegate.mAppCompatWindowCallback.mActionBarCallback = null;
			}
			delegate.invalidateOptionsMenu();
		}
		// Habilitar botón "atrás" en la barra de acción.
		try {
			// Without an action bar the failure is only logged, and the screen still opens.
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		} catch (NullPointerException e) {
			AppPrefs.logError(self, "onCreate[toolbar]: " + e.toString());
		}

		String locale;
		int idIndex = AppPrefs.prefs.getInt("locale", -1);
		// A stored index outside LANGUAGES, including the default -1, means following the system
		// language; an unsupported language falls back to "en". If LANGUAGES were empty, the loop
		// would not run and the raw system code would be used.
		if ((idIndex < 0) || (idIndex >= AppPrefs.LANGUAGES.length)) {
			// "Sistema"
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				locale = LocaleCompat.getPrimary(Resources.getSystem().getConfiguration().getLocales()).getLanguage();
			} else {
				locale = Resources.getSystem().getConfiguration().locale.getLanguage();
			}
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
			locale = AppPrefs.LANGUAGES[idIndex];
		}

		// An asset file must exist for every language code that can reach this point. A missing
		// file raises IOException and the screen closes.
		String fileName = PathBuilder.concat("instrucciones/", locale, ".txt");

		textView = (TextView) findViewById(R.id.texto);

		try {
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(
							getAssets().open(fileName), StandardCharsets.UTF_8));

			StringBuilder builder = new StringBuilder();

			String line;
			while ((line = reader.readLine()) != null) {
				// readLine() strips terminators, so every line, including the last, ends with a
				// single "\n".
				builder.append(line).append("\n");
			}
			reader.close();

			// The whole asset is a format string: %s receives the app name, and a literal percent
			// must be written as %%. Otherwise String.format throws an unchecked exception that is
			// not caught here.
			String texto = String.format(
					builder.toString(),
					getString(R.string.app_name)
			);

			textView.setText(texto);
		} catch (IOException e) {
			AppPrefs.logError(self, "onCreate-2: " + e.toString());
			finish();
		}
	} // fin onCreate(Bundle)

	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_zoom, menu);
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
			// getTextSize() is in pixels; dividing by scaledDensity gives sp, which is rounded and
			// then stepped by 1. Example: 48 px at 3.0 gives 16 sp, which becomes 15 sp.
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
		// Every item is reported as handled, so none reaches the superclass.
		return true;
	}
}
