/*
 * Settings screen for spoken call alerts, built from an XML preference list whose values are
 * stored in the "SpeakCallerName" preferences file. onCreate loads the screen, attaches range
 * checks to three numeric text fields and a reset action, and registers the activity as a listener
 * on that file. Out-of-range input is refused with a warning dialog and never saved. The change
 * listener starts or stops ShakeDetectionServices as the shake option flips, and turns the shake
 * and incoming-call options back off while the "onoff" flag is false. onDestroy removes the
 * listener.
 */
package com.callelin.caller_announcer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import me.drakeet.materialdialog.MaterialDialog;

public class CallSettings extends PreferenceActivity implements OnSharedPreferenceChangeListener {
	/**
	 * Opened on the same file name the preference manager uses, so values written here and values
	 * written by the preference widgets share one store.
	 */
	SharedPreferences sharedPreferences;
	SharedPreferences.Editor editor;
	EditTextPreference initialdelayforCallAlert, beforeIncomingCallMessage,
			afterIncomingCallMessage, repeatCallDelay, repeatTimes;
	Typeface typeface;
	AlertDialog.Builder builderreset, callShakeBuilder;
	Dialog dialog;
	int level = 0;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before addPreferencesFromResource so the inflated preferences read and save
		// their values in this named file rather than the default one.
		getPreferenceManager().setSharedPreferencesName(
				"SpeakCallerName");
		addPreferencesFromResource(R.xml.call_settings);
		setContentView(R.layout.preference_layout);
		sharedPreferences = this.getSharedPreferences(
				"SpeakCallerName", Context.MODE_PRIVATE);

		typeface = Typeface.createFromAsset(getAssets(),
				"fonts/fonttypeface.ttf");
		// Looked up after setContentView so the view comes from preference_layout.
		TextView textView = (TextView) findViewById(R.id.title);
		textView.setTypeface(typeface);
		textView.setText("Call Alerts");

		// register on Sharedpreference Change listener.
		getPreferenceManager().getSharedPreferences()
				.registerOnSharedPreferenceChangeListener(this);

		// Tapping the reset row only opens a confirmation dialog; the settings change only if the
		// user presses OK there.
		Preference callResetSettings = findPreference("resetcallsettings");
		callResetSettings
				.setOnPreferenceClickListener(new OnPreferenceClickListener() {

					@Override
					public boolean onPreferenceClick(Preference preference) {

						resetDialog();

						return false;
					}
				});

		// The casts assume these keys in call_settings are EditTextPreference entries;
		// resetSettings later writes defaults through these fields.
		initialdelayforCallAlert = (EditTextPreference) findPreference("initialdelayincall");
		beforeIncomingCallMessage = (EditTextPreference) findPreference("msgbeforecallername");
		afterIncomingCallMessage = (EditTextPreference) findPreference("msgaftercallername");
		repeatCallDelay = (EditTextPreference) findPreference("DelaySpeakingOption");
		repeatTimes = (EditTextPreference) findPreference("RepeatSpeakCount");

