package org.valrito.noorreader.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.res.Configuration;
import android.os.Bundle;

import org.valrito.noorreader.R;

import unnamed.AppSettings;
import unnamed.ImportCancelListener;
import unnamed.ImportConfirmListener;

/**
 * Activity to handle external file import.
 */
public class ExternalImportActivity extends Activity {

	/**
	 * The locale is applied before the layout is set. The dialog texts are literals, so they stay
	 * the same under any locale. Both answers go to listener classes built with this activity.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AppSettings.getInstance().applyLocale();

		setContentView(R.layout.external_import);

		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

		// Setting Dialog Title
		alertDialog.setTitle("Book Import ...");

		// Setting Dialog Message
		alertDialog
				.setMessage("Are you sure you want import to Noor Reader this volume?");

		// Setting Icon to Dialog
		alertDialog.setIcon(R.drawable.ic_launcher);

		// Setting Positive "Yes" Button
		alertDialog.setPositiveButton("YES", new ImportConfirmListener(this));

		// Setting Negative "NO" Button
		alertDialog.setNegativeButton("NO", new ImportCancelListener(this));

		// Showing Alert Message
		alertDialog.show();

	}

	/**
	 * Reapplied so resources loaded after a configuration change use the app's chosen language.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		AppSettings.getInstance().applyLocale();
	}
}
