/*
 * Lets the user pick the temperature unit, the visibility unit and whether the notification is
 * shown, each stored as one boolean in its own private SharedPreferences file whose name matches
 * its key. onCreate reads the stored values (defaults: Celsius, miles, notification on), checks
 * the matching radio buttons, and only then attaches the listeners, so restoring state writes
 * nothing back. Each listener commits the new value at once, and the notification listener also
 * shows or hides NotificationBar. onResume styles the action bar as an up-navigation screen, and
 * back or up closes it with a fade.
 */
package com.fenrorio.weatherapp;

import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.widget.RadioButton;
import android.widget.RadioGroup;

public class SettingsActivity extends BaseAcitivity {

	private RadioGroup temperature_radio_group, notification_radio_group,
			visibility_radio_group;
	private RadioButton farehniteRadio, centigrateRadio, offRadio, onRadio,
			milesRadio, kmRadio;
	private SharedPreferences temperature_Preferences,
			notification_preference, visibility_Preferences;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settingslayout);

		temperature_Preferences = getSharedPreferences(
				"TEMPERATURE_IN_CENTIGRATE", MODE_PRIVATE);
		final boolean tempInCentigrate = temperature_Preferences.getBoolean(
				"TEMPERATURE_IN_CENTIGRATE", true);

		/** Visibility Preferences **/
		visibility_Preferences = getSharedPreferences("VISIBILITY_IN_KM",
				MODE_PRIVATE);
		final boolean visibilityInKm = visibility_Preferences.getBoolean(
				"VISIBILITY_IN_KM", false);

		/** Notification Preferences **/
		notification_preference = getSharedPreferences(
				"NOTIFICATION_ON", MODE_PRIVATE);
		boolean notificaion_on = notification_preference.getBoolean(
				"NOTIFICATION_ON", true);
		temperature_radio_group = (RadioGroup) findViewById(R.id.temperature_radio_group);
		visibility_radio_group = (RadioGroup) findViewById(R.id.visibility_radio_group);
		notification_radio_group = (RadioGroup) findViewById(R.id.notification_radio_group);
		farehniteRadio = (RadioButton) findViewById(R.id.farehniteRadio);
		centigrateRadio = (RadioButton) findViewById(R.id.centigrateRadio);

		offRadio = (RadioButton) findViewById(R.id.offRadio);
		onRadio = (RadioButton) findViewById(R.id.onRadio);
		// These buttons are checked before the group listener is attached below, so restoring
		// state neither commits a value nor toggles the notification.
		if (notificaion_on) {
			onRadio.setChecked(true);
			offRadio.setChecked(false);
		} else {
			onRadio.setChecked(false);
			offRadio.setChecked(true);
		}
		notification_radio_group
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					SharedPreferences.Editor editor;

					@Override
					public void onCheckedChanged(RadioGroup radioGroup, int id) {
						// A fresh editor is taken on every change, and commit writes
						// synchronously, so the stored value is updated before the notification is
						// shown or hidden.
						editor = notification_preference.edit();
						switch (id) {
						case R.id.offRadio:
							editor.putBoolean("NOTIFICATION_ON", false);
							editor.commit();
							NotificationBar.getInstance(getApplicationContext())
									.hideNotification();
							break;
						case R.id.onRadio:
							editor.putBoolean("NOTIFICATION_ON", true);
							editor.commit();
							NotificationBar.getInstance(getApplicationContext())
									.showNotification();
							break;
						}

					}
				});

		if (tempInCentigrate) {

			centigrateRadio.setChecked(true);
			farehniteRadio.setChecked(false);
		} else {
			centigrateRadio.setChecked(false);
			farehniteRadio.setChecked(true);
		}

		// The labels are set in code as the degree sign followed by F or C.
		farehniteRadio.setText("\u00B0" + "F");
		centigrateRadio.setText("\u00B0" + "C");

		/** Visibility radio set */
		milesRadio = (RadioButton) findViewById(R.id.milesRadio);
		kmRadio = (RadioButton) findViewById(R.id.kmRadio);
		// The stored default is false, so a first launch shows miles checked.
		if (visibilityInKm) {
			milesRadio.setChecked(false);
			kmRadio.setChecked(true);
		} else {
			milesRadio.setChecked(true);
			kmRadio.setChecked(false);
		}

		temperature_radio_group
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					SharedPreferences.Editor editor;

					@Override
					public void onCheckedChanged(RadioGroup group,
							int checkedId) {

						editor = temperature_Preferences.edit();
						switch (checkedId) {

						case R.id.farehniteRadio:
							editor.putBoolean(
									"TEMPERATURE_IN_CENTIGRATE", false);
							editor.commit();

							break;

						case R.id.centigrateRadio:
							editor.putBoolean(
									"TEMPERATURE_IN_CENTIGRATE", true);
							editor.commit();
							break;

						}

					}
				});

		visibility_radio_group
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					SharedPreferences.Editor editor;

					@Override
					public void onCheckedChanged(RadioGroup group,
							int checkedId) {

						editor = visibility_Preferences.edit();
						switch (checkedId) {

						case R.id.milesRadio:
							editor.putBoolean("VISIBILITY_IN_KM", false);
							editor.commit();

							break;

						case R.id.kmRadio:
							editor.putBoolean("VISIBILITY_IN_KM",
									true);
							editor.commit();
							break;

						}

					}
				});

	}

	@Override
	protected void onResume() {

		// The title, up arrow and logo are enabled and the custom view is hidden, all before
		// super.onResume runs.
		final ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle("Settings");

		actionBar.setDisplayShowCustomEnabled(false);
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayUseLogoEnabled(true);

		// Setting Actionbar Color
		ColorDrawable colorDrawable = new ColorDrawable(
				getResources().getColor(R.color.black_alfa_40));
		actionBar.setBackgroundDrawable(colorDrawable);

		// The drawer indicator is turned off so the action bar shows the up arrow instead of the
		// drawer icon.
		actionBarDrawerToggle.setDrawerIndicatorEnabled(false);
		super.onResume();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Every item returns true, so the up button and any other menu item are reported as
		// handled here.
		switch (item.getItemId()) {

		case android.R.id.home:
			onBackPressed();
			break;
		}
		return true;
	}

	@Override
	public void onBackPressed() {
		this.finish();
		// The fade pair replaces the default window animation for closing this screen. finish is
		// called first and super.onBackPressed follows.
		overridePendingTransition(android.R.anim.fade_in,
				android.R.anim.fade_out);
		super.onBackPressed();
	}

}