		initialdelayforCallAlert
				.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
					@Override
					public boolean onPreferenceChange(Preference preference,
							Object newValue) {

						// Returning false from a change listener discards the entry, so the stored
						// value stays as it was. The accepted range is 1 to 15 seconds: "0" fails
						// the first test, "16" fails the second, and "7" passes.
						try {
							if (newValue.toString().trim().equals("")
									|| Integer.parseInt(newValue.toString()) <= 0) {
								warningDialog("Initial Delay is wrong.Please enter right time.");
								return false;
							} else if (Integer.parseInt(newValue.toString()) > 15) {
								warningDialog("Initial delay can't be greater than 15 seconds.Please enter right time.");
								return false;
							}
						} catch (NumberFormatException e) {
							// A decimal, spaces or a number too long for an int
							warningDialog("Initial Delay is wrong.Please enter right time.");
							return false;
						}
						return true;
					}
				});

		repeatCallDelay
				.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
					@Override
					public boolean onPreferenceChange(Preference preference,
							Object newValue) {
						// Same scheme with a 5 to 15 second range: "4" and "20" are refused, while
						// "5" and "15" are kept.
						try {
							if (newValue.toString().trim().equals("")
									|| Integer.parseInt(newValue.toString()) < 5) {
								warningDialog("Repeat Delay is wrong.Please enter right time.");
								return false;
							} else if (Integer.parseInt(newValue.toString()) > 15) {
								warningDialog("Repeat delay can't be greater than 15 seconds.Please enter right time.");
								return false;
							}
						} catch (NumberFormatException e) {
							// A decimal, spaces or a number too long for an int
							warningDialog("Repeat Delay is wrong.Please enter right time.");
							return false;
						}
						return true;
					}
				});
		repeatTimes
				.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
					@Override
					public boolean onPreferenceChange(Preference preference,
							Object newValue) {
						// Allowed counts are 1 to 3: "0" and "4" open a warning, and "2" is saved.
						try {
							if (newValue.toString().trim().equals("")
									|| Integer.parseInt(newValue.toString()) <= 0) {
								warningDialog("Repeat times is wrong.Please enter right time.");
								return false;

							} else if (Integer.parseInt(newValue.toString()) > 3) {
								warningDialog(" Repeat times can't be greater than 3 times.Please enter right time.");
								return false;
							}
						} catch (NumberFormatException e) {
							// A decimal, spaces or a number too long for an int
							warningDialog("Repeat times is wrong.Please enter right time.");
							return false;
						}
						return true;
					}
				});

	}

	/**
	 * Two-step reset: Cancel only closes the dialog, while OK calls resetSettings and then closes
	 * it. Tapping outside does nothing because of setCanceledOnTouchOutside(false).
	 */
	public void resetDialog() {
		final MaterialDialog materialDialog = new MaterialDialog(this);
		materialDialog.setTitle("Reset Settings").setMessage("Do you want to reset Call Settings ?")
				.setNegativeButton("Cancel     ", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						materialDialog.dismiss();
					}
				}).setPositiveButton("    OK", new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						resetSettings(getApplicationContext());
						materialDialog.dismiss();

					}
				}).setCanceledOnTouchOutside(false).setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {

					}
				}).show();

	}

	/**
	 * Shows the message with two buttons that both just close the dialog. The validators call it
	 * after they have already decided to reject the value.
	 */
	public void warningDialog(String message) {
		final MaterialDialog materialDialog = new MaterialDialog(this);
		materialDialog.setTitle("Warning ").setMessage(message)
				.setNegativeButton("Cancel     ", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						materialDialog.dismiss();
					}
				}).setPositiveButton("    OK", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						materialDialog.dismiss();
					}
				}).setCanceledOnTouchOutside(false).setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {

					}
				}).show();


	}

	/**
	 * Puts every call option back to its default. For the checkboxes, setChecked saves the new
	 * state and is called only when the current state differs. The five text fields are rewritten
	 * with setText, which also saves them, and callShake is written straight to the file with
	 * commit.
	 */
	protected void resetSettings(Context applicationContext) {
		findPreference("incomingcallalert").getEditor().putBoolean(
				"incomingcallalert", true);
		CheckBoxPreference incomingcallalert = (CheckBoxPreference) findPreference("incomingcallalert");
		if (!incomingcallalert.isChecked())
			incomingcallalert.setChecked(!incomingcallalert.isChecked());
		findPreference("shakecallalert").getEditor().putBoolean(
				"shakecallalert", false);
		CheckBoxPreference shakecallalert = (CheckBoxPreference) findPreference("shakecallalert");
		// The shake service should run only while this option is on, so turning the option off
		// here also stops ShakeDetectionServices.
		if (shakecallalert.isChecked()) {
			shakecallalert.setChecked(false);
			Intent intent = new Intent(getApplicationContext(),
					ShakeDetectionServices.class);
			getApplicationContext().stopService(intent);
		}
		findPreference("silentmode").getEditor()
				.putBoolean("silentmode", true);
		CheckBoxPreference silentMode = (CheckBoxPreference) findPreference("silentmode");
		if (!silentMode.isChecked())
			silentMode.setChecked(!silentMode.isChecked());
		findPreference("vibratemode").getEditor().putBoolean("vibratemode",
				true);
		CheckBoxPreference vibrate = (CheckBoxPreference) findPreference("vibratemode");
		if (!vibrate.isChecked())
			vibrate.setChecked(!vibrate.isChecked());
		findPreference("enableforcontacts").getEditor().putBoolean(
				"enableforcontacts", false);
		CheckBoxPreference enableforcontacts = (CheckBoxPreference) findPreference("enableforcontacts");
		if (enableforcontacts.isChecked()) {
			enableforcontacts.setChecked(false);

		}
		initialdelayforCallAlert.setText("1");
		beforeIncomingCallMessage.setText("Sir");
		afterIncomingCallMessage.setText("is Calling You");
		repeatCallDelay.setText("5");
		repeatTimes.setText("3");
		editor = sharedPreferences.edit();
		// callShake has no widget on this screen, so it is reset through the editor directly; 5 is
		// the value restored.
		editor.putInt("callShake", 5);
		editor.commit();
		Toast.makeText(getApplicationContext(),
				" Call Settings Reset Successfully", Toast.LENGTH_SHORT)
				.show();

	}

	/**
	 * Runs for every key written to the file, including writes made by this activity's own
	 * setChecked calls, so each branch filters by key name.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		if (key.equalsIgnoreCase("shakecallalert")) {
			{
				// Shake turned on: the service starts only when the "onoff" flag is true;
				// otherwise the box is unchecked again. That setChecked(false) saves false, which
				// calls this method once more and takes the stop branch below.
				if (sharedPreferences.getBoolean("shakecallalert", true)) {
					if (sharedPreferences.getBoolean("onoff", false)) {
						// starts ShakeDetectionServices
						Intent intent = new Intent(getApplicationContext(),
								ShakeDetectionServices.class);
						getApplicationContext().startService(intent);
					} else {
						findPreference("shakecallalert").getEditor()
								.putBoolean("shakecallalert", false);
						CheckBoxPreference shakecallalert = (CheckBoxPreference) findPreference("shakecallalert");
						if (shakecallalert.isChecked())
							shakecallalert.setChecked(false);
					}
				} else {
					// stops ShakeDetectionServices
					Intent intent = new Intent(getApplicationContext(),
							ShakeDetectionServices.class);
					getApplicationContext().stopService(intent);
				}
			}
		}

		if (key.equalsIgnoreCase("incomingcallalert")) {
			// Same guard for call alerts: while "onoff" is false, the box cannot stay checked and
			// is set back to false. Turning the option off needs no action here.
			if (sharedPreferences.getBoolean("incomingcallalert", false)) {
				if (!sharedPreferences.getBoolean("onoff", false)) {
					CheckBoxPreference incomingcallalert = (CheckBoxPreference) findPreference("incomingcallalert");
					incomingcallalert.setChecked(false);
					incomingcallalert.getEditor().putBoolean(
							"incomingcallalert", false);

				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Paired with the registration in onCreate. Without it, the preferences would keep calling
		// back into a destroyed activity.
		getPreferenceManager().getSharedPreferences()
				.unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Runs after super.onBackPressed so the fade animation replaces the default closing
		// transition.
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

	}
}
